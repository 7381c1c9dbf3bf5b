package com.adobe.editor.cfml.hyperlink;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.editor.cfml.model.CFMLDOMCache;
import com.adobe.editor.cfml.model.CFMLDOMManager;
import com.adobe.editor.cfml.model.CFMLDOMUtils;
import com.adobe.editor.cfml.parser.generated.ASTcffunction;
import com.adobe.editor.cfml.parser.generated.ASTcfproperty;
import com.adobe.editor.cfml.parser.generated.ASTcfscriptStatement;
import com.adobe.editor.cfml.parser.generated.ASTcftag;
import com.adobe.editor.cfml.parser.generated.ASTfuncparams;
import com.adobe.editor.cfml.parser.generated.ASTliteral;
import com.adobe.editor.cfml.parser.generated.ASTruntimeCall;
import com.adobe.editor.cfml.parser.generated.ASTsimpleVariableReference;
import com.adobe.editor.cfml.parser.generated.ASTstart;
import com.adobe.editor.cfml.parser.generated.ASTtagAttribute;
import com.adobe.editor.cfml.parser.generated.ASTvariableDefinition;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.TagNode;
import com.adobe.editor.cfml.parser.generated.Token;
import com.adobe.editor.cfml.parser.generated.VariableAssignmentInfo;
import com.adobe.editor.cfml.util.EditorUtil;
import com.adobe.editor.cfml.util.orm.ORMUtils;
import com.adobe.editor.common.utils.CommonEditorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

/**
 * This class takes an AST node and a dom manager, and generates an array of hyperlinks
 * for that ASTNode (e.g. open a file, a CFC or a function declaration).
 */
public class CFMLHyperlinkDetector
 {

	/** The  cache */
	static CFMLDOMCache cache = CFLanguageServerGateway.getDefault().getCFMLDOMCache();
	
	/**
	 * Process an ASTNode, and return an array of hyperlinks
	 * @param node
	 * @param domManager
	 * @param hyperlinkRegion
	 * @return
	 */
	public CFMLSourceHyperlink[] processASTNode(SimpleNode node,CFMLDOMManager domManager,IRegion hyperlinkRegion)
	{
		return processASTNode(node,domManager,hyperlinkRegion,null);
	}
	
	/**
	 * Process an ASTNode, and return an array of hyperlinks
	 * @param node
	 * @param domManager
	 * @param hyperlinkRegion
	 * @return
	 */
	public CFMLSourceHyperlink[] processASTNode(SimpleNode node,CFMLDOMManager domManager,IRegion hyperlinkRegion, IDocument doc)
	{
		try {
			// runtime call?
		if (node instanceof ASTruntimeCall || node instanceof ASTsimpleVariableReference || node instanceof ASTvariableDefinition) {
			return processRuntimeCall(node,domManager,hyperlinkRegion, doc);
		}
		
		
		// script statement?
		if (node instanceof ASTcfscriptStatement) {
			return processASTcfscriptStatement((ASTcfscriptStatement)node,domManager,hyperlinkRegion);
		}
		
		// string literal?
		if ((node instanceof ASTliteral)){
			return processASTliteral((ASTliteral)node,domManager,hyperlinkRegion);
		}
		
		// tag attribute?
		if ((node instanceof ASTtagAttribute)){
			return processASTtagAttribute((ASTtagAttribute)node,domManager,hyperlinkRegion,true);
		}
		
		}catch(Exception e){
			
		}
		return null;
		
	}
	
	/**
	 * Process a literal node, generates hyperlinks.
	 * Strings appearing in a script as method calls, createObject calls, entityload calls need to be processed.
	 * Simple strings appearing as string literal need no processing.
	 * @param node
	 * @param domManager
	 * @param hyperlinkRegion
	 * @return
	 */
	private CFMLSourceHyperlink[] processASTliteral(ASTliteral node, CFMLDOMManager domManager,IRegion hyperlinkRegion) {
		
		SimpleNode parent =	node.getParentNode();
		
		// a string literal as an argument to a function call
		// e.g createObject, entityload etc.
		if(parent!=null && !(parent instanceof ASTfuncparams)){
			// normal string literal
			if(parent instanceof ASTtagAttribute){
				// string appearing as tag attribute
				return processASTtagAttribute((ASTtagAttribute)parent,domManager,hyperlinkRegion,false);
			}
			// string appearing as interpolation. Can be a CFC name or a plain text
			return processTextNode(node, domManager,hyperlinkRegion);
		}
		
		// a string as an argument of a function call
		// that means that string literal is within parentheses
		// e.g. createobject("component","abc.xyz")
		// e.g. mybean.init("WW.xyz.cc.CFCfile")
		// e.g. entityload("person")
		ASTfuncparams params = (ASTfuncparams)parent;
		String functionName = params.getFunctionName();
		if(functionName.equalsIgnoreCase("createObject")){
			// last parameter is the cfc in createObject("component","abc.xyz")
			// or in createObject("webservice","ddf")
			if(params.getParamCount()>=2 && params.jjtGetChild(1) == node ||
					params.getParamCount() == 1 && params.jjtGetChild(0) == node){
				// procss component name
				String componentName = CFMLDOMUtils.getNodeText(node, true);
				// Offsets are taken from the start token so the region covers the name itself; the
				// hyperlinkRegion passed in is discarded here.
				int startOffset = node.getStartToken().getActualStartColumnOffset();
				// A quoted literal starts with its quote character, so the region moves one column
				// right to begin on the name. For "abc.xyz" at offset 40 the region is (41, 7).
				if(node.getStartToken().image.startsWith("'")||node.getStartToken().image.startsWith("\"")){
					startOffset++;
				}
				hyperlinkRegion = new Region(startOffset,componentName.length());
				return processComponentName(componentName,node,domManager,hyperlinkRegion);
			}
		}else if(functionName.equalsIgnoreCase("entityload")||functionName.equalsIgnoreCase("entityLoadByPK")||functionName.equalsIgnoreCase("entityNew")){
			// first parameter
			if(params.getParamCount()>=1 && params.jjtGetChild(0) == node){
				// process entity name, find the component's path
				String entityName = CFMLDOMUtils.getNodeText(node, true);
				int startOffset = node.getStartToken().getActualStartColumnOffset();
				if(node.getStartToken().image.startsWith("'")||node.getStartToken().image.startsWith("\"")){
					startOffset++;
				}
				hyperlinkRegion = new Region(startOffset,entityName.length());
				return processORMEntityName(entityName,node,domManager,hyperlinkRegion);
			}
		}else{
			// paramIdex is the position of this literal among the call's arguments; it stays -1
			// when the node is not a direct child of the parameter list.
			int paramIdex= -1;
			for(int i=0;i<params.getChildren().length;i++){
				if(params.jjtGetChild(i) == node){
					paramIdex = i;
					break;
				}
			}
			
			if(paramIdex>=0){
				// The index becomes 1-based here, but after this line it only acts as a found flag
				// and is not read again.
				paramIdex++;
				// treat it like a normal file name link
				String nodeText = CFMLDOMUtils.getNodeText(node, true);
				int startOffset = node.getStartToken().getActualStartColumnOffset();
				if(node.getStartToken().image.startsWith("'")||node.getStartToken().image.startsWith("\"")){
					startOffset++;
				}
				hyperlinkRegion = new Region(startOffset,nodeText.length());
				String fileName = CommonEditorUtils.trimQuotes(nodeText, true);
				return processFileName(fileName,node,domManager,hyperlinkRegion);
			}
		
		}
		
		
		return null;
	}

	/**
	 * Process file name or file path.
	 * @param fileName
	 * @param valueNode
	 * @param domManager
	 * @param hyperlinkRegion
	 * @return
	 */
	private CFMLSourceHyperlink[] processFileName(String fileName,SimpleNode valueNode, CFMLDOMManager domManager,
			IRegion hyperlinkRegion) {
		
		CFMLSourceHyperlink link = null;
		// A relative name is resolved against the process working directory first; only when that
		// misses is it resolved relative to the file being edited.
		File aFile = new File(fileName);
		if(aFile.exists()){
			// The link carries a path and no node, so opening it opens a file rather than jumping
			// to a declaration.
			link = new CFMLSourceHyperlink(hyperlinkRegion, null,fileName, "Open File");
		}else{
			// include name
			String filePath = CommonEditorUtils.resolveIncludedFilePath(domManager.getParser().getFilePath(), fileName);
			aFile = new File(filePath);
			if(aFile.exists()){
				link = new CFMLSourceHyperlink(hyperlinkRegion, null,filePath, "Open File");
			}
			
		}
		
		if(link!=null){
			return new CFMLSourceHyperlink[] {link};
		}
		
		return null;
	}

	/**
	 * Process tag attribute. If it is an attribute like tagname and component, process in a way
	 * that the component opens. Else if the tag is cfinvoke set up method definition hyperlink.
	 * Otherwise no need for processing
	 * @param node
	 * @param domManager
	 * @param hyperlinkRegion
	 * @return
	 */
	private CFMLSourceHyperlink[] processASTtagAttribute(ASTtagAttribute node,CFMLDOMManager domManager, IRegion hyperlinkRegion,boolean callGenericProcessASTNode) {
		
		// Attributes outside any tag, or whose nearest TagNode is the document root, produce no
		// link.
		SimpleNode parentTagNode = CFMLDOMUtils.getParentNodeOfType(node, TagNode.class);
		// if not within a tag, return
		if(parentTagNode==null || parentTagNode instanceof ASTstart) return null;
	
		TagNode parentTag = (TagNode) parentTagNode;
		String tagName = parentTag.getTagName();
		if(tagName == null){
			return null;
		}
		
		// CFC-naming attributes are checked before the cfinvoke method case, so the component
		// attribute of cfinvoke opens the CFC and only its method attribute links to a function.
		if(this.isOpenCFCName(tagName,node.getAttributeName())){
			return processOpenCFCAttribute(node,domManager,hyperlinkRegion);
		}
		
		
		// method attribute in a cfinvoke tag
		if(tagName.equalsIgnoreCase("cfinvoke") && node.getAttributeName().equalsIgnoreCase("method")){
			return processCFInvoke(parentTag,node,domManager,hyperlinkRegion);
		}
		
		// include file name is the template attribute
		if(tagName.equalsIgnoreCase("cfinclude") && "template".equals(node.getAttributeName())){
			// treat it like component file. File should open
			return processOpenCFCAttribute(node, domManager, hyperlinkRegion);
		}
		
		
		// actual value of attribute
		if(callGenericProcessASTNode && node.getAttributeValueNode()!=null)
			return processASTNode(node.getAttributeValueNode(), domManager, hyperlinkRegion);
		
		return null;
	}
	
	
	/**
	 * Process method attribute of the cfinvoke tag. Generates hyperlink to the method's definition in the
	 * target cfc
	 * @param parentTag
	 * @param attribNode
	 * @param domManager
	 * @param hyperlinkRegion
	 * @return
	 */
	private CFMLSourceHyperlink[] processCFInvoke(TagNode parentTag, ASTtagAttribute attribNode,
			CFMLDOMManager domManager, IRegion hyperlinkRegion) {
		
		String componentName = parentTag.getAttributeValue("component");
		// nothing to do if component is not specified
		
		if(componentName==null) return null;
		
		// An empty plain value means the attribute holds an expression, so the name is read from
		// the attribute node instead.
		if(componentName.isEmpty()){
			// no plain value, resolve the component name from the attribute node
			componentName = CFMLDOMUtils.getComponentNameFromNode(parentTag.getAttrNode("component"), domManager);
			
		}
		
		String methodName = parentTag.getAttributeValue("method");
		// nothing to do if method is not specified
		if(methodName ==null) return null;
		
		// check if it is a hashed value / simple variable
		componentName = processCFCName(componentName,domManager,parentTag);
		
		String resolvedCFCPath = CFMLDOMUtils.resolveComponentName(componentName, 0, attribNode, null);
		
		CFMLDOMManager cfcDomManager = null;
		try{
			// Lookup failures are swallowed and treated like a missing DOM manager, so no link is
			// made.
			cfcDomManager = cache.getDOMManager(resolvedCFCPath); 
		}catch(Exception e){}
		
		if(cfcDomManager == null) return null;
		
		// get the udf.
		ASTcffunction funcNode = null;
		
		// local UDF
		funcNode = CFMLDOMUtils.getLocalUDF(cfcDomManager.getParser(), methodName);
		
		// included UDF
		if(funcNode == null)
			funcNode = CFMLDOMUtils.getIncludedUDF(methodName, cfcDomManager);
		
		// inherited UDF
		if(funcNode == null)
			funcNode = CFMLDOMUtils.getExtendedUDF(methodName, cfcDomManager);
		
		// default UDF
		if(funcNode == null)
			funcNode = CFMLDOMUtils.getDefaultUDF(methodName, cfcDomManager);
		
		if(funcNode!=null){
			SimpleNode valueNode = attribNode.getAttributeValueNode();
			if(valueNode == null) return null;
			
			int startOffset = valueNode.getActualStartToken().getActualStartColumnOffset();
			int endOffset = startOffset;
			if(valueNode.getActualEndToken()!=null)
			{
				endOffset = valueNode.getActualEndToken().getActualEndColumnOffset();
			}
			
			// The region is narrowed to the method name only when the cursor lies inside the
			// attribute value; otherwise the caller's region is kept.
			if(hyperlinkRegion.getOffset()>=startOffset && hyperlinkRegion.getOffset()<=endOffset){
				
				// create a hyperlink region
				// filter out the quotes, if they exist
				int regionOffset = startOffset;
				if(valueNode.getActualStartToken().image.startsWith("'")||valueNode.getActualStartToken().image.startsWith("\"")){
					regionOffset++;
				}
				// The length comes from the plain method value, so the region spans the name and
				// not its quotes.
				hyperlinkRegion = new Region(regionOffset, methodName.length());
			}
			
			CFMLSourceHyperlink link = new CFMLSourceHyperlink(hyperlinkRegion, funcNode,null, "Open Function Declaration");
			return new CFMLSourceHyperlink[] {link};
		}
		
		return null;
	}


	/**
	 * Check if attribute denotes a CFC name, based on tag
	 * @param tagName
	 * @param attributeName
	 * @return
	 */
	private boolean isOpenCFCName(String tagName, String attributeName) {
		
		if(tagName==null) return false;
		
		// Tag and attribute names are compared without case. attributeName must not be null.
		if(attributeName.equalsIgnoreCase("component") && (tagName.equalsIgnoreCase("cfobject")||tagName.equalsIgnoreCase("cfinvoke"))){
			return true;
		}
		
		// inherits attribute
		if((tagName.equalsIgnoreCase("cfcomponent")||tagName.equalsIgnoreCase("component")) && (attributeName.equalsIgnoreCase("extends")||attributeName.equalsIgnoreCase("implements"))){
			return true;
		}
		
		// inherits attribute
		if((tagName.equalsIgnoreCase("cfinterface")||tagName.equalsIgnoreCase("interface")) && attributeName.equalsIgnoreCase("extends")){
			return true;
		}
		
		if((tagName.equalsIgnoreCase("cfproperty") && attributeName.equalsIgnoreCase("cfc"))){
			return true;
		}
		
		return false;
	}

	/**
	 * Process attributes that name a CFC or an included file
	 * @param node
	 * @param domManager
	 * @param hyperlinkRegion
	 * @return
	 */
	private CFMLSourceHyperlink[] processOpenCFCAttribute(ASTtagAttribute node, CFMLDOMManager domManager, IRegion hyperlinkRegion) {
		SimpleNode valueNode = node.getAttributeValueNode();
		if(valueNode == null) return null;
		
		int startOffset = valueNode.getActualStartToken().getActualStartColumnOffset();
		int endOffset = startOffset;
		if(valueNode.getActualEndToken()!=null)
		{
			endOffset = valueNode.getActualEndToken().getActualEndColumnOffset();
		}
		
		if(hyperlinkRegion.getOffset()>=startOffset && hyperlinkRegion.getOffset()<=endOffset){
			// within the offset
			// now get the range of cfc component, function etc
			
			// check is it a plain string or dynamic value
			// check children
			String cfcName = CFMLDOMUtils.getNodeText(valueNode,true);
			
			// is it a inner child? (#...#)
			if(cfcName.length()==0 && valueNode.getChildren()!=null){
				cfcName =CFMLDOMUtils.getNodeText(valueNode.getChildren()[0]); 
				valueNode = valueNode.getChildren()[0];
			}
			
			
			// cfcName must not be empty here, or charAt(0) throws; the exception is caught in
			// processASTNode and no link results.
			if(cfcName.charAt(0) == '#'){
				// skip the leading hash
				startOffset++;
			}
			
			// check if it is a hashed value / simple variable
			cfcName = processCFCName(cfcName,domManager,valueNode);
			
			// The extra 1 and the later subtraction of 1 cancel out. With startOffset 10 and name
			// "a.b": endOffset is 14 without quotes and the region is (10, 3); with quotes
			// endOffset is 15 and the region is (11, 3).
			endOffset = startOffset + cfcName.length() + 1;
			
			// filter out the quotes, if they exist
			int regionOffset = startOffset;
			if(valueNode.getActualStartToken().image.startsWith("'")||valueNode.getActualStartToken().image.startsWith("\"")){
				regionOffset++;
				endOffset++;
			}
			
			hyperlinkRegion = new Region(regionOffset, endOffset-regionOffset-1);
			
			// the template attribute of cfinclude names a file, not a CFC
			if(node.getAttributeName().equalsIgnoreCase("template"))
				return processFileName(cfcName,valueNode,domManager,hyperlinkRegion);
			
			return processComponentName(cfcName,valueNode,domManager,hyperlinkRegion);
		}
		
		return null;
	}

	/**
	 * Process a CFC name. If it is a dynamic value. find out the str value and return it
	 * @param componentName
	 * @param domManager
	 * @param node
	 * @return
	 */
	private String processCFCName(String componentName, CFMLDOMManager domManager, SimpleNode node) {
		// filter out quotes
		componentName = CommonEditorUtils.trimQuotes(componentName, true);
		
		// is it a hashed value / simple variable
		if(componentName.startsWith("#") && componentName.endsWith("#")){
			String varName = CFMLDOMUtils.trimHashes(componentName,true);
			VariableAssignmentInfo varInfo = CFMLDOMUtils.getVariable(varName, node, domManager,true);
			if(varInfo == null) return null;
			
			// is it a known typed object?
			String[] names = CFMLDOMUtils.getComponentName(varName, varInfo,domManager);
			
			// getComponentName is expected to return at least two entries, with the component name
			// at index 1; anything shorter yields no name.
			if(names == null || names.length < 2) return null;
			
			componentName = names[1];
		}
		
		return componentName;
	}
	
	/**
	 * Process text node. Tries to determine if it is a function call or method call (e.g. abc.pqr(),xyz(234)
	 * Tries to split method call on . and ( char
	 * @param node
	 * @param domManager
	 * @param hyperlinkRegion
	 * @return
	 */
	private CFMLSourceHyperlink[] processTextNode(SimpleNode node, CFMLDOMManager domManager, IRegion hyperlinkRegion) {
		String nodeText = CFMLDOMUtils.getNodeText(node,false);
		String name = CommonEditorUtils.trimQuotes(nodeText, true);
		// Hashes are stripped before the empty check so "##" or "#" alone produce no link.
		name = CFMLDOMUtils.trimHashes(name,true);
		if(name == null || name.length() == 0) return null;
	
		name = CFMLDOMUtils.trimHashes(name,true);
		
		// first try splitting on dot
		// only component method calls like abc.xyz()
		if(name.indexOf(".")>=0){
			return processComponentMethodCall(name,node,domManager,hyperlinkRegion);
		}
		
		int index = name.indexOf('(');
		// Without a parenthesis the text is plain text, not a call, and gets no link.
		if(index<0) return null;
		
		name = name.substring(0,index);
		
		// iterate through function defs
		Object funcObj = CFMLDOMUtils.getUdf(name, domManager);
	
		if(funcObj!=null && (funcObj instanceof ASTcffunction)){
			ASTcffunction func = (ASTcffunction)funcObj;
			// The region spans the whole node text, quotes and hashes included, not just the
			// function name.
			hyperlinkRegion = new Region(node.getActualStartToken().getActualStartColumnOffset(), nodeText.length());
			CFMLSourceHyperlink link = new CFMLSourceHyperlink(hyperlinkRegion, func,null, "Open Function Declaration");
			return new CFMLSourceHyperlink[] {link};
		}
		
	
		return null;
	}
	
	/**
	 * Process component method call
	 * @param name
	 * @param node
	 * @param domManager
	 * @param hyperlinkRegion
	 * @return
	 */
	private CFMLSourceHyperlink[] processComponentMethodCall(String name,SimpleNode node,CFMLDOMManager domManager, IRegion hyperlinkRegion) {
		String nodeText = CFMLDOMUtils.getNodeText(node,false);
		int index = name.indexOf('.');
		if(index<0) return null;
		
		String compVarName = name.substring(0, index);
		
		// get the method call name
		int index1 = name.indexOf('(');
		String methodName = "";
		// Without a '(' after the dot, index1 is -1 and methodName stays empty, so the later UDF
		// lookup uses "".
		if(index<index1)
			methodName = name.substring(index+1,index1);
		
		// get source CFC. look up in the project variable mapping first
		String componentName = EditorUtil.getProjectVariableMapping(compVarName);
		
		if(componentName == null){
			// resolve from the variable assignment
			
			VariableAssignmentInfo varInfo = CFMLDOMUtils.getVariable( compVarName, node,domManager,true);
			if(varInfo == null) return null;
			
			String[] result = CFMLDOMUtils.getComponentName(compVarName,varInfo,domManager);
			
			// result is indexed without a null or length check, unlike in processCFCName.
			componentName = result[1];
		}
		
		if(componentName==null) return null;
		
		
		String compPath = CFMLDOMUtils.resolveComponentName(componentName, 0, node, null);
		if(compPath == null) return null;
		
		CFMLDOMManager cfcDomManager =null;
		try{
			cfcDomManager = cache.getDOMManager(compPath);
		}catch(Exception e){
			
		}
		
		if(cfcDomManager == null) return null;
		
		// iterate through function defs
		Object funcObj = CFMLDOMUtils.getUdf(methodName, cfcDomManager);
		if(funcObj!=null && (funcObj instanceof ASTcffunction)){
			ASTcffunction func = (ASTcffunction)funcObj;
			hyperlinkRegion = new Region(node.getActualStartToken().getActualStartColumnOffset(), nodeText.length());
			CFMLSourceHyperlink link = new CFMLSourceHyperlink(hyperlinkRegion, func,null, "Open Function Declaration");
			return new CFMLSourceHyperlink[] {link};
		}
		
		return null;
	}
	
	/**
	 * Process ORM entity name
	 * @param entityName
	 * @param node
	 * @param domManager
	 * @param hyperlinkRegion
	 * @return
	 */
	private CFMLSourceHyperlink[] processORMEntityName(String entityName,ASTliteral node, CFMLDOMManager domManager,IRegion hyperlinkRegion) {
		// find the component's path
		String componentPath = ORMUtils.getCFCPathFromEntityName(domManager.getParser(), entityName);
		if(componentPath == null) return null;
		
		CFMLSourceHyperlink link = new CFMLSourceHyperlink(hyperlinkRegion, null,componentPath, "Open CFC");
		return new CFMLSourceHyperlink[] {link};
	}

	
	/**
	 * Process cfscript statement
	 * Create a hyperlink when a component definition is present
	 * @param node
	 * @param domManager
	 * @param hyperlinkRegion
	 * @return
	 */
	private CFMLSourceHyperlink[] processASTcfscriptStatement(ASTcfscriptStatement node,CFMLDOMManager domManager, IRegion hyperlinkRegion) {
		
		// rval ?
		SimpleNode rValNode = (SimpleNode)node.getNamedAttribute("rval");
		// new statement?
		ASTruntimeCall runtimeCall = null;
		// Either the right-hand side is a call, or the statement consists of exactly one call
		// node.
		if(rValNode!=null  && rValNode instanceof ASTruntimeCall){
			runtimeCall = (ASTruntimeCall)rValNode;
		}else{
			// then check if it is just a runtime call
			ArrayList<SimpleNode> children = node.getAllChildNodes();
			
			if(children!=null && children.size()==1 && children.get(0) instanceof ASTruntimeCall){
				runtimeCall = (ASTruntimeCall)children.get(0);
				int tokenOffset = runtimeCall.getStartToken().getActualStartColumnOffset();
				int regionOffset = hyperlinkRegion.getOffset();
				// A plain call links directly only when the cursor lies within its first token;
				// the token end is inclusive, so a five-character token at offset 20 matches
				// offsets 20 to 24.
				if(tokenOffset <= regionOffset && tokenOffset+(runtimeCall.getStartToken().image.length()-1) >= regionOffset && (runtimeCall.isNew()==false)){
				 	 return processRuntimeCall(runtimeCall, domManager, hyperlinkRegion);
				}else{
				 	return null;
				}
			}
		}
		
		if(runtimeCall==null) return null;
		
		// For chained expressions such as new X().init(), the outer call is not a new call, so the
		// link uses the stem when it is one.
		if(runtimeCall.isNew()==false){
			// check  the stem instance
			boolean foundValidStemRuntimecall = false;
			Object stemObj = runtimeCall.getStem();
			if(stemObj !=null && stemObj instanceof ASTruntimeCall){
				ASTruntimeCall stemCall = (ASTruntimeCall)stemObj;
				if(stemCall.isNew()){
					runtimeCall = stemCall;
					foundValidStemRuntimecall = true;
				}
			}
			if(foundValidStemRuntimecall==false) return null;
		}
		
		// get the cfc name token of the new argument
		Token cfcNameToken = runtimeCall.getNewArgumentCfcToken();
		if(cfcNameToken==null) return null;
		
		// ok. process component
		String cfcName = runtimeCall.getNewArgumentCfc();
		hyperlinkRegion = new Region(cfcNameToken.getActualStartColumnOffset(), cfcName.length());
		// rValNode is passed as context even when the call came from the stem; it is null when the
		// call was found as the only child.
		return processComponentName(cfcName,rValNode ,domManager,hyperlinkRegion);
	}

	/**
	 * Process component name. Find the path and generate a hyperlink
	 * @param componentName
	 * @param node
	 * @param domManager
	 * @param hyperlinkRegion
	 * @return
	 */
	private CFMLSourceHyperlink[] processComponentName(String componentName,SimpleNode node ,CFMLDOMManager domManager, IRegion hyperlinkRegion) {
		
		// find the component's path
		String componentPath = CFMLDOMUtils.resolveComponentName(componentName, 0, node, null);
		
		if(componentPath == null) return null;
		
		CFMLSourceHyperlink link = new CFMLSourceHyperlink(hyperlinkRegion, null,componentPath, "Open CFC");
		return new CFMLSourceHyperlink[] {link};
		
	}

	/**
	 * Process a runtime call node
	 * @param node
	 * @param domManager
	 * @param hyperlinkRegion
	 * @return
	 */
	private CFMLSourceHyperlink[] processRuntimeCall(SimpleNode node,CFMLDOMManager domManager, IRegion hyperlinkRegion){
		
		return processRuntimeCall(node, domManager, hyperlinkRegion, null);
		
	}
	/**
	 * Process a runtime call node
	 * @param node
	 * @param domManager
	 * @param hyperlinkRegion
	 * @return
	 */
	
	private CFMLSourceHyperlink[] processRuntimeCall(SimpleNode node, CFMLDOMManager domManager,IRegion hyperlinkRegion, IDocument pDoc){
		
		// get the runtime node
		ASTruntimeCall runtimeCall = null;
		if (node instanceof ASTsimpleVariableReference) {
			// check the closest runtime parent
			SimpleNode tmpNode = CFMLDOMUtils.getParentNodeOfType(node,ASTruntimeCall.class);
			if(tmpNode!=null){
			 runtimeCall = (ASTruntimeCall)tmpNode;
			} else {
				// check if withtin a tag attribute
				ASTtagAttribute attrib = (ASTtagAttribute)CFMLDOMUtils.getParentNodeOfType(node,ASTtagAttribute.class);
				if (attrib != null) {
					return processASTtagAttribute(attrib, domManager,hyperlinkRegion,false);
				}
			
			}
			
		} else if (node instanceof ASTvariableDefinition) {
			// check the runtime calls on the same line
			List<ASTruntimeCall> runtimeCallNodes = new ArrayList<ASTruntimeCall>();
			if (pDoc != null) {
				// Runtime calls are collected only when a document was supplied; without one a
				// variable definition never yields a link.
				List<SimpleNode> nodes = node.getParser().getNodesOnLine(node.getStartToken().getBeginLine());
				for (SimpleNode nodeTemp : nodes) {
					if (nodeTemp instanceof ASTruntimeCall) {
						runtimeCallNodes.add((ASTruntimeCall)nodeTemp);
					}
				}
			}
			if (runtimeCallNodes != null && !runtimeCallNodes.isEmpty()) {
				for (ASTruntimeCall runtimeNode : runtimeCallNodes) {
					Token startToken = runtimeNode.getStartToken();
					// The first call on the line whose start token contains the cursor (both ends
					// inclusive) is used.
					if (startToken != null && hyperlinkRegion.getOffset() >= startToken.getActualStartColumnOffset() &&
						hyperlinkRegion.getOffset() <= startToken.getActualEndColumnOffset()){
						runtimeCall = runtimeNode;
						break;
					}
				}
			}
		} 
		else if (node instanceof ASTruntimeCall) {
			runtimeCall = (ASTruntimeCall)node;
		}
		
		if (runtimeCall == null) {
			return null;
		}
		
		// new statement?
		Token startToken = runtimeCall.getStartToken();
		// A new call links to the CFC named in its argument, not to a function.
		if(runtimeCall.getNewArgumentCfcToken()!=null){
			// create hyperlink to cfc name in new call
			startToken =runtimeCall.getNewArgumentCfcToken();
			hyperlinkRegion = new Region(startToken.getActualStartColumnOffset(), startToken.image.length());
			return processComponentName(startToken.image,runtimeCall,domManager,hyperlinkRegion);
		}
		
		hyperlinkRegion = new Region(startToken.getActualStartColumnOffset(), startToken.image.length());
		CFMLSourceHyperlink link = null;
		
		// get the function
		Object[] result = CFMLDOMUtils.getFunctionDefinition(runtimeCall, domManager);
		if(result!=null){
			SimpleNode functionNode =(SimpleNode)result[0] ;
			link = new CFMLSourceHyperlink(hyperlinkRegion, functionNode,null, "Open Function Declaration");
			return new CFMLSourceHyperlink[] {link};
		}else{
			// no function definition found
			return new CFMLSourceHyperlink[] {};
		}
	}

	/**
	 * Get a region based on the iRegion. Create a range with same row and column offset
	 * @param doc
	 * @param iRegion
	 * @return
	 * @throws BadLocationException
	 */
	public Range getSelectionRange(IDocument doc,IRegion iRegion) throws BadLocationException{
		
		int line = doc.getLineOfOffset(iRegion.getOffset());
		// Both positions are zero-based and on one line; a region that runs past the line end
		// keeps that line and only extends the column.
		int column = iRegion.getOffset() - doc.getLineOffset(line);
		return new Range(new Position(line , column) , new Position(line , column + iRegion.getLength()));

	}
	
	/**
	 * Get the region of a declaration node e.g CFC, function
	 * If node is a tag, get the tag name.
	 * @param doc
	 * @param node
	 * @return
	 * @throws BadLocationException
	 */
	
	public Range getSelectionRange(IDocument doc,SimpleNode node) throws BadLocationException{
		int startOffset = -1;
		int length = -1;
		
		if ((node instanceof ASTcffunction) || (node instanceof ASTcftag)) {
			
			Token nameToken = null;
			if ((node instanceof ASTcffunction)) {
				SimpleNode parentNode = node.getParentNode();
				if (parentNode instanceof ASTcfproperty) {
					SimpleNode attrNode = ((ASTcfproperty)parentNode).getAttrNode("name");
					if (attrNode != null && attrNode.getActualStartToken() != null) {
						// the name starts after a quote, so take the token following it
						String image = attrNode.getActualStartToken().image;
						if (image.equals("\"") || image.equals("'")) {
							nameToken = attrNode.getActualStartToken().next;
						}
					}
					if (nameToken == null) {
						nameToken = parentNode.getStartToken();
					}
				} else {
					nameToken = ((ASTcffunction)node).getNameToken();
				}
				
			} else if ((node instanceof ASTcftag)) {
				// tag name; a tag written in script has none, and its start token is taken
				nameToken = ((ASTcftag)node).getTagNameToken();
				if (nameToken == null) {
					nameToken = node.getStartToken();
				}
			}
			
			if(nameToken!=null){
				startOffset  = nameToken.getActualStartColumnOffset();
				length  = nameToken.image.length();
			}
							
		} else if (node != null) {
			
			startOffset  = node.getStartToken().getActualStartColumnOffset();
			length  = node.getStartToken().image.length();
			
		}
		
		// startOffset stays -1 when a function has no name token, or node is null, and then no
		// range is returned.
		if(startOffset >= 0){
			
			int line = doc.getLineOfOffset(startOffset);
			int column = startOffset - doc.getLineOffset(line);
			return new Range(new Position(line , column) , new Position(line , column + length));
		}else{
			return null;
		}
		
		
		
	}

}
