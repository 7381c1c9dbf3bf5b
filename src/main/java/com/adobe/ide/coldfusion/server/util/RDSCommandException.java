/*
 * Checked exception whose getMessage returns the text passed to the constructor, not any
 * superclass message.
 */
package com.adobe.ide.coldfusion.server.util;

public class RDSCommandException extends Exception {

    private String message;

    public RDSCommandException(String message) {
        super();
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }
}
