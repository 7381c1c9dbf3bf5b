/*
 * Maps its one command byte, 0, to the ADMINAPI RDS request and returns the server's raw byte
 * reply; any other byte throws RDSException with a localized message.
 */
package com.adobe.rds.cf.services;

import com.adobe.rds.core.RDSException;
import com.adobe.rds.core.RDSServer;
import com.adobe.rds.core.services.AbstractRDSService;

import java.util.Map;
import java.util.Vector;

public class AdminAPIService extends AbstractRDSService {

	private static final String RDS_COMMAND_STRING_ADMINAPI = "ADMINAPI";  //$NON-NLS-1$
	
	public static final byte COMMAND_ADMIN_API = 0;
	
	public static final String PARAM_SERVICE_NAME = "SERVICE_NAME";
	public static final String PARAM_METHOD = "METHOD";
	public static final String PARAM_ARGUMENTS = "ARGUMENTS";
	public static final String PARAM_ADMIN_PASSWORD = "ADMIN_PASSWORD";

	@Override
	public byte[] ExecuteRDSCommand(RDSServer server, byte command, Map parameters)
	{
		switch(command)
		{
			case COMMAND_ADMIN_API: return AdminAPI(server, parameters);
			default: throw new RDSException(Messages.getString("AdminAPIService.InvalidCommand", Byte.toString(command))); //$NON-NLS-1$
		}		
	}

	private byte[] AdminAPI(RDSServer server, Map parameters)
	{
		// Arguments go out in a fixed order: service name, method, arguments, admin password. A
		// key missing from the map adds null in its slot, so the later values keep their
		// positions.
		Vector orderedParameters = new Vector(4);
		orderedParameters.add(parameters.get(PARAM_SERVICE_NAME));
		orderedParameters.add(parameters.get(PARAM_METHOD));
		orderedParameters.add(parameters.get(PARAM_ARGUMENTS));
		orderedParameters.add(parameters.get(PARAM_ADMIN_PASSWORD));
		
		return executeRDSCommandForByteArray(RDS_COMMAND_STRING_ADMINAPI, server, orderedParameters);
	}
   
}
