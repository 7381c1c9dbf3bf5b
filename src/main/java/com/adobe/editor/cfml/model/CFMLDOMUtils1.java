/*
 * Resolves what CFML variables and calls refer to in parsed templates: the component a variable
 * holds, the function definition a call targets, the data type of an expression, and the syntax
 * node that encloses a cursor position. Component resolution starts from a variable's assignment
 * info and follows new-expressions, argument types, cfobject attributes, copies from other
 * variables and loop arrays, recursing until a name turns up. Chained method calls are then walked
 * through each function's declared return type. Function lookup tries the template's own
 * functions, then included files, extended components and default implementations, and falls back
 * to compiled class metadata when no parsed DOM is cached. DOM managers come from the shared
 * language-server cache or are parsed fresh from disk, and import paths are expanded against the
 * template folder and a server context root.
 */
package com.adobe.editor.cfml.model;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.workspace.CFProjectProperties;
import com.adobe.coldfusion.ls.workspace.Project;
import com.adobe.editor.cfml.codeassist.CAHelperForCFC;
import com.adobe.editor.cfml.codeassist.CFMLEditorContext;
import com.adobe.editor.cfml.parser.CFMLClassReader;
import com.adobe.editor.cfml.parser.CompiledFunctionInfo;
import com.adobe.editor.cfml.parser.ITag;
import com.adobe.editor.cfml.parser.generated.ASTArrayInitializer;
import com.adobe.editor.cfml.parser.generated.ASTStructInitializer;
import com.adobe.editor.cfml.parser.generated.ASTarrayReference;
import com.adobe.editor.cfml.parser.generated.ASTcfargument;
import com.adobe.editor.cfml.parser.generated.ASTcffunction;
import com.adobe.editor.cfml.parser.generated.ASTcfloop;
import com.adobe.editor.cfml.parser.generated.ASTcfproperty;
import com.adobe.editor.cfml.parser.generated.ASTcfscriptStatement;
import com.adobe.editor.cfml.parser.generated.ASTcftag;
import com.adobe.editor.cfml.parser.generated.ASTfunctionDefinition;
import com.adobe.editor.cfml.parser.generated.ASTliteral;
import com.adobe.editor.cfml.parser.generated.ASTruntimeCall;
import com.adobe.editor.cfml.parser.generated.ASTstart;
import com.adobe.editor.cfml.parser.generated.ASTtagAttribute;
import com.adobe.editor.cfml.parser.generated.CFMLParser;
import com.adobe.editor.cfml.parser.generated.CFMLParserBase;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.TagNode;
import com.adobe.editor.cfml.parser.generated.Token;
import com.adobe.editor.cfml.parser.generated.VariableAssignmentInfo;
import com.adobe.editor.cfml.parser.generated.VariableReference;
import com.adobe.editor.cfml.util.ApplicationCfmFinder;
import com.adobe.editor.cfml.util.EditorUtil;
import com.adobe.editor.cfml.util.orm.ORMUtils;
import com.adobe.editor.common.utils.CommonEditorUtils;
import com.adobe.editor.contribution.CFBContributionUtils;
import com.adobe.editor.contribution.IServerInfo;
import com.adobe.ide.coldfusion.common.util.CaseInsensitiveHashtable;
import com.adobe.ide.coldfusion.dictionary.Function;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.jface.text.IDocument;

public class CFMLDOMUtils1{

	
	/**
	 * Used both as the cfobject attribute name to read and as the type tag returned for ordinary
	 * components.
	 */
	public static final String cfcypeStr = "component";

	/**
	 * Returns a pair {type, componentName}, or null when no branch yields a name. The type slot is
	 * null for new-expressions and argument types, "webservice" or "component" for cfobject, and
	 * whatever the delegated or recursive call returns otherwise. Branches are tested in order, so
	 * a function-call rval is handled before an argument lval.
	 */
	public static String[] getComponentName(String varName, VariableAssignmentInfo varInfo, CFMLDOMManager domManager) 
	{
		String type = null;
		if (varInfo.rval instanceof ASTruntimeCall) {
			ASTruntimeCall runtimeCall = (ASTruntimeCall) varInfo.rval;
			if (runtimeCall.isNew()) {
				// For x = new models.User() the result is {null, the name from getNewArgumentCfc}.
				return new String[] {type, runtimeCall.getNewArgumentCfc()};
			}

			// Ordinary calls are delegated with varName so that dotted method chains in the name
			// can be walked.
			return CFMLDOMUtils.getComponentNameFromFunctionCall(varName, runtimeCall, domManager);
		} else if (varInfo.lval instanceof ASTcfargument) {
			return new String[] {type, ((ASTcfargument)varInfo.lval).getArgumentType()};
		} else if (varInfo.lval instanceof ASTcftag && ((ASTcftag)varInfo.lval).getTagName().equalsIgnoreCase("cfobject")) {
			ASTcftag tagNode = (ASTcftag) varInfo.lval;
			SimpleNode node = tagNode.getAttrNode(cfcypeStr);
			// The webservice attribute is checked first, so a tag carrying both attributes yields
			// the webservice form.
			SimpleNode webservicenode = tagNode.getAttrNode("webservice");
			if(webservicenode != null){
				type = "webservice";
				return new String[] {type, CFMLDOMUtils.getNodeText(webservicenode,true)};
			}
			if(node != null){
				type = "component";
				return new String [] {type,CFMLDOMUtils.getNodeText(node,true)};
			}
			
			return null;
		} else if(varInfo.rval instanceof VariableReference){
			// For a = b, the lookup switches to b: b's name replaces varName, and its definition
			// is searched at b's line inside b's function.
			String rValVariableName = ((SimpleNode)varInfo.rval).getStartToken().image;
			if(rValVariableName != null){
				varName =rValVariableName;
			}
			VariableAssignmentInfo rValInfo = CFMLDOMUtils.getVariableDefinition(domManager, varName, ((SimpleNode)varInfo.rval).getStartToken().getBeginLine(), ((SimpleNode)varInfo.rval).getFunctionDef(), false);			
			
			// Requiring a different info object stops the recursion from looping on a definition
			// that resolves back to itself.
			if(rValInfo != null && rValInfo.rval != null && rValInfo != varInfo){
				
				// When the found definition is itself a copy of another variable, that variable's
				// first name is carried into the next recursive step.
				if(rValInfo.rval instanceof VariableReference) {
					String[] rValNames = CFMLDOMUtils.getVariableName((SimpleNode)rValInfo.rval, false, domManager);
					if(rValNames == null || rValNames.length == 0) {
						return null;
					}
					varName = rValNames[0];
				}
				return getComponentName(varName, rValInfo, domManager);
			}
		} else if(varInfo.lval instanceof ASTcfloop)
		{
			ASTcfloop loopTag = (ASTcfloop)varInfo.lval;
			// For cfloop array="#items#", the loop variable takes the component type of the array;
			// quotes and hashes are stripped first to get items.
			String arrayVar = loopTag.getAttributeValue("array");
			if(arrayVar != null){
				arrayVar = CFMLDOMUtils.trimHashes(CommonEditorUtils.trimQuotes(arrayVar, true), true);
				VariableAssignmentInfo loopVarInfo = CFMLDOMUtils.getVariable(arrayVar, loopTag, domManager, true);
				if(loopVarInfo != null){
					Map info = new HashMap();
					// A variable_name hint is published through thread-local state before
					// recursing on the array's own assignment.
					info.put("variable_name", loopVarInfo+"[0]");
					CFMLDOMUtilsThreadLocal.setAdditionalInfo(info);
					return getComponentName(varName,loopVarInfo,domManager);
					
				 }else {
					// With no assignment for the array, the project's variable mappings are tried
					// and a hit is reported as a component.
					String compName = EditorUtil.getProjectVariableMapping(arrayVar);
					if(compName != null) {
						return new String[] {"component", compName};
					}
				}
			}
		}
		return null;

	}
	
	/**
	 * Resolves the component returned by the first call, then walks the dotted segments of varName
	 * and replaces the component with the return type of each segment that contains a call. For
	 * varName a.getUser().getAddress(), the tokens are a, getUser() and getAddress(); a has no
	 * parenthesis and is skipped, getUser's return type becomes the component, and getAddress is
	 * then looked up on it. A segment whose parenthesis is its first character is skipped.
	 */
	public static String[] getComponentNameFromFunctionCall(String varName,
			ASTruntimeCall runtimeCall, CFMLDOMManager domManager) {

		String[] result = CFMLDOMUtils.getComponentNameFromFunctionCall(runtimeCall, domManager);
		if(result == null)
			return result;
		StringTokenizer tokenizer = new StringTokenizer(varName,".");
		String compName = result[1];
		String type = result[0];
		
		while ( tokenizer.hasMoreTokens() ){
			
			
			String tokenStr = tokenizer.nextToken();
			int index = -1;
			if ((index = tokenStr.indexOf("(")) > 0)
			{
				String methodName = tokenStr.substring(0,index);
				String cfcPath = null;

				// ORM results already carry a file path, so it is used directly; other names are
				// resolved relative to the call node.
				if (type.equalsIgnoreCase("ormcfc"))
				{
					cfcPath = compName;
				}
				else
				{
					cfcPath = CFMLDOMUtils.resolveComponentName(compName, 1,
							runtimeCall, null);
				}
				
				String[] returnCFCInfo = getComponentNameFromFunctionReturnType(compName,
						cfcPath, methodName, runtimeCall);
				// Any step that cannot be resolved ends the whole chain with null rather than
				// returning a partial type.
				if(returnCFCInfo == null)
					return null;
				compName = returnCFCInfo[1];
				type = returnCFCInfo[0];
			}
		}
		return new String[] {type,compName};
	}

	/**
	 * Finds functionName in the component at componentPath and returns {type, name} of what it
	 * returns. When componentPath is null it is resolved from cfcName, then tried as an ORM entity
	 * name. Accessors generated from a cfproperty use the property's cfc or type attribute, while
	 * ordinary functions use their returntype attribute.
	 */
	public static String[] getComponentNameFromFunctionReturnType(String cfcName, String componentPath,
			String functionName, SimpleNode node) {
		if (componentPath == null)
		{
 			componentPath = CFMLDOMUtils.resolveComponentName(cfcName, 0, node, null);
 			if (componentPath == null)
 			{
				componentPath = ORMUtils.getCFCPathFromEntityName(
						(CFMLParser) node.getParser(), cfcName);
 			}
			if (componentPath == null)
				return null;
		}
		CFMLDOMManager cfcDomManager = null;
		
		// When the component is the very file being parsed, the cached DOM is reused; any other
		// file is parsed fresh from disk.
		if (node.getParser() != null
				&& node.getParser().getFilePath() != null
				&& node.getParser().getFilePath().equals(
						componentPath)) {
			try {
				cfcDomManager = CFLanguageServerGateway.getDefault().getCFMLDOMCache()
						.getDOMManager(componentPath);
			} catch (Exception e) {}
		} else {			
			cfcDomManager = CFMLDOMUtils1.getDOMManagerFromTemplatePath(componentPath);
		}
		
		if(cfcDomManager != null){
			// A missing function returns null rather than falling back to inherited functions.
			Map<String,ASTcffunction> udfs = cfcDomManager.getParser().getUDFs();
			ASTcffunction func = udfs.get(functionName);
			if(func == null)
				return null;
			String returnCFCPath = null;
			String returnCFCName =null;
			String returnCFCtype = null;
			
			// A function whose parent node is a cfproperty is an accessor produced for that
			// property.
			if(func.getParentNode() instanceof ASTcfproperty){
				ASTcfproperty prop = (ASTcfproperty) func.getParentNode();
				returnCFCName = prop.getAttributeValue("cfc");
				// Only getters of relationship properties return the related entity: getOrders on
				// a property with cfc="Order" returns {"ormcfc", path of the Order entity}.
				if(returnCFCName != null && functionName.toLowerCase().startsWith("get")) {
					returnCFCPath = ORMUtils.getCFCPathFromEntityName(
							(CFMLParser) prop.getParser(), returnCFCName);
					returnCFCtype = "ormcfc";
					return new String[] {returnCFCtype, returnCFCPath};
				} else {
					returnCFCName = prop.getAttributeValue("type");
					if(returnCFCName != null){
						returnCFCtype = cfcypeStr;
						File file = new File(componentPath);
						if(file.exists() && file.isFile()){
							// A property's type is resolved relative to the folder of the
							// component that declares it, and only when that component exists as a
							// file on disk.
							returnCFCPath = CFMLDOMUtils.resolveComponentName(returnCFCName, file.getParent(), 0);
						}
					}
				}				
			} else {
				Object returnTypeObj = func.getAttributeMap().get("returntype");
				if(returnTypeObj  == null)
					return null;
				// The attribute text has its quotes stripped, so "models.User" in quotes becomes
				// models.User.
				String returnType = CFMLDOMUtils.getNodeText((SimpleNode) returnTypeObj);
				returnCFCName = CommonEditorUtils.trimQuotes(returnType, true);			
				returnCFCPath = CFMLDOMUtils.resolveComponentName(returnCFCName, 0, node, null);
				returnCFCtype = cfcypeStr;
				// The ORM entity fallback is tried only when the thread-local flag enables ORM
				// processing, and only a hit switches the type to ormcfc.
				if(returnCFCPath == null && CFMLDOMUtilsThreadLocal.isProcessORM()) {
					returnCFCPath = ORMUtils.getCFCPathFromEntityName(
							(CFMLParser) func.getParser(), returnCFCName);
					if(returnCFCPath != null) {
						returnCFCtype = "ormcfc";
					}
				}
			} 
			
			// Fallback: the dotted name is treated as a path under the declaring component's
			// folder and rewritten relative to the current template. With the component at
			// /app/svc/A.cfc and the name models.User, the file is /app/svc/models/User.cfc; when
			// the current template is /app/x.cfm, the name becomes svc.models.User.
			if(returnCFCPath == null && returnCFCName != null) {
				try {
					String tmpPath = returnCFCName.replace(".", "/");
					File tmpFile = new File(componentPath);
					tmpFile = new File(tmpFile.getParent()+"/"+tmpPath+".cfc");
					if(tmpFile.exists()) {
						
					}
					returnCFCPath  = tmpFile.getCanonicalPath();
					String cfcFolderPath = tmpFile.getParentFile().getCanonicalPath();
					String tmpCFCName = tmpFile.getName();
					
					int dotIndex = tmpCFCName.lastIndexOf('.');
					if(dotIndex > 0) {
						tmpCFCName = tmpCFCName.substring(0, dotIndex);
					}
					
					
					String currentFolderPath = node.getParser().getFilePath();
					
					if(currentFolderPath != null) {
						tmpFile = new File(currentFolderPath);
						currentFolderPath = tmpFile.getParentFile().getCanonicalPath();
						if(cfcFolderPath.startsWith(currentFolderPath)) {
							// The +1 skips the separator that follows the current folder prefix.
							tmpPath = cfcFolderPath.substring(currentFolderPath.length()+1);
							tmpPath = tmpPath.replace('/', '.');
							tmpPath = tmpPath.replace('\\', '.');
							
							returnCFCName = tmpPath+"."+tmpCFCName; 
							
						}
					}
					
				} catch (Exception e) {
					
				}
			}
			
			
			// A property with neither a usable cfc nor type attribute reaches here as {null, null}
			// rather than null.
			return new String[] {returnCFCtype,returnCFCName};
		}
		
		return null;
	}

	/**
	 * Parses the template at templatePath into a new DOM manager and attaches its Application.cfm
	 * and source path; any failure during reading or parsing returns null. The stream is closed in
	 * the finally block whatever happens.
	 */
	public static CFMLDOMManager getDOMManagerFromTemplatePath(String templatePath)
	{
		CFMLDOMManager domManager = null;
        FileInputStream inStream = null;
		try {
			inStream = new FileInputStream(templatePath);
			domManager = new CFMLDOMManager();
			domManager.buildCFMLDOM(inStream, 5000, false);
			domManager.getParser().setFilePath(templatePath);
			// The Application.cfm search runs before the parser is given the manager's path, so
			// the parser sees the path just found.
			domManager.applicationCfmFound(
					ApplicationCfmFinder.searchApplicationCFM(templatePath));	
			domManager.getParser().setApplicationCfmPath(domManager.getApplicationCfmPath());
			domManager.setSourceFilePath(templatePath);
		} catch (Exception e) {
			domManager = null;
		} finally
		{
			if (inStream != null)
			{
				try
				{
					inStream.close();
				} catch (Exception e)
				{}
			}
		}
		return domManager;
	}
	/**
	 * Searches backward from lineNum for a node that encloses the given position, in windows of
	 * lines: each pass starts at i and may go down to i - 1000. For lineNum 2500 the passes start
	 * at 2500, 1500 and 500, and the first pass that finds a node ends the search. Starting a
	 * fresh pass per window keeps the recursion depth bounded by the window size instead of the
	 * line count.
	 */
	public static SimpleNode getNodeEnclosingOffset( CFMLParserBase parser, int lineNum, int offsetInLine, int docOffset, Class type, Class[] ignoreClasses, String[] ignoreTagNames )
	{
		// search upwards through lines
		for( int i = lineNum ; i >= 1 ; i -= 1000 )
		{
			// The original line and offset are passed separately so that containment is always
			// tested against the cursor while i walks upward.
			SimpleNode node = getNodeEnclosingOffset( parser, i, offsetInLine, lineNum, offsetInLine, docOffset, type, ignoreClasses, ignoreTagNames, i - 1000 );
			if( node != null )
			{
				return node;
			}
		}
		return null;
		
	}
	
	/**
	 * Recursive worker that examines one line and, when nothing there qualifies, recurses to the
	 * previous line with offsetInLine set to -1. Nodes on the current line are filtered by type,
	 * containment of the original position, ignored classes and tag names, and script statement
	 * kinds; the first node passing all checks is returned.
	 */
	private static SimpleNode getNodeEnclosingOffset( CFMLParserBase parser, int lineNum, int offsetInLine, int originalLineNum, int originalOffsetInLine, int docOffset, Class type, Class[] ignoreClasses, String[] ignoreTagNames, int minLineNum )
	{
		if( lineNum < 1 || lineNum < minLineNum )
		{
			return null;
		}
		ArrayList<SimpleNode> nodesOnLine = parser.getNodesOnLine( lineNum );
		if( nodesOnLine == null || nodesOnLine.size() == 0 )
		{
			// On an empty line the search moves up, and -1 switches the offset check to the
			// docOffset form.
			return getNodeEnclosingOffset( parser, lineNum - 1, -1, originalLineNum, originalOffsetInLine, docOffset, type, ignoreClasses, ignoreTagNames, minLineNum );
		}
		
		int prevStartOffsetDiff = -1;
		SimpleNode resultNode = null;
		// The line's nodes are visited from the last entry backward.
		for( int i = nodesOnLine.size() - 1 ; i >= 0 ; i-- )
		{
			SimpleNode nodeOnLine = nodesOnLine.get( i );
			// skip start nodes
			if( nodeOnLine instanceof ASTstart )
			{
				continue;
			}
			Token startToken = nodeOnLine.getActualStartToken();
			
			// continue if offsetInLine is specified and docOffset is not.
			int currrStartOffsetDiff = -1;
			// On the cursor's own line, a node starting after the cursor column cannot enclose it
			// and is skipped; on earlier lines the distance is measured from docOffset instead.
			if( offsetInLine >= 0 ) 
			{
				currrStartOffsetDiff = startToken.getBeginColumn() - offsetInLine;
				if( currrStartOffsetDiff > 0 )
				{
					continue;
				}
			}
			else
			{
				currrStartOffsetDiff = docOffset - startToken.getActualStartColumnOffset();
			}
			
			if( resultNode != null && currrStartOffsetDiff >= prevStartOffsetDiff )
			{
				continue;
			}
			// When type is given, only nodes assignable to it are considered.
			if( type != null && !type.isAssignableFrom( nodeOnLine.getClass() ) )
			{
				continue;
			}
			// check offsets
			if( isOffsetWithinNode( nodeOnLine, originalLineNum, originalOffsetInLine ) )
			{
				// The node encloses the cursor; the checks below decide whether it is excluded.
				boolean ignoreNode = false;
				// check classes if we are asked to ignore
				if( ignoreClasses != null )
				{
					for( int j = 0 ; j < ignoreClasses.length ; j++ )
					{
						if( ignoreClasses[j].isAssignableFrom( nodeOnLine.getClass() ) )
						{
							ignoreNode = true;
							break;
						}
					}
				}
				if( ignoreNode == false && ignoreTagNames != null )
				{
					String tagName = null;					
					// Tag nodes are matched by tag name, other nodes by the text of their first
					// token, ignoring case.
					if( nodeOnLine instanceof ITag )
					{
						tagName = ( (ITag) nodeOnLine ).getTagName();
					}
					else
					{
						tagName = startToken.image;
					}
					for( int j = 0 ; j < ignoreTagNames.length ; j++ )
					{
						if( ignoreTagNames[j].equalsIgnoreCase( tagName ) )
						{
							ignoreNode = true;
							break;
						}
					}
				}
			    // Script assignments, plain expressions and implicit array or struct initializers
			    // are always excluded, so the search moves on to other nodes.
			    if(nodeOnLine instanceof ASTcfscriptStatement)
			    {
				    int statementType = ((ASTcfscriptStatement) nodeOnLine).getStatementType();
				    switch (statementType) {
					case ASTcfscriptStatement.ASSIGNMENT:
					case ASTcfscriptStatement.EXPRESSION:
					case ASTcfscriptStatement.ARRAY_STRUCT_IMPLICIT_INITIALIZER:
						ignoreNode = true;
						break;

					default:
						break;
					}

				}
				if( ignoreNode == false )
				{
					// The first acceptable node wins and the break ends the scan of this line.
					resultNode = nodeOnLine;
					prevStartOffsetDiff = currrStartOffsetDiff;
					break;
				}
			}
		}
		if( resultNode != null )
		{
			return resultNode;
		}
		else
		{
			// Nothing on this line qualified, so the previous line is tried.
			lineNum--;
			return getNodeEnclosingOffset( parser, lineNum, -1, originalLineNum, originalOffsetInLine, docOffset, type, ignoreClasses, ignoreTagNames, minLineNum );
		}
	}
	
	/**
	 * Tests whether the line and column fall between the node's start token and its furthest end
	 * token, with columns inclusive at both ends. The end is whichever of the actual end token and
	 * the closing token compares greater; for tags, a closing token that is not ">" but is
	 * followed by ">" is extended to that ">".
	 */
	public static boolean isOffsetWithinNode( SimpleNode node, int lineNum, int offsetInLine ) 
	{
		Token startToken = node.getActualStartToken();
		Token endToken = node.getClosingOrEndToken();
		
		Token actualEndToken = node.getActualEndToken();
		Token actualClosingToken = node.getClosingToken();
		
		if(actualClosingToken != null && actualEndToken != null) {
		
			
			if(node instanceof ITag){
				if(!actualClosingToken.image.equals(">") && actualClosingToken.next != null && actualClosingToken.next.image.equals(">")) {
					actualClosingToken = actualClosingToken.next;
				}				
			}
			if(actualClosingToken.compareTo(actualEndToken) > 0){
				endToken = actualClosingToken;
			} else {
				endToken = actualEndToken;
			}
		}
		
		// An attribute node without a start token starts at its value, skipping an opening quote,
		// so for name="x" the range begins at x.
		if( startToken == null )
		{
			if( node instanceof ASTtagAttribute && ( (ASTtagAttribute) node ).getAttributeValueNode() != null )
			{
				startToken = ( (ASTtagAttribute) node ).getAttributeValueNode().getActualStartToken();
				if( startToken != null && ( startToken.image.equals( "\"" ) || startToken.image.equals( "'" ) ) )
				{
					startToken = startToken.next;
				}
			}
		}
		// A node with no end token is treated as ending where it starts.
		if( endToken == null )
		{
			endToken = startToken;
		}
		if( lineNum < startToken.getBeginLine() || lineNum > endToken.getEndLine() )
		{
			return false;
		}
		// Column limits apply only on the first and last lines; any line strictly between them is
		// accepted.
		if( startToken.getBeginLine() == lineNum && offsetInLine < startToken.getBeginColumn() )
		{
			return false;
		}
		if( endToken.getEndLine() == lineNum && offsetInLine > endToken.getEndColumn() )
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Inclusive test on the token's begin line only; a token spanning several lines matches only
	 * on its first line.
	 */
	public static boolean isOffsetInToken( Token token, int lineNum, int offsetInLine )
	{
		if( lineNum != token.getBeginLine() || offsetInLine < token.getBeginColumn() || offsetInLine > token.getEndColumn() )
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Range test that falls back to a single-token test when either end is missing; on a one-line
	 * range both columns bound the offset.
	 */
	public static boolean isOffsetInTokenRange( Token startToken, Token endToken, int lineNum, int offsetInLine )
	{
		if( endToken == null )
		{
			return isOffsetInToken( startToken, lineNum, offsetInLine );
		}
		if( startToken == null )
		{
			return isOffsetInToken( endToken, lineNum, offsetInLine );
		}
		if( startToken.getBeginLine() == endToken.getEndLine() )
		{
			if( lineNum != startToken.getBeginLine() || offsetInLine < startToken.getBeginColumn() || offsetInLine > endToken.getEndColumn() )
			{
				return false;
			}
			return true;
		}
		
		if( lineNum == startToken.getBeginLine() )
		{
			if( offsetInLine < startToken.getBeginColumn() )
			{
				return false;
			}
		}
		else if( lineNum == endToken.getEndLine() )
		{
			if( offsetInLine > endToken.getEndColumn() )
			{
				return false;
			}
		}
		else if( lineNum < startToken.getBeginLine() || lineNum > endToken.getEndLine() )
		{
			return false;
		}
		return true;
	}

	/**
	 * Searches local, then included, then extended, then default-implementation functions and
	 * returns {node, file path}. The path comes from the found node's own parser, so an inherited
	 * function reports its ancestor's file.
	 */
	public static Object[] findUDF(String udfName,CFMLDOMManager domManager)
	{
	
		ASTcffunction funcNode = CFMLDOMUtils1.getLocalUDF(
				domManager.getParser(), udfName);
		if (funcNode == null) {

			funcNode = CFMLDOMUtils1.getIncludedUDF(udfName,domManager);

			if (funcNode == null) {
				funcNode = CFMLDOMUtils1.getExtendedUDF(udfName,domManager);
			} 
			if(funcNode == null)
			{
				funcNode = CFMLDOMUtils1.getDefaultUDF(udfName,
						domManager);
			}
		}
		if (funcNode != null) {
			return new Object[] { funcNode,
					funcNode.getParser().getFilePath() };
		}
		
		return null;
	}
	
	/**
	 * Resolves a call to {definition, path}, taking either a dotted name such as obj.save in
	 * functionVarName or a runtime call node in refNode. Unqualified names are searched as the
	 * template's own functions first. Otherwise the receiver is resolved: this uses the current
	 * component, super uses its extends attribute, and other receivers go through path literals,
	 * project mappings or the variable's component type. The definition then comes from the cached
	 * DOM or from compiled class metadata.
	 */
	public static Object[] getFunctionDefinition( String functionVarName, SimpleNode refNode, CFMLDOMManager domManager )
	{
		Token startToken =  null;
		ASTruntimeCall runtimeCall = null;
		String varName = functionVarName;
		
		String functionNme = varName;
		boolean isComplexOrArrayRef = false;
		if(functionVarName != null )
		{
			if(functionVarName.contains("."))
			{
				// For a.b.save the function is save and the call is marked as qualified.
				functionNme = varName.substring(varName.lastIndexOf('.')+1);
				isComplexOrArrayRef = true;
			}
			
		}
		else {
			// Without a name, only a runtime call node can be resolved.
			if(!(refNode instanceof ASTruntimeCall))
			{
				return null;
			}
			runtimeCall = (ASTruntimeCall) refNode;	
			startToken = runtimeCall.getActualStartToken();
			String[] varNames = CFMLDOMUtils.getVariableName( runtimeCall.getStem(), false, domManager );
			if( varNames == null || varNames.length == 0 )
			{
				return null;
			}
			varName = varNames[0];
			functionNme = runtimeCall.getFunctionName();
			// The call counts as qualified when the receiver name or the first token has a dot, or
			// when the stem is an array reference such as items[1].doIt().
			if(varName.contains(".") || startToken.image.contains(".") || (runtimeCall.getStem() instanceof ASTarrayReference)) {
				isComplexOrArrayRef = true;
			}
		}
		
		// An indexed receiver is cut at the bracket, so items[2] becomes items.
		int index = varName.indexOf('[');
		if(index > 0) { 
			varName = varName.substring(0, index);
		}
		
		// An unqualified call such as doIt() tries the template's own function scopes first and
		// falls through to receiver resolution on a miss.
		if(!isComplexOrArrayRef)
		{
			Object udfSearchResult[] = findUDF(functionNme,domManager);
			if(udfSearchResult != null)
			{
				return udfSearchResult;
			}
		}
		
		// The receiver is everything before the last dot: a.b.save gives a.b, taken from the
		// call's first token or from the supplied name.
		if(startToken != null) {
			if(startToken.image.contains(".")) {
				varName = startToken.image.substring(0,startToken.image.lastIndexOf("."));
			}
		}else if(functionVarName != null && functionVarName.contains(".")) {
			varName = functionVarName.substring(0,functionVarName.lastIndexOf("."));
		}
		
		// variables.svc becomes svc; 10 is the length of the variables. prefix.
		if(varName.toLowerCase().startsWith("variables.")){
			varName = varName.substring(10);
		}
		String cfcName = null;
		if( varName.equalsIgnoreCase( "this" ) || varName.equalsIgnoreCase( "super" ) )
		{
			if( varName.equalsIgnoreCase( "this" ) )
			{
				// this resolves within the current template through its source path.
				return resolveFunction(domManager,functionNme,domManager.getSourceFilePath());
			}
			// super uses the extends attribute; a component without one yields null, and when no
			// component node exists the lookup continues with super as a variable name.
			TagNode componentNode = CAHelperForCFC.getComponentNode( domManager.getParser() );
			if( componentNode != null )
			{
				cfcName = componentNode.getAttributeValue( "extends" );
				if( cfcName == null )
				{
					return null;
				}
			}
		}
		if( cfcName == null && runtimeCall != null)
		{
			// Calls chained off another call, and receivers containing path separators, are used
			// directly as component names; other receivers are looked up in the project's variable
			// mappings.
			if( runtimeCall.getStem() instanceof ASTruntimeCall || varName.indexOf( '/' ) >= 0 || varName.indexOf( '\\' ) >= 0 )
			{
				cfcName = varName;
			}
			else
			{
				cfcName = EditorUtil.getProjectVariableMapping( varName );
			}
		}
		String resolvedCFCPath = null;
		if( cfcName != null )
		{
			// Names containing a path separator are taken as file paths, while dotted names are
			// resolved relative to refNode.
			if( cfcName.indexOf( '/' ) >= 0 || cfcName.indexOf( '\\' ) >= 0 )
			{
				resolvedCFCPath = cfcName;
			}
			else
			{
				resolvedCFCPath = CFMLDOMUtils.resolveComponentName( cfcName, 0, refNode, null );
			}
		}
		else
		{
			// With no component name yet, the receiver's assignment supplies its component;
			// webservice URLs, ORM paths and dotted names are each resolved in their own way.
			VariableAssignmentInfo varInfo = CFMLDOMUtils.getVariable(varName,refNode,domManager,true);
			if(varInfo != null)
			{			
				String[] componentDetail = CFMLDOMUtils.getComponentName(varName,varInfo,domManager);
				if(componentDetail != null && componentDetail[1] != null)
				{
					String componentType = componentDetail[0];
					String componentName = componentDetail[1];
					if( "webservice".equalsIgnoreCase(componentType)) 
					{
						resolvedCFCPath = CFMLDOMUtils.resolveComponentNameFromURL(componentName );					
					}else if( "ormcfc".equalsIgnoreCase(componentType) ) {
						resolvedCFCPath = componentName;
					} 
					else 
					{
						resolvedCFCPath = CFMLDOMUtils.resolveComponentName( componentName, 0, refNode, null );				
					}
				}else if(varInfo.rval instanceof VariableReference) {
					String[] assignedVarNames = null;
					VariableReference varRefNode = (VariableReference) varInfo.rval;
					
					VariableReference prevRef = varRefNode;
					
					while((assignedVarNames = CFMLDOMUtils.getVariableName(varRefNode,false,domManager)) != null
							&& (assignedVarNames.length >= 1)) {
						
						if(assignedVarNames[0].equals(functionVarName)) {
							break;
						}
						VariableAssignmentInfo assignedVarInfo =  CFMLDOMUtils.getVariable(assignedVarNames[0],runtimeCall,domManager,true);
						// An intermediate name with no assignment restarts the whole lookup with
						// that name as functionVarName.
						if(assignedVarInfo ==null && assignedVarNames[0] != functionVarName)
						{
							Object[] varSearchResult =  getFunctionDefinition(assignedVarNames[0],refNode,domManager);
							if(varSearchResult != null)
								return varSearchResult;
							break;
						}
						
						// A value assigned from a call other than refNode is resolved as that call
						// instead, but only when the lookup was started with a name.
						if(assignedVarInfo.rval instanceof ASTruntimeCall && functionVarName != null && assignedVarInfo.rval != refNode)
						{
							return getFunctionDefinition(null,(ASTruntimeCall)assignedVarInfo.rval,domManager);							
						}
						if(!(assignedVarInfo.rval instanceof VariableReference)) {
							break;
						}
						
						varRefNode = (VariableReference)assignedVarInfo.rval;
						// Seeing the same reference node twice in a row ends the walk, which
						// catches a variable copied from itself.
						if(prevRef == varRefNode) {
							break;
						}
						prevRef = varRefNode;
					}
				}
			}
		}
		if( resolvedCFCPath == null )
		{
			return null;
		}
		CFMLDOMManager cfcDomManager = null;
		// The cached DOM is preferred, and any exception leaves it null.
		try {
			cfcDomManager = CFLanguageServerGateway.getDefault().getCFMLDOMCache().getDOMManager(resolvedCFCPath);
		} catch (Exception e) { }
		
		if( cfcDomManager == null )
		{
			try {
				// Without a DOM, compiled function metadata is read, so the first result element
				// is a CompiledFunctionInfo rather than an AST node and callers must check its
				// type.
				Map<String, CompiledFunctionInfo> functionsMap = CFMLClassReader.getUDFs(resolvedCFCPath);
				if(functionsMap == null)
				{
					return null;
				}
				
				CompiledFunctionInfo functionInfo = functionsMap.get(functionNme);
				if(functionInfo == null)
				{
					return null;
				}
				return new Object[] { functionInfo, resolvedCFCPath };
			} catch (Exception e) {
				
			}
		}
		else
		{
			return resolveFunction(cfcDomManager, functionNme, resolvedCFCPath);
		}
		return null;
	}

	public static Object[] getFunctionDefinition ( ASTruntimeCall runtimeCall, CFMLDOMManager domManager ){
		
		return getFunctionDefinition(null,runtimeCall,domManager);
	}

	/**
	 * Runs the same four-step search as findUDF but reports cfcPath as the path, and reports
	 * property-generated accessors as their cfproperty node.
	 */
	public static Object[] resolveFunction(
			CFMLDOMManager cfcDomManager, String functionName, String cfcPath) {
		
		ASTcffunction funcNode = CFMLDOMUtils1.getLocalUDF(cfcDomManager.getParser(),
				functionName);

		if (funcNode == null) {
			funcNode = CFMLDOMUtils1.getIncludedUDF(functionName,cfcDomManager);
		}

		if (funcNode == null) {
			funcNode = CFMLDOMUtils1.getExtendedUDF(functionName,cfcDomManager);
		}
		
		if (funcNode == null)
		{
			funcNode = CFMLDOMUtils1.getDefaultUDF(functionName, cfcDomManager);
		}
		
		if (funcNode == null) {
			return null;
		}
	
		if (funcNode.getParentNode() != null
				&& funcNode.getParentNode() instanceof ASTcfproperty)
		{
		
			return new Object[] { funcNode.getParentNode(), cfcPath };
		}
		
		return new Object[] { funcNode, cfcPath };
	}

	/**
	 * Only components can extend others, so other templates return null at once; otherwise the
	 * function is taken from the table that getUDFsInExtendedCFC builds.
	 */
	public static ASTcffunction getExtendedUDF(String functionName,
			CFMLDOMManager domManager) {
		
		if (!domManager.getParser().isComponent())
			return null;

		CaseInsensitiveHashtable udfs = CFMLDOMUtils.getUDFsInExtendedCFC(
				functionName, domManager);

		if (udfs == null)
			return null;
		
		Object obj = udfs.get(functionName);

		if (obj != null)
			return (ASTcffunction) obj;

		return null;
	}
	
	/**
	 * Follows the same pattern as getExtendedUDF, using the table that
	 * getDefaultUDFsInImplementedCFC builds.
	 */
	public static ASTcffunction getDefaultUDF(String functionName, CFMLDOMManager domManager)
	{		
		if (!domManager.getParser().isComponent())
			return null;

		CaseInsensitiveHashtable udfs = CFMLDOMUtils.getDefaultUDFsInImplementedCFC(
				functionName, domManager);

		if (udfs == null)
			return null;
		
		Object obj = udfs.get(functionName);

		if (obj != null)
			return (ASTcffunction) obj;

		return null;
	}

	/**
	 * Keys are compared ignoring case, and the first match in the map's iteration order is
	 * returned.
	 */
	public static ASTcffunction getIncludedUDF(String functionName,
			CFMLDOMManager domManager) {
		HashMap<String, Object> udfs = CFMLDOMUtils.getUDFsInIncludedFiles(
				functionName, domManager);

		if (udfs == null)
			return null;
		Iterator<String> it = udfs.keySet().iterator();
		while (it.hasNext()) {
			String udfName = it.next();
			if (udfName.equalsIgnoreCase(functionName))
				return (ASTcffunction) udfs.get(udfName);
		}
		return null;
	}


	/**
	 * Linear scan of the parser's function map ignoring case, so SAVE finds save; if two keys
	 * differ only by case, whichever the iteration yields first wins.
	 */
	public static ASTcffunction getLocalUDF(CFMLParserBase parser, String functionName) {
			Map<String,ASTcffunction> functions = parser.getUDFs();
			String runtimeFunctionName = functionName;
			ASTcffunction functionNode = null;
			Iterator<String> it = functions.keySet().iterator();
			while (it.hasNext()) {
				String funcName = it.next();
				if(funcName.equalsIgnoreCase(runtimeFunctionName))
				{
					functionNode = functions.get(funcName);
					break;
				}
			}		
			return functionNode;
		}

	/**
	 * Infers a data type name for an assignment: the return type of the called user or built-in
	 * function, a tag attribute's type, the normalized argument type, the kind of literal, struct
	 * or array; null when none applies.
	 */
	public static String getVariableType(VariableAssignmentInfo varInfo, CFMLDOMManager domManager) {
	
			if (varInfo.rval instanceof ASTruntimeCall) {
				
				ASTcffunction functionDef = null;
				// Compiled results are not ASTcffunction, so they fall through to the built-in
				// dictionary lookup.
				Object[] tmpResult = CFMLDOMUtils1.getFunctionDefinition((ASTruntimeCall)varInfo.rval, domManager);
				if(tmpResult != null && tmpResult[0] instanceof ASTcffunction)
				{
					functionDef = (ASTcffunction) tmpResult[0]; 
				}
				if (functionDef == null)
				{
					String functionName = ((ASTruntimeCall) varInfo.rval)
							.getFunctionName();
					// The first dictionary entry for the name supplies the return type.
					ArrayList<Function> functions = CFMLDictionaryManager.getDictionaryForCurrentEditor()
							.getBuiltInFunctions(functionName, true);
					if (functions != null && functions.size() != 0) {
						Function builtInFunction = functions.get(0);
						return builtInFunction.getReturnType();
					}
					return null;
				} else {
					return functionDef.getReturnType();
				}
			}
			else if (varInfo.lval instanceof ASTcftag) {
				String tagName = ((ASTcftag) varInfo.lval).getTagName();
				String attribName = ((ASTcftag) varInfo.lval).getVariableAttributeName();
				return getAttributeDataType( tagName, attribName );
			}
			else if( varInfo.lval instanceof ASTcfargument )
			{
				ASTcfargument tagAttrib = (ASTcfargument) varInfo.lval;
				return normalizeDataType( tagAttrib.getAttributeValue( "type" ) );
			} 
			else if( varInfo.rval instanceof ASTliteral )
			{
				ASTliteral astNode = (ASTliteral) varInfo.rval;
				String nodeText = CFMLDOMUtils.getNodeText( astNode );
				if( nodeText != null && nodeText.length() > 0 )
				{
					// A quoted literal gives string, 42 gives numeric, and text that does not
					// parse as a number, such as true, gives null.
					if( nodeText.charAt( 0 ) == '\'' || nodeText.charAt( 0 ) == '"' )
					{
						return "string";
					}
					try
					{
						Double.parseDouble( nodeText );
						return "numeric";
					} catch( NumberFormatException e )
					{
						return null;
					}
				}
			} else if( varInfo.rval instanceof ASTStructInitializer )
			{
				return "struct";
			} else if( varInfo.rval instanceof ASTArrayInitializer )
			{
				return "array";
			}
			return null;
		}

	/**
	 * Variables set by cfquery or cfloop are queries whatever the attribute; a connection
	 * attribute on a cfexchange tag or cfftp yields the matching connection type; anything else is
	 * null.
	 */
	public static String getAttributeDataType( String tagName, String attributeName ){
		tagName = tagName.toLowerCase();
		if( tagName.equals( "cfquery" ) )
		{
			return "query";
		} if( tagName.equals( "cfloop" ) )
		{
			return "query";
		}
		else if( attributeName.equalsIgnoreCase( "connection" ) )
		{
			if( tagName.startsWith( "cfexchange" ) )
			{
				return "cfexchange_connection";
			}
			else if( tagName.equals( "cfftp" ) )
			{
				return "ftp_connection";
			}
		}
		return null;
	}
	
	/**
	 * any and object count as untyped and return null, datetime maps to date, and every other
	 * value is returned unchanged with its case kept.
	 */
	public static String normalizeDataType( String argType )
	{
		if( argType == null )
		{
			return null;
		}
		if( argType.equalsIgnoreCase( "any" ) || argType.equalsIgnoreCase( "object" ) )
		{
			return null;
		}
		if( argType.equalsIgnoreCase( "datetime" ) )
		{
			return "date";
		}
		return argType;
	}

	/**
	 * Returns the cached DOM for the node's file, or null on any failure.
	 */
	public static CFMLDOMManager getCFMLDOMManager(SimpleNode node) {
		try {
			String filePath = node.getParser().getFilePath();
			return CFLanguageServerGateway.getDefault().getCFMLDOMCache().getDOMManager(filePath);
		} catch (Exception e) {
			
		}
		return null;
	}

	/**
	 * Uses the function recorded on the node; otherwise it searches the current editor's document
	 * at the node's start offset for an enclosing ASTcffunction. The document's line index is
	 * zero-based, hence the +1 for the one-based parser lines.
	 */
	public static ASTfunctionDefinition getFunctionDefinition(SimpleNode node) {		
		ASTfunctionDefinition funcDef = node.getFunctionDef();
		if(funcDef == null) {
			IDocument doc = null;
			doc = CFMLEditorContext.getCurrentEditor().getDocument();
			if(doc != null) {
				try {
					int offset = node.getActualStartToken().getActualStartColumnOffset();
					int offsetInLine = CFMLDOMUtils.getActualOffsetInLine(offset,doc);				
					 int line = doc.getLineOfOffset(offset)+1;
					 SimpleNode funcNode = CFMLDOMUtils.getNodeEnclosingOffset( (CFMLParser) node.getParser(), line, offsetInLine, offset, ASTcffunction.class, null, null );
					 // Only a result that is also an ASTfunctionDefinition is accepted.
					 if( funcNode != null && funcNode instanceof ASTfunctionDefinition)
						{
							funcDef = (ASTfunctionDefinition) funcNode;
						}
				} catch (Exception e) {
					
				}	
			}
		}
		return funcDef;
	}

	/**
	 * Infers the type of a call argument. For a call, a built-in function's return type comes
	 * first, then a user function's returntype, then the call's variable info; quoted text gives
	 * string, numeric text gives numeric, and other text is looked up as a variable. A variable's
	 * component name takes precedence over its basic type.
	 */
	@SuppressWarnings("rawtypes")
	public static String getParamDataType( SimpleNode paramNode, CFMLDOMManager domManager )
	{
		VariableAssignmentInfo varInfo = null;
		String value = CFMLDOMUtils.getNodeText(paramNode);
		if( paramNode instanceof ASTruntimeCall )
		{
			if(domManager == null)
			{
				return null;
			}
			ASTruntimeCall runtimeCall = (ASTruntimeCall)paramNode;
			// Built-ins are checked before user functions, so a built-in name shadows a user
			// function of the same name.
			ArrayList<Function> functions = CFMLDictionaryManager.getDictionaryForCurrentEditor().getBuiltInFunctions( runtimeCall.getFunctionName(), true );
			if( functions != null && functions.size() > 0 )
			{
				Function func = functions.get( 0 );
				return func.getReturnType();
			} 
			Object[] result = CFMLDOMUtils.getFunctionDefinition((ASTruntimeCall)paramNode,domManager);
				if(result != null && result.length > 0)
				{
					Object obj = result[0];
					Object rtTypeObj = null;
					if(obj instanceof ASTcffunction)
					{
						ASTcffunction func = (ASTcffunction) obj;				
						rtTypeObj = func.getAttributeMap().get("returntype"); //$NON-NLS-1$
					}
					else if(obj instanceof CompiledFunctionInfo)
					{
						CompiledFunctionInfo func = (CompiledFunctionInfo) obj;	
						rtTypeObj = func.attributes.get("returntype"); //$NON-NLS-1$
					}
					if(rtTypeObj == null)
					{
						return null;
					}
					// The returntype is a node when it comes from parsed source and a plain value
					// when it comes from compiled metadata.
					if( rtTypeObj instanceof SimpleNode )
					{
						return CFMLDOMUtils.getNodeText( (SimpleNode) rtTypeObj, true );
					} 
					return rtTypeObj.toString();
				}
			// Reached only when no function definition was found for the call.
			varInfo = CFMLDOMUtils.getVariableInfoFromRuntimeCall( runtimeCall, domManager );
		} else if(value != null)
		{
			value = value.trim();
			if(value.startsWith("\"") || value.startsWith("'")){
				return "string";
			}
			value = CommonEditorUtils.trimQuotes(value, true); //just check if its a quoted num, varName and function call are handled above
			try
			{
				Double.parseDouble( value );
				return "numeric";
			} catch(NumberFormatException e) {
				// Not a number: quotes and hashes are stripped, so #user# becomes user, before the
				// variable lookup.
				value = CommonEditorUtils.trimQuotes(value, true);
				value = CFMLDOMUtils.trimHashes(value, true);
				if(domManager == null)
				{
					return null;
				}
				varInfo = CFMLDOMUtils.getVariable(value,paramNode,domManager,true);
				
			}
		} 
		if(varInfo != null)
		{
			if( !(paramNode instanceof ASTruntimeCall) )
			{
				// For non-call values the component name wins over the basic type, so a variable
				// holding new Foo() reports the component name.
				String[] cfcNames = CFMLDOMUtils.getComponentName(value,varInfo,domManager);
				if(cfcNames != null && cfcNames.length > 1)
				{
					return cfcNames[1];
				}
			}
			String type = CFMLDOMUtils.getVariableType(varInfo,domManager);
			if( type != null )
			{
				return type;
			}
		}
		return null;
	}

	/**
	 * Returns the cached DOM for the current editor's source, or null on any failure.
	 */
	public static CFMLDOMManager getCurrentDOMManager() {
		CFMLDOMManager domManager = null;
		try {

			domManager = CFLanguageServerGateway.getInstance().getCFMLDOMCache().getDOMManager(CFMLEditorContext.getCurrentEditor().getSourceURI());
		} catch (Exception e) {}
		return domManager;
	}

	/**
	 * Returns true when any direct child, or with recurse any descendant, is assignable to
	 * typeClass; the search is depth-first and null children are skipped.
	 */
	public static boolean nodeHasChildOfType( SimpleNode node, Class typeClass, boolean recurse )
	{
		ArrayList<SimpleNode> children = node.getAllChildNodes();
		if( children == null || children.size() == 0 )
		{
			return false;
		}
		return _nodeHasChildOfType( children, typeClass, recurse );
	}
	
	private static boolean _nodeHasChildOfType( ArrayList<SimpleNode> childNodes, Class typeClass, boolean recurse )
	{
		for( Iterator<SimpleNode> it = childNodes.iterator() ; it.hasNext() ; )
		{
			SimpleNode node = it.next();
			if( node == null )
			{
				continue;
			}
			if( typeClass.isAssignableFrom( node.getClass() ) )
			{
				return true;
			}
			if( recurse == false )
			{
				continue;
			}
			if( nodeHasChildOfType( node, typeClass, recurse ) )
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Gathers component names from every import path of the node's template; returns an empty list
	 * when the template has no imports.
	 */
	public static ArrayList<String> getCFCsFromImportedPaths( SimpleNode node, Project project )
	{
		ArrayList<String> result = new ArrayList<String>();
		Map<String, Object> info = getImportedPathInfos( node );
		if( info == null )
		{
			return result;
		}
		ArrayList<String> importedPaths = (ArrayList<String>) info.get( "importedPaths" ); //$NON-NLS-1$
		// The folder is absent when the template file does not exist, in which case only the
		// server context root is searched.
		String templateDir = (String) info.get( "templateFolder" ); //$NON-NLS-1$
		for( String path: importedPaths )
		{
			ArrayList<String> cfcPaths = getCFCsFromImportedPath( path, templateDir, project );
			if( cfcPaths != null )
			{
				result.addAll( cfcPaths );
			}
		}
		return result;
	}
	
	/**
	 * Returns the first import path under which componentName resolves, in the order the parser
	 * lists the imports.
	 */
	public static String resolveComponentNameFromImportedPaths( String componentName, SimpleNode node, Project project )
	{
		Map<String, Object> info = getImportedPathInfos( node );
		if( info == null )
		{
			return null;
		}
		ArrayList<String> importedPaths = (ArrayList<String>) info.get( "importedPaths" ); //$NON-NLS-1$
		String templateDir = (String) info.get( "templateFolder" ); //$NON-NLS-1$
		for( String path: importedPaths )
		{
			String cfcPath = resolveCFCPath( componentName, path, templateDir, project );
			if( cfcPath != null )
			{
				return cfcPath;
			}
		}
		return null;
	}
	
	/**
	 * Bundles the parser's import paths with the template path and folder; returns null when there
	 * is no parser or no import.
	 */
	private static Map<String, Object> getImportedPathInfos( SimpleNode node )
	{
		CFMLParserBase parser = node.getParser();
		if( parser == null )
		{
			return null;
		}
		ArrayList<String> importedPaths = parser.getImportedPaths();
		if( importedPaths == null || importedPaths.size() == 0 )
		{
			return null;
		}
		String filePath = parser.getFilePath();
		String templateDir = null;
		if( filePath != null )
		{
			File file = new File( filePath );
			if( file.exists() )
			{
				templateDir = file.getParentFile().getAbsolutePath();
			}
		}
		
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put( "importedPaths", importedPaths ); //$NON-NLS-1$
		result.put( "tempaltePath", filePath ); //$NON-NLS-1$
		if( templateDir != null )
		{
			result.put( "templateFolder", templateDir ); //$NON-NLS-1$
		}
		return result;
	}
	
	/**
	 * Expands one import into component names: com.x.* lists every non-interface .cfc in folder
	 * com/x, while com.x.Foo gives Foo when com/x/Foo.cfc exists. The dotted form is then searched
	 * again under the server context root with project null, so that second search does not
	 * recurse further.
	 */
	private static ArrayList<String>  getCFCsFromImportedPath(
			String importedPath, String templateFolder, Project project) {

		// the dotted form is needed again when looking under the server context root
		String originalImportedPath = importedPath;
		boolean isFolderPath = importedPath.endsWith( ".*" );
		if( isFolderPath )
		{
			importedPath = importedPath.substring( 0, importedPath.length() - 2 );
			importedPath = importedPath.replace( '.', '/' );
		}
		else
		{
			importedPath = importedPath.replace( '.', '/' );
			importedPath = importedPath + ".cfc";
		}
		
		ArrayList<String> result = new ArrayList<String>();
		if( templateFolder != null )
		{
			if( !isFolderPath )
			{
				String fullPath = templateFolder = templateFolder + "/" + importedPath; //NO A10N //$NON-NLS-2$
				File file = new File( fullPath );
				if( file.exists() )
				{
					String fileName = file.getName();
					// remove .cfc at end
					fileName = fileName.substring( 0, fileName.length() - 4 );
					result.add( fileName );
					return result;
				}
			}
			
			// Folder imports list the .cfc files directly in the folder built from the import
			// path.
			String fullPath = templateFolder + "/" + importedPath; //$NON-NLS-1$
			ArrayList<String> tmp = getCFCsFromFolder( fullPath, true );
			if( tmp != null )
			{
				result.addAll( tmp );
			}
		}
		if( project != null )
		{
			CFProjectProperties projectProperties = project.getProjectProperties();
			if( projectProperties != null && projectProperties.srvName != null )
			{
				IServerInfo srv = CFBContributionUtils.getServer( projectProperties.srvName );
				if( srv.getContextRoot() != null )
				{
					ArrayList<String> tmp = getCFCsFromImportedPath( originalImportedPath, srv.getContextRoot(), null );
					if( tmp != null )
					{
						result.addAll( tmp );
					}
				}
			}			
		}
		
		return result;
	}
	
	/**
	 * Returns null for a non-directory or an empty folder. Files ending in .cfc, in any case, are
	 * kept unless they are interfaces, and a failed interface check counts as not an interface.
	 * nameOnly gives the file name, otherwise the absolute path with separators turned into dots;
	 * the last four characters are then dropped.
	 */
	private static ArrayList<String> getCFCsFromFolder( String fullPath, boolean nameOnly )
	{
		File file = new File( fullPath );
		if( file.isDirectory() == false )
		{
			return null;
		}
		File[] children = file.listFiles();
		if( children == null || children.length == 0 )
		{
			return null;
		}
		ArrayList<String> result = new ArrayList<String>();
		for( File child: children )
		{
			if( child.getAbsolutePath().toLowerCase().endsWith( ".cfc" ) )
			{
				boolean isInterface = false;
				try
				{
					isInterface = CFMLDOMUtils.isInterface( child.getAbsolutePath() );
				} catch (Exception e )
				{
					isInterface = false;
				}
				if( isInterface )
				{
					continue;
				}
				String cfcName = null;
				if( nameOnly )
				{
					cfcName = child.getName();
				}
				else
				{
					cfcName = child.getAbsolutePath().replace( '/', '.' ).replace( '\\', '.' );
				}
				// remove .cfc at end
				cfcName = cfcName.substring( 0, cfcName.length() - 4 );
				result.add( cfcName );
			}
		}
		return result;
	}
	
	/**
	 * Resolves componentName against one import and returns an absolute path or null. A specific
	 * import is used only when it ends in componentName.cfc; otherwise componentName.cfc is looked
	 * for inside the import's folder. With import lib.* and name Mailer under /site, this finds
	 * /site/lib/Mailer.cfc; if nothing matches, the server context root is tried.
	 */
	private static String resolveCFCPath( String componentName, String importedPath, String templateFolder, Project project )
	{
		// the dotted form is needed again when looking under the server context root
		String originalImportedPath = importedPath;
		boolean isFolderPath = importedPath.endsWith( ".*" );
		if( isFolderPath )
		{
			importedPath = importedPath.substring( 0, importedPath.length() - 2 );
			importedPath = importedPath.replace( '.', '/' );
		}
		else
		{
			importedPath = importedPath.replace( '.', '/' );
			importedPath = importedPath + ".cfc";
		}
		
		ArrayList<String> result = new ArrayList<String>();
		if( templateFolder != null )
		{
			if( !isFolderPath && importedPath.endsWith( componentName + ".cfc" ) )
			{
				String fullPath = templateFolder = templateFolder + "/" + importedPath; //NO A10N //$NON-NLS-2$
				File file = new File( fullPath );
				if( file.exists() )
				{
					return file.getAbsolutePath();
				}
			}
				
			String fullPath = templateFolder + "/" + importedPath + "/" + componentName + ".cfc"; //$NON-NLS-1$
			File file = new File( fullPath );
			if( file.exists() )
			{
				return file.getAbsolutePath();
			}
		}
		if( project != null )
		{
			CFProjectProperties projectProperties = project.getProjectProperties();
			if( projectProperties != null && projectProperties.srvName != null )
			{
				IServerInfo srv = CFBContributionUtils.getServer( projectProperties.srvName );
				if( srv.getContextRoot() != null )
				{
					// Passing a null project limits the context-root retry to one level.
					return resolveCFCPath( componentName, originalImportedPath, srv.getContextRoot(), null );
				}
			}			
		}
		
		return null;
	}
	
}
