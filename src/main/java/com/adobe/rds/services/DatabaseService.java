package com.adobe.rds.services;

import com.adobe.rds.core.RDSCommandProcessor;
import com.adobe.rds.core.RDSException;
import com.adobe.rds.core.RDSServer;
import com.adobe.rds.core.services.AbstractRDSService;

import java.util.Map;
import java.util.Vector;

/**
 * Handles the database commands of the RDS protocol by building the four-slot parameter list for
 * the raw "DBFUNCS" command and sending it through the base service. Each command constant below
 * is the byte a caller passes to ExecuteRDSCommand.
 */
public class DatabaseService extends AbstractRDSService
{
	/** Database Service ID <BR>
	Static calls to this variable forces initialization of this service */
	static public final byte SERVICE_DATABASE =
	RDSCommandProcessor.addService(new DatabaseService());
	
	/**
	 * Every command of this service goes to the server under this single RDS command name, and the
	 * second ordered parameter selects the actual operation.
	 */
	private static final String RDS_COMMAND_STRING_DBFUNCS = "DBFUNCS";
	
	/** 
	 * Returns a wddx packet containing a vector of datasources<BR>
	 * Parmeters - none<BR>
	 */			
	static public final byte COMMAND_GET_DATASOURCES=0;

	/** 
	 * Returns a wddx packet containing a vector of tables which belong to the datasource
	 * specified in the first parameter (using the field alias, DATASOURCE_NAME)<BR>
	 * Parmeters - datasource source (first parameter)<BR>
	 */
	static public final byte COMMAND_GET_TABLES_FOR_DS=1;
	
	/** 
	 * Returns a wddx packet containing a vector of columns which belong to the datasource/table combination
	 * specified in the first and second parameters (using the field alias, DATASOURCE_NAME and TABLE_NAME).<BR>
	 * Parmeters - datasource name (first parameter), table name (second parameter)<BR>
	 */
	static public final byte COMMAND_GET_COLUMNS_FOR_TABLE=2;
		
	/** 
	 * Returns a wddx packet containing a vector of columns which form the list of primary keys for the 
	 * datasource/table combination
	 * specified in the first and second parameters (using the field alias, DATASOURCE_NAME and TABLE_NAME).<BR>
	 * Parmeters - datasource name (first parameter), table name (second parameter)<BR>
	 */
	static public final byte COMMAND_GET_PRIMARYKEYS_FOR_TABLE=3;
	
	/** 
	 * Executes the specified SQL statement on the datasource
	 * specified in the first parameter (using the field alias, DATASOURCE_NAME)<BR>
	 * Returns a wddx packet containing the result set (if one is returned) <BR>
	 * Parmeters - datasource name (first parameter), sql statement (second parameter)<BR>
	 */
	static public final byte COMMAND_EXECUTE_SQL_STATEMENT=4;
	
	/** 
	 * Returns a wddx packet containing meta data information about the SQL statement
	 * specified in the second parameter (using the field alias SQL_STATEMENT), excuted on the 
	 * datasource specified in the first parameter (using the field alias, DATASOURCE_NAME<BR>
	 * Parmeters - datasource source (first parameter)<BR>
	 */
	static public final byte COMMAND_GET_SQL_METADATA=5;
	
	/** 
	 * Returns a list of supported RDS server commands
	 * Parmeters - none<BR>
	 */			
	static public final byte COMMAND_GET_SUPPORTEDCOMMANDS=6;
	
	/** 
	 * Returns a wddx packet containing a vector of columns which form the list of exported keys for the 
	 * datasource/table combination
	 * specified in the first and second parameters (using the field alias, DATASOURCE_NAME and TABLE_NAME).<BR>
	 * Parmeters - datasource name (first parameter), table name (second parameter)<BR>
	 */
	static public final byte COMMAND_GET_EXPORTEDKEYS_FOR_TABLE=7;
	
	/** 
	 * Returns a wddx packet containing a vector of columns which form the list of imported keys for the 
	 * datasource/table combination
	 * specified in the first and second parameters (using the field alias, DATASOURCE_NAME and TABLE_NAME).<BR>
	 * Parmeters - datasource name (first parameter), table name (second parameter)<BR>
	 */
	static public final byte COMMAND_GET_IMPORTEDKEYS_FOR_TABLE=8;
	
	/** 
	 * Returns a wddx packet containing the description of a database
	 * Ex.
	 * {UN=[user name connected as],DBPRODUCTNAME=[Specifies the name of the database product], 
	 *	DBPRODUCTVERSION=[Specifies the version id of the database product], 
	 * 	DRIVERNAME=[Specifies the name of the jdbc driver],
	 *	SUPPORTSMIXEDCASE=[whether the database supports case sensititive names]
	 * 	}
	 * Parmeters - datasource name (first parameter)<BR>
	 */
	static public final byte COMMAND_GET_DATABASE_DESCRIPTION=9;

	/**
	 * These are the keys ExecuteRDSCommand looks up in the caller's parameter map. A missing key
	 * reads as null, and the command then rejects it with an RDSException.
	 */
	public static final String PARAM_DATASOURCE_NAME = "DATASOURCE_NAME";
	public static final String PARAM_TABLE_NAME = "TABLE_NAME";
	public static final String PARAM_SQL_STATEMENT = "SQL_STATEMENT";

	/**
	*	Constructor for DatabaseService
	*	Database service handles all of the incoming RDS calls relating to tables and columns and executing SQL statements
	*/	
	public DatabaseService()
	{}

	/**
	*	
	* @see com.adobe.rds.core.services.AbstractRDSService
	*/
	public byte[] ExecuteRDSCommand(RDSServer server, byte command, Map parameters) throws RDSException
	{
		// Only the default branch leaves this unassigned, and that branch throws, so a known
		// command always returns whatever its helper produced.
		byte[] result = null;	
	
		switch(command) {
			case COMMAND_GET_DATASOURCES:
				result = GetDSNs(server);
				break;

			case COMMAND_GET_TABLES_FOR_DS:
				result = GetTables(server, (String)parameters.get(PARAM_DATASOURCE_NAME));
				break;
			case COMMAND_GET_COLUMNS_FOR_TABLE:
				result = GetColumns(server,(String)parameters.get(PARAM_DATASOURCE_NAME),(String)parameters.get(PARAM_TABLE_NAME));
				break;
			case COMMAND_GET_PRIMARYKEYS_FOR_TABLE:
				result = GetPrimaryKeys(server, (String)parameters.get(PARAM_DATASOURCE_NAME),
						(String)parameters.get(PARAM_TABLE_NAME));
				break;
			case COMMAND_EXECUTE_SQL_STATEMENT:
				result = ExecuteStatement(server, (String)parameters.get(PARAM_DATASOURCE_NAME),
						(String)parameters.get(PARAM_SQL_STATEMENT));
				break;
			case COMMAND_GET_SQL_METADATA:
				result = GetMetaData(server, (String)parameters.get(PARAM_DATASOURCE_NAME),
						(String)parameters.get(PARAM_SQL_STATEMENT));
				break;
			case COMMAND_GET_SUPPORTEDCOMMANDS:
				result = GetSupportedCommands(server);
				break;
			case COMMAND_GET_EXPORTEDKEYS_FOR_TABLE:
				result = GetExportedKeys(server, (String)parameters.get(PARAM_DATASOURCE_NAME),
						(String)parameters.get(PARAM_TABLE_NAME));
				break;
			case COMMAND_GET_IMPORTEDKEYS_FOR_TABLE:
				result = GetImportedKeys(server, (String)parameters.get(PARAM_DATASOURCE_NAME),
						(String)parameters.get(PARAM_TABLE_NAME));
				break;
			case COMMAND_GET_DATABASE_DESCRIPTION:
				result = GetDatabaseDescription(server, (String)parameters.get(PARAM_DATASOURCE_NAME));
				break;
			default:
				// An unknown command byte is reported with the byte's decimal value in the
				// message. It is never passed to the server.
				throw new com.adobe.rds.core.RDSException(com.adobe.rds.core.services.Messages.getString("DatabaseService.InvalidDatabaseCommand", Byte.toString(command)));
		}	
	
		return result;
	}


	/*	Raw RDS Command - Get Datasources<P>
	return in array!<P>
	*/
	private byte[] GetDSNs(RDSServer server)
	{
		// These calls need no datasource or table, but all four positions are still filled with
		// "X" so the server sees the same slot layout as the other calls.
		Vector orderedParameters = new Vector(4);
		orderedParameters.add("X");
		orderedParameters.add("DSNINFO");
		orderedParameters.add("X");
		orderedParameters.add("X");
		
		return executeRDSCommandForByteArray(RDS_COMMAND_STRING_DBFUNCS, server,
				orderedParameters);
	}


	/*	Raw RDS Command - Get Tables for DSN<P>
	return in array!<P>
	*/
	private byte[] GetTables(RDSServer server, String dsName) throws RDSException
	{
		// The slot order is datasource, operation, object name, extra. Table listing has no object
		// name, so the last two slots are sent empty.
		Vector orderedParameters = new Vector(4);
		if (dsName == null) {
			throw new RDSException(com.adobe.rds.core.services.Messages.getString("DatabaseService.DatasourceNameRequired"));
		}
		// The datasource name is UTF-8 encoded and given three trailing semicolons. For a
		// datasource "orders" the slot becomes the encoded name followed by ";;;". The same suffix
		// is applied in every call that names a datasource.
		orderedParameters.add(UTF8Encode(dsName) + ";;;");
		orderedParameters.add("TABLEINFO");
		orderedParameters.add("");
		orderedParameters.add("");
		
		return executeRDSCommandForByteArray(RDS_COMMAND_STRING_DBFUNCS, server,
				orderedParameters);
	}


	/**	Raw RDS Command - Get Columns for Table<P>
	*
	* return in array!<P>
	*/
	private byte[] GetColumns(RDSServer server, String dsName, String tableName) throws RDSException
	{
		// Both names are checked before any slot is filled, so a missing value fails with an
		// RDSException and no request reaches the server.
		Vector orderedParameters = new Vector(4);
		if (dsName == null) {
			throw new RDSException(com.adobe.rds.core.services.Messages.getString("DatabaseService.DatasourceNameRequired"));
		}
		if (tableName == null) {
			throw new RDSException(com.adobe.rds.core.services.Messages.getString("DatabaseService.TableNameRequired"));
		}
		
		orderedParameters.add(UTF8Encode(dsName) + ";;;");
		orderedParameters.add("COLUMNINFO");
		orderedParameters.add(UTF8Encode(tableName));
		orderedParameters.add("");
		
		return executeRDSCommandForByteArray(RDS_COMMAND_STRING_DBFUNCS, server,
				orderedParameters);
	}	

	/*	Raw RDS Command - Get keys of the given type for Table<P>
	return in array!<P>
	*/
	private byte[] getKeys(String keyType, RDSServer server,String dsName, String tableName) throws RDSException
	{
		Vector orderedParameters = new Vector(4);
		if (dsName == null) {
			throw new RDSException(com.adobe.rds.core.services.Messages.getString("DatabaseService.DatasourceNameRequired"));
		}
		if (tableName == null) {
			throw new RDSException(com.adobe.rds.core.services.Messages.getString("DatabaseService.TableNameRequired"));
		}

		orderedParameters.add(UTF8Encode(dsName) + ";;;");
		orderedParameters.add(keyType);
		orderedParameters.add(UTF8Encode(tableName));
		orderedParameters.add("");
		
		return executeRDSCommandForByteArray(RDS_COMMAND_STRING_DBFUNCS, server,
				orderedParameters);
	}

	private byte[] GetPrimaryKeys(RDSServer server,String dsName, String tableName)  throws RDSException
	{
		return getKeys("PRIMARYKEYS", server, dsName, tableName);
	}

	private byte[] GetExportedKeys(RDSServer server,String dsName, String tableName) throws RDSException
	{
		return getKeys("EXPORTEDKEYS", server, dsName, tableName);
	}

	private byte[] GetImportedKeys(RDSServer server,String dsName, String tableName)  throws RDSException
	{
		return getKeys("IMPORTEDKEYS", server, dsName, tableName);
	}

	// Raw RDS Command - Execute SQL statement<P>
	//return in array!<P>
	private byte[] ExecuteStatement(RDSServer server,String dsName, String sql) throws RDSException
	{
		// The SQL text goes UTF-8 encoded into the third slot, and the fourth slot is always
		// "SELECT" no matter what kind of statement is given.
		Vector orderedParameters = new Vector(4);
		if (dsName == null) {
			throw new RDSException(com.adobe.rds.core.services.Messages.getString("DatabaseService.DatasourceNameRequired"));
		}
		if (sql == null) {
			throw new RDSException(com.adobe.rds.core.services.Messages.getString("DatabaseService.SQLStatementRequired"));
		}

		orderedParameters.add(UTF8Encode(dsName) + ";;;");
		orderedParameters.add("SQLSTMNT");
		orderedParameters.add(UTF8Encode(sql));
		orderedParameters.add("SELECT");
		
		return executeRDSCommandForByteArray(RDS_COMMAND_STRING_DBFUNCS, server,
				orderedParameters);
	}


	/*	Raw RDS Command - Get meta data about the SQL statement<P>
	return in array!<P>
	*/
	private byte[] GetMetaData(RDSServer server,String dsName, String sql) throws RDSException
	{
		// Same slot layout as ExecuteStatement. Only the operation name in the second slot
		// differs, which asks for metadata about the statement.
		Vector orderedParameters = new Vector(4);
		if (dsName == null) {
			throw new RDSException(com.adobe.rds.core.services.Messages.getString("DatabaseService.DatasourceNameRequired"));
		}
		if (sql == null) {
			throw new RDSException(com.adobe.rds.core.services.Messages.getString("DatabaseService.SQLStatementRequired"));
		}

		orderedParameters.add(UTF8Encode(dsName) + ";;;");
		orderedParameters.add("SQLMETADATA");
		orderedParameters.add(UTF8Encode(sql));
		orderedParameters.add("SELECT");
		
		return executeRDSCommandForByteArray(RDS_COMMAND_STRING_DBFUNCS, server,
				orderedParameters);
	}

	//Raw RDS Command - Get Databased description<P>
	//return in array!<P>
	private byte[] GetDatabaseDescription(RDSServer server, String dsName) throws RDSException
	{
		// Unlike the other calls, only two slots are sent here, the datasource and the operation
		// name.
		Vector orderedParameters = new Vector(4);
		if (dsName == null) {
			throw new RDSException(com.adobe.rds.core.services.Messages.getString("DatabaseService.DatasourceNameRequired"));
		}
		orderedParameters.add(UTF8Encode(dsName) + ";;;");
		orderedParameters.add("DBDESCRIPTION");
		
		return executeRDSCommandForByteArray(RDS_COMMAND_STRING_DBFUNCS, server,
				orderedParameters);
	}

	/*	Raw RDS Command - Get supported commands<P>
	return in array!<P>
	*/
	private byte[] GetSupportedCommands(RDSServer server)
	{
		Vector orderedParameters = new Vector(4);
		orderedParameters.add("X");
		orderedParameters.add("SUPPORTEDCOMMANDS");
		orderedParameters.add("X");
		orderedParameters.add("X");
		
		return executeRDSCommandForByteArray(RDS_COMMAND_STRING_DBFUNCS, server,
				orderedParameters);
	}

}
