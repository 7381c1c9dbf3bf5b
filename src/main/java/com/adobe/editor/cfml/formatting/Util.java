package com.adobe.editor.cfml.formatting;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.editor.cfml.model.CFMLDOMUtils;
import com.adobe.editor.cfml.model.CFMLDictionaryManager;
import com.adobe.editor.cfml.parser.ITag;
import com.adobe.editor.cfml.parser.generated.ASCII_CharStream;
import com.adobe.editor.cfml.parser.generated.ASTArrayInitializer;
import com.adobe.editor.cfml.parser.generated.ASTStructInitializer;
import com.adobe.editor.cfml.parser.generated.ASTarrayReference;
import com.adobe.editor.cfml.parser.generated.ASTcfargument;
import com.adobe.editor.cfml.parser.generated.ASTcfbreak;
import com.adobe.editor.cfml.parser.generated.ASTcfcase;
import com.adobe.editor.cfml.parser.generated.ASTcfcatch;
import com.adobe.editor.cfml.parser.generated.ASTcfcomment;
import com.adobe.editor.cfml.parser.generated.ASTcfcomponent;
import com.adobe.editor.cfml.parser.generated.ASTcfcontinue;
import com.adobe.editor.cfml.parser.generated.ASTcffinally;
import com.adobe.editor.cfml.parser.generated.ASTcffunction;
import com.adobe.editor.cfml.parser.generated.ASTcfimport;
import com.adobe.editor.cfml.parser.generated.ASTcfinterface;
import com.adobe.editor.cfml.parser.generated.ASTcfloop;
import com.adobe.editor.cfml.parser.generated.ASTcfproperty;
import com.adobe.editor.cfml.parser.generated.ASTcfrethrow;
import com.adobe.editor.cfml.parser.generated.ASTcfscript;
import com.adobe.editor.cfml.parser.generated.ASTcfscriptComponent;
import com.adobe.editor.cfml.parser.generated.ASTcfscriptStatement;
import com.adobe.editor.cfml.parser.generated.ASTcfswitch;
import com.adobe.editor.cfml.parser.generated.ASTcftag;
import com.adobe.editor.cfml.parser.generated.ASTcftry;
import com.adobe.editor.cfml.parser.generated.ASTcomponent;
import com.adobe.editor.cfml.parser.generated.ASTevalcfoutput;
import com.adobe.editor.cfml.parser.generated.ASTfuncparams;
import com.adobe.editor.cfml.parser.generated.ASTliteral;
import com.adobe.editor.cfml.parser.generated.ASToperator;
import com.adobe.editor.cfml.parser.generated.ASTparameterDefinition;
import com.adobe.editor.cfml.parser.generated.ASTpcdata;
import com.adobe.editor.cfml.parser.generated.ASTreturnStatement;
import com.adobe.editor.cfml.parser.generated.ASTruntimeCall;
import com.adobe.editor.cfml.parser.generated.ASTsimpleVariableReference;
import com.adobe.editor.cfml.parser.generated.ASTstart;
import com.adobe.editor.cfml.parser.generated.ASTstructureReference;
import com.adobe.editor.cfml.parser.generated.ASTtagAttribute;
import com.adobe.editor.cfml.parser.generated.ASTvariableDefinition;
import com.adobe.editor.cfml.parser.generated.CFMLParserBase;
import com.adobe.editor.cfml.parser.generated.ExprNode;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.TagNode;
import com.adobe.editor.cfml.parser.generated.Token;
import com.adobe.editor.cfml.parser.generated.VariableReference;
import com.adobe.editor.cfml.preferences.CFMLCodeFormattingOptions;
import com.adobe.editor.cfml.preferences.PreferencesManager;
import com.adobe.ide.coldfusion.dictionary.Tag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

/**
 * This class provides various utility function used during formatting
 * 
 *
 */
public class Util {

	/**
	 * Retrieves text from the document for a node
	 * 
	 * @param simpleNode node for which text is requested
	 * @param document document object
	 * @param charStream source text
	 * @return text of node
	 */
	public static String getNodeText(SimpleNode simpleNode, IDocument document, ASCII_CharStream charStream) {
		if (simpleNode != null) {
			Token startToken = simpleNode.getStartToken();
			int startOffset = -1;
			int endOffset = -1;

			if (startToken != null) {
				// Offsets are absolute positions in the source text and are inclusive at both
				// ends.
				startOffset = (startToken.getActualStartColumnOffset());

				Token endToken = null;
				// A simple variable reference is a single token, so its start token is also its
				// end token.
				if (simpleNode instanceof ASTsimpleVariableReference) {
					endToken = simpleNode.getStartToken();
				} else if (simpleNode instanceof ASTruntimeCall) {
					// Runtime calls work out their end from the parameter list instead of the
					// node's end token.
					return getTextForASTRuntimeCall((ASTruntimeCall) simpleNode, document, charStream);
				} else {
					endToken = simpleNode.getActualEndToken();
				}

				if (endToken != null) {
					// A CFML comment ends in a separate "--->" token, so the end is moved onto it
					// to keep the closing marker in the text.
					if (simpleNode instanceof ASTcfcomment && endToken.next != null
							&& endToken.next.image.trim().equals("--->")) // NOTES: To handle comment closing tag
																			// scenario
					{
						endToken = endToken.next;
					}
					endOffset = (endToken.getActualEndColumnOffset());
				} else {
					// With no end token the node spans only its start token.
					endOffset = (startToken.getActualEndColumnOffset());
				}
			} 

			// When the start token is missing both offsets stay -1, and getText then returns null.
			return getText(startOffset, endOffset, document, charStream);
		}
		return null;
	}
	
	public static String getText(int startOffset, int endOffset, IDocument document, ASCII_CharStream charStream) {
		// Returns null when either offset is the -1 "not found" marker, and callers must handle
		// that null.
		if (startOffset != -1 && endOffset != -1) {
			try {
				if (document != null) {
					// Both offsets are inclusive, so the length is end - start + 1; start 10 and
					// end 14 read 5 characters.
					return document.get(startOffset, endOffset - startOffset + 1);
				} else {
					// Without a document the text is read from the char stream, so callers may
					// pass a null document as long as the stream is given.
					return getTextFromCharStream(startOffset, endOffset-startOffset+1, charStream);
				}
			} catch (BadLocationException e) {
				CFLanguageServerGateway.logException(e);
			}
		}
		return null;
	}

	private static String getTextFromCharStream(int startOffset, int length, ASCII_CharStream charStream) {
		int offset=0;
		StringBuffer text = new StringBuffer("");
		try {
			// A character is read first so that the stream has loaded its buffer before getCharAt
			// is used; an IOException is only logged and the read goes on.
			charStream.readChar();
		} catch (IOException e) {
			CFLanguageServerGateway.logException(e);
		}
		while (offset < length) {
			// Reads by absolute offset, one character at a time, and narrows each value to a char.
			text.append((char) charStream.getCharAt(startOffset + offset));
			offset++;
	}
		return text.toString();
	}

	private static boolean hasTextTillLineStart(int endffset, ASCII_CharStream charStream) {
		try {
			// The stream is primed the same way as in getTextFromCharStream before characters are
			// read by offset.
			charStream.readChar();
		} catch (IOException e) {
			CFLanguageServerGateway.logException(e);
	}
		char c = (char) charStream.getCharAt(endffset);
		// Walks backwards from the given offset toward the previous newline; any character other
		// than a space on the way means the line has text before that offset.
		while (c != '\n') {
			endffset--;
			c = (char) charStream.getCharAt(endffset);
			if (c == '\n') {
				break;
			}
			// Only the space character counts as blank here, so a tab before the offset makes this
			// return true.
			if (c != ' ') {
				return true;
			}
	}

		return false;
	}

	/**
	 * Retrieves text for ASTRuntimeCall node
	 * 
	 * @param simpleNode node for which text is requested
	 * @param document document object
	 * @param charStream source text
	 * @return text of node
	 */
	private static String getTextForASTRuntimeCall(ASTruntimeCall simpleNode, IDocument document, ASCII_CharStream charStream) {
		Token startToken = simpleNode.getStartToken();
		if (startToken != null) {
			int startOffset = (startToken.getActualStartColumnOffset());
			int endOffset = -1;

			ASTfuncparams params = simpleNode.getParameters();
			if (params != null) {
				// The call ends at the end token of its parameter list, which takes in the closing
				// parenthesis as well as the arguments.
				Token endToken = params.getEndToken(); 
				if (endToken != null) {
					endOffset = (endToken.getActualEndColumnOffset());
				}

			}
			// A call with no parameters, or whose parameters have no end token, spans only its
			// start token.
			if (endOffset == -1) {
				endOffset = (startToken.getActualEndColumnOffset());
			} 
			return getText(startOffset, endOffset, document, charStream);
		}
		return null;

	}

	/**
	 * Checks whether the node represents a CFML node
	 * 
	 * @param simpleNode node for which information required
	 * @param parser parser instance
	 * @return true if node is a CFML node
	 */
	public static boolean isCFNode(SimpleNode simpleNode, CFMLParserBase parser) {
		// A generic tag counts as CFML only when the parser does not know its name as an HTML tag.
		if (simpleNode instanceof ASTcftag) {
			return !(parser.isHtmlTagName(((ASTcftag) simpleNode).getTagName()));
		} else if ((simpleNode instanceof ASTarrayReference) || (simpleNode instanceof ASTArrayInitializer)
				|| (simpleNode instanceof ASTcfargument) || (simpleNode instanceof ASTcfbreak)
				|| (simpleNode instanceof ASTcfcase) || (simpleNode instanceof ASTcfcatch)
				|| (simpleNode instanceof ASTcfcomment) || (simpleNode instanceof ASTcfcomponent)
				|| (simpleNode instanceof ASTcomponent)
				|| (simpleNode instanceof ASTcfcontinue)
				|| (simpleNode instanceof ASTcffinally) || (simpleNode instanceof ASTcffunction)
				|| (simpleNode instanceof ASTcfimport) || (simpleNode instanceof ASTcfinterface)
				|| (simpleNode instanceof ASTcfloop) || (simpleNode instanceof ASTcfproperty)
				|| (simpleNode instanceof ASTcfrethrow) || (simpleNode instanceof ASTcfscript)
				|| (simpleNode instanceof ASTcfscriptComponent) || (simpleNode instanceof ASTcfscriptStatement)
				|| (simpleNode instanceof ASTcfswitch) || (simpleNode instanceof ASTcftry)
				|| (simpleNode instanceof ASTevalcfoutput) || (simpleNode instanceof ExprNode)
				|| (simpleNode instanceof ASTparameterDefinition) || (simpleNode instanceof ASTruntimeCall)
				|| (simpleNode instanceof ASTreturnStatement) || (simpleNode instanceof ASTsimpleVariableReference)
				|| (simpleNode instanceof ASTStructInitializer) || (simpleNode instanceof ASTstructureReference)
				|| (simpleNode instanceof ASTvariableDefinition)) {
			return true;
		}

		return false;
	}

	/**
	 * Checks whether the portion of code represented by the node should be formatted as script
	 * 
	 * @param simpleNode node to be checked
	 * @return true if node should be formatted as script
	 */
	public static boolean isScriptStyle(SimpleNode simpleNode) {
		// The cfscript tag itself is written in tag style; only its contents count as script.
		if (simpleNode instanceof ASTcfscript) {
			return false;
		}
		if (simpleNode.getParentNode() != null && simpleNode.getParentNode() instanceof ASTcfscript) {
			return true;
		} else if (simpleNode instanceof ASTcfscriptStatement) {
			ASTcfscriptStatement stmt = (ASTcfscriptStatement) simpleNode;
			// A script statement with no tag name is plain script; one that has a tag name is left
			// to the final false.
			if (stmt.getTagName() == null) {
				return true;
			}
		} else if (simpleNode instanceof ASTvariableDefinition || simpleNode instanceof ExprNode) {
			return true;
		} else if (simpleNode instanceof ASTcftag) {
			String calledName = ((ASTcftag) simpleNode).getCalledName();
			// A tag whose called name does not start with "cf" comes from script syntax, for
			// example a component called by name.
			if (calledName != null && !calledName.toLowerCase().startsWith("cf")) {
				return true;
			}
		} else {
			// Any other node is judged by whether its start position falls inside a script block.
			if (simpleNode.getStartToken() != null) {
				return CFMLDOMUtils.isInScriptBlock(simpleNode, simpleNode.getStartToken().getBeginLine(),
						simpleNode.getStartToken().getActualStartColumnOffset());
			}
		}

		return false;
	}
	
	/**
	 * Checks whether cfcomment node should be formatted as script style comment or not.
	 * @param commentNode
	 * @return
	 */
	public static boolean isCommentScriptStyle(ASTcfcomment commentNode) {
		if (commentNode.getParentNode() != null && commentNode.getParentNode() instanceof ASTcfscript) {
			return true;
		}else {
			Token startToken = commentNode.getStartToken();
			if (startToken != null) {
				// A comment opened with "<!---" is a tag comment; any other opening marker is
				// treated as a script comment.
				if (startToken.image.startsWith("<!---")) {
					return false;
				}else {
					return true;
				}
			}
		}
		// Reached only when the comment has no start token.
		return false;
	}

	/**
	 * Retrieves Tag for simpleNode
	 * 
	 * @param simpleNode node for which tag is requested
	 * @return tag instance
	 */
	public static Tag getTagFromSimpleNode(SimpleNode simpleNode) {
		if (simpleNode instanceof ITag) {
			return getTag(((ITag) simpleNode).getTagName());
		} else {
			Token token = simpleNode.getStartToken();
			if (token != null) {
				// Nodes that are not tags are looked up in the dictionary by the image of their
				// start token.
				return getTag(token.image);
			}
		}
		return null;
	}

	/**
	 * Returns Tag instance in the dictionary being used by editor
	 * 
	 * @param tagName Tag name to search for
	 * @return Tag instance for tagName 
	 */
	private static Tag getTag(String tagName) {
		return CFMLDictionaryManager.getDictionaryForCurrentEditor()
				.getBuiltInTag(tagName);
	}

	/**
	 * Returns whitespace between token and next token/node
	 * 
	 * @param token current token
	 * @param formattingOptions 
	 * @param nextNode next node
	 * @param document document object
	 * @param charStream source text
	 * @return whitespace string
	 */
	public static String getWhiteSpaceTillNextToken(Token token, CFMLCodeFormattingOptions formattingOptions,
			SimpleNode nextNode, IDocument document, ASCII_CharStream charStream) {
		if (token != null && token.next != null) {
			String whiteSpace=null;
			// A following token made up only of whitespace is taken as the whitespace itself.
			if (!token.next.image.equals("") && token.next.image.trim().equals("")) {
				whiteSpace=token.next.image;
			} else {
				// When the next token starts with a space, exactly one space is kept.
				if (token.next.image.startsWith(" ")) {
					return " ";
				}
				if(isInCfQuery(nextNode)) {
					// Inside a cfquery any leading whitespace, a newline as well, is reduced to
					// one space so the SQL words stay apart.
					if (Character.isWhitespace(token.next.image.charAt(0))) {
						 return " ";
				}
				}
				// The text strictly between the two tokens, with both ends excluded, is read from
				// the source.
				int tokenEnd=token.getActualEndColumnOffset()+1;
				int nextTokenStart=token.next.getActualStartColumnOffset()-1;
				whiteSpace = getText(tokenEnd, nextTokenStart, document, charStream);
				
			}

			// With whitespace preserved the original text goes back unchanged, and it may be null
			// when the offsets were not valid.
			if (formattingOptions.preserveWhiteSpace) {
				return whiteSpace;
			}
			// With no next node no whitespace is written.
			if (nextNode == null) {
				return "";
			}

			// Text and output expressions keep at most one leading space, so that spacing in the
			// rendered output is not changed.
			if (nextNode instanceof ASTpcdata || nextNode instanceof ASTevalcfoutput) {
				if (whiteSpace.startsWith(" ")) {
					return " ";
				}
				if (isInCfQuery(nextNode)) {
					if (whiteSpace!=null&&whiteSpace.length()>0&&Character.isWhitespace(whiteSpace.charAt(0))) {
						return " ";
					}	
				}
				return "";
			}
	
			// Whitespace on one line becomes one space; whitespace that holds a newline becomes an
			// empty string here, and line breaks are handled elsewhere.
			if (whiteSpace.trim().equals("") && !Util.hasNewlineString(whiteSpace) && whiteSpace.length() > 0) {
				return " ";
			}
		}
		return "";
	}

	private static boolean isInCfQuery(SimpleNode nextNode) {	
		boolean isInCfQuery = false;
		// Climbs through the enclosing generic tags and checks each one's start token for
		// "cfquery", case-insensitively.
		while (nextNode != null) {
			if (nextNode.getStartToken().image.equalsIgnoreCase("cfquery")) {
				return true;
			}
			// Moves to the nearest ancestor of type ASTcftag and stops when there is none.
			nextNode=CFMLDOMUtils.getParentNodeOfType(nextNode, ASTcftag.class);	
		}
		return false;
	}

	/**
	 * Returns the required number of whitespace characters
	 * 
	 * @param count number of whitespace required
	 * @return give number of spaces
	 */
	private static String getWhiteSpaceChars(int count) {
		if (count > 0) {
			StringBuffer buff = new StringBuffer("");
			for (int i = 1; i <= count; i++) {
				buff.append(" ");
			}
			return buff.toString();
		}
		return "";
	}

	/**
	 * Returns the required number of whitespace characters considering users tab preferences
	 * 
	 * @param count number of whitespace required
	 * @param options formatting profile
	 * @return whitespace string as per spaces count and user tab preference
	 */
	public static String getWhiteSpace(int count, CFMLCodeFormattingOptions options) {
		CFMLCodeFormattingOptions profile = options;
		if (count > 0) {
			int numberOfSpaceChars = count;
			StringBuffer prefix = new StringBuffer();
			// The tab policy is fixed at 1, so this method always turns whole groups of columns
			// into tabs.
			int tabPolicy = CFMLCodeFormattingOptions.TABS;

			// One tab is taken to stand for tabCount * 4 columns. With tabCount 1 and count 10 the
			// result is two tabs and two spaces.
			if (tabPolicy == CFMLCodeFormattingOptions.TABS && (profile.tabCount * 4) <= count) {
				numberOfSpaceChars = (count / (profile.tabCount * 4));
				for (int i = 0; i < numberOfSpaceChars; i++) {
					prefix.append("\t");
				}
				// The columns left after the tabs are written as spaces.
				numberOfSpaceChars = count - profile.tabCount * 4 * numberOfSpaceChars;
			}

			StringBuffer buff = new StringBuffer("");
			for (int i = 1; i <= numberOfSpaceChars; i++) {
				buff.append(" ");
			}
			prefix.append(buff.toString());
			return prefix.toString();
		}
		return "";
	}

	/**
	 * Returns whitespace modified according to indentation character user has selected in typing profile
	 * 
	 * @param whiteSpaceToConvert whitespace as present in document currently
	 * @param options formatting profile
	 * @return converted whitespace 
	 */
	public static String convertWhiteSpace(String whiteSpaceToConvert, CFMLCodeFormattingOptions options) {
		boolean autoConvertWhitespace = PreferencesManager.getActivePreferences().getTyping()
				.isReplaceWhitespaceWithIndentationChar();
		// When the typing preference is off, the whitespace comes back unchanged.
		if (autoConvertWhitespace) {
			CFMLCodeFormattingOptions profile = options;
			String spaces = getWhiteSpaceChars(options.indentSize);

			// Each tab is first expanded to indentSize spaces, and the total width is then rebuilt
			// by getWhiteSpace. With indentSize 4, "\t  " has a width of 6.
			whiteSpaceToConvert = whiteSpaceToConvert.replaceAll("\t", spaces);
			return getWhiteSpace(whiteSpaceToConvert.length(), options);
		}

		return whiteSpaceToConvert;
	}

	/**
	 * Writes newline and indentation characters
	 * 
	 * @param formattedText text writer
	 * @param indent whether extra indentation is required
	 * @param startOnNewLine should start new line or not
	 */
	public static void makeIndent(TextWriter formattedText, boolean indent, boolean startOnNewLine) {
		// Nothing is written unless a new line is asked for; the indent is raised only once the
		// newline is written, so the new line takes the deeper indent.
		if (startOnNewLine) {
			formattedText.println();
			if (indent) {
				formattedText.increaseIndent();
			}
			formattedText.printIndent();
		}
	}

	/**
	 * Returns the start offset of the provided node
	 * 
	 * @param node node for which offset is required
	 * @return offset of node
	 */
	public static int getStartOffsetForNode(SimpleNode node) {
		// Array and structure references start where their stem starts, so a chain like a.b[1]
		// begins at "a".
		if (node instanceof ASTarrayReference) {
			ASTarrayReference arrayNode = (ASTarrayReference) node;
			VariableReference stem = arrayNode.getStem();
			if (stem != null) {
				return getStartOffsetForNode(stem);
			}
		} else if (node instanceof ASTstructureReference) {
			ASTstructureReference arrayNode = (ASTstructureReference) node;
			VariableReference stem = arrayNode.getStem();
			if (stem != null) {
				return getStartOffsetForNode(stem);
			}
		} else if (node instanceof ASToperator) {
			ASToperator operator = (ASToperator) node;
			SimpleNode[] children = operator.getChildren();

			if (children != null) {
				// An operator starts at its first operand, which is found recursively.
				return getStartOffsetForNode(children[0]);
			} else {
				operator.getActualStartToken().getActualStartColumnOffset();
			}
		} else {
			// A tag in tag style reports the offset just before its start token, which is taken as
			// the "<", and it is clamped to 0 at the start of the file.
			if(node instanceof ITag && !isScriptStyle(node)) {
				int offset = node.getStartToken().getActualStartColumnOffset() - 1;
				if (offset==-1)
					return 0;
				else 
					return offset;
			}
		}

		// This is also the fallback for operators without children and for references without a
		// stem.
		if (node instanceof SimpleNode) {
			if (node.getStartToken() != null) {
				return node.getStartToken().getActualStartColumnOffset();
			}

		}

		// -1 means the node has no start token.
		return -1;
	}

	/**
	 * Checks whether space around the operator should be added or not
	 * 
	 * @param image operator string
	 * @param formattingOptions formatting profile
	 * @return true if space around operator should be added
	 */
	public static boolean canAddSpaceAroundOperator(String image, CFMLCodeFormattingOptions formattingOptions) {
		// Word operators such as "and" or "eq" always need surrounding spaces, or they would merge
		// into the operands.
		if (image.matches("[a-zA-Z][a-zA-Z]*")) {
			return true;
		} else {
			// Increment and decrement never get spaces; every other symbolic operator follows the
			// profile setting.
			if (!(image.equals("++") || image.equals("--"))) {
				return formattingOptions.haveSpaceAroundOperator;
			}
		}

		return false;
	}

	/**
	 * Checks whether node should end on new line or not
	 * 
	 * @param simpleNode node to check for
	 * @return true if node should end on new line
	 */
	public static boolean endOnNewLine(SimpleNode simpleNode) {
		if (simpleNode instanceof ASTcftry) {
			ASTcftry tryNode = (ASTcftry) simpleNode;
			// A try that has catch or finally blocks ends on a new line so that the closing part
			// can follow.
			if (tryNode.getCatchBlocks() != null && tryNode.getCatchBlocks().size() > 0) {
				return true;
			}
			Hashtable<String, SimpleNode> namedChildren = tryNode.getNamedChildren();
			if (namedChildren.get("finally") != null) {
				return true;
			}
		} else if (simpleNode instanceof ASTcfscriptStatement && simpleNode instanceof ITag) {
			String tagName = ((ITag) simpleNode).getTagName();
			if (tagName != null && tagName.equalsIgnoreCase("cfif")) {
				if (simpleNode.getChildren() != null && simpleNode.getChildren().length > 0) {
					return true;
				}
				Hashtable<String, SimpleNode> namedChildren = ((ASTcfscriptStatement) simpleNode).getNamedChildren();
				// Any script cfif that has a named-children table ends on a new line, even when
				// the table is empty.
				if (namedChildren != null) {
					return true;
				}
			}
		}

		// Any node with children ends on a new line.
		if (simpleNode.getChildren() != null && simpleNode.getChildren().length > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Checks whether node should start on new line or not
	 * 
	 * @param simpleNode node to check for
	 * @param childCount child count
	 * @param startOnNewLine should start on new line or not
	 * @param document document object
	 * @param charStream source text
	 * @return true if node should start on new line
	 */
	public static boolean canStartOnNewLine(SimpleNode simpleNode, int childCount, boolean startOnNewLine,
			IDocument document, ASCII_CharStream charStream) {
		if (simpleNode instanceof ASTevalcfoutput) {
			// Expressions directly inside cfoutput stay inline, because a new line would change
			// the output.
			if (simpleNode.getParentNode() != null && simpleNode.getParentNode() instanceof ITag) {
				ITag tag = (ITag) simpleNode.getParentNode();
				if (tag.getTagName() != null && tag.getTagName().equalsIgnoreCase("cfoutput")) {
					return false;
				}
			}
		}else if(simpleNode instanceof ASTcfcomment) {
			Token startToken = simpleNode.getStartToken();
			int lineStartOffset = (startToken.getActualStartColumnOffset());
			// A comment starts on a new line only when nothing but whitespace comes before it on
			// its line, so a trailing comment stays at the end of its line.
			return !hasLineText(startToken.getBeginColumn(), lineStartOffset, document, charStream);
		}
		return startOnNewLine;
	}

	/**
	 * Returns code before the offset 
	 * 
	 * @param startColumnOffset start offset
	 * @param actualOffset offset col number from where text is required
	 * @param document document object
	 * @param charStream source text
	 * @return code before the offset
	 */
	public static String getLineTextBeforeOffset(int startColumnOffset, int actualOffset, IDocument document,
			ASCII_CharStream charStream) {
		// A begin column of 1 means the token starts its line, so no text can come before it.
		if (startColumnOffset == 1) {
			return "";
		}

		if (document != null) {
			int lineNumber;
			try {
				lineNumber = document.getLineOfOffset(actualOffset);
				int lineStartOffset = document.getLineOffset(lineNumber);
				// The text runs from the line start up to, but not including, actualOffset.
					return getText(lineStartOffset, actualOffset-1, document,
						null);
			} catch (BadLocationException e) {
				CFLanguageServerGateway.logException(e);
			}
		} else if (charStream != null) {
			try {
				charStream.readChar();
			} catch (IOException e) {
				CFLanguageServerGateway.logException(e);
			}
			char c = (char) charStream.getCharAt(actualOffset);
			// StringBuffer(char) is the int capacity constructor, so c is not added to the buffer;
			// the text is gathered backwards and reversed at the end.
			StringBuffer text = new StringBuffer(c);
			while (c != '\n' && actualOffset > 0) {
				actualOffset--;
				c = (char) charStream.getCharAt(actualOffset);
				if (c == '\n') {
					break;
				}
				text.append(c);
			}

			return text.reverse().toString();

		}
		return "";
	}
	
	/**
	 * Return true If line has text before Tokens start BeginColumn value.
	 * @param startColumnOffset
	 * @param actualOffset
	 * @param document
	 * @param charStream
	 * @return
	 */
	private static boolean hasLineText(int startColumnOffset, int actualOffset, IDocument document,
			ASCII_CharStream charStream) {
		String text = getLineTextBeforeOffset(startColumnOffset, actualOffset, document, charStream);
		if (text != null && !text.trim().equals("")) {
			return true;
		}
		return false;
	}

	/**
	 * Checks whether expression node need to be wrapped in hash(#) characters or not
	 * 
	 * @param expressionNode node to check for
	 * @return true if node should be wrapped in hash
	 */
	public static boolean wrapInHash(SimpleNode expressionNode) {

		// An expression already wrapped in # tokens keeps its hashes.
		if (expressionNode instanceof ExprNode && expressionNode.getHashBeginToken() != null
				&& expressionNode.getHashEndToken() != null) {
			return true;
		} else if (expressionNode != null && expressionNode.getParentNode() != null) {
			SimpleNode parent = expressionNode.getParentNode();
			// Expressions nested in a literal, for example a string, need # to be evaluated.
			if (parent instanceof ASTliteral) {
				return true;
			} else if (parent instanceof ExprNode) {
				return false;
			} else if (parent instanceof ASTcfscriptStatement) {
				return false;
			} else {
				// Walks up the parents until it reaches a literal, an expression or a script
				// statement, or runs out of parents.
				return wrapInHash(parent);
			}
		}

		return false;
	}

	/**
	 * Checks whether pcdata node should be added on new line or not
	 * 
	 * @param parent parent node
	 * @param pcdataNode pcdata node
	 * @param tagName parent tag
	 * @return true if node should be added on new line
	 */
	public static boolean addPCDataOnNewLine(SimpleNode parent, ASTpcdata pcdataNode, String tagName) {
		if (tagName != null) {
			// Text inside cfoutput is never moved to a new line, as that would change the output.
			if (tagName.equalsIgnoreCase("cfoutput")) {
				return false;
			} else if (parent instanceof ITag) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Checks whether attribute is a annotated attribute of a component
	 * 
	 * @param simpleNode node to check for
	 * @return true if the node is annotated attribute
	 */
	public static boolean isAnnotatedAttribute(SimpleNode simpleNode) {
		SimpleNode node = simpleNode;
		if (!(node instanceof ASTtagAttribute)) {
			// A value node is checked through its parent attribute, one level up only.
			if (node.getParentNode() != null) {
				node = node.getParentNode();
			}
		}

		if (node instanceof ASTtagAttribute) {
			return ((ASTtagAttribute) node).isAnnotatedAttribute();
		}
		return false;
	}

	/**
	 * Returns last token of the node
	 * 
	 * @param node node for which last token is required
	 * @return last token instance
	 */
	public static Token getLastToken(SimpleNode node) {
		if (node instanceof ExprNode) {
			if (node instanceof ASToperator) {
				SimpleNode[] children = node.getChildren();
				if (children != null) {
					// A binary operator ends at the last token of its right operand; a unary one
					// ends at its operator token.
					if (children.length == 2) {
						return getLastToken(children[1]);
					} else {
						return ((ASToperator) node).getOperator();
					}
				}
			}
			else if(node instanceof ASTruntimeCall) {
				Hashtable<String, SimpleNode> namedChildren = node.getNamedChildren();
				if(namedChildren != null) {
					// A call ends at its "arguments" child, then at its stem, then at its own end
					// token.
					SimpleNode params = namedChildren.get("arguments");
					if (params != null) {
						return params.getActualEndToken();
					}
				}
				if(((ASTruntimeCall)node).getStem() != null) {
					return ((ASTruntimeCall) node).getStem().getActualEndToken();
				}
				return node.getActualEndToken();
			}
			else if (node.getHashEndToken() != null) {
				return node.getHashEndToken();
			} else if (node instanceof ASTsimpleVariableReference) {
				return node.getStartToken();
			} else if (((ExprNode) node).rBracketToken != null) {
				return ((ExprNode) node).rBracketToken;
			}
		}

		// Falls back to the start token when the node has no end token.
		return node.getActualEndToken() != null ? node.getActualEndToken() : node.getActualStartToken();
	}

	/**
	 * Prints OP and CP brackets to the writer
	 * @param token token from which brackets should be printed
	 * @param formattedText writer instance
	 * @param formattingOptions formatting profile
	 * @param bracketChar bracket symbol to look for while printing 
	 * @return token from which brackets are printed
	 */
	public static Token printBraces(Token token, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions,
			String bracketChar) {
		if (token != null) {
			Token tempToken = token;
			// Prints the following token only when it equals bracketChar, and always returns the
			// token it was given, not the bracket.
			if (tempToken.next != null && tempToken.next.image.equals(bracketChar)) {
				formattedText.print(tempToken.next.image);
			}

			return tempToken;
		}
		return null;
	}

	/**
	 * Prints text while considering newlines and indentation
	 * 
	 * @param formattedText writer instance
	 * @param formattingOptions formatting profile
	 * @param text text to print
	 * @param indent extra indent is required or not
	 * @param startOnNewLine start on new line or not
	 */
	public static void printText(TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, String text,
			boolean indent, boolean startOnNewLine) {
		makeIndent(formattedText, indent, startOnNewLine);
		// Newlines are kept as tokens so that each one is written again with the current indent.
		StringTokenizer tokenizer = new StringTokenizer(text, "\n", true);

		while (tokenizer.hasMoreTokens()) {
			String str = tokenizer.nextToken();
			if (str.equals("\n")) {
				formattedText.println();
				if (indent) {
					formattedText.printIndent();
				}
				continue;
			}

			// CRLF input leaves a "\r" at the end of each line; it is removed so that the writer's
			// own line end is the only one.
			if (str.endsWith("\r")) {
				str = str.substring(0, str.length() - 1);
			}
			
			// One indent level, four spaces or one tab, is taken off each line because the writer
			// adds its own indent.
			if(str.startsWith("    ")) {
				str = str.substring(4);
			} else if (str.startsWith("\t")) {
				str = str.substring(1);
			}
			
			formattedText.print(str);
		}
	}

	/**
	 * Gets node at the offset
	 * @param parser parser instance
	 * @param lineNumber line number
	 * @param offset offset number
	 * @return node if present at the offset
	 */
	@SuppressWarnings("rawtypes")
	public static SimpleNode getNodeAtOffset(CFMLParserBase parser, int lineNumber, int offset) {
		// First find all the nodes on current line
		ArrayList<SimpleNode> nodes = parser.getNodesOnLine(lineNumber);
		ArrayList candidates = null;
		if (nodes != null) {
			// Walks the line's nodes from last to first and returns the first whose span holds the
			// offset; both ends count.
			for (int i = nodes.size() - 1; i >= 0; i--) {
				SimpleNode node = nodes.get(i);
				NodeSpan span = getNodeSpan(node);
				if (span != null) {
					if (span.getStartOffset() <= offset && span.getEndOffset() >= offset) {
						return node;
					}
				}
			}
		}
		return null;
	}

	private static NodeSpan getNodeSpan(SimpleNode node) {
		if (node != null) {
			// Nodes that fit none of the cases keep a span of 0 to 0, so they match only offset 0.
			NodeSpan span = new NodeSpan();

			if (node instanceof ExprNode) {
				ExprNode exprNode = (ExprNode) node;
				if (exprNode.lBracketToken != null && exprNode.rBracketToken != null) {

					span.setStartOffset((exprNode.lBracketToken.getActualStartColumnOffset()));
					span.setEndOffset((exprNode.rBracketToken.getActualEndColumnOffset()));

				} else if (exprNode.getHashBeginToken() != null && exprNode.getHashEndToken() != null) {
					span.setStartOffset((exprNode.getHashBeginToken().getActualStartColumnOffset()));
					span.setEndOffset((exprNode.getHashEndToken().getActualEndColumnOffset()));
				} else if (node instanceof ASTliteral || node instanceof ASTsimpleVariableReference) {
					Token startToken = node.getStartToken();
					Token endToken = node.getActualEndToken() != null ? node.getActualEndToken() : node.getStartToken();
					if (startToken != null) {
						span.setStartOffset((startToken.getActualStartColumnOffset()));
					}
					if (endToken != null) {
						span.setEndOffset((endToken.getActualEndColumnOffset()));
					}
				}
			} else if (node instanceof ITag) {
				Token startToken = node.getStartToken();
				Token endToken = node.getActualEndToken() != null ? node.getActualEndToken() : node.getStartToken();
				if (startToken != null) {
					span.setStartOffset((startToken.getActualStartColumnOffset()));
				}
				if (endToken != null) {
					span.setEndOffset((endToken.getActualEndColumnOffset()));
				}
			}

			return span;
		}
		return null;

	}

	/**
	 * Checks whether an extra newline should be added before node or not
	 * @param node
	 * @return true if new line should be added
	 */
	public static boolean canAddLineBeforeNode(SimpleNode node) {
		if (node.getParentNode() != null) {
			if (!(node.getParentNode() instanceof ASTstart)) {
				return true;
			} else {
				// Every node gets an extra line before it, except the first top-level node of the
				// file.
				SimpleNode firstChild = node.getParentNode().getChildren()[0];
				if (!node.equals(firstChild)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks whether line above the offset contains text or not
	 * 
	 * @param offset current offset
	 * @param document document object
	 * @param charStream source text
	 * @return true if line above the offset does not contains any text
	 */
	public static boolean isPreviousLineBlank(int offset, IDocument document, ASCII_CharStream charStream) {
		int lineNumber = -1;
		int startOffset = -1;
		int endOffset = -1;

		try {
			if (document != null) {
				lineNumber = document.getLineOfOffset(offset);
				// Line numbers from IDocument are zero-based, so lines 0 and 1 leave the offsets
				// at -1.
				if (lineNumber > 1) {
					lineNumber = lineNumber - 1;
					startOffset = document.getLineOffset(lineNumber);
					// The line's delimiter is taken into the inclusive range.
					endOffset = startOffset + (document.getLineLength(lineNumber) - 1);
				}
			}

			String text = getText(startOffset, endOffset, document, charStream);
			// When no line was chosen getText returns null, and the NullPointerException is caught
			// below and logged, giving false.
			if (text.trim().equals("")) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			CFLanguageServerGateway.logException(e);
		}
		return false;
	}

	/**
	 * Private class representing node offset information
	 * 
	 *
	 */
	private static class NodeSpan {
		private int startOffset;
		private int endOffset;

		public int getStartOffset() {
			return startOffset;
		}

		public void setStartOffset(int startOffset) {
			this.startOffset = startOffset;
		}

		public int getEndOffset() {
			return endOffset;
		}

		public void setEndOffset(int endOffset) {
			this.endOffset = endOffset;
		}

	}

	/**
	 * Checks whether blank line should be added before the tag 
	 * 
	 * @param tagName name of the tag for which check is required
	 * @param formattingOptions formatting profile
	 * @return true if a blank line should be added
	 */
	public static boolean addBlankLineBeforeTag(String tagName, CFMLCodeFormattingOptions formattingOptions) {
		if (tagName.equalsIgnoreCase("cffunction")) {
			return formattingOptions.haveBlankLineBeforeFunctionDeclaration;
		} else if (tagName.equalsIgnoreCase("cfswitch")) {
			return formattingOptions.haveBlankLineBeforeSwitchBlock;
		} else if (tagName.equalsIgnoreCase("cfscript")) {
			return formattingOptions.haveBlankLineBeforeScriptBlock;
		}

		return false;
	}

	/**
	 * Checks whether blank line should be added after the tag
	 * 
	 * @param tagName tag name for which check is required
	 * @param formattingOptions formatting profile
	 * @return true if blank line should be added
	 */
	public static boolean addBlankLineAfterTag(String tagName, CFMLCodeFormattingOptions formattingOptions) {
		if (tagName.equalsIgnoreCase("cffunction")) {
			return formattingOptions.haveBlankLineAfterFunctionDeclaration;
		} else if (tagName.equalsIgnoreCase("cfswitch")) {
			return formattingOptions.haveBlankLineAfterSwitchBlock;
		} else if (tagName.equalsIgnoreCase("cfscript")) {
			return formattingOptions.haveBlankLineAfterScriptBlock;
		}

		return false;
	}

	/**
	 * Adds blank lines if already presents in code
	 * 
	 * @param currentOffset current offset
	 * @param formattedText writer instance
	 * @param formattingOptions formatting profile
	 * @param formatterState formatting state object
	 * @param document document object
	 * @param charStream source text
	 * @param addNewLine adds extra line before printing blank lines
	 */
	public static void processBlankLines(int currentOffset, TextWriter formattedText,
			CFMLCodeFormattingOptions formattingOptions, CFMLFormatterState formatterState, 
			IDocument document, ASCII_CharStream charStream, boolean addNewLine) 
	{
		// Only the gap between the end of the previous node and the current offset is looked at,
		// and each offset is handled once.
		if (formatterState.getPreviousNodeEndOffset() != -1 && formatterState.getPreviousNodeEndOffset() < currentOffset) {
			if (currentOffset > formatterState.getPreviousProcessingOffset()) {
				String text = getText(formatterState.getPreviousNodeEndOffset(), currentOffset, document, charStream);
				//Insert newline required for blank lines only
				if (text.trim().equals("")) {
					StringTokenizer tokenizer = new StringTokenizer(text, "\n", true);
					// getNewLineCount gives the newline count minus one, which is the number of
					// blank lines; "\n\n\n" gives 2.
					int newLineCount = getNewLineCount(text);
					int linesToRetain = formattingOptions.numberOfExtraBlankLinesToRetain;
					
					// Exclude the indent new line if exists
					if (formattedText.getLineText().trim().equals("")) {
						linesToRetain--;
						newLineCount--;
					}
					
					if (newLineCount > 0 && linesToRetain > 0) {
						if (addNewLine) {
							formattedText.println();
							formattedText.printIndent();
						}
						int blankLineCount = linesToRetain;
						// Blank lines written are the smaller of those in the source and the
						// profile limit.
						if (newLineCount < linesToRetain) {
							blankLineCount = newLineCount;
						}
						for (int i = 1; i <= blankLineCount; i++) {
							formattedText.println();
							formattedText.printIndent();
						}
					}
				}

				// Records the offset so that a later call at the same or an earlier offset adds
				// nothing.
				formatterState.setPreviousProcessingOffset(currentOffset);
			}
		}
	}

	/**
	 * Always returns null
	 * @param simpleNode node
	 * @return null
	 */
	public static Token getActualStartToken(SimpleNode simpleNode) {
		return null;
	}

	/**
	 * Returns new line count
	 * 
	 * @param text source text
	 * @return count
	 */
	private static int getNewLineCount(String text) {
		int count = 0;
		int index = text.indexOf("\n");
		while (index != -1) {
			count++;
			// The break is never reached, because indexOf always returns an index below the
			// length.
			if (text.length() <= index) {
				break;
			}
			text = text.substring(index + 1);
			index = text.indexOf("\n");
		}

		// Text without a newline gives -1.
		return count - 1;
	}

	/**
	 * Check whether opening braces need to should be preceeded with new line
	 * 
	 * @param simpleNode current node
	 * @param parent parent node
	 * @param formattingOptions formatting profile
	 * @param image brace char
	 * @return true if it should be starting on newline
	 */
	@SuppressWarnings("null")
	public static boolean startBracesFromNewLine(SimpleNode simpleNode, SimpleNode parent,
			CFMLCodeFormattingOptions formattingOptions, String image) {
		if (image.equals("{")) {
			if (parent instanceof ASTcfscriptStatement) {
				ASTcfscriptStatement node = (ASTcfscriptStatement) parent;
				// Statement type 2 is an if/else statement; the else-block setting applies when
				// the node is not the first non-comment child.
				if (node.getStatementType() == ASTcfscriptStatement.IF) {
					boolean bracePositionIfBlock = true;
					if (!isElseNode(simpleNode, parent)) {
						bracePositionIfBlock = formattingOptions.bracePositionIfBlock == CFMLCodeFormattingOptions.NEXT_LINE ? true : false;
					} else {
						bracePositionIfBlock = formattingOptions.bracePositionElseBlock == CFMLCodeFormattingOptions.NEXT_LINE ? true : false;
					}
					return bracePositionIfBlock;
				} else if (node.getStatementType() == ASTcfscriptStatement.STATEMENT_LIST) {
					if (parent != null && parent instanceof ASTcfscriptStatement) {
						if (((ASTcfscriptStatement) parent).getStatementType() == ASTcfscriptStatement.STATEMENT_LIST) {
							// Statement type 1 under a cfswitch takes the switch brace setting.
							if (parent.getParentNode() != null && parent.getParentNode() instanceof ASTcfswitch) {
								return formattingOptions.bracePositionSwitchBlock == CFMLCodeFormattingOptions.NEXT_LINE ? true : false;
							}
						}
					}
				}
				// For each brace option, the value 1 means the brace starts on a new line.
				return formattingOptions.bracePositionOtherControlBlocks == CFMLCodeFormattingOptions.NEXT_LINE ? true : false;

			} else if (parent instanceof ASTcffunction) {
				return formattingOptions.bracePositionFunctionDeclaration == CFMLCodeFormattingOptions.NEXT_LINE ? true : false;
			} else if (parent instanceof ASTcomponent) {
				return formattingOptions.bracePositionComponentDeclaration == CFMLCodeFormattingOptions.NEXT_LINE ? true : false;
			} else if (parent instanceof ASTcfswitch) {
				return formattingOptions.bracePositionSwitchBlock == CFMLCodeFormattingOptions.NEXT_LINE ? true : false;
			} else if (parent instanceof ASTcftry) {
				return formattingOptions.bracePositionTryBlock == CFMLCodeFormattingOptions.NEXT_LINE ? true : false;
			} else if (parent instanceof ASTcfcatch) {
				return formattingOptions.bracePositionTryBlock == CFMLCodeFormattingOptions.NEXT_LINE ? true : false;
			} else {
				return true;
			}

		} else if (image.equals("}")) {
			// A closing brace always starts on a new line.
			return true;
		}

		return false;
	}

	/**
	 * Checks whether provided node is the else block of a if statement
	 * 
	 * @param simpleNode current node
	 * @param parent parent node
	 * @return true if node is else block
	 */
	private static boolean isElseNode(SimpleNode simpleNode, SimpleNode parent) {
		SimpleNode[] children = parent.getChildren();

		if (simpleNode == parent) {
			return false;
		}

		// Comments are skipped; the node is the if block only when it is the first non-comment
		// child.
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof ASTcfcomment) {
				continue;
			}

			else if (children[i] == simpleNode) {
				return false;
			} else {
				return true;
			}
		}

		return true;
	}

	private static boolean isElseNode(ASTcfscriptStatement node) {
		return false;
	}

	/**
	 * Returns indent character string based on editors preferences
	 * @return indent character
	 */
	public static String getIndentTextBasedOnPreferences() {
		String newIndent = "\t";
		try {
			
			CFMLCodeFormattingOptions formattingOptions = 
						PreferencesManager.getActivePreferences().getFormatting();
			
			if (formattingOptions == null) {
				return newIndent;
			}

			String indentChar = "\t";
			int size = 1;
			// Tab policy 2 means spaces, indentSize of them; otherwise tabCount tabs are used.
			if (formattingOptions.tabPolicy == CFMLCodeFormattingOptions.SPACES) {
				indentChar = " ";
				size = formattingOptions.indentSize;
			} else {
				indentChar = "\t";
				size = formattingOptions.tabCount;
			}

			StringBuffer str = new StringBuffer("");
			for (int i = 0; i < size; i++) {
				str.append(indentChar);
			}
			return str.toString();

		} catch (Throwable rex) {
			// Fall back to a single tab
		}

		return newIndent;
	}

	/**
	 * Returns required number of spaces 
	 * @param count space count
	 * @return spaces
	 */
	public static String getSpaces(int count) {
		StringBuffer buffer = new StringBuffer("");
		for (int i = 0; i < count; i++) {
			buffer.append(" ");
		}
		return buffer.toString();
	}

	/**
	 * Checks whether tag can end with slashes based on formatting profile
	 * @param simpleNode node reference
	 * @param tagName tag name
	 * @param formattingOptions formatting profile
	 * @return
	 */
	public static boolean canAddSlashAtTagEnd(SimpleNode simpleNode, String tagName,
			CFMLCodeFormattingOptions formattingOptions) {
		if (formattingOptions.canAddSplashAtTagEnd(tagName)) {
			// A tag with an explicit closing token is never written as self-closing.
			if (simpleNode.getClosingToken() != null) {
				return false;
			} else {
				// Check whether requires closing tag
				Tag tag = CFMLDictionaryManager.getDictionaryForCurrentEditor()
						.getBuiltInTag(tagName);
				if (tag != null) {
					// Tags missing from the dictionary may be self-closed; known tags only when no
					// end tag is required.
					if (tag.isEndTagRequired()) {
						return false;
					} else {
						return true;
					}
				} else {
					return true;
				}
			}

		}

		return false;
	}

	/**
	 * Checks whether node need to enclosed in curly braces
	 * @param simpleNode node to check for
	 * @return true if node should be enclosed in braces
	 */
	public static boolean wrapInCurlyBraces(SimpleNode simpleNode) {
		SimpleNode[] children = simpleNode.getChildren();

		if (children != null && children.length > 1) {
			// Statement type 1 in the first child means a case-like block, which is never wrapped
			// in braces.
			if (children[0] instanceof ASTcfscriptStatement
					&& ((ASTcfscriptStatement) children[0]).getStatementType() == ASTcfscriptStatement.STATEMENT_LIST) {
				return false;
			}

			// Braces are added only when there are two or more children and all of them are
			// variable definitions.
			for (int i = 0; i < children.length; i++) {
				if (!(children[i] instanceof ASTvariableDefinition)) {
					return false;
				}
			}

			return true;
		}
		return false;
	}

	/**
	 * Returns formatted text of script/style tag
	 * @param tagName tag
	 * @param notFormatted non formatted text
	 * @param formattedText writer instance
	 * @return formatted text
	 */
	public static String getFormattedScriptText(String tagName, String notFormatted, TextWriter formattedText) {
		try {

			String extractedText = notFormatted;

			tagName = tagName.toLowerCase();

			if (tagName.equalsIgnoreCase("script")) {
				// Removes the opening tag up to its first ">" and every closing tag, leaving the
				// body; the closing tag is matched only in lower case.
				extractedText = extractedText.replace("<script", "");
				int index = extractedText.indexOf(">");
				extractedText = extractedText.substring(index + 1);
				extractedText = extractedText.replace("</script>", "");
				return extractedText;
			} else if (tagName.equalsIgnoreCase("style")) {
				extractedText = extractedText.replace("<style", "");
				int index = extractedText.indexOf(">");
				extractedText = extractedText.substring(index + 1);
				extractedText = extractedText.replace("</style>", "");

				return extractedText;
			}

		} catch (Throwable rex) {
			// Fall back to the unformatted text
		}

		return notFormatted;
	}

	/**
	 * Intends the text
	 * @param text
	 * @param formattedText
	 */
	public static void indent(String text, TextWriter formattedText) {
		// Empty lines disappear, because StringTokenizer joins neighbouring delimiters and does
		// not return them.
		StringTokenizer tokenizer = new StringTokenizer(text, formattedText.getLineDelimeter());

		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			formattedText.printIndent();
			formattedText.print(token);
			// No newline is written after the last line.
			if (tokenizer.hasMoreTokens()) {
				formattedText.println();
			}
		}
	}

	/**
	 * Returns whitespace before the node, useful for getting whitespace before tag node
	 * 
	 * @param node node to check for
	 * @param whiteSpaceAtLineStart existing whitespace string
	 * @return whitespace string
	 */
	public static String getWhiteSpaceBeforeTag(SimpleNode node, String whiteSpaceAtLineStart) {
		if (node instanceof ITag) {
			Token startToken = node.getStartToken();

			if (startToken != null) {
				// The column before the tag, less the whitespace already given, is filled with
				// spaces.
				int offsetFromLineStart = (startToken.getActualLineBeginColumn()) - 1;
				if (whiteSpaceAtLineStart != null) {
					offsetFromLineStart = offsetFromLineStart - whiteSpaceAtLineStart.length();
					return whiteSpaceAtLineStart + getWhiteSpace(offsetFromLineStart);
				} else {
					return getWhiteSpace(offsetFromLineStart);
				}
			}
		}
		return "";
	}

	/**
	 * Returns required number of spaces
	 * 
	 * @param offsetFromLineStart number of spaces required
	 * @return whitespace string
	 */
	private static String getWhiteSpace(int offsetFromLineStart) {
		StringBuffer whiteSpace = new StringBuffer();
		// Counting from 1 gives one space fewer than the argument; 3 gives 2 spaces.
		for (int i = 1; i < offsetFromLineStart; i++) {
			whiteSpace.append(" ");
		}
		return whiteSpace.toString();
	}

	/**
	 * Checks whether selection start or end offset is in between any token
	 * @param token current token
	 * @param formatterState formatting state object
	 * @return true if selection offset is in between any token
	 * @throws CFMLCodeFormattingException
	 */
	public static boolean checkSplitToken(Token token, CFMLFormatterState formatterState)
			throws CFMLCodeFormattingException {
		if (token != null) {
			// A token that strictly straddles the selection start causes a failure; at the end, a
			// token running exactly to the end offset counts as split too.
			if (token.getActualStartColumnOffset() < formatterState.getSelectionStartOffset()
					&& token.getActualEndColumnOffset() > formatterState.getSelectionStartOffset()) {
				throw new CFMLCodeFormattingException(Messages.TOKEN_SPLIT);
			} else {
				if (token.getActualStartColumnOffset() < formatterState.getSelectionEndOffset()
						&& token.getActualEndColumnOffset() >= formatterState.getSelectionEndOffset()) {
					throw new CFMLCodeFormattingException(Messages.TOKEN_SPLIT);
				}
			}
		}
		// Either throws or returns false, so the return value is always false.
		return false;
	}

	/**
	 * Checks whether the string is a newline or not
	 * 
	 * @param string source test
	 * @return true if string is blank/newline
	 */
	public static boolean hasNewlineString(String string) {
		// "\r\n" is already covered by the two single-character checks.
		return string.contains("\r") || string.contains("\n") || string.contains("\r\n");
	}

	/**
	 * Checks whether space at tag end should be added or not
	 * 
	 * @param simpleNode node
	 * @param tagName name of tag
	 * @param formattingOptions formatting profile
	 * @return true if space needs to added at tag end
	 */
	public static boolean canAddSpaceAtTagEnd(SimpleNode simpleNode, String tagName,
			CFMLCodeFormattingOptions formattingOptions) {
		if (formattingOptions.addSpaceForTagEnd) {
			if (simpleNode instanceof TagNode) {
				// cfset always gets the space; other tags get it only when they have attributes.
				if (tagName.equalsIgnoreCase("cfset")) {
					return true;
				} else {
					Map attributes = ((TagNode) simpleNode).getAttributeMap();
					if (attributes != null && attributes.size() != 0) {
						return true;
					}
				}
			} else if (simpleNode instanceof ASTcfscriptStatement) {
				if (tagName.equalsIgnoreCase("cfelse")) {
					return false;
				} else {
					// Script if statements (type 2) get the space, but cfelse does not.
					if (((ASTcfscriptStatement) simpleNode).getStatementType() == ASTcfscriptStatement.IF) {
						return true;
					}
				}
			} else if (tagName.equalsIgnoreCase("cffunction")) {
				return true;
			}
		}

		return false;
	}

}
