/*
 * A ParseException subtype that has no message and no fields of its own.
 */
package com.adobe.editor.cfml.parser.generated;

public class ChangeToComponentStateException extends ParseException
{

	public ChangeToComponentStateException ()
	{
		
	}
}
