/*
 * Base for node formatters that share one pass over a parsed CFML tree. formatSimpleNode wraps
 * each subclass's processSimpleNode in the common steps. Before it runs, closing tags that precede
 * the node are flushed, then blank lines, selection-start checks and indentation are handled;
 * afterwards the selection end is checked. Once the formatter state records a selection end, every
 * later call appends nothing. Pending closing tags sit in one static list shared by all formatter
 * instances, and processRemainingClosingTokens drains it as formatting moves past each tag.
 */
package com.adobe.editor.cfml.formatting;

import com.adobe.editor.cfml.parser.generated.ASCII_CharStream;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.Token;
import com.adobe.editor.cfml.preferences.CFMLCodeFormattingOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EmptyStackException;
import java.util.List;

import org.eclipse.jface.text.IDocument;

public abstract class AbstractFormatter implements ICFMLFormatter {
	protected IDocument document;

	protected ASCII_CharStream charStream;

	/**
	 * Not assigned in this class; a subclass must set it before formatSimpleNode runs, since that
	 * method dereferences it on every call.
	 */
	protected CFMLFormatterState formatterState;
	/**
	 * Closing tags that still have to be written out once formatting passes
	 * their position.
	 */
	protected static List<ClosingTokenWrapper> closingTokenList = new ArrayList<ClosingTokenWrapper>();

	protected ICFMLFormatter fallBackFormatter;

	protected int currentProcessedOffset;

	protected int startOffset;

	public AbstractFormatter(ICFMLFormatter fallbackFormatter) {
		this.fallBackFormatter = fallbackFormatter;
	}

	@Override
	public String formatSimpleNode(SimpleNode simpleNode, TextWriter formattedText,
			CFMLCodeFormattingOptions codeFormattingOptions, int indentLevel, boolean countEmptyLineAsAdditionalLine, boolean newLineReqdAfterEndTag)
			throws CFMLCodeFormattingException {

		// Everything appended after this length is this node's output, and the returned substring
		// starts here.
		int startIndex = formattedText.toString().length();
		startOffset = Util.getStartOffsetForNode(simpleNode);

		// A recorded end index means the selection end was already passed, so the node is skipped
		// and an empty tail is returned.
		if (formatterState.getFormattedTextEndIndex() > -1) {
			return formattedText.toString().substring(startIndex);
		}

		// Pending closing tags that end before this node must be written first, so that they come
		// before the node's own text.
		processRemainingClosingTokens(startOffset, formattedText, codeFormattingOptions, false);

		// process for extra new lines
		processExtraNewLines(simpleNode, startOffset, formattedText, codeFormattingOptions, countEmptyLineAsAdditionalLine);

		// check for selection at tag beginning
		checkSelectionAtNodeStart(simpleNode, startOffset, formattedText, document);

		formattedText.adjustIndent(indentLevel);

		// The node serves as the comparator for its own children, and the sort happens only when a
		// comment child exists.
		if (simpleNode.hasCommentNode()) {
			Arrays.sort(simpleNode.getChildren(), simpleNode);
		}

		processSimpleNode(simpleNode, formattedText, codeFormattingOptions, indentLevel, countEmptyLineAsAdditionalLine, newLineReqdAfterEndTag);

		formatterState.checkSelectionStartAndSetFormattingState(simpleNode, formattedText, document);

		// When the selection ends inside this node, the output length is stored, so that every
		// later call returns at the early check above.
		if (formatterState.checkSelectionEnd(simpleNode, formattedText, document)) {
			formatterState.setFormattedTextEndIndex((formattedText.toString().length()));
		}
		return formattedText.toString().substring(startIndex);
	}

	/**
	 * Process remaining closing tokens
	 * 
	 * @param currentNodeOffset
	 * @param formattedText
	 * @param codeFormattingOptions
	 * @param inline
	 */
	protected void processRemainingClosingTokens(int currentNodeOffset, TextWriter formattedText, CFMLCodeFormattingOptions codeFormattingOptions,
			boolean inline) {
		if (closingTokenList != null && !closingTokenList.isEmpty()) {
			// The list is sorted with TokenComparator on each call, so tags come out in that
			// comparator's order, not in the order they were added.
			Collections.sort(closingTokenList, new TokenComparator());
			for (int i = 0; i < closingTokenList.size(); i++) {
				ClosingTokenWrapper tokenWrapper = closingTokenList.get(i);
				Token closingToken = tokenWrapper.getClosingToken();
				int closingTokenOffset = closingToken.getActualEndColumnOffset();

				// Example: a closing token ending at offset 40 is written before a node starting
				// at 55 but stays queued for a node at 30; an offset of -1 flushes every entry.
				if (closingTokenOffset < currentNodeOffset || currentNodeOffset == -1) {

					// The indent is reset to the start tag's level so that the closing tag lines
					// up with its opening tag.
					formattedText.adjustIndent(tokenWrapper.getStartTagIndentLevel());

					formattedText.println();
					formattedText.printIndent();

					formattedText.print("</");
					String endText = closingToken.image;
					if (codeFormattingOptions.tagCasing == CFMLCodeFormattingOptions.LOWER_CASE) {
						formattedText.print(endText.toLowerCase());
					} else if (codeFormattingOptions.tagCasing == CFMLCodeFormattingOptions.UPPER_CASE) {
						formattedText.print(endText.toUpperCase());
					} else if (codeFormattingOptions.tagCasing == CFMLCodeFormattingOptions.NO_CASE_CHANGE) {
						formattedText.print(endText);
					}
					formattedText.print(">");

					closingTokenList.remove(i);

					// need to reduce index also when token removed
					// so that sequence do not hamper
					i--;
					// If a '>' token follows, the selection end is tested one past its end offset,
					// which is just after the closing tag written above.
					if (closingToken.next != null && closingToken.next.image.equals(">")) {

						formatterState.checkSelectionEndAndSetFormatterState(closingToken.next.getActualEndColumnOffset() + 1, formattedText, document, true);
					}
				}
			}
		}
	}

	private void processExtraNewLines(SimpleNode simpleNode, int startOffset, TextWriter formattedText, CFMLCodeFormattingOptions codeFormattingOptions,
			boolean newTagOnNewLine) {
		// Blank lines are counted up to the character just before the node, and the caller's flag
		// is inverted on its way to Util.
		Util.processBlankLines(startOffset - 1, formattedText, codeFormattingOptions, formatterState, document, charStream, !newTagOnNewLine);
	}

	/**
	 * Checks whether the selection starts or ends at the beginning of the node.
	 * 
	 * @param simpleNode
	 * @param tagStartOffset
	 * @param formattedText
	 */
	private void checkSelectionAtNodeStart(SimpleNode simpleNode, int tagStartOffset, TextWriter formattedText, IDocument doc) {
		formatterState.checkSelectionStart(simpleNode, tagStartOffset, formattedText, document, true);
		formatterState.checkSelectionEndAndSetFormatterState(tagStartOffset, formattedText, document, true);
	}

	/**
	 * Hook for subclasses handling character-data lines: the same selection start and end tests as
	 * at a node start, applied to the first offset of a line.
	 */
	protected void checkSelectionAtLineStartPCData(int currentLineBeginOffset, TextWriter formattedText, IDocument doc) {
		formatterState.checkSelectionStartforPCData(currentLineBeginOffset, formattedText, document, true);
		formatterState.checkSelectionEndAndSetFormatterState(currentLineBeginOffset, formattedText, document, true);
	}

	/**
	 * True only when an error node exists and carries a non-null error that is not an
	 * EmptyStackException.
	 */
	protected boolean hasError(SimpleNode simpleNode) {
		if (simpleNode.getErrorNode() != null && simpleNode.getErrorNode().getError() != null) {
			if (simpleNode.getErrorNode().getError() instanceof java.util.EmptyStackException) {
				// an EmptyStackException is not treated as an error
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Method to be implemented by formatters. Method contains the actual
	 * implementation of formatting the node,and ensures node specific
	 * formatting.
	 * 
	 * @param simpleNode
	 * @param formattedText
	 * @param codeFormattingOptions
	 * @param indentLevel
	 * @param countEmptyLineAsAdditionalLine
	 * @param newTagOnNewLine
	 * @throws CFMLCodeFormattingException
	 */
	public abstract void processSimpleNode(SimpleNode simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions codeFormattingOptions, int indentLevel,
			boolean countEmptyLineAsAdditionalLine, boolean newTagOnNewLine) throws CFMLCodeFormattingException;
}
