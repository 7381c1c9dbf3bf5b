/*
 * Formats one comment node into a TextWriter and returns the text it appended, or null when the
 * node has no start token. If removeWhiteSpaceFromComments is on, the start token is reprinted and
 * the body trimmed. Lines are then re-emitted with runs of blank lines collapsed, and the comment
 * is closed again with its matching marker. Otherwise the source text is copied line by line, the
 * comment's original leading indentation is stripped, and the text is optionally word-wrapped at
 * maxLineWidth.
 */
package com.adobe.editor.cfml.formatting;

import com.adobe.editor.cfml.parser.generated.ASCII_CharStream;
import com.adobe.editor.cfml.parser.generated.ASTcfcomment;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.Token;
import com.adobe.editor.cfml.preferences.CFMLCodeFormattingOptions;

import java.util.StringTokenizer;

import org.eclipse.jface.text.IDocument;

public class CFMLCommentFormatter implements ICFMLFormatter {
	private static final String SINGLE_LINE_COMMENT = "//"; //$NON-NLS-1$
	/**
	 * Each constructor sets only one of document and charStream, leaving the other null, and both
	 * are passed to the Util helpers.
	 */
	private IDocument document;

	private ASCII_CharStream charStream;

	public CFMLCommentFormatter(IDocument document) {
		this.document = document;
	}

	public CFMLCommentFormatter(ASCII_CharStream charStream) {
		this.charStream = charStream;
	}

	@Override
	public String formatSimpleNode(SimpleNode commentNode, TextWriter formattedText, CFMLCodeFormattingOptions codeFormattingOptions, int indentLevel,
			boolean countEmptyLineAsAdditionalLine, boolean newTagOnNewLine) {
		Token startToken = commentNode.getStartToken();
		int endIndex;
		String blankSpacePrefixToAppend = "";
		boolean isScriptStyleComment = Util.isCommentScriptStyle((ASTcfcomment) commentNode);
		// Without a start token nothing is written and null is returned.
		if (startToken != null) {
			int startIndex = formattedText.toString().length();
			if (newTagOnNewLine) {
				// decide from the text before the comment on its line whether
				// the comment really starts on a new line
				String startLineText = Util.getLineTextBeforeOffset(startToken.getActualLineBeginColumn(), startToken.getActualStartColumnOffset(), document,
						charStream);
				
				// used tab as '\t' replaces with 4 spaces
				if (startLineText.trim().equals("")) {
					// Example: a tab and two spaces before the comment give a six-space prefix,
					// which adjustIndent later strips from each comment line.
					blankSpacePrefixToAppend = startLineText.replaceAll("\t", "    ");
					newTagOnNewLine = true;
				} else if (startLineText.trim().equals("{")) {
					// A comment right after a lone opening brace on its line still counts as
					// starting a new line, though no prefix is recorded.
					newTagOnNewLine = true;
				} else {
					newTagOnNewLine = false;
				}
			}
			Util.makeIndent(formattedText, countEmptyLineAsAdditionalLine, newTagOnNewLine);
			Token endToken = commentNode.getEndToken();

			if (endToken != null) {
				if (isScriptStyleComment) {
					// The marker position is searched in the start token's image; -1 means the
					// body is used whole and no closing marker is printed.
					endIndex = startToken.image.indexOf("*/");
				} else {
					endIndex = startToken.image.indexOf("--->");
				}
			} else {
				endIndex = -1;
			}

			String trimmedCommentData;
			if (codeFormattingOptions.removeWhiteSpaceFromComments) {
				formattedText.print(startToken.image);
				Token commentToken = commentNode.getEndToken();
				if (endIndex != -1) {
					trimmedCommentData = commentToken.image.substring(0, endIndex).trim();
				} else {
					trimmedCommentData = commentToken.image.trim();
				}
				// True for more than one line, which puts the closing marker on its own indented
				// line.
				boolean multiLine = formattedCommentText(trimmedCommentData, formattedText, codeFormattingOptions);
				if (endIndex != -1) {
					if (multiLine) {
						formattedText.println();
						formattedText.printIndent();
					}
					if (isScriptStyleComment) {
						formattedText.print("*/");
					} else {
						formattedText.print("--->");
					}
				}
			} else {
				String commentText = Util.getNodeText(commentNode, document, charStream);
				// Comments beginning with '//' are trimmed, and when wrapped, each continuation
				// line gets a '//' prefix so it stays a comment.
				boolean lineByLineWrap = commentText.startsWith(SINGLE_LINE_COMMENT);
				if (lineByLineWrap) {
					commentText = commentText.trim();
				}
				// Newlines come back as tokens and become println plus indent; a CRLF leaves '\r'
				// on the preceding line, which is removed below.
				StringTokenizer commentToken = new StringTokenizer(commentText, "\n", true);

				while (commentToken.hasMoreTokens()) {
					String token = commentToken.nextToken();
					if (token.equals("\n")) {
						formattedText.println();
						formattedText.printIndent();
					} else {
						token = adjustIndent(token, blankSpacePrefixToAppend);
						if (token.endsWith("\r")) {
							token = token.substring(0, token.length() - (1));
						}
						if (codeFormattingOptions.wrapEnabled && codeFormattingOptions.wrapComments) {
							wrap(formattedText, token, codeFormattingOptions, lineByLineWrap, newTagOnNewLine);
						} else {
							formattedText.print(token);
						}
					}
				}
			}

			return formattedText.toString().substring(startIndex);
		} else {
			return null;
		}
	}

	/**
	 * Example: with a six-space prefix, a line starting with two tabs becomes eight spaces and
	 * then loses its first six-space run, leaving two. replaceFirst removes the first match
	 * anywhere in the line, not only at its start.
	 */
	private String adjustIndent(String commentLine, String blankSpacePrefixToAppend) {

		// to reduce indentation from each line
		commentLine = commentLine.replaceAll("\t", "    ");
		commentLine = commentLine.replaceFirst(blankSpacePrefixToAppend, "");

		return commentLine;
	}

	/**
	 * Splits on spaces, keeping them as tokens, and starts a new line whenever the current line
	 * plus the next token would exceed maxLineWidth. Example: a 78-character line and the
	 * 5-character token 'hello' give 83 > 80, so 'hello' moves to a new line.
	 */
	private void wrap(TextWriter formattedText, String text, CFMLCodeFormattingOptions codeFormattingOptions, boolean lineByLineWrap, boolean newTagOnNewLine) {
		if (text != null && !text.equals("")) {
			StringTokenizer wrapToken = new StringTokenizer(text, " ", true);
			StringBuffer blankSpacePrefixToAppend = null;

			while (wrapToken.hasMoreTokens()) {
				String token = wrapToken.nextToken();
				String startLineText = formattedText.getLineText();
				if ((startLineText.length() + token.length()) > codeFormattingOptions.maxLineWidth) {
					formattedText.println();
					// indent the wrapped line like the line it continues
					if (newTagOnNewLine)
						formattedText.printIndent();
					else if (blankSpacePrefixToAppend != null)
						formattedText.print(blankSpacePrefixToAppend.toString());
					if (lineByLineWrap)
						formattedText.print(SINGLE_LINE_COMMENT);
					formattedText.print(token);
				} else {
					// The continuation prefix is captured once, with as many spaces as the line
					// held when the first token fit. Wrapped lines of a comment that did not start
					// on a new line then align with its start column.
					if (blankSpacePrefixToAppend == null) {
						int noOfBlanks = startLineText.length();
						blankSpacePrefixToAppend = new StringBuffer("");
						for (int i = 0; i < noOfBlanks; i++) {
							blankSpacePrefixToAppend.append(" ");
						}
					}
					formattedText.print(token);
				}
			}
		}
	}

	private boolean formattedCommentText(String text, TextWriter formattedText, CFMLCodeFormattingOptions codeFormattingOptions) {
		if (text == null || text.equals("")) { //$NON-NLS-1$
			return false;
		} else {
			StringTokenizer tokens = new StringTokenizer(text, "\n", true); //$NON-NLS-1$
			int newLineCount = 0;
			// Example: 'a\nb' yields three tokens and counts as multi-line, while 'a' yields one.
			boolean multiLineCommentFlag = (tokens.countTokens()) > 2 ? true : false;
			while (tokens.hasMoreTokens()) {
				String token = tokens.nextToken();
				if (token.equals("\n")) {
					// Example: 'a\n\n\nb' prints two newlines and drops the third, so a run of
					// blank lines shrinks to one.
					if (newLineCount <= 1)
						formattedText.println();
					newLineCount++;
				} else {
					if (codeFormattingOptions.removeExtraSpacesFromComments) {
						formattedText.print(token.trim());
					} else
						formattedText.print(token);
					newLineCount = 0;
				}

				if (tokens.hasMoreTokens()) {
					formattedText.printIndent();
				}
			}
			return multiLineCommentFlag;
		}
	}
}
