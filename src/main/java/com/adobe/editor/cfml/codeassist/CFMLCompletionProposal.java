package com.adobe.editor.cfml.codeassist;

import com.adobe.editor.cfml.model.CFMLDOMManager;
import com.adobe.editor.cfml.model.CFMLDOMUtils;
import com.adobe.editor.cfml.model.CFMLTagValidator;
import com.adobe.editor.cfml.model.NodeInfo;
import com.adobe.editor.cfml.parser.ITag;
import com.adobe.editor.cfml.parser.Utils;
import com.adobe.editor.cfml.parser.generated.ASTcftag;
import com.adobe.editor.cfml.parser.generated.ASTfuncparams;
import com.adobe.editor.cfml.parser.generated.ASTtagAttribute;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.StatementNode;
import com.adobe.editor.cfml.parser.generated.TagNode;
import com.adobe.editor.cfml.parser.generated.Token;
import com.adobe.editor.cfml.preferences.PreferencesManager;
import com.adobe.editor.common.codeassist.ICFCompletionProposal;
import com.adobe.editor.common.utils.CommonEditorUtils;
import com.adobe.ide.coldfusion.dictionary.Parameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.lsp4j.Command;
import org.eclipse.lsp4j.CompletionItemKind;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * Completion proposal for CFML code assist. Computes the text to insert
 * and the caret position after the proposal is applied.
*/
public class CFMLCompletionProposal implements ICFCompletionProposal 
{
	public static final int DUMMY_PROPOSAL_TYPE = 0;
	
	/**
	 * Shared dummy instance with a null node; its type is 0, so isDummyProposal returns true for
	 * it.
	 */
	public static final CFMLCompletionProposal dummyProposal = new CFMLCompletionProposal(null);
	
	public static final String FINAL_CURSOR_POS = "$0";
	
	String proposalString = null;
	String displayString = null;
	NodeInfo nodeInfo = null;
	int offset = 0;
	int lineOffset = 0;
	int lineNum = 0;
	CFMLProposalContextInformation contextInfo = null;
	String textToInsert = null;
	int cursorPos = 0;
	int selectionLength = 0;
	Image img = null;
	boolean defaultSelection = false;
	boolean suggestedSelection = false;
	boolean autoInsertable = true;
	boolean seperatorProposal = false; // was seperator proposal suggested
	String filteredText =null;
	TextEdit textEdit = null;
	List<TextEdit> additionalTextEdit ;
	int currentSelectionLength = 0;	
	
	//Whether Code Assist will be triggered after insertion of this proposal
	boolean triggerNextCodeAssist = true;
	
	private static boolean defaultSelectionSet = false; // this value given to defaultSelection only if true
	SimpleNode nodeFoundAtCursor = null;
	int type = 1;
	
	//text to be inserted in document after current dummy text insertion is applied
	private String postApplyInsertionText = null;
	
	//cursor position after postApplyInsertionText is inserted in document
	private int postApplyCaretPosition = 0;
	
	/* 
	 * postApplyInsertionPositionCorrection value is to be added to 
	 * postApplyCaretPosition while doing final postApply caret positioning
	 * */
	private int postApplyInsertionPositionCorrection = 0;

	/*
	 * Tracks extra characters (e.g. comma for cfscript tag calls) that are inserted in 
	 * document but are not given in the insertion text.
	 * */
	private int changeInOffsetPosDuringProcessing = 0;

	private CompletionItemKind completionItemKind = CompletionItemKind.Snippet;

	private Command command; 
	
	/*
	 * Variable for capturing number of $-cursor locations in proposal string, could be like $1 $2, $3... 
	 * */
	int editCounter = 1;	

	/**
	 * Creates a dummy proposal.
	 * @param nd the node found at the cursor
	 */
	public CFMLCompletionProposal( SimpleNode nd )
	{		
		// Each new proposal clears the shared static flag, so a fresh proposal list starts with no
		// default selection claimed.
		setDefaultSelectionSet(false);
		nodeFoundAtCursor = nd;
		type = DUMMY_PROPOSAL_TYPE;
	}

	/**
	 * Creates a proposal for the given node information.
	 * @param nodeInfo NodeInfo object representing information about this proposal.
	 * @param offset  the offset into the document where the proposal is to be inserted.
	 * @param lineNum the line number of the proposal
	 * @param lineOffset the offset within the line
	 */
	public CFMLCompletionProposal( NodeInfo nodeInfo, int offset, int lineNum, int lineOffset )
	{
		// If this proposal is any parameter of a function, ContextInformation should be set to it.
		
		setDefaultSelectionSet(false);
		
		if((nodeInfo.getTextToInsert()) != null) {
			proposalString = nodeInfo.getTextToInsert();
		}
		else {
			proposalString = nodeInfo.getName();
		}

		if (nodeInfo.getTextToDisplay() != null) {
			displayString = nodeInfo.getTextToDisplay();
		} else {
			displayString = proposalString;
		}
		
		this.nodeInfo = nodeInfo;
		this.offset = offset;
		this.lineNum =  lineNum;
		this.lineOffset = lineOffset;
				
		if((nodeInfo.getFunctionInfo() == null ) || (nodeInfo.getFunctionInfo().getArguments().size() <= 0 )){
			contextInfo = null;
		}
		else {
			contextInfo = new CFMLProposalContextInformation(nodeInfo);
		}
		triggerNextCodeAssist = nodeInfo.isTriggerNextCodeAssist();
	}
		
	public void setTextEdit(String textEdit){
	
		IDocument doc = CFMLEditorContext.getCurrentEditor().getDocument();
	
		if (textEdit == null) {
			this.generateTextToInsert(offset, doc);
			textEdit = textToInsert;		
		}	
		
		int initialPosition = 0;		
		try{
			initialPosition = offset - doc.getLineInformationOfOffset(offset).getOffset();
		}catch(BadLocationException e){
			initialPosition = getLineOffset();
		}
		// The edit starts where the typed filter text began, clamped at column 0 below.
		initialPosition = initialPosition - getFilteredText().length();
		
		if (postApplyInsertionText != null) {
			try{
				// Follow-up attribute text is joined after the closing quote; a quote already at
				// the offset means the value's own closing quote is dropped.
				if (textEdit.endsWith(getAutoQuoteCharacter())) {
					textEdit = textEdit + postApplyInsertionText;
				} else {
					textEdit = textEdit + getAutoQuoteCharacter() + postApplyInsertionText;
					textEdit = trimQuotes(textEdit);
				}
				if (doc.getChar(offset) == getAutoQuoteCharacter().charAt(0)) {
					textEdit = trimQuotes(textEdit);
					textEdit = textEdit.trim();
				}
			}catch(BadLocationException e){
				e.printStackTrace();
			}
		}

		// Numbered placeholders in the edit ask the client to reopen suggestions after insertion.
		if (triggerNextCodeAssist && textEdit != null && (textEdit.contains("$1") || textEdit.contains("${1") )) {			
			triggerNextCodeAssist();
		}
		
		Position pos1 = new Position(this.getLineNum(), initialPosition < 0 ? 0 : initialPosition);
		Position pos2 = new Position(this.getLineNum(), Math.max(0, initialPosition + getFilteredText().length()));
		
		if(textEdit!= null){
			this.textEdit = new TextEdit(new Range(pos1,pos2), textEdit);
		}
	}
	
	private String trimQuotes(String textEdit) {
		textEdit = textEdit.trim(); 
		if (textEdit.endsWith(getAutoQuoteCharacter()))
			textEdit = textEdit.substring(0, textEdit.length() - 1);
		if (appendSpace()) {
			textEdit += " ";
		}
		return textEdit;
	}
	
	/**
	 * Sets the proposal string, this proposal string would be matched against the string at 
	 * cursor position to filter the relevant proposals
	 */
	void setProposalString( String proposalStr )
	{
		proposalString = proposalStr;
	}
	
	/**
	 * Gets the proposal string. This proposal string would be matched against the string at 
	 * cursor position to filter the relevant proposals
	 */
	@Override
	public String getProposalString() 
	{
		return proposalString;
	}
	
	/* 
	 * Method invoked when the user selects this proposal.
	 * Inserts the generated text at the proposal offset.
	 */
	@Override
	public void apply(IDocument document)
	{
		if( isSeperatorProposal() ) {			
			return ;
		}
		try
		{			
			this.generateTextToInsert(offset, document);
			if(textToInsert != null)
			{
				// Inserts without replacing; typed filter text stays in the document.
				document.replace(offset, 0, textToInsert);
			}			
		} 
		catch(BadLocationException x)
		{			
		}			
	}

	/*
	 * This method will form the string to be inserted after pressing enter key
	 * and the offset of cursor in inserted text
	 */
	private int generateTextToInsert(int actualOffset, IDocument doc)
	{
		int caretOffsetfDiff = 0;
		changeInOffsetPosDuringProcessing = 0;
		currentSelectionLength = 0;

		//If there is no nodeInfo object associated with proposal, simply return
		if(nodeInfo == null)
		{
			cursorPos = actualOffset;
			return caretOffsetfDiff;
		}

		//If the text at cursor is same as proposal no need to do anything
		if(nodeInfo.getTokenImage() != null 
				&& nodeInfo.getTokenImage().equalsIgnoreCase(proposalString)) 
		{
			cursorPos = actualOffset;
			return caretOffsetfDiff;
		}
		if(actualOffset>offset && nodeInfo.getNode()!=null && !nodeInfo.getNode().isErrorNode()){
			try {
				// The range covers one character past the cursor, then trims; any inner whitespace
				// means the cursor is not inside a single word that started at the offset.
				String tmpStr = doc.get(offset,(actualOffset-offset)+1).trim();
				for (int i = 0; i < tmpStr.length(); i++) {
					if(Character.isWhitespace(tmpStr.charAt(i))){
						cursorPos = actualOffset;
						
						SimpleNode node = nodeInfo.getNode();
						//If attribute proposal invoked from within a tagNode, set the node to tagNode
						if(node instanceof ASTtagAttribute){
							node = CFMLDOMUtils.getParentNodeOfType(node, TagNode.class);
							if(node == null){
								node = nodeInfo.getNode();
							}
						}
						//If cursor is in the greater sign of the tagNode do not insert the text for the attribute proposal, just simply apply it. 
						if(node instanceof TagNode && (((TagNode)node).extagcToken != null && actualOffset >= ((TagNode)node).extagcToken.getActualEndColumnOffset())){
							return caretOffsetfDiff;
						}
						
						// Whitespace that is not right at the cursor means other text sits between
						// the offset and the cursor, so nothing is inserted.
						if(offset+i != actualOffset)
							return caretOffsetfDiff;
					}
				}
			}
			catch (Exception e) {
				//No need to handle this exception as function should return proper value
			}			
	   }
		
	   final int nodeType = nodeInfo.getNodeType();
	   String displayStr = proposalString;
	   if(nodeInfo.getShiftOffset() > 0 && displayStr.length() >= nodeInfo.getShiftOffset())
	   {
			int shiftOffset = nodeInfo.getShiftOffset();
	
			try{
				// The shift grows by the distance the cursor moved since the proposal offset
				// unless the offset sits on a line break.
				if (actualOffset != offset && doc.getChar(offset) != '\n' && doc.getChar(offset) != '\r') {
					shiftOffset = shiftOffset + (actualOffset - offset);
				}
			}catch(Exception e) {}	
							
			fixProposalCase(actualOffset, shiftOffset, doc, displayStr);
	   }else{
			try{
				if (actualOffset != offset && doc.getChar(offset) != '\n' && doc.getChar(offset) != '\r') {
					final int shiftOffset = (actualOffset - offset);
					fixProposalCase(actualOffset, shiftOffset, doc, displayStr);
				}
			}catch(Exception e){}	   
	   }
	   
	   boolean appendSpace = false;
		switch(nodeType)
		{
			case NodeInfo.NODE_TAG:
			case NodeInfo.NODE_TAG_IN_SCRIPT:
				processTagInsertion(displayStr, actualOffset);
				break;
				
			case NodeInfo.NODE_TAG_ATTRIBUTE:
				processAttributeInsertion(displayStr, actualOffset, doc);
				break;
				
			case NodeInfo.NODE_TAG_ATTRIBUTE_VALUE:
			case NodeInfo.NODE_CFC_NAME:
				processAttributeValueInsertion(displayStr, actualOffset, doc);
				break;
				
			case NodeInfo.NODE_FUNCTION_CALL:
			case NodeInfo.NODE_UDF:
				textToInsert = displayStr;
				setFunctionArgSelection(actualOffset, textToInsert);
				if(nodeType == NodeInfo.NODE_FUNCTION_CALL)
					img = null;
				else
					img = null;
			break;
				
			case NodeInfo.NODE_TAG_END:
				textToInsert = displayStr;
				boolean appendClosingBracket = true;
				try{
					// A ">" already at the cursor is reused instead of inserting a second one.
					if(actualOffset < doc.getLength() && doc.getChar(actualOffset) == '>')
							appendClosingBracket = false;
				}catch(Exception e) {}
				if(appendClosingBracket) {
					textToInsert += ">";
					// The ">" is also added to the proposal and display strings so filtering keeps
					// matching the changed text.
					proposalString += ">"; //HandCoded string identifies in filter.
					displayString += ">";					
				}
				if(nodeInfo.isPositionCursorToEnd())
					cursorPos = actualOffset + textToInsert.length();
				else
					cursorPos = actualOffset;
				break;
				
			case NodeInfo.TEMPLATE_IN_SCRIPT:
				textToInsert = displayStr;
				cursorPos = actualOffset + textToInsert.length();
				break;
				
			default:
				textToInsert = displayStr;
				cursorPos = actualOffset + textToInsert.length();
				break;
				
		} //end - switch
	
		return processQuoteAndSuffix(actualOffset, doc, caretOffsetfDiff, appendSpace);
	}
	
	private String getNextEditCursorLocation() {
		return ("$" + editCounter++);
	}
	
	/*
	 * Function for getting stringBuffer containing required attributes to be inserted along with actual tag name
	 * */
	private String createRequiredAttributeString(SimpleNode node, String tagName, HashMap<String,String> additionalAttributes ) 
	{
		boolean appendSpace = appendSpace();
		StringBuffer attribStr = new StringBuffer();
		String quoteChar = getAutoQuoteCharacter();
		boolean tagCalledFromScript = isTagInvocationInScript(node);		
		// Each required attribute gets its own numbered placeholder inside quotes, e.g. name="$1"
		// type="$2"; script tag calls separate them with commas instead of spaces.
		ArrayList<String> requiredAttributes = CFMLTagValidator.getRequiredAttributes(node, tagName, additionalAttributes, true);
		if(requiredAttributes != null) {
			for(int i=0; i< requiredAttributes.size(); i++) {
				if(i > 0){
					if(tagCalledFromScript)
						attribStr.append(" ,");
					else
						attribStr.append(" ");
				}
				else if(i==0 && tagCalledFromScript && (additionalAttributes != null && additionalAttributes.size() > 0)) {
					(attribStr).append(",");
				}
				
				(attribStr).append(requiredAttributes.get(i));
				(attribStr).append("=");
				(attribStr).append(quoteChar+getNextEditCursorLocation()+quoteChar);
			}
		}

		// A start tag with no closing token gets a ">" only when no token up to the next tag
		// already ends with ">".
		if(node instanceof StatementNode && ((StatementNode)node).extagcToken == null){
			
			if(appendSpace)
				attribStr.append(" ");

			boolean isInScript = CFMLDOMUtils.isInScriptBlock(node, node.getStartToken().getBeginLine(), node.getStartToken().getBeginColumn());
			if(!(node instanceof ASTcftag) || !((ASTcftag)node).isTagInvocationInScript() ){
				if(!isInScript){
					Token currToken = node.getActualStartToken();
					if (currToken.image.equals("<"))
						currToken = currToken.next;
					
					boolean exists = false;
					while(currToken != null && !currToken.image.equals("<") && !currToken.image.equals("</")) {
						if(currToken.image.endsWith(">")){
							exists = true;
							break;
						}
						currToken = currToken.next;
					}
					if (!exists) 
						attribStr.append(getNextEditCursorLocation()+">");
				}
			}
		}		

		return attribStr.toString();
	}

	/*
	 * Function to identify whether displayStr tag possesses any attributes
	 * */
	private boolean tagHasAttributes(String tagName) {
		if(tagName.equalsIgnoreCase("cfset") || tagName.equalsIgnoreCase("cfreturn"))
			return true;
		else{
			ArrayList<Parameter> params = CFMLEditorContext.getCurrentEditor().getDictionary().get().getTagAttributes(tagName, "");
			if(params == null || params.size() == 0)
				return false;
			else 
				return true;
		}
	}
	
	private void processTagInsertion(String displayStr, int actualOffset) {
	
		boolean appendSpace = appendSpace();
		String attribStr = "";
		int firstAttribOffset = 0;
		boolean tagHasAttributes = tagHasAttributes(nodeInfo.getName());
		
		SimpleNode node = nodeInfo.getNode();
		boolean isInScript = false;
		boolean tagCalledFromScript = false;
		if(node != null){
			isInScript = CFMLDOMUtils.isInScriptBlock(node, node.getStartToken().getBeginLine(), node.getStartToken().getBeginColumn());
		}
		
		if(Utils.isCF11() && isInScript){
			if( nodeInfo.getName() != null && nodeInfo.getName().toLowerCase().startsWith("cf")){
				tagCalledFromScript = true;
			}
		}
		boolean autoInsertReqAttribs = isAutoInsertRequiredTagAttributes();
		// cfloop is excluded from required attribute insertion.
		if( (tagHasAttributes) && (autoInsertReqAttribs) && !nodeInfo.getName().equalsIgnoreCase("cfloop")) {
			attribStr = createRequiredAttributeString( nodeInfo.getNode(), nodeInfo.getName(), null);
			if(attribStr != null && attribStr.length() > 0) {
				// The caret goes just inside the first attribute's opening quote: after "=" plus
				// one, minus one below.
				firstAttribOffset = attribStr.indexOf("=") + 1;
			}
		}
		textToInsert = displayStr;
		this.cursorPos = actualOffset + textToInsert.length() + firstAttribOffset;

		// A lone ">" is trimmed when space appending is off; attribute text for a tag with no
		// attributes is always trimmed.
		if( ((appendSpace == false) && (attribStr.trim().equals(">")))
			|| (tagHasAttributes == false)){
			attribStr = attribStr.trim();
		}

		if( (tagHasAttributes) && (autoInsertReqAttribs)) {
			
			if((attribStr != null && attribStr.length() > 0)){
				if((appendSpace == true) && (firstAttribOffset != 0) && !tagCalledFromScript) {
					this.cursorPos--;
				}
				else if((appendSpace == false) && !tagCalledFromScript) {
					this.cursorPos--;
				}
			}
			if(tagCalledFromScript){
				if(appendSpace){
					// Script tag calls open a parenthesis instead of a space, and the caret moves
					// past it; the call is closed with "$0)" further down.
					textToInsert += " (";
					this.cursorPos += 2;
				}
				else{
					textToInsert += "(";
					this.cursorPos++;
				}
			}
		}
		if( attribStr.length() > 0 ) {
			int tmpOffset = 0;
			if(!tagCalledFromScript && (attribStr.charAt(0) != ' ' && attribStr.charAt(0) != '>')) {
				textToInsert += " ";
				tmpOffset++;
			}
			textToInsert += attribStr;
			if( !tagHasAttributes ) {
				this.cursorPos += tmpOffset + attribStr.length();
				tagHasAttributes = false;
			}
			else if(!tagCalledFromScript && !attribStr.trim().equals(">")){
				this.cursorPos += tmpOffset + 1;
			}
		}
		else {
			if((tagHasAttributes == false) && (!nodeInfo.getName().equalsIgnoreCase("cfif")) && (!nodeInfo.getName().equalsIgnoreCase("cfelseif")) ) {
				this.cursorPos += 1;
			}
		}

		if( (appendSpace == true) &&
			(tagHasAttributes || nodeInfo.getName().equalsIgnoreCase("cfif") || nodeInfo.getName().equalsIgnoreCase("cfelseif")) ) {
			if(!tagCalledFromScript && !textToInsert.endsWith(">")) {
				textToInsert += " "+ getNextEditCursorLocation() + ">";				
			}			
			this.cursorPos += 1;
		}
		else {
			if(!tagCalledFromScript && !textToInsert.endsWith(">")){
				textToInsert += ">";
			}
			if( (((attribStr != null) && (attribStr.length() > 0))) && (autoInsertReqAttribs) && tagHasAttributes ){
				this.cursorPos += 1;
			}
		}

		if(!tagCalledFromScript && insertEndTag()){
			boolean endTagRequired =false;
			// cfprocessingdirective never gets an end tag inserted here.
			if (proposalString.equalsIgnoreCase("cfprocessingdirective")){
				endTagRequired = false;
			}else{
				endTagRequired =CFMLDOMManager.isEndTagRequired(proposalString);
			}
			 

			if(endTagRequired) 
			{
				if(insertClosingTagOnNewLine()) {
					String indent = "";
					// The body line holds a tab and the final cursor placeholder "$0" between the
					// start and end tags.
					indent =  "\t" + FINAL_CURSOR_POS;
					String prefixWhiteSpace = nodeInfo.getWhiteSpacesAtLineStart();
					int additionalOffset = 0;
					textToInsert += "\n";							
					if (indentTag()) {
						if( !tagHasAttributes ) { // no auto attribute insertion
							additionalOffset += 1;
						}			
						if (nodeInfo.getNode() != null) {
							prefixWhiteSpace = CommonEditorUtils.getWhiteSpaceBeforeTag(nodeInfo.getNode(), nodeInfo.getWhiteSpacesAtLineStart());
						}
						if (indentTag()) {
							textToInsert += prefixWhiteSpace + indent + "\n";
							if( !tagHasAttributes ) { // no auto attribute insertion
								additionalOffset += (prefixWhiteSpace + indent).length();
							}
						}
					}
					textToInsert += prefixWhiteSpace;
					
					this.cursorPos += additionalOffset;						
				}
				textToInsert += "</" + nodeInfo.getName() + ">";										   
			}
			else if(!tagHasAttributes){
				// A tag without attributes or end tag moves the caret back one character.
				this.cursorPos = this.cursorPos - 1; // no attributes tag
			}
		}
		else if(tagCalledFromScript){
			textToInsert += "$0)";
		}
		
		return;
	}
	
	private void processAttributeValueInsertion(String displayStr, int actualOffset, IDocument doc) {
		
		SimpleNode node = nodeInfo.getNode();
		textToInsert = displayStr;
		
		if(node instanceof ASTtagAttribute &&isAutoInsertRequiredTagAttributes()){
			ASTtagAttribute attributeNode = (ASTtagAttribute) node;
			ITag tagNode = (ITag) CFMLDOMUtils.getParentNodeOfType(attributeNode, ITag.class);
			HashMap<String, String> additionalAttributes = new HashMap<String,String>();
			additionalAttributes.put(attributeNode.getAttributeName().toLowerCase(), nodeInfo.getName());
			// Picking an attribute value can satisfy conditions for other required attributes, so
			// the chosen value is passed in and the remaining attributes are stored for insertion
			// after the value.
			postApplyInsertionText = createRequiredAttributeString((SimpleNode)tagNode, tagNode.getTagName(), additionalAttributes);
			if(postApplyInsertionText != null && postApplyInsertionText.length() > 0){
				postApplyInsertionText = " "+postApplyInsertionText;				
				// The follow-up caret sits just inside the first new attribute's quote: "=" index
				// plus the quote plus one.
				postApplyCaretPosition = postApplyInsertionText.indexOf('=') + 2;
			}
		}

		boolean appendSpace = true;
		if( (node != null) && (node instanceof ASTtagAttribute)  ) 
		{
			appendSpace = appendSpace();
			nodeInfo.setRequiresQuote(true);
		}
		
		cursorPos = actualOffset + textToInsert.length();
		
		if((node != null) && (node instanceof ASTtagAttribute) )
		{
			Token tk = node.getActualEndToken();
			
			if(tk != null && tk.image.endsWith("\""))
			{
				// Move past the closing quote of the attribute
				cursorPos = cursorPos + 1; 
			}
		}
				
		try
		{

			String strNext = "";
			char charAtOffset = doc.getChar(actualOffset);
			int _offset = actualOffset;

			if(charAtOffset == '"' || charAtOffset == '\'')
			{
				strNext = strNext + charAtOffset;
				// An existing quote at the cursor shifts the later insertion position by one.
				postApplyInsertionPositionCorrection++;
			}
			else
			{
				strNext = strNext + doc.getChar(--_offset);
			}
			
			//Append space if present at after selection
			if(appendSpace && currentSelectionLength == 0)
			{
				// A space is counted only when the next character is not already a space;
				// otherwise the caret simply moves over the existing one.
				if( ((actualOffset+1) < doc.getLength()) && doc.getChar(actualOffset+1) != ' ')
				{
					strNext = strNext + " ";
					
					if(_offset == actualOffset)
					{
						cursorPos = cursorPos + 1;
					}
				}
				else
					cursorPos = cursorPos + 1;
			}

		}
		catch (Exception e)
		{
		}		
		
		return;
	}

	private void processAttributeInsertion(String displayStr, int actualOffset, IDocument doc) 
	{	
		boolean tagCalledFromScript = false;
		String reservedCarat = "";
		
		if(autoInsertEqualsSign() && autoQuoteAttributes()) 
		{
			// The placeholder is reserved before required attributes are built so the chosen
			// attribute's value gets $1 and later ones follow.
			reservedCarat 		= getNextEditCursorLocation();
		}
		
		if(isAutoInsertRequiredTagAttributes() && (nodeInfo.getNode() != null) && (nodeInfo.getNode() instanceof ITag)){
			ITag tagNode = (ITag) nodeInfo.getNode();
			HashMap<String, String> additionalAttributes = new HashMap<String,String>();
			// The chosen attribute is passed with an empty value so it is not proposed again as
			// required.
			additionalAttributes.put(nodeInfo.getName().toLowerCase(), "");
			
			tagCalledFromScript = isTagInvocationInScript(null);
			
			postApplyInsertionText = createRequiredAttributeString((SimpleNode)tagNode, tagNode.getTagName(), additionalAttributes);
			
			if(postApplyInsertionText != null && postApplyInsertionText.length() > 0){
				if(postApplyInsertionText.charAt(0) != ' ' && !(!appendSpace() && postApplyInsertionText.charAt(0) == '>'))
					postApplyInsertionText = " "+postApplyInsertionText;
				if(autoInsertEqualsSign() && autoQuoteAttributes())
					postApplyCaretPosition = -1;
			}
			
			// At the end of the document the follow-up text lands one position further on.
			if(actualOffset == doc.getLength())
				postApplyInsertionPositionCorrection++;
		}
		
		textToInsert = displayStr;
		int curPosCorrection = 0;
		// Script tag calls need a comma before a new attribute unless one already precedes it;
		// when the display text differs from the proposal, the comma is counted but not prepended.
		if(tagCalledFromScript && insertCommaBeforeTagAttribute(offset, doc)){
			int lenDiff = proposalString.length() - displayStr.length();
			if(lenDiff == 0)
				textToInsert = "," + textToInsert;
			else{
				try {
					changeInOffsetPosDuringProcessing++;
					curPosCorrection++;
				}
				catch (Exception e) {
				}
			}
		}
		
		try{
			if(actualOffset > 0 && !Character.isWhitespace(doc.getChar(actualOffset-1)) 
					&& proposalString.equalsIgnoreCase(textToInsert) && !tagCalledFromScript )
			{
				// A space separates the attribute from a preceding non-whitespace character,
				// outside script calls.
				textToInsert = " " + textToInsert;
			}
		}catch(Exception e){}
		
		this.cursorPos = actualOffset + textToInsert.length() + curPosCorrection;

		if(autoInsertEqualsSign()) 
		{
			textToInsert += "=";
			this.cursorPos = actualOffset + textToInsert.length();
			if(autoQuoteAttributes())
			{
				String autoQuoteCharacter = getAutoQuoteCharacter();
				textToInsert = textToInsert+autoQuoteCharacter+reservedCarat+autoQuoteCharacter;
				if(!autoQuoteCharacter.equals(""))
					this.cursorPos = actualOffset + textToInsert.length() - 1 + curPosCorrection;
			}
			
			
			
		}		
		img = null;
		
		return;
	}	
	
	/*
	 * Checks if given node represents tag call from cfscript 
	 * */
	private boolean isTagInvocationInScript( SimpleNode node ) 
	{
		if(!Utils.isCF11())
			return false;
		
		if(nodeInfo.getNodeType() == NodeInfo.NODE_TAG_IN_SCRIPT && nodeInfo.getName().toLowerCase().startsWith("cf"))
			return true;
		
		if(node == null)
			node = nodeInfo.getNode();
		
		if((node != null) && (node instanceof ASTcftag) && Utils.isCF11()) {
			ASTcftag tagNode = (ASTcftag) node;
			String tagName = tagNode.getTagInvocationName();
			
			if(tagName == null)
				tagName = tagNode.getTagName();
			
			if(tagName != null)
				tagName = tagName.toLowerCase();
			
			if(tagNode.isTagInvocationInScript() && tagName != null && tagName.startsWith("cf") ) 
				return true;
			else
				return false;
		}
		else
			return false;
	}

	/*
	 * Checks whether a comma has to be inserted before the attribute at given offset.
	 * No comma is inserted if the tag has no attributes or a comma already precedes the offset.
	 * */
	private boolean insertCommaBeforeTagAttribute(int offset, IDocument doc) {

		SimpleNode node = nodeInfo.getNode();
		if((node != null) && (node instanceof ASTcftag) && Utils.isCF11()) {
			ASTcftag tagNode = (ASTcftag) node;
			try{
				
				// A tag with no attributes yet needs no comma.
				if(! tagNode.getAttrNames().hasMoreElements() )
					return false;

				int tagEndOffset = node.getStartToken().getActualEndColumnOffset();
				int i = offset;
				char ch;
				// Walks back from the offset to the end of the tag name; the first non-whitespace
				// character decides, and reaching the tag name itself also needs a comma.
				while(--i >= tagEndOffset) {				
					ch = doc.getChar(i);
					if(Character.isWhitespace(ch)){
						continue;
					}
					else if(ch == ',') {
						return false;				
					}
					else {
						return true;
					}
				}
				return true;
			}
			catch (Exception e) {
				return false;
			}
		} 
		else {
			return false;
		}
	}	
	
	/*
	 * This method contains logic responsible for selection of actual function arguments
	 * based on the argument selection index of the proposal.
	 */
	private void setFunctionArgSelection(int actualOffset, String proposalStr)
	{
		int argIndex =  nodeInfo.getArgSelectionIndex();
		
		if (argIndex < 1) {
			// With no argument index the caret lands one character before the end, inside the
			// closing parenthesis of a call like "f()".
			cursorPos = actualOffset + textToInsert.length() - 1;
			return ;
		}
		
		int selectionStart = -1;
		int selectionLength = -1;
		int argStartIndex = proposalStr.indexOf('(');
		
		if(argStartIndex > 0)
		{
			String argString = proposalStr.substring(argStartIndex+1);
			int fromIndex = 0;
			int i = 1;
			while (i< argIndex )
			{
				// Each step moves just past the next comma; if no comma is left, indexOf returns
				// -1 and fromIndex falls back to 0.
				fromIndex = argString.indexOf(',', fromIndex) + 1;
				i++;
			}
			
			// The search starts one character in so a comma at fromIndex is not taken as the
			// argument's end.
			int toIndex = argString.indexOf(',', fromIndex+1);
			selectionStart = argStartIndex + fromIndex + 1;
			
			if(toIndex > 0)
				selectionLength = toIndex - fromIndex;
			else
				selectionLength = proposalStr.length()-selectionStart-1;
		}

		if(selectionStart>=0 && selectionLength>=0)
		{
			cursorPos = actualOffset + selectionStart;
			this.selectionLength = selectionLength;
		}
		else
		{
			cursorPos = actualOffset + textToInsert.length() - 1;
		}		
	
		return ;
	}
	
	/*
	 * Wraps the text to insert in quotes if required, appends the suffix
	 * and adjusts the cursor position. Returns the caret offset difference.
	 */
	private int  processQuoteAndSuffix (int actualOffset,IDocument doc, int caretOffsetfDiff, boolean appendSpaceAfterEndQuote)
	{
		int offsetOfEndQuote=0;
		String textBeforeEndQuote = "";
		if(nodeInfo.isRequiresQuote())
		{		
			final Object[] resultArray = wrapTextInQuote(textToInsert, nodeInfo.getName(), actualOffset, doc, appendSpaceAfterEndQuote);
			String oldTextToInsert = textToInsert;
			textToInsert = (String)resultArray[0];
			offsetOfEndQuote = (Integer)resultArray[1];
			caretOffsetfDiff = (Integer)resultArray[2];
			if(resultArray[3] != null)
				textBeforeEndQuote = (String)resultArray[3];
			
			// When only a prefix quote was added (no end quote found in the document), the caret
			// moves right by the added characters to stay after the inserted text.
			if(textToInsert.length() > oldTextToInsert.length() && offsetOfEndQuote < 0){
				cursorPos += (textToInsert.length()-oldTextToInsert.length()); //It is due to potision of quote from where insertion takes place.
			}
			// The proposal offset itself moves by the caret difference, so a later apply or text
			// edit uses the shifted offset.
			offset += caretOffsetfDiff;
		}
		cursorPos += caretOffsetfDiff;

		int possibleNewOffset = 0;
		if(textToInsert != null && textToInsert.length() > 0 && offsetOfEndQuote > 0){
			// When an end quote already exists, the caret is placed just past it: e.g. quote at 40
			// and 5 inserted chars gives 46, used only if larger than the current caret.
			possibleNewOffset = (offsetOfEndQuote + textToInsert.length() + 1);
		}
		if (possibleNewOffset > cursorPos) {
			cursorPos = possibleNewOffset;
		}

		
		if(nodeInfo.getAppendSuffix() != null)
		{
			
			textToInsert += textBeforeEndQuote + nodeInfo.getAppendSuffix();
			cursorPos += nodeInfo.getAppendSuffix().length() + textBeforeEndQuote.length();
			caretOffsetfDiff +=textBeforeEndQuote.length();
		}
		
		cursorPos += nodeInfo.getIncrementCaretPosition();
				
		return caretOffsetfDiff;
	}
	
	/*
	 * Returns an Object array: 
	 * Object array [0] : NewDisplayString
	 * Object array [1] : Offset of the end quote, -1 if it is not found
	 * Object array [2] : The differnce of the cursor offset if prefix quote is inserted. 
	 * Object array [3] : text after the replacement string(till the end quote found, if it is found).
	 */
	private Object[] wrapTextInQuote(String displayStr, String propsalStr, int offset, IDocument doc, boolean appendSpaceAfterEndQuote)
	{
		boolean prefixQuote = true;
		boolean suffixQuote  = true;
		
		if (displayStr.trim().startsWith("\"") || displayStr.trim().startsWith("\'")){
			prefixQuote = false;
		}
		if(displayStr.trim().endsWith("\"") || displayStr.trim().endsWith("\'")){
			suffixQuote = false;
		}
		
		int offsetOfEndQuote = -1;
		final StringBuffer textBeforeEndQuoteBuf = new StringBuffer();
		char firstQuoteChar ='\0';
		try{						
			SimpleNode node = nodeInfo.getNode();
			//Search the preceeding quotes. Regard white space and ',' as the limit char
			if(prefixQuote){
				// Scans backward from the offset to find an opening quote; whitespace, or a comma
				// inside function parameters or a script tag call, ends the search.
				for(int i=offset-1; i >= 0; i--){
					char ch = doc.getChar(i);
					if(Character.isWhitespace(ch)){ //Break when a white space is encountered
							break;
					}
					else if( ( node instanceof ASTfuncparams || (node instanceof ASTcftag 
							&& ((ASTcftag)node).isTagInvocationInScript() ))
							&& ch == ',' ) {
						break; // Break if "," preceeds and node is of type ASTfuncparams
					}else if(ch == '"' || ch == '\''){
						firstQuoteChar = ch;
						prefixQuote = false;
						break;
					}
				}
			}
			
			//Search for the succeeding lying quotes, regard tab, white space and (for under func params) ',' as the limit char
			if(suffixQuote){
				final int len = doc.getLength();
				// Scans forward to an existing closing quote; the characters passed over, with the
				// quote itself, are returned so they can be appended after the suffix.
				for(int i=offset; i < len; i++){
					char ch = doc.getChar(i);
					if(Character.isWhitespace(ch)){ //Break when a white space is encountered
						break;
					}
					else if ((nodeInfo.getNode() instanceof ASTfuncparams) && (ch == ',')){
						break;
					}
					else if(ch == '"' || ch == '\'' ){
						suffixQuote = false;
						offsetOfEndQuote = i;
						textBeforeEndQuoteBuf.append(ch);
						break;
					}
					else{
						textBeforeEndQuoteBuf.append(ch);
					}
				}
			}
		}catch (Exception e){}
		
		String textBeforeEndQuote = null;
		if(offsetOfEndQuote >= 0){
			textBeforeEndQuote = textBeforeEndQuoteBuf.toString();
		}
		
		int caretOffsetDiff = 0;
		if(prefixQuote)
		{
			if(propsalStr.toLowerCase().startsWith(displayStr.toLowerCase()) && !displayStr.equals("")){
				displayStr = "\"" + displayStr;
			}
			else{
				// Typed text that does not prefix the proposal is replaced by the full proposal;
				// the caret difference is negative by the length gap, e.g. typed 3 chars, proposal
				// 8 chars gives -5.
				caretOffsetDiff = displayStr.length() - propsalStr.length();
				displayStr = "\"" + propsalStr;
			}
		}

		
		if(suffixQuote){
			if(firstQuoteChar == '\''){
				displayStr = displayStr + "'";
			}
			else{
				displayStr = displayStr + "\"";
			}
			if(appendSpaceAfterEndQuote){
				displayStr = displayStr + " ";
			}
		}
		
		return new Object[]{displayStr, offsetOfEndQuote,caretOffsetDiff,textBeforeEndQuote};
	}
	
	private String getAutoQuoteCharacter()
	{
		return PreferencesManager.getActivePreferences().getCodeAssist().getQuoteCharacter();
	}
	
	private boolean autoQuoteAttributes()
	{
		return PreferencesManager.getActivePreferences().getCodeAssist().autoQuoteAttribute ;
	}
	
	private boolean autoInsertEqualsSign()
	{
		return PreferencesManager.getActivePreferences().getCodeAssist().insertEqualSign;
	}
	
	private boolean appendSpace() 
	{
		return PreferencesManager.getActivePreferences().getCodeAssist().appendSpace;
	}
	
	private boolean isAutoInsertRequiredTagAttributes() {
		return PreferencesManager.getActivePreferences().getCodeAssist().isAutoInsertTagAttributes();
	}
	
	private boolean insertClosingTagOnNewLine() 
	{
		return PreferencesManager.getActivePreferences().getCodeAssist().insertClosingTagOnNewLine;
	}
	
	private boolean indentTag() 
	{
		return true;
	}

	private boolean insertEndTag() 
	{
		return PreferencesManager.getActivePreferences().getCodeAssist().autoCloseTag;
	}
		
	// ICompletionProposal METHODS	
		
	@Override
	public String getAdditionalProposalInfo()
	{
		return nodeInfo.getHelp();
	}

	@Override
	public IContextInformation getContextInformation()
	{
		return contextInfo;
	}

	@Override
	public String getDisplayString()
	{
		return displayString;
	}

	@Override
	public Image getImage(){	
		return null;
	}

	@Override
	public Point getSelection(IDocument document) 
	{
		// The point holds the caret offset and selection length, not a range end.
		return new Point(cursorPos, selectionLength);
	}

	public String getFileLocation() {return "";}

	public String getReplaceString() {return "";}

	public boolean isDefaultSelection() {return defaultSelection;}

	public boolean isSuggestedSelection() {return suggestedSelection;}

	public void setDefaultSelection(boolean defaultSelection) {this.defaultSelection = defaultSelection;}

	public void setSuggestedSelection(boolean suggestedSelection){this.suggestedSelection = suggestedSelection;}

	public int getReplacementLength() {return 0;}
	
	// ENDS : ICompletionProposal METHODS
	
	private ICompletionProposal[] getComponentListProposals(){
		return new ICompletionProposal[0];
	}
	
	/********************************************************
	 * SELECTION EVENT LISTNER
	 ********************************************************/
	public void selected(ITextViewer viewer, boolean smartToggle) {}
	/**
	 * Considered to be a focus Loss of the proposal
	 */
	public void unselected(ITextViewer viewer)
	{
	}

	/*******************************************************
	 * VERIFY KEY LISTENER
	 *******************************************************/
	public boolean validate(IDocument document, int offset, DocumentEvent event)
	{
		boolean ret = validateHelper(document, offset, event);
		if ( ! ret && isDefaultSelection()){
			setDefaultSelectionSet(false);
			setDefaultSelection(false);
		} else if ( ! isDefaultSelectionSet() && ret) { // Do not add if this proposal is not to be added for validation.
			// The default selection flag is static, so only the first matching proposal among all
			// instances becomes the default until the flag is reset by a failing validation or a
			// new proposal being built.
			if( filteredText != null && nodeInfo.getName().toLowerCase().startsWith(filteredText)){
				setDefaultSelectionSet(true);
				setDefaultSelection(true);
			}
		}
		return ret;
	}
	
	/**
	 * Method validate called on each keystoke. 
	 * @param document
	 * @param offset
	 * @param event
	 * @return boolean True if string in this proposal matches with the charcters being typed by user, false otherwise
	 */
	public boolean validateHelper(IDocument document, int offset, DocumentEvent event)
	{			
		if (displayString == null || event == null || event.getText() == null) {
			return false;
		}
		String eventText = event.getText().toLowerCase();
		final String tmpProposalString = displayString.toLowerCase();
		
		if( tmpProposalString.indexOf(eventText) < 0 ) {
			return false;
		}
		
		//Validate End tag proposal by comparing the event text.
		char tmpChar = '\0';
		int nodeOffset = this.offset;
	
		try{
			// Leading line breaks at the stored offset are skipped so a proposal anchored at an
			// end of line still measures the typed text from the first real character.
			while(nodeOffset < document.getLength() && ((tmpChar = document.getChar(nodeOffset)) == '\n' || tmpChar == '\r')){
				nodeOffset++;
			}
		}catch(Exception e) {
				 
		}
		// The scan start is pulled back by the shift offset so the typed prefix (e.g. "cfou" with
		// shift 4) becomes the event text compared against the display string, not just the last
		// keystroke.
		nodeOffset -= (nodeInfo.getShiftOffset());
		if(nodeOffset <= offset) {
			try{
				StringBuffer tmpBuf = new StringBuffer();
				for(int i=nodeOffset ; i< offset; i++) {
					tmpBuf.append(document.getChar(i));
				}
				eventText = tmpBuf.toString().toLowerCase();
			}catch(Exception e){
			}
		}
		// A proposal whose display string is no longer than its shift offset cannot match any
		// typed text; with no typed text every proposal passes.
		if( eventText.length() > 0 && (nodeInfo.getShiftOffset()) < tmpProposalString.length() ){
			if( CodeAssistFilterUtil.isValidProposal( tmpProposalString, eventText )  ){
				return true;
			}
		}else if( eventText.length() == 0 ) {
			return true;
		}
		return false;		
	}	
	
	public boolean isDummyProposal() {
		return (type == DUMMY_PROPOSAL_TYPE);
	}
	
	public SimpleNode getNodeAtCursor( ) {
		return nodeFoundAtCursor;
	}
	
	private void fixProposalCase( int actualOffset, int shiftOffset, IDocument doc, String displayString )
	{
		boolean incfclient = false;
		if(nodeInfo != null && nodeInfo.getNode() != null){
			
			incfclient = false;
		}
		
		try {
			String newDisplayStr = "";
			int startOffset = actualOffset - shiftOffset;
			
			newDisplayStr = CommonEditorUtils.trimQuotes(displayString, false);
			
			String textToReplace = newDisplayStr.substring(0, shiftOffset);
			
			int lenthToReplace = textToReplace.length();
			
			doc.get(startOffset, lenthToReplace);
					
		} catch (Exception e) {
			//No need to handle this exception as function should return proper value
		}		
	}
	
	// VERIFY KEY LISTENER ENDS 
	
	public NodeInfo getNodeInfo() { return nodeInfo; }

	public void setAutoInsertable(boolean autoInsert) { autoInsertable = autoInsert; }

	public boolean isSeperatorProposal() { return seperatorProposal; }

	public void setSeperatorProposal(boolean seperatorProposal) { this.seperatorProposal = seperatorProposal; }
	
	
	/*
	 * Returns the entered text used to filter this proposal,
	 * or an empty string if none was set.
	 */
	@Override
	public String getFilteredText() 
	{
		if(filteredText == null)
			return "";
		
		return filteredText;
	}
	
	public void setFilteredText(String filteredText) {
		this.filteredText = filteredText;
	}

	private static void setDefaultSelectionSet(boolean defaultSelectionSet) {
		CFMLCompletionProposal.defaultSelectionSet = defaultSelectionSet;
	}

	private static boolean isDefaultSelectionSet() {
		return defaultSelectionSet;
	}

	public int getLineNum() {
		// The stored line number is one-based; the edit positions are zero-based.
		return lineNum - 1;
	}

	public int getLineOffset() {
		return lineOffset;
	}

	@Override
	public TextEdit getTextEdit() {
		return textEdit;
	}

	public void setCompletionKind(CompletionItemKind method) {
		completionItemKind = method;
	}

	@Override
	public CompletionItemKind getCompletionItemKind() {
		return completionItemKind;
	}
	
	@Override
	public List<TextEdit> getAdditionalTextEdit(){
		return additionalTextEdit;
	}
	
	public String getTextToInsert(){
		return textToInsert;
	}
	
	private void triggerNextCodeAssist() {
		command = new Command();
		command.setCommand("editor.action.triggerSuggest");
	}
	
	private void triggerTab() {
		command = new Command();
		command.setCommand("jumpToNextSnippetPlaceholder");
	}
	
	@Override
	public Command getCommand() {
		return command;
	}

}
