package com.adobe.rds.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The RDS core: holds the cache providers that RDSServerManager asks on every command.
 */
public class RDSCorePlugin
{
	/**
	 * The plugin is created with the class, so getDefault never returns null.
	 */
	private static final RDSCorePlugin plugin = new RDSCorePlugin();

	/**
	 * Empty: no provider is registered. A DatabaseServiceCache here would keep the datasource and
	 * table lists of the first call for good, since nothing clears it when the servers are refreshed.
	 */
	private final List<IRDSCacheProvider> cacheProviders = new ArrayList<IRDSCacheProvider>();

	public static RDSCorePlugin getDefault()
	{
		return plugin;
	}

	/**
	 * This returns the list itself, but typed as Iterable, so callers cannot register providers
	 * through it.
	 */
	public Iterable<IRDSCacheProvider> getCacheProviders()
	{
		return cacheProviders;
	}
}
