/*
 * Checked throwable for diagnostics failures. It extends Throwable directly, so only a catch of
 * Throwable or this type handles it.
 */
package com.adobe.coldfusion.ls.exception;

public class DiagnosticsException extends Throwable implements LanguageServerThrowable{

	private static final long serialVersionUID = 1L;

    public DiagnosticsException(String message, Throwable cause) {
        super(message, cause);
    }

    public DiagnosticsException(String message) {
        super(message);
    }

    public DiagnosticsException(Throwable cause) {
        super(cause);
    }
}
