/*
 * Keeps a parsed CFML DOM per resource in one static, process-wide map shared by every instance.
 * Keys of any type are turned into a Resource by CFMLDOMCache.resource before each lookup. A
 * lookup that misses parses the text held in DocCache and stores the result, so get both reads and
 * fills the cache.
 */
package com.adobe.editor.cfml.model;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.workspace.Resource;
import com.adobe.coldfusion.util.DocCache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jface.text.IDocument;

public class PermCFMLDOMCache extends CFMLDOMCache {
    
    /**
     * Static, so every PermCFMLDOMCache hands the same cache to its superclass.
     */
    private static PermCache cache = new PermCache();

    @SuppressWarnings("serial")
    static class PermCache implements CFMLCache {
        private Map<Resource, DocumentInfo> cache = new ConcurrentHashMap<Resource, DocumentInfo>() {
            @Override
            public DocumentInfo get(Object key) {
                Resource res = (Resource) key;
                // On a hit, super.get runs twice. On a miss, the build below runs.
                if (super.get(res) != null)
                    return super.get(res);
                
                // not cached yet: build the DOM from the cached document and store it
                IDocument d = DocCache.get(res.getRootURI());
                
                try {
                    DocumentInfo doc = CFMLDOMCache.buildDOMNew(res.getRootURI(), d, true);
                    super.put(res, doc);
                    return doc;
                } catch (Exception e) {
                    // A failed build is logged and null is returned without storing anything, so
                    // the next get tries the build again.
                    CFLanguageServerGateway.logException(e);
                    return null;
                }
            }

            @Override
            public boolean containsKey(Object key) {
                // This reads super.get rather than the overriding get, so a containsKey check
                // never starts a parse.
                return super.get(key) != null;
            }
        };

        @Override
        public DocumentInfo get(Object key) {
            return cache.get(CFMLDOMCache.resource(key));
        }

        @Override
        public DocumentInfo put(Object key, Object value) {
            // Only a Resource key with a DocumentInfo value is stored. Any other pair throws.
            if (key instanceof Resource && value instanceof DocumentInfo)
                return cache.put((Resource) key, (DocumentInfo) value);
            else
                throw new IllegalArgumentException("Invalid type of key or value");
        }

        @Override
        public boolean exists(Object key) {
            return cache.containsKey(CFMLDOMCache.resource(key));
        }

        @Override
        public boolean containsKey(Object key) {
            return cache.containsKey(CFMLDOMCache.resource(key));
        }

        @Override
        public DocumentInfo remove(String key) {
            return cache.remove(CFMLDOMCache.resource(key));
        }

    }

 
    
    @Override
    public IDocument getDoc(String uri) {
        return DocCache.get(uri);
    }
    public PermCFMLDOMCache() {
        super(cache);  
    }
}
