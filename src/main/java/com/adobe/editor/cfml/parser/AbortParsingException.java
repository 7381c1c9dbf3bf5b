/*
 * Unchecked exception, so it can be thrown without any throws declarations.
 */
package com.adobe.editor.cfml.parser;

public class AbortParsingException extends RuntimeException {
    public AbortParsingException(String msg) {
        super(msg);
    }

    public AbortParsingException() {
        super();
    }
}
