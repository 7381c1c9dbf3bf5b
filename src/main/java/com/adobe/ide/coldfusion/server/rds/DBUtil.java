package com.adobe.ide.coldfusion.server.rds;

import java.sql.Types;

/**
 * Utility class for database datatypes.
 */
public class DBUtil 
{
	private static final String BINARY  = "binary"; //$NON-NLS-1$
	private static final String BOOLEAN = "boolean"; //$NON-NLS-1$
	private static final String DATE    = "date"; //$NON-NLS-1$
	private static final String NUMERIC = "numeric"; //$NON-NLS-1$
	private static final String STRING  = "string"; //$NON-NLS-1$

	/**
	 * Returns the corresponding ColdFusion/ActionScript datatype
	 * for the SQL datatype.
	 * 
	 * @param dbtype the datatype specified as static integer values
	 * in {@link Types}
	 * @return a corresponding ColdFusion/ActionScript 
	 * datatype as {@link String}.  "NULL" is returned if there is no
	 * corresponding mapping.
	 */
	public static String getCFTypeFromDB(int dbtype) 
	{
		// Any type code not listed below, such as NCHAR or NVARCHAR, also falls through to this
		// "NULL" default.
		String CFType = "NULL"; //$NON-NLS-1$

		switch (dbtype) {
			case Types.ARRAY:
				CFType = "NULL"; //$NON-NLS-1$
				break;
			case Types.BIGINT:
			// BIT counts as numeric here, while BOOLEAN gets its own "boolean" mapping.
			case Types.BIT:
			case Types.DECIMAL:
			case Types.DOUBLE:
			case Types.FLOAT:
			case Types.INTEGER:
			case Types.NUMERIC:
			case Types.REAL:
			case Types.SMALLINT:
			case Types.TINYINT:
				CFType = NUMERIC;
				break;
			case Types.BINARY:
			case Types.BLOB:
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
				CFType = BINARY;
				break;
			case Types.BOOLEAN:
				CFType = BOOLEAN;
				break;
			case Types.CHAR:
			// DATALINK is treated as a string here, but getCFSqlTypeFromDB has no branch for it
			// and returns "NULL".
			case Types.DATALINK:
			case Types.LONGVARCHAR:
			case Types.VARCHAR:
			case Types.CLOB:
				CFType = STRING;
				break;
			// All three temporal types collapse to "date", so the caller cannot tell them apart.
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				CFType = DATE;
				break;
			case Types.DISTINCT:
			case Types.JAVA_OBJECT:
			case Types.NULL:
			case Types.OTHER:
			// REF yields "NULL" here but CF_SQL_REFCURSOR in getCFSqlTypeFromDB.
			case Types.REF:
			case Types.STRUCT:
				CFType = "NULL"; //$NON-NLS-1$
				break;
		}

		return CFType;
	}

	/**
	 * Returns the corresponding ColdFusion datatype
	 * for the SQL datatype.
	 * 
	 * @param dbtype the datatype specified as static integer values
	 * in {@link Types}
	 * @return a corresponding ColdFusion datatype as {@link String}.  
	 * "NULL" is returned if there is no
	 * corresponding mapping.
	 */
	public static String getCFSqlTypeFromDB(int dbtype)
	{
		// Codes without a matching branch, including NCHAR and DATALINK, keep this "NULL".
		String db = "NULL"; //$NON-NLS-1$
		
		// Each type code is distinct, so the order of the branches does not matter. BIT and
		// BOOLEAN both end up as CF_SQL_BIT.
		if (dbtype == Types.BIGINT)
			db = "CF_SQL_BIGINT"; //$NON-NLS-1$
		else if (dbtype == Types.BIT)
			db = "CF_SQL_BIT"; //$NON-NLS-1$
		else if (dbtype == Types.BINARY || dbtype == Types.BLOB || dbtype == Types.LONGVARBINARY ||
				 dbtype == Types.VARBINARY)
			db = "CF_SQL_BLOB"; //$NON-NLS-1$
		else if (dbtype == Types.BOOLEAN)
			db = "CF_SQL_BIT"; //$NON-NLS-1$
		else if (dbtype == Types.CHAR)
			db = "CF_SQL_CHAR"; //$NON-NLS-1$
		else if (dbtype == Types.CLOB)
			db = "CF_SQL_CLOB"; //$NON-NLS-1$
		else if (dbtype == Types.DATE)
			db = "CF_SQL_DATE"; //$NON-NLS-1$
		else if (dbtype == Types.DECIMAL)
			db = "CF_SQL_DECIMAL"; //$NON-NLS-1$
		else if (dbtype == Types.DOUBLE)
			db = "CF_SQL_DOUBLE"; //$NON-NLS-1$
		else if (dbtype == Types.FLOAT)
			db = "CF_SQL_FLOAT"; //$NON-NLS-1$
		else if (dbtype == Types.INTEGER)
			db = "CF_SQL_INTEGER"; //$NON-NLS-1$
		else if (dbtype == Types.LONGVARCHAR)
			db = "CF_SQL_LONGVARCHAR"; //$NON-NLS-1$
		else if (dbtype == Types.NUMERIC)
			db = "CF_SQL_NUMERIC"; //$NON-NLS-1$
		else if (dbtype == Types.REAL)
			db = "CF_SQL_REAL"; //$NON-NLS-1$
		else if (dbtype == Types.REF)
			db = "CF_SQL_REFCURSOR"; //$NON-NLS-1$
		else if (dbtype == Types.SMALLINT)
			db = "CF_SQL_SMALLINT"; //$NON-NLS-1$
		else if (dbtype == Types.TIME)  
			db = "CF_SQL_TIME"; //$NON-NLS-1$
		else if (dbtype == Types.TIMESTAMP)
			db = "CF_SQL_TIMESTAMP"; //$NON-NLS-1$
		else if (dbtype == Types.TINYINT)
			db = "CF_SQL_TINYINT"; //$NON-NLS-1$
		else if (dbtype == Types.VARCHAR)
			db = "CF_SQL_VARCHAR"; //$NON-NLS-1$
		else if (dbtype == Types.ARRAY   ||
				 dbtype == Types.JAVA_OBJECT ||
				 dbtype == Types.STRUCT  ||
				 dbtype == Types.DISTINCT ||
				 dbtype == Types.NULL    ||
				 dbtype == Types.OTHER)
			db = "NULL"; //$NON-NLS-1$

		return db;
	}
}
