package com.adobe.ide.coldfusion.dictionary;

import java.util.HashMap;

/**
 * Makes a function parameter apply only when another parameter holds a given value, e.g. the
 * class parameter of createObject when type is "java". Code assist then offers one form of the
 * function per trigger value, with this parameter at paramIndex.
 */
public class Trigger
{
	private HashMap<String, String> triggerParams = new HashMap<>();
	private int index;

	/**
	 * The index is taken as given, and the reader parses it from the trigger's index attribute.
	 */
	public Trigger(int index, String paramName, String value)
	{
		this.index = index;
		// Holds exactly one entry from the constructor. The map is returned live, so callers can
		// add more.
		triggerParams.put(paramName, value);
	}

	/**
	 * Parameter name mapped to the value that triggers this parameter.
	 */
	public HashMap<String, String> getTriggerParams()
	{
		return triggerParams;
	}

	/**
	 * Position of the triggered parameter in the split function's parameter list.
	 */
	public int paramIndex()
	{
		return index;
	}
}
