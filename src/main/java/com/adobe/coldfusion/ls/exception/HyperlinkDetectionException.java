/*
 * Checked throwable for hyperlink-detection failures. It extends Throwable rather than Exception
 * and carries the LanguageServerThrowable marker like its siblings.
 */
package com.adobe.coldfusion.ls.exception;

public class HyperlinkDetectionException extends Throwable implements LanguageServerThrowable{

	private static final long serialVersionUID = 1L;

    public HyperlinkDetectionException(String message, Throwable cause) {
        super(message, cause);
    }

    public HyperlinkDetectionException(String message) {
        super(message);
    }

    public HyperlinkDetectionException(Throwable cause) {
        super(cause);
    }
}
