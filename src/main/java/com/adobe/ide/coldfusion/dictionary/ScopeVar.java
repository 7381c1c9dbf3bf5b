/*
 * Holds one scope variable name with help text that starts empty. getValue trims the stored name,
 * and hashCode is built from that trimmed form, so hash collections key instances on the text
 * without surrounding spaces.
 */
package com.adobe.ide.coldfusion.dictionary;

/**
 * Representation of ColdFusion scope variables
 */
public class ScopeVar implements Comparable
{
	protected String value;
	protected String help;
	
	public ScopeVar(String val)
	{
		value = val;
		help = "";
	}
	
	public String getValue()
	{
		return value.trim();
	}
	
	public void setValue(String newValue)
	{
		value = newValue;
	}
	
	public String getHelp()
	{
		return help;
	}
	
	public void setHelp(String help)
	{
		this.help = help;
	}
	
	public String toString()
	{
		return value;
	}
	
	public boolean equals(Object obj)
	{
		if (obj instanceof ScopeVar && ((ScopeVar) obj).getValue().equals(value))
			return true;
		return false;
	}

	public int hashCode()
	{
		return getValue().hashCode();
	}

	public int compareTo(Object o)
	{
		/*
		 * If o is null, a NullPointerException is thrown to the caller.
		 */
		if (o == null)
		{
			throw new NullPointerException("Null!");
		}
		else if (o instanceof ScopeVar)
		{
			return this.value.compareTo( ((ScopeVar)o).getValue() );
		}
		// Any argument that is not a ScopeVar compares as equal and returns 0.
		return 0;
	}
}
