/*
 * Checked throwable for matching-tag jumps. Because it extends Throwable directly, a catch of
 * Exception passes it through uncaught.
 */
package com.adobe.coldfusion.ls.exception;

public class JumpToMatchingTagException extends Throwable implements LanguageServerThrowable{

	private static final long serialVersionUID = 1L;

    public JumpToMatchingTagException(String message, Throwable cause) {
        super(message, cause);
    }

    public JumpToMatchingTagException(String message) {
        super(message);
    }

    public JumpToMatchingTagException(Throwable cause) {
        super(cause);
    }
}
