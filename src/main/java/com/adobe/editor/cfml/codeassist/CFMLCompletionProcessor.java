/*
 * Answers CFML completion and parameter-hint requests against the parsed DOM of the current
 * editor's document. A request's LSP position becomes a document offset. The recursive helper may
 * move that offset back past trailing whitespace, finds the DOM node there and asks the
 * CFMLDOMManager for proposals. If that finds nothing, it tries a chain of fallbacks: tag end,
 * after '>' or '<', inside hashes, SQL in a query body, cfscript. Results are flattened so that
 * names matching a category's filter text come first. After each pass, the node saved in
 * CodeAssistProposalsThreadLocal drives the function or script-tag context that
 * computeContextInformation later returns from lastFunctionInfo.
 */
package com.adobe.editor.cfml.codeassist;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.JsonRpcHelpers;
import com.adobe.editor.cfml.model.CFMLDOMManager;
import com.adobe.editor.cfml.model.CFMLDOMUtils;
import com.adobe.editor.cfml.model.CFMLDictionaryManager;
import com.adobe.editor.cfml.model.FunctionInfo;
import com.adobe.editor.cfml.model.NodeInfo;
import com.adobe.editor.cfml.parser.Utils;
import com.adobe.editor.cfml.parser.generated.ASTcfscript;
import com.adobe.editor.cfml.parser.generated.ASTcftag;
import com.adobe.editor.cfml.parser.generated.ASTcomponent;
import com.adobe.editor.cfml.parser.generated.ASTfuncparams;
import com.adobe.editor.cfml.parser.generated.ASTpcdata;
import com.adobe.editor.cfml.parser.generated.ASTstart;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.Token;
import com.adobe.editor.cfml.preferences.PreferencesManager;
import com.adobe.editor.common.utils.CommonEditorUtils;
import com.adobe.editor.contribution.CFBContributionUtils;
import com.adobe.editor.contribution.IDatabaseContributor;
import com.adobe.editor.contribution.SQLCodeAssistContributionContext;
import com.adobe.ide.coldfusion.dictionary.Function;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.lsp4j.CompletionContext;
import org.eclipse.lsp4j.CompletionItemKind;
import org.eclipse.lsp4j.CompletionTriggerKind;
import org.eclipse.lsp4j.Position;

public class CFMLCompletionProcessor { 
	
	/**
	 * True only when the current editor's completion context comes from a trigger character, not
	 * an explicit invocation, and that character is in getAutoActivationCharacters. For example,
	 * typing '.' gives true, while an Invoked request or a '\n' trigger gives false.
	 */
	public static boolean isAutoActivated(){
		CompletionContext context = CFMLEditorContext.getCurrentEditor().getCompletionContext();
		
		if(context == null){
			return false;
		}
		
		if(context.getTriggerKind() == CompletionTriggerKind.Invoked){
			return false;
		}
		
		String character = context.getTriggerCharacter();
		if(character == null){
			return false;
		}
		
		if(!getAutoActivationCharacters().contains(character)){
			return false;
		}
		
		return true;
	}

	/**
	 * Tab-width string of spaces, built once on the first isTagEnd call and shared by all
	 * instances; it is not rebuilt if the tab width changes later.
	 */
	private static String tabStr = null;

	public void dispose()
    {
    }

    /*
     * for remembering previous autoActivation value 
     */
	int prevOffset = -1;
	boolean prevAutoActivatedFlag = false;
		
	/*
	 * This is the previous CA function info calculated.
	 */
	private FunctionInfo lastFunctionInfo = null;
	
	
	/*
	 * whether the completion proposal window is displayed
	 */
	private boolean completionProposalWindowDisplayed = false;
	
	private IContentAssistant contentAssistant = null;
	/**
	 * When true, each completion request with a non-backspace trigger character increments
	 * caRepetition.
	 */
	boolean categorizeProposals = true;
	
	// reference to the context validator
	CFMLContextInformationValidator contextValidator = null;
	
	/**
	 * Delimiters handed to CommonEditorUtils.getPrefixAtOffset when taking the typed prefix inside
	 * cfscript.
	 */
	private static final char[] delimsForCFScriptPrefix = {' ', '\t', '(', ')', '-', '{', '}'};
    
    /**
     * Converts the LSP line and character into a document offset and stores it as the invocation
     * offset before delegating. Auto-activated requests return null when the auto-activation
     * preference is off.
     */
    public ICompletionProposal[] computeCompletionProposals(String uri, Position position){
    	boolean autoActivated = CFMLCompletionProcessor.isAutoActivated();
    	if (autoActivated) {
        	try {
        		// Any failure while reading preferences is swallowed, so the request goes on as if
        		// auto activation were enabled.
        		if( (PreferencesManager.getActivePreferences().getCodeAssist().autoActivation == false)){
                	return null;
                }
			} catch (Exception e) {
			}
        }
		
    	IDocument doc = CFMLEditorContext.getCurrentEditor().getDocument();
    	ContentAssistInfo caInfo = new ContentAssistInfo();
    	caInfo.setOffsetAtInvocation(JsonRpcHelpers.toOffset(doc, position.getLine(), position.getCharacter()));
    	return computeCompletionProposalsHelper(doc, uri, autoActivated, caInfo);
    }
    

    /**
     * Clears lastFunctionInfo first, so a parameter hint from an earlier request can never survive
     * a pass that finds no function context. Then starts the recursion with offset equal to
     * originalOffset and depth 0.
     */
    public ICompletionProposal[] computeCompletionProposalsHelper(IDocument doc, String uri,
            boolean autoActivated, ContentAssistInfo caInfo){
    	
		//resetting last function info here
		lastFunctionInfo = null;
            
    	int offset = caInfo.getOffsetAtInvocation();
        ICompletionProposal[] proposals = computeCompletionProposalsHelper(doc, uri, 
        				offset, autoActivated, offset, 0 /*count for recursive call*/, caInfo);
        
        if(categorizeProposals){
	        CFMLEditorContext currEditor =	CFMLEditorContext.getCurrentEditor();
			if(currEditor !=  null && currEditor.completionContext != null){
				String lastKeyEvent = currEditor.completionContext.getTriggerCharacter();
				// caRepetition is also copied into each CodeAssistContext and read back
				// afterwards, so the DOM manager can change the count between requests.
				if((lastKeyEvent!=null) && !lastKeyEvent.equals("\b"))
					caRepetition++;		//count of how many times to be called
			}
        }
		
		// Must run after the proposal pass, because it reads the node that pass stored with
		// setMatchedNode. A true return means no function context applies, so the node, the
		// parameter index and lastFunctionInfo are cleared together.
		boolean resetFunctionInfo = processContextInformation(doc, uri, offset);
		if(resetFunctionInfo){
			CodeAssistProposalsThreadLocal.setMatchedNode(null);
			CodeAssistProposalsThreadLocal.setParamIndex(-1);
			lastFunctionInfo = null;
		}
        return proposals;
    }
	
    /**
     * Starts at -1; it is changed both here and by the DOM manager through
     * CodeAssistContext.numRepetition.
     */
    int caRepetition = -1;

     /**
     * let CA invoked at caller (offset specified) be in following position/context : <tag name = "xyz">select |</tag>
     * in such cases, we should fetch CA in context of tag, rather than pcdata(tag body text)+endtag, but also consider effective offset
     * for offset , originalOffset is invocation offset - i.e. after space - i.e. |
     */    
    public ICompletionProposal[] computeCompletionProposalsHelper(IDocument doc, String uri, 
    			int offset, boolean autoActivated, int originalOffset, int recurseCount, 
    			ContentAssistInfo caInfo){
    	
    	// Proposals placed in the holder before this call are returned as they are and then
    	// cleared, which skips the whole DOM lookup for that one request.
    	ICompletionProposal[] proposals = CodeAssistProposalsThreadLocal.getCodeAssistProposals();
        if (proposals != null) {
            CodeAssistProposalsThreadLocal.setCodeAssistProposals(null); // so that it's only used once
            return proposals;
        }
        
        prevOffset = offset;
        prevAutoActivatedFlag = autoActivated;
        
        try {
			// At the real invocation offset, a '/' that is not part of "</" (for example "<br/|")
			// yields no proposals, while "</|" falls through to end-tag handling. The offset > 1
			// guard keeps offset - 2 inside the document.
			if ((offset == originalOffset) && (offset > 1) && (doc.getChar(offset - 1) == '/') && (doc.getChar(offset - 2) != '<')) {
			    return null;
			}
		}
		catch (Exception ignore) {}
		
		try{
	        //first check whether we are on end of line
    		int docLength = doc.getLength();
	        // lineNum is 1-based here, while the IDocument APIs are 0-based, hence the +1 and the
	        // later -1 conversions.
	        int lineNum = doc.getLineOfOffset(offset) + 1;
	        //recurse through CA for previous line if offset is last char of line/new line
	        //do not do this check if lineNum is 1 i.e. first line (nothing to do above first line)
	        if((lineNum > 1)){
	        	int actualLineNumAtOffset = (lineNum - 1);
	        	int lineBeginOffset = doc.getLineOffset(actualLineNumAtOffset);
	        	int atualOffset = offset;
	    		int ajustedOffsetForNewLine = offset;
	    		// On an empty last line the line start equals the document length; both positions
	    		// are pulled back one so getChar stays in range.
	    		if(lineBeginOffset >= docLength){
	    			lineBeginOffset = docLength - 1; atualOffset = docLength - 1;
	    		}
	        	boolean isWhiteSpacesOnLineBeforeOffset = true;
	            
	            ajustedOffsetForNewLine = atualOffset;
        		// If the cursor sits just after a line break, the adjusted offset steps back over
        		// it, and the whitespace-only flag stays true so the recursion below always runs.
        		if( (atualOffset > 1) && (doc.getChar(atualOffset - 1) == '\n') || (doc.getChar(atualOffset - 1) == '\r') ){
	            	ajustedOffsetForNewLine--;
	            }
        		else {
		        	//check whether any characters other than white spaces on this line before current offset - if there are chars, return this offset only
	            	for(int i = lineBeginOffset; i < offset && i <= docLength -1;i++){
	            		if(!Character.isWhitespace(doc.getChar(i))){
	            			isWhiteSpacesOnLineBeforeOffset = false;
	            			break;
	            		}
	            	}	    		        		
        		}
	        	
	        	if(isWhiteSpacesOnLineBeforeOffset)
	        		{
		            int i = ajustedOffsetForNewLine - 1;
		        	//make caInfo offset to point to same no. of spaces
		        	if(i >= doc.getLength()){
		        		i = doc.getLength() - 1;
		        	}
		        	for(; (i >= 0) && (Character.isWhitespace(doc.getChar(i))); i--);
		        	return computeCompletionProposalsHelper(doc, uri, i + 1, autoActivated, atualOffset, 
		        			++recurseCount /*count for recursion depth*/, caInfo);
	        	}
	        }
	        	
	        // Only the first two values, the offset in the line and its trimmed form, feed the DOM
	        // lookup below.
	        int lineOffsets[] = CFMLDOMUtils.getLineOffsetFromDocOffset(doc, offset);
	        int lineOffset = lineOffsets[0];
	        int trimmedLineOffset = lineOffsets[1];
	        int actualLineOffset = lineOffsets[2];
	        int actualTrimmedLineOffset = lineOffsets[3];  
	        
	        int nextLineOfset = -1;
	        try{
	        	// getLineOffset is 0-based, so lineNum + 1 names the line two below the 0-based
	        	// cursor line. When that line does not exist the value stays -1, and the text runs
	        	// to the end of the document.
	        	nextLineOfset = doc.getLineOffset(lineNum + 1);
	        }catch(BadLocationException ble){		        	
	        }
	        
	        String lineText = null;
            int regionOffset = doc.getLineInformationOfOffset(offset).getOffset();
            if (nextLineOfset > 0) {
                lineText = doc.get(regionOffset, (nextLineOfset - regionOffset));
            }
            else {
                lineText = doc.get(regionOffset, (doc.getLength() - regionOffset));
            }
	        
            // The DOM manager comes from the gateway's per-document cache; without one there is no
            // parsed model, so no proposals are returned.
            CFMLDOMManager domManager = CFLanguageServerGateway.getDefault().getCFMLDOMCache().getDOMManager(doc);
            if(domManager == null){ return null;}
	        
	        // caInfo keeps the unexpanded line text; only the local copy has its tabs replaced
	        // below.
	        caInfo.offset = offset;
	        caInfo.originalOffset = originalOffset;
	        caInfo.lineOffset = lineOffset;
	        caInfo.trimmedOffset = trimmedLineOffset;
	        caInfo.lineNum = lineNum;
	        caInfo.lineText = lineText;
	        
	        lineText = lineText.replaceAll("\t", CFLanguageServerGateway.getDefault().getTabReplacementString());
            SimpleNode node = domManager.getElementAt(lineNum, lineOffset, trimmedLineOffset);
            
            SimpleNode nodeAtLocation = node;
            
            boolean inCFScriptBlock = false;	        
            if(nodeAtLocation != null){
            	// With a node, the script check uses that node. Without one, an enclosing cfscript
            	// or cfcomponent node found by location counts as script context.
            	inCFScriptBlock = CFMLDOMUtils.isInScriptBlock(nodeAtLocation, lineNum, offset);
            }
            else{
	            // no node here: check for an enclosing cfscript block or cfcomponent
	            inCFScriptBlock = ((CFMLDOMUtils.getNodeAtLocation(domManager.getParser(), lineNum, offset, ASTcfscript.class, "cfscript") != null)
	            		|| (CFMLDOMUtils.getNodeAtLocation(domManager.getParser(), lineNum, offset, ASTcomponent.class, "cfcomponent") != null));
            }

            boolean allowTagsInCFScript = inCFScriptBlock;
            // Tags are offered inside script only when Utils.isCF11() is true.
            if(inCFScriptBlock && !Utils.isCF11()){
            	allowTagsInCFScript = false;
            }
            
            // Saved for processContextInformation, which runs after this method returns.
            CodeAssistProposalsThreadLocal.setMatchedNode(node);
            
	        CodeAssistResult result = null;
	        
	        Token endToken = null;
	        if(node != null){
	        	endToken = node.getActualEndToken();
	        	
	        	//if cursor invocation is at | : <tag name = "xyz">select |</tag>
	    		//offset is not originalOffset, recurseCount is 0 and node's parent is not "start": use the parent node
	    		if((offset != originalOffset) && (recurseCount == 0) && (node.jjtGetParent() != null) && ( !(node.jjtGetParent() instanceof ASTstart ) ) ){
	    			node = (SimpleNode)node.jjtGetParent();
	    		}
	    		boolean getCFMLContentAssist = true;
	    		lineText = lineText.replaceAll("\t", CFLanguageServerGateway.getDefault().getTabReplacementString());
	    		
	    		if(getCFMLContentAssist){
	    			
	    			int lineOffsetAtActivation = lineOffset;
	    			int lineNumAtActivation = lineNum;
	    			// When whitespace skipping moved the working offset, the activation line and
	    			// in-line offset are recomputed from the real invocation offset. The context
	    			// therefore carries both where proposals are computed and where the user
	    			// typed.
	    			if(offset != caInfo.offsetAtInvocation){
	    				int[] offsets = CFMLDOMUtils.getLineOffsetFromDocOffset(doc, caInfo.offsetAtInvocation);
	    				lineOffsetAtActivation = offsets[0];
	    				lineNumAtActivation = doc.getLineOfOffset(caInfo.offsetAtInvocation) + 1;
	    			}
	    			
	    			CodeAssistContext ctx = new CodeAssistContext(node, lineNum, lineOffset, 
	    					trimmedLineOffset, lineText, autoActivated, lineNumAtActivation, lineOffsetAtActivation, caInfo.offset);
	    			ctx.numRepetition = caRepetition;
	    			ctx.setIncfScript(inCFScriptBlock);
	    			ctx.setAllowTagsInScript(allowTagsInCFScript);
	    			ctx.setDocOffsetAtInvocation(caInfo.offsetAtInvocation);
	    			result = domManager.getContentAssist(ctx);
	    			// getContentAssist may update numRepetition, so it is copied back to persist
	    			// into the next request.
	    			caRepetition = ctx.numRepetition;
	    			caInfo.statusMessage = ctx.statusMessage;
	    		}
	        }
	        
            // a dummy result carries ready-made proposals
            if(result != null && result.isDummy && result.dummyObject != null)
            {
            	// A dummy result carries a ready-made proposal array that bypasses conversion.
            	return (ICompletionProposal[])result.dummyObject;
            }

	        boolean isEndTag = false;
	        // An end token whose image is "</" means the node is an end tag, which sends it to the
	        // fallback handling below.
	        if(endToken != null && endToken.image != null && endToken.image.equals("</")){
	        	isEndTag = true;
	        }
	        	
	        if((node == null || (node instanceof ASTpcdata) || isEndTag)
	        		&& result == null)
	        {
	        	// Trailing whitespace after the "</" name means the name is finished, so no
	        	// tag-end proposals are made. For "</cfo", tagEnd is "cfo" and the manager
	        	// completes closing tags from it.
	        	String tagEnd = isTagEnd(lineText, lineOffset);
	        	if(tagEnd != null){
	        		if(tagEnd.length() > 0 && Character.isWhitespace(tagEnd.charAt(tagEnd.length() - 1))){
	        			result = null;
	        		}else{
		        		CodeAssistContext ctx = new CodeAssistContext(node, lineNum,lineOffset, trimmedLineOffset, lineText, autoActivated, lineNum, lineOffset, caInfo.offset);
		        		ctx.numRepetition = caRepetition;
		        		result = domManager.getContentAssisForTagEnd(tagEnd, ctx);
		        		caInfo.statusMessage = ctx.statusMessage;
	        		}
	        	}
	        	// A '>' right before the cursor asks for a matching closing tag and replaces any
	        	// tag-end result above. A '<' asks for the tag list with an empty prefix, except
	        	// inside cfscript.
	        	if(doc.getChar(offset - 1) == '>'){
	        		CodeAssistContext ctx = new CodeAssistContext(node, lineNum, lineOffset, trimmedLineOffset, lineText, autoActivated, lineNum, lineOffset, caInfo.offset);
	        		ctx.numRepetition = caRepetition;
	        		result = domManager.getProposalForClosingTagAfterStartTag(ctx);
	        		caInfo.statusMessage = ctx.statusMessage;
	        	} else if(doc.getChar(offset - 1) == '<'){
	        		//if in cfscript block, no tag proposals
	        		if(!inCFScriptBlock){
	        			result = domManager.getProposalsForCFTags(lineNum, offset, "", offset);
	        		}
	        	}
	        }/*end of condition for either node is pcdata or is end tag and result is null*/
		    
	        // For nodes other than text bodies, an empty result ends the request; only text bodies
	        // and node-less positions reach the later steps.
	        if(node != null && !(node instanceof ASTpcdata) && (result == null || result.isEmpty())){
		        return null;        
		    }
	        	       
	        if(node == null && (result == null || result.isEmpty()))
	        {        	
	        	//then look if offset is with in # #
	            CodeAssistContext ctx = new CodeAssistContext(nodeAtLocation, lineNum, lineOffset, trimmedLineOffset, lineText, autoActivated, lineNum, lineOffset, caInfo.offset);
	            ctx.numRepetition = caRepetition;
	            // Hash-expression proposals are tried first. SQL is consulted only when this
	            // returns null, not when it returns an empty result.
	            result = domManager.getProposalsWithinHash(ctx, offset, false);
	            caRepetition = ctx.numRepetition;
	    		caInfo.statusMessage = ctx.statusMessage;
				if(result == null){
					// if nothing so far check for SQL
					ICompletionProposal[] sqlProposals = getSQLCodeAssistProposals(lineNum, lineOffset, offset, CFMLEditorContext.getCurrentEditor(), domManager, originalOffset);
					if(sqlProposals != null && sqlProposals.length > 0){
						return sqlProposals;
					}
				}
				
		    	// The script fallback runs only when nothing else matched. For auto-activated
		    	// requests, it is skipped when the character at the invocation offset is a line
		    	// break.
		    	if((result == null || result.isEmpty()) && inCFScriptBlock){
	        		boolean getCAForScript = true;
	        		if(autoActivated){
	        			//if auto activated char is NL, we should not return CA
	        			char ch = doc.getChar(ctx.docOffsetAtInvocation); 
	        		    if((ch == '\n' ) || (ch == '\r' )){
	        		    	getCAForScript =  false;
	        		    }
	        		}
	        	    if(getCAForScript){
	        	    	result = domManager.contentAssistHelper.processCAInCFScript(ctx);
	        	    }
		    	}
	        }
	        
            
	        // Results computed while the DOM is rebuilding or after an aborted parse are thrown
	        // away.
	        if(domManager.isParsingAborted() || domManager.isBuildingDOM()){
	            return null;
	        } 	        
	        
        	return caResultToComlpetionProposalArray(
        				result, lineNum, lineOffset, originalOffset, lineText, doc, offset);
	        
		}catch(Throwable exp)
		{
			exp.printStackTrace();
		}
		return null;
    }

     private String getCodeAssistPrefixInCFScriptBlock(IDocument doc, int offset){
    	return CommonEditorUtils.getPrefixAtOffset(doc, offset, delimsForCFScriptPrefix);
    }

    /***
     * get sql code assist proposals for blocks inside query tag body
     */ 
   private ICompletionProposal[] getSQLCodeAssistProposals(int lineNumber, int offsetInLine, int offset,
	    			CFMLEditorContext editor, CFMLDOMManager domManager, int originalOffset){
	   // With SQL assist disabled in preferences, auto-activated requests get no SQL proposals;
	   // explicitly invoked requests still go on.
	   if(!PreferencesManager.getActivePreferences().getCodeAssist().enableSQLCodeAssist){
		   if(isAutoActivated()){
			   return null;
		   }else{
			   if(isAutoActivated()){
				   try {
					   if(editor.getDocument()!=null  && editor.getDocument().getChar(offset - 1) != '.'){
							return null;
						}
				} catch (BadLocationException e) {
				}
			}
		   
	   }
	   }
	   // send along info of offsetInLine(or lineNum) and passage text of query text for query tag in question
      	Object objs[] = CFMLDOMUtils.getServerDatasourceAndSQLTextFromQueryTag(
      			editor, null/*ITextRegion region*/, /*shouldFetchDatasourceDetails*/false);
      	// Expected entries are the server name, the datasource name, the SQL text, the SQL start
      	// offset and the query tag node, in that order.
      	if(objs == null || objs.length < 5){  return null; }
      	
      	String serverName = null;
      	if(objs[0] != null){
      		serverName = objs[0].toString();
      	}
      	String dsName = null;
      	if(objs[1] != null){
      		dsName = objs[1].toString();
      	}
      	String sqlText = null; 
      	if(objs[2] != null){
      		sqlText = objs[2].toString();
      	}
      	
      	int sqlTextStartOffset = (Integer)objs[3];
      	ASTcftag tagNode = (ASTcftag)objs[4];
      	
      	// All four of server, datasource, SQL text and tag are needed before any contributor is
      	// asked.
      	if(serverName  == null || dsName == null || sqlText == null || tagNode == null){ return null; }
      	
      	// get code assist proposals from contributors, if any
      	try{
      		// Without an RDS database contributor there are no SQL proposals.
      		IDatabaseContributor dbContributor = CFBContributionUtils.getRDSDBContributor();
      		if(dbContributor != null){
      			SQLCodeAssistContributionContext context = new SQLCodeAssistContributionContext();
      			context.docText = sqlText;
      			// Offsets passed to the contributor are relative to the start of the SQL text
      			// inside the query body; line numbers are made relative the same way, and offsets in
      			// the line on the SQL's first line are measured from where the SQL starts.
      			context.offset = originalOffset - sqlTextStartOffset;
      			context.selectedDS = dsName;
      			context.selectedServer = serverName;
      			context.lineNum = lineNumber - editor.getDocument().getLineOfOffset(sqlTextStartOffset);
      			// For example, a line starting at 200 with the SQL starting at 215 and the offset
      			// at 230 gives 15.
      			context.offsetInLine = offset - Math.max(sqlTextStartOffset, editor.getDocument().getLineOffset(lineNumber - 1));
      			// The actual values use originalOffset, the position before whitespace skipping.
      			// The in-line offset must be taken while actualLineNum is still absolute; the next
      			// line then rebases it.
      			context.actualLineNum = editor.getDocument().getLineOfOffset(originalOffset) + 1;
      			context.actualOffsetInLine = originalOffset - Math.max(sqlTextStartOffset, editor.getDocument().getLineOffset(context.actualLineNum - 1));
      			context.actualLineNum = context.actualLineNum - editor.getDocument().getLineOfOffset(sqlTextStartOffset); //in query body
      			return dbContributor.getSQLCodeAssitProposals(context);
      		}
      	}
      	catch(Exception allowCodeAssistInOtherServer){
      	}
	return null;
   }
   
   /**
    * Returns the single hint built by the last completion pass, or null when that pass found no
    * function or script-tag context. Its result therefore depends on
    * computeCompletionProposalsHelper having run first.
    */
   public IContextInformation[] computeContextInformation(){
	   if (lastFunctionInfo != null){
		   String functionContextInformation = CFMLProposalContextInformation.crateContextInformation(
				   lastFunctionInfo);

		   CFMLProposalContextInformation contextInfo = new CFMLProposalContextInformation(functionContextInformation, lastFunctionInfo.getAstNode());
		   contextInfo.setParamIndex(lastFunctionInfo.getParamIndex());
		   contextInfo.setFunctionInfo(lastFunctionInfo);
		   	return new IContextInformation[]{contextInfo};
	   }
	   
	   return null;
   }

    /**
     * Unlike getAutoActivationCharacters, this set includes CR and LF but not '>'.
     */
    public char[] getCompletionProposalAutoActivationCharacters(){
        return new char[]{' ', '\r', '\n', '.', '<', '/'};
    }

    public char[] getContextInformationAutoActivationCharacters(){
        return new char[]{',',' ', '='};
    }

    /**
     * Created lazily on first use, then reused by this processor.
     */
    public IContextInformationValidator getContextInformationValidator(){
    	if(contextValidator != null){
    		return contextValidator;
    	}
    	return (contextValidator = new CFMLContextInformationValidator());
    }
    	
	/***
	 * Get the tag end string typed after the last "</" before lineOffset
	 * @param lineStr
	 * @param lineOffset
	 * @return the tag end text, or null if there is none
	 */
	public static String isTagEnd(String lineStr, int lineOffset){
		/*
		 * for tab fix	
		 */
		if(tabStr == null){
			// Tab width is read from the gateway only once; later calls reuse the cached string.
			int tabWidth = CFLanguageServerGateway.getDefault().getTabWidth();
			StringBuffer buf = new StringBuffer();
			for(int i = 0; i < tabWidth; i++){
				buf.append(' ');
			}
			tabStr = buf.toString();
		}
		
		// The line is expanded with the same tab width before lineOffset is used as a column into
		// it.
		lineStr = lineStr.replaceAll("\t", tabStr);
		
		// Finds the last "</" starting at or before lineOffset. It returns null when there is
		// none, "" when the cursor is right after it, and otherwise the characters typed since.
		// For example, "  </cfif" with lineOffset 8 gives "cfif".
		int index = lineStr.lastIndexOf("</", lineOffset);
		if((index < 0) || (index > lineOffset))
			return null;
		else if((index + 2) == lineOffset)
			return "";
		else{
			index += 2;
			StringBuffer buf = new StringBuffer();
			if(index > lineOffset)
				return null;
			for(int i = index; i < lineOffset && (i <= lineStr.length() - 1); i++){
				char ch = lineStr.charAt(i);
				// A quote, '>' or line break between "</" and the cursor means the end tag is
				// closed or the text is not a tag name. For example, "</a>" with lineOffset 4
				// returns null.
				if((ch == '"') || (ch == '\'') || (ch == '>') || (ch == '\n') || (ch == '\r') )
					return null;
				buf.append(ch);
			}
			return buf.toString();
		}
	}
	
	/***
	 * Converts the code assist result into proposals, putting proposals that start with
	 * the category's filter text first
	 */
	private ICompletionProposal[] caResultToComlpetionProposalArray(
			CodeAssistResult caResult, int lineNum, int lineOffset, int originalOffset,
			String lineText, IDocument doc, int docOffset){
		
		if(caResult != null){
			// Collects every whitespace character between the line start and docOffset, line
			// breaks excluded, and hands it to each NodeInfo for insertion formatting.
			StringBuffer whiteSpacesBuffer = new StringBuffer();
			try{
				int lineBeginOffset = doc.getLineOffset(lineNum - 1);
				doc.getLength();
				String tmpTxt = doc.get( lineBeginOffset,
						(docOffset - lineBeginOffset));
				for(int i = 0; i < tmpTxt.length(); i++){
					char ch = tmpTxt.charAt(i);
					if((ch == '\n') || (ch == '\r')){
					}
					else if(Character.isWhitespace(ch)){
						whiteSpacesBuffer.append(ch);
					}
				}
			}
			catch(Exception e){
				// If the document range cannot be read, the leading whitespace of lineText is used
				// instead.
				for(int i = 0; i < lineText.length(); i++){
					char ch = lineText.charAt(i);
					if(!Character.isWhitespace(ch)){
						break;
					}
					else {
						whiteSpacesBuffer.append(ch);
					}
				}
			}
			String whiteSpaceString = whiteSpacesBuffer.toString();
			ArrayList<ICompletionProposal> proposalList = new ArrayList<ICompletionProposal>();
			ArrayList<ICompletionProposal> priorityProposalList = new ArrayList<ICompletionProposal>();
			// Each category's entries are split into two lists by a case-insensitive prefix match
			// on the filter text. For filter "da", "dateAdd" goes ahead of "now", and the order
			// within each list is kept.
			for(int i = 0; i < caResult.resultCategories.size(); i++){
				
				CodeAssistResultCategory cat = caResult.resultCategories.get(i);
				String catFilterText = (cat.filterText != null ? cat.filterText.toLowerCase() : null);
				ArrayList<NodeInfo> nodes = cat.proposalNodes;
				// Categories without nodes contribute their ready-made proposals, matched on the
				// display string rather than the node name.
				if(nodes == null || nodes.size() == 0){
					if(cat.proposals != null){
						for(ICompletionProposal proposal : cat.proposals){
							String displayStr = proposal.getDisplayString();
							if(catFilterText != null && displayStr.toLowerCase().startsWith(catFilterText)){
								priorityProposalList.add(proposal);
							}else{
								proposalList.add(proposal);
							}
						}
					}
					continue;
				}
								
				// Sorting changes the category's own node list using NodeInfo's natural ordering.
				if(cat.sortNodes){
					// sort the proposal nodes in place
					Collections.sort(nodes);
				}
				
				for(int j = 0; j < nodes.size(); j++){
					NodeInfo info = nodes.get(j);
					//set whitespaces
					info.setWhiteSpacesAtLineStart(whiteSpaceString);
					
					// Every proposal is anchored at originalOffset, the real cursor position, even
					// when the DOM lookup used a moved offset.
					CFMLCompletionProposal proposal = new CFMLCompletionProposal(
							info, originalOffset, lineNum, lineOffset);
					
					if(info.isSeperatorNode()){
						proposal.setSeperatorProposal(true);
					}
					
					
					proposal.setAutoInsertable(caResult.isAutoInsertable);
					
					// setting filter text
					proposal.setFilteredText(catFilterText);

					// Only user-defined and built-in function categories are marked as Method
					// completions.
					if((cat.category == CodeAssistResultCategory.UDFS) || 
							(cat.category == CodeAssistResultCategory.BUILT_IN_FUNCTIONS)){
						proposal.setCompletionKind(CompletionItemKind.Method);
					}
					
					proposal.setTextEdit(info.getTextEdit());
					
					if(catFilterText != null && (info.getName().toLowerCase().startsWith(catFilterText))){
						priorityProposalList.add(proposal);
					}
					else{
						proposalList.add(proposal);
					}
				}
			}
			
			// Prefix matches come first, followed by everything else.
			priorityProposalList.addAll(proposalList);
			return priorityProposalList.toArray(new ICompletionProposal[0]);
		}
		
		return null;
	}


    /**
     * The set isAutoActivated checks against; CR and LF are absent, so newline triggers never
     * count as auto-activation.
     */
    public static List<String> getAutoActivationCharacters() {
        return ImmutableList.of(
            " ",
            ".",
            "<",
            "/", 
            ">");
    }



	/**
	 * Builds lastFunctionInfo from the node matched by the last completion pass and returns false
	 * when a function-parameter or script-tag context was found. It returns true when there is no
	 * matched node, no such context, or the cursor is outside the parameter list.
	 */
	private boolean processContextInformation(IDocument doc, String uri, int offset){
		//qualify matchedNode to that of ParamNode if its param node
		SimpleNode matchedNode = CodeAssistProposalsThreadLocal.getMatchedNode();
		
		boolean resetFunctionInfo = true;
        if(matchedNode != null){
        	int lineNum = -1;
        	int offsetInLine = -1;
        	try{
        		// Any failure leaves lineNum or offsetInLine at -1. The final offsetInLine is the
        		// first value from getLineOffsetFromDocOffset, the same kind of value the DOM
        		// lookup used.
        		lineNum = doc.getLineOfOffset(offset) + 1;
        		offsetInLine = offset - doc.getLineOffset(lineNum - 1);
        		
        		int[] tmpAry = CFMLDOMUtils.getLineOffsetFromDocOffset(doc, offset);
        		if(tmpAry != null && tmpAry.length > 0){
        			offsetInLine = tmpAry[0];
        		}
        	}
        	catch(Exception e){
        		
        	}
        	ASTfuncparams paramNode = null;
        	if(!(matchedNode instanceof ASTfuncparams)){
        		SimpleNode tmpNode = CFMLDOMUtils.getParentNodeOfType(matchedNode, ASTfuncparams.class);
        		if(tmpNode == null){
        			// Without an enclosing parameter list, a tag used as a function call in script
        			// is the only remaining source of context.
        			return processTagForContextInformation(matchedNode, lineNum, offsetInLine, offset, doc);
        		}
        		paramNode = (ASTfuncparams)tmpNode;

        		int paramIndex = -1;
        		int i = 0;
        		// The index is set only when the matched node is a direct child; a deeper
        		// descendant leaves the list's earlier index in place. For f(a, b) with the
        		// matched node b, the index is 1.
        		for(; i < paramNode.jjtGetNumChildren(); i++){
        			if(paramNode.jjtGetChild(i) == matchedNode){
	        			paramIndex = i;
	        			break;
	        		}
        		}

        		if(paramIndex >= 0){
        			paramNode.setParamIndex(paramIndex);
        		}
        	}
        	else{
        		paramNode = (ASTfuncparams)matchedNode;
        		//compute the param index if ASTfuncparams has none set
    			if(paramNode.getParamIndex() < 0){
	        		int paramIndex = -1;
	        		int i = 0;
	        		for(; i < paramNode.jjtGetNumChildren(); i++){
	        			if(CFMLDOMUtils.isOffsetWithinNode((SimpleNode)paramNode.jjtGetChild(i), lineNum, offsetInLine)){
		        			paramIndex = i;
		        			break;
		        		}
	        		}        			
	        			
	    			paramNode.setParamIndex(paramIndex);        				
    			}
        	}
        	
        	if(paramNode !=  null){
	        	boolean offsetInNode = false; 
	        	try{
		        	// A failing position check is treated as the cursor lying outside the list.
		        	if(CFMLDOMUtils.isOffsetWithinNode(paramNode, lineNum, offsetInLine)){ 
		        		offsetInNode = true;
		        	} 
	        	}
	        	catch(Exception withinMismatch){
	        		offsetInNode = false;
	        	}

	        	if(!offsetInNode){
	        		
	        	}
	        	else{
		        	Token endToken = paramNode.getActualEndToken();
		        	// No hint is built when the list's end token has an empty image and its end
		        	// column offset is below offset.
		        	if((endToken != null) && (endToken.image.equals("")) && (endToken.getActualEndColumnOffset() < offset)){
		        		//do not return context information
		        	}else{
		        		CFMLDOMManager domManager = null;
		        		// A missing DOM manager does not stop the hint; createFunctionInfo simply
		        		// receives null.
		        		try { domManager = CFLanguageServerGateway.getDefault().getCFMLDOMCache().getDOMManager(doc); } catch (Exception allowNoDOMManagerYet) {}
		        		
	        			lastFunctionInfo = CFMLDOMUtils.createFunctionInfo(paramNode, domManager, true /*initFuncParamsFromDictionary*/);
	        			if(lastFunctionInfo != null){
	        				lastFunctionInfo.setParamIndex(paramNode.getParamIndex());
	        				lastFunctionInfo.setAstNode(paramNode);
	        			}
	        			
	        			// The caller is told to keep state even when createFunctionInfo returned
	        			// null.
	        			resetFunctionInfo = false;
		        	}
	        	}
        	}
        }
        return resetFunctionInfo;
	 }

	private boolean processTagForContextInformation(SimpleNode matchedNode, int lineNum, int offsetInLine, int offset, IDocument doc) {
		
		// If the tag is not available or not used in script, return
		boolean resetFunctionInfo = true;
		ASTcftag tagAsFunction = null;
		// Only tags written as function calls in script count: either the matched node itself or
		// its nearest ASTcftag ancestor. An ancestor not in script form ends the search with a
		// reset.
		if (matchedNode instanceof ASTcftag && ((ASTcftag)matchedNode).isTagInvocationInScript()){
			tagAsFunction = (ASTcftag)matchedNode;
		}
		else{
			tagAsFunction = (ASTcftag)CFMLDOMUtils.getParentNodeOfType(matchedNode, ASTcftag.class);
			if (tagAsFunction != null){
				if (!tagAsFunction.isTagInvocationInScript()) tagAsFunction = null;
			}
		}
		
		if (tagAsFunction == null){
			return resetFunctionInfo;
		}
		
		// Get the function details from dictionary
		String functionName = tagAsFunction.getTagInvocationName();
		// The tag's invocation name is looked up among the dictionary's built-in functions, and
		// the first match supplies the signature.
		ArrayList<Function> functions =
			CFMLDictionaryManager.getDictionaryForCurrentEditor().getBuiltInFunctions(functionName, true);
		if (functions == null || functions.size() == 0){
			return resetFunctionInfo;
		}
		
		Function func = functions.get(0);
		
		lastFunctionInfo = CFMLDOMUtils.createFunctionInfo(func, false);
		if(lastFunctionInfo != null){
			// The parameter index is -1 because no cursor position within the tag's arguments is
			// computed.
			lastFunctionInfo.setParamIndex(-1);
			lastFunctionInfo.setAstNode(tagAsFunction);
		}
		resetFunctionInfo = false;
		return resetFunctionInfo;
    }

    
}
