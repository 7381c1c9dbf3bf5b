/*
 * Loads a workspace's settings file into a Properties object once per workspace root URI and
 * answers key lookups from it. Instances stay in a static map, so later changes to the file are
 * not seen.
 */
package com.adobe.coldfusion.ls.workspace;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class CFWorkspaceSetting {
	private final Properties configProp = new Properties();

	private static Map<String, CFWorkspaceSetting> workspaceSettingMap = new HashMap<>();

	public static CFWorkspaceSetting getInstance(Workspace workspace) {
		CFWorkspaceSetting settings =  workspaceSettingMap.get(workspace.getRootURI());
		if (settings == null) {
			// The settings URI is passed straight to FileInputStream, which treats it as a file
			// path name.
			settings = new CFWorkspaceSetting(workspace.getSettingsFileURI());
			workspaceSettingMap.put(workspace.getRootURI(), settings);
			return settings;
		}
		else {
			return settings;
		}
	}

	private CFWorkspaceSetting(String uri) {
		InputStream in = null;
		try {
			in = new FileInputStream(uri);
			CFLanguageServerGateway.logInfo("Reading all properties from the file");
			configProp.load(in);
		} catch (FileNotFoundException e) {
			// a missing settings file leaves the properties empty
		} catch (IOException e) {
			CFLanguageServerGateway.logException(e);
		}
	}

	/**
	 * Returns null for keys the file does not define, including when the file was missing.
	 */
	public String getProperty(String key) {
		return configProp.getProperty(key);
	}
	/**
	 * @return all property names in the settings file
	 */
	public Set<String> getAllPropertyNames() {
		return configProp.stringPropertyNames();
	}

	public boolean containsKey(String key) {
		return configProp.containsKey(key);
	}
}
