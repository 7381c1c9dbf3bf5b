/*
 * Builds a tree over Rhino AST nodes, where each wrapper holds its node, its parent wrapper and
 * its child wrappers keyed by node in insertion order.
 */
package com.adobe.editor.js.model;

import java.util.LinkedHashMap;

import org.mozilla.javascript.Node;

public class JSASTNode {

	public Node node = null;
	public JSASTNode parent = null;
	public LinkedHashMap<Node, JSASTNode> children = new LinkedHashMap<Node, JSASTNode>();

	public JSASTNode() {

	}

	public JSASTNode(Node node, JSASTNode parentJSNode) {
		this.node = node;
		this.parent = parentJSNode;
	}

	/**
	 * Disposing a node also disposes its parent chain and the nodes beneath it, then drops its own
	 * references.
	 */
	public void dispose() {
		this.node = null;
		if(this.parent != null) {
			this.parent.dispose();
		}
		if(this.children != null) {
			for(JSASTNode child : this.children.values()) {
				child.parent = null;
				child.dispose();
			}
			this.children.clear();			
		}
		this.parent = null;
		this.children = null;	
	}
}
