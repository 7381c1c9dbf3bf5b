/*
 * Keeps the single active preference profile in static fields. setActivePreferences reads the
 * profile name and folder from a settings map, builds the XML file path and loads the profile
 * through a shared reader, and the static getters return what was last loaded. The reader is
 * created only inside getInstance, so getInstance must run before setActivePreferences.
 */
package com.adobe.editor.cfml.preferences;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.commons.MapFlattener;

import java.util.Map;

public class PreferencesManager {

	private static Preferences activePreferences;

	private static String activePreferencesName;

	private static PreferencesManager preferencesManager = null;

	private static PreferencesReader reader = null;

	private PreferencesManager() {

	}

	public static PreferencesManager getInstance() {
		if (PreferencesManager.preferencesManager == null) {
			synchronized (PreferencesManager.class) {
				if (PreferencesManager.preferencesManager == null) {
					PreferencesManager.preferencesManager = new PreferencesManager();
					PreferencesManager.reader = new PreferencesReader();
				}
			}
		}
		return PreferencesManager.preferencesManager;
	}

	public static void setActivePreferences(Map<String, Object> preferences) {
		CFLanguageServerGateway.logInfo("Loading Preferences");
		PreferencesManager.activePreferencesName = MapFlattener.getString(preferences, "profile.name");
		String location = MapFlattener.getString(preferences, "profile.location");

		// With location "/prefs" and name "default" the path is "/prefs/default.xml"; the name is
		// stored before loading, so it is already updated if loadProfile throws.
		PreferencesManager.activePreferences = PreferencesManager.reader
				.loadProfile(location + "/" + activePreferencesName + ".xml");
	}

	/**
	 * Get the Active Preferences
	 *
	 * @return
	 */
	public static Preferences getActivePreferences() {
		return PreferencesManager.activePreferences;
	}

	/**
	 * Get the Active Profile name
	 *
	 * @return
	 */
	public static String getActiveProfileName() {
		return PreferencesManager.activePreferencesName;
	}
}
