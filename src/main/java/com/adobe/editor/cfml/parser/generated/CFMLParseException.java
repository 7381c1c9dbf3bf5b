/*
 * A ParseException with a message. When it wraps another ParseException, it copies that
 * exception's error token as its start token and takes over its current token.
 */
package com.adobe.editor.cfml.parser.generated;

public class CFMLParseException extends ParseException 
{
	public CFMLParseException(String message) {
		super (message);
	}
	
	public CFMLParseException(Throwable t,String message) {
		super (message);
		if(t instanceof ParseException)
		{
			ParseException pExcp = (ParseException)t;
			
			setStartToken(pExcp.errorToken);
			this.currentToken = pExcp.currentToken;
		}
	}
	
}
