package com.adobe.coldfusion.db;

import java.util.ArrayList;

/**
 * This class represents a database server
 *
 */
public class DatabaseServer implements Comparable<DatabaseServer>
{
	/**
	 * Name of the database server
	 */
	public String name;
	
	/**
	 * List of data sources available on this server
	 */
	public ArrayList<DataSource> dataSources = new ArrayList<DataSource>();
	
	@Override
	public int compareTo(DatabaseServer o)
	{
		// A null server or null name gives 0 when this name is null and 1 otherwise, never an
		// exception.
		if(o == null || o.name == null || name == null)
		{
			if(name == null)
				return 0;
			else
				return 1;
		}
		// Names compare case-insensitively, so servers that differ only in case sort as equal.
		return name.toLowerCase().compareTo(o.name.toLowerCase());
	}
}
