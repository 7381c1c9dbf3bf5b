/*
 * Answers database metadata questions for ColdFusion servers reached over RDS, caching results in
 * a tree of DatabaseServer, DataSource, Table and Field objects. getDatabaseServers builds the top
 * level from RDSServerManager's server vector and keeps a parallel list of RDSServer objects,
 * which getRDSServer searches by description before further commands are sent. Deeper levels fill
 * lazily: getFields calls getTables, which calls getDataSources, and each level sends an RDS
 * command only when its cached list is null or empty and the server reports started. The
 * refreshRequired flag gates rebuilding the server list.
 */
package com.adobe.rds.db;

import com.adobe.coldfusion.db.DataSource;
import com.adobe.coldfusion.db.DatabaseServer;
import com.adobe.coldfusion.db.Field;
import com.adobe.coldfusion.db.IDatabaseInfoProvider;
import com.adobe.coldfusion.db.Table;
import com.adobe.editor.contribution.CFBContributionUtils;
import com.adobe.editor.contribution.IServerInfo;
import com.adobe.rds.core.RDSCommandProcessor;
import com.adobe.rds.core.RDSException;
import com.adobe.rds.core.RDSServer;
import com.adobe.rds.core.RDSServerManager;
import com.adobe.rds.services.DatabaseService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

public class RDSDatabaseInfoProvider implements IDatabaseInfoProvider{
	/**
	 * Starts true so the first getDatabaseServers call builds the list, and is set false after
	 * each build so later calls return the cached list.
	 */
	boolean refreshRequired = true;
	
	/**
	 * Built in the same loop as rdsServers but matched to it by name, case-insensitively, not by
	 * index.
	 */
	ArrayList<DatabaseServer> servers = new ArrayList<DatabaseServer>();
	ArrayList<RDSServer> rdsServers = new ArrayList<RDSServer>();

	public ArrayList<Field> getFields(String serverName, String dataSource, String table) {
		ArrayList<Table> tables = getTables(serverName, dataSource);
		if(tables != null){		
			for(int i=0; i<tables.size(); i++){
				if(table.equalsIgnoreCase(tables.get(i).name)) {
					Table dbTable = tables.get(i);
					// An empty field list counts as not loaded, so a table with no fields is
					// queried again on every call.
					if(dbTable.fields == null || dbTable.fields.size() == 0)
						dbTable.fields = getTableFields(getRDSServer(serverName), dataSource, dbTable.name);
					return dbTable.fields;
				}
			}
		}
		return null;
	}

	public ArrayList<Table> getTables(String serverName, String dataSource) {
		ArrayList<DataSource> dataSources = getDataSources(serverName);
		if(dataSources != null) {
			for(int i=0; i<dataSources.size(); i++) {
				DataSource ds = dataSources.get(i);
				// Names compare case-insensitively, and the first matching data source is used.
				if(dataSource.equalsIgnoreCase(ds.name)){
					if(ds.tables == null || ds.tables.size() == 0)
						ds.tables = getTables(getRDSServer(serverName), dataSource);
					return ds.tables;
				}
			}
		}
		return null;
	}

	public ArrayList<DataSource> getDataSources(String serverName) {
		for(int i=0; i<servers.size(); i++) {
			if(serverName.equalsIgnoreCase(servers.get(i).name)) {
				if(servers.get(i).dataSources == null || servers.get(i).dataSources.size() == 0) {
					// Any failure is swallowed, leaving the list null or empty so the next call
					// tries the fetch again.
					try {
						servers.get(i).dataSources = getDataSources(getRDSServer(serverName));
					} catch (Exception e) {					
					}
				}
				return servers.get(i).dataSources;
			}
		}
		return null;
	}

	public ArrayList<DatabaseServer> getDatabaseServers() {
		if(refreshRequired == false) 
			return servers;

		Vector serverVector = RDSServerManager.getServerVector();

		// With no registered servers it returns null and leaves refreshRequired true, so the next
		// call retries.
		if(serverVector == null || serverVector.size() == 0) 
			return null;
		
		// Replaces a non-empty list instead of clearing it, so a caller still holding the old list
		// keeps it unchanged while the rebuild starts from empty.
		if(servers == null || servers.size() > 0){
			servers = new ArrayList<DatabaseServer>();
		}
		
		if(rdsServers == null || rdsServers.size() > 0){
			rdsServers = new ArrayList<RDSServer>();
		}		
		
		for(int i=0; i<serverVector.size(); i++) {
			RDSServer rdsServer = (RDSServer) serverVector.get(i);
			
			rdsServers.add(rdsServer);
			servers.add(createServer(rdsServer));
		}

		refreshRequired = false;
		
		if(servers != null && servers.size() > 0){
			// Only servers is sorted, by DatabaseServer's natural order; rdsServers keeps manager
			// order, which does not matter because getRDSServer searches it by name.
			Collections.sort(servers);
		}
		
		return servers;
	}

	private DatabaseServer createServer(RDSServer rdsServer) {
		DatabaseServer dbServer = new DatabaseServer();
		dbServer.name = rdsServer.getDescription();
		
		try {
			// Data sources are fetched eagerly here, so each build makes one RDS call per running
			// server.
			dbServer.dataSources = getDataSources(rdsServer);
		} catch (Exception e) {
			//do nothing
		}
		return dbServer;
	}

	private ArrayList<DataSource> getDataSources(RDSServer rdsServer) {
		//we return null here and prevent the overhead of RDS call //
		//if the server is not started yet
		if(!isServerRunning(rdsServer.getDescription()))
			return null;
		
		ArrayList<DataSource> dataSources = new ArrayList<DataSource>();
		
		// Each response element is an encoded string, and the first decoded value is used as the
		// data source name.
		Vector result = RDSCommandProcessor.ExecuteCommand(rdsServer, DatabaseService.SERVICE_DATABASE, (byte) 0, null);
		for(int i=0; i<result.size(); i++) {
			Vector dsnInfoVector = RDSServerManager.convertResponseStringToVector( (String) result.get(i));
			String dsn = dsnInfoVector.get(0).toString();
	        
			DataSource ds = new DataSource();
			ds.name = dsn;
			
			dataSources.add(ds);	         
		}
		
		if(dataSources.size() > 0)
			Collections.sort(dataSources);
		
		return dataSources;
	}
	
	private ArrayList<Table> getTables(RDSServer rdsServer, String dataSource){
		//we return null here and prevent the overhead of RDS call //
		//if the server is not started yet
		if(!isServerRunning(rdsServer.getDescription()))
			return null;
		
		HashMap params = new HashMap();
		params.put("DATASOURCE_NAME", dataSource);
		
		Vector tableVector = RDSCommandProcessor.ExecuteCommand(rdsServer, DatabaseService.SERVICE_DATABASE, (byte) 1, params);
		// A null result is stored by the caller as the cached list, so the tables are fetched
		// again on the next lookup.
		if(tableVector == null || tableVector.size() == 0)
			return null;
		
		ArrayList<Table> result = new ArrayList<Table>();
		
		for(int i=0; i<tableVector.size(); i++) {
			// In each decoded row, index 2 is read as the table name and index 3 as its type, and
			// rows whose type is system table, in any case, are dropped.
			Vector tableNameVector = RDSServerManager.convertResponseStringToVector((String)tableVector.get(i));
			//we leave out the table list which have type "SYSTEM TABLE"
			if(!tableNameVector.get(3).toString().equalsIgnoreCase("system table"))
			{
				String tableName = (String) tableNameVector.get(2);
				
				Table table = new Table();
				table.name = tableName;
				
				result.add(table);
			}
		}
		
		return result;
	}
	
	private ArrayList<Field> getTableFields(RDSServer rdsServer, String dataSource, String tableName){
		//we return null here and prevent the overhead of RDS call //
		//if the server is not started yet
		if(!isServerRunning(rdsServer.getDescription()))
			return null;
		
		HashMap params = new HashMap();
		params.put("DATASOURCE_NAME", dataSource);
		params.put("TABLE_NAME", tableName);
		
		Vector fieldsVector = RDSCommandProcessor.ExecuteCommand(rdsServer, DatabaseService.SERVICE_DATABASE, (byte) 2, params);
		ArrayList<Field> result = new ArrayList<Field>();
		
		for(int i = 0; i < fieldsVector.size(); i++){
			Vector columnInfo = RDSServerManager.convertResponseStringToVector((String)fieldsVector.get(i));
			
			// Rows that createField rejects are skipped, so the result can be shorter than the
			// response.
			Field column = createField(columnInfo, tableName);
			if(column != null)
				result.add(column);
		}
		
		return result;
	}

	private static Field createField(Vector infoVector, String tableName) {
		Field column = null;
		// Only rows with exactly 11 values are accepted, using indexes 3, 4, 6 and 10. For
		// example, a row whose index 10 is "1" is marked required, and any other number is not.
		// Non-numeric text in a numeric slot makes parseInt throw NumberFormatException.
		if(infoVector != null && infoVector.size() == 11 ) {
			column = new Field();
			column.name = (String) infoVector.get(3);
			column.type = Integer.parseInt((String) infoVector.get(4));
			column.length = Integer.parseInt((String) infoVector.get(6));
			column.required = Integer.parseInt((String) infoVector.get(10)) == 1;
			column.tableName = tableName;
		}

		return column;
	}

	
	/**
	 * Discards all cached metadata and rebuilds the server list at once. Passed false,
	 * getDatabaseServers returns the new empty list without rebuilding, so the cache stays empty.
	 */
	public void setRefreshRequired(boolean refresh){
		refreshRequired = refresh;
		
		servers = new ArrayList<DatabaseServer>();
		rdsServers = new ArrayList<RDSServer>();
		
		getDatabaseServers();
		
		refreshRequired = false;
	}
	
	public void refreshDatabaseInfo(){
		setRefreshRequired(true);
	}

	/**
	 * Returns null when the name is not among the servers listed by the last getDatabaseServers
	 * build.
	 */
	private RDSServer getRDSServer(String serverName){
		RDSServer rdsServer = null;
		
		for(int i=0; i<rdsServers.size(); i++){
			rdsServer = rdsServers.get(i);
			if(rdsServer.getDescription().equalsIgnoreCase(serverName))
				return rdsServer;
		}
		return null;
	}
	
	@Override
	public ArrayList<ArrayList<String>> executeSQL(String serverName,
			String dsName, String sql, int maxRows) throws Exception {

		// A null statement returns null before any other check, missing names throw with localized
		// messages, and a stopped server returns null rather than throwing.
		if(sql == null)
			return null;
		
		if(null == serverName)
			throw new Exception(Messages.getString("RDSDatabaseInfoProvider.0")+". "+Messages.getString("RDSDatabaseInfoProvider.1")); //$NON-NLS-1$ //$NON-NLS-2$
		
		if(null == dsName)
			throw new Exception(Messages.getString("RDSDatabaseInfoProvider.2")); //$NON-NLS-1$
		
		RDSServer server = getRDSServer(serverName);
		if(server==null)
			throw new Exception(Messages.getString("RDSDatabaseInfoProvider.0")+serverName); //$NON-NLS-1$

		if(!isServerRunning(server.getDescription()))
			return null;
		
		HashMap params = new HashMap(0);
		params.put("DATASOURCE_NAME", dsName);
		params.put("SQL_STATEMENT", sql);
		
		Vector queryResult = null;
				
		try {
			queryResult= RDSCommandProcessor.ExecuteCommand(server, DatabaseService.SERVICE_DATABASE, (byte) 4, params);
		} catch (RDSException e) {
			throw e;
		}
		ArrayList<ArrayList<String>> result = new ArrayList<ArrayList<String>>();
		
		// The first response row holds the column headers, so the result starts with a header list
		// and data rows follow.
		if(queryResult != null) {
			//the first row for query text has the column information
			Vector headers = RDSServerManager.convertResponseStringToVector((String) queryResult.get(0));
			
			ArrayList<String> headerArray = new ArrayList<String>();
			result.add(headerArray);
			for(int i=0; i<headers.size(); i++)
				headerArray.add((String) headers.get(i));
		
			//looks like we get all results while loping
			//so we need to make sure we don't go beyond maxRows
			for(int i=1; i<queryResult.size(); i++){		
				// Rows count from 1 after the header. With maxRows 3 and five data rows, i=1 and 2
				// are added and i=3 breaks, leaving the header plus two rows; a maxRows of 0 or
				// less means no limit.
				if(maxRows > 0 && i >= maxRows)
					break;
				
				ArrayList<String> row = new ArrayList<String>();
				result.add(row);
				
				Vector rowData = RDSServerManager.convertResponseStringToVector((String) queryResult.get(i));
				row.addAll(rowData);
			}			
		}
		return result;
	}
	
	/**
	 * Looks the server up by its description in the editor's server registry, and an unknown
	 * server counts as not running.
	 */
	private boolean isServerRunning(String serverName) {
		IServerInfo serverInfo = CFBContributionUtils.getServer(serverName);
		
		if(serverInfo != null && serverInfo.isServerStarted())
			return true;
		
		return false;
	}
}
