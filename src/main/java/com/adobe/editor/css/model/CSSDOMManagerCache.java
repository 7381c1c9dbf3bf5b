/*
 * Keeps one CSSDOMManager per file path in a single shared instance, creating each manager on the
 * first request for its path and returning that same manager afterwards.
 */
package com.adobe.editor.css.model;

import com.adobe.editor.common.model.CFBDOMManagerCache;
import com.adobe.editor.common.model.CFBDocumentCacheInfo;

import java.util.HashMap;

/**
 * Cache that maintains the DOMManager objects for each file.
 */
public class CSSDOMManagerCache extends CFBDOMManagerCache
{
    private static CSSDOMManagerCache instance;
    
    HashMap<String, CSSDOMManager> cache;

    private CSSDOMManagerCache()
    {
        cache = new HashMap<String, CSSDOMManager>();
    }

    public static CSSDOMManagerCache getInstance()
    {
        if (instance == null)
        {
            // Double-checked locking on the class, so only one instance is created when several
            // threads race on the first call.
            synchronized (CSSDOMManagerCache.class)
            {
                if (instance == null)
                    instance = new CSSDOMManagerCache();
            }
        }
        return instance;
    }

    /**
     * The manager is created and cached on first request for a path.
     */
    public synchronized CSSDOMManager getDOMManager(String filePath) throws Exception
    {

        CSSDOMManager domManager = cache.get(filePath);
        if (domManager != null)
            return domManager;

        domManager = new CSSDOMManager();
        // Cached before the cache info is built, so later calls for this path get the same manager
        // even if createDocumentCacheInfo throws.
        cache.put(filePath, domManager);
        CFBDocumentCacheInfo cacheInfo = createDocumentCacheInfo(filePath);
        // In both branches a fresh manager ends up not built, since domBuilt starts false.
        if (cacheInfo == null)
        {
            domManager.setDomBuilt(false);
        }
        else if (domManager.isDomBuilt())
            domManager.setDomBuilt(false);

        return domManager;
    }

}
