/*
 * Plain holder of selection offsets, line numbers and a formatting profile path; -1 marks each
 * number as unset.
 */
package com.adobe.editor.cfml.formatting;

public class DummyConstraints 
{
	public int selectionStartOffset = -1;
	public int selectionEndOffset = -1;
	public int startLineNumber = -1;
	public int endLineNumber = -1;
	public String formattingProfilePath;
}
