package com.adobe.ide.coldfusion.dictionary;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A tag of a dictionary: its help, its attributes in dictionary order and the flags that code
 * assist, the parser and the formatter read.
 */
public class Tag
{
	private String name;
	private String help;
	/**
	 * Parameters compare by identity, so a second attribute with the same name is kept, not
	 * merged.
	 */
	private Set<Parameter> parameters = new LinkedHashSet<>();
	private List<Parameter> returnAttributeList;
	private Parameter switchAttribute;
	boolean attributeCollection;
	boolean allowedInScript;
	boolean cfclientOnly;
	boolean serversideOnly;
	boolean endTagRequired;
	boolean xmlStyle;

	public Tag(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public String getHelp()
	{
		return help;
	}

	void setHelp(String help)
	{
		this.help = help;
	}

	public Set<Parameter> getParameters()
	{
		return parameters;
	}

	/**
	 * The first switch attribute added becomes the tag's switch attribute. An attribute marked as
	 * a return attribute holds the name of a variable the tag sets.
	 */
	void addParameter(Parameter param, boolean returnAttribute)
	{
		parameters.add(param);
		// Later switch attributes stay in the parameter set but never become the tag's switch
		// attribute.
		if (param.isSwitchattribute() && switchAttribute == null)
			switchAttribute = param;
		if (returnAttribute)
		{
			// Created on the first return attribute, so the getter returns null rather than an
			// empty list.
			if (returnAttributeList == null)
				returnAttributeList = new ArrayList<>();
			returnAttributeList.add(param);
		}
	}

	/**
	 * Null when no attribute of the tag names a result variable.
	 */
	public List<Parameter> getReturnAttributeList()
	{
		return returnAttributeList;
	}

	/**
	 * The attribute whose value selects which other attributes apply, such as cffile's action;
	 * null when there is none.
	 */
	public Parameter getSwitchAttribute()
	{
		return switchAttribute;
	}

	public boolean canHaveAttributeCollection()
	{
		return attributeCollection;
	}

	public boolean isAllowedInScript()
	{
		return allowedInScript;
	}

	public boolean isCfclientOnly()
	{
		return cfclientOnly;
	}

	public boolean isServesideOnly()
	{
		return serversideOnly;
	}

	public boolean isEndTagRequired()
	{
		return endTagRequired;
	}

	public boolean isXMLStyle()
	{
		return xmlStyle;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
