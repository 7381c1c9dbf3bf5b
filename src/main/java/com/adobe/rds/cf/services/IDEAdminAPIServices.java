/*
 * Wraps one AdminAPIService created with each instance. It exposes that service's parameter key
 * strings and command byte through instance getters and forwards ExecuteRDSCommand to it, so
 * invalid command bytes still throw RDSException.
 */
package com.adobe.rds.cf.services;

import com.adobe.rds.core.RDSServer;

import java.util.Map;

public class IDEAdminAPIServices{
	
	AdminAPIService adminServices = new AdminAPIService();
	
	public AdminAPIService getAdminServices()
	{
		return adminServices;
	}
	
	public String getServiceName(){return adminServices.PARAM_SERVICE_NAME;}

	public String getMethod(){return adminServices.PARAM_METHOD;}
	
	public String getArguments(){return adminServices.PARAM_ARGUMENTS;}
	
	public String getAdminPassword(){return adminServices.PARAM_ADMIN_PASSWORD;}
	
	public byte getAdminAPI(){return adminServices.COMMAND_ADMIN_API;}

	
	public byte[] ExecuteRDSCommand(RDSServer server, byte command, Map parameters)
	{
		return adminServices.ExecuteRDSCommand(server, command, parameters);
	}
	
}
