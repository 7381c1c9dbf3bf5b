/*
 * An unchecked exception with no message, carrying an arbitrary error object in a public field.
 */
package com.adobe.editor.cfml.parser.generated;

public class CompilerInternalException extends RuntimeException
{
	public Object errorInformation;

	public CompilerInternalException(Object errorInfo)
	{
		errorInformation = errorInfo;
	}
}
