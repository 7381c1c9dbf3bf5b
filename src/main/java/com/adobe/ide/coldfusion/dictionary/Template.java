/*
 * Holds one code template's fields, each starting as an empty string so getters and the context
 * check never see null. Setters return this, so a template can be filled in one chained
 * expression. Static helpers rewrite placeholder text and build length expressions, and
 * getPossibleVarType lists the variable types that a loop template id accepts.
 */
package com.adobe.ide.coldfusion.dictionary;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class Template
{
	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";
	public static final String ID = "id";
	public static final String CONTEXT = "context";
	public static final String ENABLED = "enabled";

	private String name = "";
	private String description = "";
	private String id = "";
	private String context = "";
	private String enabled = "";
	private String text = "";

	public String getName()
	{
		return name;
	}

	public Template setText(String text)
	{
		this.text = text;
		return this;
	}

	public String getText()
	{
		return text;
	}

	public Template setName(String name)
	{
		this.name = name;
		return this;
	}

	public Template setDescription(String description)
	{
		this.description = description;
		return this;
	}

	public Template setId(String id)
	{
		this.id = id;
		return this;
	}

	public Template setContext(String context)
	{
		this.context = context;
		return this;
	}

	public Template setEnabled(String enabled)
	{
		this.enabled = enabled;
		return this;
	}

	public String getDescription()
	{
		return description;
	}

	public boolean isAllowedInScript()
	{
		return context.equalsIgnoreCase("cfscriptstatement");
	}

	public static String resolveVariable(String template, String varName, String defaultValue)
	{
		if (defaultValue == null)
			defaultValue = varName;
		
		// varName is used as part of a regex, and each ${varName} becomes a numbered placeholder;
		// for example, varName "i" with a null default becomes ${1:i}.
		return template.replaceAll("\\$\\{" + varName + "\\}", "\\$\\{1:" + defaultValue + "\\}");
	}
	
	public static String wrapLength(String type, String variableName)
	{
		// This check comes first because a switch on a null String throws NullPointerException.
		if (type == null)
			return null;
		
		switch(type)
		{
		case "array":
			return "arrayLen(" + variableName + ")";
		case "query":
			return variableName + ".recordCount";
		default:
			return null;
		}
	}
	
	public Optional<List<String>> getPossibleVarType()
	{
		if(id.equalsIgnoreCase("for_indexed_loop"))
			return Optional.of(Arrays.asList("query", "array"));
		else if(id.equalsIgnoreCase("for_each_loop"))
			return Optional.of(Arrays.asList("query", "struct", "array"));
		else
			return Optional.ofNullable(null);
	}
}
