package com.adobe.editor.js.model;

/**
 * One @param entry of a JSDoc comment: the parameter's name and type.
 */
public class JSDocInfoParam
{
	/**
	 * Package-private with no getters; both stay null until set.
	 */
	String	name;
	String	type;

	public void setName(String name)
	{
		this.name = name;
	}

	public void setType(String type)
	{
		this.type = type;
	}
}
