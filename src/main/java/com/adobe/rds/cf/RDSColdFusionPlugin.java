/*
 * Lifecycle holder: the constructor records the instance for getDefault, start triggers service
 * registration, and stop clears that instance before unregistering services.
 */
package com.adobe.rds.cf;

public class RDSColdFusionPlugin{

	private static RDSColdFusionPlugin plugin;
	
	public RDSColdFusionPlugin() {
		plugin = this;
	}

	public void start() throws Exception 
	{
		ColdFusionRDSServices.registerServices();
	}

	public void stop() throws Exception {
		plugin = null;
		ColdFusionRDSServices.unregisterServices();
	}

	public static RDSColdFusionPlugin getDefault() {
		return plugin;
	}
}
