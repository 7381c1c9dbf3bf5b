package com.adobe.rds.core;

import java.util.Map;
import java.util.Vector;

/**
 * A cache of RDS command results, asked by RDSServerManager before and after each command.
 */
public interface IRDSCacheProvider
{
	/** @return the cached result of the command, or null when the server must be asked */
	public Vector getCachedResult(RDSServer server, byte service, byte command, Map params);

	/** @return true when the result was cached */
	public boolean saveCachedResult(RDSServer server, byte service, byte command, Map params, Vector result);
}
