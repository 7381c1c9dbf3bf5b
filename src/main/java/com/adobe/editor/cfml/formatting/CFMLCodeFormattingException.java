/*
 * Checked formatter failure whose message is the formatter error text, plus ':' and the detail
 * when one is given.
 */
package com.adobe.editor.cfml.formatting;

public class CFMLCodeFormattingException extends Exception {

	private String message;

	public CFMLCodeFormattingException(String msg) {
		message = Messages.CODE_FORMATTER_ERROR + ":" + msg;
	}

	public CFMLCodeFormattingException() {
		message = Messages.CODE_FORMATTER_ERROR;
	}

	@Override
	public String getMessage() {
		return this.message;
	}

}
