package com.adobe.coldfusion.ls.workspace;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.editor.cfml.model.CFMLDOMCache;
import com.adobe.editor.cfml.model.DocumentInfo;

import java.util.function.Supplier;

/**
 * Document task run against the CFML DOM cache.
 */
class DocumentTask implements Supplier<DocumentInfo> {
    
    // Document Task types
    public static final int UNKNOWN = 0, ADD = 1, DELETE = 2, UPDATE = 3;
    
    // Maintain DocumentTask Type, uri, reload
    private int type = UNKNOWN;
    private String uri;
    private boolean reload = false;
    
    //CFMLDomCache object
    CFMLDOMCache cache = CFLanguageServerGateway.getDefault().getCFMLDOMCache();

    /**
     * Set type and URI for given task
     * @param type : document operation Type
     * @param uri : uri of document to process
     */
    DocumentTask( int type, String uri) {
        this.type = type;
        this.uri = uri;
    }

    /**
     * 
     * @param type : document operation Type
     * @param uri : uri of document to process
     * @param reload : whether to drop the cached document before indexing.
     */
    DocumentTask( int type, String uri, boolean reload) {
        this.type = type;
        this.uri = uri;
        this.reload = reload;
    }

    /**
     * Any Throwable is logged and turned into a null result, so the future never completes
     * exceptionally.
     */
    @Override
    public DocumentInfo get() {
        try
        {
            switch (type)
            {
                case ADD:

                    // Removing first forces the cache to parse the file again instead of reusing
                    // the cached copy.
                    if (reload){
                        cache.removeDocument(uri);
                    }
                    return cache.index(uri);
                case DELETE:
                    return cache.removeDocument(uri);
            }
            return null;
        }catch (Throwable e){
            CFLanguageServerGateway.logException(e);
            return null;
        }
    }
}
