package com.adobe.ide.coldfusion.server.rds;

/**
 * A column of a table as RDS describes it. Two columns are equal when their names are.
 */
public class RDSColumn
{
	private String name;
	private String type;
	private String length;
	private String cfType;
	private String cfSQLType;
	private String javaType;
	private boolean nullable;
	private boolean primaryKey;

	public void setName(String name)
	{
		this.name = name;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void setLength(String length)
	{
		this.length = length;
	}

	public void setCfType(String cfType)
	{
		this.cfType = cfType;
	}

	public void setCfSQLType(String cfSQLType)
	{
		this.cfSQLType = cfSQLType;
	}

	/** @param javaType the java.sql.Types number of the column, as text */
	public void setJavaType(String javaType)
	{
		this.javaType = javaType;
	}

	public void setNullable(boolean nullable)
	{
		this.nullable = nullable;
	}

	public void setPrimaryKey(boolean primaryKey)
	{
		this.primaryKey = primaryKey;
	}

	@Override
	public boolean equals(Object other)
	{
		// String.valueOf turns a null name into "null", so two unnamed columns are equal and
		// nothing throws.
		return other instanceof RDSColumn && String.valueOf(name).equals(String.valueOf(((RDSColumn) other).name));
	}

	@Override
	public int hashCode()
	{
		// Agrees with equals: the same name, or two null names, gives the same hash.
		return String.valueOf(name).hashCode();
	}
}
