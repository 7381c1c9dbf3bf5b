/*
 * Checked throwable for tag-block selection failures. It extends Throwable directly, so only
 * Throwable or this type catches it.
 */
package com.adobe.coldfusion.ls.exception;

public class SelectTagBlockException extends Throwable implements LanguageServerThrowable{

	private static final long serialVersionUID = 1L;

    public SelectTagBlockException(String message, Throwable cause) {
        super(message, cause);
    }

    public SelectTagBlockException(String message) {
        super(message);
    }

    public SelectTagBlockException(Throwable cause) {
        super(cause);
    }
}
