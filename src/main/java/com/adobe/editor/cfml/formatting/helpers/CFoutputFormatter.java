/*
 * Formats cfoutput tags that are not written in script style, and delegates every other node to
 * the fallback formatter. processSimpleNode first records where the tag's text began in the
 * output, the output length and the current line width. processCFoutputContent then writes the
 * children, with text and # expressions inline and other nodes on their own lines. When
 * putCfoutputOnNewLine is set, the text written for the children is then examined. Short
 * single-line content is pulled back onto the tag's line, and multi-line content marks the closing
 * tag for a new line through the shared formatter state. spansAcrossMultipleLines decides whether
 * the content is too wide or contains statements.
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
import com.adobe.editor.cfml.parser.generated.StatementNode;
import com.adobe.editor.cfml.preferences.CFMLCodeFormattingOptions;

import org.eclipse.jface.text.IDocument;

public class CFoutputFormatter extends AbstractFormatter {

    private static final String CFOUTPUT = "cfoutput";

    public CFoutputFormatter(ICFMLFormatter fallbackFormatter,
            IDocument document, ASCII_CharStream charStream,
            CFMLFormatterState formatterState) {
        super(fallbackFormatter);
        this.formatterState = formatterState;
        this.document = document;
        this.charStream = charStream;
    }

    public void processSimpleNode(SimpleNode simpleNode,
            TextWriter formattedText,
            CFMLCodeFormattingOptions formattingOptions,
            int parentIndentLevel, boolean indent, boolean startOnNewLine) throws CFMLCodeFormattingException {

        if (canProcess(simpleNode)) {
            // The tag start index is used as an offset into formattedText, so it must point to
            // where this tag's opening text begins in the output.
            int cfoutputTagStartIndex = formatterState.getTagStartIndex();
            // The lengths before and after the children are written mark out exactly the
            // children's text in the output buffer.
            int childBeginLength = formattedText.toString().length();
            // The width of the current line before the children is written, used as the starting
            // column for the width test.
            int currentLineOffset = formattedText.getLineText().length();
            processCFoutputContent(simpleNode, formattedText, formattingOptions,
                    parentIndentLevel, indent,startOnNewLine);
            int childEndLength = formattedText.toString().length();

            if (formattingOptions.putCfoutputOnNewLine) {
                // Reset first, so that a value left by an earlier cfoutput does not decide this
                // tag's closing line.
                formatterState.setClosingTagOnNewLine(false);
                if (childBeginLength < childEndLength) {
                    String formattedChildNodeText = formattedText.toString()
                            .substring(childBeginLength, childEndLength);

                    String startTagFormattedText = formattedText.toString()
                            .substring(cfoutputTagStartIndex, childBeginLength);

                    if (formattedChildNodeText != null) {
                        // After trimming away the leading newline and indent written at the start
                        // of processCFoutputContent, content with no newline is collapsed. The
                        // written text is stepped back over and reprinted trimmed, right after the
                        // opening tag. For example, "<cfoutput>" followed by a newline, indent and
                        // "#name#" becomes "<cfoutput>#name#". This does not happen when the
                        // content would pass maxLineWidth or contains a statement node.
                        if(!formattedChildNodeText.trim().contains("\n")){
                            if(!spansAcrossMultipleLines(simpleNode.getChildren(), currentLineOffset, formattingOptions))
                            {
                                formattedText.stepBack(formattedChildNodeText.length());
                                formattedText.print(formattedChildNodeText.trim());
                            }
                        }else if(formattedChildNodeText.contains("\n")||
                                (startTagFormattedText != null && startTagFormattedText.trim().contains("\n"))){
                            // Child text that spans lines, or a start tag that was itself written
                            // over several lines, puts the closing tag on its own line.
                            formatterState.setClosingTagOnNewLine(true);
                        }	
                    }	
                }
            }
           // This runs whether the option is set or not: any newline in the tag's text from its
           // start onward puts the closing tag on a new line.
           if (!formatterState.isClosingTagOnNewLine()) {
                String formattedTagText = formattedText.toString().substring(cfoutputTagStartIndex);
                if (formattedTagText.trim().contains("\n")) {
                    formatterState.setClosingTagOnNewLine(true);
                }
            }
        } else
            fallBackFormatter.formatSimpleNode(simpleNode, formattedText,
                    formattingOptions, parentIndentLevel, indent,startOnNewLine);
    }

    private void processCFoutputContent(SimpleNode simpleNode,
            TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions,
            int parentIndentLevel, boolean indent, boolean startOnNewLine) throws CFMLCodeFormattingException {

        SimpleNode[] children = simpleNode.getChildren();
        // A null or empty child array writes nothing.
        if (children != null && children.length > 0) {
            SimpleNode child = null;
            boolean textAndHashOnNewLine = false;
            for (int i = 0; i < children.length; i++) {
                /*
                 * Record the following sibling in the formatter state
                 */
                child = children[i];
                textAndHashOnNewLine = false;
                // As in the cfquery loop, the next sibling is stored for look-ahead, and the last
                // child stores null.
                if (i < children.length - 1) {
                    formatterState.setNextNode(children[i + 1]);
                } else {
                    formatterState.setNextNode(null);
                }
                /* Text and # expressions are written inline; the first one
                 * starts on a new, indented line
                 */
                if (child instanceof ASTevalcfoutput
                        || child instanceof ASTpcdata) {
                    // Only a text or expression first child opens a new line at parentIndentLevel
                    // + 1, and the writer's indent is left at that level.
                    if (i == 0) {
                        formattedText.println();
                        formattedText.adjustIndent(parentIndentLevel + 1);
                        formattedText.printIndent();
                    }
                    if (i == 0
                            && spansAcrossMultipleLines(children,
                            formattedText.getLineText().length(),formattingOptions)) {
                        textAndHashOnNewLine = true;
                    }
                    // Text and expressions are written with no indent and no newline, so
                    // consecutive ones join into one run.
                    formatSimpleNode(child, formattedText, formattingOptions,
                            parentIndentLevel, false, false);
                } else
                    formatSimpleNode(child, formattedText, formattingOptions, parentIndentLevel, true, true);
            }
        }
    }

    /**
     * Adds up the trimmed lengths of the non-blank text children and returns true once
     * currentLineOffset plus the sum exceeds maxLineWidth. It also returns true as soon as a
     * StatementNode child is met, while # expressions and other nodes add no length. For example,
     * with an offset of 70 and a limit of 80, the texts "abc" (3) and "hello world" (11) give 70 +
     * 14 = 84, which is over 80, so the result is true.
     */
    private boolean spansAcrossMultipleLines(SimpleNode[] children, int currentLineOffset, CFMLCodeFormattingOptions formattingOptions) {

        if (children != null && children.length > 0) {
            int length = 0;
            for (int i = 0; i < children.length; i++) {
                SimpleNode node = children[i];
                if (node instanceof ASTpcdata) {
                    String nodeText = Util.getNodeText(node, document, charStream);
                    // Text that is only whitespace adds no length.
                    if (!nodeText.trim().equals("")) {
                        length += nodeText.trim().length();
                        if (currentLineOffset + length > formattingOptions.maxLineWidth) {
                            return true;
                        }
                    }
                }
                else
                if (node instanceof StatementNode){
                    return true;
                }
            }
        }
        return false;
    }

    private boolean canProcess(SimpleNode simpleNode) {
        if (simpleNode instanceof ITag) {
            String tagName = ((ITag) simpleNode).getTagName();
            // The match ignores case, so CFOUTPUT is handled too.
            if (tagName.equalsIgnoreCase(CFOUTPUT)
                    && !Util.isScriptStyle(simpleNode)) {
                return true;
            }
        }
        return false;
    }
}
