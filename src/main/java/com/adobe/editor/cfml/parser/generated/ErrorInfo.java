/*
 * Describes one parse or semantic error through its token, node, message and exception.
 * generateErrorInfo derives the line, start offset and column length from the token only once, and
 * a flag keeps the result until resetErrorInfo clears it. Without a token, or before generation,
 * all three values read -1.
 */
package com.adobe.editor.cfml.parser.generated;

import java.io.Serializable;

public class ErrorInfo implements Serializable
{
	private Token token = null;
	private SimpleNode node = null;
	private String errorMessage = null;
	private Throwable exception = null;
	private Token currToken = null;
	private boolean sematicError = false;
	private int lineNum = -1; 
	private int errorOffset = -1;
	private int errorLength = -1;
	
	public Token getCurrToken() {		return currToken;	}
	public void setCurrToken(Token currToken) {	this.currToken = currToken;	}

	public Token getToken() { return token;	}
	public void setToken(Token token) { this.token = token; }

	public SimpleNode getNode() { return node; }
	public void setNode(SimpleNode node) {	this.node = node; }

	/**
	 * Precedence runs from the explicit message, to the exception's localized message, to a
	 * generic text when that message is null. It returns null only when neither a message nor an
	 * exception is set.
	 */
	public String getErrorMessage()
	{
		if( errorMessage != null )
			return errorMessage;
		if( exception != null ) {
			String errStr = exception.getLocalizedMessage();
			if ( errStr != null) {
				return errStr;
			}
			return "Error occurred while parsing the document";
		}
		return null;
	}
	
	public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage;  }

	public Throwable getException() { return exception;  }

	public void setException(Throwable exception) {	this.exception = exception; }

	boolean errorInfoGenerated = false;
	
	public void generateErrorInfo(){
		if (errorInfoGenerated){
			return;
		}
		getException();
		
		this.lineNum = -1;
		this.errorOffset = -1;
		this.errorLength = -1;
		
		// Without a token, the line, offset and length keep the -1 set just above.
		if (getToken() != null){
			Token tk = getToken();
			this.lineNum = tk.getBeginLine();
			this.errorOffset = tk.getActualStartColumnOffset();
			// Columns are inclusive, so a token from column 5 to 9 gives 5, and a single-column
			// token gives 1.
			this.errorLength = tk.getEndColumn() - tk.getBeginColumn() + 1;
		}
		errorInfoGenerated = true;
	}
	
	/**
	 * Call this after changing the token, because otherwise generateErrorInfo returns early and
	 * the old values remain.
	 */
	public void resetErrorInfo() {
		this.lineNum = -1;
		this.errorOffset = -1;
		this.errorLength = -1;
		errorInfoGenerated = false;
	}

	public int getErrorLineNum()
	{
		return lineNum;
	}

	public int getErrorOffset()
	{
		return errorOffset;
	}

	public int getErrorLength()
	{
		return errorLength;
	}
	
	public boolean isSematicError() {	return sematicError; }

	public void setSematicError(boolean sematicError) {	this.sematicError = sematicError; }
}
