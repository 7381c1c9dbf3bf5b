/*
 * Interface for database support: SQL code-assist proposals from a
 * SQLCodeAssistContributionContext, lists of data sources per server, tables per data source, and
 * fields or selected columns per table, plus initialization and refresh. CFBContributionUtils
 * registers an RDS implementation.
 */
package com.adobe.editor.contribution;

import com.adobe.coldfusion.db.DataSource;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public interface IDatabaseContributor
{
	public ICompletionProposal[] getSQLCodeAssitProposals(SQLCodeAssistContributionContext context);

	public ArrayList<String > getFields(String serverName, String dsName, String tableName);
	
	public void initDatabaseServers();
	
	public List<String> getSelectedColumns(String dbType, String ds, String table);

	public ArrayList<String> getTables(String serverName, String dsName);

	public void refresh();

	public List<DataSource> getDataSources(String serverName);

}
