package com.adobe.coldfusion.db;

import java.util.ArrayList;

/**
 * This class represents a database table
 *
 */
public class Table implements Comparable<Table>
{
	/**
	 * Name of the table
	 */
	public String name;
	
	/**
	 * This property will hold the alias (if any) for the table
	 */
	public String alias;
	
	/**
	 * List of fields in this table
	 */
	public ArrayList<Field> fields = new ArrayList<Field>();
	
	@Override
	public int compareTo(Table o)
	{
		// A null table or null name gives 0 when this name is null and 1 otherwise, never an
		// exception.
		if(o == null || o.name == null || name == null)
		{
			if(name == null)
				return 0;
			else
				return 1;
		}
		// Alias and fields play no part; names compare case-insensitively.
		return name.toLowerCase().compareTo(o.name.toLowerCase());
	}
}
