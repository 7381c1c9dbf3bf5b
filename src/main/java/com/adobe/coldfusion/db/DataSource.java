package com.adobe.coldfusion.db;

import java.util.ArrayList;

/**
 * This class represents a data source
 *
 */
public class DataSource implements Comparable<DataSource>
{
	/**
	 * Name of the data source
	 */
	public String name;
	
	/**
	 * List of tables in this data source
	 */
	public ArrayList<Table> tables = new ArrayList<Table>();
	
	@Override
	public int compareTo(DataSource o)
	{
		// A null on either side, or a null name on either side, never throws: it gives 0 when this
		// name is null and 1 otherwise, so null names are not ordered consistently.
		if(o == null || o.name == null || name == null)
		{
			if(name == null)
				return 0;
			else
				return 1;
		}
		// Ordering ignores case, so "Orders" and "orders" compare as equal.
		return name.toLowerCase().compareTo(o.name.toLowerCase());
	}
}
