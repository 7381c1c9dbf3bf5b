package com.adobe.coldfusion.db;

import java.sql.Types;

/**
 * This class represents a table field
 *
 */
public class Field implements Comparable<Field>
{
	/**
	 * Name of the field
	 */
	public String name;
	
	/**
	 * This property will hold the alias (if any) for the field
	 */
	public String alias;
	
	/**
	 * Type of the field;
	 */
	public int type = Types.VARCHAR;
	
	/**
	 * Length of the field
	 */
	public int length;
	
	/**
	 * Required in this table.<br/>
	 * Default value is false.
	 */
	public boolean required;
	
	/**
	 * Name of the table to which this field belongs
	 */
	public String tableName;
	
	@Override
	public int compareTo(Field o)
	{
		// A null field or null name gives 0 when this name is null and 1 otherwise; type, length
		// and table are never consulted.
		if(o == null || o.name == null || name == null)
		{
			if(name == null)
				return 0;
			else
				return 1;
		}
		// Only the name decides order, ignoring case, so equally named fields from different
		// tables compare as equal.
		return name.toLowerCase().compareTo(o.name.toLowerCase());
	}
}
