/*
 * Keeps the most recently constructed plugin object in a static field that getInstance and
 * getDefault both return; stop stops servers through AutoStopServers and then clears that field,
 * so both getters return null afterwards.
 */
package com.adobe.ide.coldfusion.server.core;

import com.adobe.ide.coldfusion.server.operations.AutoStopServers;

import org.eclipse.core.runtime.Preferences;

public class CFServerPlugin {
	public static final String PLUGIN_ID = "com.adobe.ide.coldfusion.server"; //$NON-NLS-1$

	private static CFServerPlugin instance = null;

	public CFServerPlugin() {
		instance = this;
	}

	public static CFServerPlugin getInstance() {
		return instance;
	}

	public void start() throws Exception {

	}

	public void stop() throws Exception {

		AutoStopServers stopSrv = new AutoStopServers();
		stopSrv.stopServers();

		instance = null;
	}

	public static CFServerPlugin getDefault() {
		return instance;
	}

	public Preferences getPluginPreferences() {
		return null;
	}

}
