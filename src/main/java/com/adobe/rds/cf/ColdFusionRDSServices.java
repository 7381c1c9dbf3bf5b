/*
 * Registers four RDS services with RDSCommandProcessor inside static field initializers and keeps
 * the byte IDs it returns, so registration runs once, when the class is first initialized.
 */
package com.adobe.rds.cf;

import com.adobe.rds.cf.services.AdminAPIService;
import com.adobe.rds.cf.services.FileIOService;
import com.adobe.rds.cf.services.GraphingService;
import com.adobe.rds.cf.services.SecurityAnalyzerService;
import com.adobe.rds.core.RDSCommandProcessor;

public class ColdFusionRDSServices {

	public static final byte SERVICE_FILEIO = RDSCommandProcessor.addService(new FileIOService());
	public static final byte SERVICE_GRAPHING = RDSCommandProcessor.addService(new GraphingService());
	public static final byte SERVICE_ADMINAPI = RDSCommandProcessor.addService(new AdminAPIService());
	public static final byte SERVICE_SECURITYANALYZER = RDSCommandProcessor.addService(new SecurityAnalyzerService());
	
	/**
	 * The empty body still forces class initialization, which runs the four registrations above.
	 */
	public static void registerServices(){}
	
	/**
	 * Removes the file I/O, graphing and admin API services by their stored IDs.
	 */
	public static void unregisterServices(){
		RDSCommandProcessor.removeService(SERVICE_FILEIO);
		RDSCommandProcessor.removeService(SERVICE_GRAPHING);
		RDSCommandProcessor.removeService(SERVICE_ADMINAPI);
	}
	
}
