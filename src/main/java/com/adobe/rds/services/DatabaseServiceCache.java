package com.adobe.rds.services;

import com.adobe.rds.core.IRDSCacheProvider;
import com.adobe.rds.core.RDSServer;
import com.adobe.rds.core.RDSServerManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 *  Provides a DatabaseService cache provider for all DatabaseService commands
 */
public class DatabaseServiceCache implements IRDSCacheProvider
{
	/**
	 * Both maps are plain HashMaps with no synchronization, so any concurrent use must be guarded
	 * by the caller. DSN lists are keyed by server key, and table lists by server key plus DSN
	 * name.
	 */
	private HashMap cachedDSNs = new HashMap();
	private HashMap cachedTables = new HashMap();

	/**
	 *  Creates a new DatabaseServiceCache object.
	 */
	public DatabaseServiceCache() {}

	/**
	 *  Determines if the requested command and parameter to the service is cachable and if so returns any cached result.
	 * 	@param server - Server cached result is for
	 * 	@param service - Service cached result is for
	 * 	@param command - Service command cached result is for
	 * 	@param params - The original parameters of the service command
	 * 	@return If the command result is cached, it is returned, otherwise null
	 * 	@see IRDSCacheProvider
	 */
	public Vector getCachedResult( RDSServer server, byte service, byte command, Map params )
	{
		// Only datasource and table listings are cached. Every other service or command returns
		// null, which means the caller must ask the server.
		if( service==DatabaseService.SERVICE_DATABASE )
		{
			switch( command )
			{
				case DatabaseService.COMMAND_GET_DATASOURCES:
				{
					String cacheName = getCacheServerName( server );

					if( cachedDSNs.containsKey( cacheName ) )
					{
						return( Vector )cachedDSNs.get( cacheName );
					}

					break;
				}

				case DatabaseService.COMMAND_GET_TABLES_FOR_DS:
				{
					// A missing DATASOURCE_NAME turns into the text "null" inside the key, so a
					// request without a name still reads and writes one shared entry.
					String cacheName = getCacheDSNName( server, (String)params.get( DatabaseService.PARAM_DATASOURCE_NAME ) );

					if( cachedTables.containsKey( cacheName ) )
					{
						return( Vector )cachedTables.get( cacheName );
					}

					break;
				}
                
                default:
                    //no default action
			}
		}

		return null;
	}

	/**
	 *  Determines if the requested command and parameter to the service is cachable and if so caches the result.
	 * 	@param server - Server cached result is for
	 * 	@param service - Service cached result is for
	 * 	@param command - Service command cached result is for
	 * 	@param params - The original parameters of the service command
	 * 	@param resultToCache - The result to be cached
	 * 	@return - True if cached, false otherwise
	 * 	@see IRDSCacheProvider
	 */
	public boolean saveCachedResult( RDSServer server, byte service, byte command, Map params, Vector resultToCache )
	{
		boolean result = false;

		// The return value tells the caller whether the result was stored. Commands that are not
		// cached leave the cache unchanged and return false.
		if( service == DatabaseService.SERVICE_DATABASE )
		{
			switch( command )
			{
				case DatabaseService.COMMAND_GET_DATASOURCES:
				{
					String cacheName = getCacheServerName( server );
					// A later result for the same key replaces the earlier one.
					cachedDSNs.put( cacheName, resultToCache );
					result = true;

					break;
				}

				case DatabaseService.COMMAND_GET_TABLES_FOR_DS:
				{
					String cacheName = getCacheDSNName( server, (String)params.get( DatabaseService.PARAM_DATASOURCE_NAME ) );
					cachedTables.put( cacheName, resultToCache );
					result = true;

					break;
				}
                
                default:
                    //no default action
			}
		}

		return result;
	}

	/**
	 * 	Remove all items from the cache
	 */
	public void refreshCaches()
	{
		cachedDSNs.clear();
		cachedTables.clear();
	}

	/**
	 * 	Generates the cache key for a cached server object
	 * 	@param server - The server
	 * 	@return The key to use for this server
	 */
	private static String getCacheServerName( RDSServer server )
	{
		// The key is description, host and port joined with no separator. For example "dev" +
		// "host1" + 8500 gives "devhost18500", so two different triples can produce the same key.
		return( server.getDescription() + server.getHostName() + server.getPort() );
	}

	/**
	 * 	Generates the cache key for a dsn belonging to a server
	 * 	@param server - The server who owns the given dsn
	 * 	@param DSNName - The name of the dsn
	 * 	@return The key to use for this server/dsn pair
	 */
	private static String getCacheDSNName( RDSServer server, String DSNName )
	{
		// A DSN key is the server key with the DSN name appended directly, so for example
		// "devhost18500" plus "orders" gives "devhost18500orders".
		return( getCacheServerName( server ) + DSNName );
	}

	/**
	 * 	Removes all table name and DSN information related to the given server
	 * 	@param server - The server to refresh the cache for
	 */
	public void clearDSNAndTableCacheForServer( RDSServer server )
	{
		// Table entries can only be found through the cached DSN list. If no DSN list is cached
		// for this server, its table entries are left in place.
		String cacheName = getCacheServerName( server );
		if( cachedDSNs.containsKey( cacheName ) )
		{
			Vector dsns = (Vector)cachedDSNs.get( cacheName );

			for( int i = 0; i < dsns.size(); i++ )
			{
				// Each cached DSN entry is a response string, and the first field after conversion
				// is taken as the DSN name, which is then used to build that DSN's table-cache
				// key.
				String DSNName = (String)RDSServerManager.convertResponseStringToVector( (String)dsns.get( i ) ).get( 0 );
				clearCacheForSpecificDSNOnServer( server, DSNName );
			}
			// The DSN list is removed only after the loop, because the loop reads that list to
			// find the table keys.
			cachedDSNs.remove( cacheName );
		}
	}

	/**
	 * 	Removes all table name information related to the given server and dsn
	 * 	@param server - The server to refresh the cache for
	 * 	@param DSNName - The DSN name to refresh the cache for
	 */
	protected void clearCacheForSpecificDSNOnServer( RDSServer server, String DSNName )
	{
		String cacheName = getCacheDSNName( server, DSNName );

		if( cachedTables.containsKey( cacheName ) )
		{
			cachedTables.remove( cacheName );
		}
	}
}
