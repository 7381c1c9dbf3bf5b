/*
 * Adapts one Rhino syntax tree node to the editor's IParsedElement view. Offsets are the node's
 * absolute position shifted by initialScriptOffset, and parent and child elements reuse that shift
 * and the same JSParserResultData, so all positions share one coordinate space. Only start line,
 * offsets, node type and Name text come from the node; tag and attribute queries return null, and
 * end line and column queries throw a RuntimeException.
 */
package com.adobe.editor.js.model;

import com.adobe.editor.common.model.IParsedElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.mozilla.javascript.Node;
import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.FunctionNode;
import org.mozilla.javascript.ast.Loop;
import org.mozilla.javascript.ast.Name;

/**
 * Represents a node in the JS parser. 
 * 
 */
public class JSParserElement implements IParsedElement {
	private Node node;
	/**
	 * Added to each node position to give the offsets this element reports.
	 */
	private int initialScriptOffset = 0;
    private JSParserResultData parserResultData = null;

	public int getInitialScriptOffset() {
		return initialScriptOffset;
	}

	/**
	 * Constructor
	 */
	public JSParserElement(Node node, int initialScriptOffset, JSParserResultData parserResult) {
		this.node = node;
		this.initialScriptOffset = initialScriptOffset;
		parserResultData = parserResult;
	}

	public int getStartLine() {
		return node.getLineno();
	}

	public int getEndLine() {
		throw new RuntimeException(
				"exception while getting endline");//NLS
	}

	public int getStartCol() {
		throw new RuntimeException(
				"exception while getting start column");//NLS
	}

	/**
	 * Only AstNode instances carry positions: absolute position 10 with initialScriptOffset 100
	 * gives 110, and other Node types give -1.
	 */
	public int getStartOffset() {
		if (node instanceof AstNode)
		{
			return ((AstNode) node).getAbsolutePosition() + initialScriptOffset;
		}
		return -1;
	}

	public int getEndCol() {
		throw new RuntimeException(
				"exception while getting end column");//NLS
	}

	/**
	 * End is start plus node length, so that node with length 5 ends at 115.
	 */
	public int getEndOffset() {
		if (node instanceof AstNode)
		{
			return getStartOffset() + ((AstNode) node).getLength();
		}
		return -1;
	}

	/**
	 * Only Name nodes yield text, their identifier; any other node gives null.
	 */
	public String getContent() {
		if (node instanceof Name)
		{
			return node.getString();
		}
		else
		{
			return null;
		}
	}

	public int getType() {
		return node.getType();
	}

	/**
	 * createElement turns a missing parent into null, so the root has no parent element.
	 */
	public IParsedElement getParent() {
			if (node instanceof AstNode) {
				return createElement(((AstNode) node).getParent(), parserResultData, initialScriptOffset);
			} else {
				return null;
			}
		}

	/**
	 * Get first child element
	 * @return AstNode Child
	 */
	private AstNode getFirstChild()
	{
		AstNode firstNode = (AstNode) node.getFirstChild();
		if(firstNode != null)
		{
			return firstNode;
		}
		else
		{
			if(node instanceof FunctionNode)
			{
				return (AstNode) ((FunctionNode) node).getBody().getFirstChild();
			}
			else if(node instanceof Loop)
			{
				return (AstNode) ((Loop)node).getBody().getFirstChild();
			}
		}
		return null;
	}

	/**
	 * Get Last Child element
	 * @return AstNode child
	 */
	private  AstNode getLastChild()
	{
		AstNode lastNode = (AstNode) node.getLastChild();
		if(lastNode != null)
		{
			return lastNode;
		}
		else
		{
			if(node instanceof FunctionNode)
			{
				return (AstNode) ((FunctionNode) node).getBody().getLastChild();
			}
			else if(node instanceof Loop)
			{
				return (AstNode) ((Loop)node).getBody().getLastChild();
			}
		}
		
		return null;	
	}

	/**
	 * JSDOMUtils collects the children, using this element's result data and offset.
	 */
	public List<IParsedElement> getChildren() {
		return JSDOMUtils.getChildren((Node) getASTNode(),
				parserResultData, initialScriptOffset);
	}

	public static IParsedElement createElement(Node node,
			JSParserResultData parserResult, int initialScriptOffset) {
		if (node == null) {
			return null;
		}

		return new JSParserElement(node, initialScriptOffset, parserResult);
	}

	/**
	 * One element per node in list order; a null node becomes a null entry.
	 */
	public static List<IParsedElement> createElements(List<AstNode> nodes,
			JSParserResultData parserResult, int initialScriptOffset) {
		ArrayList<IParsedElement> result = new ArrayList<IParsedElement>();
		for (Iterator<AstNode> it = nodes.iterator(); it.hasNext();) {
			result.add(createElement(it.next(), parserResult, initialScriptOffset));
		}

		return result;
	}

	public Object getASTNode() {
		return node;
	}

	/**
	 * Both ends are inclusive, so 110 and 115 both fall inside the example above.
	 */
	public boolean isOffsetInElement(int offset) {
		return (getStartOffset() <= offset && getEndOffset() >= offset);
	}

	public int getContentStartOffset() {
		return getStartOffset();
	}

	public int getContentEndOffset() {
		return getEndOffset();
	}

	public IParsedElement getStartTag() {
		return null;
	}

	public IParsedElement getEndTag() {
		return null;
	}

	public JSParserResultData getParserResultData() {
	    return this.parserResultData;
	}

	/**
	 * Replaces the result data used here and by parent or child elements created from this one
	 * afterwards.
	 */
	public void setAstNodesMap(JSParserResultData parserResultData) {
	    this.parserResultData = parserResultData;
	}

	public String getScriptSourcePath() {
		return null;
	}

	public String getTagName() {
		return null;
	}

	public List<IParsedElement> getAttributes() {
		return null;
	}

	public IParsedElement getAttributeNameElement() {
		return null;
	}

	public IParsedElement getAttributeValueElement() {
		return null;
	}

	public String getAttributeName() {
		return null;
	}

	public String getAttributeValue() {
		return null;
	}

	/**
	 * Drops references without disposing the JSParserResultData; methods that read node then throw
	 * NullPointerException.
	 */
	public void dispose() {
		node = null;
		initialScriptOffset = 0;
		parserResultData = null;
	}
}
