/*
 * Finds the syntax tree node under a cursor position, given as a line, a column offset and a
 * trimmed offset. The public lookups start either from every node the parser records on a line or
 * from one given subtree. They run a depth-first search that visits type-specific parts first,
 * then ordinary children and named children, and only then tests the node's own token columns. A
 * direct hit comes back as an array whose first element is the node. Near hits, just past a node's
 * end or at a parse error's token, collect in a shared list that the lookups fall back on.
 */
package com.adobe.editor.cfml.model;

import com.adobe.editor.cfml.parser.generated.ASTArrayInitializer;
import com.adobe.editor.cfml.parser.generated.ASTStructInitializer;
import com.adobe.editor.cfml.parser.generated.ASTcfargument;
import com.adobe.editor.cfml.parser.generated.ASTcffunction;
import com.adobe.editor.cfml.parser.generated.ASTcftry;
import com.adobe.editor.cfml.parser.generated.ASTexprlist;
import com.adobe.editor.cfml.parser.generated.ASTfunctionDefinition;
import com.adobe.editor.cfml.parser.generated.ASTliteral;
import com.adobe.editor.cfml.parser.generated.ASTparameterDefinition;
import com.adobe.editor.cfml.parser.generated.ASTpcdata;
import com.adobe.editor.cfml.parser.generated.ASTpcdataNewLine;
import com.adobe.editor.cfml.parser.generated.ASTruntimeCall;
import com.adobe.editor.cfml.parser.generated.ASTsimpleVariableReference;
import com.adobe.editor.cfml.parser.generated.ASTstart;
import com.adobe.editor.cfml.parser.generated.ASTtagAttribute;
import com.adobe.editor.cfml.parser.generated.CFMLParserBase;
import com.adobe.editor.cfml.parser.generated.CodeAssistEnabled;
import com.adobe.editor.cfml.parser.generated.ErrorNode;
import com.adobe.editor.cfml.parser.generated.ParseException;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.TagNode;
import com.adobe.editor.cfml.parser.generated.Token;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DOMElementResolver {
	/**
	 * Source of the per-line node lists; when it is null the line-based lookup returns null.
	 */
	private CFMLParserBase parser = null;

	public DOMElementResolver(CFMLParserBase parser) {
		this.parser = parser;
	}

	/**
	 * Passes onlyCodeAssistenabledNodes as true, so only CodeAssistEnabled nodes or pcdata whose
	 * text begins with '#' are returned directly.
	 */
	public SimpleNode getElementAt(int lineNum, int lineOffset, int trimmedOffset) {
		return getElementAt(lineNum, lineOffset, trimmedOffset, true);
	}
	/**
	 * Finds the node at the given line and offset.<br><br>
	 * onlyCodeAssistenabledNodes : when true, a matched node that is not
	 * CodeAssistEnabled is only returned if it is pcdata starting with '#'.
	 */
	public SimpleNode getElementAt(int lineNum, int lineOffset, int trimmedOffset, boolean onlyCodeAssistenabledNodes) {
		if (parser != null) {
			// A negative line returns null before the parser is queried.
			if (lineNum<0)
				return null;
			Object[] result = null;
			// One list is shared by every recursive search started for this line: the recursion
			// appends near hits and the loop below appends deferred literal hits, all in discovery
			// order.
			ArrayList<Object[]> probableMatches = new ArrayList<Object[]>();
			ArrayList<SimpleNode> nodesOnLine = parser.getNodesOnLine(lineNum);
			if(nodesOnLine == null || nodesOnLine.size() == 0)
				return null;
			for (int i = 0; i < nodesOnLine.size(); i++) {
				// instanceof is false for null, so a null entry is still skipped without throwing
				// before getParentNode is reached.
				if(nodesOnLine.get(i) instanceof ASTstart || nodesOnLine.get(i) == null 
						|| nodesOnLine.get(i).getParentNode() == null)
					continue;
				
				result = getElementAt(nodesOnLine.get(i), lineNum, lineOffset, trimmedOffset,probableMatches);
				// With the flag set, a non-CodeAssistEnabled hit is returned only when it is
				// pcdata whose trimmed text starts with '#', and otherwise it is dropped, not
				// deferred. A literal hit is deferred so a later node on the line can still win.
				// Any other hit returns at once.
				if (result != null && !(result[0] instanceof ASTstart)) {
					if( !(result[0] instanceof CodeAssistEnabled) && onlyCodeAssistenabledNodes){
						if(result[0] instanceof ASTpcdata){
							String nodeTxt = CFMLDOMUtils.getNodeText((SimpleNode)result[0]);
							if (nodeTxt != null ) {
								nodeTxt = nodeTxt.trim();
								if (nodeTxt.startsWith("#")){
									return (SimpleNode) result[0];
								}
							}
						}
					}else if(! (result[0] instanceof ASTliteral)){
						return (SimpleNode) result[0];
					}else{
						probableMatches.add(result);
					}
				}
			}
			// Only reached when no node on the line produced a direct hit.
			if (probableMatches.size() > 0) {
				result = resolveProbableMatches(probableMatches);
				if (result != null)
					return (SimpleNode) result[0];
			}
		}
		return null;
	}

	/**
	 * Unlike the line-based lookup, a direct hit that is not CodeAssistEnabled is neither returned
	 * nor deferred; only the near hits gathered during the recursion can still produce a result.
	 */
	public SimpleNode getElementAt(SimpleNode node, int lineNumber, int lineOffset,int trimmedOffset) {
		Object[] result = null;
		ArrayList<Object[]> probableMatches = new ArrayList<Object[]>();

		result = getElementAt(node, lineNumber, lineOffset, trimmedOffset,probableMatches);
		if (result != null && !(result[0] instanceof ASTstart)) {
			if (result[0] instanceof CodeAssistEnabled)
				return (SimpleNode) result[0];
		}

		if (probableMatches.size() > 0) {
			result = resolveProbableMatches(probableMatches);
			if (result != null)
				return (SimpleNode) result[0];
		}
		return null;
	}

	/**
	 * Picks the first entry whose node is not a simple variable reference, or a simple variable
	 * reference named "new" in any case. Example: [reference x, literal] gives the literal;
	 * [reference x] alone gives null.
	 */
	private Object[] resolveProbableMatches(ArrayList<Object[]> probableMatches) {
		for (int i = 0; i < probableMatches.size(); i++) {
			Object[] nodes = probableMatches.get(i);
			/*
			 * Logic to select the first node if the node was not of type
			 * simplevariable reference
			 */
			if (!(nodes[0] instanceof ASTsimpleVariableReference)) {
				return nodes;
			}
			/*
			 * Logic to select the first node if the node is the "new" keyword
			 */
			else if (((ASTsimpleVariableReference) nodes[0])
					.getCodegenVariableName().equalsIgnoreCase("new")) {
				return nodes;
			}
		}
		return null;
	}

	/**
	 * Returns {node, token} for a hit on a token, {node, null} for an offset inside the node's
	 * span, {node} for a hit on a tag name, or null. Because descendants are searched before the
	 * node's own range, the innermost matching node is returned ahead of its ancestors.
	 */
	public Object[] getElementAt(SimpleNode node, int lineNumber,int linestartOffset
			,int trimmedOffset, ArrayList<Object[]> probableMatches) {

		// A newline pcdata node never matches, and its subtree is not searched.
		if (node instanceof ASTpcdataNewLine) {
			return null;
		}

		Token startToken = node.getActualStartToken();
		Token endToken = null;
		
		  // for a "new" call, start at the token of the component argument
		  if(node instanceof ASTruntimeCall){
			  ASTruntimeCall call= (ASTruntimeCall)node;
			  // For a "new" call, both the zero-width test and the range tests start at the
			  // component argument token instead of the call's own first token.
			  if(call.getNewArgumentCfcToken()!=null)
				startToken = call.getNewArgumentCfcToken();  
			  
		  }
		  
		  
		// When the end token lookup throws, endToken stays null and is later treated as the start
		// token.
		try {
			endToken = node.getActualEndToken();
		} catch (Throwable ex) {
			/* SUPRESS NPE */
		}
		


		if (startToken != null) {
			if (startToken.getEndLine() == lineNumber && startToken.getEndColumn() == linestartOffset) {
				// using this assumption that any node with zero width will
				// return start offset of 0 and end offset of zero.
				
				return new Object[] { node, startToken };
			}
		}
		Object[] result = null;
		if (node instanceof TagNode) {
			if (startToken != null) {
				result = processTagNode((TagNode) node, startToken, lineNumber,
						linestartOffset, trimmedOffset ,probableMatches);
				// processTagNode may have moved a cfset node's end token to its error token, so
				// the end token is read again.
				endToken = node.getActualEndToken();
			}
			if (result != null) {
				return result;
			}
		} else if (node instanceof ASTcffunction) {
			result = processCFFunction(node, lineNumber, linestartOffset, trimmedOffset,probableMatches);

			if (result != null) {
				return result;
			}
		} else if (node instanceof ASTtagAttribute) {
			result = processTagAttribute(node, lineNumber, linestartOffset,trimmedOffset, probableMatches);
			if (result != null) {
				return result;
			}
		} else if (node instanceof ASTfunctionDefinition) {
			result = processCFFunctionDefinition(node, lineNumber, linestartOffset,trimmedOffset, probableMatches);
			if (result != null)
				return result;
		} else if (node instanceof ASTruntimeCall) {
			result = processRuntimeCall(node, lineNumber, linestartOffset,
					trimmedOffset, probableMatches);
			if (result != null) {
				return result;
			}
		} else if (node instanceof ASTcftry) {
			/*
			 * Support try/catch children
			 */
			Vector catchBlocks = ((ASTcftry) node).getCatchBlocks();
			for (int i = 0; i < catchBlocks.size(); i++) {
				SimpleNode childNode = (SimpleNode) catchBlocks.get(i);
				if (childNode != null) {
					Object tmpObj = getElementAt(childNode, lineNumber ,
							linestartOffset, trimmedOffset, probableMatches);
					if (tmpObj != null) {
						return (Object[]) tmpObj;
					}
				}
			}
		} else if (node instanceof ASTArrayInitializer) {
			result = processArrayInitializer((ASTArrayInitializer) node,
					lineNumber, linestartOffset, trimmedOffset, probableMatches);
			if (result != null) {
				return result;
			}
		} else if (node instanceof ASTStructInitializer) {
			result = processStructInitializer((ASTStructInitializer) node,
					lineNumber, linestartOffset, trimmedOffset, probableMatches);
			if (result != null) {
				return result;
			}
		}
		// Children are tried in index order, and the first non-null result ends the search.
		for (int i = 0; i < node.jjtGetNumChildren(); i++) {
			SimpleNode childNode = (SimpleNode) node.jjtGetChild(i);
			if (childNode != null) {
				Object tmpObj = getElementAt(childNode, lineNumber ,
						linestartOffset, trimmedOffset, probableMatches);
				if (tmpObj != null) {
					return (Object[]) tmpObj;
				}
			}
		}
		// Hashtable enumeration order is unspecified, so when two named children both match, which
		// one is returned is not fixed.
		Hashtable<String, SimpleNode> namedChildren = node.getNamedChildren();
		if (namedChildren != null) {
			Enumeration<String> keyEnum = namedChildren.keys();
			while (keyEnum.hasMoreElements()) {

				String key = keyEnum.nextElement();
				SimpleNode value = namedChildren.get(key);

				Object tmpObject = getElementAt(value, lineNumber,
						linestartOffset, trimmedOffset, probableMatches);
				if (tmpObject != null) {
					return (Object[]) tmpObject;
				}
			}
		}
		int actualLineOffset = linestartOffset;
		if (startToken != null) {
			if(endToken == null){
				// handles cases such as
				//<cfset a>
				// where the end token is undefined
				endToken = startToken;
			}
			
			// An end token that begins before the start token on the same line is replaced by the
			// start token, so the column range below never runs backwards.
			if( endToken.getBeginLine() == startToken.getBeginLine() 
					&& endToken.getBeginColumn() < startToken.getBeginColumn())
				endToken = startToken;
			if (startToken.getBeginLine() == lineNumber) {
				if (actualLineOffset >= startToken.getBeginColumn()
						&& actualLineOffset <= startToken.getEndColumn()) {
					return new Object[] { node, startToken };
				}
			}
			if (endToken != null && endToken.getBeginLine() == lineNumber) {
				if (actualLineOffset >= endToken.getBeginColumn()
						&& actualLineOffset <= endToken.getEndColumn()) {
					return new Object[] { node, endToken };
				}
			}
			
			if (lineNumber >= startToken.getBeginLine() && 
					endToken != null && 
					lineNumber <= endToken.getEndLine()) {
				if (actualLineOffset >= startToken.getBeginColumn()) {
					if (actualLineOffset <= endToken.getEndColumn())
						return new Object[] { node, null };
					else if ( trimmedOffset == endToken.getEndColumn()
								|| trimmedOffset -1 == endToken.getEndColumn()
								|| endToken.getEndLine() > lineNumber) {
						// A near hit is recorded when the trimmed offset equals the end column or
						// the end column plus one, or when the node continues onto a later line.
						probableMatches.add(new Object[] { node, endToken });
					}
				}
			}
		}

		// Only a ParseException is examined, and its current token gets the same trimmed-offset
		// tolerance as a node's end token.
		ErrorNode errNode = node.getErrorNode();
		if (errNode != null) {
			// This is an open error node
			Throwable th = errNode.getError();
			if (th instanceof ParseException) {
				Token errCurrToken = ((ParseException) th).getCurrentToken();
				if (errCurrToken != null) {
					/*
					 * e.g. <cfscript>x=1; <variable element>|offset here|</cfscript>
					 * where the offset is at the end of the element; the trimmed offset
					 * may be one more than the token's end column.
					 */
					if(trimmedOffset == errCurrToken.getEndColumn() 
							|| trimmedOffset -1 == errCurrToken.getEndColumn()
							|| errCurrToken.getEndLine() > lineNumber )
					{
						probableMatches.add(new Object[] { node, errCurrToken });	
					}
				}
			}

		}

		// Null means no direct hit, though probableMatches may have grown during this call.
		return null;

	}

	private Object[] processArrayInitializer(ASTArrayInitializer node, int lineNumber, int linestartOffset,
			int trimmedOffset, ArrayList<Object[]> probableMatches) {
		// Initializers are searched in list order; a null or empty list returns null at once.
		List initilizers = node.getInitializers();
		if (initilizers == null || initilizers.size() == 0)
			return null;
		for (int i = 0; i < initilizers.size(); i++) {
			SimpleNode iNode = (SimpleNode) initilizers.get(i);
			Object tmpObj = getElementAt(iNode, lineNumber, linestartOffset, trimmedOffset, probableMatches);
			if (tmpObj != null)
				return (Object[]) tmpObj;
		}
		return null;
	}

	private Object[] processStructInitializer(ASTStructInitializer node,
			int lineNumber, int linestartOffset,int trimmedOffset, ArrayList<Object[]> probableMatches) {
		// Values are visited in the map's own iteration order.
		Map initilizers = node.getInitializers();
		if (initilizers == null || initilizers.size() == 0)
			return null;
		Iterator it = initilizers.values().iterator();
		while (it.hasNext()) {
			SimpleNode iNode = (SimpleNode) it.next();
			Object tmpObj = getElementAt(iNode, lineNumber, linestartOffset,trimmedOffset, probableMatches);
			if (tmpObj != null)
				return (Object[]) tmpObj;
		}
		return null;
	}

	private Object[] processTagNode(TagNode node, Token startToken,
			int lineNumber, int linestartOffset,int trimmedOffset, ArrayList<Object[]> probableMatches) {

		TagNode tagNode = node;
		ASTexprlist exprList = null;
		if (node instanceof ASTcfargument) {
			// move the start token forward to the tag's opening '<'; an argument of a script
			// function has no tag name and no '<' of its own
			if (!startToken.image.equals("<") && node.getTagNameToken() != null) {
				// If no "<" follows, the loop stops at the last token of the chain, and that token
				// becomes the start token.
				do {
					if (startToken.next != null) {
						startToken = startToken.next;
						// Stop at the first token whose text is "<".
						if ("<".equals(startToken.image)) {
							break;
						}
					} else {
						break;
					}
				} while (true);
			}
			// The start token is written back on every cfargument node, even when unchanged, so
			// later reads of the node's start see the adjusted token.
			node.setStartToken(startToken);
			exprList = ((ASTcfargument) node).getAttributeList();
		} else {
			exprList = tagNode.getAttributeList();
		}
		// The attribute list is searched only when it has positional or named children.
		if (exprList != null && (exprList.getChildren() != null || exprList.getNamedChildren() != null)) {
			Object tmpObj = getElementAt(exprList, lineNumber , linestartOffset, trimmedOffset, probableMatches);
			if (tmpObj != null)
				return (Object[]) tmpObj;
		}

		// The tag name is matched ignoring case. When an error token exists and the node has no
		// end token or ends before it, the end is moved to the error token so later range tests
		// span the unfinished tag.
		if (node.getTagName() != null && node.getTagName().equalsIgnoreCase("cfset")) {
			Token errToken = CFMLDOMUtils.getErrorToken(node);
			if (errToken != null) {
				Token endToken = node.getActualEndToken();
				if (endToken == null || endToken.compareTo(errToken) < 0) {
					node.setEndToken(errToken);
				}
			}
		}

		// Attribute map values that are not SimpleNode instances are skipped.
		Map attrMap = node.getAttributeMap();
		if (attrMap != null && attrMap.size()  > 0) {
			Iterator it = attrMap.values().iterator();
			while (it.hasNext()) {
				Object attrNodeObj = it.next();
				if (attrNodeObj instanceof SimpleNode) {
					Object tmpObj = getElementAt((SimpleNode) attrNodeObj,
							lineNumber, linestartOffset, trimmedOffset, probableMatches);
					if (tmpObj != null)
						return (Object[]) tmpObj;
				}
			}
		}

		Token tagNameToken = node.getTagNameToken();
		// The tag-name test is half-open, begin column ≤ offset < end column, unlike the inclusive
		// tests elsewhere. Example: a name at columns 2 to 7 with offset 7 fails here.
		if (tagNameToken != null && tagNameToken.getBeginLine() == lineNumber
				&& tagNameToken.getBeginColumn() <= linestartOffset
				&& tagNameToken.getEndColumn() > linestartOffset) {
			return new Object[] { node };
		}
		return null;
	}

	private Object[] processCFFunction(SimpleNode node, int lineNumber,
			int linestartOffset,int trimmedOffset, ArrayList<Object[]> probableMatches) {
		// Only the attribute list is searched here; any other children are left to the caller's
		// generic child loop.
		ASTexprlist exprList = ((ASTcffunction) node).getAttributeList();
		if (exprList != null) {
			Object tmpObj = getElementAt(exprList, lineNumber, linestartOffset,trimmedOffset, probableMatches);
			if (tmpObj != null)
				return (Object[]) tmpObj;
		}
		return null;
	}

	private Object[] processTagAttribute(SimpleNode node, int lineNumber,
			int linestartOffset,int trimmedOffset, ArrayList<Object[]> probableMatches) {
		ASTtagAttribute tagAttribNode = (ASTtagAttribute) node;
		Object tmpObj = null;

		// Only the value node is searched; the attribute's own span is tested later by the caller.
		SimpleNode valueNode = tagAttribNode.getAttributeValueNode();
		if (valueNode != null) {
			tmpObj = getElementAt(valueNode, lineNumber, linestartOffset, trimmedOffset, probableMatches);
			if (tmpObj != null)
				return (Object[]) tmpObj;
		}
		return null;
	}

	private Object[] processCFFunctionDefinition(SimpleNode node,
			int lineNumber, int linestartOffset, int trimmedOffset, ArrayList<Object[]> probableMatches) {
		ASTfunctionDefinition functionNode = (ASTfunctionDefinition) node;
		// Only the parameter definitions are searched here; the function body is reached through
		// the caller's child loops.
		ASTparameterDefinition paramDef = functionNode.getParameterdefinition();
		if (paramDef != null) {
			Object tmpObj = getElementAt(paramDef, lineNumber, linestartOffset,trimmedOffset, probableMatches);
			if (tmpObj != null)
				return (Object[]) tmpObj;
		}
		return null;

	}

	private Object[] processRuntimeCall(SimpleNode node, int lineNumber,
			int linestartOffset, int trimmedOffset, ArrayList<Object[]> probableMatches) {
		ASTruntimeCall runtimeCallNode = (ASTruntimeCall) node;

		// Only the call's parameters are searched here; the call's own tokens are tested by the
		// caller.
		SimpleNode params = runtimeCallNode.getParameters();
		if (params != null) {
			Object tmpObj = getElementAt(params, lineNumber, linestartOffset, trimmedOffset, probableMatches);
			if (tmpObj != null) {
				return (Object[]) tmpObj;
			}
		}
		return null;

	}

	/**
	 * Checks one level only, direct children before named children, without recursion. It returns
	 * the first child that isNodeAtOffset accepts, or null.
	 */
	public static SimpleNode getChildNodeAt(SimpleNode parentNode, int lineNumber,
			int linestartOffset , int trimmedOffset) {

		SimpleNode[] nodes = parentNode.getChildren();
		for (int i = 0; nodes != null && i < nodes.length; i++) {
			SimpleNode node =  nodes[i];
			if(isNodeAtOffset(node,lineNumber,linestartOffset,trimmedOffset))
				return node;
		}
			
		Hashtable<String, SimpleNode> namedChildren = parentNode.getNamedChildren();
		if (namedChildren != null) {
			Iterator<SimpleNode> it = namedChildren.values().iterator();
			while (it.hasNext()) {
				SimpleNode node = it.next();
				if(isNodeAtOffset(node,lineNumber,linestartOffset,trimmedOffset))
					return node;
			}
		}
		return null;
	}

	/**
	 * Returns if the given node is at the offset specified.
	 */
	public static boolean isNodeAtOffset(SimpleNode node, int linenumber, int lineOffset,
			int trimmedOffset) {

		// Unlike the recursive search, there is no correction for an end token that begins before
		// the start on one line. The span test allows the end column plus one, and an error-token
		// match counts as a hit. Example: a one-line node at columns 4 to 10 with offset 11 gives
		// true here, but at most a near hit in the search.
		Token startToken = node.getActualStartToken();
		Token endToken = node.getActualEndToken();

		// A missing start token gives false even when the node carries an error node.
		if (startToken == null) {
			return false;
		}
		if(endToken == null){
			// handles cases such as
			//<cfset a>
			// where the end token is undefined
			endToken = startToken;
		}
		/*
		 * Case 1 : start token begins on linenumber and the offset is within the start token's columns
		 */
		if (startToken.getBeginLine() == linenumber){
			if (lineOffset >= startToken.getBeginColumn() && lineOffset <= startToken.getEndColumn()) {
				return true;
			}
		}
		
		/*
		 * Case 2: end token begins on linenumber and the offset is within the end token's columns
		 */
		if (endToken != null) {
			if (endToken.getBeginLine() == linenumber){
				if (lineOffset >= endToken.getBeginColumn() && lineOffset <= endToken.getEndColumn()) {
					return true;
				}
			}
		}
		/*
		 * Case 3: linenumber lies between the start and end token lines and the offset is
		 * between the start column and one past the end column
		 */
		if (linenumber >= startToken.getBeginLine() && 
				endToken != null && 
				linenumber <= endToken.getEndLine()) {
			if (lineOffset >= startToken.getBeginColumn() && lineOffset <= endToken.getEndColumn()+1 ) {
				return true;
			}
				
		}
		
		
		/*
		 * Open error nodes: match on the parse error's current token.
		 */
		ErrorNode errNode = node.getErrorNode();
		// The trimmed offset is consulted only in this error-token test.
		if (errNode != null) {
			// This is an open error node
			Throwable th = errNode.getError();
			if (th instanceof ParseException) {
				Token errCurrToken = ((ParseException) th).getCurrentToken();
				if (errCurrToken != null) {
					if(trimmedOffset == errCurrToken.getEndColumn() 
							|| trimmedOffset -1 == errCurrToken.getEndColumn() 
							|| errCurrToken.getEndLine() > linenumber )
					{
						return true;
					}
				}
			}

		}
		
		
		return false;
	}
}
