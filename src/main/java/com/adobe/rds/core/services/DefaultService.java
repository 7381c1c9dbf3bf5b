package com.adobe.rds.core.services;

import com.adobe.rds.core.RDSException;
import com.adobe.rds.core.RDSServer;

import java.util.Map;
import java.util.Vector;

/**
 * A service to handle RDS communication
 * 
 */
public class DefaultService extends AbstractRDSService {
	// The Actual RDS commands to send over
	private final static String RDS_COMMAND_STRING_IDE_DEFAULT = "IDE_DEFAULT"; //$NON-NLS-1$

	// the service commands
	public final static byte COMMAND_IDE_DEFAULT = 0;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adobe.rds.core.services.AbstractRDSService#ExecuteRDSCommand(com.adobe.rds.core.RDSServer,
	 *      byte, java.util.Map)
	 */
	@Override
	public byte[] ExecuteRDSCommand(RDSServer server, byte command,
			Map parameters) {
		// Only command 0 is handled, and parameters are ignored. Any other byte raises
		// RDSException naming the code.
		switch (command) {
		case COMMAND_IDE_DEFAULT:
			return CheckRDSServer(server);
		default:
			throw new RDSException(Messages.getString(
					"DefaultService.InvalidCommand", Byte.toString(command))); //$NON-NLS-1$
		}
	}

	/**
	 * Authenticates with the RDS Server and marks the server as
	 * authenticated or not
	 * 
	 * @param server
	 *            the RDSServer to connect with
	 * @return the raw response
	 * @throws RDSException
	 */
	private byte[] CheckRDSServer(RDSServer server) {
		Vector orderedParameters = new Vector(2);
		orderedParameters.add("Configurations"); //$NON-NLS-1$
		// Sent in this order, followed by user name and password, so the server receives four
		// arguments.
		orderedParameters.add("7, 0, 0, 0"); //$NON-NLS-1$
		byte[] commandResult = executeRDSCommandForByteArray(
				RDS_COMMAND_STRING_IDE_DEFAULT, server, orderedParameters);
		if (commandResult != null) {
			Vector tmp = BreakByteArrayIntoVector(commandResult);
			// Authenticated only when at least three entries come back. An error reply throws in
			// BreakByteArrayIntoVector first, leaving the flag unchanged.
			server.setAuthenticated(tmp != null && tmp.size() >= 3);
		} else {
			// Reached only when no response object came back.
			server.setAuthenticated(false);
		}
		return commandResult;
	}

}
