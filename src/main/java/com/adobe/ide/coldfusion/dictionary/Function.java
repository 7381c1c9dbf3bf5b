package com.adobe.ide.coldfusion.dictionary;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A built-in function of a dictionary. A member function also carries the data type it is
 * called on and its name there (the alias), e.g. arrayAppend is append on an array. Parameters
 * keep their order, since their position is the argument position.
 */
public class Function
{
	private String name;
	private String returnType;
	private int creatorFlags;
	private String help;
	private String alias;
	private String dataTypeName;
	/**
	 * Insertion order is kept, and parameters compare by identity, so two with the same name both
	 * stay.
	 */
	private Set<Parameter> parameters = new LinkedHashSet<>();
	boolean cfclientOnly;
	boolean serversideOnly;

	public Function(String name, String returnType, int creatorFlags)
	{
		this.name = name;
		this.returnType = returnType;
		this.creatorFlags = creatorFlags;
	}

	public String getName()
	{
		return name;
	}

	public String getReturnType()
	{
		return returnType;
	}

	public int getCreatorFlags()
	{
		return creatorFlags;
	}

	public String getHelp()
	{
		return help;
	}

	public void setHelp(String help)
	{
		this.help = help;
	}

	/**
	 * The member-function name; the function's own name when it has none.
	 */
	public String getAlias()
	{
		return alias != null ? alias : name;
	}

	/**
	 * The lower-cased data type of a member function; null for any other function.
	 */
	public String getDataTypeName()
	{
		return dataTypeName;
	}

	/**
	 * Only the dictionary reader sets member data, and it passes the data type already
	 * lower-cased.
	 */
	void setMember(String alias, String dataTypeName)
	{
		this.alias = alias;
		this.dataTypeName = dataTypeName;
	}

	public Set<Parameter> getParameters()
	{
		return parameters;
	}

	public void addParameter(Parameter param)
	{
		parameters.add(param);
	}

	public boolean isCfclientOnly()
	{
		return cfclientOnly;
	}

	public boolean isServesideOnly()
	{
		return serversideOnly;
	}

	/**
	 * True when a parameter applies only for certain values of another, as in createObject.
	 */
	public boolean isHasTriggerParameter()
	{
		for (Parameter param : parameters)
		{
			// Null entries are skipped. getTriggers never returns null, since every parameter
			// starts with an empty list.
			if (param != null && !param.getTriggers().isEmpty())
				return true;
		}
		return false;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
