/*
 * Static helpers that the CFML editing code uses to map document offsets to parser positions, find
 * the syntax nodes around a cursor, and resolve functions, variables and component paths across
 * files. The offset helpers turn an IDocument offset into tab-expanded columns that line up with
 * the columns getNodeAtLocation compares against token positions. That search walks the parser's
 * per-line node lists backwards from the cursor. Function and variable lookups start in the
 * current parser, then follow included files, the Application file, extended components and
 * implemented interfaces through the shared DOM cache. When a file cannot be loaded, they read
 * compiled class data instead. Recursive walks carry visited-node or processed-file maps so that
 * cyclic includes or self-referencing assignments stop instead of looping.
 */
package com.adobe.editor.cfml.model;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.workspace.CFProjectProperties;
import com.adobe.coldfusion.ls.workspace.Project;
import com.adobe.coldfusion.ls.workspace.WorkspaceManager;
import com.adobe.coldfusion.ls.workspace.util.CFFileUtil;
import com.adobe.editor.cfml.codeassist.CAHelperForFunction;
import com.adobe.editor.cfml.codeassist.CAHelperForVariable;
import com.adobe.editor.cfml.codeassist.CFMLEditorContext;
import com.adobe.editor.cfml.codeassist.CodeAssistFilterUtil;
import com.adobe.editor.cfml.codeassist.CodeAssistResult;
import com.adobe.editor.cfml.codeassist.CodeAssistResultCategory;
import com.adobe.editor.cfml.parser.CFMLClassReader;
import com.adobe.editor.cfml.parser.CompiledFunctionInfo;
import com.adobe.editor.cfml.parser.ITag;
import com.adobe.editor.cfml.parser.generated.ASTStructInitializer;
import com.adobe.editor.cfml.parser.generated.ASTarrayReference;
import com.adobe.editor.cfml.parser.generated.ASTcfargument;
import com.adobe.editor.cfml.parser.generated.ASTcfcomment;
import com.adobe.editor.cfml.parser.generated.ASTcffunction;
import com.adobe.editor.cfml.parser.generated.ASTcfloop;
import com.adobe.editor.cfml.parser.generated.ASTcfproperty;
import com.adobe.editor.cfml.parser.generated.ASTcfscript;
import com.adobe.editor.cfml.parser.generated.ASTcfscriptComponent;
import com.adobe.editor.cfml.parser.generated.ASTcftag;
import com.adobe.editor.cfml.parser.generated.ASTcomponent;
import com.adobe.editor.cfml.parser.generated.ASTfuncparams;
import com.adobe.editor.cfml.parser.generated.ASTfunctionDefinition;
import com.adobe.editor.cfml.parser.generated.ASTliteral;
import com.adobe.editor.cfml.parser.generated.ASTparameterDefinition;
import com.adobe.editor.cfml.parser.generated.ASTruntimeCall;
import com.adobe.editor.cfml.parser.generated.ASTsimpleVariableReference;
import com.adobe.editor.cfml.parser.generated.ASTstart;
import com.adobe.editor.cfml.parser.generated.ASTstructureReference;
import com.adobe.editor.cfml.parser.generated.ASTvariableDefinition;
import com.adobe.editor.cfml.parser.generated.CFMLParserBase;
import com.adobe.editor.cfml.parser.generated.ErrorNode;
import com.adobe.editor.cfml.parser.generated.EvaluateEngine;
import com.adobe.editor.cfml.parser.generated.ExprNode;
import com.adobe.editor.cfml.parser.generated.ParseException;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.Token;
import com.adobe.editor.cfml.parser.generated.VariableAssignmentInfo;
import com.adobe.editor.cfml.parser.generated.VariableReference;
import com.adobe.editor.cfml.preferences.PreferencesManager;
import com.adobe.editor.cfml.util.EditorUtil;
import com.adobe.editor.cfml.util.orm.ORMUtils;
import com.adobe.editor.common.utils.CommonEditorUtils;
import com.adobe.editor.contribution.CFBContributionUtils;
import com.adobe.editor.contribution.IServerInfo;
import com.adobe.ide.coldfusion.common.util.CaseInsensitiveHashtable;
import com.adobe.ide.coldfusion.common.util.PlatformUtil;
import com.adobe.ide.coldfusion.dictionary.Function;
import com.adobe.ide.coldfusion.dictionary.Parameter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

/**
 * This class provides various helper methods to use in the CFML editor
 * 
 */
public class CFMLDOMUtils extends CFMLDOMUtils1 {
	public static final String VARIABLE_NAME_KEY = "variable_name";

	/**
	 * Shared String-to-Boolean cache; within this class it is only emptied, through
	 * clearInterfaceMap, which locks on the map itself.
	 */
	private static final HashMap<String, Boolean> isInterfaceMap = new HashMap<String, Boolean>();
    private static String[] tagsAsCFCs = {"ftp" , "http" , "mail", "pdf", "query", "result", "storedproc", "storedprocresult"};
    static {
    	Arrays.sort(tagsAsCFCs);
    }
    
    /**
     * Package used by resolveCFCFromCustomTagFolder when the requested name has no dot; its dots
     * become the folder chain under the server's CustomTags folder.
     */
    private static final String tagAsCFCPackageName = "com.adobe.coldfusion";
    
    /**
     * Turns a column in which each tab counts as the formatter indent size back into a character
     * count. It reads the first lineOffset characters of the zero-based line. A visual counter j
     * then steps by the indent size for a tab and by one otherwise, and characters are counted
     * until j reaches the text length. Example: a tab followed by ab, with indent size 4, makes j
     * jump to 4 on the first character; that already passes the length 3, so the result is 1.
     */
    public static int getTrimmedLineOffsetFromLineOffset(int lineOffset, int line, IDocument doc) throws Exception {
    	int firstCharOnLineOffset = doc.getLineOffset(line);
    	
    	// chop the string from start of the line
    	String text = doc.get(firstCharOnLineOffset, lineOffset);
    	int trimmedOffset = 0;
    	
    	// find tab width
    	int tabWidth = PreferencesManager.getActivePreferences().getFormatting().indentSize;
    	
    	for (int j = 0; j < text.length();) {
    		if (text.charAt(trimmedOffset) == '\t') { 	
    			j += tabWidth;
    		} else  {
    			j++;
    		}
    		trimmedOffset++;
    	}
    	
    	return trimmedOffset;
    }
    
    /**
     * Tab-expanded column of the offset within its line, element 0 of getLineOffsetFromDocOffset;
     * at the line start it is 0.
     */
    public static int getActualOffsetInLine(int absoluteOffset, IDocument doc) throws Exception {
    	int [] lineOffsets =  getLineOffsetFromDocOffset(doc, absoluteOffset);
    	return lineOffsets[0];
    }

    /**
     * Uses element 1, the tab-expanded column without the spaces just before the offset. It
     * returns -1 instead of 0 so callers can tell a cursor at the line start, or after nothing but
     * spaces, from a real column.
     */
    public static int getTrimmedOffsetInLine(int absoluteOffset, IDocument doc) throws Exception {
    	int [] lineOffsets =  getLineOffsetFromDocOffset(doc, absoluteOffset);
    	int trimeedLineOffset = lineOffsets[1];
    	if (trimeedLineOffset == 0) {
    		return -1;
    	}
    	
    	return trimeedLineOffset;
    }
    
	/**
	 * Returns all four values in the order built by getLineOffsetFromDocOffset: expanded column,
	 * expanded column without trailing spaces, raw column, raw column without trailing spaces.
	 */
	public static int[] getOffsetsInLine(int absoluteOffset, IDocument doc) throws Exception {
		return getLineOffsetFromDocOffset(doc, absoluteOffset);
	}
	
	public static String getLineText(int absoluteOffset, IDocument doc) throws Exception {
		int[] lineOffsets = getLineOffsetFromDocOffset(doc, absoluteOffset);
		int lineOffset = lineOffsets[0];
    	
    	// A zero column means the offset is at the start of its line, and then no text is returned
    	// at all.
    	if (lineOffset == 0) {
    		return null;
    	}
    	
    	int nextLineOfset = -1;
    	int lineNum = doc.getLineOfOffset(absoluteOffset) + 1;
    	try {
    		nextLineOfset = doc.getLineOffset(lineNum + 1);
		} catch (BadLocationException e) {
			
		}
    	
    	String lineText = null;
		int regionOffset = doc.getLineInformationOfOffset(absoluteOffset).getOffset();
		if (nextLineOfset > 0)	{
			lineText= doc.get(regionOffset, nextLineOfset - regionOffset);
		} else {
			lineText = doc.get(regionOffset, doc.getLength() - regionOffset);
		}
		
		return lineText;
	}
    
	/**
	 * Computes four columns for an offset, relative to its line start. The first widens each tab
	 * to the gateway's tab width, and the second also drops the run of spaces just before the
	 * offset. The last two are the same pair counted in raw characters. Example with tab width 4
	 * and the prefix tab, x, space, space: the raw column 4 grows to 7 through the tab, the two
	 * trailing spaces bring the trimmed values to 5 and 2, and the result is {7, 5, 4, 2}.
	 */
	public static  int [] getLineOffsetFromDocOffset(IDocument doc, int offset) throws BadLocationException {
	    	
	    	int lineOffset = 0;
	    	int lineOffesetAfterTrimming = 0;
	    	int actualLineOffset = 0;
	    	int actualLineOffsetAfterTrimming = 0;
	    	

	    	// The tab width comes from the language-server gateway, not from the formatting
	    	// preferences read by getTrimmedLineOffsetFromLineOffset; a width of zero or less adds
	    	// nothing per tab.
	    	int tabWidth =  CFLanguageServerGateway.getDefault().getTabWidth() ;

	    	IRegion lineRegion  = doc.getLineInformationOfOffset(offset);
	    	int regionOffset = lineRegion.getOffset();

	    	
	    	int i = offset-regionOffset;
	    	actualLineOffsetAfterTrimming = i;
	    	actualLineOffset = i;
	    	lineOffesetAfterTrimming = i;
	    	lineOffset = i;

	    	


	    	String tmpStr = "";
	    	// An offset at the line start leaves the prefix empty, so all four results stay 0.
	    	if (lineOffset != 0)
	    	{
	    		tmpStr = doc.get(regionOffset, lineOffset);
	    	}

	    	boolean trimmedSpaceAtEnd = true;
	    	if (tmpStr.length() > 0) {
	    		// The flag is false only when the prefix ends in whitespace; while it stays false,
	    		// spaces met from the end are stripped.
	    		trimmedSpaceAtEnd = Character.isWhitespace(tmpStr.charAt(tmpStr.length() - 1)) ? false : true;
	    	}

	    	// iterate and check for tabs
	    	for (int i1 = 0; i1 < tmpStr.length(); i1++) {
	    		if (tmpStr.charAt(i1) == '\t') {
	    			lineOffset += tabWidth <= 0 ? 0 : tabWidth - 1;
	    			lineOffesetAfterTrimming += tabWidth <= 0 ? 0 : tabWidth - 1;
	    		} 
	    		// Reads the prefix backwards with the same counter, so tab expansion and
	    		// trailing-space trimming share one pass.
	    		int charAtEnd = tmpStr.charAt(tmpStr.length() - 1 - i1);
	    		
	    		// Only the space character (32) is stripped; the first other character, a tab
	    		// included, sets the flag and ends trimming. Both trimmed counters are kept from
	    		// dropping below zero.
	    		if (!trimmedSpaceAtEnd && (charAtEnd == 32)) {
	    			if (lineOffesetAfterTrimming - 1 >= 0) {
	    				lineOffesetAfterTrimming--;
	    			}
	    			if (actualLineOffsetAfterTrimming - 1 >= 0) {
	    				actualLineOffsetAfterTrimming--;
	    			}
	    		} else {
	    			trimmedSpaceAtEnd = true;
	    		}
	    	}
	    	
	    	return new int[] { lineOffset, lineOffesetAfterTrimming, actualLineOffset, actualLineOffsetAfterTrimming };
	    }

    /**
     * lineNum is the zero-based IDocument line; an out-of-range line surfaces as the rethrown
     * BadLocationException.
     */
    public static int lineOffsetToAbsoluteOffset(int lineNum, int offsetInLine, IDocument doc) throws Exception {
		try {
			return doc.getLineOffset(lineNum) + offsetInLine;
		} catch (BadLocationException e) {
			
			throw e;		
		}
	}
    
    /**
     * Prefers the node's closing token and falls back to its actual end token when there is none,
     * so the result can still be null when both are missing.
     */
    public static  Token getEndToken(SimpleNode node) {
    	Token tk = node.getClosingToken();
    	if (tk == null) {
    		tk = node.getActualEndToken();
    	}
    	return tk;
    }
    
    /**
     * Nearest ancestor whose class is type or a subtype, with no classes excluded.
     */
    public static SimpleNode getParentNodeOfType(SimpleNode node, Class type) {
    	
    	return getParentNodeOfType(node, type, null);
    }
    
    public static SimpleNode getParentNodeOfType(SimpleNode node, Class type, Class[] exclude) {
    	
    	return getParentNodeOfType(node, type, exclude, new HashMap());
    }
    
    /**
     * Maps an absolute offset to a one-based line and a tab-expanded column, the coordinates
     * getNodeAtLocation compares with token columns. It then asks that search for a node of the
     * given class and tag name there. Any failure, including a bad offset, gives null.
     */
    public static SimpleNode getParentOfype (int absoluteOffset, IDocument doc, CFMLDOMManager domManager, Class type, String withTagName) {
		try {
    		// line number
    		int lineNum = doc.getLineOfOffset(absoluteOffset) + 1;

			// offset in line
			int[] lineOffsets = getLineOffsetFromDocOffset(doc, absoluteOffset);
			int lineOffset = lineOffsets[0];
			
    		return CFMLDOMUtils.getNodeAtLocation(domManager.getParser(), lineNum, lineOffset, type, withTagName);
		} catch (Exception e) {
			return null;
		}
    }
    
    /**
     * Walks up the parent chain recursively and returns the closest ancestor assignable to type;
     * the starting node itself is never tested. A class in exclude is skipped only on an exact
     * match, not for subclasses, and the walk continues above it. processedNodes records every
     * node visited, so a parent chain that loops back ends with null instead of recursing forever.
     * A node that is its own parent ends the walk the same way.
     */
    public static SimpleNode getParentNodeOfType(SimpleNode node, Class type, Class[] exclude, Map<SimpleNode, SimpleNode> processedNodes) {
    	
    	if (node == null) {
    		return null;
    	}
    	
    	if (processedNodes.containsKey(node)) {
    		return null; // to avoid loop
    	}
    	
    	processedNodes.put(node, node);
    	SimpleNode parentNode = node.getParentNode();
    	if (parentNode == null || parentNode == node) {
    		return null;
    	}
    	
		Class parentClass = parentNode.getClass();
		
        boolean skip = false;
        if (exclude != null) {
		    for (int i=0; i<exclude.length; i++) {    			
		        if  (parentClass.equals(exclude[i])) {
		        	skip = true;
		        	break;
		        }
		    }
        }
        
        if (!skip) {
        	if (type.isAssignableFrom (parentClass)) {
        		return parentNode;
        	}
        }
        
        parentNode = getParentNodeOfType (parentNode, type, exclude, processedNodes);
        if (parentNode != null) {
        	return parentNode;
        }
        
        return null;
    }
    /**
     * Variant with no cursor limit, so the full node text is returned.
     */
    public static String getNodeText(SimpleNode node, String lineText) {
		return getNodeText(node, lineText, -1);
	}
		
	/**
	 * Cuts the node's text out of lineText using parser columns. A simple variable reference not
	 * at the first column instead returns its generated name, shortened to the part before
	 * endOffset when the cursor falls inside it. Example: a name myVar starting at one-based
	 * column 5 (begincol 4) with endOffset 7 gives 7 - 4 = 3 and returns myV.
	 */
	public static String getNodeText(SimpleNode node, String lineText, int endOffset) {
        
		if (node instanceof ASTsimpleVariableReference) {
			String varName =  ((ASTsimpleVariableReference )node).getCodegenVariableName();
			if (varName == null) {
				return null;
			}
			
			int begincol = node.getActualStartToken().getBeginColumn() - 1;
			if (begincol > 0) {
				if (begincol < endOffset && (endOffset - begincol) < varName.length()) {
					return varName.substring(0, (endOffset - begincol));
				}
				return varName;
			}
		}
		
		Token startToken = node.getActualStartToken();
		if (startToken == null) {
			return null;
		}
		
		int startColumn = startToken.getBeginColumn ();
		
		Token endToken = null;
		
		// getEndToken can fail on some nodes; any Throwable is ignored and the range then ends
		// with the start token.
		try {
        	endToken = node.getEndToken();
        } catch (Throwable t) {}
        if (endToken == null) {
            endToken = startToken;
        }
        
		int endColumn = endToken.getEndColumn ();
    	    	
    	// Parser end columns are inclusive and one based, so without an endOffset the value is
    	// already the exclusive, zero based substring end. startColumn is reduced by one to make it
    	// zero based.
    	if (endOffset > 0 && endOffset <= endColumn) {
    		endColumn = endOffset;
    	}
    	
    	startColumn --;
    	
    	// A node whose end lies before its start, or which covers no column, still yields one
    	// character, so the range is never reversed or empty.
    	if (endColumn < startColumn) {
    		endColumn = startColumn;
    	}
    	
    	if (startColumn == endColumn) {
    		endColumn++;
    	}    	
    	
    	// replace tabs so that the columns are correct
    	lineText= lineText.replaceAll("\t", CFLanguageServerGateway.getDefault()
				.getTabReplacementString());
		
		// The slice is taken from the tab-expanded text, so each tab before the node moves it by
		// the replacement string's length.
		return lineText.substring (startColumn, endColumn);
	}

	public static String getNodeText(SimpleNode node) {
		return getNodeText(node, false);
	}
	
	/**
	 * Rebuilds a node's source from its tokens. A literal gives its combined string, with no quote
	 * trimming applied. A node whose end token sits at the same place as its start returns that
	 * single image. Otherwise images are joined along the next links from start to end, so text
	 * between tokens appears only as far as the token images carry it; trimQuotesWhiteSpaces then
	 * strips quotes and whitespace.
	 */
	public static String getNodeText(SimpleNode node, boolean trimQuotesWhiteSpaces) {
		if (node == null) {
			return null;
		}
		
		Token startToken = node.getActualStartToken();
        Token endToken = node.getActualEndToken();
        if (node instanceof ASTliteral) { 
            return ((ASTliteral)node).getCombinedString();
        }
    	if (startToken == null) {
    		return null;
    	}
    	
    	if (endToken == null || (startToken.getBeginLine() == endToken.getBeginLine() && startToken.getBeginColumn() == endToken.getBeginColumn() && startToken.getEndColumn() == endToken.getEndColumn())) {
    		return startToken.image;
    	}
            
        StringBuffer buf = new StringBuffer();
        Token currentToken = startToken;
        while (true) {
            // The end token image is appended both when it is reached and when the chain runs out
            // first.
            if (currentToken == endToken || currentToken == null) {
                if (currentToken != null) {
                    buf.append(currentToken.image);
                } else if (currentToken == null) {
                    buf.append(endToken.image);
                }
                break;
            }
            // A token at or beyond the end token's line and columns stops the walk without being
            // appended, even when it is not the end token object itself.
            if (currentToken.getBeginLine() >= endToken.getBeginLine() &&
                currentToken.getBeginColumn() >= endToken.getBeginColumn() &&
                currentToken.getEndColumn() >= endToken.getEndColumn()) {
                break;
            }
            buf.append(currentToken.image);
            currentToken = currentToken.next;
        }
            
        String result = buf.toString(); 
        if (trimQuotesWhiteSpaces) {
        	return CommonEditorUtils.trimQuotes(result, true);
        }
                
        return result;
    }

	/**
	 * Removes every leading and every trailing '#', then optionally surrounding whitespace.
	 * Whitespace is trimmed last, so ##x# becomes x but a value with spaces around #x# only loses
	 * its spaces and keeps the hashes.
	 */
	public static String trimHashes(String str, boolean trimWhitspaces) {
		while (str.startsWith("#")) {
			str = str.substring(1);
		}
		
		while (str.endsWith("#")) {
			str = str.substring(0, str.length() - 1);
		} 
		
		if (trimWhitspaces) {
			str = str.trim();
		}
		
		return str;
	}
	
	/**
	 * Only a ParseException attached to the node's error node supplies a token; any other error,
	 * or no error, gives null.
	 */
	public static Token getErrorToken (SimpleNode node) {
		ErrorNode errNode = node.getErrorNode ();
		if (errNode != null) {
			Throwable excp =  errNode.getError ();
			if (excp != null && excp instanceof ParseException) {
				return ((ParseException )excp)._getErrorToken ();
			}
		}
		
		return null;
	}	
	
	/*
	 * When excludeErrorNode is true, no FunctionInfo is created for a function whose arguments contain an error node
	 */
	public static FunctionInfo createFunctionInfo(Object astNode, CFMLDOMManager domManager, boolean excludeErrorNode)
	{
		// Dispatches on the node kind. A parsed function node is read directly, compiled class
		// data is converted, and a parameter list defers to its call. A call is resolved to a user
		// function, then to a member function when its start token holds a dot after the first
		// character, then to the dictionary of built-in functions. A missing manager is first
		// taken from the node itself.
		if (domManager == null && astNode instanceof SimpleNode) {
			domManager = getCFMLDOMManager((SimpleNode)astNode);
		}
		
		if (astNode instanceof ASTcffunction)
		{
			return createFunctionInfoFromASTCFFunction((ASTcffunction)astNode,excludeErrorNode);
		}
		else if (astNode instanceof CompiledFunctionInfo) {
			return createFunctionInfoForCompiledClass((CompiledFunctionInfo)astNode);
		}
		else if (astNode instanceof ASTfuncparams)
		{
			// A parameter list is resolved through the call it belongs to; a list with no call
			// gives null.
			ASTruntimeCall runtimeCall = ((ASTfuncparams)astNode).getFunction();
			if(runtimeCall != null)
			{
				return createFunctionInfo(runtimeCall, domManager, excludeErrorNode);
			}
			else
			{
				return null;
			}
		}
		else if (astNode instanceof ASTruntimeCall)
		{
			ASTcffunction functionDef = null;
			// getFunctionDefinition returns the definition in element 0, either a parsed function
			// node or function data read from a compiled class.
			Object[] tmpResult=getFunctionDefinition((ASTruntimeCall)astNode, domManager);
			if (tmpResult != null) {
				if (tmpResult[0] instanceof ASTcffunction) {
					functionDef = (ASTcffunction)tmpResult[0];
				} else if (tmpResult[0] instanceof CompiledFunctionInfo){
					return createFunctionInfoForCompiledClass((CompiledFunctionInfo)tmpResult[0]);
				}
			}
			if(functionDef != null)
			{
				return createFunctionInfo(functionDef, domManager, excludeErrorNode);
			}
			
			// check for member functions of built in data types
			final Token startToken = ((ASTruntimeCall) astNode).getActualStartToken();
			// A dot after the first character of the call's start token marks a call on a
			// variable, which is resolved through the value assigned to that variable.
			if (startToken != null && startToken.image.indexOf('.') > 0) {
				return createFunctionInfoForBuiltInDataTypeFunction((ASTruntimeCall)astNode, domManager);
			}
			
			//no function found lets try looking up built in functions map
			ArrayList<Function> functions = CFMLDictionaryManager.getDictionaryForCurrentEditor().getBuiltInFunctions(((ASTruntimeCall) astNode).getFunctionName(), true);
			
			// Built-in overloads are narrowed by call shape, with the first overload as the
			// default. Another overload replaces it only when its parameter count equals the
			// call's argument count and the first token text of each argument equals,
			// case-sensitively, the parameter name at the same position. When several match, the
			// last one wins.
			if(functions != null && functions.size() > 0)
			{
				//we get the set of overloaded methods for this function
				Function func = functions.get(0);
				
				ASTfuncparams paramsToMatch = ((ASTruntimeCall)astNode).getParameters();
				for(int i=0;i<functions.size();i++)
				{
					ArrayList<Parameter> paramsInMap = (new ArrayList<Parameter>(functions.get(i).getParameters()));
					if(paramsInMap.size() != paramsToMatch.getParamCount())
					{
						continue;
					}
					boolean paramsMatched = true;
					for(int j=0;j<paramsInMap.size();j++)
					{
						if(!(((paramsToMatch.getChildren()[j]).getStartToken().image).equals((paramsInMap.get(j)).getName())))
						{
							paramsMatched = false;
							break;
						}
					}
					if(paramsMatched)
					{
						func = functions.get(i);
					}
				}	
				// For functions whose behavior switches on the first argument, that argument's
				// text is trimmed of quotes. It is compared, ignoring case, with the part of each
				// generated key after its first colon; a key without a colon is compared whole.
				// Example: a first argument Open matches a key ending in :open. Without a match,
				// the overload chosen above is used.
				if(func.isHasTriggerParameter()){
					ASTruntimeCall runtimeCall = (ASTruntimeCall) astNode;
					if(runtimeCall.getParameters() != null){
						ArrayList<SimpleNode> childNodes = runtimeCall.getParameters().getAllChildNodes();
						if(childNodes!= null && childNodes.size() > 0 ){
							SimpleNode firstArg = childNodes.get(0);
							String nodeText = getNodeText(firstArg, true);
							HashMap<String, Function> functionMap = CAHelperForFunction.processFunctionWithTriggerParams(func);
							Function matchedFunction = null;
							if(functionMap != null){
								Iterator it = functionMap.entrySet().iterator();
								while (it.hasNext()) {
									Map.Entry entry = (Map.Entry)it.next();
									String key = (String)entry.getKey();
									String switchValue = key.substring(key.indexOf(":")+1);
									if(nodeText.equalsIgnoreCase(switchValue)){
										matchedFunction = (Function)entry.getValue();
										break;
									}
								}
								if(matchedFunction != null){
									return createFunctionInfo(matchedFunction, false);
								}
							}
						}
					}
				}
				return createFunctionInfo(func, false);
			}
		}
		return null;
	}
	
	/**
	 * Finds the assignment of the call's stem variable visible at the call's line inside its
	 * function. It then asks CAHelperForVariable for member functions of that value's data type
	 * named like the call, with an empty prefix, and the first match supplies the FunctionInfo. A
	 * stem that is not a simple variable, an unknown variable, or no match gives null.
	 */
	private static FunctionInfo createFunctionInfoForBuiltInDataTypeFunction(ASTruntimeCall astNode, CFMLDOMManager domManager) {
		final Token startToken = astNode.getActualStartToken();
		if (startToken != null && astNode.getStem() instanceof ASTsimpleVariableReference) {
			String varName = ((ASTsimpleVariableReference) astNode.getStem()).getVariableName();
			VariableAssignmentInfo varInfo = domManager.getParser().getVariableInfo(varName, startToken.getBeginLine(), astNode.getFunctionDef());
			if (varInfo == null) {
				return null;				
			}
			
			CodeAssistResult dataStructFuncs = CAHelperForVariable.processBuiltInDataTypeFunctions(varInfo, 
					astNode.getFunctionName(), astNode, startToken.getActualStartColumnOffset(), "", domManager);
			
			if (dataStructFuncs != null) {
				ArrayList<NodeInfo> nodeInfos =  dataStructFuncs.getAllNodeInfos();
				if (nodeInfos.size() > 0) {
					return nodeInfos.get(0).getFunctionInfo();
				} 
			} 
		}
		return null;
	}

	/**
	 * Builds FunctionInfo from a dictionary entry, taking parameters in the set's iteration order.
	 * For a member call the alias is the name, and the first parameter is dropped when its name
	 * equals the data type name, with a structure parameter counting as struct. Any parameter
	 * marked skip-for-object is dropped as well. Example: a struct member function whose first
	 * parameter is named structure loses that parameter. Outside member mode, or without a data
	 * type name, every parameter becomes an argument.
	 */
	public static FunctionInfo createFunctionInfo(Function function, boolean isMemberFunc)
	{
		String name = function.getName();
		if (isMemberFunc) {
			name = function.getAlias();
		}
		FunctionInfo functionInfo = new FunctionInfo(name);
		functionInfo.setDescription(function.getHelp());
		Set<Parameter> tmpParams = function.getParameters();
		
		functionInfo.setReturnType(function.getReturnType());
		if(tmpParams == null)
		{
			return functionInfo;
		}
		Parameter params[] = (tmpParams.toArray(new Parameter[0]));

		boolean first = true;
		for(int i=0;i<params.length;i++){
			Parameter param = params[i];
			String dataTypeName = function.getDataTypeName();
			if (isMemberFunc && dataTypeName != null) {
				// for first parameter, remove it from the information
				String paramName = param.getName();
				if (first) {
					first = false;
					
					// the structure parameter is matched against the "struct" data type name
					if ("structure".equalsIgnoreCase(paramName)) {
					    paramName = "struct";
					}
					
					if (dataTypeName.equalsIgnoreCase(paramName)) {
						continue;
					} else if (param.isSkipForObject()) {
						continue;				
					}
				} else if (param.isSkipForObject())	{
					continue;
				}
				
			}
			final ArgumentInfo arg = new ArgumentInfo(param.getName(), param.getType());
			arg.setDefaultValue(param.getDefaultValue());
			arg.setRequired(param.isRequired());
			arg.setDescription(param.getHelp());
			arg.setValues(param.getValues());

			functionInfo.addArgument(arg);
		}
		return functionInfo;
		
	}
	
	/**
	 * Reads function data taken from a compiled class. The hint and returntype attributes become
	 * the description and return type, and each argument table supplies name, type, hint, default
	 * and required. required goes through parseCFBoolean, so only yes or true, ignoring case, sets
	 * it; an absent required leaves the ArgumentInfo default.
	 */
	public static FunctionInfo createFunctionInfoForCompiledClass(CompiledFunctionInfo functionNode) {
		
		FunctionInfo functionInfo = new FunctionInfo(functionNode.functionName); 
		functionInfo.setUDF(true);
		Object tmpObj = functionNode.attributes.get("hint");
		if (tmpObj != null) {
			functionInfo.setDescription(tmpObj.toString());
		}
		
		tmpObj = functionNode.attributes.get("returntype");
		if (tmpObj != null) {
			functionInfo.setReturnType(tmpObj.toString());
		}
		
		// arguments
		if (functionNode.arguments != null) {
			for(int i=0;i<functionNode.arguments.size();i++){
				
				CaseInsensitiveHashtable attribs = functionNode.arguments.get(i);
				String name = (String)attribs.get("name");
				String type = null;
				String desc = null;
				if (attribs.containsKey("hint")) {
					desc = (String) attribs.get("hint");	
				}
				tmpObj = attribs.get("type");
				if (tmpObj != null) {
					type = (String)tmpObj;
				}
				ArgumentInfo argInfo = new ArgumentInfo(name, type);
				argInfo.setDescription(desc);
				
				tmpObj = attribs.get("default");
				if (tmpObj != null) {
					argInfo.setDefaultValue(tmpObj.toString());
				}
				
				tmpObj = attribs.get("required");
				if (tmpObj != null) {
					argInfo.setRequired( parseCFBoolean(tmpObj.toString(), false));
				}
				
				functionInfo.addArgument(argInfo);				
							
			}							
		}
		
		return functionInfo;
	}
	
	/**
	 * Builds FunctionInfo from a parsed function node; an error node yields null. Each argument's
	 * name, type, required, default and hint attribute text is stripped of quotes. The name falls
	 * back to getArgumentName when there is no name attribute, and required defaults to false.
	 * With excludeErrorNode, one argument with a parse error discards the whole result rather than
	 * giving a partial list.
	 */
	public static FunctionInfo createFunctionInfoFromASTCFFunction(ASTcffunction functionNode, boolean excludeErrorNode) {
		
		if(functionNode.isErrorNode())
		{
			return null;
		}
		
		FunctionInfo functionInfo = new FunctionInfo(functionNode.getFunctionName());
		functionInfo.setUDF(true);        	
		SimpleNode hintNode = functionNode.getHint();
		if(hintNode != null) 
		{
			String hint = CFMLDOMUtils.getNodeText (hintNode);
			if (hint != null) {
				hint = CommonEditorUtils.trimQuotes(hint, true);
				functionInfo.setDescription(hint);							
			}
		}
		ASTparameterDefinition paramDef = functionNode.getParameterdefinition();
		if(paramDef != null)
		{
			ArrayList<ASTcfargument> args = paramDef.getArguments();
			if(args != null)
			{							
				for(int i=0;i<args.size();i++){
					ASTcfargument arg = args.get(i);
					if(arg.isErrorNode() && excludeErrorNode)
					{
						return null;
					}
					SimpleNode tmpNode = arg.getAttrNode( "name");
					String name = tmpNode == null? arg.getArgumentName():CFMLDOMUtils.getNodeText (tmpNode);
					if (name != null) {
						name = CommonEditorUtils.trimQuotes(name, true);
					}					
					tmpNode = arg.getAttrNode( "type");
					String type =  tmpNode == null? null:CFMLDOMUtils.getNodeText (tmpNode);
					if (type != null) {
						type = CommonEditorUtils.trimQuotes(type, true);
					}
					
					tmpNode = arg.getAttrNode( "required");
					String requiredStr =  tmpNode == null? null:CFMLDOMUtils.getNodeText (tmpNode);

					if (requiredStr != null) {
						requiredStr = CommonEditorUtils.trimQuotes(requiredStr, true);
					}
					boolean required = parseCFBoolean(requiredStr, false);
					
					tmpNode = arg.getAttrNode("default");
					String defaultVal =  tmpNode == null? null:CFMLDOMUtils.getNodeText (tmpNode);
					
					if (defaultVal != null) {
						defaultVal = CommonEditorUtils.trimQuotes(defaultVal, true);
					}
					
					tmpNode = arg.getAttrNode("hint");
					String desc =  tmpNode == null? null:CFMLDOMUtils.getNodeText (tmpNode);
					if (desc != null) {
						desc = CommonEditorUtils.trimQuotes(desc, true);
					}
					
					ArgumentInfo argInfo = new ArgumentInfo(name, type);
					argInfo.setDefaultValue(defaultVal);

					argInfo.setRequired(required);
					argInfo.setDescription(desc);
										
					functionInfo.addArgument(argInfo);
				}														
			}
		}
		else if (functionNode.getParentNode() != null && functionNode.getParentNode() instanceof ASTcfproperty) {		       			
			// A function with no parameter definition whose parent is a property node and whose
			// name starts with set, in any case, gets one required argument named and typed from
			// the property's attributes; a property without a name adds none.
			if (functionNode.getFunctionName().toLowerCase().startsWith("set")) {
				// try reading attributes
				ASTcfproperty prop = (ASTcfproperty)functionNode.getParentNode();
				String name = prop.getAttributeValue("name");
				String type = prop.getAttributeValue("type");
				
				if (name != null) {
					ArgumentInfo argInfo = new ArgumentInfo(name, type);
					argInfo.setRequired(true);
					functionInfo.addArgument(argInfo);
				}
			}            			            		
		}
		return functionInfo;
	}        
	
	/**
	 * Collects the non-private functions of every component this one extends, directly or further
	 * up, into a new table through getExtendedUDFs.
	 */
	public static CaseInsensitiveHashtable getUDFsInExtendedCFC (String prefix, CFMLDOMManager cfcDomManager) {
		CaseInsensitiveHashtable udfsInExtended = new CaseInsensitiveHashtable();    	
		getExtendedUDFs(cfcDomManager.getParser().getExtendedCFCs(), udfsInExtended);
		return udfsInExtended;
	}
	
	/**
	 * Collects functions marked default in the interfaces this component implements, including the
	 * interfaces those extend.
	 */
	public static CaseInsensitiveHashtable getDefaultUDFsInImplementedCFC(String prefix, CFMLDOMManager cfcDomManager) {
		CaseInsensitiveHashtable defaultUdfsInImplemented = new CaseInsensitiveHashtable();    	
		getDefaultImplementedUDFs(cfcDomManager.getParser().getImlpementedCFCs(), defaultUdfsInImplemented);
		return defaultUdfsInImplemented;
	}
	
	/*
	 * handles the case when this cfc implements a cfc which has provided default implementations in its functions
	 */
	private static void getDefaultImplementedUDFs(Map<String, SimpleNode> implementedCFCs, CaseInsensitiveHashtable defaultUdfsInImplemented)
	{
		// For each implemented name, the path is resolved first against the folder of the file
		// that declared it, then through imports and the current editor's folder. An unresolved
		// name ends the whole walk, including names not yet visited. A file that cannot be loaded
		// is read as a compiled class, keeping functions flagged default; otherwise parsed
		// functions whose default attribute evaluates to true are kept. The first function found
		// for a name wins, and the interfaces each interface extends are walked recursively.
		Iterator<String> iterator = implementedCFCs.keySet().iterator();
    	while(iterator.hasNext()) {
    		String cfcName = iterator.next();
    		String realPath = null;
    		String parentFolder = null;
    		SimpleNode childNode = implementedCFCs.get(cfcName);
    		if (childNode != null && childNode.getParser() != null) {
    			String filePath = childNode.getParser().getFilePath();
    			if (filePath != null) {
    				// index > 0 keeps a separator at position 0 from producing an empty folder
    				// path.
    				int index = filePath.lastIndexOf(File.separatorChar);
    				if (index > 0) {
    					parentFolder = filePath.substring(0, index);
    					realPath = CFMLDOMUtils.resolveComponentName(cfcName, parentFolder, 0);
    				}
    			}
    		}
    		
    		if (realPath == null ) {
    			realPath = CFMLDOMUtils.resolveComponentName(cfcName, 0, childNode, null);
    		}
    		
    		if (realPath == null) {
    			return;
    		}
    		
    		CFMLDOMManager implementedDomManager = null;
    		try {
    			implementedDomManager = CFLanguageServerGateway.getDefault().getCFMLDOMCache().getDOMManager(realPath);
    		} catch (Exception ex) {
    			// try from class file
    			try {
    				Map<String, CompiledFunctionInfo> functionsMap = CFMLClassReader.getUDFs(realPath);
    				
    				Iterator<String> it1 = functionsMap.keySet().iterator();
    				while (it1.hasNext()) {
    					String functionName = it1.next();
    					CompiledFunctionInfo info = functionsMap.get(functionName);

    					if (!defaultUdfsInImplemented.containsKey(functionName) && info.isDefault()) {
    						defaultUdfsInImplemented.put(functionName, info);
    					}
    				}
    			} catch (Exception e) {
    				
    				
    			}
    			
    			continue;
    		}
    		if (implementedDomManager == null) {
    			continue;
    		}
    		
    		Map<String, ASTcffunction> udfs = implementedDomManager.getParser().getUDFs();
    		
			Iterator<String> keyIt = udfs.keySet().iterator();
			
			while (keyIt.hasNext()) {
				String key = keyIt.next();
				ASTcffunction func = udfs.get(key);
				if (!defaultUdfsInImplemented.containsKey(key) && isInterfaceDefaultFunction(func)) { // default is return true for interface
					defaultUdfsInImplemented.put(key, func);
				}
			}
			
			// extend interface
			getDefaultImplementedUDFs(implementedDomManager.getParser().getExtendedCFCs(), defaultUdfsInImplemented);
    	}
	}

	/**
	 * True only when the default attribute is an expression evaluating to the string true,
	 * ignoring case; yes, a missing attribute or a non-expression value all give false.
	 */
	private static boolean isInterfaceDefaultFunction(ASTcffunction function) {
		boolean isDefault = false;
		Hashtable table = function.getAttributeMap();
		if (table != null) {
			Object attrVal = table.get("default");
			if (attrVal != null && attrVal instanceof ExprNode) {
				String val = EvaluateEngine._String((ExprNode)attrVal);
				
				if ("true".equalsIgnoreCase(val)) {
					isDefault = true;
				}
			}
		}
		
		return isDefault;
	}


	public static void getExtendedUDFs(Map<String, SimpleNode> extendedCFCs, Map<String, Object> udfsInExtended) {
		getExtendedUDFs(extendedCFCs, null, udfsInExtended);
	}
	
	/**
	 * With pathMap, each extended name's parent folder comes from the map, and a missing entry
	 * ends the walk. Without it, the declaring file's folder is tried first, then imports and the
	 * editor folder. Any unresolved path also ends the walk for the remaining names. Non-private
	 * functions are added only when the name is new, so nearer components in the chain win, and
	 * the chain continues upward with the same pathMap.
	 */
	public static void getExtendedUDFs(Map<String, SimpleNode> extendedCFCs, Map<String, String> pathMap, Map<String, Object> udfsInExtended) {
    	Iterator<String> it = extendedCFCs.keySet().iterator();
    	while(it.hasNext()) {
    		String cfcName = it.next();
    		String realPath = null;
    		String parentFolder = null;
    		SimpleNode childNode = extendedCFCs.get(cfcName);
    		
    		if (pathMap != null) {
    			parentFolder = pathMap.get(cfcName);
    			if (parentFolder== null) {
    				return;
    			}
    			
    			realPath = CFMLDOMUtils.resolveComponentName(cfcName, parentFolder, 0);
    		} else {
    			if (childNode != null && childNode.getParser() != null) {
        			String filePath = childNode.getParser().getFilePath();
        			if (filePath != null) {
        				int index = filePath.lastIndexOf(File.separatorChar);
        				if (index > 0) {
        					parentFolder = filePath.substring(0, index);
        					realPath = CFMLDOMUtils.resolveComponentName(cfcName, parentFolder, 0);
        				}
        			}
        		}
        		
        		if (realPath == null ) {
        			realPath = CFMLDOMUtils.resolveComponentName(cfcName, 0, childNode, null);
        		}
    		}
    		
    		if (realPath == null) {
    			return;
    		}
    		
    		CFMLDOMManager extendedDomManager = null;
    		try {
    			extendedDomManager = CFLanguageServerGateway.getDefault().getCFMLDOMCache().getDOMManager(realPath);
    		}  catch (Exception ex) {
    			// try from class file
    			try {
    				Map<String, CompiledFunctionInfo> functionsMap = CFMLClassReader.getUDFs(realPath);
    				
    				Iterator<String> it1 = functionsMap.keySet().iterator();
    				while (it1.hasNext()) {
    					String functionName = it1.next();
    					CompiledFunctionInfo info = functionsMap.get(functionName);
    					
    					// Functions read from a compiled class follow the same rule: private ones
    					// are left out and an earlier entry for the name is kept.
    					if (!info.isPrivate() && !udfsInExtended.containsKey(functionName)) {
    						udfsInExtended.put(functionName, info);
    					}
    				}
    			} catch (Exception e) {
    				
    			}
    			
    			continue;
    		}
    		
    		if (extendedDomManager == null) {
    			continue;
    		}
    		
    		Map<String, ASTcffunction> udfs = extendedDomManager.getParser().getUDFs();
    		Iterator<String> keyIt = udfs.keySet().iterator();
			while (keyIt.hasNext()) {
				String key = keyIt.next();
				ASTcffunction func = udfs.get(key);	
				if (!"private".equalsIgnoreCase(func.getAccessModifier()) && !udfsInExtended.containsKey(key)) {
					udfsInExtended.put(key, func);
				}
			}
			// handle case of implemented method in extended cfc
			CaseInsensitiveHashtable defaultUdfsInImplemented = new CaseInsensitiveHashtable();
	    	getDefaultImplementedUDFs(extendedDomManager.getParser().getImlpementedCFCs(), defaultUdfsInImplemented);
	    	// Default functions from interfaces implemented by the parent are added with putAll,
	    	// which, unlike the loop above, replaces any entry of the same name already in the
	    	// map.
	    	if (defaultUdfsInImplemented.size() > 0) {
	    		udfsInExtended.putAll(defaultUdfsInImplemented);
	    	}
	    	// Extend extended again
	    	getExtendedUDFs(extendedDomManager.getParser().getExtendedCFCs(), pathMap, udfsInExtended);
	    	
    	}
    }
	
	/*
	 * Helper method to search CFCs from project
	 */
	private static String searchCFCInProjectFolders(String cfcName, Project project, int type, String parentFolderPath) {
		// Looks a name up in the project's CFC mapping tables for type 1, in its CFI tables for
		// type 2, and in CFC then CFI for type 0. A miss is retried through the altered-name
		// table, which getCFCsFromProject fills with each displayed dotted name mapped to its real
		// key.
		String path = null;
    	CFProjectProperties projectProperties = project.getProjectProperties();
    	// Every type, type 2 included, needs a non-null CFC mapping table before anything is
    	// looked up.
    	if (projectProperties != null) {
    		if (projectProperties.getMappingCFCs() != null) {
    			
    		} else {
    			return null;
    		}
    	} else {
    		return null;
    	}
    	
    	if (type == 1) {    		
        	if (projectProperties == null || projectProperties.getMappingCFCs() == null || projectProperties.getMappingCFCs().size() == 0) {
        		return null;
        	}
        	
        	path = projectProperties.getMappingCFCs().get(cfcName);
        	if (path == null && projectProperties.getAlteredCFCsName() != null && projectProperties.getAlteredCFCsName().size() != 0) {
        		cfcName = projectProperties.getAlteredCFCsName().get(cfcName);
        		
        		if (cfcName != null && !cfcName.equals("")) {
        			path = projectProperties.getMappingCFCs().get(cfcName);
        		}
        	}
    	} else if (type == 2) {
    		if (projectProperties == null || projectProperties.getMappingCFIs() == null || projectProperties.getMappingCFIs().size() == 0) {
        		return null;
        	}
        	
        	path = projectProperties.getMappingCFIs().get(cfcName);
        	if (path == null && projectProperties.getAlteredCFIsName() != null && projectProperties.getAlteredCFIsName().size() != 0) {
        		cfcName = projectProperties.getAlteredCFIsName().get(cfcName);
        		
        		if (cfcName != null && !cfcName.equals("")) {
        			path = projectProperties.getMappingCFIs().get(cfcName);
        		}
        	}
    	} else if (type == 0) {
    		if (projectProperties != null && projectProperties.getMappingCFCs() != null && projectProperties.getMappingCFCs().size() != 0) {
    		
	    	} else {
	    		return null;
	    	}
    		
    		// check for CFCs
    		path = projectProperties.getMappingCFCs().get(cfcName);
        	// For type 0, cfcName is replaced only by a non-empty translation, and the CFI lookup
        	// below then uses whichever name is current.
        	if (path == null && projectProperties.getAlteredCFCsName() != null && projectProperties.getAlteredCFCsName() != null && projectProperties.getAlteredCFCsName().size() != 0) {
        		String tempCfcName = projectProperties.getAlteredCFCsName().get(cfcName);
        		
        		if (tempCfcName != null && !tempCfcName.equals("")) {
        			cfcName = tempCfcName;
        			path = projectProperties.getMappingCFCs().get(cfcName);
        		}
        	}
        	
        	// not found try for CFIs
        	if (path == null) {
        		if (projectProperties == null || projectProperties.getMappingCFIs() == null || projectProperties.getMappingCFIs().size() == 0) {
            		return null;
            	}
            	
            	path = projectProperties.getMappingCFIs().get(cfcName);
            	if (path == null && projectProperties.getAlteredCFIsName() != null && projectProperties.getAlteredCFIsName().size() != 0) {
            		String tempCfcName = projectProperties.getAlteredCFIsName().get(cfcName);
            		
            		if (tempCfcName != null && !tempCfcName.equals("")) {
            			cfcName = tempCfcName;
            			path = projectProperties.getMappingCFIs().get(cfcName);
            		}
            	}
        	}
    	}
    	
    	return path;
	}
	
	/*
	 * Helper method to resolve cfc name with a location. This is used for resolving imported components
	 */
	public static String resolveComponentName(String name, int type, SimpleNode node, Project project) {
		// When the node's parser records imports, resolveComponentNameFromImportedPaths runs
		// first, with the project taken from the parser's file path or else from the current
		// editor. Otherwise the name is resolved against the folder of the current editor's source
		// URI, with %20 turned back into spaces.
		if (node != null && node.getParser() != null && node.getParser().getImportedPaths().size() > 0) {
			if (project == null) {
				// try to fetch from parser path
				try {
					project = WorkspaceManager.getInstance().getActiveWorkSpace().getProjectManager().project(node.getParser().getFilePath());
				} catch (Exception ex) {		
				}
				if (project == null) {
					CFMLEditorContext currentEditor = CFMLEditorContext.getCurrentEditor();
					if (currentEditor != null) {
						project = currentEditor.getProject();
					}					
				}
			}			
			String path = resolveComponentNameFromImportedPaths (name, node, project);
			if (path != null) {
				return path;
			}
		}
		String sourceURI = CFMLEditorContext.getCurrentEditor().getSourceURI();
		if(sourceURI == null)
		{
			return null;
		}
		String parentFolder = sourceURI.substring(0,sourceURI.lastIndexOf('/'));
		parentFolder=parentFolder.replace("%20", " ");
		return resolveComponentName(name,parentFolder, type);
			
	}

	/**
	 * Get path for a cfc in the folder of the current editor
	 * @param name : cfc name for which path need to be generated. 
	 */
	public static String getCFCPathInSameParent(String name) {
		// Builds the expected path of a dotted component name in the current editor's folder
		// without checking that it exists. Example: lib.Widget becomes lib/Widget.cfc under that
		// folder. A file: URI is converted through URI, falling back to the raw string with
		// backslashes made forward when it is not a valid URI.
		String sourceURI = CFMLEditorContext.getCurrentEditor().getSourceURI();
		String parentFolder = sourceURI.substring(0,sourceURI.lastIndexOf('/'));
		String relativePath = parentFolder + CFFileUtil.URI_SEPARATOR +  name.replace(".", "/") + ".cfc";
		File f;
		if(relativePath.startsWith("file:/")){
			try {
				 f = new File(new URI(relativePath));
			} catch (URISyntaxException e) {
				f = new File(relativePath.replace("\\", "/"));
			}
		}else{
			 f = new File(relativePath);
		}
		return f.toString();
	}

	private static String getFileInCurrentFolder(String name, String parentFolderPath) {
		if(parentFolderPath == null)
		{
			return null;
		}
    	String tempName = name.replace('.','/') + ".cfc";
    	String filePath = parentFolderPath + "/" + tempName;
    	if (filePath.startsWith("file://"))
    	{
    		filePath = filePath.substring(7);
    	}
    	File cfcFile = new File(filePath);
    	if ((cfcFile != null) && (cfcFile.exists()))
    	{
    		return cfcFile.getAbsolutePath();            		
    	}
    	return null;
	}
	
	/**
	 * Uses the current editor's project.
	 */
	public static String resolveComponentNameFromURL(String url){
		
		Project project = CFMLEditorContext.getCurrentEditor().getProject();
		
		return resolveComponentNameFromURL(url, project);
	}
	
	/**
	 * This method resolves a file path from URL. This method is basically used to resolve the component.
	 */
	public static String resolveComponentNameFromURL(String url, Project project){
		
		// Maps a URL onto the project server's document root. The query is dropped and the URL is
		// split on '/'. Path segments are taken from index 3 on, since index 0 is the scheme, 1 is
		// empty and 2 is the host, and a segment there equal to the context root, ignoring case,
		// is skipped. Example: a URL whose path after the host is /app/dir/My.cfc?wsdl, with
		// context root app and document root /srv/www, gives /srv/www/dir/My.cfc where the
		// separator is '/'. Missing project settings, server name, server or document root give
		// null.
		if(url == null || project == null){
			return null;
		}
		
		int indexOfQuestion = -1;
		if((indexOfQuestion = url.indexOf("?"))!=-1){
			
			url = url.substring(0,indexOfQuestion);
		}
		
		String tokens[] =url.split("/");
		if(tokens.length<3){
			return null;
		}
		
		CFProjectProperties projectProperties = project.getProjectProperties();
		
		if(projectProperties == null){
			
			return null;
		}
		
		if(projectProperties.srvName == null || projectProperties.srvName.equals("")){
			return null;
		}
		
		IServerInfo srv = CFBContributionUtils.getServer(projectProperties.srvName);
		
		if(srv == null)
			return null;

		String ctxtRoot = null;
		if(srv.getContextRoot() == null || srv.getContextRoot().trim().equals("")){
			
			ctxtRoot = null;
		}else{
			
			ctxtRoot = srv.getContextRoot();
		}
		
		if(srv.getDocRoot() == null){
			
			return null;
		}
		
		StringBuffer cfcPath = new StringBuffer(srv.getDocRoot());
		int i = 3;
		if(tokens.length > 3){
			
			if(ctxtRoot != null && (ctxtRoot.equalsIgnoreCase(tokens[3]))){
				
				i = 4;
			}
		}
		
		for(int j = i;j<tokens.length;j++){
			
			if(!tokens[j].equals("")){
				String temp = tokens[j];
			
				if(tokens[j].contains("?")){
				
					temp = temp.substring(0,temp.indexOf("?"));
				}
				cfcPath.append(File.separator+temp);
			}
						
		}
		
		return cfcPath.toString();
	}
	
	/**
	 * This method resolves the path of a component.
	 */
		public static String resolveComponentName(String name, String parentFolderPath, int type)     
		{
		// Uses the current editor's project when there is one; with no project, only the folder
		// and Application mapping lookups can succeed.
		Project project = null;
        CFMLEditorContext currentEditor = CFMLEditorContext.getCurrentEditor();
        if(currentEditor != null){
        	project = currentEditor.getProject();
        }

		return resolveComponentName(name, parentFolderPath, project, type);

	}

		/**
		 * Tries, in order, the given folder and the Application mappings. With a project, it then
		 * tries the project CFC mapping, the server mapping, the project mapping tables and the
		 * server's CustomTags folder. The first hit is returned. The folder lookup returns a file
		 * URI string, while later steps return whatever their resolvers produce.
		 */
		public static String resolveComponentName(String name, String parentFolderPath,
				Project project, int type) {
			File cfcFile = null;
			  
	        String cfcFilePath = null;
	        if (name == null)
	        {
	        	return null;
	        }
	      	        
			// strip the file URI scheme from the folder path
			if (parentFolderPath.startsWith("file://"))
	        {
				parentFolderPath = parentFolderPath.substring(7);
	        } 
			
			if (parentFolderPath.startsWith("file:/"))
	        {
				parentFolderPath = parentFolderPath.substring(5);
	        } 
			
			//Search name in current folder parentFolderPath
			cfcFilePath = searchInCurrentFolder(name, parentFolderPath);
	        if (cfcFilePath != null)
	        {
	        	return cfcFilePath;
	        }
	    		        	
			// search in Application.cfc mappings
			cfcFilePath = CFCResolver.resolveCFCFromAppCFCMappings(name, parentFolderPath, type);

	        if (cfcFilePath != null)
	        {
	        	return cfcFilePath;
	        }
	        
	        if(project!=null)
	        {
	        	// default CFC mapping
				cfcFilePath = CFCResolver.resolveCFCFromProjectCFCMapping(name, project, type);
	            if (cfcFilePath != null)
	            {
	            	return cfcFilePath;
	            }
	            
	            //server mapping
	            cfcFilePath = CFCResolver.resolveCFCPathFromServerMapping(name, project, type);
	            if (cfcFilePath != null)
		        {
		        	return cfcFilePath;
		        }
	            
		        //Search in mapped cfc's
		    	cfcFilePath = searchCFCInProjectFolders(name, project, type, parentFolderPath); 
		        if (cfcFilePath != null)
		        {
		        	return cfcFilePath;
		        } 
		        

		        cfcFilePath = resolveCFCFromCustomTagFolder(name, project);
		        if(cfcFilePath != null){
		        	return cfcFilePath;
		        }
	        } else {
				cfcFilePath = CFCResolver.resolveCFCFromAppCFCMappings(name, parentFolderPath, type);

		        if (cfcFilePath != null)
		        {
		        	return cfcFilePath;
		        }
	        }
	                 
	        //Could not find component hence return null         		
	         return null;
		}

	/**
	 * Splits the name at its last dot into a package and a simple name; an undotted name, or one
	 * whose first dot is at position 0, uses the default package. The file is looked for at
	 * serverHome/CustomTags/package folders/name.cfc. Example: lib.util.Helper gives
	 * CustomTags/lib/util/Helper.cfc under the server home, returned only if it exists.
	 */
	private static String resolveCFCFromCustomTagFolder(String cfcName, Project project) {
		String lowerCFCName = cfcName;
		String packageName = tagAsCFCPackageName;
		
		if (lowerCFCName.indexOf('.') > 0) {
			int index = lowerCFCName.lastIndexOf('.');
			String tmpStr = lowerCFCName;
			lowerCFCName = lowerCFCName.substring(index + 1);

			packageName = tmpStr.substring(0, index);
			
		} 

		CFProjectProperties projectProperties = project.getProjectProperties();
		if (projectProperties == null || projectProperties.srvName == null) {
			return null;
		}
		
			IServerInfo srv = CFBContributionUtils.getServer(projectProperties.srvName);
			if (srv == null) {
				return null;
			}

			String serverHome = srv.getSrvHome();
			if (serverHome == null) {
				return null;
			}
			
			
			String cfcPath = serverHome + File.separatorChar + "CustomTags" + File.separatorChar + packageName.replace('.', File.separatorChar) + File.separatorChar + lowerCFCName + ".cfc";
			
			File cfcFile = new File(cfcPath);
			if (cfcFile.exists()) {
				return cfcPath;
			} 
			
		return null;
	}
	
	/**
	 * Dots in the name become platform separators under the given folder. An existing file is
	 * returned as a URI string, unlike getFileInCurrentFolder, which returns a plain path.
	 */
	public static String searchInCurrentFolder(String name , String parentFolderPath){
		if(parentFolderPath != null){
			String relatviePath = parentFolderPath + CFFileUtil.URI_SEPARATOR + name.replace(".", File.separator) + ".cfc";
			File f;
			if(relatviePath.startsWith("file:/")){
				try {
					 f = new File(new URI(relatviePath));
				} catch (URISyntaxException e) {
					f = new File(relatviePath.replace("\\", "/"));
				}
			}else{
				 f = new File(relatviePath);
			}
			if(f.exists()){
				return f.toURI().toString();
			}
		}
		return null;
	}

	/**
	 * Looks the exact name up in the server's CFC mapping, then in its CFI mapping; an empty CFC
	 * mapping gives null without trying CFIs.
	 */
	private static String resolveCFCPathFromServerMapping(String name,
	    Project project) {
		String path = null;
		CFProjectProperties projectProperties = project.getProjectProperties();
		if (projectProperties == null || projectProperties.srvName == null) {
			return null;
		}
		
		IServerInfo srv = CFBContributionUtils.getServer(projectProperties.srvName);
		
		if (srv == null || srv.getMappingCFCs() == null || srv.getMappingCFCs().size() == 0) {
			return null;
		}
		
		path = srv.getMappingCFCs().get(name);
		if (path == null && srv.getMappingCFIs() != null) {
			path = srv.getMappingCFIs().get(name);
		}
		return path;
	}

	public static String resolveToRelativeFilePath(String fullFilePath, String editorFilePath){
		
		return CommonEditorUtils.resolveToRelativeFilePath(fullFilePath, editorFilePath);
    } 
	
	public static  boolean isInterface(String cfcPath) throws Exception {
		return CFMLDOMManager.isInterface(cfcPath);
    }
	
	/**
	 * yes and no are accepted in any case; anything else goes through Boolean.parseBoolean, so
	 * only true in any case is true and a value such as 1 is false. null gives defaultValue.
	 */
	public static boolean parseCFBoolean (String booleanStr, boolean defaultValue) {
    	if (booleanStr != null) {
	    	if (booleanStr.equalsIgnoreCase("yes")) {
	    		return true;
	    	} else if (booleanStr.equalsIgnoreCase("no")) {
				return false;
			} else {
	    		return Boolean.parseBoolean(booleanStr);
	    	}
    	}
    	
    	return defaultValue;
    }
    
    /**
     * Gathers component names from the editor's folder, Application mappings, project mappings and
     * imported paths. It filters them by startingText, sorts them, and wraps each in a NodeInfo,
     * quoted when wrapInQuotes is set. shiftOffset keeps the original length, trailing dot
     * included, while filtering drops that dot and compares in lower case. Example: com. gives a
     * shift of 4 and keeps proposals valid for com.
     */
    public static CodeAssistResult getContentAssistForComponentName(SimpleNode node, String startingText, boolean wrapInQuotes, int type) {
    	
    	CFMLEditorContext currentEditor = CFMLEditorContext.getCurrentEditor();
    	if(currentEditor == null){
    		return null;
    	}
    	
		File cont = CFMLEditorContext.getCurrentEditor().getDocInfo().getParentFile();
		ArrayList<String> resultArray=new ArrayList<String>();
		
		

		Project project = CFMLEditorContext.getCurrentEditor().getProject();
		
		getCFCs(resultArray, project, cont, type);
		
		ArrayList<String> tmp = getCFCsFromImportedPaths(node, project);
		if (tmp != null) {
			resultArray.addAll(tmp);
		}
		int shiftOffset = 0;
		if(startingText!=null)
			shiftOffset = startingText.length();
		
		if(startingText != null && startingText.endsWith(".")){
			startingText = startingText.substring(0, startingText.length() - 1);
		}
		
		if(startingText!=null && startingText.length()>0)
		{
			ArrayList<String> tmpArray = new ArrayList<String>();
			startingText=startingText.toLowerCase();
			for(int i=0;i<resultArray.size(); i++ ){
				
				if(CodeAssistFilterUtil.isValidProposal((resultArray.get(i)).toString().toLowerCase(),startingText)){
					tmpArray.add(resultArray.get(i));
				}	
			}
			resultArray = tmpArray;
			
		}
		Collections.sort(resultArray);		
		ArrayList<NodeInfo> nodeArray = new ArrayList<NodeInfo>();
        for(int i=0;i<resultArray.size(); i++ )
        {
        	int nodeType = NodeInfo.NODE_CFC_NAME;
        	NodeInfo nodeInfo = new NodeInfo(node, nodeType, (resultArray.get(i)));
        	if (wrapInQuotes) {
				nodeInfo.setRequiresQuote(true);
			}
        	nodeArray.add(nodeInfo);
        	
        	nodeInfo.setShiftOffset(shiftOffset);
        }                
        return new CodeAssistResult(CodeAssistResultCategory.CFC_NAMES, nodeArray, true, startingText);
	}

	/**
	 * When the container is the project root, project-folder components are flagged, Application
	 * mappings are searched from the project path, and currentLocation stays null. For any other
	 * directory, that directory is both the current location and the search start. Exceptions from
	 * either source are swallowed, so a failure only shortens the list.
	 */
	public static void getCFCs(ArrayList<String> resultArray, Project project, File container, 
	int type) {
    	boolean includeCFCsInProjectFolder = false;
    	File currentFolder = null;
    	String currentLocation = null;
    	String currentLocationForAppCFCSearch = null;
        if(project != null && project.getAbsolutePath().equalsIgnoreCase(container.getAbsolutePath()))
        {
        	includeCFCsInProjectFolder = true;
        	currentLocationForAppCFCSearch =  project.getAbsolutePath().toString();
        }
        else if(container.isDirectory())
        {
        	currentFolder = (container);
        	currentLocationForAppCFCSearch  = currentLocation = container.getAbsolutePath().toString();        	
        	
        }
        
        try{
        	if(currentLocationForAppCFCSearch!= null)
        		CFCResolver.getCFCsFromApplicationMappings(currentLocationForAppCFCSearch, resultArray, type);
        }catch(Exception e){
        }
        if(project != null)
        {
        	try
        	{
        		CFCResolver.getCFCsFromMapping(project, resultArray,null, type);
            	getCFCsFromProject(resultArray, includeCFCsInProjectFolder, project, currentLocation, type,true);
        	}
        	catch(Exception e)
        	{
        	}          	
        }      	
	}
	
	/**
	 * Adds mapped names for type 1 (CFC) or type 2 (CFI), starting with the names of resolved
	 * mappings. For a raw mapping entry under the parent of the current folder, a dotted name is
	 * built relative to that parent, or to the current folder when it is the first folder below
	 * the parent. That name is recorded in the altered-name table against the real key. Other
	 * entries are added by key unless a server mapping already covers them. The current editor's
	 * own file name is skipped so a component does not propose itself.
	 */
	public static void getCFCsFromProject(ArrayList<String> resultArray , boolean includeCFCsInProjectFolder, Project project, String currentLocation, int type, boolean checkEditorTab) throws CoreException
	{
		final CFProjectProperties projectProperties = project.getProjectProperties();
		if (projectProperties == null) {
			return;
		}
		
		String fileName = null;
		if (checkEditorTab) {
			try {
				fileName = new File(new URI(CFMLEditorContext.getCurrentEditor().getSourceURI())).getName();
			} catch (URISyntaxException e) {
				CFLanguageServerGateway.logException(e);
			} 
		}
		
		if (fileName != null && fileName.indexOf(".cfc") != -1) {
			fileName = fileName.substring(0, fileName.indexOf(".cfc"));
		}

		ConcurrentHashMap<String, String> temp = null;
		if(type == 1){
			HashMap<String, String> mappedCFCs = null;
			if( (mappedCFCs = projectProperties.getResolvedCFCMappings()) != null && mappedCFCs.size()>0)
			{
				resultArray.addAll(mappedCFCs.keySet());
			}
			if(projectProperties.getMappingCFCs() == null || projectProperties.getMappingCFCs().size()==0){
					return;
			}
			
			// The altered-name table is cleared before the loop rebuilds it, so
			// searchCFCInProjectFolders only sees names from the latest listing.
			temp = projectProperties.getMappingCFCs();
	        projectProperties.setAlteredCFCsName(null);
		}else if(type == 2){
			
			HashMap<String, String> mappedCFIs = null;
			if( (mappedCFIs = projectProperties.getResolvedCFIMappings()) != null && mappedCFIs.size()>0)
			{
				resultArray.addAll(mappedCFIs.keySet());
			}
			if(projectProperties.getMappingCFIs() == null || projectProperties.getMappingCFIs().size()==0){
				return;
			}
			
			temp = projectProperties.getMappingCFIs();
	        projectProperties.setAlteredCFIsName(null);
   		}
		
		// currentLocation is split into its last folder name and its parent, and entries are
		// matched against the parent. Example: /p/web/app gives currFolder app and currentLocation
		// /p/web.
		String currFolder=null;
		if(currentLocation!=null)
        {
			currentLocation=currentLocation.replace('\\', '/');
			int index=currentLocation.lastIndexOf('/');
			currFolder=currentLocation.substring(index+1);
			currentLocation=currentLocation.substring(0,index);
        }
	       
		Iterator it = temp.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry e = (Map.Entry)it.next();
			String loc = (String)e.getValue();
			loc=loc.replace('\\', '/');
			if(currentLocation != null && !currentLocation.equals("") && loc.contains(currentLocation)){
				try{
					loc=loc.replace('\\', '/');
					int index = loc.lastIndexOf("/");
					String str = loc.substring(0, index); 
					// Example: with currentLocation /p/web and currFolder app, the location
					// /p/web/app/models/User.cfc has app as its first folder. The name is
					// therefore taken after /p/web/app, giving /models/User.cfc, which the .cfc
					// cut and slash removal turn into models/User and then models.User.
					String tmpFolder=loc.substring(currentLocation.length()+1);
					tmpFolder=tmpFolder.substring(0,tmpFolder.indexOf('/'));
					String tmpCurrLocation=currentLocation;
					if(tmpFolder.equalsIgnoreCase(currFolder)){
						tmpCurrLocation=tmpCurrLocation+'/'+currFolder;
					}
					String name = loc.substring(tmpCurrLocation.length());
					if(name.equals("") && loc.lastIndexOf(File.separator) != -1){
						name = loc.substring(loc.lastIndexOf(File.separator));						
					}else{					
						if(name.indexOf(".cfc") != -1){
							name = name.substring(0, name.indexOf(".cfc"));
						}
						if(name.startsWith("/")){
							name = name.substring(1);
						}
						name = name.replace('/','.');
					}
					if (fileName != null && name.equals(fileName)) {
						continue;
					}
					if(!resultArray.contains(name)){
						resultArray.add(name);
					}

					//If the cfc name is altered by the user, resolve the actual cfc name. 
			        if(type == 1){
				        if(projectProperties.getAlteredCFCsName() == null){
				        	projectProperties.setAlteredCFCsName(new ConcurrentHashMap<String, String>());
				        }
				        projectProperties.getAlteredCFCsName().put(name,(String)e.getKey());
				
			        }else if(type == 2){

				        if(projectProperties.getAlteredCFIsName() == null){
				        	projectProperties.setAlteredCFIsName(new ConcurrentHashMap<String, String>());
				        }
				        projectProperties.getAlteredCFIsName().put(name,(String)e.getKey());
			        }
				}catch(Exception ex){
				}
				
			} else {
				if (fileName != null && fileName.equals((String)e.getKey())) {
					continue;
				}
				if (checkInMapping(loc, project, type)) {
					continue;
				}
				if(!resultArray.contains((String)e.getKey())){
					resultArray.add((String)e.getKey());
				}
			}
			
		}
	}
	
	/**
	 * Tells whether a mapping location is already covered by a server mapping of the same type, so
	 * the caller can skip it. It needs server CFC resolution enabled, a configured server and a
	 * non-empty mapping table. A location directly in the project root folder is never treated as
	 * covered. Paths are compared with '/' separators, in lower case on Windows, and any server
	 * mapping value containing the location as a substring is a hit.
	 */
	private static boolean checkInMapping(String loc, Project project, int type) {
		if (!CFCResolver.resolveServerCFC()) {
			return false;
		}
		CFProjectProperties projectProperties = project.getProjectProperties();
		if (projectProperties.srvName == null) {
			return false; 
		}
		IServerInfo srv = CFBContributionUtils.getServer(projectProperties.srvName);
		
		if (srv == null || loc == null || loc.equals(""))
		{
			return false;
		}
		
		if (type == 1 && (srv.getMappingCFCs() == null || srv.getMappingCFCs().size()==0))
		{
			return false;
		}
		if (type == 2 && (srv.getMappingCFIs() == null || srv.getMappingCFIs().size()==0))
		{
			return false;
		}
		
		String projLoc = project.getAbsolutePath();
		
		if(PlatformUtil.isWindows())
		{
			loc = loc.toLowerCase();
			projLoc = projLoc.toLowerCase();
		}
				
		loc=loc.replace('\\', '/');
		projLoc=projLoc.replace('\\', '/');
		if(loc.contains(projLoc)){
			String dir = loc.substring(0, loc.lastIndexOf('/'));
			if(dir.equals(projLoc))
			{
				return false; 
			}
			
		}
		
		Hashtable tmp = null;
		if (type == 1) {
			tmp = srv.getMappingCFCs();
		} else if (type == 2) {
			tmp = srv.getMappingCFIs();
		}
		
		Iterator it = tmp.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry e = (Map.Entry)it.next();
			String cfcLoc = (String)e.getValue();
			if(PlatformUtil.isWindows())
			{
				cfcLoc = cfcLoc.toLowerCase();
			}
			cfcLoc=cfcLoc.replace('\\', '/');
			if(cfcLoc.contains(loc)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts from the parser's file path, or from the editor URI when the parser has none, and
	 * collects functions from included files recursively. For templates that are neither
	 * components nor interfaces, it also reads the Application file when its path ends in cfm.
	 */
	public static HashMap<String, Object> getUDFsInIncludedFiles(String prefix, CFMLDOMManager domManager)  
	{
		//Lets parse the included Files, and get extended files recursively
		String currTemplatePath = domManager.getParser().getFilePath();
		if (currTemplatePath == null) {
			// probably file was opened from external location. Fetch from editor
			currTemplatePath = CFMLEditorContext.getCurrentEditor().getSourceURI();
		}
		
		HashMap<String, Object> includedUDFs = new HashMap<String, Object>();
 		getIncludedUDFs(currTemplatePath, domManager.getParser().getIncludedFileMap(),includedUDFs, null);
 		
 		// fetch from application.cfm
 		if (!domManager.getParser().isComponent() && !domManager.getParser().isInterface()) {
 			String appCfmPath = domManager.getApplicationCfmPath();
 			if (appCfmPath != null) {
 				String tmpPath = appCfmPath.toLowerCase();
 				if (tmpPath.endsWith("cfm")) {
 					getUDFs(appCfmPath, includedUDFs, null);
 				}
 			}
		}
		return includedUDFs;
	}
	
	/**
	 * processedFiles records every template already expanded, and the first call creates it. Each
	 * include path is resolved relative to the including template, and an include that resolves to
	 * the template itself is skipped.
	 */
	private static void getIncludedUDFs(String parentTemplatePath, Map<String, SimpleNode > includedFilesMap, HashMap<String, Object> includedUDFs, HashMap<String, String> processedFiles)  
    {
		if (processedFiles != null) {
			if (processedFiles.containsKey(parentTemplatePath)) {
				return;
			}			
		} else {
			processedFiles = new HashMap<String, String>();
		}
		processedFiles.put(parentTemplatePath, parentTemplatePath);
		
		Iterator<String> it = includedFilesMap.keySet().iterator();
		while(it.hasNext())
		{
			String path = it.next();
			
			String realPath = CommonEditorUtils.resolveIncludedFilePath( parentTemplatePath, path);
			
			if (realPath != null) {
				if (realPath.equals(parentTemplatePath)) {
					continue;
				}
										
				getUDFs(realPath, includedUDFs, processedFiles);
			}				
		}     
    }
	
	/**
	 * Decides whether one function name joins the result, returning false to stop the caller's
	 * whole search. udfNameToMatch is already lower case; names not starting with it, or already
	 * present, are ignored, so earlier sources win. In exact mode, only an equal name, ignoring
	 * case, is added, and it stops the search; otherwise every passing name is added. Example:
	 * with get and exact mode off, getUser is added and setUser ignored. With exact mode and a
	 * null match string, nothing is ever added.
	 */
	private static boolean addUdfHelper( CaseInsensitiveHashtable result, String udfName, Object udfObj, String udfNameToMatch, boolean exactMatch){
		boolean continueAdding = true;
		if(udfNameToMatch != null && !(udfName.toLowerCase().startsWith(udfNameToMatch) ) ){
		    return continueAdding;
		}
		else if(udfNameToMatch != null && (result.containsKey(udfName) ) ){
			return continueAdding;
		}
		else if(exactMatch){
			if(udfName.equalsIgnoreCase(udfNameToMatch)){
				continueAdding = false;
				result.put(udfName, udfObj);
			}
		}
		else{
			result.put(udfName, udfObj);
		}
		return continueAdding;
	}
	
	/**
	 * Exact-name lookup that returns the first value of the result table, or null when none is
	 * found.
	 */
	public static Object getUdf(String name, CFMLDOMManager domManager){
		CaseInsensitiveHashtable hTable = getUDFs(name, domManager, true);
		if(hTable == null || hTable.size() == 0)
			return null;
		else{
			Object[] resultArray = hTable.values().toArray();
			return resultArray[0];
		}
	}
	
	/**
	 * Get UDFs defined in this source file (or) in the included files.
	 * If the UDFs names should start with this String use this variable as a filter.
	 * Also use exactMatch to check for non starting with to get the exact one.
	 * @param name
	 * @param domManager
	 * @param exactMatch if this this set to true this gives only the function 
	 * defined with the name and param udfNameToMatch
	 * @return  filtered UDF Map
	 */
	public static CaseInsensitiveHashtable getUDFs(String name, CFMLDOMManager domManager, boolean exactMatch){
		
		// Searches the file's own functions first, then functions from included and Application
		// files. Components and interfaces then add the non-private functions of extended
		// components, and components alone add the defaults from implemented interfaces. Because
		// addUdfHelper keeps the first entry for a name when a filter is given, this order decides
		// which definition wins, and an exact match returns at once.
		CaseInsensitiveHashtable result = new CaseInsensitiveHashtable();
		//Let us get all udfs defined in this file
		Map<String, ASTcffunction> localUdfs = domManager.getParser().getUDFs();
		final String lowerCaseName;
		if(name!=null){
			lowerCaseName = name.toLowerCase();
		}
		else
			lowerCaseName = null;
		if(localUdfs != null){
		
			Iterator<String> it = localUdfs.keySet().iterator();
			while (it.hasNext()) {
				String udfName = it.next();

				if(!addUdfHelper( result, udfName, localUdfs.get(udfName),
				lowerCaseName, exactMatch)){
					return result;
				}
			}
		}
		// These udfs  include the udfs in the files included with include and cfinclude
		HashMap<String, Object> includedUdfs = getUDFsInIncludedFiles(name, domManager);
		if (includedUdfs != null) {
			Iterator<String> it = includedUdfs.keySet().iterator();
			while(it.hasNext()){
				String udfName = it.next();
				if(!addUdfHelper(result, udfName, includedUdfs.get(udfName)
				, lowerCaseName, exactMatch)){
					return result;
				}			
			}			
		}
	
		// cfcs and interfaces can extend other ones
    	if (domManager.getParser().isComponent() || domManager.getParser().isInterface()) {
    		CaseInsensitiveHashtable udfsInExtended = CFMLDOMUtils.getUDFsInExtendedCFC(name, domManager);
    		Iterator it = udfsInExtended.keySet().iterator();
			while(it.hasNext()){
				String udfName = (String) it.next();
				if(!addUdfHelper( result, udfName, udfsInExtended.get(udfName)
				, lowerCaseName, exactMatch)){
					return result;
				}		
			}
    	}
    	
    	if (domManager.getParser().isComponent()) {
    		CaseInsensitiveHashtable defaultUDFsInImplementedCFC = CFMLDOMUtils.getDefaultUDFsInImplementedCFC(name, domManager);
    		Iterator it = defaultUDFsInImplementedCFC.keySet().iterator();
			while(it.hasNext()){
				String udfName = (String) it.next();
				if(!addUdfHelper( result, udfName, defaultUDFsInImplementedCFC.get(udfName)
				, lowerCaseName, exactMatch)){
					return result;
				}		
			}
    	}
    	
    	return result;
	}
	
	/**
	 * Loads one file through the DOM cache and adds all its parsed functions with putAll, private
	 * ones included, replacing earlier entries of the same name. It then follows that file's
	 * includes. When the file cannot be loaded, it is read as a compiled class instead, adding
	 * only non-private functions not already present, and its includes are not followed.
	 */
	private static void getUDFs(String filePath, HashMap<String, Object> udfMap, HashMap<String, String> processedFiles)
	{
		CFMLDOMManager includedDomManager = null;    				
		
		try {
			includedDomManager = CFLanguageServerGateway.getDefault().getCFMLDOMCache().getDOMManager(filePath);
		} catch (Exception ex) {
			// try from class file
			try {
				Map<String, CompiledFunctionInfo> functionsMap = CFMLClassReader.getUDFs(filePath);
				
				Iterator<String> it1 = functionsMap.keySet().iterator();
				while (it1.hasNext()) {
					String functionName = it1.next();
					CompiledFunctionInfo info = functionsMap.get(functionName);
					
					if (!info.isPrivate() && !udfMap.containsKey(functionName)) {
						udfMap.put(functionName, info);
					}
				}
			} catch (Exception e) {
				
			}
			return;
		}
		
		if (includedDomManager == null) {
			return;
		}

		udfMap.putAll(includedDomManager.getParser().getUDFs());
		
		if (processedFiles == null) {
			processedFiles = new HashMap<String, String>();
		}
		getIncludedUDFs(filePath, includedDomManager.getParser().getIncludedFileMap(), udfMap, processedFiles);
		
	}
	
	public static SimpleNode getNodeAtLocation(CFMLParserBase parser, int lineNum, int offset, Class nodeClass, String tagName) {
		if (lineNum <= 0) {
			return null;
		}
		
		int orgLineNum = lineNum;
		do {
			int offsetOnLine = offset;
			ArrayList<SimpleNode> nodes = parser.getNodesOnLine(lineNum);
			if (nodes != null) {
				for (int i = nodes.size() - 1; i >= 0; i--) {
					SimpleNode tmpNode = nodes.get(i);
					if (lineNum == orgLineNum) {
						offsetOnLine = offset;
					} else {
						offsetOnLine = tmpNode.getStartToken().getBeginColumn();
					}
					
					if (isNodeOnLine(tmpNode, lineNum, offsetOnLine)) {
						if (nodeClass.isAssignableFrom(tmpNode.getClass())) {
							if (ITag.class.isAssignableFrom(nodeClass)) {
								if (tagName != null && !((ITag)tmpNode).getTagName().equalsIgnoreCase(tagName)) {
									continue;
								}
							}
							// now check if exact line and offset is within the node
							if (isNodeOnLine(tmpNode, orgLineNum, offset)) {
								return tmpNode;
							}
						}						
					}
				}
			}
		} while (--lineNum > 0);
		
		return null;
	}
	/**
	 * Tests whether a one-based line and column fall within a node. The end is the closing token,
	 * else the last token, else the start token, moved to the error token when a parse error lies
	 * further on. The lower bound is applied only on the start line. A tag outside script whose
	 * first token does not begin with '<' starts one column earlier.
	 */
	public static boolean isNodeOnLine(SimpleNode node, int lineNum, int offset) {
		if (node instanceof ASTstart) {
			return false;
		}
		Token startToken = node.getActualStartToken();
		Token endToken = node.getClosingToken();
		
		if (endToken == null) {
			endToken = node.getActualEndToken();
		}
		if (endToken == null) {
			endToken = startToken;
		}
		
		Token errorToken = null;
		if (node.isErrorNode() && (errorToken = node.getErrorToken()) != null && endToken.compareTo(errorToken) < 0) {
			endToken = errorToken;
		}
		
		if (lineNum > endToken.getEndLine()) {
			return false;			
		}
		
		if (lineNum == endToken.getEndLine() && offset > endToken.getEndColumn()) {
			if (errorToken == null) {
				return false;
			} else if (lineNum != errorToken.getEndLine() || (offset - 1) < endToken.getEndColumn()) {
				return false;
			}
		}
		
		int beginOffset = startToken.getBeginColumn();
		if (node instanceof ASTcftag && !((ASTcftag)node).isTagInvocationInScript()) {
			if(node.getStartToken().image.startsWith("<")==false)
				beginOffset -= 1;
		}
		
		if (lineNum == startToken.getBeginLine() && offset < beginOffset) {
			return false;
		}
		
		return true;
	}
    
    /**
     * Scans every line from lineNum down to 0 and returns true as soon as a node listed for that
     * line covers the position and sits in a script block, as decided by isInScriptBlock.
     */
    public static boolean isInsideCFScript(CFMLDOMManager domManager, int lineNum, int offset) {
    	CFMLParserBase parser = domManager.getParser();
    	
    	int currLineNum = lineNum;
    	while (currLineNum >= 0) {
    		ArrayList<SimpleNode> nodes = parser.getNodesOnLine(currLineNum--);
    		if (nodes != null) {
    			for (int i = 0; i < nodes.size(); i++) {
    				SimpleNode tmpNode = nodes.get(i);
    				if (isNodeOnLine(tmpNode, lineNum, offset) && isInScriptBlock(tmpNode, lineNum, offset)) {
    					return true;
    				}
    			}
    		}
    	}
        return false;
    }
    
    /**
     * Delegates to getNodeAtLocation with the comment node class, so that search's one-based line
     * and column rules apply.
     */
    public static boolean isInsideCFComment(CFMLDOMManager domManager, int lineNum, int offset) {
    	CFMLParserBase parser = domManager.getParser();
    	// check whether the cursor is inside a cfcomment block
    	SimpleNode nodeAtLocation = CFMLDOMUtils.getNodeAtLocation(parser, lineNum, offset, ASTcfcomment.class, null);
    	if(nodeAtLocation != null) {
    		return true;
    	}
    	return false;
    }

    

	// Function to check if the curosr is in cfscript in comment
	public static boolean isInsideCFScripComment(CFMLDOMManager domManager, int lineNum, int offset) {
		// Runs the same line scan and script-block test as isInsideCFScript.
		CFMLParserBase parser = domManager.getParser();
		
		int currLineNum =  lineNum;
		while (currLineNum >= 0) {
    		ArrayList<SimpleNode> nodes = parser.getNodesOnLine(currLineNum--);
    		if (nodes != null) {
    			for (int i = 0; i < nodes.size(); i++) {
    				SimpleNode tmpNode = nodes.get( i);
    				if (isNodeOnLine(tmpNode, lineNum, offset) && isInScriptBlock(tmpNode, lineNum, offset)) {
    					return true;
    				}
    			}
    		}
    	}
		return false;		
    }

    /**
     * A cfscript node counts only when its tag name is cfscript, ignoring case; both component
     * node kinds always count.
     */
    public static boolean isCFScriptNode(SimpleNode node) {
    	
    	if ((
    			(node instanceof ASTcfscript && ((ASTcfscript)node).getTagName().equalsIgnoreCase("cfscript"))
    			|| node instanceof ASTcomponent 
    			|| node instanceof ASTcfscriptComponent)) {
    		return true;
    	}
    	
    	return false;
    }
    
    /**
     * A script node contains the position unless its closing token ends on that line at or before
     * the offset. Otherwise the nearest cfscript ancestor that is a real script node decides by
     * coverage, then a component ancestor, then a script-component ancestor. A negative line or
     * offset means any node under a component counts as script. An ancestor of the right class
     * that is not a script node lets the next check run.
     */
    public static boolean isInScriptBlock(SimpleNode node, int lineNum, int offset) {
    	
    	if (isCFScriptNode(node)) {
    		boolean inScriptNode = true;
    		Token closingToken = node.getClosingToken();
    		
    		if (closingToken != null) {
    			if (closingToken.getEndLine() == lineNum && closingToken.getEndColumn() <= offset) {
    				inScriptNode = false;
    			}
    		} 
    		
    		if (inScriptNode) {
    			return true;
    		}
    	}
		
    	
    	SimpleNode scriptNode = CFMLDOMUtils.getParentNodeOfType(node, ASTcfscript.class);
    	if (scriptNode != null && isCFScriptNode(scriptNode)) {
    		if (isNodeOnLine(scriptNode, lineNum, offset)) {
    			return true;
    		} else {
    			return false;
    		}
    	}
    	
    	scriptNode = CFMLDOMUtils.getParentNodeOfType(node, ASTcomponent.class);
    	if (scriptNode != null && isCFScriptNode(scriptNode)) {
    		if (lineNum >=0 && offset >= 0)
    		{
    			if (isNodeOnLine(scriptNode, lineNum, offset)) {
        			return true;
        		} else {
        			return false;
        		}
    		}
    		else
    		{
    			return true;
    		}
    		
    	}
    	
    	scriptNode = CFMLDOMUtils.getParentNodeOfType(node, ASTcfscriptComponent.class);
    	if (scriptNode != null && isCFScriptNode(scriptNode)) {
    		if (lineNum >=0 && offset >= 0)
    		{
    			if (isNodeOnLine(scriptNode, lineNum, offset)) {
        			return true;
        		} else {
        			return false;
        		}
    		}
    		else
    		{
    			return true;
    		}
    		

    	}
		
		return false;
	}
    
    //-------- variables---------
    
    public static void getIncludedVariables(String parentTemplatePath, Map<String, SimpleNode> includedFilesMap, 
    		ArrayList<VariableAssignmentInfo> includedVariables) {
    	
    	// Starts with an empty processed-file map, so each included file is read at most once per
    	// call tree.
    	getIncludedVariables(parentTemplatePath, includedFilesMap, includedVariables, new HashMap<String, String>());
    	
    }
    
	/**
	 * Each include is resolved relative to the including template and read unless it resolves to
	 * that template; repeat visits are stopped in getVariables through processedFiles.
	 */
	private static void getIncludedVariables(String parentTemplatePath, Map<String, SimpleNode > includedFilesMap, 
	              ArrayList<VariableAssignmentInfo> includedVariables, HashMap<String, String> processedFiles)  
	{
		Iterator it = includedFilesMap.keySet().iterator();
		while(it.hasNext())
		{
			String path = (String)it.next();
			
			String realPath = CommonEditorUtils.resolveIncludedFilePath(parentTemplatePath, path);					
			
			if (!parentTemplatePath.equals(realPath)) {
				getVariables(realPath, includedVariables, processedFiles);				
			}
		}     
	}

	public static void getVariables(String filePath, ArrayList<VariableAssignmentInfo> variablesMap) 
	{
		getVariables(filePath, variablesMap, new HashMap<String, String>());
	}
	/**
	 * A file already in processedFiles is skipped. Its variables are added and it is marked before
	 * its own includes are followed, so an include cycle ends at the second visit. A file that
	 * fails to load, or loads to nothing, adds nothing.
	 */
	public static void getVariables(String filePath, ArrayList<VariableAssignmentInfo> variablesMap, HashMap<String, String> processedFiles) 
	{
		if ((processedFiles != null) && processedFiles.containsKey(filePath)) {
			return;
		}
		
		CFMLDOMManager includedDomManager = null;    		
		
		try {
			includedDomManager = CFLanguageServerGateway.getDefault().getCFMLDOMCache().getDOMManager(filePath);
		} catch (Exception ex) {
			return;
		}
		
		if (includedDomManager == null) {
			return;
		}

		variablesMap.addAll(includedDomManager.getParser().getAllVariables());
		if (processedFiles != null) {
			processedFiles.put(filePath, filePath);
		}
		getIncludedVariables(filePath, includedDomManager.getParser().getIncludedFileMap(), variablesMap, processedFiles);

	}

	/**
	 * Returns the parser's own variables plus those of included files; an empty result is returned
	 * as null, not as an empty list.
	 */
	public static ArrayList<VariableAssignmentInfo> getVariables (CFMLParserBase parser) {
		ArrayList<VariableAssignmentInfo> variables = new ArrayList<VariableAssignmentInfo>();
		                                          
		variables.addAll(parser.getAllVariables());
		getIncludedVariables(parser.getFilePath(), parser.getIncludedFileMap(), variables);
		
		return variables.size() > 0 ? variables : null;
	}
	
	/*
	 * This method includes variables from included files and application.cfm/application.cfc (wher ever it is required)
	 */
	public static ArrayList<VariableAssignmentInfo> getValirablesFromIncludedFiles(String prefix, CFMLDOMManager domManager, boolean getScopedVarsOnlyFromAppCFC) {
		
		//Lets parse the included Files, and get extended files recursively
		String currTemlatePath = domManager.getParser().getFilePath();
		
		// Adds variables from included files, then from the Application file: a path ending in cfm
		// contributes all its variables, and one ending in cfc only those chosen by
		// getVariablesInApplicationCFC.
		ArrayList<VariableAssignmentInfo> includedVariables = new ArrayList<VariableAssignmentInfo>();
		getIncludedVariables(currTemlatePath, domManager.getParser().getIncludedFileMap(), includedVariables);				
			               
		String appCfmPath = domManager.getApplicationCfmPath();
		if (appCfmPath != null) {
 			String tmpPath = appCfmPath.toLowerCase();
 			if (tmpPath.endsWith("cfm")) {
 				getVariables(appCfmPath, includedVariables);
 			} else if (tmpPath.endsWith("cfc")) {
 				ArrayList<VariableAssignmentInfo> varsInCFC = getVariablesInApplicationCFC(appCfmPath, getScopedVarsOnlyFromAppCFC);
 				if (varsInCFC != null && varsInCFC.size() > 0) {
 					includedVariables.addAll(varsInCFC);
 				}
 			}
		}
		
		return includedVariables;
	}

	/*
	 * This method includes vars set from application.cfc(applicationStart)/(all) into the list. Depending on the parameter passed 
	 */
	private static ArrayList<VariableAssignmentInfo> getVariablesInApplicationCFC(String appCfmPath, boolean getScopeVariablesOnly) {
		// Finds the onApplicationStart function by name, ignoring case. In scope mode it is
		// required; variables up to its end line are read, and only assignments inside it whose
		// name starts with application, session, server or client, in dotted or bracket form, are
		// kept. Otherwise all variables of the file are read, and those assigned inside
		// onApplicationStart or outside any function are kept. A variable is added once per
		// accepted name, so one assignment can appear several times.
		CFMLDOMManager domManager = null;    		
	
			try {
				domManager = CFLanguageServerGateway.getDefault().getCFMLDOMCache().getDOMManager(appCfmPath);
			} catch (Exception ex) {
				return null;
			}
			
			ASTcffunction onStartFunc = null;
			// get onApplicationStart
			Iterator<String> it = domManager.getParser().getUDFs().keySet().iterator();
			while(it.hasNext()) {
				String name = it.next();
				if (name.equalsIgnoreCase("onapplicationstart")) {
					onStartFunc = domManager.getParser().getUDFs().get(name);
					break;
				}
			}
			
			if (onStartFunc == null && getScopeVariablesOnly) {
				return null;
			}
			
			ArrayList<VariableAssignmentInfo> varsInAppStart = null;
			
			if (getScopeVariablesOnly) {
				// onStartFunc is non-null here because scope mode already returned when the
				// function was missing.
				int startLine  = onStartFunc.getStartToken().getBeginLine();
				int endLine = startLine;
				Token endToken = onStartFunc.getClosingToken();
				if (endToken == null) {
					endToken = onStartFunc.getEndToken();
				}				
				if (endToken != null) {
					endLine = endToken.getEndLine();
				}							
				varsInAppStart = domManager.getParser().getVariablesOnOrBeforeLine(endLine, null);
			} else {
				varsInAppStart = domManager.getParser().getVariablesOnOrBeforeLine(-1,null);
			}
			
			if (varsInAppStart != null && varsInAppStart.size() != 0) {
				ArrayList<VariableAssignmentInfo> result = new ArrayList<VariableAssignmentInfo> ();
				
				for (int i = 0; i < varsInAppStart.size(); i++) {
					VariableAssignmentInfo varInfo = varsInAppStart.get(i);
					if (varInfo.lval != null) {
						if (getScopeVariablesOnly) {
							if (varInfo.lval.getFunctionDef() == onStartFunc) {
								String[] varNames = getVariableName(varInfo, true, domManager);
								for (int i1 = 0; i1 < varNames.length; i1++) {
									varNames[i1] = varNames[i1].toLowerCase();
									boolean addVar = true;
									if (getScopeVariablesOnly && !(varNames[i1].startsWith("application.") || varNames[i1].startsWith("session.") || varNames[i1].startsWith("server.") || varNames[i1].startsWith("client.") || 
											varNames[i1].startsWith("application[") || varNames[i1].startsWith("session[") || varNames[i1].startsWith("server[") || varNames[i1].startsWith("client["))) {
										addVar = false;
									} 
									if (addVar) {
											result.add(varInfo);
									} 
								}
								
							}
						} else {
							if (varInfo.lval.getFunctionDef() == onStartFunc || varInfo.lval.getFunctionDef() == null) {
								String[] varNames = getVariableName(varInfo, true, domManager);
								for (int i1 = 0; i1 < varNames.length; i1++) {
									varNames[i1] = varNames[i1].toLowerCase();
									boolean addVar = true;
									if (getScopeVariablesOnly && !(varNames[i1].startsWith("application.") || varNames[i1].startsWith("session.") || varNames[i1].startsWith("server.") || varNames[i1].startsWith("client.") || 
											varNames[i1].startsWith("application[") || varNames[i1].startsWith("session[") || varNames[i1].startsWith("server[") || varNames[i1].startsWith("client["))) {
										addVar = false;
									} 
									if (addVar) {
										result.add(varInfo);
									}
								}
							}
						}
					}
				}
				return result;
			} else {
				return null;
			}
			
	}
	
	/*
	 * Returns the names a variable can be referred by. With getAllCombinations, the keys of a struct
	 * initializer assigned to the variable are returned as well.
	 */
	public static String[] getVariableName(VariableAssignmentInfo varInfo, boolean getAllCombinations, CFMLDOMManager domManager) {
		// Example: for s = {a: 1, "b": 2} with all combinations, the result is s.a and s.b, in the
		// initializer map's key order, followed by the names of s itself. Literal keys lose their
		// quotes, token keys keep their image, and other key kinds are skipped. The prefix is the
		// first non-combination name of the left-hand side; when there is none, the keys are added
		// bare.
		String[] varNames = getVariableName(varInfo.lval, getAllCombinations, domManager); 
		
		if (varInfo.rval != null && varInfo.rval instanceof ASTStructInitializer && getAllCombinations) {
			ASTStructInitializer structInit = (ASTStructInitializer)varInfo.rval;
			Map initilizers = structInit.getInitializers();
			ArrayList<String> names = new ArrayList<String>();
			String prefix = null;
			String[] lValNames = getVariableName(varInfo.lval,false, domManager);
			if (lValNames != null && lValNames.length > 0) {
				prefix = lValNames[0];
			}
			if (initilizers != null && initilizers.size() > 0) {
				Iterator it = initilizers.keySet().iterator();
				while (it.hasNext()) {
					String name = null;
					Object tmpObj = it.next();					
					if (tmpObj  instanceof ASTliteral) {
						name = CFMLDOMUtils.getNodeText((ASTliteral)tmpObj, true);
					} else if (tmpObj instanceof Token) {
						name = ((Token)tmpObj).image;
					} else {
						continue;
					}
					
					if (prefix != null) {
						name = prefix + "." + name;
					}
					names.add(name);
				}
			}
			
			if (varNames != null && varNames.length > 0) {
				for (int i=0;i<varNames.length; i++) {
					names.add(varNames[i]);
				}
			}
			
			varNames = new String[names.size()];
			for (int i=0; i<names.size(); i++) {
				varNames[i] = names.get(i);
			}
		}
		return varNames;
	}
	
	/**
	 * Returns the names a reference can be found under; node kinds not handled below give an empty
	 * array. Each branch adds either one full name or, with getAllCombinations, the intermediate
	 * names as well.
	 */
	public static String[] getVariableName(SimpleNode node, boolean getAllCombinations, CFMLDOMManager domManager) {
		String varName = null;
		ArrayList varNames = new ArrayList();
		
		if (node instanceof ASTsimpleVariableReference) {
			
			// Inside a cfloop, the query attribute without quotes is added for any simple
			// reference. When the loop has array and index attributes and this reference is the
			// index, the array expression without quotes or hashes stands in for it, and the
			// reference's own name is not added. Example: in a loop with array #items# and index
			// item, a reference to item yields items.
			SimpleNode  loopNode = CFMLDOMUtils.getParentNodeOfType(node, ASTcfloop.class);
			boolean validLoopVar = false;
			if (loopNode != null) {
				ASTcfloop loopTagNode = (ASTcfloop)loopNode;
				String queryName = loopTagNode.getAttributeValue("query");	
				if (queryName != null) {
					queryName = CommonEditorUtils.trimQuotes(queryName, true);
					varNames.add(queryName);
				} 
				String arrayAttrib = loopTagNode.getAttributeValue("array");
				String indexAttrib = loopTagNode.getAttributeValue("index");
				if (arrayAttrib != null && indexAttrib != null) {
					if (((ASTsimpleVariableReference)node).getStartToken().image.equalsIgnoreCase(indexAttrib)) {
						varNames.add(trimHashes(CommonEditorUtils.trimQuotes(arrayAttrib, true), false));
						validLoopVar = true;
					}
				}
			}
			
			if (!validLoopVar) {
				varName = ((ASTsimpleVariableReference)node).getStartToken().image;
				varNames.add(varName); // same name for both cases
			}
		} else if (node instanceof ASTvariableDefinition) {
			//Node has formats
			//1. var x
			//2. var x.x.x
			varName = ((ASTvariableDefinition)node).getVariableName();
			varNames.add(varName); // same name for both cases
		} else if (node instanceof ASTcfargument) {
			varName = ((ASTcfargument)node).getArgumentName();
			varNames.add(varName); // same name for both cases
		} else if (node instanceof ASTcftag) {
			varName = ((ASTcftag)node).getVariableName();
			// A tag variable prefixed with variables. yields both the full name and the name after
			// that ten-character prefix, in that order; variables.total gives variables.total and
			// total.
			if (varName != null && varName.toLowerCase().startsWith("variables.")) {
				// add both
				varNames.add(varName);
				varName = varName.substring(10);
			}
			varNames.add(varName); // same name for both case
		} else if (node instanceof ASTstructureReference) {
			// Builds the dotted name one segment at a time. With all combinations every prefix is
			// kept, so a.b.c gives a, a.b and a.b.c. Otherwise only the full name is kept. When
			// the parent is a call node, its last segment and a leading variables. are also
			// removed, so variables.cart.add gives cart.
			varName = ((ASTstructureReference)node).validatableName();
			
			StringTokenizer tkn = new StringTokenizer(varName, ".");
			String currVarName = null;
			while (tkn.hasMoreTokens()) {
				String tmpVar = tkn.nextToken();
				if (currVarName == null) {
					currVarName = tmpVar;
				} else {
					currVarName = currVarName + "." + tmpVar;
				}
				
				if (getAllCombinations) {
					varNames.add(currVarName);
				}
			}
			if (node.getParentNode() instanceof ASTruntimeCall && !getAllCombinations) {
				// these variable names should not contain function name in the variable. In addtion to that, there should be no "variable." for the runtime call
				int index = currVarName.lastIndexOf('.');
				if (index > 0) {
					currVarName = currVarName.substring(0, index);					
				}
				if (currVarName.toLowerCase().startsWith("variables.")) {
					currVarName = currVarName.substring(10);
				}
			}

			if (!getAllCombinations) {
				varNames.add(currVarName);
			}
		}  else if (node instanceof ASTarrayReference) {
			// Array references start from the stem's name, then add each index. A non-numeric
			// index without a space after its first character becomes a dotted segment without
			// quotes; numeric or spaced indexes keep bracket form with their original text.
			// Example: data["user"][1] gives data.user[1], and with all combinations data,
			// data.user and data.user[1]. A stem name with a slash or backslash skips index
			// handling.
			ASTarrayReference arrayRef = (ASTarrayReference)node;
			SimpleNode stemNode = arrayRef.getStem();
			if (stemNode != null && stemNode instanceof ASTsimpleVariableReference) {
				varName = ((ASTsimpleVariableReference)stemNode).getStartToken ().image;
			} else {
				String[] tmpVarNames = getVariableName(stemNode, false, domManager);
				if (tmpVarNames != null) {
					varName = tmpVarNames[0];
				}
			}
			
			if (varName == null) {
				return null;
			}
			
			if (varName.indexOf('/') < 0 && varName.indexOf('\\') < 0) {
				// The bare stem is listed only when it contains no dot.
				if (getAllCombinations && varName.indexOf('.') < 0) {
					varNames.add(varName);
				}
				
				String arrayName = varName;
				Vector indices = arrayRef.getIndices();
				for (int i=0; i<indices.size(); i++) {
					
					if (indices.get(i) instanceof SimpleNode) {
						SimpleNode indexNode = (SimpleNode)indices.get(i);
						String indexStr = getNodeText(indexNode);
						String trimmedIndex = CommonEditorUtils.trimQuotes(indexStr, true);
						
						boolean isNumber = true;
						
						try {
							Long.parseLong(trimmedIndex);
						} catch (NumberFormatException ne) {
							isNumber = false;
						}
						
						if (!isNumber && indexStr.indexOf(' ') <= 0) {
							varName = varName + "." + trimmedIndex;
						} else {
							varName = varName + "[" + indexStr + "]";
						}
						if (getAllCombinations) {
							varNames.add(varName);
						}
					}				
				}
			}
			
			if (!getAllCombinations) {
				varNames.add(varName);
			}
		} else if (node instanceof ASTruntimeCall) {
			// A call is named by the component its result refers to, element 1 of
			// getComponentNameFromFunctionCall; without a manager or a resolved component, the
			// result is null.
			String filePath = node.getParser().getFilePath();
			if (domManager == null) {
				return null;
			}
			String[] tmpResult = getComponentNameFromFunctionCall((ASTruntimeCall)node, domManager);
			if (tmpResult == null) {
				return null;
			} else {
				varNames.add(tmpResult[1]);
			}
		}
		
		// convert the collected names to an array
		String[] result = new String[varNames.size()];
		for (int i=0; i<varNames.size(); i++) {
			result[i] = (String)varNames.get(i);
		}
		
		return result;
	}
	
	/**
	 * Empties the shared cache while holding its lock.
	 */
	public static void clearInterfaceMap () {
		synchronized (isInterfaceMap) {
			isInterfaceMap.clear();
		}
	}
	
	/**
	 * Uses the first name of the call's stem and searches assignments before that line, then
	 * included and Application files, taking only scope variables from an Application component.
	 */
	public static VariableAssignmentInfo getVariableInfoFromRuntimeCall(ASTruntimeCall runtimeCall, CFMLDOMManager domManager) {
		VariableReference varRef = runtimeCall.getStem();
		if (varRef == null) {
			return null;
		}
		
		String[] names = getVariableName(varRef, false, domManager);
		if (names == null || names.length == 0) {
			return null;
		}
		String varName = names[0];
		return getVariable(varName, varRef, domManager, true);
	}
	
	public static String[] getComponentNameFromFunctionCall(ASTruntimeCall runtimeCall, CFMLDOMManager domManager) {
		return getComponentNameFromFunctionCall(runtimeCall, domManager, new HashMap());
	}
	
	/**
	 * Works out which component a call returns, as {kind, name}. A new expression names its
	 * component directly. For a call on a receiver, the receiver's component is resolved first,
	 * and lookups then run against that component's file. createObject and the ORM entity
	 * functions have their own readers. Otherwise the function is found through the stem
	 * variable's assigned value or in the current file, and its declared return type becomes the
	 * name, prefixed with the receiver's subfolder when that still resolves. init without a return
	 * type returns the receiver itself, and nodesVisited ends self-referencing chains with null.
	 */
	public static String[] getComponentNameFromFunctionCall(ASTruntimeCall runtimeCall, CFMLDOMManager domManager, Map<SimpleNode, SimpleNode> nodesVisited) {
		if (nodesVisited != null) {
			if (nodesVisited.containsKey(runtimeCall)) {
				return null; // recusive
			} else {
				nodesVisited.put(runtimeCall, runtimeCall);
			}
		}
		if (runtimeCall.isNew()) {
			return new String[] { "component", runtimeCall.getNewArgumentCfc() };
		}
		
		String componentName = null;
		boolean handleComponentName = false;
		if (runtimeCall.getStem() != null) {
			// The receiver path runs only when the call's name token differs from its stem's start
			// token, that is, when something precedes the function name.
			if (runtimeCall.getNameToken().compareTo(runtimeCall.getStem().getStartToken()) != 0) {
				handleComponentName = true;
			}
		}
				
		if (handleComponentName) {		
			if (runtimeCall.getStem() instanceof ASTruntimeCall) {
				String[] tmpArray = getComponentNameFromFunctionCall((ASTruntimeCall)runtimeCall.getStem(), domManager, nodesVisited);
				if (tmpArray != null && tmpArray.length > 1) {
					componentName = tmpArray[1];
				}
			} else {
				componentName = getComponentNameFromNode(runtimeCall.getStem(), domManager, nodesVisited);
			}
			if (componentName != null) {
				// resolve the path
				boolean ormCFC = false;
				String cfcPath = null;
				// A component name containing a slash or backslash is already a path and is used
				// as is; any other name is resolved as a component with type 0.
				if (componentName.indexOf('/')  < 0 && componentName.indexOf('\\') < 0) {
					cfcPath = resolveComponentName(componentName, 0, runtimeCall, null);
				} else {
					ormCFC = true;
					cfcPath = componentName;
				}
				if (cfcPath == null) {
					return null;
				}
				
				// From here on, domManager points at the receiver's file, so the createObject, ORM
				// and function lookups below read that file instead of the caller's.
				domManager = CFMLDOMUtils.getDOMManagerFromTemplatePath(cfcPath);
				if (domManager == null) {
					return null;
				}
			}
		}
			
		String functionName = runtimeCall.getFunctionName();
		if (functionName.equalsIgnoreCase("createObject")) {
			// getComponentName starts its own visited map, so this call, already recorded here, is
			// not mistaken for a cycle.
			return getComponentName(runtimeCall, domManager);
		} else if (functionName.equalsIgnoreCase("entityload") || functionName.equalsIgnoreCase("entityLoadByPK") || functionName.equalsIgnoreCase("entityNew")) {
			return ORMUtils.getEntityName(runtimeCall, domManager);
		} else if (CFMLDOMUtilsThreadLocal.isProcessORM()) {
			// handle entityLoad operation for ORM
			String[] entityName = ORMUtils.getORMCFCFromRuntimeCall(runtimeCall, domManager);
			if (entityName != null) {
				return entityName;
			}
		}
		
		CaseInsensitiveHashtable udfsTable = null;
		
		CFMLDOMManager domMgrOfCFC = domManager;
		boolean computeRelativeCompName = false;
		
		// fetch function details
		SimpleNode stemNode = runtimeCall.getStem();
		if (stemNode != null) {
			String[] compNames = null;
			if (stemNode instanceof ASTruntimeCall) {
				compNames = getComponentNameFromFunctionCall((ASTruntimeCall)stemNode, domManager, nodesVisited);
			} else {
				// fetch variable by its name from doc
				String[] stemVarNames = getVariableName(stemNode, false, domManager);
				if (stemVarNames != null && stemVarNames.length > 0) {
					// just pick the first variable name
					final String stemVarName = stemVarNames[0];
					// check if resolution of variable returns a component call
					VariableAssignmentInfo varInfo = getVariable(stemVarName, stemNode, domManager, false); 
					if (varInfo != null) {
						// An assigned call whose own stem is this call would loop back here, so
						// the search ends with null.
						if (varInfo.rval instanceof ASTruntimeCall && varInfo.rval != runtimeCall) {	
							if (((ASTruntimeCall)varInfo.rval).getStem() == runtimeCall) {
								return null; // prevent recursion
							}						
							compNames = getComponentNameFromFunctionCall((ASTruntimeCall)varInfo.rval, domManager, nodesVisited);
						} else if (varInfo.rval != runtimeCall) {
							// look for component name attribute. THis is probably a component instance variable
							String compName = getComponentNameFromNode((SimpleNode)varInfo.rval, domManager, nodesVisited);
							// When the assigned value names no component, the project's variable
							// mapping is consulted by the variable's name.
							if (compName == null ) {
								// try again from project variables mapping
								compName = EditorUtil.getProjectVariableMapping(stemVarName);
							}
							if (compName != null) {								
								compNames = new String[] {  null, compName };								
							}
						}
					}
				}
			}
			
			if (compNames != null && compNames[1] != null) {
				componentName = compNames[1];
				// The stem's component is resolved with type 1. Only when that component defines
				// the function under that name does its manager replace the caller's for the
				// remaining steps.
				String compPath = resolveComponentName(componentName, 1, runtimeCall, null);
				CFMLDOMManager cfcDomManager = null;
				try {
					cfcDomManager = CFLanguageServerGateway.getDefault().getCFMLDOMCache().getDOMManager(compPath);
				} catch (Exception ex) {
					// leave it null
				} 
				
				if (cfcDomManager != null) {
					udfsTable = CFMLDOMUtils.getUDFs(functionName, cfcDomManager, true);
					if (udfsTable != null && udfsTable.size() > 0) {
						// found it
						domMgrOfCFC = cfcDomManager;		
						computeRelativeCompName = true;
					}
				}
			}
		}



		if (udfsTable == null) {
			udfsTable = CFMLDOMUtils.getUDFs(functionName, domManager, true);			
		}
		String relativePath = null;
		if (computeRelativeCompName) {
			String cfcPath = domMgrOfCFC.getSourceFilePath();
			String currSourcePath = domManager.getSourceFilePath();
			if (cfcPath != null && currSourcePath != null) {
				try {
					String cfcFolder = new File(cfcPath).getParentFile().getCanonicalPath();
					String currFolder = new File(currSourcePath).getParentFile().getCanonicalPath();
					
					// Example: with the caller in /w/app and the component in /w/app/model/sub,
					// the part after the caller's folder, model/sub, becomes model.sub. Components
					// outside the caller's folder get no prefix.
					if (cfcFolder.length() > currFolder.length() && CFFileUtil.isChild(cfcFolder, currFolder)) {
						relativePath = cfcFolder.substring(currFolder.length());
						if (relativePath.startsWith(File.separator)) {
							relativePath = relativePath.substring(File.separator.length());
						}
						relativePath = relativePath.replace(File.separator, ".");						
					} 
					
				} catch (Exception ex) {}
										
			}						
		}
		
		if (udfsTable == null || udfsTable.size() == 0) {
			return null;
		}
		
		// Element 0 of the return info is the kind and element 1 the return type text, which is
		// quote-trimmed before use.
		String[] funcReturnInfo = getComponentNameFromFunctionReturnType(componentName, domMgrOfCFC.getSourceFilePath(), functionName, runtimeCall);
		String returnType = null;
		if (funcReturnInfo != null) {
			returnType = funcReturnInfo[1];
		}
		
		String name = null;
		if (returnType == null) {
			
			if (functionName.equalsIgnoreCase("init")) { // default return type for init is component
				return new String[] { "component", componentName };
			}
			return null;
		} 
		
		name = CommonEditorUtils.trimQuotes(returnType, true);
		
		// Example: a return type User from a component in the model subfolder becomes model.User,
		// but only if that name resolves.
		if (relativePath != null) {
			String tmpName = relativePath + "." + name;
			if (resolveComponentName(tmpName, 1, runtimeCall, null) != null) {
				name = tmpName;
			}
		}
		
		return new String[] { funcReturnInfo[0], name };
		
	}
	
	/**
	 * Searches the variables visible up to lineNum in funcDef's scope, newest first, and returns
	 * the first whose main name equals varName, ignoring case. Included and Application files are
	 * searched only when no local variable is visible at all, not when local ones merely fail to
	 * match.
	 */
	public static VariableAssignmentInfo getVariableDefinition(CFMLDOMManager domManager, String varName, int lineNum, ASTfunctionDefinition funcDef, boolean getScopedVarsOnlyFromAppCFC) {
		ArrayList<VariableAssignmentInfo> vars = domManager.getParser().getVariablesOnOrBeforeLine(lineNum, funcDef);
		if (vars != null && vars.size() > 0) {
			for (int i = vars.size() - 1; i >= 0; i--) {
				if (checkVariableInfo(vars.get(i), varName, domManager)) {
					return vars.get(i);
				}
			}											
		} else {
			//	fetch the file which included, and parse it
    		ArrayList<VariableAssignmentInfo> includedVars = getValirablesFromIncludedFiles(varName, domManager, getScopedVarsOnlyFromAppCFC);
    		for (int i = 0; i < includedVars.size(); i++) {
    			if (checkVariableInfo(includedVars.get(i), varName, domManager)) {
    				return includedVars.get(i);    					
    			}
    		}
		}
		
		return null;
	}
	
	/**
	 * Compares only the first non-combination name, ignoring case, so struct initializer keys do
	 * not match here.
	 */
	private static boolean checkVariableInfo(VariableAssignmentInfo varInfo, String varName, CFMLDOMManager domManager) {
		String[] varNames = getVariableName(varInfo, false, domManager);
		if (varNames != null && varNames.length > 0 && varNames[0].equalsIgnoreCase(varName)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns the assigned value's text with quotes trimmed; a literal yields its combined string
	 * through getNodeText.
	 */
	public static String getVariableValue(VariableAssignmentInfo varInfo) {
		Object valueObj = varInfo.rval;
		if (valueObj instanceof ASTliteral) {
			return getNodeText ((SimpleNode)valueObj, true);
		} else {
			return getNodeText ((SimpleNode)valueObj, true);
		}
	}
	public static VariableAssignmentInfo getVariable(String varName, SimpleNode node, CFMLDOMManager domManager, boolean getScopedVarsOnlyFromAppCFC) {
		int lineNum = node.getStartToken().getBeginLine();
		if (lineNum > 0) {
			lineNum--;
		}
		
		VariableAssignmentInfo varInfo = domManager.getParser().getVariableInfo(varName, lineNum, node.getFunctionDef(), true);
		if (varInfo != null) {
			return varInfo;
		} else {
			
			// fetch from included variables
			ArrayList<VariableAssignmentInfo> variables = getValirablesFromIncludedFiles(varName, domManager, getScopedVarsOnlyFromAppCFC);
			if (variables != null && variables.size() != 0) {
				for (int i = 0; i < variables.size(); i++) {
					String tmpVarNames[] = getVariableName(variables.get(i), true, domManager);
					if (tmpVarNames != null) {
						for (int j = 0; j < tmpVarNames.length; j++) {
							if (tmpVarNames[j].equalsIgnoreCase(varName)) {
								return variables.get(i);
							}
						}
					}
				}
			} 
			return null;
		}
	}
	
	/**
	 * Reads a createObject call's arguments as {name node, kind}. A first argument of component or
	 * webservice, ignoring case, makes the second argument the name, or null when it is absent.
	 * java, com or corba give a null node. Any other first argument is itself the component name,
	 * with kind component. A call without arguments gives null.
	 */
	public static Object[] getComponentNameNode (ASTruntimeCall runtimeCall) {
		if (runtimeCall.getParameters() == null) {
			 return null;
		}
		 
		SimpleNode[] paramNodes = runtimeCall.getParameters().getChildren(); 
		// A call with no arguments gives null.
		if (paramNodes == null || paramNodes.length == 0) {
			return null;
		}
		String firstParam =  getNodeText(paramNodes[0]) ;
		firstParam = CommonEditorUtils.trimQuotes(firstParam, true);
		
		SimpleNode componentNameNode = null;
		String type = null;
		
		if (firstParam.equalsIgnoreCase("component") || firstParam.equalsIgnoreCase("webservice")) {
			if (paramNodes.length > 1) {
				componentNameNode = paramNodes[1];
			} 
			type = firstParam;
		 } else if (firstParam.equalsIgnoreCase("java") || firstParam.equalsIgnoreCase("com") || firstParam.equalsIgnoreCase("corba")) {
			 componentNameNode = null;
		 } else {
			componentNameNode = paramNodes[0];
			type = "component";
		 }
		return new Object[] { componentNameNode, type };
	}
	
	public static String getComponentNameFromNode(SimpleNode nameNode, CFMLDOMManager domManager) {
		return getComponentNameFromNode(nameNode, domManager, new HashMap());
	}
	/**
	 * Resolves the component a node refers to. A literal containing a variable reference is
	 * resolved through that variable; otherwise its text is used. A call returns its component. A
	 * variable is traced to its assignment, which supplies the component or webservice attribute
	 * of a tag, the result of an assigned call, an argument's type, or else the assigned text.
	 * Other nodes defer to their enclosing call. Example: after obj = createObject("component",
	 * "model.User"), a reference to obj gives model.User.
	 */
	public static String getComponentNameFromNode(SimpleNode nameNode, CFMLDOMManager domManager, Map<SimpleNode, SimpleNode> nodesVisisted) {

		if (nodesVisisted != null) {
			if (nodesVisisted.containsKey(nameNode)) {
				return null; // recusive
			} else {
				nodesVisisted.put(nameNode, nameNode);
			}
		}
		String componentName = null;
		
		if (nameNode instanceof ASTliteral) {
			SimpleNode[] nodeAry = nameNode.getChildren();
			
			SimpleNode variable = null;
			if (nodeAry != null) {
				for (int j = 0; j < nodeAry.length; j++) {
					if (nodeAry[j] instanceof VariableReference) {
						variable = nodeAry[j];
						break;
					}
				}
			}
			
			if (variable != null) {
				componentName = getComponentNameFromNode(variable, domManager, nodesVisisted);				
			} else {
				componentName =  getNodeText(nameNode);
			}
		} else if (nameNode instanceof ASTruntimeCall) {
			String[] compInfo = getComponentNameFromFunctionCall((ASTruntimeCall)nameNode, domManager, nodesVisisted);
			if (compInfo != null) {
				return compInfo[1];
			}
		} else if (nameNode instanceof VariableReference) {
			String varName = null;
			String[] tmpStr = getVariableName(nameNode, false, domManager);			
			if (tmpStr != null && tmpStr.length > 0) {
				varName = tmpStr[0];
			} else {
				varName = getNodeText(nameNode);
			}
			
			// fetch name of this variable from definition
			varName = CommonEditorUtils.trimQuotes(varName, true);
			varName = trimHashes(varName, true);
			
			if (varName.indexOf('/') >= 0 || varName.indexOf('\\') >= 0) {
				// probably an expression
				return varName;
			}
			
			// An index suffix is cut, so items[1] is looked up as items; a bracket at position 0
			// is kept.
			int index = varName.indexOf('[');
			if (index > 0) {
				varName = varName.substring(0, index);
			}
			
			VariableAssignmentInfo varInfo = getVariable(varName, nameNode, domManager, false);
			if (varInfo == null) {
				return null;
			}
			
			if (varInfo.lval instanceof ASTcftag) {
				ASTcftag cftag = (ASTcftag)varInfo.lval;
				componentName = cftag.getAttributeValue("component");
				if (componentName == null) {
					componentName = cftag.getAttributeValue("webservice");
				}
			}  else if (varInfo.rval instanceof ASTruntimeCall) {
				String[] tmpStrAry = getComponentNameFromFunctionCall((ASTruntimeCall)varInfo.rval, domManager, nodesVisisted); 
				if (tmpStrAry != null) {
					componentName = tmpStrAry[1];
				}
			}  else if(varInfo.lval instanceof ASTcfargument) {
				ASTcfargument arg = (ASTcfargument)varInfo.lval;
				componentName = arg.getAttributeValue("type");
			} else {
				componentName = getVariableValue(varInfo);				
			}

		} else {
			
			ASTruntimeCall runtimeCall = (ASTruntimeCall)getParentNodeOfType(nameNode, ASTruntimeCall.class);
			if (runtimeCall != null) {
				// probably this node is passed as a parameter
				return getComponentNameFromNode(runtimeCall, domManager, nodesVisisted);
			}
		}
		
		if (componentName != null) {
			componentName = CommonEditorUtils.trimQuotes(componentName, true);
		}
		return componentName;
	}
	
	private static String[] getComponentName(ASTruntimeCall runtimeCall, CFMLDOMManager domManager) {
		return getComponentName(runtimeCall, domManager, new HashMap());
	}
	
	/**
	 * Returns {kind, name} by reading the name argument of a createObject call and resolving that
	 * node; null when the kind has no name node or the name cannot be resolved.
	 */
	private static String[] getComponentName(ASTruntimeCall runtimeCall, CFMLDOMManager domManager, Map<SimpleNode, SimpleNode> nodesVisisted) {
		
		if (nodesVisisted != null) {
			if (nodesVisisted.containsKey(runtimeCall)) {
				return null; // recusive
			} else {
				nodesVisisted.put(runtimeCall, runtimeCall);
			}
		}
		
		Object[] result = getComponentNameNode(runtimeCall);
		if (result == null) {
			return null;
		}
		
		SimpleNode node = (SimpleNode)result[0]; 
		String type = (String)result[1];
		if (node == null) {
			return null;
		}
			
		String componentName = getComponentNameFromNode(node, domManager, nodesVisisted);
		
		if (componentName == null) {
			return null;
		}
		
		componentName = CommonEditorUtils.trimQuotes(componentName, true);
		return new String[] { type, componentName };
	} 
	
	/**
	 * Reads a whole file in 1024-character chunks through FileReader, so the platform default
	 * charset applies. A missing file or any read error gives null, and the reader is also closed
	 * in the finally block.
	 */
	public static String getFileContent(String filePath) {
		
		BufferedReader reader = null;
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				return null;
			}
			
			reader = new BufferedReader(new FileReader(filePath));
			char[] buf = new char[1024];
			int numRead=0;
			StringBuffer strBuf = new StringBuffer();
		    while((numRead=reader.read(buf)) != -1){
		        String readData = String.valueOf(buf, 0, numRead);
		        strBuf.append(readData);
		    }
	
		    reader.close();
		    return strBuf.toString();
		} catch (Exception ex) {
			
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {	} 							
			}			
		}
		return null;
	}
	
	/**
	 * Takes the manager from the cached document information; exceptions from the cache reach the
	 * caller.
	 */
	public static CFMLDOMManager getCFMLDomManager(String filePath) throws Exception{
		return CFLanguageServerGateway.getDefault().getCFMLDOMCache().getDocumentInfo(filePath).domManager;
	}
	
	/**
	 * Collects query details for a cfquery tag as {server name, datasource, SQL text, SQL start
	 * offset, query node}. The tag comes from tagNode or from the cursor position. When tagNode
	 * belongs to another file, that file's manager and disk content replace the editor's, and the
	 * cursor position is no longer used. A datasource written as #name# is replaced by the value
	 * assigned to name, and a missing one falls back to the ORM datasource. Any exception gives
	 * null.
	 */
	public static Object[] getServerDatasourceAndSQLTextFromQueryTag (CFMLEditorContext editor, ASTcftag tagNode, boolean selectText) 
	{
		
		if (editor == null) {
			editor = CFMLEditorContext.getCurrentEditor();
		}

		if (editor == null) {
			return null;
		}
		
		CFMLDOMManager domManager = null;
		IDocument doc = editor.getDocument();        	        	
    	CFMLDOMManager domManagerFromNode = null;
    	
		int currOffset = editor.getOffset();
    	SimpleNode tmpNode = null;
    	String dataSource = null;
    	String serverName = null;
    	String selectedText = null;
    	int startOffset = -1;
    	
    	try {    
			domManager = CFLanguageServerGateway.getDefault().getCFMLDOMCache().getDOMManager(editor.getSourceURI());
		
	    	String docText = null;
	    	String editorPath = editor.getSourceURI();
	    	if (editorPath != null) {
	    		editorPath = CommonEditorUtils.fileSystemPath(editorPath);
	    	}
	    	// check for included file
	    	if (tagNode != null) {
	    		CFMLParserBase parser = tagNode.getParser();
	    		if (parser != null) {
	    			String filePath = parser.getFilePath();
	    			if (filePath != null) {
	    				try {
		    				File file1 = new File(filePath);
		    				if (editorPath.toLowerCase().startsWith("file:\\")) {
		    					editorPath = editorPath.substring(7);
		    				}		    				
		    				File file2 = new File(editorPath);
		    				if (!file1.getCanonicalPath().equals(file2.getCanonicalPath())) {
		    					domManagerFromNode = CFLanguageServerGateway.getDefault().getCFMLDOMCache().getDOMManager(filePath);
		    					docText = getFileContent(filePath);
		    				}
	    				} catch (Exception e) {
	    					
	    				}
	    			}	    			
	    		}
	    	}
	    	// Switching to the node's file drops doc, so no cursor line is computed below and only
	    	// tagNode can supply the query.
	    	if ((domManagerFromNode != null) && (domManager != domManagerFromNode)) {
	    		domManager = domManagerFromNode;
	    		doc = null; // reset this doc so that domManager is used instead
	    	} else {
	    		docText = doc.get();
	    	}
	    	
	    	int lineNum = -1;
	    	int offsetInLine = -1;
	    	if (doc != null) {
	    		// IDocument lines are zero based, hence lineNum + 1 when the parser is asked
	    		// below.
	    		lineNum = doc.getLineOfOffset(currOffset);
	    		// offset in line
	    		offsetInLine = currOffset - doc.getLineOffset(lineNum);
	    	}
	    	if (tagNode != null && tagNode.getTagName().equalsIgnoreCase("cfquery")) {
	    		tmpNode = tagNode;
	    	} else if (offsetInLine != -1) {
	    		tmpNode = CFMLDOMUtils.getNodeAtLocation(domManager.getParser(), lineNum+1, offsetInLine+2, ASTcftag.class, "cfquery");
	    	}
	    	
	    	if (tmpNode != null) {
	    		ASTcftag queryTag = (ASTcftag)tmpNode;
	    		dataSource = queryTag.getAttributeValue("datasource");
	    		if (dataSource == null) {
	    			dataSource = ORMUtils.getDatasourceName(queryTag.getParser());
	    		}
	    		if (dataSource != null) {
	    			if (dataSource.startsWith("\"")) {
	    				dataSource = CommonEditorUtils.trimQuotes(dataSource, true);
	    			}	    			
	    			if (dataSource.startsWith("#")) {
	    				dataSource = trimHashes(dataSource, false);
	    				VariableAssignmentInfo varInfo = getVariable(dataSource, tmpNode, domManager, true);
	    				if  (varInfo != null) {
	    					dataSource = getVariableValue(varInfo);
	    				}
	    			}
	    		}
	    		
	    		// fetch SQL if required 
	    		Token endToken = queryTag.getActualEndToken();
	    		Token closingToken = queryTag.getClosingToken();
	    		// SQL text is cut only when the opening tag ends with '>' and a closing tag
	    		// exists. The start moves one past the end offset of the '>' token, and one more
	    		// over a line feed right there, each only while still inside the text.
	    		if (endToken != null && closingToken != null && endToken.image.equals(">")) {
	    			startOffset = endToken.getActualEndColumnOffset();
	    			int docLength = docText.length();
	    			if (startOffset < (docLength - 1)) {
	    				startOffset++;
	    				if (docText.charAt(startOffset) == '\n') {
	    					if (startOffset < (docLength - 1)) {
	    						startOffset++;
	    					}
	    				}
	    			}
	    			int endOffset = closingToken.getActualStartColumnOffset();
	    			endOffset = endOffset - 3;
	    			selectedText = docText.substring(startOffset, endOffset+ 1);
	    		}
	    	}
	    	
	    	// The server name is the RDS server name of the server configured for the editor's
	    	// project, when there is one.
	    	Project project = editor.getProject();
	    	if (project != null) {
	    		CFProjectProperties properties = project.getProjectProperties();
	    		if (properties != null && properties.srvName != null && properties.srvName.length() > 0) {
	    			final IServerInfo serverInfo = CFBContributionUtils.getServer(properties.srvName);
	    			if (serverInfo != null) {
	    				serverName = serverInfo.getRDSServerName(); 	
	    			}
	    		}
	    	}
		} catch (Exception ex){
			return null;
		}
		
    	
    	return  new Object[] { serverName, dataSource, selectedText, startOffset, tmpNode };
	}
}
