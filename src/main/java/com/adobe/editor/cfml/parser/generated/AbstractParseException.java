/*
 * Base for parse exceptions that can carry an underlying Throwable, returned by getRootCause; only
 * the Throwable constructor sets it.
 */
package com.adobe.editor.cfml.parser.generated;

public abstract class AbstractParseException extends ParseException {
    private Throwable rootCause;

    protected AbstractParseException(Throwable rootCause) {this.rootCause = rootCause;}
    protected AbstractParseException(Token t) { super(t); };
    protected AbstractParseException() {}

    public Throwable getRootCause() {return rootCause;}
}
