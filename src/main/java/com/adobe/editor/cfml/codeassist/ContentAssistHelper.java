/*
 * Routes a content-assist request to a proposal producer chosen by the class of the parse-tree
 * node at the caret, and assembles variable, UDF, built-in function, tag-as-script, template and
 * placeholder proposals into one CodeAssistResult. getContentAssist is the entry point: it first
 * drops carets that sit past a tag's closing token, then dispatches on the node's class either to
 * the six per-kind helpers built in initHelpers or to private process* methods. Some of those
 * methods build a new CodeAssistContext and recurse into getContentAssist for a parent or child
 * node. The helpers receive this object and the shared domManager, and dispose nulls both, so
 * calls that reach a helper cannot follow dispose. getFunctionsAndVariables uses ctx.numRepetition
 * to cycle through proposal groups on repeated manual invocations.
 */
package com.adobe.editor.cfml.codeassist;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.editor.cfml.model.CFClientUtils;
import com.adobe.editor.cfml.model.CFMLDOMManager;
import com.adobe.editor.cfml.model.CFMLDOMUtils;
import com.adobe.editor.cfml.model.CFMLDictionaryManager;
import com.adobe.editor.cfml.model.DOMElementResolver;
import com.adobe.editor.cfml.model.FunctionInfo;
import com.adobe.editor.cfml.model.NodeInfo;
import com.adobe.editor.cfml.parser.Utils;
import com.adobe.editor.cfml.parser.generated.ASTarrayReference;
import com.adobe.editor.cfml.parser.generated.ASTcffunction;
import com.adobe.editor.cfml.parser.generated.ASTcfscript;
import com.adobe.editor.cfml.parser.generated.ASTcfscriptStatement;
import com.adobe.editor.cfml.parser.generated.ASTcftag;
import com.adobe.editor.cfml.parser.generated.ASTevalcfoutput;
import com.adobe.editor.cfml.parser.generated.ASTexprlist;
import com.adobe.editor.cfml.parser.generated.ASTfuncparams;
import com.adobe.editor.cfml.parser.generated.ASTliteral;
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
import com.adobe.editor.cfml.parser.generated.StatementNode;
import com.adobe.editor.cfml.parser.generated.TagNode;
import com.adobe.editor.cfml.parser.generated.Token;
import com.adobe.editor.cfml.parser.generated.VariableAssignmentInfo;
import com.adobe.editor.cfml.parser.generated.VariableReference;
import com.adobe.editor.cfml.util.Messages;
import com.adobe.editor.cfml.util.orm.ORMUtils;
import com.adobe.editor.common.utils.CommonEditorUtils;
import com.adobe.ide.coldfusion.dictionary.Function;
import com.adobe.ide.coldfusion.dictionary.Parameter;
import com.adobe.ide.coldfusion.dictionary.Tag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.eclipse.jface.text.IDocument;

public class ContentAssistHelper
{
    /**
     * Parser and DOM owner for the edited document; it is handed to every helper in initHelpers,
     * used here for parser and node lookups, and set to null by dispose.
     */
    protected CFMLDOMManager domManager = null;

    /**
     * Per-kind proposal producers. Each is built with domManager and this object, so it can call
     * back into the shared routines here. They are null before initHelpers and after dispose.
     */
    private CAHelperForTag             tagCAHelper      = null;
    private CAHelperForFunction        functionsCAHelper= null;
    private CAHelperForVariable        varCAHelper      = null;
    private CAHelperForCFC             cfcCAHelper      = null;
    private CAHelperForTagAttribute    tagAttrCAHelper  = null;
    private CAHelperforTemplate        templateCAHelper = null;

    /**
     * Node and caret of the most recent getContentAssist call, written in its finally block, so
     * they are recorded even when the call returns early or throws.
     */
    SimpleNode prevNode = null;
    int          prevLinenumber = -1;
    int          prevLineOffset = -1;
    boolean prevAutoActivated = false;
    
    /**
     * Maps a lower-case tag name that can be written as a script function call to the parameter
     * names it accepts; static, so it is shared by every instance.
     */
    protected static HashMap	<String, String[]> tagAsFunctionInfo = new HashMap<String, String[]>();

    /**
     * Filled once when the class loads.
     */
    static
    {
		tagAsFunctionInfo.put("writedump", //$NON-NLS-1$
				new String[] { "var", "output", "format", "abort", "label", "metainfo", "top", "show", "hide", "keys", "expand", "showudfs" }); //$NON-NLS-1$
		tagAsFunctionInfo.put("throw",  //$NON-NLS-1$
				new String[]{"message", "type", "detail", "errorcode", "extendedinfo", "object"}); //$NON-NLS-1$
    }
    
    /**
     * Builds every helper at once, so the dispatch in getContentAssist can use them without null
     * checks.
     */
    public ContentAssistHelper(CFMLDOMManager domManager)
    {
        this.domManager = domManager;
        initHelpers();
    }
    
    /**
     * Releases each helper and the DOM manager. The null checks let dispose run a second time
     * without failing.
     */
    public void dispose()
    {
    	domManager = null;
    	
    	if(tagCAHelper != null)
    		tagCAHelper.dispose();
        tagCAHelper = null;
        
        if(functionsCAHelper != null)
        	functionsCAHelper.dispose();
        functionsCAHelper = null;
        
        if(varCAHelper != null)
        	varCAHelper.dispose();
        varCAHelper = null;
        
        if(cfcCAHelper != null)
        	cfcCAHelper.dispose();
        cfcCAHelper = null;
        
        if(tagAttrCAHelper != null)
        	tagAttrCAHelper.dispose();
        tagAttrCAHelper = null;
        
        if(templateCAHelper != null)
        	templateCAHelper.dispose();
        templateCAHelper = null;
    }
    
    /**
     * Creates only the helpers that are still null, so a second call keeps the existing instances.
     */
    protected void initHelpers()
    {
        if(tagCAHelper == null)
            tagCAHelper = new CAHelperForTag(domManager, this);
        if(functionsCAHelper == null)
            functionsCAHelper = new CAHelperForFunction(domManager, this);
        if(varCAHelper == null)
            varCAHelper = new CAHelperForVariable(domManager, this);
        if(cfcCAHelper == null)
            cfcCAHelper = new CAHelperForCFC(domManager, this);
        if(tagAttrCAHelper == null)
            tagAttrCAHelper = new CAHelperForTagAttribute(domManager, this);
        if(templateCAHelper == null)
            templateCAHelper = new CAHelperforTemplate(domManager, this);
    }
    
    /**
     * Returns null when ctx has no node or no branch applies. Carets past a closing-tag or end
     * token are handled first, then the node's class picks the handler. The instanceof tests run
     * in order and the first match wins, so a node that fits several types, such as an
     * ASTfuncparams that is also an ExprNode, goes to the earlier branch.
     */
    public CodeAssistResult getContentAssist(CodeAssistContext ctx)
    {
    	SimpleNode node  = ctx.getNode();
    	int lineNumber = ctx.getLineNumber();
    	int lineOffset = ctx.getLineOffset();
    	String lineText = ctx.getLineText();
    	boolean isAutoActivated = ctx.isAutoActivated();
    	
        try
        {
            if(node == null)
                return null;
            
            // Tabs become the language server's replacement string and the text is cut at the
            // first line break ('\n' first, '\r' otherwise). The later '</' search and the
            // trailing '.' test therefore look at this one line only.
            String tmpString = lineText.replaceAll("\t", CFLanguageServerGateway.getDefault().getTabReplacementString()); //$NON-NLS-1$
            
            int newLineIndex = tmpString.indexOf('\n');
            if(newLineIndex < 0)
                newLineIndex = tmpString.indexOf('\r');
            
            if(newLineIndex >= 0)
                tmpString = tmpString.substring(0, newLineIndex);
            
            if(node instanceof StatementNode)
            {
                StatementNode stmtNode = (StatementNode)node;
                
                // A script statement wrapped by a cfscript node is judged by the enclosing
                // cfscript's closing token instead of its own.
                if((node instanceof ASTcfscriptStatement) && (node.getParentNode() instanceof ASTcfscript))
                    stmtNode = (StatementNode)node.getParentNode();
                
                if (stmtNode.extagcToken != null
						&& (
						(stmtNode.extagcToken.getEndLine() == lineNumber && stmtNode.extagcToken
								.getEndColumn() <= ctx.getLineOffset()) || (stmtNode.extagcToken.getEndLine() < ctx.getLineNumber()))) 
				{
					boolean getProposalForClosingTag = false;
					
					// A caret exactly at the token's end asks for the closing tag. Otherwise a
					// '</' typed after the first character of the line does. A '</' at index 0
					// does not count, because the test is startIndex > 0.
					if ((stmtNode.extagcToken.getEndColumn() == lineOffset)
							&& stmtNode.extagcToken.getEndLine() == lineNumber) 
					{
						getProposalForClosingTag = true;
					}
					else
					{
						int startIndex = tmpString.indexOf("</"); //$NON-NLS-1$
						if (startIndex > 0)
							getProposalForClosingTag = true;
					}
					
					if (getProposalForClosingTag) 
					{
						// An empty or null result does not return here and falls through to the
						// ordinary dispatch below.
						CodeAssistResult result = tagCAHelper.processClosingTagAfterStartTag(ctx);
						if (result != null && !result.isEmpty()) {
							return result;
						}
					}
				}
            }
                
            Token endToken = node.getActualEndToken();
            
            // When the node starts on a line before the one where assist was activated, inside
            // script, and assist was invoked by hand, the prefix is read from the raw document
            // rather than from the node.
            if(node.getActualStartToken().getBeginLine() < ctx.lineNumAtActivation 
							&& ctx.isIncfScript() && !ctx.isAutoActivated)
				return processCAInCFScript(ctx);
            
            // For cfelse and cfelseif statements, the statement's extagcToken, when present,
            // replaces the end token in the caret checks below.
            if((node instanceof ASTcfscriptStatement) && 
            		(
            				((node.getActualStartToken().image.equalsIgnoreCase("cfelse"))
            			  || (node.getActualStartToken().image.equalsIgnoreCase("cfelseif")))
            		   ) && ((ASTcfscriptStatement)node).extagcToken != null)
            {
            	endToken = ((ASTcfscriptStatement)node).extagcToken;
            }
            
            // A caret at or after a '>' or '/>' end token on that token's line gets no proposals.
            // Carets on later lines still fall through to the dispatch.
            if(endToken != null &&
                    (endToken.image.equals(">") || endToken.image.equals("/>"))) //$NON-NLS-1$ //$NON-NLS-2$
            {
                if(endToken.getEndLine() == lineNumber &&
                   endToken.getEndColumn() <= lineOffset)
                {
                    return null;
                }
            }
            else if((node instanceof ASTcftag) && ((ASTcftag)node).isTagInvocationInScript() &&
                    endToken != null && endToken.image.equals(";"))
				{
            
                // For a tag invoked in script and ended by ';', any caret past the semicolon stops
                // assist, whether it is later on the same line or on a later line.
                if(endToken.getEndLine() == lineNumber && endToken.getEndColumn() <= lineOffset || endToken.getEndLine() < lineNumber)
                    return null;
				}
            
            // Each branch returns, so a node that matches none of them reaches the null return
            // after the finally block.
            if(node instanceof ASTreturnStatement)
            {
                return tagCAHelper.processReturnTag((ASTreturnStatement)node, ctx);
            }
            else if(node instanceof TagNode)
            {
                return tagCAHelper.processTag((TagNode) node, ctx);
            }   
            else if(node instanceof ASTtagAttribute)
                return tagAttrCAHelper.processTagAttribute((ASTtagAttribute)node, ctx);  
            else if(node instanceof ASTexprlist)
            	return processExpressionList((ASTexprlist)node, ctx);
            else if(node instanceof ASTsimpleVariableReference)
            {
            	return varCAHelper.processSimpleVariable((ASTsimpleVariableReference)node, ctx);
            }
            else if(node instanceof ASTcfscriptStatement)
                return processScriptStatement((ASTcfscriptStatement)node, ctx);
            else if(node instanceof ASTliteral)
				return processLiteral((ASTliteral)node, ctx);
            else if((node instanceof ASTfuncparams)
                    && tmpString.replace("\n", "").replace("\r", "").endsWith("."))
            {
                // ASTfuncparams gets data-type member proposals only when the line, with line
                // breaks removed, ends in '.'. Otherwise it can reach the ExprNode branch, which
                // sends it to processFunctionParameters.
                return processFuncParamsNode((ASTfuncparams)node, ctx);
            }
            else if(node instanceof ExprNode)
                return processExpressionNode((ExprNode)node, ctx);
            else if(node instanceof ASTparameterDefinition ) {
                // A parameter definition inside a cffunction is redirected by rewriting ctx.node
                // and recursing, which lands in the ASTcffunction branch. The caller's ctx holds
                // the parent afterwards.
                SimpleNode parent = node.getParentNode();
                if (parent != null && parent instanceof ASTcffunction)
                {
                    ctx.setNode(parent);
                    return getContentAssist(ctx);
                }
                return null;
            }    
            else if(node instanceof ASTcffunction) {
                // Passes an empty argument-name prefix.
                return functionsCAHelper.processFunctionArgument((ASTcffunction)node, ctx, "");
            }  
            else if (node instanceof ASTpcdata)
    			return processPCDATA((ASTpcdata) node, ctx);
            else if (node instanceof ASTevalcfoutput)
    			return processCFOutput((ASTevalcfoutput) node, ctx);
            else if(node instanceof ASTvariableDefinition)
            {
                return varCAHelper.processVariableDefinition((ASTvariableDefinition)node, ctx);
            }
        }
        finally
        {
            // Runs on every return path. After the recursive call above, the outer call overwrites
            // the values, so prevNode ends as the node the outermost call received.
            prevNode = node;
            prevLinenumber = lineNumber; 
            prevAutoActivated = isAutoActivated;
            prevLineOffset = lineOffset;
        }

        return null;
    }
    
    /**
     * Asks for proposals tied to the data type of the called function, with an empty prefix.
     */
    private CodeAssistResult processFuncParamsNode(ASTfuncparams node, CodeAssistContext ctx) {
        ASTruntimeCall as = node.getFunction();
        return functionsCAHelper.getBuiltInDataTypeFunction(as, "", node);
    }

	/**
	 * When the text before the caret ends in '.', the dotted text back to the preceding whitespace
	 * or the node's start column is resolved as a complex variable. Otherwise functions and
	 * variables are listed unfiltered, and only when assist was not auto-activated.
	 */
	private CodeAssistResult processCFOutput(ASTevalcfoutput node,
			CodeAssistContext ctx) {
		String varPrefix = getComplexVariableAtLocation(ctx.trimmedLineOffset, ctx.lineText, node.getActualStartToken().getBeginColumn());
		if(varPrefix != null)
		{
			return processComplexVariable(varPrefix, node, ctx.trimmedLineOffset, 
					ctx.lineText, ctx);
		}
		else
		{
			if(!CFMLCompletionProcessor.isAutoActivated())
				return getFunctionsAndVariables("", node, false, null, ctx);
		}
		return null;
	}

	/**
	 * Chooses by the literal's parent. A built-in function's parameter list is reprocessed as the
	 * node. A tag attribute gets attribute-value proposals. A script statement uses the literal's
	 * text as the prefix. An array reference tries key proposals.
	 */
	private CodeAssistResult processLiteral(ASTliteral node, CodeAssistContext ctx) 
	{
		SimpleNode parentNode = node.getParentNode();
		if(parentNode == null)
			return null;
		boolean processParent = false;
		if(parentNode instanceof ASTfuncparams)
		{
			ASTfuncparams params = (ASTfuncparams)parentNode;
			String functionName = params.getFunctionName();
			// processParent is set only when the dictionary knows functionName as a built-in
			// function, so literals passed to other calls get nothing here.
			ArrayList<Function> funcs = CFMLDictionaryManager.getDictionaryForCurrentEditor().getBuiltInFunctions(functionName, true);
			if(funcs != null && funcs.size() > 0)
				processParent = true;
		}	
		else if(parentNode instanceof ASTtagAttribute)
			return tagAttrCAHelper.processTagAttribute((ASTtagAttribute)parentNode, ctx);
		else if(parentNode instanceof ASTcfscriptStatement)
		{	
			String nodeText = CFMLDOMUtils.getNodeText(node, true);
			
			// A literal that starts on a line other than the activation line is not used as a
			// prefix.
			if(node.getStartToken().getBeginLine() != ctx.lineNumAtActivation)
				nodeText = "";
			
			return processScriptStatement((ASTcfscriptStatement)parentNode, node, nodeText, ctx);
		}
		else if(parentNode instanceof ASTarrayReference)
		{
			CodeAssistResult result = processEmptyArrayReference(node, ctx);
			if(result != null)
				return result;
		}
		// The parent node is processed under a new context that keeps the same caret, line text,
		// activation flag and document offset.
		if(processParent)
			return getContentAssist(new CodeAssistContext(parentNode, ctx.lineNumber, ctx.lineOffset, 
					ctx.trimmedLineOffset, ctx.lineText, ctx.isAutoActivated, ctx.docOffset));
		
		return null;
	}

	CodeAssistResult processPCDATA(ASTpcdata node, CodeAssistContext ctx) 
	{
		// no proposals unless you are within a tag
		SimpleNode parentNode = CFMLDOMUtils.getParentNodeOfType(node, TagNode.class);
		if((parentNode == null) || (parentNode instanceof ASTstart)) 
			return null;
		
		// ctx.lineText is overwritten with the tab-expanded text, so the caller's context keeps
		// the expanded line.
		String tagReplace = CFLanguageServerGateway.getDefault().getTabReplacementString();
		
		ctx.lineText = ctx.lineText.replaceAll("\t", tagReplace); //$NON-NLS-1$
		
		int hashIndex = -1;
		int endIndex = ctx.lineOffset;
		// The scan starts at lineOffset itself, or at the last character when the caret is at the
		// end of the line.
		for (int i = Math.min(ctx.lineOffset, ctx.lineText.length() - 1); i >= 0; i--) 
		{
			if (ctx.lineText.charAt(i) == '#') 
			{
				hashIndex = i;
				break;
			}
		}
		if (hashIndex >= 0) 
		{
			// The prefix runs from the '#' through lineOffset and keeps the '#'. Example: line
			// 'Hello #us' with caret offset 9 scans from index 8, finds '#' at 6 and passes '#us'.
			String startingText = ctx.lineText.substring(hashIndex, endIndex);
			return getFunctionsAndVariables(startingText, node, true, null, ctx);
		}
		
		return null;
	}

	
    protected boolean isNodeEnclosingLocation(SimpleNode node, int lineNumber, int lineOffset) 
    {
        Token endToken = node.getClosingOrEndToken();
        Token startToken = node.getActualStartToken();
        
        if(endToken == null)
            endToken = startToken;
        if(endToken == null)
            return false;
        
        // check if offset is before the starting point of the node
        if(startToken.getBeginLine() == lineNumber && lineOffset < startToken.getBeginColumn())
            return false;

        // check if offset is after the end point of the node
        if(endToken.getEndLine() > lineNumber || (endToken.getEndLine() == lineNumber && lineOffset <= endToken.getEndColumn()))
            ;
        else
            return false;
        
        return true;
    }

    /**
     * Component-name proposals after 'new'. Each one is adjusted so that accepting it inserts a
     * call.
     */
    CodeAssistResult processNewOperator(SimpleNode node, String prefix) 
    {
		ArrayList<NodeInfo> nodesInfo = null;
	
		CodeAssistResult caResult = CFMLDOMUtils.getContentAssistForComponentName(node, prefix, false, 1);
		
		if (caResult != null)
			nodesInfo = caResult.getAllNodeInfos();
		
		if (nodesInfo != null && nodesInfo.size() > 0) 
		{
			for (int i = 0; i < nodesInfo.size(); i++) 
			{
				String cfcName = nodesInfo.get(i).getName();
				boolean requiresQuote = false;
				try 
				{
					// A name that parses as a long, or that contains a space or '-' after its
					// first character, is wrapped in double quotes. Example: 123 becomes "123" and
					// my-comp becomes "my-comp".
					Long.parseLong(cfcName);
					requiresQuote = true;
				} 
				catch (NumberFormatException e) 
				{
				
				}
				if (!requiresQuote && (cfcName.indexOf(' ') > 0 || cfcName.indexOf('-') > 0)) 
				{
					requiresQuote = true;
				}
				if (requiresQuote)
					nodesInfo.get(i).setName("\"" + cfcName + "\"");
				// Appends '()' and moves the caret back one, so it lands between the parentheses.
				nodesInfo.get(i).setAppendSuffix("()"); //$NON-NLS-1$
				nodesInfo.get(i).setIncrementCaretPosition(-1);
			}
		}
		return caResult;
    }

    /**
     * componentDetail[0] is the returned component type and [1] the component name, as the inline
     * notes say. A missing name or an empty result gives null, so the caller can try its next
     * strategy.
     */
    private CodeAssistResult processCFCMethosCall(ASTruntimeCall runtimeCall, String methodPrefix, SimpleNode node)
    {
    	String componentDetail [] = CFMLDOMUtils.getComponentNameFromFunctionCall(runtimeCall, domManager);
		
    	if (componentDetail == null)
    		return null;
    	
    	String componentType = componentDetail[0];	// returnsCompName
    	String componentName = componentDetail[1];	// componentName
		
		if(componentName == null)
			return null;
		
		CodeAssistResult result = getUDFsInCFC(componentName, methodPrefix, componentType, node);
		
		if (result != null && !result.isEmpty())
			return result;
		
		return null;
    }
    
	/**
	 * Walks left from the character before offsetInLine, collecting characters until a delimiter
	 * or the line start. The caller's array is sorted in place, because binarySearch needs sorted
	 * input. Example: 'x = foo.ba' with offset 10 and delimiters {' ', '.'} returns 'ba'.
	 */
	public static String getPrefixAtLocation(String lineTxt, int offsetInLine,
			char[] delimiters) {
		StringBuffer buf = new StringBuffer();
		char ch;
		Arrays.sort(delimiters);

		for (int i = offsetInLine - 1; i >= 0; i--) {
			ch = lineTxt.charAt(i);
			if (Arrays.binarySearch(delimiters, ch) >= 0)
				break;
			else
				buf.insert(0, ch);
		}
		return buf.toString();
	}

    /**
     * Delimiters used when getPrefixAtLocation(int, char[]) receives null; sorted once by the
     * static block below.
     */
    static private char []		defaultPrefixDelimiters = new char [] {'\n', '\r', '\t', ' ', '{', '.', '}', '(', ')', '/'};
    /**
     * Caps the backward scan in getPrefixAtLocation(int, char[]); reaching the cap yields an empty
     * prefix.
     */
    static private int			maxCharsToBackupForPrefix = 256; 	// assumes that there can be no prefixes 
    															// with more than 256 chars on a line

    static
    {
    	// binarySearch needs the delimiters in sorted order
    	Arrays.sort(defaultPrefixDelimiters);
    }
    
    /**
     * Reads the current editor's document backward, starting with the character at docOffset
     * itself, until a delimiter or the scan limit. processCAInCFScript therefore passes docOffset
     * - 1, the last typed character. A missing editor or any exception from the document gives an
     * empty string.
     */
    public static String getPrefixAtLocation(int docOffset, char [] delimiters)
    {
    	CFMLEditorContext editor = CFMLEditorContext.getCurrentEditor();
    	if(editor == null)
    		return ""; //$NON-NLS-1$
    	IDocument doc = editor.getDocument();
    	StringBuffer buf = new StringBuffer();
    	char ch;
    	if(delimiters == null)
    		delimiters = defaultPrefixDelimiters;
    	else
    		Arrays.sort(delimiters);
    	
    	// count starts at 1, so at most 255 characters are read. If the loop stops because count
    	// reached 256, the collected text is discarded.
    	int count = 1;
    	int currOffset = docOffset;
    	try
    	{
	    	while(currOffset > 0 && count < maxCharsToBackupForPrefix)
	    	{
	    		ch = doc.getChar(currOffset);
	    		if(Arrays.binarySearch(delimiters, ch) >= 0)
	    			break;
	    		else
	    			buf.insert(0, ch);
	    		currOffset--;
	    		count++;
	    	}
	    	
	    	if(count >= maxCharsToBackupForPrefix)
	    		return ""; //$NON-NLS-1$
	    	
    	}
    	catch(Exception e)
    	{
    		return ""; //$NON-NLS-1$
    	}
    	
    	return buf.toString();
    }
    

	/**
	 * Builds a prefix from the node's start token, then routes: member access on a call result,
	 * 'new' expressions, empty array brackets, dotted names, and otherwise a function and variable
	 * list filtered by the prefix.
	 */
	private CodeAssistResult processExpressionNode(ExprNode node, CodeAssistContext ctx)
	{
		CodeAssistResult result;
		String name = node.getStartToken().image;
		if(node instanceof VariableReference)
		{
			VariableReference varRef = (VariableReference)node;
			VariableReference stemRef = varRef.getStem();
			if(stemRef instanceof ASTruntimeCall)
			{
				// When the node id is 0 and the token is '.', no member text has been typed yet,
				// so the prefix is empty.
				if(node.getId() == 0 && name.equals("."))
					name = ""; //$NON-NLS-1$
				// return complete function / UDF list
				result = null;
				ASTruntimeCall runtimeCall = (ASTruntimeCall) stemRef;
				// Three strategies run in order until one answers: methods of the component the
				// call returns, methods on a component the call creates, then members of the
				// call's resulting value.
				result = processCFCMethosCall(runtimeCall, name, node);
				if (result != null)
					return result;
				result = new CodeAssistResult();
				boolean processed = cfcCAHelper.processMethodCallOnCFCCreation(name, (ASTruntimeCall) stemRef, ctx, result);
				if (processed)
					return result;
				return CAHelperForVariable.getAssistForResultant(stemRef, name, node, ctx.lineOffset, ctx.lineText, domManager);
			}
			else if (name.indexOf('.') < 0)
			{
				// For a structure reference whose token has no dot, the stem variable's name is
				// put in front, so the name becomes dotted and later goes to complex-variable
				// handling. Example: stem 'user' with token 'na' gives 'user.na'; an empty token
				// gives 'user'.
				String [] tmpStrs = CFMLDOMUtils.getVariableName(stemRef, false, domManager);
				if(tmpStrs != null && node instanceof ASTstructureReference)
				{
					if(name.length() > 0)
						name = tmpStrs[0] + "." + name; //$NON-NLS-1$
					else
						name = tmpStrs[0];
				}
			}
		}
		if (node instanceof ASTfuncparams)
			return processFunctionParameters((ASTfuncparams)node, ctx);
		else if(node instanceof ASTruntimeCall && ((ASTruntimeCall)node).isNew())
		{
			return processNewOperator(node, ((ASTruntimeCall)node).getNewArgumentCfc());
		}
		
		Token startToken = node.getActualStartToken();
		if(startToken != null)
		{
			// A '[' with no children means empty brackets, so key proposals are tried first.
			if(startToken.image.equals("[") && node.getChildren() == null)
			{
				result = processEmptyArrayReference(node, ctx);
				if(result != null)
					return result;
			}
		}
		
		Token endToken = node.getActualEndToken(); 
		if(endToken == null)
			endToken = node.getActualStartToken();
		
		if(endToken != null)
		{
			// A caret past the node's end gets nothing: on a later line, or beyond its end column
			// on the same line, measured with trimmedLineOffset.
			if(endToken.getEndLine() < ctx.lineNumber ||
				(endToken.getEndLine() == ctx.lineNumber && endToken.getEndColumn() < ctx.trimmedLineOffset))
				return null;
		}
		
		if(name != null && name.indexOf('.') >= 0) 
		{
			// A dotted name right after whitespace yields nothing. Otherwise it goes to
			// complex-variable resolution.
			if(ctx.lineOffset > 0 && 
					Character.isWhitespace(ctx.lineText.charAt(ctx.lineOffset-1)))
				return null;
			else
				return processComplexVariable(name, node, ctx.trimmedLineOffset, 
					ctx.lineText, ctx);
		}
		else if(name.length() > 0 && !CFMLParserBase.isValidSimpleIdentifier(name))
		{
			// Token text that is not a valid simple identifier, such as an operator, is not used
			// as a filter.
			name = ""; //$NON-NLS-1$
		}
		else if(name.length() == 0)
		{
			// An empty token falls back to the text before the caret, back to a space, '#' or '.'.
			name = getPrefixAtLocation(ctx.getLineText(), ctx.getLineOffset(), new char [] {' ', '#', '.'});
		}
		
		// Inside an assignment, the statement handler takes over and may offer data sources. For
		// cfif and cfelseif the keyword is not used as a prefix. An error node whose next token
		// '>' already lies behind the caret gets nothing.
		if(node.getParentNode() instanceof ASTcfscriptStatement)
		{
			int stmtType = ((ASTcfscriptStatement)(node.getParentNode())).getStatementType();
			switch(stmtType)
			{
				case ASTcfscriptStatement.ASSIGNMENT:
					return processScriptStatement((ASTcfscriptStatement)(node.getParentNode()), node, name, ctx);
				case ASTcfscriptStatement.IF:	
					if(name.equalsIgnoreCase("cfif") || 
							name.equalsIgnoreCase("cfelseif"))
					{
						if(node.isErrorNode() && node.getActualStartToken().next != null && 
								node.getActualStartToken().next.image.equals(">"))
						{
							Token tmpToken = node.getActualStartToken().next;
							if(tmpToken.getEndLine() < ctx.lineNumber ||
									(tmpToken.getEndLine() == ctx.lineNumber
									&& tmpToken.getEndColumn() <= ctx.lineOffset))
								return null;
						}
						name = ""; //$NON-NLS-1$
					}
					break;
				default:
					break;
			}
						
		}
		
		// A non-empty prefix with whitespace just before the caret counts as a finished word, so
		// the list is not filtered.
		if(name.length() > 0 && Character.isWhitespace(ctx.lineText.charAt(ctx.lineOffset-1)))
			name = ""; //$NON-NLS-1$
		
		return getFunctionsAndVariables(name, node, true, null, ctx);
	}
	
    /**
     * Finds the array variable's name, either from the parent array reference or by scanning left
     * from the character before '[' past any whitespace. Key proposals are built only for
     * 'arguments', and a literal's text serves as the key prefix. Example: 'arguments[' with caret
     * offset 10 starts at index 8 and collects 'arguments'.
     */
    private CodeAssistResult processEmptyArrayReference(ExprNode node, CodeAssistContext ctx)
	{
		String lineText = ctx.getLineText();
		SimpleNode parentNode = node.getParentNode();
		String varName = null;
		String prefix = ""; //$NON-NLS-1$
		if(parentNode instanceof ASTarrayReference)
		{	
			varName = ((ASTarrayReference)parentNode).getStartToken().image;
			if(node instanceof ASTliteral)
			{
				prefix = CFMLDOMUtils.getNodeText(node, true);
			}
		}
		else
		{
			int startIndex = ctx.lineOffset - 2;
			if(Character.isWhitespace(lineText.charAt(startIndex)))
			{	
				while(--startIndex >= 0 && Character.isWhitespace(lineText.charAt(startIndex)))
					;
			}
			StringBuilder nameBuf = new StringBuilder();
			while(startIndex >= 0 && 
					Character.isJavaIdentifierPart(lineText.charAt(startIndex)))
			{
				nameBuf.insert(0, lineText.charAt(startIndex--));
			}
			if(nameBuf.length() == 0)
				return null;
			
			varName = nameBuf.toString();
		}
		
		// Argument names are marked as needing quotes, because they are inserted as bracket keys.
		if(varName.toLowerCase().equalsIgnoreCase("arguments"))
		{
			CodeAssistResult result = varCAHelper.getArgumentsVariables(prefix, node, ctx.getLineOffset(), ctx.getLineText());
			if (result != null)
			{
				ArrayList<NodeInfo> nodes = result.getAllNodeInfos();
				Iterator<NodeInfo> it = nodes.iterator();
				while(it.hasNext())
				{
					NodeInfo info = it.next();
					info.setRequiresQuote(true);
				}
			}
			return result;
		}	
		else
		{
			VariableAssignmentInfo varInfo = CFMLDOMUtils.getVariable(varName, node, domManager, true);
			
			if(varInfo == null)
				return null;
		}
		return null;
	}
    
    /**
     * In a component, an assignment whose left side is 'this.datasource' (in a file ending
     * application.cfc) or 'this.ormsettings.datasource' gets data-source proposals. Everything
     * else gets functions and variables filtered by startingText.
     */
    CodeAssistResult processScriptStatement(ASTcfscriptStatement stmt, SimpleNode nodeAtLocation, String startingText, CodeAssistContext ctx)
    {
    	int stmtType = stmt.getStatementType();
    	
    	if(stmtType == ASTcfscriptStatement.ASSIGNMENT)
    	{
    		// When the literal's end offset lies before the caret's document offset, the caret is
    		// past the literal, so nothing is offered.
    		if((nodeAtLocation instanceof ASTliteral) &&
    				nodeAtLocation.getEndToken() != null && 
    				ctx.docOffset > nodeAtLocation.getEndToken().getActualEndColumnOffset())
    			return null;
    		
			String filePath = stmt.getParser().getFilePath();
			String pageName = (filePath != null) ? filePath.toLowerCase() : ""; //$NON-NLS-1$
			boolean showDataSources = false;
			
			if(stmt.getParser().isComponent() || 
					(filePath != null && filePath.toLowerCase().endsWith(".cfc")))
			{
				SimpleNode lValNode = (SimpleNode) stmt.getNamedAttribute("lval"); //$NON-NLS-1$
				if (lValNode != null) 
				{
					String nodeText = CFMLDOMUtils.getNodeText(lValNode, true);
					if (nodeText != null) 
					{
						if (pageName.endsWith("application.cfc")
								&& nodeText.equalsIgnoreCase("this.datasource"))
							showDataSources = true;
						
						if (!showDataSources
								&& nodeText.equalsIgnoreCase("this.ormsettings.datasource")) {
							showDataSources = true;
						}
						
						if(showDataSources) {
							return getORMDataSources(stmt, stmt, startingText);
						}
					}
				}
			}
    	}
    	
    	// Inside a literal, proposals appear only at a '##' token position accepted by
    	// isValidPositionInASTLiteral.
    	if((nodeAtLocation instanceof ASTliteral) && !isValidPositionInASTLiteral((ASTliteral) nodeAtLocation, ctx))
    		return null;
    	
    	return getFunctionsAndVariables(startingText, stmt, true, null, ctx);
    }
    
    /**
     * Walks tokens from the start token up to, but not including, the end token. Returns true at
     * the first '##' token whose start offset plus one equals the caret's document offset. A
     * missing start or end token gives false.
     */
    private boolean isValidPositionInASTLiteral(ASTliteral node, CodeAssistContext ctx)
    {
    	// check if hash is encountered
    	Token startToken = node.getActualStartToken();
    	Token endToken = node.getActualEndToken();

    	if (startToken == null || endToken == null)
    		return false;

    	Token currToken = startToken;

    	boolean caretInHash = false;
    	while (currToken != null) 
    	{
    		if (currToken == endToken)
    			break;

    		if(currToken.image.equals("##")) //$NON-NLS-1$
    		{
    			if (ctx.docOffset == currToken.getActualStartColumnOffset() + 1) 
    			{
    				caretInHash = true;
    				break;
    			}
    		}
    		currToken = currToken.next;
    	}

    	return caretInHash;
    }

    /**
     * startingText goes through CommonEditorUtils.trimQuotes and is lower-cased. An empty result
     * becomes null, which means no filter and a shift of 0. Each remaining name becomes a quoted
     * attribute-value proposal whose shift offset equals the typed length. Example: typed text
     * 'ma' gives shift 2 and keeps only names starting with 'ma', ignoring case.
     */
    private CodeAssistResult getORMDataSources(SimpleNode node, ASTcfscriptStatement scriptStmt, String startingText)
	{
		if(startingText != null)
		{
			startingText = CommonEditorUtils.trimQuotes(startingText, true);
			if(startingText.length() == 0)
				startingText = null;
			else
				startingText = startingText.toLowerCase();
		}
		int shiftOffset = (startingText == null) ? 0 : startingText.length();
		
		ArrayList <NodeInfo> nodeInfoArray = new ArrayList<NodeInfo>();
		ArrayList<String> dataSources = ORMUtils.getDatasources(startingText);
		NodeInfo nodeInfo;
		
		if (dataSources == null)
			return null;
		
		for (int i = 0; i < dataSources.size(); i++) 
		{
			// With a non-empty filter, names that do not start with it, ignoring case, are
			// skipped.
			if ((shiftOffset > 0)
					&& !dataSources.get(i).toLowerCase().startsWith(startingText))
				continue;
			
			nodeInfo = new NodeInfo(node, NodeInfo.NODE_TAG_ATTRIBUTE_VALUE, dataSources.get(i).trim());
			nodeInfo.setRequiresQuote(true);
			nodeInfoArray.add(nodeInfo);
			nodeInfo.setShiftOffset(shiftOffset);
		}
		// A single proposal equal to the typed text is suppressed, since accepting it would change
		// nothing.
		if (nodeInfoArray.size() == 1 && nodeInfoArray.get(0).getName().equalsIgnoreCase(startingText))
			return null;
		else {
			return new CodeAssistResult(CodeAssistResultCategory.DATA_SOURCES,
					nodeInfoArray, true, startingText);
		}

	}

    /**
     * An empty list under a tag or cffunction means no attributes yet, so tag or argument
     * proposals come from the parent. A non-empty list under a tag offers attribute names; for a
     * tag invoked in script it offers tag-as-function proposals instead. A single child under any
     * other parent is reprocessed as the node.
     */
    private CodeAssistResult processExpressionList(ASTexprlist exprList, CodeAssistContext ctx)
    {
        int numChildren = exprList.jjtGetNumChildren();
        
        if(numChildren == 0)
        {
        	SimpleNode parentNode = exprList.getParentNode();
        	if(parentNode instanceof TagNode)
        	{
        		return tagCAHelper.processTag((TagNode)parentNode, ctx);
        	}
        	else if(parentNode instanceof ASTcffunction)
        	{
        		return functionsCAHelper.processFunctionArgument((ASTcffunction)parentNode, ctx, "");
        	}
        }
        else
        {
	        if(exprList.getParentNode() instanceof TagNode)
	        {
	            boolean isFunctionAsTag = false;
	            
	            TagNode tagNode = (TagNode) exprList.getParentNode();
	            
	            if(tagNode instanceof ASTcftag && ((ASTcftag)tagNode).isTagInvocationInScript())
	            {
	                isFunctionAsTag = true;
	                ((ASTcftag)tagNode).setTagInvocationInScript(true, true);
	            }
	            
	            if(!isFunctionAsTag)
	            {
	            	// tag attribute name context assist 
	            	String prefix = ""; //$NON-NLS-1$
	            	
	            	SimpleNode childNodeAtOffset = DOMElementResolver.getChildNodeAt(exprList, ctx.lineNumber, ctx.lineOffset, ctx.trimmedLineOffset);
	            	if(childNodeAtOffset != null)
	            	{
	            		// The child's token is the prefix only if the character before the caret
	            		// is not whitespace. With no child at the caret, the list's last token
	            		// serves when it ends at or before the caret on this line.
	            		if(!Character.isWhitespace(ctx.lineText.charAt(ctx.lineOffset - 1)))
	            			prefix = childNodeAtOffset.getStartToken().image;
	            	}
	            	else
	            	{
	            		Token endToken = CFMLDOMUtils.getEndToken(exprList);
	            		if(endToken != null && endToken.getEndColumn() <= ctx.lineOffset && 
	            				endToken.getEndLine() == ctx.lineNumber)
	            			prefix = endToken.image;
	            	}
	           
	            	// A typed prefix on a line other than the activation line produces nothing.
	            	if (prefix != null && prefix.length() > 0 && ctx.lineNumber != ctx.lineNumAtActivation)
	            		return null;

	                return tagAttrCAHelper.processTagAttributeName((TagNode)exprList.getParentNode(), ctx, prefix );
	            }
	            else
	            {
	            	// When Utils.isCF11() holds, tags whose name starts with 'cf' get full tag
	            	// processing rather than tag-as-function proposals.
	            	if (Utils.isCF11() && (tagNode.getTagName().toLowerCase().startsWith("cf"))) //$NON-NLS-1$
	                    return tagCAHelper.processTag(tagNode, ctx);
	            	return functionsCAHelper.processTagAsFunction((ASTcftag)tagNode, ctx);
	            }
	        }
	        else if(exprList.getParentNode() instanceof ASTcffunction)
	        {
	        	// The argument-name prefix runs back to a space, line break, ')', '{' or '}'.
	        	String attrName = getPrefixAtLocation(ctx.lineText, ctx.lineOffset, new char[]{' ', '\n', '\r', ')', '{', '}'});
	        	return functionsCAHelper.processFunctionArgument((ASTcffunction)exprList.getParentNode(), ctx, attrName);
	        }
	        
	        if(numChildren == 1)
	        	return getContentAssist(new CodeAssistContext(exprList.getChildren()[0], 
	        			ctx.lineNumber, ctx.lineOffset, ctx.trimmedLineOffset, ctx.lineText, ctx.isAutoActivated, ctx.docOffset));
        }
        return null;
    }

    /**
     * Stamps the same token image onto every proposal; a null list is ignored.
     */
    protected void setNodeInfoTokenImage(ArrayList<NodeInfo> nodes, String tokenImage)
    {
        if(nodes == null)
            return;
        for(int i=0; i<nodes.size(); i++)
        {
            NodeInfo node = nodes.get(i);
            node.setTokenImage(tokenImage);
        }
    }
    
    /**
     * Turns dictionary parameters into tag-attribute proposals. The shared paramSeperator
     * sentinel, matched by identity, becomes a separator entry. Each real proposal carries its
     * help text, the required flag (as extra info and as the required-attribute mark), and a shift
     * offset equal to the typed prefix length. A null list gives null.
     */
    CodeAssistResult createCodeAssistResultFromParameter(SimpleNode node, ArrayList<Parameter> attribs, String attribNameStartTxt)
    {
    	if(attribs == null)
    		return null;
    	ArrayList <NodeInfo> nodeInfoArray = new ArrayList<NodeInfo>();
    	NodeInfo nodeInfo;
    	Parameter param;
    	
    	int shiftOffset = 0;
        if(attribNameStartTxt != null)
            shiftOffset = attribNameStartTxt.length();
        
        for(int i=0; i<attribs.size(); i++)
        {
            param = attribs.get(i);

            if(param == CAHelperForTagAttribute.paramSeperator)
            {
            	nodeInfo = new NodeInfo(node, 0, "________________________");
            	nodeInfoArray.add(nodeInfo);
            	nodeInfo.setSeperatorNode(true);
            	
            }
            else
            {
	            nodeInfo = new NodeInfo(node, NodeInfo.NODE_TAG_ATTRIBUTE, param.getName());
	            nodeInfo.setHelp(param.getHelp());
	            nodeInfoArray.add(nodeInfo);
	            nodeInfo.setShiftOffset(shiftOffset);
	            nodeInfo.setExtraInfo(param.isRequired());
	            nodeInfo.setRequiredAttribute(param.isRequired());
            }
        }
    
    	return new CodeAssistResult(CodeAssistResultCategory.TAG_ATTRIBUTES, nodeInfoArray, false, 
    			attribNameStartTxt);
    }
    
    private CodeAssistResult processScriptStatement(ASTcfscriptStatement stmtNode, CodeAssistContext ctx)
    {
    	CodeAssistResult result = null;
    	Hashtable <String, SimpleNode> namedChld = stmtNode.getNamedChildren();
    	SimpleNode childNode;
    	Token cfcNameToken;
    	Iterator <SimpleNode> it;
    	
    	if(namedChld != null)
        {
        	it = namedChld.values().iterator();
        	
        	// A 'new' call among the named children takes precedence and returns at once. Its
        	// component name is the prefix only when the caret sits exactly at that token's end.
        	// Hashtable iteration order is unspecified, so with several such children the one
        	// chosen is not fixed.
        	while(it.hasNext())
        	{
        		childNode = it.next();
        		if(childNode instanceof ASTruntimeCall && ((ASTruntimeCall)childNode).isNew())
        		{
        			cfcNameToken = ((ASTruntimeCall)childNode).getNewArgumentCfcToken();
        			if(cfcNameToken.getEndLine() == ctx.lineNumber &&
        					cfcNameToken.getEndColumn() == ctx.trimmedLineOffset)
        			{
        				return processNewOperator(childNode, cfcNameToken.image);
        			}
        			else
        			{
        				return processNewOperator(childNode, "");
        			}
        		}
        	}
        }
    	
    	String prefix = null;

		Token startToken = stmtNode.getStartToken();

		// A caret at the start token's end column, or one past it, uses that token as the prefix.
		// Otherwise a dotted expression before the caret is tried.
		if (ctx.lineOffset == startToken.getEndColumn()
				|| ctx.lineOffset == startToken.getEndColumn() + 1) 
        {
        	prefix = stmtNode.getStartToken().image;
        }

		if(prefix == null)
			prefix = getComplexVariableAtLocation(ctx.trimmedLineOffset, 
					ctx.lineText, -1);
		
        if(prefix != null && prefix.indexOf('.') >= 0)
        	return processComplexVariable(prefix, stmtNode, ctx.trimmedLineOffset, 
        			ctx.lineText, ctx);
        else
        {
        	if(ctx.trimmedLineOffset < ctx.lineOffset && prefix!= null && prefix.length() > 0)
        		return null;
        	
        	// Inside cfscript, a ';' just before the trimmed offset ends the statement, so nothing
        	// is offered.
        	if((CFMLDOMUtils.getParentNodeOfType(stmtNode, ASTcfscript.class) != null) &&  (ctx.lineText.charAt(ctx.trimmedLineOffset - 1) == ';')) 
            	return null;
        	
            // An auto-activated request with a prefix, on a line other than where activation
            // began, is suppressed.
            if(prefix != null && prefix.length() > 0 && ctx.lineNumAtActivation != ctx.lineNumber && ctx.isAutoActivated)
            	return null;
        		
        	// A missing prefix, or one that starts with a non-identifier character, is replaced by
        	// the text back to whitespace, '#' or '{'.
        	if(prefix == null || !Character.isJavaIdentifierPart(prefix.charAt(0)))
        		prefix = getPrefixAtLocation(ctx.lineText, ctx.lineOffset, 
                    new char[] {'\n', '\r', '\t', ' ', '#', '{'});
            
            result = getFunctionsAndVariables(prefix, stmtNode, true, null, ctx);
        }
            
        return result;
    }
    
    /**
     * Builds a stand-alone node whose start token spans the prefix and ends at the given offsets.
     * It is parented to the enclosing cffunction when there is one, and all three groups are
     * queried. Example: prefix 'ab', docOffset 100 and lineOffset 12 give columns 10 to 12 and
     * offsets 98 to 100. Any exception gives null.
     */
    public CodeAssistResult getFunctionsAndVariables(String prefix, int docOffset, int lineNum, int lineOffset)
    {
    	try
    	{
			SimpleNode node = new SimpleNode(domManager.getParser(), 0);
			Token tk = new Token();
			tk.setActualStartColumnOffset(docOffset - prefix.length());
			tk.setActualEndColumnOffset(docOffset);
			tk.setBeginColumn(lineOffset - prefix.length());
			tk.setEndColumn(lineOffset);
			tk.image = prefix;
			tk.setBeginLine(lineNum);
			node.setStartToken(tk);
			SimpleNode functionNode = CFMLDOMUtils.getNodeAtLocation(domManager.getParser(), lineNum, docOffset, ASTcffunction.class, null);
			if (functionNode != null)
				node.setParentNode(functionNode);
	    	return getFunctionsAndVariables(prefix, node, false, null);
    	}
    	catch(Exception e)
    	{
    	}
    	
    	return null;
    }
    
    /**
     * numRepetition cycles through 0, 1 and 2 on repeated invocations and is reduced modulo 3 in
     * ctx itself. 0 offers variables and UDFs, 1 built-ins only, 2 all three. A negative value
     * offers everything and is the only case whose result is auto-insertable. A typed prefix
     * enables all three groups and clears the status message. Example: numRepetition 4 becomes 1,
     * so only built-in functions.
     */
    protected CodeAssistResult getFunctionsAndVariables(String prefix, SimpleNode node, boolean includePrivate, String type, CodeAssistContext ctx)
    {
    	if (ctx.numRepetition > -1)
    		ctx.numRepetition %= 3;
    	boolean getVariables = (ctx.numRepetition == 0) || (ctx.numRepetition == 2);
    	boolean getUdfs = (ctx.numRepetition == 0) || (ctx.numRepetition == 2);
    	boolean getBuiltInFunctions = ctx.numRepetition > 0;
    	
    	if (prefix != null && prefix.length() != 0)
    	{
    		ctx.statusMessage = null;
    		getBuiltInFunctions = true;
    		getUdfs = true;
    		getVariables = true;
    	}
    	else
    		ctx.statusMessage = getStatusMessageForVariablesAndFunctions(ctx.numRepetition);

		boolean isAutoInsertable = true;
    	if (ctx.numRepetition < 0)
    	{
    		getBuiltInFunctions = true;
    		getUdfs = true;
    		getVariables = true;
    	}
		else
			isAutoInsertable = false;
    	
        CodeAssistResult caResult = getFunctionsAndVariables(prefix, node, true, type, getVariables, getUdfs, getBuiltInFunctions);
        // While cycling is active, a null result becomes an empty one.
        if (caResult != null)
        	caResult.isAutoInsertable = isAutoInsertable;
		else if (ctx.numRepetition >= 0)
        	caResult = new CodeAssistResult();
		
        // When Utils.isCF11() holds, script contexts also get tags callable as script functions.
        // Client-side script proposals are added category by category.
        if(Utils.isCF11())
        {
			if (ctx.incfScript) {
				CodeAssistResult tagResult = tagCAHelper
						.getTagsAsScriptFunction(prefix, node, ctx);
				if (tagResult != null && !tagResult.isEmpty()) {
					if (caResult == null) {
						caResult = tagResult;
					} else {
						caResult.addAll(tagResult);
					}
				}
			}
			
			CodeAssistResult jsResult = getJSProposalsForCFClient(ctx, prefix);
			if (jsResult != null) {
				if (caResult == null) {
					caResult = jsResult;
				} else {
					caResult.resultCategories.addAll(jsResult.resultCategories);
				}
			}
		}
		// Templates are merged last, after caResult has been made non-null.
		CodeAssistResult templateResult = templateCAHelper.getTemplates(prefix, node, ctx);
		if (caResult == null)
			caResult = new CodeAssistResult();
		// merge template results with current results
		caResult.mergeAll(templateResult);

		fixEmptyProposalResultForFunctionVariables(caResult, ctx, getVariables, getUdfs, getBuiltInFunctions);

        return caResult;
    }
    
    /**
     * On a manual invocation with cycling active and nothing found, adds one separator-styled
     * entry that names the groups searched. Example: cycle 0 lists 'Variable,UDF' between the two
     * localized message parts.
     */
    private void fixEmptyProposalResultForFunctionVariables(CodeAssistResult caResult, CodeAssistContext ctx, boolean getVariables, boolean getUdfs, boolean getBuiltInFunctions)
    {
    	if (caResult.isEmpty()
    			&& ctx.numRepetition >= 0
    			&& !CFMLCompletionProcessor.isAutoActivated())
    	{
	    	ArrayList<String> currentCategories = new ArrayList<String> ();

			if (getVariables)
    			currentCategories.add("Variable");
    		if (getUdfs)
    			currentCategories.add("UDF");
    		if (getBuiltInFunctions)
    			currentCategories.add("Built-In Function");
    		String categories = "";
    		for (int i = 0; i < currentCategories.size(); i++)
    		{
    			if (i > 0)
    				categories += ",";
    			categories += currentCategories.get(i);
    		}
    		String proposalName = Messages.ContentAssistHelper_0 + categories + Messages.ContentAssistHelper_7;
    		NodeInfo dummyResult = new NodeInfo();
    		dummyResult.setName(proposalName);
    		ArrayList <NodeInfo> nodes = new ArrayList <NodeInfo> ();
    		nodes.add(dummyResult);
    		// below statement is for UI purpose only: using separator-node to make the element non-navigable
    		dummyResult.setSeperatorNode(true);
    		caResult.mergeCategory(CodeAssistResultCategory.OTHER, nodes, false, null);
    	}
    }
    
    /**
     * Queries all three proposal groups.
     */
    protected CodeAssistResult getFunctionsAndVariables(String prefix, SimpleNode node, 
    		boolean includePrivate, String type)
    {
    	return getFunctionsAndVariables(prefix, node, includePrivate, type, true, true, true);
    }
    
    /**
     * A dotted prefix is resolved as a complex variable with no line context. Otherwise the
     * enabled groups are queried in order (variables, UDFs, built-ins) and merged into the first
     * non-null result. A lone proposal equal to the prefix, ignoring case, is dropped because
     * nothing remains to complete.
     */
    protected CodeAssistResult getFunctionsAndVariables(String prefix, SimpleNode node, 
    		boolean includePrivate, String type, boolean getVariables, boolean getUDFs, boolean getBuiltInFunctions)
    {
        if(prefix != null && prefix.indexOf('.') != -1)
            return processComplexVariable(prefix, node, -1, null, null);
        
        CodeAssistResult result = null;
		CodeAssistResult udfs;
		CodeAssistResult builtInFunctions;
      
		if (getVariables) // get variable proposals
   			result = varCAHelper.getVariables(prefix, node, type);
        
		if (getUDFs) // get UDFs
		{
			udfs = functionsCAHelper.getUDFs(prefix, node, domManager, includePrivate, type);
        
	        if(udfs != null)
	        { 
	        	if(result != null)
	        		result.mergeAll(udfs);
	        	else
	        		result = udfs;
	        }
		}
         
		if (getBuiltInFunctions) // get built-in functions
		{        
	        builtInFunctions = functionsCAHelper.getBuiltInFunctions(prefix, node, type);
	        // merge variables result with built-in functions result
	        if(builtInFunctions != null)
	        {
	        	if(result != null)
	        		result.mergeAll(builtInFunctions);
	        	else
	        		result = builtInFunctions;
	        }
		}
        if(result == null)
            return null;

        ArrayList <NodeInfo> nodes = result.getAllNodeInfos();
        if(nodes.size() == 1)
        {
            // if only one proposal is available and it matches with prefix, then don't show it
            if(prefix != null && nodes.get(0).getName().equalsIgnoreCase(prefix))
                result = null;
        }
        
        return result;
    }
      
//  Tests whether the tag with the specified name has an ending tag
    public static boolean hasEndTag(String tagName) 
    {
		// The lookup can return several tags. Only an exact case-insensitive name match that
		// requires an end tag or is XML-style counts.
		ArrayList<Tag> tags = CFMLDictionaryManager.getDictionaryForCurrentEditor()
				.getBuiltInTags(tagName);
		if(tags == null)
			return false;
		
    	for(int i = 0; i < tags.size(); i++)
    	{
    		if (tagName.equalsIgnoreCase(tags.get(i).getName()) &&
    			(tags.get(i).isEndTagRequired() || tags.get(i).isXMLStyle())) 
    		{
    			return true;
    		}
    	}
    	return false;
    }
    
    //Tests whether the tag with the specified name has a required ending tag
    public static boolean isEndTagRequired(String tagName) 
    {
		// Same lookup as hasEndTag, but being XML-style alone does not count.
		ArrayList<Tag> tags = CFMLDictionaryManager.getDictionaryForCurrentEditor()
				.getBuiltInTags(tagName);
		if(tags == null)
			return false;
		for (int i = 0; i < tags.size(); i++) {
			if (tagName.equalsIgnoreCase(tags.get(i).getName())
					&& tags.get(i).isEndTagRequired()) {
				return true;
			}
		}
		return false;
    }
   
    // get variable name at lineOffset till the beginColumn
    String getComplexVariableAtLocation(int lineOffset, String lineText, int beginColumn)
    {
    	// Acts only when the character before lineOffset is '.'. It then scans left to the first
    	// whitespace, or, when beginColumn is positive, to the first index below beginColumn, and
    	// returns the text from there through the dot. Reaching the line start without a stop
    	// gives null. Example: '  user.' with offset 7 stops at index 1 and returns 'user.'.
    	String tmpStr = lineText.replaceAll("\t", CFLanguageServerGateway.getDefault().getTabReplacementString()); //$NON-NLS-1$
    	String prefix = null;
    	
		if(tmpStr.charAt(lineOffset - 1) == '.')
		{
			int wsIndex = -1;
			int i;
			for(i = lineOffset - 2; i >= 0; i--)
			{
				if(Character.isWhitespace(tmpStr.charAt(i)) ||
						(beginColumn > 0 && i < beginColumn))
				{
					wsIndex = i + 1;
					break;
				}
			}
			if(wsIndex != -1)
				prefix = tmpStr.substring(wsIndex, lineOffset);
			return prefix;
		}
		return prefix;
    }
    
    /**
     * Can require an enclosing cfoutput tag. Then looks back from the caret for '#' without
     * crossing whitespace, and the text after it is the prefix. Example: 'x #na' with caret 5
     * finds '#' at 2 and gives 'na'. An unset ctx.node is filled with the node enclosing the
     * caret, which changes the caller's context.
     */
    public CodeAssistResult getProposalsWithinHash(CodeAssistContext ctx, int offset, boolean checkIsCalledWithinOutputTag)
    {
		if (checkIsCalledWithinOutputTag) 
		{
			// if inside cfoutput
			SimpleNode node = CFMLDOMUtils.getNodeAtLocation(domManager
					.getParser(), ctx.lineNumber, offset, ASTcftag.class,
					"cfoutput"); //$NON-NLS-1$
			if (node == null)
				return null;
		}

		// find # location
		String lineText = ctx.lineText.replaceAll("\t", CFLanguageServerGateway.getDefault().getTabReplacementString()); //$NON-NLS-1$

		int hashIndex = -1;
		char ch;
		for (int i = ctx.lineOffset - 1; i >= 0; i--) {
			ch = lineText.charAt(i);
			if (Character.isWhitespace(ch))
				break;
			else if (ch == '#') {
				hashIndex = i;
				break;
			}
		}

		if (hashIndex < 0)
			return null;

		String prefix = ""; //$NON-NLS-1$
		if (hashIndex + 1 <= ctx.lineOffset)
			prefix = lineText.substring(hashIndex + 1, ctx.lineOffset);

		if (ctx.node == null) {
			ctx.node = CFMLDOMUtils
					.getNodeEnclosingOffset(domManager.getParser(),
							ctx.lineNumber, ctx.lineOffset, ctx.docOffset,
							SimpleNode.class, null, null);
		}

		return getFunctionsAndVariables(prefix, ctx.node, true, null, ctx);
    }
    
   
    /**
     * Cycle 0, cycle 1 and any other value map to three localized messages that match the groups
     * chosen in getFunctionsAndVariables.
     */
    String getStatusMessageForVariablesAndFunctions(int numRepetition)
	{
		String statusMessage = null;
		
    	if (numRepetition == 0)
    		statusMessage = Messages.ContentAssistHelper_8; 
    	else if (numRepetition == 1)
    		statusMessage = Messages.ContentAssistHelper_9; 
    	else
    		statusMessage = Messages.ContentAssistHelper_10; 
		
		return statusMessage;
	}
    
    /**
     * This method and the ones after it forward to the matching helper, so other classes reach
     * every helper through this one object.
     */
    public CodeAssistResult processFunctionCall(ASTruntimeCall funcCallNode,
			CodeAssistContext ctx) {
		return functionsCAHelper.processFunctionCall(funcCallNode, ctx);
	}

	public CodeAssistResult processFunctionParameters(ASTfuncparams node,
			CodeAssistContext ctx) {
		return functionsCAHelper.processFunctionParameters(node, ctx);
	}

	public CodeAssistResult getVariables(String prefix, SimpleNode node,
			String type) {
		return varCAHelper.getVariables(prefix, node, type);
	}

	CodeAssistResult getBuiltInFunctions(String prefix, SimpleNode node,
			String returnType) {
		return functionsCAHelper.getBuiltInFunctions(prefix, node, null);
	}

	public ArrayList <Parameter> getTagAttributes(ASTcffunction tagNode, String tagName,
			String prefix) {
		return CAHelperForTagAttribute.getTagAttributes(tagNode, tagName, prefix, true, null);
	}

	public CodeAssistResult processFunctionArgument(ASTcffunction functionNode, CodeAssistContext ctx,
			String attribNameStartTxt) {
		return functionsCAHelper.processFunctionArgument(functionNode, ctx, attribNameStartTxt);
	}

	public CodeAssistResult getUDFsOfSuperComponent(SimpleNode node, String methodName) {
		return functionsCAHelper.getUDFsOfSuperComponent(node, methodName);
	}

	/**
	 * Gives the raw FunctionInfo list rather than a CodeAssistResult.
	 */
	public ArrayList <FunctionInfo> getUDFs(String prefix, CFMLDOMManager domManager,
			boolean includePrivate, String returnType) {
		return functionsCAHelper.getUDFs(prefix, domManager, includePrivate, returnType);
	}

	CodeAssistResult getUDFs(String prefix, SimpleNode node, CFMLDOMManager domManager,
			boolean includePrivate) {
		return functionsCAHelper.getUDFs(prefix, node, domManager, includePrivate, null);
	}

	public CodeAssistResult processEndTag(String tagEndName,
			CodeAssistContext ctx) {
		return tagCAHelper.processEndTag(tagEndName, ctx);
	}

	public CodeAssistResult getORMCFCs(ASTtagAttribute node, String prefix,
			int shiftOffset) {
		return cfcCAHelper.getORMCFCs(node, prefix, shiftOffset);
	}

	public CodeAssistResult getUDFsInCFC(String cfcName, String methodName,
			String type, SimpleNode node) {
		return cfcCAHelper.getUDFsInCFC(cfcName, methodName, type, node, false);
	}

	public CodeAssistResult processCFC(String varName, String methodName,
			SimpleNode node, VariableAssignmentInfo varInfo) {
		return cfcCAHelper.processCFC(varName, methodName, node, varInfo);
	}

	public CodeAssistResult getUDFsInCFC(String componentPath, String prefix,
			SimpleNode node) {
		return cfcCAHelper.getUDFsInCFC(componentPath, prefix, node);
	}

	public CodeAssistResult processTagName(SimpleNode tagNode,
			CodeAssistContext ctx, String tagName) {
		return tagCAHelper.processTagName(tagNode, ctx, tagName);
	}

	public CodeAssistResult getUDFNames(String methodPrefix, SimpleNode node,
			CFMLDOMManager cfcDomManager, boolean includePrivate, String returnType) {
		return functionsCAHelper.getUDFNames(methodPrefix, node, cfcDomManager,
				includePrivate, returnType);
	}

	public CodeAssistResult getProposalForClosingTagAfterStartTag(
			CodeAssistContext ctx) {
		return tagCAHelper.processClosingTagAfterStartTag(ctx);
	}

	public CodeAssistResult processParentCFC(String tagName, String attributeName,
			ASTtagAttribute node, String startingText) {
		return cfcCAHelper.processParentCFC(tagName, attributeName, node, startingText);
	}

	CodeAssistResult processComplexVariable(String prefix, SimpleNode node,
			int lineOffset, String lineText, CodeAssistContext ctx) {
		return varCAHelper.processComplexVariable(prefix, node, lineOffset, lineText, ctx);
	}

	public CodeAssistResult getQueryVariables(ASTtagAttribute node, SimpleNode parentNode,
			String startingText) {
		return varCAHelper.getQueryVariables(node, parentNode, startingText);
	}

	public CodeAssistResult processTagAttributeName(TagNode tagNode, CodeAssistContext ctx,
			String attribNameStartTxt) {
		return tagAttrCAHelper.processTagAttributeName(tagNode, ctx, attribNameStartTxt);
	}

	public CodeAssistResult processTagAsFunction(ASTcftag tagNode,
			CodeAssistContext ctx) {
		return functionsCAHelper.processTagAsFunction(tagNode, ctx);
	}
	
	/**
	 * The prefix is the document text ending at the character before the caret, cut at the default
	 * delimiters. Functions and variables are then listed for ctx.node.
	 */
	public CodeAssistResult processCAInCFScript(CodeAssistContext ctx) {
		String prefix = getPrefixAtLocation(ctx.docOffset - 1, null);
		return getFunctionsAndVariables(prefix, ctx.node, true, null, ctx);
	}
	
	CodeAssistResult getJSProposalsForCFClient(CodeAssistContext ctx,
			String prefix) {
		CodeAssistResult result = null;
		CFMLEditorContext editor = CFMLEditorContext.getCurrentEditor();
		if (editor != null) {
			IDocument doc = editor.getDocument();
			CFClientUtils.isInCFClient(doc, domManager.getParser(), ctx.docOffset);
		}
		return result;
	}

}
