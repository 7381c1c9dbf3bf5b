/*
 * Checked throwable for code-action failures. It extends Throwable, not Exception, so a catch of
 * Exception will not catch it.
 */
package com.adobe.coldfusion.ls.exception;

public class CodeActionsException extends Throwable implements LanguageServerThrowable{

	private static final long serialVersionUID = 1L;

    public CodeActionsException(String message, Throwable cause) {
        super(message, cause);
    }

    public CodeActionsException(String message) {
        super(message);
    }

    public CodeActionsException(Throwable cause) {
        super(cause);
    }
}
