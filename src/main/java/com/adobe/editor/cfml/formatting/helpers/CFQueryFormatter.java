/*
 * Formats the children of a cfquery tag that is not written in script style, and hands every other
 * node to the fallback formatter. processSimpleNode checks the node with canProcess, then
 * processCFqueryContent walks the children in order. Before formatting each child it stores the
 * following sibling in the shared formatter state, so formatSimpleNode and this loop can look
 * ahead. Text and # expressions are written inline, while tags are indented. A cfqueryparam tag is
 * not forced onto a new line, and text that follows any tag is pushed onto a new line one level
 * deeper.
 */
package com.adobe.editor.cfml.formatting.helpers;

import com.adobe.editor.cfml.formatting.AbstractFormatter;
import com.adobe.editor.cfml.formatting.CFMLCodeFormattingException;
import com.adobe.editor.cfml.formatting.CFMLFormatterState;
import com.adobe.editor.cfml.formatting.ICFMLFormatter;
import com.adobe.editor.cfml.formatting.TextWriter;
import com.adobe.editor.cfml.formatting.Util;
import com.adobe.editor.cfml.parser.ITag;
import com.adobe.editor.cfml.parser.generated.ASCII_CharStream;
import com.adobe.editor.cfml.parser.generated.ASTevalcfoutput;
import com.adobe.editor.cfml.parser.generated.ASTpcdata;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.preferences.CFMLCodeFormattingOptions;

import org.eclipse.jface.text.IDocument;

public class CFQueryFormatter extends AbstractFormatter {
	private static final String CFQUERY = "cfquery";
	private static final String CFQUERYPARAM = "cfqueryparam";

	/**
	 * Stores the document, char stream and formatter state in inherited fields that
	 * formatSimpleNode reads; the fallback goes to the superclass.
	 */
	public CFQueryFormatter(ICFMLFormatter fallbackFormatter,
			IDocument document, ASCII_CharStream charStream,
			CFMLFormatterState formatterState) {
		super(fallbackFormatter);
		this.formatterState = formatterState;
		this.document = document;
		this.charStream = charStream;
	}

	public void processSimpleNode(SimpleNode simpleNode,
			TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions,
			int parentIndentLevel, boolean indent, boolean startOnNewLine) throws CFMLCodeFormattingException {

		// Only the node itself is tested, so a cfquery in script style goes to the fallback
		// formatter like any other node.
		if (canProcess(simpleNode))
			processCFqueryContent(simpleNode, formattedText, formattingOptions, parentIndentLevel, indent, startOnNewLine);
		else
			fallBackFormatter.formatSimpleNode(simpleNode, formattedText,
					formattingOptions, parentIndentLevel, indent, startOnNewLine);
	}

	private void processCFqueryContent(SimpleNode simpleNode,
			TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions,
			int parentIndentLevel, boolean indent, boolean startOnNewLine) throws CFMLCodeFormattingException {

		SimpleNode[] children = simpleNode.getChildren();
		// A null child array writes nothing; this method prints only the children, never the tag
		// itself.
		if (children != null) {
			SimpleNode child = null;
			SimpleNode previousChild = null;
			for (int i = 0; i < children.length; i++) {
				/*
				 * Record the following sibling in the formatter state
				 */
				child = children[i];
				// The last child sets the next node to null, so the look-ahead below never sees a
				// sibling left over from an earlier iteration.
				if (i < children.length - 1) {
					formatterState.setNextNode(children[i + 1]);
				} else {
					formatterState.setNextNode(null);
				}
				if (child instanceof ASTevalcfoutput) {
					formatSimpleNode(child, formattedText, formattingOptions, parentIndentLevel, false, false);
				} else if (child instanceof ASTpcdata) {
					// Only text that is the first child starts on a new indented line; later text
					// continues the line the previous child ended on.
					if (previousChild != null)
						formatSimpleNode(child, formattedText, formattingOptions, parentIndentLevel, false, false);
					else
						formatSimpleNode(child, formattedText, formattingOptions, parentIndentLevel, true, true);
				} else {
					if (child instanceof ITag) {
						String tagName = ((ITag) child).getTagName();
						if (tagName != null
								&& tagName.equalsIgnoreCase(CFQUERYPARAM)) {
							// A cfqueryparam is indented but not forced onto a new line, so it can
							// stay inside the surrounding SQL line.
							formatSimpleNode(child, formattedText, formattingOptions,
									parentIndentLevel, true, false);							
						} else {
							formatSimpleNode(child, formattedText, formattingOptions,
									parentIndentLevel, true, true);
						}
					} else {
						formatSimpleNode(child, formattedText, formattingOptions,
								parentIndentLevel, true, true);
					}

					/*
					 * If next node is a text node then do a new line and
					 * indent one level deeper.
					 */
					if (formatterState.getNextNode() != null
							&& (formatterState.getNextNode() instanceof ASTpcdata)) {
						// After a tag that is followed by text, the text starts on a fresh line
						// one level deeper; with parent level 2, a level-3 indent is printed.
						formattedText.println();
						formattedText.adjustIndent(parentIndentLevel + 1);
						formattedText.printIndent();
						// The indent goes back to the parent level so that later children are not
						// shifted.
						formattedText.adjustIndent(parentIndentLevel);
					}
				}
				// previousChild is only checked for null, which tells the text branch whether it
				// is handling the first child.
				previousChild = child;
			}
		}
	}

	private boolean canProcess(SimpleNode simpleNode) {
		if (simpleNode instanceof ITag) {
			String tagName = ((ITag) simpleNode).getTagName();
			// The match ignores case, so CFQUERY and CfQuery are handled too.
			if (tagName.equalsIgnoreCase(CFQUERY)
					&& !Util.isScriptStyle(simpleNode)) {
				return true;
			}
		}
		return false;
	}
}
