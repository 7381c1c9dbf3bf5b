/*
 * Pairs a closing token with the indent level of its matching start tag, so the closing tag can be
 * placed at the same indent level.
 */
package com.adobe.editor.cfml.formatting;

import com.adobe.editor.cfml.parser.generated.Token;

public class ClosingTokenWrapper {
	private Token closingToken;
	private int startTagIndentLevel;
	
	public ClosingTokenWrapper(Token closingToken, int startTagIndentLevel) {
		this.closingToken = closingToken;
		this.startTagIndentLevel = startTagIndentLevel;
	}
	public Token getClosingToken() {
		return closingToken;
	}
	public void setClosingToken(Token closingToken) {
		this.closingToken = closingToken;
	}
	public int getStartTagIndentLevel() {
		return startTagIndentLevel;
	}
	public void setStartTagIndentLevel(int startTagIndentLevel) {
		this.startTagIndentLevel = startTagIndentLevel;
	}

}
