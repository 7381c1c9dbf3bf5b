package com.adobe.coldfusion.db;

import java.util.ArrayList;

/**
 * This interface requires the IDE to implement method to provide DB info<br/>
 * to the SQL code assist engine
 *
 */
public interface IDatabaseInfoProvider
{
	/**
	 * @return list of all database servers
	 */
	public ArrayList<DatabaseServer> getDatabaseServers();

	/**
	 * @param serverName <b>null</b> if it's a <b>current default</b> server
	 * @return a list of data sources
	 */
	public ArrayList<DataSource> getDataSources(String serverName);
	
	/**
	 * @param serverName <b>null</b> if it's a <b>current default</b> server
	 * @param dataSourceName <b>null</b> if it's a <b>current default</b> data source
	 * @return a list of tables
	 */
	public ArrayList<Table> getTables(String serverName, String dataSourceName);
	
	/**
	 * @param serverName <b>null</b> if it's a <b>current default</b> server
	 * @param dataSourceName <b>null</b> if it's a <b>current default</b> data source
	 * @param tableName name of the table
	 * @return list of fields for the given table
	 */
	public ArrayList<Field> getFields(String serverName, String dataSourceName, String tableName);
	
	/**
	 * This method gives a chance to the IDE to reload all DB info,<br/>
	 * when a new request for building proposals is made,<br/>
	 * from the code assist engine
	 */
	public void refreshDatabaseInfo();
	
	/**
	 * @param serverName <b>null</b> if it's a <b>current default</b> server
	 * @param dataSourceName <b>null</b> if it's a <b>current default</b> data source
	 * @param sql one-liner SQL to execute
	 * @param queryTimeout query timeout in seconds
	 * @return the result set from query execution in the form of <table> 
	 * <thead> <tr> <th>1st List</th> <th>2nd List</th> </tr> </thead>
	 * <tbody> <tr> <td>
	 * each sublist corresponding to a column</td> <td>each sublist corresponding<br/>to a row from result set</td> </tr>
	 * </tbody></table>
	 * @throws Exception 
	 */
	public ArrayList<ArrayList<String>> executeSQL(String serverName, String dataSourceName, String sql, int queryTimeout) throws Exception;
}
