/*
 * Mutable record for a function definition: its name, parsed element, file path, and the offset
 * and length of the name.
 */
package com.adobe.editor.contribution;

import com.adobe.editor.common.model.IParsedElement;

public class CFBFunctionDefInfo
{
	public String functionName = null;
	public IParsedElement parsedElement;
	public String filePath = null;
	public int nameOffset;
	public int nameLength;
}
