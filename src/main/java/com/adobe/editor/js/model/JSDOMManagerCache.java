/*
 * Keeps one lazily created, process-wide cache that maps file paths to JSDOMManager instances. A
 * manager is made the first time a path is requested and is reused after that.
 */
package com.adobe.editor.js.model;

import com.adobe.editor.common.model.CFBDOMManagerCache;
import com.adobe.editor.common.model.CFBDocumentCacheInfo;

import java.util.HashMap;

public class JSDOMManagerCache extends CFBDOMManagerCache {

	private static JSDOMManagerCache instance = null;

	/**
	 * Keys are compared as exact path strings.
	 */
	HashMap<String, JSDOMManager> cache = new HashMap<String, JSDOMManager>();

	private JSDOMManagerCache() {
	}

	public static JSDOMManagerCache getInstance() {
		if( instance == null )
		{
			synchronized (JSDOMManagerCache.class) {
				if( instance == null )
					instance = new JSDOMManagerCache();
			}
		}
		return instance;
	}

	/**
	 * Synchronized, so one manager is created per path.
	 */
	public synchronized JSDOMManager getDOMManager(String filePath) throws Exception
	{			

		JSDOMManager domManager = cache.get( filePath );
		if( domManager != null )
			return domManager;
		domManager = new JSDOMManager();
		cache.put(filePath, domManager);
		// A new manager starts with domBuilt false, so both branches leave it unbuilt.
		CFBDocumentCacheInfo cacheInfo = createDocumentCacheInfo( filePath );
		if( cacheInfo == null )
			domManager.setDomBuilt( false );
		else
		{
			if( domManager.isDomBuilt() )
				domManager.setDomBuilt( false );
		}
		return domManager;
	}
}
