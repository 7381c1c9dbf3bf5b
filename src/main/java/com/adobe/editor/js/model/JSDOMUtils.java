package com.adobe.editor.js.model;

import com.adobe.editor.common.model.IParsedElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Node;
import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.AstRoot;
import org.mozilla.javascript.ast.CatchClause;
import org.mozilla.javascript.ast.DoLoop;
import org.mozilla.javascript.ast.ExpressionStatement;
import org.mozilla.javascript.ast.ForInLoop;
import org.mozilla.javascript.ast.ForLoop;
import org.mozilla.javascript.ast.FunctionCall;
import org.mozilla.javascript.ast.FunctionNode;
import org.mozilla.javascript.ast.IfStatement;
import org.mozilla.javascript.ast.InfixExpression;
import org.mozilla.javascript.ast.Loop;
import org.mozilla.javascript.ast.Name;
import org.mozilla.javascript.ast.ObjectLiteral;
import org.mozilla.javascript.ast.ObjectProperty;
import org.mozilla.javascript.ast.ParenthesizedExpression;
import org.mozilla.javascript.ast.ScriptNode;
import org.mozilla.javascript.ast.TryStatement;
import org.mozilla.javascript.ast.VariableDeclaration;
import org.mozilla.javascript.ast.VariableInitializer;
import org.mozilla.javascript.ast.WhileLoop;

public class JSDOMUtils {

	/**
	 * Returns all the children nodes associated with the specified node.
	 * @param node
	 * @param parserResultData
	 * @param initialScriptOffset
	 * @return
	 */
	public static List<IParsedElement> getChildren(Node node, JSParserResultData parserResultData, int initialScriptOffset) {

		ArrayList<IParsedElement> result = new ArrayList<IParsedElement>();
		if(parserResultData == null) {
			return result;
		}

		// Nodes missing from the map yield an empty list.
		JSASTNode jsNode = parserResultData.getAstNodesMap().get(node);

		if(jsNode != null) {
			for(JSASTNode childNode : jsNode.children.values()) {
				result.add(JSParserElement.createElement(childNode.node, parserResultData, initialScriptOffset));
			}
		}

		return result;
	}

	/**
	 * Matches on identifier only, so with several functions of the same name the first in
	 * getFunctions order is returned.
	 */
	public static FunctionNode getFunctionNodeFromName( Name name,
			AstRoot rootNode )
	{
		List<FunctionNode> funcs = rootNode.getFunctions();
		if( funcs == null || funcs.size() == 0 )
			return null;

		for( FunctionNode func : funcs )
		{
			if( func.getFunctionName() != null && func.getFunctionName().getIdentifier().equals( name.getIdentifier() ) )
			{
				return func;
			}
		}
		return null;
	}

	/**
	 * Returns all the children nodes associated with the specified node.
	 * @param node
	 * @param parserResultData
	 * @return
	 */
	public static List<Node> getChildren(Node node, JSParserResultData parserResultData) {

		List<Node> result = new ArrayList<Node>();
		if(parserResultData == null) {
			return result;
		}

		JSASTNode jsNode = parserResultData.getAstNodesMap().get(node);

		if(jsNode != null) {
			for(JSASTNode childNode : jsNode.children.values()) {
				result.add(childNode.node);
			}
		}

		return result;
	}

	/**
	 * Returns a map of Node vs JSASTNode<br/>
	 * JSASTNode contains a parent JSASTNode and a list of children JSASTNodes.<br/>
	 * So basically a tree is created over the AST<br/>
	 * @param rootNode
	 * @return
	 */
	public static Map<Node, JSASTNode> createModifiedAST (AstRoot rootNode) {
		// The root is registered first so top-level nodes find a parent wrapper.
		Map<Node, JSASTNode> parents = new LinkedHashMap<Node, JSASTNode>();
		parents.put(rootNode, new JSASTNode(rootNode, null));

		findAllParentNodes((Node)rootNode, parents);
		// Never true, since the root was just added.
		if(parents.size() == 0) {
			return new HashMap<Node, JSASTNode>();
		}

		Iterator<Node> it = parents.keySet().iterator();

		// Each registered parent gets a fresh visited map, so its subtree may be walked again from
		// every registered ancestor.
		while(it.hasNext()) {
			Node node = it.next();
			findAllChildren(node, parents, new HashMap<Node, Node>());
		}

		return parents;
	}

	/**
	 * Walks up ancestors recursively and returns the nearest one whose class is parentType or a
	 * subtype; null if none.
	 */
	public static AstNode getParentOfType(AstNode childNode, Class parentType) {
		AstNode parentNode = childNode.getParent();

		if(parentNode == null) {
			return null;
		}

		Class nodeClass = parentNode.getClass();
		if(parentType.isAssignableFrom(nodeClass)) {
			return parentNode;
		}
		else {
			return getParentOfType(parentNode, parentType);
		}
	}

	/**
	 * helper function to find the parents of all nodes
	 * @param node
	 * @param parentNodes
	 */
	@SuppressWarnings("unchecked")
	private static void findAllParentNodes(Node node, Map<Node, JSASTNode> parentNodes) {		

		if(node instanceof AstNode) {
			Node parentNode = ((AstNode)node).getParent();

			if(parentNode != null && !parentNodes.containsKey(parentNode)) {
				Node parentOfParent = null;
				if(parentNode instanceof AstNode) {
					parentOfParent = ((AstNode)parentNode).getParent();
				}

				JSASTNode parentOfParentJSNode = null;
				if(parentOfParent != null) {
					parentOfParentJSNode = parentNodes.get(parentOfParent);
				}

				parentNodes.put(parentNode, new JSASTNode(parentNode, parentOfParentJSNode));
			}
		}

		//Get the first child of the node
		Object firstChild = getFirstChild(node);	

		Node child = null;
		List<?> children = null;
		int currChildIndex = -1;

		if(firstChild != null) {
			if(firstChild instanceof List<?>) {
				children = (List<?>)firstChild;
				if(children.size() > 0) {
					currChildIndex = 0;
					child = (Node) children.get(currChildIndex);
				}
			}
			else if(firstChild instanceof Node) {
				child = (Node) firstChild;
			}
		}


		//Records the sibling nodes already visited
		Map<Node, Node> processedNodes = new HashMap<Node, Node>();

		Node next = null;

		while(child != null) {
			findAllParentNodes(child, parentNodes);

			next = null;
			if(children != null) {
				// List children are walked by index; single children by their sibling chain.
				if(currChildIndex < children.size()-1) {
					currChildIndex++;
					next = (Node) children.get(currChildIndex);
				}
			}
			else {
				next = JSDOMUtils.getNextNode(child);
			}

			if(next != null) {
				// Recorded but never read in this method.
				processedNodes.put(next, next);
			}
			child = next;
		}

		//Some functions do not have return values nor they have assigned to any node
		//eg. function FuncA(){}
		//In the AST FuncA will not have any parent even if it is present inside a script.
		//So every function of the script node that is not yet known is added here
		//with a null parent and its children are then traversed.
		if(node instanceof ScriptNode) {
			List<FunctionNode> functions = ((ScriptNode)node).getFunctions();
			for(FunctionNode func : functions) {
				if(!parentNodes.containsKey(func)) {
					parentNodes.put(func, new JSASTNode(func, null));	
					//Get all the children of the function
					findAllParentNodes(func, parentNodes);
				}
			}
		}
	}

	/**
	 * Gets first child of the specified node, based on the type of the node.
	 * @param node
	 */
	public static Object getFirstChild(Node node) {
		Node child = null;
		if(node instanceof VariableInitializer) {
			child = ((VariableInitializer)node).getInitializer();
		}
		else if(node instanceof ExpressionStatement) {
			child = ((ExpressionStatement)node).getExpression();
		}
		else if(node instanceof FunctionNode) {
			child = ((FunctionNode)node).getBody();
		}
		else if(node instanceof VariableDeclaration) {
			List<VariableInitializer> vars = ((VariableDeclaration)node).getVariables();
			if(vars != null && vars.size() > 0) {
				// All initializers are returned so each one is walked.
				return vars;		
			}
			else {
				return node.getFirstChild();
			}
		}
		else if(node instanceof FunctionCall) {
			child = node.getFirstChild();
			if(child == null) {
				child = ((FunctionCall)node).getTarget();
			}
			List<Object> children = new ArrayList<Object>();
			children.add(child);
			List<AstNode> args = ((FunctionCall)node).getArguments();
			if(args != null) {
				children.addAll(args);
			}
			return children;
		}
		else if(node instanceof ParenthesizedExpression) {
			child = ((ParenthesizedExpression)node).getExpression();
		}
		else if(node instanceof ObjectLiteral) {
			ObjectLiteral objLit = (ObjectLiteral) node;
			return objLit.getElements();
		}
		else if(node instanceof ObjectProperty) {
			ObjectProperty prop = (ObjectProperty)node;
			AstNode left = prop.getLeft();
			AstNode right = prop.getRight();
			List<Node> children = new ArrayList<Node>();
			if(left != null) {
				children.add(left);
			}
			if(right != null) {
				children.add(right);
			}
			return children;
		}
		else if(node instanceof IfStatement) {
			// The condition, the then branch and, when present, the else branch are returned.
			IfStatement ifStmt = (IfStatement)node;
			List<Object> children = new ArrayList<Object>();
			children.add(ifStmt.getCondition());
			children.add(ifStmt.getThenPart());
			if(ifStmt.getElsePart() != null) {
				children.add(ifStmt.getElsePart());
			}
			return children; 
		}
		else if(node instanceof Loop) {
			Loop loopNode = (Loop) node;
			List<Object> children = new ArrayList<Object>();

			AstNode conditionNode = null;
			AstNode bodyNode = loopNode.getBody();
			Object initializer = null;

			if(node instanceof ForLoop) {
				initializer =  ((ForLoop)loopNode).getInitializer();
				conditionNode = ((ForLoop)loopNode).getCondition();				
			}				
			else if(node instanceof WhileLoop) {
				conditionNode = ((WhileLoop)loopNode).getCondition();
			}
			else if(node instanceof DoLoop) {
				conditionNode = ((DoLoop)loopNode).getCondition();
			}				
			else if(node instanceof ForInLoop) {
				initializer = ((ForInLoop)loopNode).getIterator();
			}

			if(initializer != null) {
				children.add(initializer);
			}
			if(conditionNode != null) {
				children.add(conditionNode);
			}
			if(bodyNode != null) {
				children.add(bodyNode);
			}

			return children;
		}

		else if(node instanceof TryStatement) {
			TryStatement tryStmt = (TryStatement)node;

			List<Object> children = new ArrayList<Object>();

			children.add(tryStmt.getTryBlock());

			children.addAll(tryStmt.getCatchClauses());

			// The finally block may be null, and a null entry stops the walk over these children
			// early.
			children.add(tryStmt.getFinallyBlock());

			return children;
		}

		else if(node instanceof CatchClause) {
			CatchClause catchStmt = (CatchClause)node;
			return catchStmt.getBody();
		}

		else if(node instanceof InfixExpression) {
			child = ((InfixExpression)node).getLeft();
		}
		else {
			child = node.getFirstChild();
		}

		return child;
	}

	/**
	 * The right operand of an infix expression is treated as the sibling following its left
	 * operand.
	 */
	private static Node getNextNode(Node node) {
		Node next = node.getNext();
		if(next == null && node instanceof AstNode) {			
			AstNode parent = ((AstNode)node).getParent();
			if(parent instanceof InfixExpression && ((InfixExpression)parent).getLeft() == node) {
				next = ((InfixExpression)parent).getRight();
			}
		}
		return next;
	}

	/**
	 * helper function to construct the parent-child relationship of nodes using the JSASTNode structure
	 */
	private static void findAllChildren(Node node, Map<Node, JSASTNode> parents, Map<Node, Node> processedNodes) {
		//Check if children have already been processed, then return
		if(processedNodes.containsKey(node)) {
			return;
		}

		//add self to processed node.
		processedNodes.put(node, node);

		//Get the first child of the node
		Object firstChild = getFirstChild(node);	

		Node child = null;
		List<?> children = null;
		int currChildIndex = -1;

		if(firstChild != null) {
			if(firstChild instanceof List<?>) {
				children = (List<?>)firstChild;
				if(children.size() > 0) {
					currChildIndex = 0;
					child = (Node) children.get(currChildIndex);
				}
			}
			else if(firstChild instanceof Node) {
				child = (Node) firstChild;
			}
		}		

		JSASTNode jsNode = parents.get(node);
		if(jsNode != null) {
			if(node instanceof AstNode) {
				//Find the parent of the node and then update the children and parent pointers of the 
				//corresponding JSASTNode
				Node parent = ((AstNode)node).getParent();
				JSASTNode parentJSNode = null;
				if(parent != null) {
					parentJSNode = parents.get(parent);
					if(parentJSNode != null) {
						// The key check uses the wrapper, not the Node, so it never matches and
						// put simply replaces any existing entry.
						if(!parentJSNode.children.containsKey(jsNode)) {
							parentJSNode.children.put(node, jsNode);
						}
						jsNode.parent = parentJSNode;
					}
				}
			}
		}

		Node next = null;
		while(child != null) {
			if(child instanceof AstNode) {
				//When a node is dynamically added into the AST using Rhino's parser then 
				//start position of the node is set as -1
				//Considering the start position of node while processing children.
				if(((AstNode)child).getAbsolutePosition() >= 0) {
					if(jsNode != null) {
						if(!jsNode.children.containsKey(child)) {
							JSASTNode childJSNode = parents.get(child);
							if(childJSNode == null) {
								childJSNode = new JSASTNode(child, jsNode);
							}							

							//Check has been added to make sure that the jsNode is the direct parent of child
							if(child instanceof AstNode && ((AstNode)child).getParent() == jsNode.node) {
								jsNode.children.put(child, childJSNode);
							}
						}
					}
					findAllChildren(child, parents, processedNodes);
				}
			}

			next = null;

			if(children != null) {
				if(currChildIndex < (children.size()-1)) {
					currChildIndex++;
					next = (Node) children.get(currChildIndex);
				}
			}
			else {
				next = JSDOMUtils.getNextNode(child);
			}

			if(next != null) {
				// Stops the sibling walk at a node already visited, which prevents loops over
				// shared chains.
				if(processedNodes.containsKey(next)) {
					next = null;
				}				
			}

			child = next;
		}
	}

	private static void printJSASTNodes(Collection<JSASTNode> nodes, String tab) {
		if(nodes == null || nodes.size() == 0) {
			return;
		}

		for(JSASTNode child : nodes) {
			printJSASTNode(child, tab);
		}
	}

	private static void printJSASTNode(JSASTNode node, String tab) {
		StringBuilder sb = new StringBuilder(tab);
		tab = tab +"\t";
		if(node.node != null) {
			// The cast assumes every wrapped node is an AstNode.
			AstNode astNode = (AstNode) node.node;
			int type = node.node.getType();
			if(astNode instanceof Name) {
				sb.append("Name : "+((Name)astNode).getIdentifier());
			}
			else {				
				String className = node.node.getClass().getSimpleName();
				sb.append(className);
			}
			sb.append(", Type = "+type);
		}
		else {
			sb.append("Null ");			
		}

		System.out.println(sb.toString());

		printJSASTNodes(node.children.values(), tab);
	}
}
