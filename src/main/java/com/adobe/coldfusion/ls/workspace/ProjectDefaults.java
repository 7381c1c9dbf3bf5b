/*
 * Supplies starting text for new project files: key = value lines for the project description and
 * settings files, and minimal CFML bodies for index, page, component, interface and application
 * files. Interface and Application.cfc content reuse the empty component body, and Application.cfm
 * reuses the application tag with an empty name.
 */
package com.adobe.coldfusion.ls.workspace;

public class ProjectDefaults {

	public static String getInitialContentOfProjectFile(String name) {
		CFProperty property = new CFProperty();
		property.add("name", name);
		property.add("natures", "com.adobe.ide.coldfusion.projectNature");
		property.add("comment", "");
		return property.toString();
	}

	public static String getInitialContentOfIndexFile() {
		return "<cfscript>\n\t\n</cfscript>";
	}

	public static String getInitialContentOfApplicationFile(String name) {
		// The name goes in double quotes; with an empty name the tag reads name="" with no value.
		return "<cfapplication name=\""+name+"\" >";
	}

	/**
	 * Settings start with an empty server name and mappings, index.cfm as start page and
	 * dictionary version 2021.
	 */
	public static String getInitialContentOfSettingsFile() {
		CFProperty property = new CFProperty();
		property.add("serverName", "");
		property.add("startPage", "index.cfm");
		property.add("mappings", "");
		property.add("dictionaryVersion", "2021");
		return property.toString();
	}

	public static String getInitialContentOfCFCFile() {
		return "component {\n\t\n}";
	}

	public static String getInitialContentOfCFMFile() {
		return "<cfscript> \n\t\n </cfscript>";
	}

	public static String getInitialContentOfCFIFile() {
		return getInitialContentOfCFCFile();
	}

	public static String getInitialContentOfApplicationCFCFile() {
		return getInitialContentOfCFCFile();
	}

	public static String getInitialContentOfApplicationCFMFile() {
		return getInitialContentOfApplicationFile("");
	}

	static class CFProperty {
		StringBuilder builder;

		CFProperty() {
			builder = new StringBuilder();
		}

		/**
		 * Appends one line per call, so add("name", "demo") writes name = demo followed by a
		 * newline; returning this allows chaining.
		 */
		CFProperty add(String key, String value) {
			builder.append(key);
			builder.append(" = ");
			builder.append(value);
			insertNewLine();
			return this;
		}

		CFProperty insertNewLine() {
			builder.append("\n");
			return this;
		}

		@Override
		public String toString() {
			return builder.toString();
		}

	}
}
