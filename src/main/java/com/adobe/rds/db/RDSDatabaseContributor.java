/*
 * Adapts the RDS-backed database info provider to the editor's database contribution interface. A
 * single RDSDatabaseInfoProvider, created with the contributor and primed in the constructor,
 * holds the cached servers, data sources, tables and fields that every method reads. Table and
 * field lookups turn the provider's objects into plain name lists. Code-assist requests are copied
 * into a SQLCodeAssistContext that carries the same provider to the shared helper.
 */
package com.adobe.rds.db;

import com.adobe.coldfusion.db.DataSource;
import com.adobe.coldfusion.db.Field;
import com.adobe.coldfusion.db.SQLCodeAssistContext;
import com.adobe.coldfusion.db.Table;
import com.adobe.editor.contribution.IDatabaseContributor;
import com.adobe.editor.contribution.SQLCodeAssistContributionContext;
import com.adobe.editor.sql.codeassist.SQLCodeAssistHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class RDSDatabaseContributor implements IDatabaseContributor {

	/**
	 * Shared by all methods, so metadata cached during code assist is reused by the name lookups
	 * and the other way round.
	 */
	RDSDatabaseInfoProvider rdsDBInfoProvider = new RDSDatabaseInfoProvider();
	
	/**
	 * Builds the server list at construction, so lookups work without a separate
	 * initDatabaseServers call.
	 */
	public RDSDatabaseContributor(){
		rdsDBInfoProvider.getDatabaseServers();
	}
	
	public ICompletionProposal[] getSQLCodeAssitProposals(
			SQLCodeAssistContributionContext ctx) {
		// The helper sees only the fields copied here plus this contributor's provider, so a field
		// added to the contribution context has no effect until it is copied across too.
		SQLCodeAssistContext caCtx = new SQLCodeAssistContext();
		caCtx.dbInfoProvider = rdsDBInfoProvider;
		caCtx.actualLineNum = ctx.actualLineNum;
		caCtx.actualOffsetInLine = ctx.actualOffsetInLine;
		caCtx.docText = ctx.docText;
		caCtx.guessProposals = ctx.guessProposals;
		caCtx.lineNum = ctx.lineNum;
		caCtx.offset = ctx.offset;
		caCtx.offsetInLine = ctx.offsetInLine;
		caCtx.selectedDS = ctx.selectedDS;
		caCtx.selectedServer = ctx.selectedServer;
		caCtx.sortProposals = ctx.sortProposals;
		return SQLCodeAssistHelper.getSQLCodeAssitProposals(caCtx);
	}

	public ArrayList<String> getFields(String serverName, String dataSource, String table) {
		ArrayList<Field> fields = rdsDBInfoProvider.getFields(serverName, dataSource, table);
		// Null means the server, data source or table was not found, or the server is not running,
		// and it is passed on as null rather than as an empty list.
		if(fields == null)
			return null;
		
		ArrayList<String> result = new ArrayList<String>();
		
		for(Field f : fields)
			result.add(f.name);
		
		return result;
	}

	public void initDatabaseServers() {
		rdsDBInfoProvider.getDatabaseServers();
	}

	public List<String> getSelectedColumns(String serverName, String dsn, String sqlText) {
		
		return SQLCodeAssistHelper.getSelectedColumns(serverName, dsn, sqlText, rdsDBInfoProvider);
		
	}

	public ArrayList<String> getTables(String serverName, String dataSource) {
		ArrayList<Table> tables = rdsDBInfoProvider.getTables(serverName, dataSource);
		if(tables != null) {
			ArrayList<String> result = new ArrayList<String>();
			
			for(Table t : tables)
				result.add(t.name);
			
			return result;
		}
		
		return null;
	}

	public void refresh() {
		rdsDBInfoProvider.refreshDatabaseInfo();
	}

	public List<DataSource> getDataSources(String serverName) {
		return rdsDBInfoProvider.getDataSources(serverName);
	}
}
