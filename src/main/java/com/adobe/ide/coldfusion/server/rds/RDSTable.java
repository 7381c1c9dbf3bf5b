package com.adobe.ide.coldfusion.server.rds;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of a datasource as RDS describes it: its columns and the names of its primary key columns.
 */
public class RDSTable
{
	private final String name;
	/**
	 * getColumns returns this list itself, so columns added through it count too.
	 */
	private final List<RDSColumn> columns = new ArrayList<RDSColumn>();
	private final List<String> primaryKeys = new ArrayList<String>();

	public RDSTable(String name)
	{
		this.name = name;
	}

	public void addColumn(RDSColumn column)
	{
		columns.add(column);
	}

	public List<RDSColumn> getColumns()
	{
		return columns;
	}

	public void addPrimaryKey(String key)
	{
		// Names only. Duplicates are kept and are not checked against the columns.
		primaryKeys.add(key);
	}
}
