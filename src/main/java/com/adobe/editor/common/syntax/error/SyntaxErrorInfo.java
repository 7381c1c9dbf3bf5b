/*
 * Fixed pair of a line number and a message describing one syntax error.
 */
package com.adobe.editor.common.syntax.error;

public class SyntaxErrorInfo
{
	private String errorMessage;

	private int lineNumber;

	/**
	 * The line number comes first, then the message; neither is checked for range or null.
	 */
	public SyntaxErrorInfo(int lineNum, String msg)
	{
		this.errorMessage = msg;
		this.lineNumber = lineNum;
	}

	public int getLineNumber()
	{
		return lineNumber;
	}

	public String getMessage()
	{
		return errorMessage;
	}

}
