package com.adobe.rds.core;

import com.adobe.rds.core.services.AbstractRDSService;
import com.adobe.rds.core.services.BlankRDSService;
import com.adobe.rds.core.services.DefaultService;

import java.util.Map;
import java.util.Vector;

/**
 * The table of RDS services: each service gets the byte id of its slot when it registers, and
 * commands are sent to a server through the service of that id.
 */
public class RDSCommandProcessor
{
	/** Must stand before SERVICE_DEFAULT: the static registrations below fill it. */
	private static final Vector<AbstractRDSService> services = new Vector<AbstractRDSService>();

	public static final byte SERVICE_DEFAULT = addService(new DefaultService());

	public static byte addService(AbstractRDSService service)
	{
		services.add(service);
		// The id is the slot index cast to byte. Ids run 0 to 127; a 129th service would get -128,
		// which getService does not accept.
		return (byte) (services.size() - 1);
	}

	/** The slot stays, so the ids of the other services don't change. */
	public static void removeService(byte service)
	{
		// An id outside the slots makes Vector.set throw. A removed id keeps resolving, but to a
		// blank service.
		services.set(service, new BlankRDSService());
	}

	private static AbstractRDSService getService(byte service)
	{
		// An unknown or negative id gets a fresh BlankRDSService, the same as a removed one,
		// instead of an exception.
		if (service >= 0 && service < services.size())
		{
			return services.get(service);
		}
		return new BlankRDSService();
	}

	/**
	 * Runs the command through RDSServerManager, which checks the caches and the authentication and
	 * splits the answer into its items.
	 * @return the items of the answer, or null on an error
	 */
	public static Vector ExecuteCommand(RDSServer server, byte service, byte command, Map params)
	{
		return RDSServerManager.ExecuteCommand(server, service, command, params);
	}

	/**
	 * Sends the command to the server as it is, with no cache and no authentication check.
	 * @return the raw answer
	 */
	public static byte[] ExecuteCommandForByteArray(RDSServer server, byte service, byte command, Map params) throws RDSException
	{
		return getService(service).ExecuteRDSCommand(server, command, params);
	}

	public static byte[] ExecuteCommandURL(RDSServer server, String commandURL, byte[] params) throws RDSException
	{
		// This always goes through the default service, whatever id the caller has in mind. The
		// URL is taken as given, and only the timeout is read from the server.
		return getService(SERVICE_DEFAULT).executeRDSCommandURL(commandURL, server.getTimeout(), params);
	}
}
