/*
 * Checked throwable for member navigation failures. It extends Throwable directly and implements
 * the LanguageServerThrowable marker.
 */
package com.adobe.coldfusion.ls.exception;

public class NavigateToMemberException extends Throwable implements LanguageServerThrowable{

	private static final long serialVersionUID = 1L;

    public NavigateToMemberException(String message, Throwable cause) {
        super(message, cause);
    }

    public NavigateToMemberException(String message) {
        super(message);
    }

    public NavigateToMemberException(Throwable cause) {
        super(cause);
    }
}
