package com.adobe.coldfusion.ls.workspace;

import java.io.File;

/**
 * A resource that holds state which must be freed explicitly through release().
 */
public abstract class ReleasableResource extends Resource {

    public ReleasableResource(String rootURI) {
        super(rootURI);
    }

    ReleasableResource(File f) {
        super(f);
    }

    /**
     * Releases all the resources associated with this file.
     */
    public abstract void release();
}
