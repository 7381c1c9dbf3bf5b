package com.adobe.rds.core.services;

import com.adobe.rds.core.RDSException;
import com.adobe.rds.core.RDSServer;

import java.util.Map;

/**
 * A service to handle any RDS Command that is not supported.
 */
public class BlankRDSService extends AbstractRDSService
{
    
	/* (non-Javadoc)
	 * @see com.adobe.rds.core.services.AbstractRDSService#ExecuteRDSCommand(com.adobe.rds.core.RDSServer, byte, java.util.Map)
	 */
	@Override
	public byte[] ExecuteRDSCommand(RDSServer server, byte command, Map parameters) throws RDSException 
	{
		 // Every command, whatever its code or parameters, fails with RDSException and no request
		 // is sent.
		 throw new RDSException(Messages.getString("BlankRDSService.InvalidMethod")); //$NON-NLS-1$
	}

	
 
}
