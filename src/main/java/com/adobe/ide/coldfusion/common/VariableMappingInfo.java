package com.adobe.ide.coldfusion.common;

/**
 * A project variable mapping: a variable name (or expression such as "foo.bar") and the CFC
 * name it stands for.
 */
public class VariableMappingInfo {
	private String name;
	private String mappedName;

	/**
	 * Both strings are kept as given, with no check for null or empty.
	 */
	public VariableMappingInfo(String name, String mappedName)
	{
		super();
		this.name = name;
		this.mappedName = mappedName;
	}

	public String getName() {
		return name;
	}
	public String getMappedName() {
		return mappedName;
	}
}
