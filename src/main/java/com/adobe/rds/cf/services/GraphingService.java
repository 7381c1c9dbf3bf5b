package com.adobe.rds.cf.services;

import com.adobe.rds.core.RDSException;
import com.adobe.rds.core.RDSServer;
import com.adobe.rds.core.services.AbstractRDSService;

import java.util.Map;
import java.util.Vector;

public class GraphingService extends AbstractRDSService {

	private static final String RDS_COMMAND_STRING_GRAPH = "GRAPH"; //$NON-NLS-1$
	
	public static final byte COMMAND_GET_GRAPH = 0;
	
	public static final String PARAM_SERIES_COUNT = "SERIES_COUNT"; //$NON-NLS-1$
	public static final String PARAM_GRAPH_OPTIONS = "GRAPH_OPTIONS"; //$NON-NLS-1$
	public static final String PARAM_SERIES_OPTIONS = "SERIES_OPTIONS"; //$NON-NLS-1$
	
	@Override
	public byte[] ExecuteRDSCommand(RDSServer server, byte command, Map parameters) throws RDSException
	{	
		switch(command)
		{
			case COMMAND_GET_GRAPH: return GetGraph(server, parameters);
			default: throw new RDSException(Messages.getString("GraphingService.InvalidGraphingCommand", Byte.toString(command))); //$NON-NLS-1$			
		}
	}    
	
	/**
	 * SERIES_COUNT must hold an Integer; a missing value throws NullPointerException and another
	 * type throws ClassCastException.
	 */
	private byte[] GetGraph(RDSServer server, Map params)
	{
		Vector orderedParameters = new Vector(3);	

		// The command string is sent twice: as the first parameter here and again as the command
		// name below.
		orderedParameters.add(RDS_COMMAND_STRING_GRAPH);

		orderedParameters.add(params.get(PARAM_GRAPH_OPTIONS));
		orderedParameters.add(params.get(PARAM_SERIES_COUNT));

		// one entry per series, keyed by the series options key plus the series index
		int maxCount = ((Integer)params.get(PARAM_SERIES_COUNT)).intValue();		
		for(int i = 0; i < maxCount; ++i)				
		{
			// With a count of 2 the keys read are SERIES_OPTIONS0 and SERIES_OPTIONS1, each added in
			// order.
			orderedParameters.add(params.get(PARAM_SERIES_OPTIONS + String.valueOf(i)));
		}

		return executeRDSCommandForByteArray(RDS_COMMAND_STRING_GRAPH, server, orderedParameters);
	}
}
