/*
 * Describes the remote ColdFusion server type with a fixed id, category and name text from
 * Messages, and no description. Every supports and configuration flag is true and isExternal is
 * false, while getAdapter defers adapter lookup to the Eclipse platform adapter manager.
 */
package com.adobe.ide.coldfusion.server.bridge;

import org.eclipse.core.runtime.Platform;

public class CFRemoteServerType implements ICFServerType
{
	private static final String ID = "com.adobe.ide.coldfusion.server.remote";

	public String getCategory()
	{
		return Messages.getString("CFServerType.REMOTE"); //$NON-NLS-1$		
	}

	public String getDescription()
	{
		return null;
	}

	public String getId()
	{
		return ID;
	}

	public String getName()
	{
		return Messages.getString("CFServerType.SERVER"); //$NON-NLS-1$		
	}

	public boolean hasServerConfiguration()
	{
		return true;
	}

	public boolean supportsLaunchMode(String mode)
	{
		return true;
	}

	public boolean supportsPublish()
	{
		return true;
	}

	public boolean supportsRestart(String mode)
	{
		return true;
	}

	public Object getAdapter(Class adapter)
	{
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	public boolean isExternal()
	{
		return false;
	}
}
