/*
 * A static lookup from error key to message, where the single key and its message are the same
 * text. Keys that are not present give null.
 */
package com.adobe.editor.cfml.parser.generated;

import java.util.HashMap;

public class ErrorManager
{
	public final static String key_UninitedUDFVarException = "Local variables must be initialized";
	
	public static String getErrorMessage(String key)
	{
		return errorMap.get(key);
	}
	
	/**
	 * The static block below runs after this initializer in textual order, so the map already
	 * exists when the block fills it.
	 */
	private static HashMap<String,String> errorMap = new HashMap<String, String>();

	static
	{
	    errorMap.put(key_UninitedUDFVarException, "Local variables must be initialized");
	}
}
