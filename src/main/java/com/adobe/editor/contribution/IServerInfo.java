/*
 * Read-only view of a server: its name, context and document roots, home, CFC and CFI mappings,
 * RDS server name, data source names, and whether it has started.
 */
package com.adobe.editor.contribution;

import java.util.ArrayList;
import java.util.Hashtable;

public interface IServerInfo
{
	public String getServerName();

	public String getContextRoot();

	public String getDocRoot();

	public String getSrvHome();

	public Hashtable<String, String> getMappingCFCs();

	public Hashtable<String, String> getMappingCFIs();

	public String getRDSServerName();

	public ArrayList<String> getDataSources();
	
	public boolean isServerStarted();
}
