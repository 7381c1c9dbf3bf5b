package com.adobe.ide.coldfusion.dictionary;

/**
 * Representation of CF attribute values
 *
 */
public class Value implements Comparable
{
	protected String value;
	protected String help;
	private boolean deprecated;
	private boolean endTagRequired;
	private String type = null;
	
	/**
	 * help and type start as null, and both flags start as false.
	 */
	public Value(String val)
	{
		value = val;
	}

	/**
	 * Returns the value.
	 * 
	 * @return The value.
	 */
	public String getValue()
	{
		return value;
	}

	/**
	 * Sets the value.
	 * 
	 * @param newValue The value to set.
	 */
	public void setValue(String newValue)
	{
		value = newValue;
	}
	
	/**
	 * Returns the help.
	 * 
	 * @return The help.
	 */
	public String getHelp()
	{
		return help;
	}

	/**
	 * Sets the help.
	 * 
	 * @param help The help to set.
	 */
	public void setHelp(String help)
	{
		this.help = help;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return value;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		// Unlike ScopeVar, values are compared without trimming. The argument's value is
		// dereferenced first, so it must not be null.
		if (obj instanceof Value && ((Value) obj).getValue().equals(value))
			return true;
		return false;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Object o)
	{
		/*
		 * If o is null, a NullPointerException is thrown to the caller.
		 */
		if (o == null)
		{
			throw new NullPointerException("Object o that I am comparing with is null!");
		}
		else if (o instanceof Value)
		{
			return this.value.compareTo( ((Value)o).getValue() );
		}
		// Any object that is not a Value compares as equal.
		return 0;
	}

	public void setDeprecated(boolean deprecated)
	{
		this.deprecated = deprecated;
	}
	
	public boolean isDeprecated()
	{
		return this.deprecated;
	}

	public boolean isEndTagRequired()
	{
		return endTagRequired;
	}

	public void setEndTagRequired(boolean endTagRequired)
	{
		this.endTagRequired = endTagRequired;
	}
	
	public final String getType()
	{
		// Null unless setType was called.
		return type;
	}

	public final void setType(final String type)
	{
		this.type = type;
	}
}
