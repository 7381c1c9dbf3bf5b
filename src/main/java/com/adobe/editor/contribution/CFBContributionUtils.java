/*
 * Static lookups for editor contributions: database contributors kept in a map by lowercase type,
 * server info from the CFServerManager singleton, and accessors for language, SQL editor and HTML
 * code-assist contributors. The static block adds an RDS contributor under "rds" before any lookup
 * runs.
 */
package com.adobe.editor.contribution;

import com.adobe.ide.coldfusion.server.core.CFServerManager;
import com.adobe.rds.db.RDSDatabaseContributor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CFBContributionUtils
{
	private static IServerContribution serverContributor = null;
	private static IHTMLCodeAssistImplementor htmlCodeAssistContributor = null;
	private static Map<String, IDatabaseContributor> dbContributors = new HashMap<String, IDatabaseContributor>();

	static
	{
		IDatabaseContributor dbContri = new RDSDatabaseContributor();
		dbContributors.put("rds", dbContri);
	}

	public static ILanguageContributor[] getLanguageContributors(String forLanguage)
	{
		ILanguageContributor[] languageContribs = null;
		ArrayList<ILanguageContributor> contribs = new ArrayList<ILanguageContributor>();
	
		// The list is always empty, so callers always get an array of length zero.
		languageContribs = contribs.toArray(new ILanguageContributor[0]);
		return languageContribs;
	}

	public static IServerInfo getServer(String name)
	{
		return CFServerManager.getInstance().getServerInfo(name);
	}

	public static IDatabaseContributor getDBContributor(String type)
	{
		if (type == null)
			return null;
		// Type names are matched without regard to case, so "RDS" and "rds" find the same entry.
		type = type.toLowerCase();
		IDatabaseContributor contrib = dbContributors.get(type.toLowerCase());
		if (contrib != null)
			return contrib;
		// If the "rds" entry is missing, a new RDS contributor is created and stored; any other
		// unknown type yields null.
		if (type.toLowerCase().equals("rds"))
		{
			IDatabaseContributor dbContributor = new RDSDatabaseContributor();
			dbContributors.put("rds", dbContributor);
			return dbContributor;
		}

		return null;

	}

	public static ISQLEditorContributor getSQLEditorContributor()
	{
		return null;
	}

	public static IHTMLCodeAssistImplementor getHTMLCodeAssistContributor()
	{
		// Returns the static field, which is null unless something has set it.
		if (htmlCodeAssistContributor != null)
			return htmlCodeAssistContributor;
		return null;
	}

	public static IDatabaseContributor getRDSDBContributor()
	{
		return getDBContributor("RDS");
	}
}
