/*
 * Checked throwable raised by attribute navigation. getAttributeLocation declares it, and its
 * public callers catch it as Throwable and log it.
 */
package com.adobe.coldfusion.ls.exception;

public class NavigateToAttributeException extends Throwable implements LanguageServerThrowable{

	private static final long serialVersionUID = 1L;

	public NavigateToAttributeException(String message, Throwable cause) {
        super(message, cause);
    }

    public NavigateToAttributeException(String message) {
        super(message);
    }

    public NavigateToAttributeException(Throwable cause) {
        super(cause);
    }
}
