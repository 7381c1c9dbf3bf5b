/*
 * Declares the single formatting call: write a parse node's formatted form into a TextWriter, at a
 * given level, with indent and new-line flags.
 */
package com.adobe.editor.cfml.formatting;

import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.preferences.CFMLCodeFormattingOptions;

public interface ICFMLFormatter 
{
	public String formatSimpleNode(SimpleNode simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, int level, boolean indent, boolean startOnNewLine) throws CFMLCodeFormattingException;
}
