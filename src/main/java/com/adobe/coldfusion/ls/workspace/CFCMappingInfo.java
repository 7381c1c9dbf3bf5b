/*
 * Mutable pair of a mapping name and folder path; getCFCsFromProjectMappings prefixes the dotted
 * names of .cfc files under that path with the name.
 */
package com.adobe.coldfusion.ls.workspace;

public class CFCMappingInfo {
	private String mappingName;
	private String path;

	public CFCMappingInfo(String name,String path)
	{
		super();
		this.mappingName = name;
		this.path = path;
	}

	public String getMappingName() {
		return mappingName;
	}
	public void setMappingName(String mappingName) {
		this.mappingName = mappingName;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
}
