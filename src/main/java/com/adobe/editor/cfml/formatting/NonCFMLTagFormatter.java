/*
 * Formats tag nodes that are ITag but that Util.isCFNode does not treat as CF nodes, and sends
 * every other node to the fallback formatter. For each tag it either copies the source text
 * unchanged, when the options forbid formatting it or when it has a parse error, or writes the
 * start token with the configured casing, then its attributes with line limits and wrapping, then
 * the end token, and then formats its children. The closing tag is not printed here but is queued
 * in closingTokenList with its indent level. The writer and formatterState are shared across all
 * of these steps. formatterState holds the next sibling, the previous node's end offset and the
 * selection bounds.
 */
package com.adobe.editor.cfml.formatting;

import com.adobe.editor.cfml.parser.ITag;
import com.adobe.editor.cfml.parser.generated.ASCII_CharStream;
import com.adobe.editor.cfml.parser.generated.ASTcffunction;
import com.adobe.editor.cfml.parser.generated.ASTexprlist;
import com.adobe.editor.cfml.parser.generated.ASTliteral;
import com.adobe.editor.cfml.parser.generated.ASTpcdata;
import com.adobe.editor.cfml.parser.generated.ASTstart;
import com.adobe.editor.cfml.parser.generated.ASTtagAttribute;
import com.adobe.editor.cfml.parser.generated.CFMLParserBase;
import com.adobe.editor.cfml.parser.generated.ErrorNode;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.TagNode;
import com.adobe.editor.cfml.parser.generated.Token;
import com.adobe.editor.cfml.preferences.CFMLCodeFormattingOptions;
import com.adobe.ide.coldfusion.dictionary.Tag;

import org.eclipse.jface.text.IDocument;

public class NonCFMLTagFormatter extends AbstractFormatter
{
	/**
	 * Used only to let Util.isCFNode decide whether a tag belongs to this formatter or to the
	 * fallback.
	 */
	private CFMLParserBase parser; 
	
	/**
	 * Source text for verbatim copies comes from this document; Util.getText is handed both the
	 * document and charStream.
	 */
	public NonCFMLTagFormatter( ICFMLFormatter codeFormatter,
								CFMLFormatterState formattingState,
								CFMLParserBase parser,
								IDocument doc)
	{
		super(codeFormatter);
		formatterState = formattingState;
		document = doc;
		this.parser = parser;
	}

	/**
	 * Variant that reads source text from a parser char stream instead of a document.
	 */
	public NonCFMLTagFormatter( ICFMLFormatter codeFormatter,
								CFMLFormatterState formattingState,
								CFMLParserBase parser,
								ASCII_CharStream stream)
	{
		super(codeFormatter);
		formatterState = formattingState;
		charStream = stream;
		this.parser = parser;
	}
	
	private void processTag( SimpleNode simpleNode,
							 TextWriter formattedText,
							 CFMLCodeFormattingOptions formattingOptions,
							 Tag tag,
							 int parentIndentLevel,
							 boolean indent,
							 boolean startOnNewLine) throws CFMLCodeFormattingException
	{
		if( !(simpleNode instanceof ITag)){
				return;
		}
		
		boolean continueFormatting = true; 
		// On a parse error, handleError either prints the raw source and returns false, which
		// stops all formatting of this tag, or throws.
		if(simpleNode.getErrorNode() != null){
			continueFormatting = handleError(simpleNode, formattedText, indent, startOnNewLine);
		}
		
		if(continueFormatting){
			// Falls back to the writer's current level; processStartToken replaces it, and
			// children and the closing token both use the result.
			int indentLevel = formattedText.getIndentLevel();
			String tagName = ((ITag)simpleNode).getTagName();
			
			Token endToken = simpleNode.getEndToken();
			Token startToken = simpleNode.getStartToken();
			Token closingToken = simpleNode.getClosingOrEndToken();
			
			if(simpleNode.getErrorNode() == null){
	
				// Output non formatable node completely.
				if( !formattingOptions.canFormat(tagName) && startToken != null && closingToken != null){
					Util.makeIndent(formattedText, indent, startOnNewLine);
					String text = Util.getText(startToken.getActualStartColumnOffset(), closingToken.getActualEndColumnOffset(), document, charStream);
					formattedText.print("<" + text + ">");	
					return;
				}
				// These three steps append to the same writer, so their order is the order of the
				// output: start token, then attributes, then terminator.
				indentLevel = processStartToken(simpleNode, tagName, formattedText, formattingOptions, parentIndentLevel, indent, startOnNewLine);	
				processAttributes(simpleNode, formattedText, formattingOptions, tagName);
				if(endToken != null){	
					processEndToken(simpleNode, tagName, formattedText, formattingOptions);		
				}
				
			}
			
			// endToken is passed so that character data lying inside the tag head is not printed a
			// second time.
			processChildren(simpleNode, formattedText, formattingOptions, indentLevel, true, true, endToken); // Printing tag body, if any
	
			// The closing token is queued only when it is not the end token already written, as
			// canProcessClosingToken decides.
			if(closingToken != null && canProcessClosingToken(endToken, closingToken, tag)){
				processClosingToken(simpleNode, formattedText, formattingOptions, indentLevel, true);
			}
		}
	}
	
	private boolean handleError(SimpleNode simpleNode,
			TextWriter formattedText,
			boolean indent,
			boolean startOnNewLine) throws CFMLCodeFormattingException{
		
		int startOffset = -1;
		int endOffset = -1;
		// With a known closing token, the whole tag is copied as written and the selection state
		// is advanced past it.
		if( simpleNode.getClosingToken() != null){
			startOffset = simpleNode.getStartToken().getActualStartColumnOffset();
			endOffset = simpleNode.getClosingToken().getActualEndColumnOffset();
			String unfotmattedText = getUnformattedText(formattedText, indent, startOnNewLine, startOffset,
					endOffset);
			Util.makeIndent(formattedText, indent, startOnNewLine);
			formattedText.print("<" + unfotmattedText + ">");
			formatterState.checkSelectionEndAndSetFormatterState(	
					endOffset + 2, formattedText, document, true);
			return false;
		}
		else if(formatterState.getNextNode() != null ){
			if(simpleNode.getStartToken() != null && formatterState.getNextNode().getStartToken() != null){
				startOffset = simpleNode.getStartToken().getActualStartColumnOffset();
				endOffset = formatterState.getNextNode().getStartToken().getActualStartColumnOffset() - 1;
				String unfotmattedText = getUnformattedText(formattedText, indent, startOnNewLine, startOffset,
						endOffset);
				Util.makeIndent(formattedText, indent, startOnNewLine);
				// A tag that has an end token gets a trailing space rather than a closing bracket.
				if(simpleNode.getActualEndToken() != null){
					formattedText.print("<" + unfotmattedText + " ");						
				}
				else{
					formattedText.print("<" + unfotmattedText + ">");
				}
				formatterState.checkSelectionEndAndSetFormatterState(	
						endOffset + 2, formattedText, document, true);
				return false;
			}
			// If either start token is missing, nothing is printed and the tag is skipped.
			return false;
		}
		else{
			// With neither a closing token nor a next sibling the error cannot be bounded, so
			// formatting aborts, appending the parser message when there is one.
			ErrorNode errNode = simpleNode.getErrorNode();
			String message = "";
			if(errNode.getError() != null){
				message = errNode.getError().getMessage();
			}
			throw new CFMLCodeFormattingException(Messages.ERROR_IN_DOCUMENT + "-" + message);
		}
	}

	/**
	 * Only the offsets matter here; the writer and layout flags are not used.
	 */
	private String getUnformattedText(TextWriter formattedText, boolean indent,
			boolean startOnNewLine, int startOffset, int endOffset) {
		// Get the whole tag as in the source code
		return Util.getText(startOffset, endOffset, document, charStream);
	}

	/**
	 *  Formats ITag nodes that are not CF nodes, else 
	 *  delegates to the fallback formatter
	 */
	@Override
	public void processSimpleNode(  SimpleNode simpleNode,
									TextWriter formattedText,
									CFMLCodeFormattingOptions formattingOptions,
									int parentIndentLevel,
									boolean indent,
									boolean startOnNewLine) throws CFMLCodeFormattingException
	{	
		// The same test as canProcessSimpleNode, so anything this class does not accept goes to
		// the fallback formatter.
		if((!(simpleNode instanceof ITag)) || Util.isCFNode(simpleNode, parser)){
			fallBackFormatter.formatSimpleNode(simpleNode, formattedText, formattingOptions, parentIndentLevel, indent, startOnNewLine);
		}
		else{
			if( hasError(simpleNode)){
				throw new CFMLCodeFormattingException(Messages.ERROR_IN_DOCUMENT);
			}
			int currentIndex = formattedText.toString().length();
			// This is a dictionary entry, which may be null for unknown tags;
			// canProcessClosingToken reads it to decide whether an end tag is required.
			Tag tag = Util.getTagFromSimpleNode(simpleNode);
			processTag(simpleNode, formattedText, formattingOptions, tag, parentIndentLevel, indent, startOnNewLine);
			formattedText.toString().substring(currentIndex);
		}
	}

	private void processChildren(SimpleNode node,
			TextWriter formattedText,
			CFMLCodeFormattingOptions formattingOptions,
			int parentIndentLevel,
			boolean indent,
			boolean startOnNewLine,
			Token parentEndToken) throws CFMLCodeFormattingException{
		// A null array means there are no children and nothing is written.
		SimpleNode[] nodes = node.getChildren();
		if ( nodes != null){
	 		SimpleNode simpleNode;
	 		for (int i = 0 ; i < nodes.length; i++){
	 			simpleNode = nodes[i];
	 			// The next-node state holds the following sibling. For the last child it is
	 			// cleared, which handleError then reads.
	 			if(i < nodes.length - 1){
	 				// handleError reads this sibling to find where an unterminated, erroneous tag
	 				// stops.
	 				formatterState.setNextNode(nodes[i+1]);
	 			}else{
	 				formatterState.setNextNode(null);
	 			}
	 			// Attributes are skipped because processAttributes has already written them.
	 			if(simpleNode instanceof ASTtagAttribute){
	 				continue;
	 			}else if(simpleNode instanceof ASTpcdata){
	 				// Character data ending at or before the parent's end token lies inside the
	 				// tag head, so it is skipped.
	 				Token startToken = (simpleNode.getEndToken() != null) ? simpleNode.getEndToken():simpleNode.getStartToken();
	 				if(startToken != null && startToken.getActualEndColumnOffset() <= parentEndToken.getActualEndColumnOffset()){
	 					continue;
	 				}	 				
	 			}
	 			
	 			// The first child of the root ASTstart is passed startOnNewLine false.
	 			if(i == 0 && simpleNode.getParentNode() != null && simpleNode.getParentNode() instanceof ASTstart){
	 				formatSimpleNode(simpleNode, formattedText, formattingOptions, parentIndentLevel, indent, false);
	 			}else{	 			
	 				formatSimpleNode(simpleNode, formattedText, formattingOptions, parentIndentLevel, indent, startOnNewLine);
	 			}
	 		}
		}
	}
	
	private void processAttributes( SimpleNode simpleNode,
									TextWriter formattedText,
									CFMLCodeFormattingOptions formattingOptions,
									String tagName) throws CFMLCodeFormattingException
	{
		 // Only TagNode and ASTcffunction carry an attribute list; any other node writes no
		 // attributes.
		 ASTexprlist attributeList = null;
	     if(simpleNode instanceof TagNode){              
	      	attributeList = ((TagNode)simpleNode).getAttributeList();
		 }else if(simpleNode instanceof ASTcffunction){
		 	attributeList = ((ASTcffunction)simpleNode).getAttributeList();
		 }
	     
	     if(attributeList != null){
			SimpleNode[] attributes = attributeList.getChildren();
			if( attributes != null){
				StringBuffer indent = new StringBuffer("");
				// Wrapped attributes are aligned after "<name "; for "input", 5 + 2 gives 7
				// spaces.
				int indenOffset = getCurrentLineOffset(formattedText, tagName);
				for(int i = 0; i < indenOffset; i++){
					indent.append(" ");
				}
				int attributeCounter = 0;
				boolean addToNewLine = false;
				for( int i = 0; i < attributes.length; i++){ 
					/*
					 * add new line to keep the number of attribute on one line within the user defined limit 
					 */
					if( attributeCounter >= formattingOptions.maxAttributesOnOneLine ){
						addToNewLine = true;
						attributeCounter = 0;
					}
					else{
						 formattedText.print(" ");
					}
					SimpleNode node = attributes[i];
					String formattedAttributeText;
			    	if( node instanceof ASTtagAttribute){
			    		formattedAttributeText = processAttribute((ASTtagAttribute)node, formattedText, formattingOptions, indent.toString(), addToNewLine);	    					    	
	    			}else{
	    				// A child that is not a named attribute is formatted with no indent and no
	    				// line start.
	    				formattedAttributeText = formatSimpleNode(node, formattedText, formattingOptions, -1, false, false);
	    			}
					
					if( formattingOptions.wrapEnabled){ 
						// Width wrapping starts from the second attribute. If the line now exceeds
						// maxLineWidth (say 85 against 80), the attribute just written is removed
						// with stepBack and reprinted, trimmed, on a new aligned line.
						if( formattingOptions.wrapAttributes && i > 0){
							if(formattedText.getLineText().length() > formattingOptions.maxLineWidth){
								formattedText.stepBack(formattedAttributeText.length());
								adjustAttributeOnNewLine(formattedText, indent.toString());
								formattedText.print(formattedAttributeText.trim());
								attributeCounter = 0;
							}
						}
					}
					// After a reset from wrapping or from the limit, this counts the moved
					// attribute as the first one on its new line.
					attributeCounter++;
	   				addToNewLine = false;
				}
			}
		}
	}
	
	/**
	 * Writes a line break, then the block indent, then the alignment spaces, the same sequence
	 * processAttribute uses for a forced new line.
	 */
	private void adjustAttributeOnNewLine(TextWriter formattedText, String attributeIndentation){
		formattedText.println();
		formattedText.printIndent();
		formattedText.print(attributeIndentation);	
	}
	
	private String processAttribute( ASTtagAttribute simpleNode,
						  		   TextWriter formattedText,
						  		   CFMLCodeFormattingOptions formattingOptions,
						  		   String attributeIndentation,
						  		   boolean addToNewLine ) throws CFMLCodeFormattingException
	{
		String name = simpleNode.getAttributeName();
		// The text appended from this index is returned, and processAttributes uses its length to
		// step back when wrapping.
		int currentIndex = formattedText.toString().length();
		Token startToken = simpleNode.getStartToken();
		if(startToken != null){
			// Blank lines from the source before the attribute are reproduced, with the flag off
			// when a line break is forced anyway.
			Util.processBlankLines(	startToken.getActualStartColumnOffset()-1, formattedText, formattingOptions, formatterState, document, charStream, !addToNewLine);
			formatterState.checkSelectionStart(	simpleNode, startToken.getActualStartColumnOffset(), formattedText, document, true );
			formatterState.checkSelectionEndAndSetFormatterState( startToken.getActualStartColumnOffset()
					, formattedText, document, true );	
		}		
		if( addToNewLine ){
			formattedText.println();
			formattedText.printIndent();
			formattedText.print(attributeIndentation);
		}
		if(formattingOptions.attributeCasing == CFMLCodeFormattingOptions.LOWER_CASE){
			formattedText.print(name.toLowerCase());
		}else if(formattingOptions.attributeCasing == CFMLCodeFormattingOptions.UPPER_CASE){
			formattedText.print(name.toUpperCase());
		}else if(formattingOptions.attributeCasing == CFMLCodeFormattingOptions.NO_CASE_CHANGE){
			formattedText.print(name);
		}

		SimpleNode valueNode = simpleNode.getAttributeValueNode();
		if( valueNode != null){
			formattedText.print("=");

			Token endToken = simpleNode.getEndToken();
			// Literals are written by the literal formatter, and the previous end offset then
			// moves one past the value.
			if( valueNode instanceof ASTliteral){
				formatSimpleNode( valueNode, formattedText, formattingOptions, -1, false, false);
				if(valueNode.getActualEndToken() != null ){
					formatterState.setPreviousNodeEndOffset(valueNode.getActualEndToken().getActualEndColumnOffset() + 1);
				}
			}else{
				// Other expressions are wrapped as #expr# inside the quote the attribute ended
				// with, for example x="#a+b#". With no recognised quote, the expression is printed
				// bare.
				String quoteChar = null;
				if(endToken != null){
					if( endToken.image.equals("\"") ){
						quoteChar = "\"";
					}else if( endToken.image.equals("'") ){
						quoteChar = "'";
					}
				}
				if( quoteChar != null ){
					formattedText.print(quoteChar);
				}
	
				if( quoteChar != null ){
					formattedText.print("#");
				}
				formatSimpleNode( valueNode, formattedText, formattingOptions, -1, false, false);
				if( quoteChar != null ){
					formattedText.print("#");
				}
	
				if( quoteChar != null ){
					formattedText.print(quoteChar);
				}
			}
		}
		return formattedText.toString().substring(currentIndex);	
	}

	private void processEndToken(SimpleNode simpleNode, String tagName, TextWriter formattedText,
			CFMLCodeFormattingOptions formattingOptions) {
		
		Token token = simpleNode.getActualEndToken();
		if(token != null){
			// Self-closing is wanted here, so the existing terminator is cut off before "/>" is
			// added. ">" loses 1 character, " />" loses 3 and "/>" loses 2; for example "/>"
			// becomes "" and is then written as "/>".
			if(Util.canAddSlashAtTagEnd(simpleNode, tagName, formattingOptions)){
				if(!token.image.endsWith("/>")){
					formattedText.print(token.image.substring(0, token.image.length() - 1));
				}
				else if(token.image.endsWith(" />")){
					formattedText.print(token.image.substring(0, token.image.length() - 3));	
				}else{
					formattedText.print(token.image.substring(0, token.image.length() - 2));	
				}
				
				if(Util.canAddSpaceAtTagEnd(simpleNode, tagName, formattingOptions)){
					formattedText.print(" ");
				}
				// Marks the source position just past the end token as consumed, before the
				// terminator is written.
				formatterState.setPreviousNodeEndOffset(token.getActualEndColumnOffset() + 1);
				formattedText.print("/>");	
			}else{
				
				// Without self-closing, the end token is written unchanged, optionally preceded by
				// a space.
				if(Util.canAddSpaceAtTagEnd(simpleNode, tagName, formattingOptions)){
					formattedText.print(" ");
				}
				formatterState.setPreviousNodeEndOffset(token.getActualEndColumnOffset() + 1);
				formattedText.print(token.image);
			}
		}
	}
	
	private void processClosingToken(	SimpleNode simpleNode,
										TextWriter formattedText,
										CFMLCodeFormattingOptions formattingOptions,
										int indentLevel,
										boolean endClosingTagOnNewLine)
	{
		/*
		 * Closing tokens are collected in closingTokenList instead of being printed here.
		 */
		Token token = simpleNode.getClosingToken();
		if(token != null){
			// Records the position after the closing token as consumed, even though its text is
			// written later.
			formatterState.setPreviousNodeEndOffset(token.getActualEndColumnOffset() + 2);
			// The wrapper keeps the body's indent level so that the closing tag can later be
			// written at that level; TokenComparator orders such wrappers by source position.
			ClosingTokenWrapper tokenWrapper = new ClosingTokenWrapper( token, indentLevel );
			closingTokenList.add(tokenWrapper);
		}
	}

	private int processStartToken(	SimpleNode simpleNode,
									String tagName,
									TextWriter formattedText,
									CFMLCodeFormattingOptions formattingOptions,
									int parentIndentlevel,
									boolean indent,
									boolean startOnNewLine)
	{
		// The indent is set to the parent's level first so that makeIndent indents the tag at that
		// level.
		formattedText.adjustIndent(parentIndentlevel);
		Util.makeIndent(formattedText, indent, startOnNewLine);
	
		Token startToken = simpleNode.getStartToken();
		if(startToken != null){
			// Selection checks use the offset one before the start token, while blank-line
			// handling uses two before it.
			formatterState.checkSelectionStart(simpleNode, startToken.getActualStartColumnOffset()-1, formattedText, document, true);
			formatterState.checkSelectionEndAndSetFormatterState(startToken.getActualStartColumnOffset()-1, formattedText, document, true);
			Util.processBlankLines(simpleNode.getStartToken().getActualStartColumnOffset()-2, formattedText, formattingOptions, formatterState, document, charStream,!startOnNewLine);
			// Marks "<name" as consumed; for "div" starting at offset 10, this gives 10 + 3 + 1 =
			// 14.
			formatterState.setPreviousNodeEndOffset(simpleNode.getStartToken().getActualStartColumnOffset() + tagName.length() + 1);
		}
		formattedText.print("<");
		if(formattingOptions.tagCasing == CFMLCodeFormattingOptions.LOWER_CASE){
			formattedText.print(tagName.toLowerCase());
		}else if(formattingOptions.tagCasing == CFMLCodeFormattingOptions.UPPER_CASE){
			formattedText.print(tagName.toUpperCase());
		}else if(formattingOptions.tagCasing == CFMLCodeFormattingOptions.NO_CASE_CHANGE){
			formattedText.print(tagName);
		}
		
		// Returns the level set by adjustIndent, which the children and the queued closing token
		// use.
		return formattedText.getIndentLevel();
	}
	
	private String getClosingTokenText( SimpleNode simpleNode, Token token)
	{
		return token.image;
	}

	/*
	 * Accepts ITag nodes that are not CF nodes
	 */
	public boolean canProcessSimpleNode(SimpleNode simpleNode)
	{
		// Accepts exactly the nodes that processSimpleNode formats itself rather than passing to
		// the fallback.
		if( simpleNode instanceof ITag && !Util.isCFNode(simpleNode, parser)){
			return true;
		}
		return false;
	}
	
	private int getCurrentLineOffset(TextWriter formattedText, String tagName) {
		// this assumes the attributes are on the nodeStart line.
		// so should be called after node start has been formatted.
		int currentLineOffset = 0;
		if(tagName != null){
			// Adds 2 for the "<" and the space after the name; a null name gives 0.
			currentLineOffset = tagName.length() + 2;
		}
		return currentLineOffset;
	}
	
	private boolean canProcessClosingToken(Token endToken, Token closingToken, Tag tag) {
		// check to make sure we dont process the end token twice.  
		if(endToken != null){
			// When the closing token is the end token, a "/>" means the tag was already closed.
			// Otherwise the dictionary decides, and an unknown tag gets no closing token.
			// Different tokens are always queued.
			if(closingToken.equals(endToken)){
				if(closingToken.image.equals("/>")){
					return false;
				}
				if(tag != null){
					return tag.isEndTagRequired();
				}
				return false;
			}
		}
		
		
		return true;
	}
	
	@Override
	protected boolean hasError(SimpleNode node) {
		// tag errors are handled while formatting the tag itself
		if(node instanceof ITag){
			return false;
		}
		return super.hasError(node);
	}
}
