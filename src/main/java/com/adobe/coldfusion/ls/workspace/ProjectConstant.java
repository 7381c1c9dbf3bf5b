/*
 * File names for a project's start page, application file, description file, settings file and
 * workspace settings.
 */
package com.adobe.coldfusion.ls.workspace;

public class ProjectConstant {

	public static String INDEX_FILE = "index.cfm";
	public static String APPLICATION_FILE = "Application.cfm";
	public static String PROJECT_PROP = ".project";
	public static String PROJECT_SETTING_FILE = "settings.xml";
	public static String WORKSPACE_SETTING_FILE = "w_settings.properties";

}
