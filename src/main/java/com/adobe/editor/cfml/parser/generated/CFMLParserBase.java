/*
 * Provides the support layer that the CFML parser subclass extends. It has three parts: lookahead
 * predicates that read upcoming tokens through getToken without consuming them, hooks that run as
 * the tree builder opens and closes nodes, and builders that create AST nodes for operators, tag
 * attributes, parameter definitions, IIFE calls and elvis calls. Per-parse results live in a
 * CFIndex: start node, UDFs, local variables, per-line token/node/variable tables, parser errors,
 * tag nodes and QuickFixNode entries. Transient state lives in fields: the open-node stack, the
 * body-tag stack, pending comments, open HTML tags and script blocks. The subclass (cast to
 * CFMLParser in many places) supplies getToken, peekNode, popNode and getTokenManager. ReInit,
 * initParser, resetIndex and dispose clear different subsets of this state between parses.
 */
package com.adobe.editor.cfml.parser.generated;

import com.adobe.editor.cfml.model.CFMLDOMManager;
import com.adobe.editor.cfml.model.CFMLDOMUtils;
import com.adobe.editor.cfml.parser.AbortParsingException;
import com.adobe.editor.cfml.parser.CFMLCompilationController;
import com.adobe.editor.cfml.parser.JSScriptBlockInfo;
import com.adobe.editor.cfml.parser.ParserThreadLocal;
import com.adobe.editor.cfml.parser.QuickFixNode;
import com.adobe.editor.cfml.parser.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

public abstract class CFMLParserBase implements CFMLParserConstants,
		CFMLParserTreeConstants {
	/**
	 * Module kinds stored in the index by setModuleAttribute; any other requested value is stored
	 * as NONE, and isComponent and isInterface compare against these.
	 */
	public static final int CF_COMPONENT = 1;
	public static final int CF_INTERFACE = 2;
	public static final String CFCLIENT_TAG_NAME = "cfclient";

	public static final int NONE = 0;

	/**
	 * Seeded once from nanoTime and shared by every parser instance; resolvePreIndices draws from
	 * it to name temporary index variables.
	 */
	public static final Random random = new Random(System.nanoTime());
	
	private boolean withinCFClient = false;
	
	/**
	 * Holds everything a parse produces. supportStatic below is read from it when the object is
	 * built and again in ReInit, so replacing it through setIndex or resetIndex does not refresh
	 * supportStatic by itself.
	 */
	private CFIndex index = new CFIndex();

	protected boolean withinStaticBlock = false;

	protected boolean supportStatic = index.isSupportStatic();
	
	/**
	 * Generated IIFE function names are this prefix followed by IIFE_FUNCTION_COUNT, for example
	 * _invokeIIFE2.
	 */
	public static final String IIFE_UDF_FUNCTION = "_invokeIIFE";

	/**
	 * Shared by all instances. createIIFEDefinitionNode increments it before building a name,
	 * while createIIFEInvocationNode and createIIFEExpressionNode read it unchanged, so a
	 * definition must be built before the call that refers to it. Starting from 1, the definition
	 * is named _invokeIIFE2 and the next invocation also resolves to _invokeIIFE2.
	 */
	public static volatile int IIFE_FUNCTION_COUNT = 1;	

	protected boolean precisionEvaluate = false;
	/**
	 * Set to the tag-name token by isBuiltinTag and isStartTag whenever they recognise a tag
	 * opening.
	 */
	protected Token lastKnownTagStart = null;
	
	/**
	 * Resets the transient parse state so the instance can parse another input; the contents of
	 * the index (UDFs, errors, per-line tables) are left as they are, and supportStatic is re-read
	 * from the current index.
	 */
	public void ReInit() {
		withinCFClient = false;
		withinStaticBlock = false;
		supportStatic = index.isSupportStatic();
		precisionEvaluate = false;
		lastKnownTagStart = null;
		openNodes.clear();
		compilationAborted = false;
		isInJavascriptTag = false;
		processingHTMLTag = false;
		onlyParseComponentStart = false;
		totalLines = 0;
		errorCountAtToken = 0;
		prevErrorToken = null;
		lastParsedComment = null;
		taskNodes.clear();
		openHtmlNodes.clear();
		lastTokenInCommonTokenAction = null;
		tempCommentBuf = null;
		tmpCommentNode = null;
		tokens.clear();
		jsScriptBlockList.clear();

		taskNodes.clear();
		openHtmlNodes.clear();
		lastTokenInCommonTokenAction = null;
		tempCommentBuf = null;
		tmpCommentNode = null;
		tokens.clear();
		bodyTagStack.clear();
		
		withinCFClient = false;
		withinStaticBlock = false;
	}

	/**
	 * Lookahead access supplied by the subclass: position 0 is the last consumed token and 1, 2,
	 * ... are the upcoming tokens, following the JavaCC convention; every predicate below is built
	 * on it and none of them consumes input.
	 */
	public abstract Token getToken(int pos);

	/**
	 * Stack of nodes opened through jjtreeOpenNodeScopeHelper and popped in jjtreeCloseNodeScope;
	 * its top is the enclosing node that setError, onCommentEnd and getOpenNode fall back to.
	 */
	protected Stack openNodes = new Stack();
	
	/**
	 * Polled by isStopCompilation so an outside caller can end a running parse.
	 */
	private transient CFMLCompilationController compilationController = null;
	private boolean compilationAborted = false;
	
	private boolean isInJavascriptTag = false;

	protected boolean processingHTMLTag = false;

	private boolean onlyParseComponentStart = false;

	int totalLines = 0;

	/**
	 * Counts consecutive errors whose node starts at prevErrorToken; setError uses it to skip a
	 * token that keeps failing and to give up after too many repeats.
	 */
	int errorCountAtToken = 0;

	Token prevErrorToken = null;

	/**
	 * Comment most recently completed by onCommentEnd; each node opened afterwards is offered it
	 * through processCommentBeforeTag.
	 */
	private ASTcfcomment lastParsedComment = null;

	/**
	 * Comments that carry a task priority, appended in parse order; setLastParsedComment
	 * binary-searches this list by start token, which relies on that order.
	 */
	private ArrayList<ASTcfcomment> taskNodes = new ArrayList<ASTcfcomment>();

	/**
	 * HTML tags still waiting for a closing tag, newest at index 0, so closeHTMLNode matches the
	 * innermost open tag of a given name first.
	 */
	private ArrayList<ASTcftag> openHtmlNodes = new ArrayList<ASTcftag>();

	/**
	 * Previous token seen by commonTokenAction in HTML end-token tracking mode; a tag name
	 * arriving right after a "</" token closes the matching open HTML node.
	 */
	private Token lastTokenInCommonTokenAction = null;

	protected StringBuffer tempCommentBuf = null;

	protected ASTcfcomment tmpCommentNode = null;

	/**
	 * Every token passed through commonTokenAction; access is synchronized on the list itself.
	 * disposeTokens sets it to null, so the instance cannot parse again after dispose.
	 */
	ArrayList<Token> tokens = new ArrayList<Token>();

	/**
	 * Script and cfclient blocks in the order their nodes close; block numbers stored in each
	 * entry start at 1 and match getJSScriptBlock.
	 */
	private ArrayList<JSScriptBlockInfo> jsScriptBlockList = new ArrayList<JSScriptBlockInfo>();

	public void setCompilationController(CFMLCompilationController compilationController) {
		this.compilationController = compilationController;
	}
	
	/**
	 * Never returns true: when the controller asks to stop, it marks the parse aborted and throws
	 * AbortParsingException. A call used inside a condition therefore either yields false or
	 * unwinds the whole parse.
	 */
	protected boolean isStopCompilation() {
		boolean stopped = (compilationController != null) && compilationController.isStopCompilation();
		if (stopped) {
			compilationAborted = true;
			throw new AbortParsingException("Parsing failed");
		}
		return false;
	}
	
	public boolean isCompilationAborted() {
		return compilationAborted;
	}
	
	/**
	 * Open hook called by the tree builder for each new node. The start node is registered in the
	 * index first. The helper then sets the node's start token and pushes it on openNodes. Tag
	 * nodes are appended to the index's tag list, which creteDummyExprNode later reads for its
	 * last entry. The QuickFixNode step comes after the helper because it reads the start token
	 * the helper assigned.
	 */
	protected void jjtreeOpenNodeScope(SimpleNode astNode) {
		// JJTSTART is compared directly here. The cast assumes a node with that id is an ASTstart.
		if (astNode.getId() == JJTSTART) {
			index.setStartNode((ASTstart)astNode);
		}
		jjtreeOpenNodeScopeHelper(astNode);
		if (astNode instanceof TagNode) {
			addTagNode((TagNode)astNode);
		}
		processQuickFixNode(astNode);
		astNode.processCommentBeforeTag(getLastParsedComment());
	}
	
	/**
	 * Every runtime call is recorded as a possible call to an undefined function; the entry's
	 * offsets come from the node's start token.
	 */
	private void processQuickFixNode(SimpleNode node) {
		if (node instanceof ASTruntimeCall) {
			addQuickFixableNode(node, QuickFixNode.MISSING_FUNCTION);
		}
	}

	/**
	 * ASTstart is pushed before the token lookup so it stays on the stack even if the lexer fails;
	 * any other node is pushed only after its start token has been set successfully.
	 */
	protected void jjtreeOpenNodeScopeHelper(SimpleNode astNode) {
		astNode.setParser(this);
		boolean nodeAddedToOpenNodes = false;
		if (astNode instanceof ASTstart) {
			openNodes.push(astNode);
			nodeAddedToOpenNodes = true;
		}
		try {
			Token startToken = getToken(1);
			// A tag node whose first lookahead token is pure whitespace is moved forward along the
			// token chain to the first token beginning with "<"; if the chain ends first, the
			// whitespace token is kept.
			if (astNode instanceof TagNode
					&& startToken.image.trim().length() == 0) {
				// Move the start of a tag node past leading whitespace to its '<'
				Token currToken = startToken;
				while (currToken != null && !currToken.image.startsWith("<")) {
					currToken = currToken.next;
				}
				if (currToken != null) {
					startToken = currToken;
				}
			}
			else if (astNode instanceof ASTcomponent) {
				String image = startToken.image;
				int index = image.indexOf("\r\n");
				if (index < 0) {
					index = image.indexOf('\n');
				}
				else {
					index++;
				}
				if (index >= 0 && index + 1 < image.length()) {
					image = image.substring(index+1);
					startToken.image = image;
					startToken.setBeginLine(startToken.getBeginLine()+1);
					startToken.setActualStartColumnOffset(startToken.getActualStartColumnOffset()+index+1);
					startToken.setBeginColumn(0);
				}
			}
			// Records the node under its start line so getNodesOnLine and dispose can reach it.
			Integer linenum = startToken.beginLine;
			addNodeOnLine(linenum,astNode);
			astNode.setStartToken(startToken);
		} catch (TokenMgrError t) {
			if ((this instanceof CFMLParser)) {
				((CFMLParser) this).jjtree.closeNodeScope(astNode, true);
			}
			throw t;
		}
		if (!nodeAddedToOpenNodes) {
			openNodes.push(astNode);
		}
	}

	/**
	 * Close hook, the counterpart of jjtreeOpenNodeScope; it pops openNodes unconditionally, so
	 * every close must follow a matching open. The end token is the last consumed token. Children
	 * are sorted only when a comment was attached, with the node itself acting as comparator.
	 */
	protected void jjtreeCloseNodeScope(SimpleNode astNode) {
		astNode.setEndToken(getToken(0));
		if (astNode.hasCommentNode()) {
			fixChildrenOrder(astNode);
		}
		openNodes.pop();
		if (astNode instanceof ASTcffunction) {
			((ASTcffunction) astNode).fixCommentChildrenInScriptSyntax();
		}
		
		// Record script and cfclient blocks
		if ((astNode instanceof TagNode) ) {
			String tagName = ((TagNode) astNode).getTagName();
			boolean isCFClient = false;
			if (tagName != null) {
				// Decides whether a closing tag starts a script block and sets isCFClient through
				// assignments inside the condition. "cfclient" sets it true. "script" leaves it
				// false, because the first assignment evaluated to false. Any other tag sets it
				// true and is recorded only if isClientCFC holds.
				if ((isCFClient = tagName.equalsIgnoreCase(CFCLIENT_TAG_NAME)) || tagName.equalsIgnoreCase("script")
						|| ((isCFClient = true) && ((TagNode) astNode).isClientCFC())) {
					Token startToken = astNode.getActualStartToken();
					Token endToken = astNode.getClosingToken();
					JSScriptBlockInfo jsScriptInfo = null;
					if (startToken != null) {
						jsScriptInfo = new JSScriptBlockInfo();
						// Blocks are numbered from 1 by list size. When this block is not the
						// first, a previous block whose end line is still negative is closed one
						// line before this block starts; a block starting at 40 closes such a
						// predecessor at 39.
						jsScriptInfo.blockNum = jsScriptBlockList.size() + 1;
						jsScriptInfo.startLine = startToken.getBeginLine();
						if (endToken != null) {
							jsScriptInfo.endLine = endToken.getEndLine();
						}
						jsScriptInfo.isCFClient = isCFClient;
						addJSScriptBlock(jsScriptInfo);
						if (jsScriptInfo.blockNum > 1) {
							JSScriptBlockInfo lastBlock = jsScriptBlockList.get(jsScriptInfo.blockNum - 2);
							if (lastBlock.endLine < 0) {
								lastBlock.endLine = jsScriptInfo.startLine -1;
							}
						}
					}
				}
			}
		}
		
		// Only in HTML end-token tracking mode. A comment child whose start lies after this node's
		// end token, or before its start token, is detached and re-opened and closed through the
		// tree builder, so it lands in whatever scope is currently open. fixCommentNodes is then
		// called on the node with processNestedChildren false.
		if (ParserThreadLocal.isTrackHTMLEndTokens()) {
			if (astNode.hasCommentNode()) {
				if (astNode.getEndToken() != null) {
					if (!(astNode instanceof ASTstart)) {
						ArrayList<ASTcfcomment> commentsToFix = new ArrayList<ASTcfcomment>();
						Token endToken = astNode.getEndToken();
						for (int i = 0; i < astNode.jjtGetNumChildren(); i++) {
							SimpleNode childNode = (SimpleNode) astNode.jjtGetChild(i);
							if ((childNode instanceof ASTcfcomment) && 
									((childNode.getStartToken().compareTo(endToken) > 0) || 
									(childNode.getStartToken().compareTo(astNode.getStartToken()) < 0))) {
								commentsToFix.add((ASTcfcomment) childNode);
							}
						}
						JJTCFMLParserState jjtree = ((CFMLParser) this).getParserState();
						ASTcfcomment commentNode;
						for (int i = 0; i < commentsToFix.size(); i++) {
							commentNode = commentsToFix.get(i);
							astNode.removeChild(commentNode);
							commentNode.parent = null;
							jjtree.openNodeScope(commentNode);
							jjtree.closeNodeScope(commentNode, true);
						}
					}
				}
			}
			if (!(astNode instanceof ASTstart)) {
				fixCommentNodes(astNode, null, true, false);
			}
		}
	}

	/**
	 * Sorts the child array with the node as its own comparator, putting attached comments into
	 * position among the other children.
	 */
	private void fixChildrenOrder(SimpleNode astNode) {
		if (astNode.children != null) {
			Arrays.sort(astNode.children,astNode);
		}
	}

	/**
	 * Convenience overload that walks the whole subtree below the node.
	 */
	protected void fixCommentNodes(SimpleNode node,
			ArrayList<ASTcfcomment> commentNodes) {
		fixCommentNodes(node, commentNodes, true, true);
	}

	/**
	 * Moves each candidate comment under the node if the node's token range contains it, then
	 * repeats for each child with its own copy of the candidate list. The isFirstNode and
	 * processNestedChildren flags limit the depth: with processNestedChildren false, only the node
	 * and its direct children are examined.
	 */
	protected void fixCommentNodes(SimpleNode node,
			ArrayList<ASTcfcomment> commentNodes, boolean isFirstNode,
			boolean processNestedChildren) {
		// Does nothing unless HTML end tokens are tracked; comments and pcdata nodes never receive
		// moved comments.
		if (!ParserThreadLocal.isTrackHTMLEndTokens() || node == null) {
			return;
		}
		if ((node instanceof ASTcfcomment) || (node instanceof ASTpcdata)) {
			return;
		}
		ArrayList<SimpleNode> childNodes = node.getAllChildNodes();
		// Without an explicit list, the candidates are the node's own direct comment children.
		if (commentNodes == null) {
			commentNodes = new ArrayList<ASTcfcomment>();
			if (childNodes != null) {
				for (int i = 0; i < childNodes.size(); i++) {
					if (childNodes.get(i) instanceof ASTcfcomment) {
						commentNodes.add((ASTcfcomment) childNodes.get(i));
					}
				}
			}
		}
		for (int i = 0; i < commentNodes.size(); i++) {
			fixCommentNode(node, commentNodes.get(i));
		}
		if (!isFirstNode && !processNestedChildren) {
			return;
		}
		if (childNodes == null || childNodes.size() == 0) {
			return;
		}
		ArrayList<ASTcfcomment> tmpCommentNodes = null;
		for (int i = 0; i < childNodes.size(); i++) {
			tmpCommentNodes = new ArrayList<ASTcfcomment>(commentNodes);
			fixCommentNodes(childNodes.get(i), tmpCommentNodes, false,
					processNestedChildren);
		}
	}

	/**
	 * Containment is strict: the node must start before the comment and end after the comment's
	 * start. A node without an end token uses its start token as its end and so can never contain
	 * a comment. A comment already under the node is left where it is; otherwise it is detached
	 * from its previous parent and inserted here.
	 */
	private void fixCommentNode(SimpleNode node, ASTcfcomment commentNode) {
		if (node == commentNode) {
			return;
		}
		Token startToken = node.getActualStartToken();
		Token endToken = node.getActualEndToken();
		if (endToken == null) {
			endToken = startToken;
		}
		if (startToken == null || endToken == null) {
			return;
		}
		Token commentStartToken = commentNode.getActualStartToken();
		commentNode.getActualEndToken();
		if (startToken.compareTo(commentStartToken) < 0&& endToken
				.compareTo(commentStartToken) > 0) {
			if (commentNode.getParentNode() == node) {
				return;
			}
			SimpleNode commentParent = commentNode.getParentNode();
			if (commentParent != null) {
				commentParent.removeChild(commentNode);
			}
			node.insertChildNode(commentNode);
		}
	}
	
	private void fixPCDataCommentOrder(ASTpcdata pcData) {
		JJTCFMLParserState jjtree = ((CFMLParser) this).getParserState();
		SimpleNode currNode = (SimpleNode) jjtree.peekNode();
		if (currNode != pcData) {
			return;
		}
		SimpleNode prevNode = null;
		try {
			prevNode = (SimpleNode) jjtree.peekNode(1);
		}
		catch(Exception e){
			return;
		}
		if (prevNode == null) {
			return;
		}
		if (!(prevNode instanceof ASTcfcomment)) {
			return;
		}
		if (prevNode.compare(prevNode, pcData) > 0) {
		}
	}

	/**
	 * Accepts every name in this class, so isStartTag treats any CFTAG token as a tag, and the
	 * CFTAG case of isTrivialAngleBracket never applies.
	 */
	public boolean isKnownTagName(String image) {
		return true;
	}

	/**
	 * A name counts as HTML unless it is null, a CFML tag according to Utils, or starts with "cf_"
	 * in any case, so "div" is HTML while "cf_widget" is not. As a side effect, processingHTMLTag
	 * is set only for HTML names that do not start with "<"; while it is set, addParserError
	 * records nothing.
	 */
	public boolean isHtmlTagName(String image) {
		boolean htmlTag = true;
		if (image == null) {
			htmlTag = false;
		}
		else if (Utils.isCFMLTag(image)) {
			htmlTag = false;
		}
		else if (image.toLowerCase().startsWith("cf_")) {
			htmlTag = false;
		}
		if (image == null || image.startsWith("<") || !htmlTag) {
			processingHTMLTag = false;
		}
		else {
			processingHTMLTag = true;
		}
		return htmlTag;
	}

	/**
	 * True only when the next token is "function" and the token after it is not "(": "function
	 * foo(" gives true, "function(" gives false.
	 */
	boolean isNotFunctionDefinition() {
		Token t1 = getToken(1);
		Token t2 = getToken(2);
		if (t1.image.equalsIgnoreCase("function")) {
			if (!t2.image.equalsIgnoreCase("(")) {
				return true;
			}

		}
		return false;
	}

	/**
	 * Builds a binary operator from the two nearest non-comment nodes on the tree builder's stack.
	 * Comments popped on the way are pushed back first, so they end up beneath the operator. The
	 * first operand popped becomes child 1 (right) and the second becomes child 0 (left). For a
	 * stack a, comment, b, the result is op(a, b) above the comment.
	 */
	@SuppressWarnings("unchecked")
	void createOperator(JJTCFMLParserState jjtree, Token t, int id, Class type) {

		ASToperator op = new ASToperator(id);
		// Comment nodes on the stack are kept aside while collecting the two operands
		ArrayList<SimpleNode> comments = new ArrayList<SimpleNode>();
		ArrayList<SimpleNode> operands = new ArrayList<SimpleNode>();

		try{
			while (operands.size() < 2) { 
				SimpleNode node = (SimpleNode) jjtree.popNode();
				if (node instanceof ASTcfcomment)
					comments.add(node);
				else {
					operands.add(node);
				}
			}
			for (int i = 0; i < comments.size(); i++) {
				jjtree.pushNode(comments.get(i));
			}

			op.jjtAddChild(operands.get(0), 1);
			op.jjtAddChild(operands.get(1), 0);

			op.setOperator(t, id, type);
			jjtree.pushNode(op);
			op.setStartToken(t);
		}catch (Exception e) {}
	}

	/**
	 * The next* predicates compare only token kinds at fixed lookahead positions and never consume
	 * input.
	 */
	protected boolean nextTokenAny(int t1, int t2) {
		Token t = getToken(1);
		if (t.kind == t1 || t.kind == t2) {
			return true;
		}
		return false;
	}

	protected boolean next2Tokens(int t1, int t2) {
		if (getToken(1).kind == t1 && getToken(2).kind == t2) {
			return true;
		}
		return false;
	}

	protected boolean next3Tokens(int t1, int t2, int t3) {
		if (getToken(1).kind == t1 && getToken(2).kind == t2
				&& getToken(3).kind == t3) {
			return true;
		}
		return false;
	}

	protected boolean nextToken(int t1) {
		if (getToken(1).kind == t1) {
			return true;
		}
		return false;
	}

	public boolean isInterface() {
		if (index.getModuleAttribute() == CF_INTERFACE) {
			return true;
		}
		return false;
	}
	
	/**
	 * For a double-quoted string image, any "}" gives +1, checked before "{" which gives -1, so
	 * "a{b}" gives +1. Strings outside double quotes give 0.
	 */
	public int getJavaBracesExtraCountInStrings(String image, boolean dQuotes) {
		if (dQuotes) {
			if (image.contains("}")) {
				return 1;
			}
			else if (image.contains("{")) {
				return -1;
			}
		}
		return 0;
	}
	

	 /**
	  * Inside a comment, only the first line and lines containing "//" are checked after trimming;
	  * the first such line ending in "{" gives -1 and one ending in "}" gives +1. "// open {"
	  * gives -1.
	  */
	 public int getJavaBracesExtraCountInComment(String image, boolean inComment) {
		 if (inComment) {
			 int i = 0;
			 for (String str  : image.split("\n")) {
				 str = str.trim();
				 if (i++ == 0 || str.contains("//")) {
					 if (str.endsWith("{")) {
						 return -1;
					 }
					 else if (str.endsWith("}")) {
						 return 1;
					 }
				 }
			 }
		 }
		 return 0;
	 }
	 
	 public int getJavaBracesExtraCountInMultiLineComment(String image, boolean inComment) {
		 if (inComment) {
			 for (String str  : image.split("\n")) {
				 str = str.trim();
				 if (str.contains("*/")) {
					 return 0;
				 }
				 if (str.endsWith("{")) {
					 return -1;
				 }
				 else if (str.endsWith("}")) {
					 return 1;
				 }
			 }
		 }
		 return 0;
	 }
	
	 /**
	  * True when the attribute list holds a "type" attribute whose value is a literal with first
	  * token "java" in any case, as in a function declared with type="java".
	  */
	 public boolean isJavaFunction(Node n)
	 {
		 if (n instanceof ASTexprlist)
		 {
			 ASTexprlist node = (ASTexprlist)n;
			 List<SimpleNode> children = node.getAllChildNodes();
			 if (children != null) {
				 for (Node child : children)
				 {
					 if (child instanceof ASTtagAttribute)
					 {
					 	ASTtagAttribute tagAtr = (ASTtagAttribute)child;
					 	String attrName = tagAtr.getName();
					 	if (attrName.equalsIgnoreCase("type"))
					 	{
					 		Node typeNode = tagAtr.getAttributeValueNode();
					 		if (typeNode instanceof ASTliteral)
					 		{
					 			ASTliteral literalNode = (ASTliteral)typeNode;
					 			String type = (String)literalNode.tokens.get(0);
					 			if (type.equalsIgnoreCase("java"))
					 				return true;
					 		}
					 	}
					 }
				 }
			 }
		 }
		 return false;
	 }
	

	/**
	 * The following exception types only carry the offending token to ParseException, so the
	 * caller can tell the kind of failure by the class.
	 */
	public static class MissingNameException extends ParseException {
		MissingNameException(Token t) {
			super(t);
		}
	}
	public static class StartOctothorpeMissingException extends ParseException {
		StartOctothorpeMissingException(Token startToken) {
			super(startToken);
		}
	}
	public static class EndOctothorpeMissingException extends ParseException {
		EndOctothorpeMissingException(Token startToken) {
			super(startToken);
		}
	}	
		
	public boolean isWithinStaticBlock(){
		return withinStaticBlock;
	}
	
	public void setWithinStaticBlock(boolean flag){
		withinStaticBlock = flag;
	}
	
	public boolean supportStatic(){
		return supportStatic;
	}
	
	public void setSupportStatic(boolean flag){
		supportStatic = flag;
	}
	
	/**
	 * Upper-cases the next token image, so "Public" and "public" both count as access modifiers.
	 */
	boolean isAccessModifier() {
		Token t1 = getToken(1);
		String modStr = t1.image.toUpperCase();
		if (modStr.equals("PUBLIC") || modStr.equals("PRIVATE")
				|| modStr.equals("REMOTE") || modStr.equals("PACKAGE")) {
			return true;
		}
		return false;
	}

	/**
	 * True while any body tag pushed by pushBodyTag is still open.
	 */
	public boolean isBodyTag() {
		return !(bodyTagStack.empty());
	}

	protected Stack bodyTagStack = new Stack();

	private Token firstToken;

	/**
	 * pushBodyTag and popBodyTag must be paired; popping an empty stack throws
	 * CompilerInternalException.
	 */
	protected void pushBodyTag(Token t) {
		bodyTagStack.push(t);
	}

	protected void popBodyTag() {
		if (bodyTagStack.empty()) {
			throw new CompilerInternalException(bodyTagStack);
		}
		bodyTagStack.pop();
	}

	/**
	 * Matches "<" or "</" followed by a token of the given built-in kind and records that token as
	 * the last known tag start.
	 */
	protected boolean isBuiltinTag(int builtinKind) {
		int kind = getToken(1).kind;

		// Token kinds STAGO and ETAGO are the tag-opening tokens tested by isStartTag and isEndTag. A
		// builtin tag is recognised after either of them.
		if (kind != STAGO && kind != ETAGO)
			return false;

		Token t2 = getToken(2);

		if (t2.kind == builtinKind) {
			lastKnownTagStart = t2;
			return true;
		}

		return false;
	}

	/**
	 * Matches "<" followed by a CFTAG token with a known name; with isKnownTagName accepting every
	 * name, any CFTAG qualifies.
	 */
	protected boolean isStartTag() {
		if (getToken(1).kind == STAGO) {
			Token t2 = getToken(2);
			if (t2.kind == CFTAG && isKnownTagName(t2.image)) {
				lastKnownTagStart = t2;
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches "</" followed by a CFTAG token; whether that name counts depends on
	 * isValidTagInJavaScript.
	 */
	protected boolean isEndTag() {

		if (getToken(1).kind == ETAGO) {
			
			Token t2 = getToken(2);
			
			String tagName = t2.image;
			if (t2.kind == CFTAG) {
				return isValidTagInJavaScript(t2);
			}
		}
		return false;
	}

	/**
	 * A tag is said to be "orphan" if it has no token the end of which matches
	 * the current node being parsed - currently implemented for CFIF, CFELSE,
	 * CFELSEIF, CFTRY, CFCATCH and CFFUNCTION tags NOTE: for the purpose of
	 * parsing the current node is the top node in the jjtree, i.e., a the start
	 * tag is matched with its corresponding end tag only if the end tag occurs
	 * after this start tag has been parsed. Thus in case of a the pattern
	 * '<cfif>A<cfelse>B</cfif>', when the parser parses <cfelse>, the topnode
	 * is <if> node and thus <cfelse> is recorded as orphan tag even though
	 * there is a </cfif> later in the code
	 */

	protected boolean isOrphanTag(JJTCFMLParserState jjtree) {
		try {
			Token t1 = getToken(1);
			Token t2 = getToken(2);
			SimpleNode openNode;
			try {
				openNode = (SimpleNode) openNodes.peek();
			} catch (EmptyStackException ex) {
				openNode = null;
			}
			if (t1.kind == STAGO) {
				switch (t2.kind) {
				case CFELSEIF:
				case CFELSE:
					if (openNode == null || openNode.getStartToken().kind != CFIF && openNode.getStartToken().kind != CFELSEIF) {
						throw new InvalidTagNestingException(t2,"CFIF");
					}
					break;
				case CFCATCH:
				case CFFINALLY:
					if (openNode == null || openNode.id != JJTCFTRY) {
						throw new InvalidTagNestingException(t2,"CFTRY");
					}
					break;
				case CFARGUMENT:
					if (openNode == null || openNode.id != JJTCFFUNCTION) {
						throw new InvalidTagNestingException(t2,"CFFUNCTION");
					}
					break;
				}
			}
		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * Tags such as <TAG MSG="Null pointer exception on field # #.FIRST NAME#.">
	 * 2 angle bracket that are not really for CF tags, so handle accordingly
	 */
	protected boolean isTrivialAngleBracket() {
		// True when "<" or "</" is followed by a token that cannot start a tag (text, "#", another
		// bracket, end of input), so expressions such as "a < b" inside page text are not parsed
		// as tags.
		Token t1 = getToken(1);
		if (t1.kind != STAGO && t1.kind != ETAGO) {
			return false;
		}
		Token t2 = getToken(2);
		int kind = t2.kind;
		return kind == MISC_HTML_ELEMENT || kind == PCDATA || kind == HASHMARK
				|| kind == ESCAPED_HASHMARK || kind == STAGO
				|| kind == ETAGO || kind == EOF ||

				((kind == CFTAG) && !isKnownTagName(t2.image));
	}

	/**
	 * Outside a JavaScript block any known name counts. Inside one, only CFML tags, "cf_" custom
	 * tags and the exact lowercase "script" count, so other HTML tags inside the script are left
	 * as text.
	 */
	private boolean isValidTagInJavaScript(Token t) {

		if (t.kind == CFTAG) {
			if (isInJavascriptTag == false) {
				return isKnownTagName(t.image);
			} else if (Utils.isCFMLTag(t.image) || t.image.equals("script")
					|| t.image.toLowerCase().startsWith("cf_")) {
				return true;
			} else {
				return false;
			}
		}

		return false;
	}

	public static boolean isValidSimpleIdentifier(Token t) {
		return isValidSimpleIdentifier(t.image);
	}

	/**
	 * Uses the Java identifier rules: "_x1" is accepted and "1x" is not; a null image gives false.
	 */
	public static boolean isValidSimpleIdentifier(String image) {
		if (image == null)
			return false;

		boolean result = Character.isJavaIdentifierStart(image.charAt(0));

		for (int i = 1; result && i < image.length(); i++) {
			result &= Character.isJavaIdentifierPart(image.charAt(i));
		}

		return result;
	}

	/**
	 * Matches "final" followed at position 2 by a var declaration or by "[" or "{" starting a
	 * destructuring pattern.
	 */
	protected boolean isFinalVarDeclaration() {
		if (getToken(1).kind != FINAL) {
			return false;
		}
		if (isVarDeclaration(2) || isDestructuringStart(2)) {
			return true;
		}
		return false;
	}

	/**
	 * Compares the exact lowercase images "var" and "final var", unlike the case-insensitive
	 * checks nearby.
	 */
	protected boolean isLocalLValDeclaration(Token token) {
		if (token != null
				&& (token.image.equals("var") || token.image.equals("final var"))) {
			return true;
		}
		return false;
	}

	protected boolean isSimpleFinalVarDeclaration() {
		if (getToken(1).kind != FINAL) {
			return false;
		}
		if (isSimpleVarDeclaration(2)) {
			return true;
		}
		return false;
	}

	/**
	 * "var" in any case at the given position, followed by an identifier or "null";
	 * isVarDeclaration below also allows "[" or "{" to start a destructuring pattern.
	 */
	protected boolean isSimpleVarDeclaration(int token) {
		if (getToken(token).image.equalsIgnoreCase("var")) {
			Token t2 = getToken(token+1);
			if (t2.kind == Variable || t2.image.equalsIgnoreCase("null")) {
				return true;
			}
		}
		return false;
	}

	protected boolean isVarDeclaration(int token) {
		if (getToken(token).image.equalsIgnoreCase("var")) {
			Token t2 = getToken(token + 1);
			if (t2.kind == Variable || t2.kind == LEFT_BRACKET || t2.kind == OPEN_BRACE
					|| t2.image.equalsIgnoreCase("null")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches an identifier followed by two separate colon tokens, as in "Name::member";
	 * isStaticAccessor does the same but turns any lookahead failure into false.
	 */
	protected boolean isStaticVarReference() {
		if (getToken(1).kind != Variable) {
			return false;
		}
		Token t2 = getToken(2);
		if (t2.kind != COLON) {
			return false;
		}
		if (getToken(3).kind != COLON) {
			return false;
		}
		return true;
	}

	protected boolean isVariable(int token) {
		Token t = getToken(token);
		if (t.kind == Variable || t.image.equalsIgnoreCase("null")) {
			return true;
		}
		return false;
	}

	/**
	 * Only when static support is on: "static" followed by "=", "{", "[", "(", or by "final" plus
	 * a destructuring opener at position 3.
	 */
	protected boolean isStaticDestructuringOrBlock(){
		if (!supportStatic()) {
			return false;
		}
		Token t1 = getToken(1);
		if (!t1.image.equalsIgnoreCase("static")) {
			return false;
		}
		Token t2 = getToken(2);
		int tokenKind = t2.kind;
		return (tokenKind == ASSIGN || tokenKind == OPEN_BRACE ||
				tokenKind == LEFT_BRACKET || tokenKind == OPEN_PARENTHESIS ||
				(tokenKind == FINAL && isDestructuringStart(3)));  
	}

	protected boolean isStaticAccessor() {
		try {
			if (getToken(1).kind != Variable) {
				return false;
			}
			if (getToken(2).kind != COLON) {
				return false;
			}
			if (getToken(3).kind != COLON) {
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	protected boolean isDestructuringStart(int token) {
		Token t = getToken(token);

		if (t.kind == LEFT_BRACKET || t.kind == OPEN_BRACE) {
			return true;
		}
		return false;
	}
	
	/**
	 * "$" directly followed by "{" or a closure brace marks a case-sensitive struct literal.
	 */
	protected boolean isCaseSensitiveStruct() {
		Token t1 = getToken(1);
		Token t2 = getToken(2);
		if (t1.image.equals("$")
				&& (t2.kind == OPEN_BRACE || t2.kind == CLOSURE_OPEN_BRACE)
				) {
			return true;
		}
		return false;
	}


	/**
	 * When i is 0, token 1 must be kind FINAL and the check starts at token 2. Otherwise the check
	 * starts at token i. In both cases t1 must be "var" followed by kind LEFT_BRACKET or OPEN_BRACE.
	 */
	protected boolean isLocalDeStructuringAssignment(int i) {
		// The position arithmetic places t1 at token 2 when i is 0 (after "final") and at token i
		// otherwise; t3 to t5 follow it. An array pattern needs "[" then ",", an identifier or
		// ".". A struct pattern needs "{" then identifier plus ":", ",", "}" or "=" not followed
		// by an identifier, or "{" then "," plus identifier or ",". Struct patterns are refused
		// when t5 is for, while or do. "var {a, b} = s" matches.
		int k = 0;
		if (i == 0) {
			k = i + 1;
			Token t0 = getToken(k);
			if (t0.kind != FINAL) {
				return false;
			}
		} else {
			k = i - 1;
		}
		k++;
		Token t1 = getToken(k);
		k++;
		Token t2 = getToken(k);
		if (!(t1.kind == Variable && t1.image.equalsIgnoreCase("var")
				&& (t2.kind == LEFT_BRACKET || t2.kind == OPEN_BRACE))) {
			return false;
		}

		k++;
		Token t3 = getToken(k);
		k++;
		Token t4 = getToken(k);
		k++;
		Token t5 = getToken(k);

		return ((t2.kind == LEFT_BRACKET) && ((t3.kind == COMMA)
				|| (t3.kind == Variable)
				|| (t3.kind == DOT)))
				|| ((t5.kind != FOR_STMT)
						&& (t5.kind != WHILE_STMT)
						&& (t5.kind != DO_STMT)
						&& (((t2.kind == OPEN_BRACE) && (t3.kind == Variable)
								&& ((t4.kind == COLON) || (t4.kind == ASSIGN && t5.kind != Variable)
										|| (t4.kind == COMMA) || (t4.kind == CLOSE_BRACE)))
								|| ((t2.kind == OPEN_BRACE) && (t3.kind == COMMA)
										&& ((t4.kind == Variable) || (t4.kind == COMMA)))));
	}

	/**
	 * Returns "-" followed by the modifier words run together, with no separators. "final static
	 * var [" gives "-finalstaticvar", "static [" gives "-static", and a bare "[" or "({" gives
	 * "-". No match gives an empty string. The three-word checks come before the two-word ones, so
	 * the longest modifier sequence wins.
	 */
	@SuppressWarnings("unused")
	protected String isDeStructuringAssignment() {
		StringBuilder sb = new StringBuilder();
		String SEPARATOR = "-";
		Token t1 = getToken(1);
		Token t2 = getToken(2);
		Token t3 = getToken(3);
		Token t4 = getToken(4);
		Token t5 = getToken(5);
		if ((t1.kind == LEFT_BRACKET)
				|| ((t1.kind == OPEN_PARENTHESIS) && (t2.kind == OPEN_BRACE))) {
			return SEPARATOR;
		} else if ((t1.kind == FINAL) && (t2.image.equalsIgnoreCase("static"))
				&& (t3.kind == Variable && t3.image.equalsIgnoreCase("var")
				&& ((t4.kind == LEFT_BRACKET) || (t4.kind == OPEN_PARENTHESIS && t5.kind == OPEN_BRACE)))) {
			return sb.append(SEPARATOR).append("final").append("static")
					.append("var").toString();
		} else if ((t2.kind == FINAL) && (t1.image.equalsIgnoreCase("static"))
				&& (t3.kind == Variable && t3.image.equalsIgnoreCase("var")
				&& ((t4.kind == LEFT_BRACKET) || (t4.kind == OPEN_PARENTHESIS && t5.kind == OPEN_BRACE)))) {
			return sb.append(SEPARATOR).append("static").append("final")
					.append("var").toString();
		} else if ((t1.kind == FINAL) && (t2.image.equalsIgnoreCase("static"))
				&& ((t3.kind == LEFT_BRACKET) || (t3.kind == OPEN_PARENTHESIS && t4.kind == OPEN_BRACE))) {
			return sb.append(SEPARATOR).append("final").append("static")
					.toString();
		} else if ((t2.kind == FINAL) && (t1.image.equalsIgnoreCase("static"))
				&& ((t3.kind == LEFT_BRACKET) || (t3.kind == OPEN_PARENTHESIS && t4.kind == OPEN_BRACE))) {
			return sb.append(SEPARATOR).append("static").append("final")
					.toString();
		} else if ((t1.kind == FINAL) && (t2.kind == Variable)
				&& (t2.image.equalsIgnoreCase("var"))
				&& ((t3.kind == LEFT_BRACKET) || (t3.kind == OPEN_PARENTHESIS && t4.kind == OPEN_BRACE))) {
			return sb.append(SEPARATOR).append("final").append("var")
					.toString();
		} else if (t1.image.equalsIgnoreCase("static")
				&& ((t2.kind == LEFT_BRACKET) || (t2.kind == OPEN_PARENTHESIS && t3.kind == OPEN_BRACE))) {
			return sb.append(SEPARATOR).append("static").toString();
		} else if ((t1.kind == FINAL) && ((t2.kind == LEFT_BRACKET)
				|| (t2.kind == OPEN_PARENTHESIS && t3.kind == OPEN_BRACE))) {
			return sb.append(SEPARATOR).append("final").toString();
		}
		else if ((t1.kind == Variable) && (t1.image.equalsIgnoreCase("var"))
				&& ((t2.kind == LEFT_BRACKET)
				|| (t2.kind == OPEN_PARENTHESIS && t3.kind == OPEN_BRACE))) {
			return sb.append(SEPARATOR).append("var").toString();
		}
		else {
			return "";
		}

	}

	/**
	 * When i is 0, token 1 must be the given modifier image; "final" is matched by token kind FINAL
	 * instead. Otherwise the check starts at token i.
	 */
	protected boolean isDestructuringAssignment(int i, String image) {
		// When i is 0 the modifier image is matched with case-sensitive equals, except for
		// "final", which is matched by kind; t1 is then token 2. For "static [a, b] = arr", t1 is
		// "[", t2 is identifier a and t3 is ",", so the array pattern matches. Struct patterns are
		// refused before a for, while or do token.
		int k = 0;
		if (i == 0) {
			k = i + 1;
			Token t0 = getToken(k);
			if (image.equals("final")) {
				if (t0.kind != FINAL) {
					return false;
				}
			} else {
				if (!t0.image.equals(image)) {
					return false;
				}
			}

		} else {
			k = i - 1;
		}
		k++;
		Token t1 = getToken(k);
		if (t1.kind != LEFT_BRACKET && t1.kind != OPEN_BRACE) {
			return false;
		}
		k++;
		Token t2 = getToken(k);
		k++;
		Token t3 = getToken(k);
		k++;
		Token t4 = getToken(k);

		return ((t1.kind == LEFT_BRACKET) && ((t2.kind == COMMA)
				|| (t2.kind == Variable && (t3.kind == ASSIGN || t3.kind == COLON
						|| t3.kind == COMMA || t3.kind == LEFT_BRACKET)) || (t2.kind == DOT)))
				|| ((t4.kind != FOR_STMT) && (t4.kind != WHILE_STMT) && (t4.kind != DO_STMT)
						&& (((t1.kind == OPEN_BRACE) && (t2.kind == Variable)
								&& ((t3.kind == COLON) || (t3.kind == COMMA) || (t3.kind == CLOSE_BRACE)))
								|| ((t1.kind == OPEN_BRACE) && (t2.kind == COMMA)
										&& ((t3.kind == Variable) || (t3.kind == COMMA)))));
	}

	/**
	 * "$" followed by "[" marks a case-sensitive ordered struct; the positional variant below
	 * accepts "{", "[" or a closure brace after the "$".
	 */
	protected boolean isCaseSensitiveOrderedStruct() {
		Token t1 = getToken(1);
		Token t2 = getToken(2);
		if (t1.image.equals("$") && (t2.kind == LEFT_BRACKET)) {
			return true;
		}
		return false;
	}

	protected boolean isCaseSensitiveOrOrderedStruct(int pos) {
		Token token = getToken(pos);
		if (token.image.equals("$")
				&& ((getToken(pos + 1).kind == OPEN_BRACE || getToken(pos + 1).kind == LEFT_BRACKET || getToken(pos + 1).kind == CLOSURE_OPEN_BRACE))) {
			return true;
		}
		return false;
	}

	protected boolean isInitializer(int pos) {
		Token token;
		if ((token = getToken(pos)).kind == OPEN_BRACE
				|| token.kind == LEFT_BRACKET
				|| token.kind == CLOSURE_OPEN_BRACE) {
			return true;
		}
		return false;
	}

	/**
	 * A listed keyword, or the word "else", directly followed by "=" is being assigned to and so
	 * is parsed as a variable name, as in "default = 1".
	 */
	protected boolean isReservedKeywordAsVariable() {
		Token t1 = getToken(1);
		boolean isValidToken = false;
		switch (t1.kind) {

		case INTERFACE:
		case CFRETURN:
		case CFELSE:
		case CFFINALLY:
		case CFIMPORT:
		case CFSWITCH:
		case ELSE_STMT:
		case IF_STMT:
		case FOR_STMT:
		case WHILE_STMT:
		case DO_STMT:
		case SWITCH_STMT:
		case BREAK_STMT:
		case CONTINUE_STMT:
		case IMPORT_STMT:
		case CFIMPORT_STMT:
		case CASE_SUBSTMT:
		case DEFAULT_SUBSTMT:
		case PROCESSINGDIRECTIVE_STMT:
		case IN:
		case FINALLY:
		case RETURN:
		case TRY_STMT:
		case CATCH_STMT:
		case TRUE:
		case FALSE:
		case FINAL:
		case ABSTRACT:
		case PARAMETEREXISTS:
		case PRESERVESINGLEQUOTES:
		case QUOTEDVALUELIST:
		case VALUELIST:
		case FUNCTION:
			isValidToken = true;
			break;
		default:
			isValidToken = false;
			break;
		}

		if (isValidToken || t1.image.equalsIgnoreCase("else")) {
			Token t2 = getToken(2);
			if (t2.kind == ASSIGN) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Create ASTtagAttribute with attribute name and its constant value
	 * Adds newly created node to exprList @ "i" position
	 */
	ASTtagAttribute createASTTagAttribute(ASTexprlist exprList,
			String attrName,
			Token attrValue, int i) {
		// The attribute name is carried by a fresh kind-0 token; the value token is stored as a
		// constant and the attribute is placed in the list at index i.
		ASTtagAttribute tagAttribute;

		tagAttribute = new ASTtagAttribute(JJTTAGATTRIBUTE);
		Token keyword = Token.newToken(0);
		keyword.image = attrName;
		tagAttribute.setName(keyword);
		tagAttribute.setConstantValue(attrValue);
		exprList.jjtAddChild(tagAttribute, i);

		return tagAttribute;
	}

	/**
	 * Wraps a plain string value in a kind-0 token and delegates to the Token overload.
	 */
	ASTtagAttribute createASTTagAttribute(ASTexprlist exprList, String attrName,
			String attrValue, int i) {
		Token attrValueToken = Token.newToken(0);
		attrValueToken.image = attrValue;
		return createASTTagAttribute(exprList, attrName, attrValueToken, i);
	}
	@SuppressWarnings("unchecked")
	ASTtagAttribute createASTTagAttribute(ASTexprlist exprList, Map metadata, ASTparameterDefinition paramdef, int i) {
		Iterator iter = metadata.entrySet().iterator();
		ASTtagAttribute firstAttribute = null;
		while(iter.hasNext())
		{
			boolean parameterHint = false;
			Map.Entry element = (Map.Entry)iter.next();
			String key = (String)element.getKey();
			if (key.length()>=2)
				key = key.substring(1);
			String value = (String)element.getValue();


			if (paramdef != null) {
				Node[] args = paramdef.getChildren();
				for (int j = 0; j < args.length; j++){
					ASTcfargument arg = (ASTcfargument)args[j];
					if (arg.paramName.equalsIgnoreCase(key)) {
						iter.remove();
						if (arg.attrList != null) {
							createASTTagAttribute(arg.attrList,
									"hint",
									value,
									arg.attrList.children == null ? 0 : arg.attrList.children.length);
							parameterHint = true;
							break;
						}
					}
				}
			}
			if (!parameterHint) {
				ASTtagAttribute attribute = createASTTagAttribute(exprList,
						key,
						value,
						i++);
				if (firstAttribute == null) {
					firstAttribute = attribute;
				}
			}
		}
		return firstAttribute;
	}	
	

	void createASTTagAttribute(ASTexprlist exprList, String attrName,
			ExprNode attrValue, int i) {

		ASTliteral attrValueltr = null;
		// A literal is used directly, and a bare yes or no identifier is turned into a literal;
		// any other expression is rejected with a ParseException, because only constant values can
		// be stored.
		if (attrValue instanceof ASTliteral) {
			attrValueltr = (ASTliteral) attrValue;
		} else if ("yes".equalsIgnoreCase(attrValue.getStartToken().image)
				|| "no".equalsIgnoreCase(attrValue.getStartToken().image)) {
			/*
			 * Handle Case for funtion being called inside cfscript 
			 * and any attribute requires a character e.g yes/no
			 * and they pass yes/no as a string
			 */
			attrValueltr = new ASTliteral(attrValue.getStartToken().image, attrValue);
		} else {
			throw new ParseException("Unsupported variable " + attrValue.getStartToken().image);
		}

		ASTtagAttribute tagAttribute = new ASTtagAttribute(JJTTAGATTRIBUTE);
		Token keyword = Token.newToken(0);
		keyword.image = attrName;
		tagAttribute.setName(keyword);
		// The literal is evaluated to a string and stored as a constant token value, so the
		// attribute carries text rather than an expression.
		String attrValueString = EvaluateEngine._String(attrValueltr);
		Token attrValueToken = Token.newToken(0);
		attrValueToken.image = attrValueString;
		tagAttribute.setConstantValue(attrValueToken);
		exprList.jjtAddChild(tagAttribute, i);
	}	

	
	/**
	 * Builds an expression statement that calls the generated IIFE function under the current
	 * counter value without incrementing it. It therefore refers to the name produced by the most
	 * recent createIIFEDefinitionNode. The call is stored as the "EXPR" attribute.
	 */
	protected ASTcfscriptStatement createIIFEInvocationNode(ASTfuncparams params) {
		//CFScript
		Token callStartToken = Token.newToken(0);
		String functionName = IIFE_UDF_FUNCTION+IIFE_FUNCTION_COUNT;
		ASTruntimeCall astRuntimeCall = new ASTruntimeCall(functionName, callStartToken);
		astRuntimeCall.setArguments(params);
		astRuntimeCall.setSimpleReference(true);
		callStartToken.image = functionName;
		astRuntimeCall.setStartToken(callStartToken);
		astRuntimeCall.setParser(this);
		astRuntimeCall.setType(Objects.class);
		Token varRef = new Token();
		varRef.image = functionName;
		VariableReference variableReference = new ASTsimpleVariableReference(varRef);
		variableReference.jjtSetParent(astRuntimeCall);
		variableReference.parser = this;
		astRuntimeCall.setStem(variableReference);
		ASTcfscriptStatement scriptStamentNode = new ASTcfscriptStatement(JJTCFSCRIPTSTATEMENT);
		scriptStamentNode.parser = this;
		scriptStamentNode.setStatementType(ASTcfscriptStatement.EXPRESSION);
		scriptStamentNode.setNamedAttribute("EXPR", astRuntimeCall);
		return scriptStamentNode;
	}

	/**
	 * Same call as createIIFEInvocationNode but returned bare and flagged as an IIFE, for use
	 * where an expression rather than a statement is needed.
	 */
	protected ASTruntimeCall createIIFEExpressionNode(ASTfuncparams params) {
		//CFScript
		Token callStartToken = Token.newToken(0);
		String functionName = IIFE_UDF_FUNCTION+IIFE_FUNCTION_COUNT;
		ASTruntimeCall astRuntimeCall = new ASTruntimeCall(functionName, callStartToken);
		astRuntimeCall.setArguments(params);
		astRuntimeCall.setSimpleReference(true);
		callStartToken.image = functionName;
		astRuntimeCall.setStartToken(callStartToken);
		astRuntimeCall.setParser(this);
		astRuntimeCall.setType(Objects.class);
		Token varRef = new Token();
		varRef.image = functionName;
		VariableReference variableReference = new ASTsimpleVariableReference(varRef);
		variableReference.jjtSetParent(astRuntimeCall);
		variableReference.parser = this;
		astRuntimeCall.setStem(variableReference);
		astRuntimeCall.setIIFE(true);
		return astRuntimeCall;
	}	
	
	/**
	 * Increments the shared counter first and builds the assignment statement "_invokeIIFE<n> =
	 * function", with the "=" token as its subtype. Calls built afterwards by the invocation
	 * builders use the same n.
	 */
	protected ASTcfscriptStatement createIIFEDefinitionNode(ASTcffunction function) {
		String functionName = IIFE_UDF_FUNCTION+(++IIFE_FUNCTION_COUNT);
		com.adobe.editor.cfml.parser.generated.Token t = new com.adobe.editor.cfml.parser.generated.Token();
		t.image = "=";
		com.adobe.editor.cfml.parser.generated.Token iifeToken = new com.adobe.editor.cfml.parser.generated.Token();
		iifeToken.image = functionName;
		VariableReference lvar = VariableReference.createSimpleReference(iifeToken, null,this);
		ASTcfscriptStatement astStatement = new ASTcfscriptStatement(JJTCFSCRIPTSTATEMENT);
		astStatement.setStmtSubType(t);
		astStatement.parser = this;
		astStatement.setStatementType(ASTcfscriptStatement.ASSIGNMENT);
		astStatement.setNamedAttribute("LVAL", lvar);
		astStatement.setNamedAttribute("RVAL", function);
		return astStatement;
	}	

	/**
	 * Replaces the elvis operator with a call to _isDefinedElvis, passing the
	 * reconstructed text of the left expression and the fallback value.
	 * @param jjtree
	 * @param n1
	 */
	void createElvisTernaryOperator(JJTCFMLParserState jjtree, Node n1) {
		// Pops the left expression and replaces the elvis form with a call to _isDefinedElvis. The
		// first argument is a literal holding the lowercase source text of the left side, and the
		// second is the fallback. When the left side is a literal with tokens, that literal node
		// is passed as the second argument instead. The "LHS" and "RHS" attributes always keep the
		// popped expression and the fallback given by the caller.
		SimpleNode cachedN1 = (SimpleNode)n1;
		SimpleNode exprNode = (SimpleNode) jjtree.popNode();
		if (exprNode instanceof ASTliteral) {
			ASTliteral temp = (ASTliteral)exprNode;
			if (temp.tokens.size() > 0) {
				n1 = (Node)exprNode;
			}
		}
		ASTliteral astLiteral = new ASTliteral(JJTLITERAL);
		Token t = new Token();
		astLiteral.setStartToken(t);
		String exprVal = reconstructElvisExprToken(exprNode, false);
		astLiteral.tokens.add(exprVal);
		astLiteral.setType(Object.class);
		astLiteral.jjtSetParent(exprNode.jjtGetParent());
		Node[] nodes = new Node[] {astLiteral,n1};
		String isdefined = "_isDefinedElvis";
		Token startToken = new Token();
		startToken.image = isdefined;
		ASTruntimeCall astRuntimeCall = new ASTruntimeCall(isdefined, startToken); 
		ASTfuncparams newArgs = new ASTfuncparams(JJTFUNCPARAMS);
		// Arguments are added from last to first, so the child array reaches its final size on the
		// first insertion.
		for (int i = nodes.length - 1; i >= 0; i--) {
			newArgs.jjtAddChild(nodes[i], i);
		}
		astRuntimeCall.setArguments(newArgs);
		astRuntimeCall.parser = exprNode.parser;
		astRuntimeCall.setSimpleReference(true);
		astRuntimeCall.setNamedAttribute("LHS", exprNode);
		astRuntimeCall.setNamedAttribute("RHS", cachedN1);
		jjtree.pushNode(astRuntimeCall);
	}

	/**
	 * Rebuilds lowercase source text for a reference. A structure reference with stem a and keys
	 * B, c gives "a.b.c". An array index that is a literal is quoted, so arr[1] gives "arr['1']".
	 * A call f(x, 'Y') gives "f(x,'y')", because nested literals are quoted. Any exception stops
	 * the build and returns what was built so far, lowercased.
	 */
	private String reconstructElvisExprToken(SimpleNode node, boolean quote) {
		String varName = null;
		try {
			if (node instanceof ASTsimpleVariableReference) {
				varName = node.getStartToken().image;
			} else if (node instanceof  ASTstructureReference) {
				ASTstructureReference stRef = (ASTstructureReference) node;
				VariableReference stemNode = stRef.getStem();
				if (stemNode != null && stemNode instanceof ASTsimpleVariableReference) {
					varName = stemNode.getStartToken().image;
				} else {
					VariableReference stemRef  = stRef.getStem();
					varName = reconstructElvisExprToken(stemRef,true);				
				}
				String [] keys = stRef.getStructureKeys();
				if (keys != null) {
					for (String key : keys) {
						if (!"".equals(varName)) {
							varName += ".";					
						}
						varName = varName + key;
					}
				}
			} else if (node instanceof  ASTarrayReference) {
				ASTarrayReference arrRef = (ASTarrayReference) node;
				VariableReference stemNode = arrRef.getStem();
				if (stemNode != null && stemNode instanceof ASTsimpleVariableReference) {
					varName = stemNode.getStartToken().image;
				} else {
					VariableReference stemRef = arrRef.getStem();
					varName = reconstructElvisExprToken(stemRef,true);				
				}
				if (arrRef.indices != null) {
					for (int i=0; i<arrRef.indices.size(); i++) {
						if (!"".equals(varName)) {
							ExprNode exNode = (ExprNode) arrRef.indices.get(i);
							boolean quoteString = (exNode instanceof ASTliteral);
	
							varName += (quoteString?"['":"[");
	
							varName +=  EvaluateEngine._String(exNode);
	
							varName += (quoteString?"']":"]");									
						} 
					}
				}
			} else if (node instanceof  ASTliteral) {
				ASTliteral literalRef = (ASTliteral) node;
				List<String> tokens = literalRef.tokens;
				varName = (quote?"'":"");
				for (String image: tokens) {
					varName += image;
				}
				if (quote) {
					varName += "'";
				}
			} else if (node instanceof  ASTruntimeCall) {
				ASTruntimeCall astRuntime = (ASTruntimeCall) node;
				varName = astRuntime.getFunctionName() + "(";
				Node [] paramNodes = astRuntime.arguments.children;
				if (paramNodes != null && paramNodes.length > 0) {
					for (int i=0; i<paramNodes.length; i++) {
						if (i > 0) {
							varName += ",";
						}
						varName+= reconstructElvisExprToken((SimpleNode)paramNodes[i],true);							
					}
				}
				varName += ")";
			} else {
				varName = node.getStartToken().image;
			}
		} catch (Exception ex) {

		}
		return (varName == null)?null:varName.toLowerCase();
	}

	/**
	 * Create a CFScript statement as the parent of any expression statement in CFSCript.
	 * 
	 */
	ASTcfscriptStatement createcfScriptStmt(JJTCFMLParserState jjtree)
	{
		// The new statement is inserted as child 0 of the node on top of the tree builder's stack
		// and takes that node's start token; with nothing on the stack it is returned unattached.
		ASTcfscriptStatement stmt = new ASTcfscriptStatement(JJTCFSCRIPTSTATEMENT);
		stmt.setParser(this);
		SimpleNode node = (SimpleNode)jjtree.peekNode();
		if (node != null)
		{
			node.jjtAddChild(stmt,0);
			stmt.setStartToken(node.getStartToken());
		}
		return stmt;
	}

	/**
	 * Pops one operand as child 0 and pushes the operator back in its place, the one-operand
	 * counterpart of createOperator.
	 */
	void createUnaryOperator(JJTCFMLParserState jjtree, Token t, int id,
			Class type) {
		ASToperator op = new ASToperator(id);
		op.jjtAddChild((SimpleNode) jjtree.popNode(), 0);
		op.setOperator(t, id, type);
		jjtree.pushNode(op);
		op.setStartToken(t);
	}

	protected boolean isPrecisionEvaluate(String methodName){
		if("PrecisionEvaluate".equalsIgnoreCase(methodName)){			
			return true;	
		}
		return false;
	}

	/**
	 * Detects a parse error that looks like an unmatched CFML end tag.
	 * @param pex
	 */
	protected boolean looksLikeUnmatchedEndTag(ParseException pex) {
		// Only a plain ParseException qualifies, not one of its subclasses. Its error token must
		// be "</" followed by a CFTAG token or by an image starting with "CF" in any case, as in a
		// stray "</cfif>".
		boolean result = pex.getClass() == ParseException.class;

		result = result
		&& 	pex.errorToken != null
		&& pex.errorToken.kind == ETAGO
		&& pex.errorToken.next != null;

		if (result) {
			Token next = pex.errorToken.next;
			result = result
			&& (next.kind == CFTAG || next.image != null && next.image.toUpperCase().startsWith("CF"));
		}

		return result;	
	}

	/**
	 * peekNode counts from the top of the stack. matchEndToStartTag and findClosingTag stop
	 * scanning when it throws ArrayIndexOutOfBoundsException past the bottom, and
	 * isTagPrefixDefined stops on any RuntimeException.
	 */
	protected abstract Node peekNode(int position);

	protected abstract Node popNode(boolean lastOne);

	protected abstract CFMLParserTokenManager getTokenManager();

	/**
	 * Finds the start tag that belongs to the given end tag.
	 * All nodes in between become children of the matched tag.
	 * @param tagName
	 * @param tagClass
	 * @throws ParseException
	 */
	protected void matchEndToStartTag(Token tagName, Class tagClass) throws ParseException {
		// Handles a closing tag that must be matched against open start tags.
		int i = 0;

		// When the tag is not tracked for matching, the nearest open tag of that name only
		// receives its closing token and keeps its position in the tree.
		if (!(trackClosingHTMLTag(tagName.image)))
		{
			findClosingTag(tagName, tagClass);
			return;
		}

		try {
			do {
				Node n = peekNode(i);
				// Scans the stack from the top for a childless, non-empty node of the same class
				// and name that is not an HTML tag. That node gets the closing token, and if it is
				// on top it is marked empty. The i nodes above it are then popped and attached as
				// its children in their previous order. For the stack cfif, A, B found at i = 2, B
				// becomes child 1 and A becomes child 0.
				if (n.jjtGetNumChildren() == 0 && n.getClass() == tagClass && !((TagNode) n).isEmpty() && ((TagNode)n).getTagName().equalsIgnoreCase(tagName.image)
						&& trackClosingHTMLTag(tagName.image) && !isHtmlTagName(tagName.image)) {
					((SimpleNode)n).setClosingToken(tagName);
					if (i==0)
						((ASTcftag)n).setEmpty();
					while(i-->0) {
						try {
							Node c = popNode(false);
							c.jjtSetParent(n);
							n.jjtAddChild(c,i);
						}
						catch(Exception badPop) {
							throw new ParseException(badPop.getMessage());
						}
					}
					break;
				}
			} while (++i > 0);
		} 
		catch (ArrayIndexOutOfBoundsException ex) {
			// Reached when the scan runs off the bottom: a CFML end tag without a start is
			// reported as UnmatchedEndTagException. An HTML end tag is instead given to the first
			// open HTML node of that name that has no closing token.
			if (!isHtmlTagName(tagName.image))
				throw new UnmatchedEndTagException(tagName);
			else {
				if (openHtmlNodes.size() > 0)
				{
					ASTcftag tag;
					for (int j = 0; j < openHtmlNodes.size(); j++) {
						tag = openHtmlNodes.get(j);
						if ((tag.closingToken == null) && tag.getTagName().equalsIgnoreCase(tagName.image)) {
							tag.closingToken = tagName;
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * We need to track information about html closing tags on the nodes (ASTcftag) representing their opening tag 
	 * So down the line when we build dom structure again we can complete the information about html opening/closing 
	 * tag we already know (If there was no -endtag parsing mode)
	 * @param tagName
	 */
	private boolean trackClosingHTMLTag(String tagName) {
		// With HTML end-token tracking every tag is matched; otherwise only non-HTML names
		// beginning with "cf".
		if (ParserThreadLocal.isTrackHTMLEndTokens()) {
			return true;
		}
		return !(isHtmlTagName(tagName)) && ((tagName.toLowerCase().startsWith("cf")));
	}

	/**
	 * A closing script tag only leaves JavaScript mode. Otherwise the nearest open non-empty tag
	 * of the same class and name gets the closing token, without any reparenting, and a start tag
	 * that cannot be found is ignored.
	 */
	private void findClosingTag(Token tagName, Class tagClass){
		int i = 0;
		if (tagName != null && tagClass == ASTcftag.class && tagName.image.equalsIgnoreCase("script")) {
			setInJavascriptTag(false);
			return;
		}
		try {
			do {
				Node n = peekNode(i);
				if ( n.getClass() == tagClass && !((TagNode) n).isEmpty() && ((TagNode)n).getTagName().equalsIgnoreCase(tagName.image)) {
					((SimpleNode)n).setClosingToken(tagName);
					if (i==0)
						((ASTcftag)n).setEmpty();
					break;
				}
			} while (++i > 0);

		} 
		catch (ArrayIndexOutOfBoundsException ex) { /* No Need to throw
													 * exception here. The
													 * corresponding start tag
													 * will do that if necessary
													 */
		}		
	}

	public static class UnterminatedStringException extends ParseException {
		UnterminatedStringException(Token startToken) {
			super(startToken);
		}
		@Override
		public String getMessage() {
			return "Unterminated string";
		}
	}

	public static class UnexpectedExpressionElementException extends
	ParseException {
		UnexpectedExpressionElementException(Token startToken) {
			super(startToken);
		}
	}

	/**
	 * False at "<cffinally", "</cftry" or "<cfcatch", where the body of a try block ends; images
	 * are compared without regard to case.
	 */
	protected boolean notFinallyBlock() {
		Token t1 = getToken(1);
		if (t1.image.equalsIgnoreCase("<")
				&& getToken(2).image.equalsIgnoreCase("cffinally")) {
			return false;
		}
		if (t1.image.equalsIgnoreCase("</")
				&& getToken(2).image.equalsIgnoreCase("cftry")) {
			return false;
		}
		if (t1.image.equalsIgnoreCase("<")
				&& getToken(2).image.equalsIgnoreCase("cfcatch")) {
			return false;
		}
		return true;
	}

	/**
	 * @return true if the module is marked as a component or the file is a cfc
	 */
	public  boolean isComponent() {
		// A file counts as a component when the module attribute says so or its path ends in
		// ".cfc" in any case.
		if (index.getModuleAttribute() == CF_COMPONENT) {
			return true;
		}
		if(index.getFilePath()!=null && index.getFilePath().toLowerCase().endsWith(".cfc")) {
			return true;
		}
		else {
			return false;
		}
	}
	public void setFirstToken(Token t) {
		this.firstToken = t;
	}
	public void setModuleAttribute(int type) throws ParseException {
		if(type==CF_COMPONENT ||type==CF_INTERFACE) {
			index.setModuleAttribute(type);
		}
		else {
			index.setModuleAttribute(NONE);
		}
	}
	/**
	 * Builds an ASTcfargument whose attribute list holds type, name, final,
	 * default and required attributes, followed by any additional attributes.
	 */

	void createParameterDefinition(ASTparameterDefinition ASTParamDef,
			ASTexprlist addList, Token type, Token paramName, Node defaultVal, Token required, Token isFinal, int i) {
		// Builds an argument whose attribute list is filled in a fixed order: type when given,
		// name, FINAL when marked, DEFAULT when present, REQUIRED, then the extra attributes. For
		// "required string name = 'x'" the list is type=string, name=name, DEFAULT='x',
		// REQUIRED=true.
		Token keyword = null;
		ASTtagAttribute tagAttribute = null;
		int j = 0;
		ASTcfargument arg = new ASTcfargument(JJTCFARGUMENT);

		ASTexprlist exprList = new ASTexprlist(JJTEXPRLIST);

		if (type != null) {
			tagAttribute = new ASTtagAttribute(JJTTAGATTRIBUTE);
			keyword = Token.newToken(0);
			keyword.image = "type";
			tagAttribute.setName(keyword);
			tagAttribute.setConstantValue(type);
			exprList.jjtAddChild(tagAttribute, j++);
		}

		tagAttribute = new ASTtagAttribute(JJTTAGATTRIBUTE);
		keyword = Token.newToken(0);
		keyword.image = "name";
		tagAttribute.setName(keyword);
		tagAttribute.setConstantValue(paramName);
		exprList.jjtAddChild(tagAttribute, j++);
		
		if(isFinal != null) {
			tagAttribute = new ASTtagAttribute(JJTTAGATTRIBUTE);
			keyword = Token.newToken(0);
			keyword.image = "FINAL";
			tagAttribute.setName(keyword);
			String finalVal = "true"; 
			Token finalValTok=new Token();
			finalValTok.image=finalVal;
			tagAttribute.setConstantValue(finalValTok);							
			exprList.jjtAddChild(tagAttribute, j++);	
		}

		if (defaultVal != null) {
			/*
			 * Handle Case for funtion being called inside cfscript and any
			 * attribute requires a character e.g yes/no and they pass yes/no as
			 * a string
			 */
			if (defaultVal instanceof ASTsimpleVariableReference) {
				ExprNode tempVal = (ExprNode)defaultVal;
				if ("yes".equalsIgnoreCase(tempVal.getStartToken().image)
						|| "no".equalsIgnoreCase(tempVal.getStartToken().image)) {
					SimpleNode oldValue = tempVal;
					defaultVal = new ASTliteral(tempVal.getStartToken().image,
							tempVal);
					((ExprNode) defaultVal).setStartToken(oldValue
							.getActualStartToken());
					((ExprNode) defaultVal).setEndToken(oldValue
							.getActualEndToken());
				}
			}

			tagAttribute = new ASTtagAttribute(JJTTAGATTRIBUTE);
			keyword = Token.newToken(0);
			keyword.image = "DEFAULT";
			tagAttribute.setName(keyword);

			if (defaultVal instanceof ExprNode) {
				tagAttribute.setRuntimeValue((ExprNode) defaultVal);
			} else if (defaultVal instanceof StatementNode) {
				tagAttribute.setRuntimeValue((SimpleNode) defaultVal);
			}
			exprList.jjtAddChild(tagAttribute, j++);
		}
		// REQUIRED is always present: "true" when the required token was seen, otherwise "false".
		String reqValue = "false"; // assume no
		tagAttribute = new ASTtagAttribute(JJTTAGATTRIBUTE);
		keyword = Token.newToken(0);
		keyword.image = "REQUIRED";
		tagAttribute.setName(keyword);
		if (required != null) {
			reqValue = "true";
		}
		Token falseTok=new Token();
		falseTok.image=reqValue;
		tagAttribute.setConstantValue(falseTok);
		exprList.jjtAddChild(tagAttribute, j++);

		if (addList != null) {
			for (int count = 0; count < addList.jjtGetNumChildren(); count++) {
				exprList.jjtAddChild(addList.jjtGetChild(count), j++);
			}
		}
		arg.setAttrList(exprList);
		// Adds the argument to the parameter definition at index i and registers it there, after
		// its attribute list is complete.
		ASTParamDef.jjtAddChild(arg, i);
		arg.setParser(this);
		arg.registerArgument(ASTParamDef);
	}

	/**
	 * Builds op2 from n1 and n2 and pushes it. The two pops then take op2 as child 1 and the
	 * condition beneath it as child 0, giving op1(condition, op2(n1, n2)). The condition must
	 * already be on the stack.
	 */
	void createTernaryOperator(JJTCFMLParserState jjtree, Token t1, Token t2,
			ExprNode n1, ExprNode n2, int id1, int id2, Class type) {
		ASToperator op1;
		op1 = new ASToperator(id1);
		ASToperator op2;
		op2 = new ASToperator(id2);
		op2.jjtAddChild(n1, 0);
		op2.jjtAddChild(n2, 1);
		op2.setOperator(t2, id2, type);
		jjtree.pushNode(op2);
		op2.setStartToken(t2);
		op1.jjtAddChild(jjtree.popNode(true), 1);
		op1.jjtAddChild(jjtree.popNode(true), 0);
		op1.setOperator(t1, id1, type);
		jjtree.pushNode(op1);
		op1.setStartToken(t1);
	}
	
	/**
	 * returns a map with javadoc comment keywords and their values
	 * 
	 * @param currentToken
	 */
	@SuppressWarnings("unchecked")
	protected Map processJavaDocComment(Token currentToken, ASTcffunction cffunction) {
		String javaDocComments = null;
		HashMap metadata = new HashMap();
		Token specialToken = currentToken.specialToken;
		if (specialToken != null) {
			if (checkIfSpaceChars(specialToken)) {
				return processJavaDocComment(specialToken, cffunction);
			}
			javaDocComments = specialToken.image;
			int start = javaDocComments.indexOf("/**");
			int end = javaDocComments.indexOf("*/");
			if (start == -1) {
				// not a javadoc comment
				return metadata;
			}
			javaDocComments = javaDocComments.substring(start+3, end);
			StringBuffer functionHint = new StringBuffer();
			StringTokenizer st = new StringTokenizer(javaDocComments, System.getProperty("line.separator"));
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				token = token.trim();
				if (token.startsWith("*")) {
					token = token.substring(1);
					token = token.trim();
				}
				if (token.startsWith("@")) {
					int keyIndex = token.indexOf(" ");
					if (keyIndex != -1) {
						String value = "";
						String key = token.substring(0, keyIndex);
						if (keyIndex + 1<token.length())
							value = token.substring(keyIndex+1);
						metadata.put(key, value);
					} else {						
						metadata.put(token.substring(0), "");						
					}
				} else {
					functionHint.append(" ");
					functionHint.append(token);
				}
			}
			metadata.put("hint", functionHint.toString());
		}
		return metadata;
	}
	/**
	 * True when every character is a space, tab, newline, carriage return, form feed or backspace,
	 * and also for an empty image.
	 */
	private boolean checkIfSpaceChars(Token specialToken) {
		if (specialToken == null)
			return false;
		char[] spaceChars = { ' ', '\t', '\n', '\r', '\f', '\010' };
		String spaceString = new String(spaceChars);
		char[] special = specialToken.image.toCharArray();
		for (int i = 0; i < special.length; i++) {
			if (spaceString.indexOf(special[i]) == -1)
				return false;
		}
		return true;
	}
	
	/**
	 * A construct may be unterminated when the error token directly follows the start token and
	 * the next token is a tag delimiter or the start of a quoted value or string.
	 */
	protected boolean possibleUnterminatedConstruct(Token startToken, Token errorToken) {
		int kind = errorToken.next.kind;
		boolean result = startToken.next == errorToken;
	
		result &= kind == STAGO || 
				  kind == ETAGO ||
				  kind == EXTAGC ||
				  kind == EXTAGCEMPTY ||
				  kind == TagAttrSingleQuote ||
				  kind == TagAttrDoubleQuote ||
				  kind == StartDoubleQuoteStringLiteral ||
				  kind == StartSingleQuoteStringLiteral;		
		return result;
	}
	

	public boolean isWithinCFClient() {
		return withinCFClient;
	}
	
	public void setWithinCFClient(boolean flag) {
		withinCFClient = flag;
	}	
	protected void verifyPageEncoding(ExprNode encoding) {
	}
	
	/**
	 * Defaults: rewind the input (backup true) and leave the lexical state unchanged (-1).
	 */
	protected void setError(Throwable t, SimpleNode node) {
		setError(t, node, true);
	}

	protected void setError(Throwable t, SimpleNode node, boolean backup) {
		setError(t, node, backup, -1);
	}

	/**
	 * Returns the lexical state saved in the top entry of the token manager's state stack, or -1
	 * when there is no entry or the lookup fails.
	 */
	protected int getSavedLexState(){
		try {
		CFMLParserTokenManager.LexicalStateEntry entry = (CFMLParserTokenManager.LexicalStateEntry) this.getTokenManager().lexStates.peek();
		if(entry == null){
			return -1;
		}
		return entry.savedLexState;
		}
		catch(Exception e) {
			return -1;
		}
	}
	
	/**
	 * Records a parse error and moves the input so parsing can resume. Abort requests are rethrown
	 * unchanged. Without a node, the top open node is used with rewinding turned off, and an empty
	 * stack means nothing is recorded.
	 */
	protected void setError(Throwable t, SimpleNode node, boolean backup, int nextState) {		
		if (t instanceof AbortParsingException) {
			throw (AbortParsingException)t;
		}
		if (isStopCompilation()) {
			throw new AbortParsingException();
		}
		
		try {
			if (node == null) {
				node = (SimpleNode) openNodes.peek();
				backup = false;
			}
		} catch (EmptyStackException ese) {
			return;
		}
		if (node != null) {
			boolean abortParsing = false;
			// More than ten errors on one node, or more than ten consecutive repeats at one token,
			// end the parse with a ParseException and mark it aborted.
			if (node != null && node.getErrorCountAtNode()>10 || errorCountAtToken > 10) {
				abortParsing = true;
			}
			if (abortParsing){
				compilationAborted = true;
				throw new ParseException("Parser failed to recover from previous errors");
			}
			// Errors whose node starts at the same token as the previous error are counted. From
			// the sixth repeat on, the input is moved past the next token's end and a fresh token
			// is fetched, so recovery no longer loops on that spot. An error at a new token resets
			// the count.
			if (node.getActualStartToken() != null && node.getActualStartToken().compareTo(prevErrorToken) == 0) {
				errorCountAtToken++;
				if (errorCountAtToken > 5) {
					// Repeated errors at the same token: skip past it
					Token token = getToken(1);
					((ASCII_CharStream)getTokenManager().input_stream).backupToActualOffset(token.actualEndColumnOffset + 1);
					Token newToken =  getTokenManager().getNextToken();
					if (this instanceof CFMLParser) {
						((CFMLParser)this).setCurrentToken(newToken);
					}
				}
			}
			else {
				errorCountAtToken = 0;
			}
			prevErrorToken = node.getActualStartToken();
			
		}		
		Token errorToken = null;
		// Rewinds the character stream to just before the error token. The token is taken from the
		// exception (error token, else current token), falling back to the node's end token.
		// Unmatched end tags are never rewound.
		if( backup &&  !(t instanceof UnmatchedEndTagException) ) {
			if (t instanceof ParseException) {
				if (((ParseException) t)._getErrorToken() != null)
					errorToken = ((ParseException)t)._getErrorToken();
				else errorToken = ((ParseException)t).currentToken;
				
			}
			CFMLParser parser = (CFMLParser)this;
			if (errorToken == null) {
				errorToken = node.getActualEndToken();
			}
			if (errorToken != null)
				((ASCII_CharStream)getTokenManager().input_stream).backupToActualOffset(errorToken.actualStartColumnOffset-1);
			else {
				// For a lexer error without a token, the offset is computed as the line's start
				// offset plus column minus one. When the lexer failed right after "<", it steps
				// back to that "<", so the tag can be lexed again.
				if (t instanceof TokenMgrError) {
					ASCII_CharStream charStream = (ASCII_CharStream)getTokenManager().input_stream;
					TokenMgrError tkError = (TokenMgrError)t;
					int lineNum = tkError.errorLine;
					int lineCol = tkError.errorColumn;
					int lineOffset = charStream.getLineOffset(lineNum);
					int offset = lineOffset + lineCol - 1;
					if (tkError.errorAfter.equals("<")) {
						int ch = -1;
						while((ch = charStream.getCharAt(--offset)) != -1 && (ch != '<'));						
					}
					if (offset>=0 && offset >= lineOffset) {
						((ASCII_CharStream)getTokenManager().input_stream).backupToActualOffset(charStream.bufPosResetAt + offset-1);
					}
				}
			}
		}

		// A positive nextState switches the lexer to that state, 0 switches to DEFAULT, and a
		// negative value leaves it unchanged.
		if (nextState > 0) {
			((CFMLParser) this).token_source.SwitchTo(nextState);
		}
		else if (nextState == 0) {
			((CFMLParser) this).token_source.SwitchTo(DEFAULT);
		}
		if (node != null) {
			// The first error on a node is stored as its exception; later ones only raise its
			// error count.
			if (!node.isErrorNode()) {
				node.setException(t);
			}
			else {
				node.incrementErrorCountAtNode();
			}
		}
		
		addParserError(t, node);
	}

	/**
	 * Adds an error to the index unless an HTML tag is being processed. A ParseException without
	 * its own error token is anchored to the current token first. An error with the same message,
	 * line and offset as one already recorded is dropped.
	 */
	private void addParserError(Throwable t, SimpleNode node) {
		if (this.processingHTMLTag)
			return;
		Token currToken = getToken(0);
		if (currToken != null) {
			if (t instanceof ParseException) {
				ParseException pe = (ParseException)t;
				if (pe._getErrorToken() == null) {
					pe.setStartToken(currToken);
				}
			}
			ArrayList<ErrorInfo> errorsOnLine = new ArrayList<ErrorInfo>();
			ErrorInfo currErrorInfo = createErrorInfo(t, node);
			currErrorInfo.setCurrToken(currToken);
			currErrorInfo.generateErrorInfo();
			for (int i = 0; i < index.getParserErrors().size(); i++) {
				ErrorInfo errorInfo = index.getParserErrors().get(i);
				// Check duplicate errors.
				if (errorInfo.getErrorMessage().equals(currErrorInfo.getErrorMessage()) &&
					errorInfo.getErrorLineNum() == currErrorInfo.getErrorLineNum() &&
					errorInfo.getErrorOffset() == currErrorInfo.getErrorOffset()) {
					return;
				}
			}
			if (t instanceof CFMLParseException) {
				for (int i = 0; i < errorsOnLine.size(); i++) {
					index.getParserErrors().remove(errorsOnLine.get(i));				
				}				
			}
			index.getParserErrors().add(currErrorInfo);
		}		
	}
	
	/**
	 * A ParseException without a message is described as "Invalid token" followed by the error
	 * token's trimmed image, line and column. Other throwables use their localized message and the
	 * node's start token.
	 */
	private ErrorInfo createErrorInfo(Throwable t, SimpleNode node) {
		ErrorInfo errorInfo = new ErrorInfo();
		if (t != null && t instanceof ParseException) {
			String message = t.getMessage();
			Token errorToken = ((ParseException)t)._getErrorToken();
			if (message == null) {
				message = "Invalid token ";
				if (errorToken != null) {
					message +=  errorToken.image.trim() + " line "+errorToken.getBeginLine() + " column "+errorToken.getBeginColumn();
				}
			}
			errorInfo.setErrorMessage(message.trim());
			errorInfo.setToken(((ParseException)t)._getErrorToken());
		}
		else {
			errorInfo.setErrorMessage(t.getLocalizedMessage());
			if (node != null)
				errorInfo.setToken(node.getActualStartToken());
		}
		errorInfo.setNode(node);
		errorInfo.setException(t);		
		
		return errorInfo;
	}

	/**
	 * Builds an error entry for a later semantic check; unlike addParserError, it does not add the
	 * entry to the index.
	 */
	public ErrorInfo createErrorInfo(SimpleNode node, String errorMessage, boolean isSemanticError) {
		ErrorInfo errorInfo = new ErrorInfo();
		errorInfo.setErrorMessage(errorMessage);
		errorInfo.setToken(node.getActualStartToken());
		
		errorInfo.setSematicError(isSemanticError);
		errorInfo.generateErrorInfo();
		return errorInfo;
	}
	/**
	 * Rewinds the input stream to the given token and, when nextLexState is 0 or more, switches
	 * the lexer to that state.
	 */
	protected void backup(Token tk, boolean makeEndOffsetCurrentChar, int nextLexState) {		
		if (tk == null)
			return;
		((CFMLParser) this).token_source.input_stream.backup(tk, makeEndOffsetCurrentChar);
		if (nextLexState >= 0 )
			((CFMLParser) this).token_source.SwitchTo(nextLexState);

	}
	/**
	 * Matches a quote, "#", then "{" or "[", the start of an attribute value such as "#{...}#". If
	 * the lexer fails while reading ahead, one character is pushed back and the answer is false.
	 */
	boolean isInitializerAttrValue() {
		Token t1 = null, t2 = null, t3 = null;
		try {
			t1 = getToken(1);
		}
		catch(Throwable t) {
			((CFMLParser)this).token_source.input_stream.backup(1);
			return false;
		}
		try {
			t2 = getToken(2);
		}
		catch(Throwable t) {
			((CFMLParser)this).token_source.input_stream.backup(1);
			return false;
		}
		try {
			t3 = getToken(3);
		}
		catch(Throwable t) {
			((CFMLParser)this).token_source.input_stream.backup(1);
			return false;
		}
		if ((t1 == null) || (t2 == null) || (t3 == null))
			return false;
		if ((!("\"".equals(t1.image)) && !("'".equals(t1.image))) ||
		    !("#".equals(t2.image)) ||
			(!("{".equals(t3.image)) && !("[".equals(t3.image))))	
			return false;

		return true;
	}
	/**
	 * Returns true if next token is runonce.
	 */
	protected boolean isIncludeStatementAttribute() {
		Token tok = getToken(1);
		
		return (tok.image.equalsIgnoreCase("runonce"));
	}
	protected boolean isFunctionalExpression() {
		// An opening parenthesis starts a plain grouped expression only when isIIFE does not
		// classify it as a function expression.
		return getToken(1).kind == OPEN_PARENTHESIS && isIIFE().length() == 0;
	}
	/**
	 * Classifies the tokens after an opening parenthesis as an immediately
	 * invoked function expression; returns an empty string if they are not one.
	 */
	protected String isIIFE() {
		try {
			String IIFE_RET_VAL = "lambdas_or_expression_iife";
			String EMPTY_STR = "";
			int condSatisfied = 1;
			if(getToken(condSatisfied).kind != OPEN_PARENTHESIS) {
				return EMPTY_STR;
			}
			switch(getToken(condSatisfied+1).kind) {
			case FINAL:
				return IIFE_RET_VAL;				
			case FUNCTION:	
				if(getToken(condSatisfied+2).kind == OPEN_PARENTHESIS) {
					return "closure_iife";
				}
				if(getToken(condSatisfied+2).kind == Variable || getToken(condSatisfied+2).kind == NULL){
					return "named_closure_iife";
				}				
				return EMPTY_STR;
			case Variable:
				if(getToken(condSatisfied+2).kind == ARROW){
					return IIFE_RET_VAL;
				}
				if (getToken(condSatisfied+2).kind == Variable) {
					if ("required".equalsIgnoreCase(getToken(condSatisfied+1).image)) {
						return IIFE_RET_VAL;					
					}
					else {
						if (getToken(condSatisfied+3).kind == ASSIGN) {
							return IIFE_RET_VAL;
						}
					}
				}
				return EMPTY_STR;	
			case OPEN_PARENTHESIS:
				switch(getToken(condSatisfied+2).kind) {
				case FINAL:
					return IIFE_RET_VAL;
				case Variable:
					if (getToken(condSatisfied+3).kind != Variable) {
						if (getToken(condSatisfied+3).kind == COMMA) {
							return IIFE_RET_VAL;
						}
						if (getToken(condSatisfied+3).kind == CLOSE_PARENTHESIS && getToken(condSatisfied+4).kind == ARROW) {
							return IIFE_RET_VAL;
						}
						if (getToken(condSatisfied+3).kind == ASSIGN) {
							return IIFE_RET_VAL;
						}
						return EMPTY_STR;
					}
					else {
						if ("required".equalsIgnoreCase(getToken(condSatisfied+2).image)) {
							return IIFE_RET_VAL;				
						}
						if (getToken(condSatisfied+4).kind == ASSIGN) {
							return IIFE_RET_VAL;
						}
						if (getToken(condSatisfied+4).kind == COMMA) {
							return IIFE_RET_VAL;	
						}
						if (getToken(condSatisfied+4).kind == CLOSE_PARENTHESIS && getToken(condSatisfied+5).kind == ARROW) {
							return IIFE_RET_VAL;								
						}
					}
					return EMPTY_STR;	
				case CLOSE_PARENTHESIS:
					if(getToken(condSatisfied+3).kind == ARROW){
						return IIFE_RET_VAL;
					}
					return EMPTY_STR;
				default:
					return EMPTY_STR;
				}
			default:
				return EMPTY_STR;
			}
		}
		catch(Exception e) {
			return "";
		}	
	}	
	protected boolean next4Tokens(int t1, int t2, int t3, int t4) {
			if (getToken(1).kind == t1
					&& getToken(2).kind == t2
					&& getToken(3).kind == t3
					&& getToken(4).kind == t4) 
			{
				return true;
			}
			return false;
	}

	protected boolean next5Tokens(int t1, int t2, int t3, int t4, int t5) {
		if (getToken(1).kind == t1
				&& getToken(2).kind == t2
				&& getToken(3).kind == t3
				&& getToken(4).kind == t4
				&& getToken(5).kind == t5)
		{
			return true;
		}
		return false;
	}	
	
	/**
	 * Operator words such as "mod" or "eq", "null", "default" and identifiers count as a function
	 * name only when directly followed by "(".
	 */
	public boolean isTokenAsFunctionName( int pos){
		Token t1  = getToken(pos);
		boolean flag = true;
		switch(t1.kind) {
			case DEFAULT_SUBSTMT:
			case NULL:
			case IMP:
			case EQV:
			case XOR:
			case OR:
			case AND:
			case NOT:
			case EQ:
			case NEQ:
			case LT:
			case LTE:
			case GT:
			case GTE:
			case CONTAINS:
			case MOD:
			case Variable:
				flag = true;
				break;
			default:
				flag = false;
		}
		// The keyword must be followed directly by "(" (kind OPEN_PARENTHESIS) to count as a function name.
		if(flag && getToken(pos+1).kind == OPEN_PARENTHESIS) return true;
		return false;
	}

	protected boolean isTypedArray(int t2) {
		// Token 1 must be "arraynew" in any case; the remaining positions are compared by kind.
		if (getToken(1).image.equalsIgnoreCase("arraynew")
		&& getToken(2).kind  == t2) {
			return true;
		}
		return false;
	}

	protected boolean isEmptyType(int t1,int t2,int t3,int t4){
		if (getToken(1).image.equalsIgnoreCase("arraynew")
				&& getToken(2).kind == t2
				&& getToken(3).kind == t3
				&& getToken(4).kind == t4) {
					return true;
				}
		return false;
	}

	/**
	 * Need this token on lookAhead stage for types
	 * such as arrays ([[..]..]) or structs of tuples
	 * {{..}..}.
	 * @param t1
	 * @param t2
	 * @param t3
	 * @param t4
	 */
	protected boolean isTypedArrayInitalizer(int t1,int t2,
			int t3,int t4) {
		// Looks for kind t1 at token 1. If token 2 is not t2, the first t3 found among tokens 3 to
		// 49 must be directly followed by t4. If token 2 is t2, tokens 3 and 4 are tried, then any
		// t3, t4 pair starting from token 4 up to 49. Nothing past that window is examined.
		if( getToken(1).kind == t1 ) 
		{
			Token two = getToken(2);
			if( two != null ) 
			{
				if( two.kind != t2) 
				{
					for (int count = 3; count < 50; count++) 
					{
						Token tok = getToken(count);
						if (tok == null) {
							return false;
						}
						if ( tok.kind == t3 ) {
							Token tokNxt = getToken(count + 1);
							if (tokNxt == null) {
								return false;
							}
							if( tokNxt != null &&
									tokNxt.kind == t4) 
							{
								return true;
							}else {
								return false;
							}
						}
					}
				} else {
					if ( (getToken(3) != null) && (getToken(3).kind == t3)) {
						if (( getToken(4) != null) && ( getToken(4).kind == t4)) {
							return true;
						}
					}
					for (int count = 4; count < 50; count++) {
						if (getToken(count) == null)
							return false;
						if ((getToken(count) != null) 
								&& (getToken(count).kind == t3)
								&&  (getToken(count+1) != null)
								&& (getToken(count+1).kind == t4)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}


	boolean isSupportedTag(){
		Token t1 = getToken(1);
		String modStr = t1.image.toUpperCase();
		// Tag names that may be written as script statements; matching is case-insensitive through
		// upper-casing.
		String [] tagsInScript = {"THROW","ABORT","INCLUDE","LOCATION","DUMP","LOG","TRACE","EXIT"};
		for (int i = 0; i < tagsInScript.length; i++) {
			if(modStr.equals(tagsInScript[i])){
				return true;
			}
		}
		return false;
	}
	void addLocalVariable(com.adobe.editor.cfml.parser.generated.ASTsimpleVariableReference varRef) {
		// Keyed by code-generation name, so a later reference with the same name replaces the
		// earlier one.
		index.getLocalVariables().put(varRef.getCodegenVariableName(), (varRef));
	}
	
	/**
	 * Prints to standard output the names of local variables that appear as assignment targets.
	 */
	public void dumpLocalVariables() {
		Iterator<String> it = index.getLocalVariables().keySet().iterator();
		while(it.hasNext()) {
			String name = it.next();
			ASTsimpleVariableReference varRef = (ASTsimpleVariableReference)index.getLocalVariables().get(name);
			if (CFMLDOMManager.isLHValue(varRef)) {
				System.out.println(name);
			}
		}
	}

	public Map<String,SimpleNode> getLocalVariables() {
		return index.getLocalVariables();
	}
	
	/**
	 * The two removers clear one list for a line but keep the line entry and its other lists.
	 */
	public void removeNodesOnLine(int lineNum) {
		LineNumberParserInfo info = index.getLineNumParserInfoMap().get(lineNum);
		if (info != null) {
			info.nodesOnLine = null;
		}
	}

	public void removeVariableInfoOnLine(int lineNum) {
		LineNumberParserInfo info = index.getLineNumParserInfoMap().get(lineNum);
		if (info != null) {
			info.varsOnLine = null;
		}
	}

	public Map<String,ASTcffunction> getUDFs() {
		return index.getUdfs();
	}

	
	void addUDF(ASTcffunction udf) {
		String functionName = udf.getFunctionName();
		if (functionName == null) {
			return;
		}
		if (!udf.isAutoGetterSetter()) {
			Iterator<Map.Entry<String,com.adobe.editor.cfml.parser.generated.ASTcffunction>> it = index.getUdfs().entrySet().iterator();
			while(it.hasNext()) {
				Map.Entry<String,com.adobe.editor.cfml.parser.generated.ASTcffunction> entry = it.next();
				String funcName = entry.getKey();
				ASTcffunction func = entry.getValue();
				if (!func.isAutoGetterSetter() && funcName.equalsIgnoreCase(functionName)) {
					setError(new Throwable("Duplicate function "+functionName), udf);
					break;
				}
			}
		}
		index.getUdfs().put(functionName, udf);
	}

	/**
	 * Builds a placeholder expression (node id 22) so parsing can continue after an error. Its
	 * start token comes from the exception's current or error token. For other throwables it is
	 * the next token, or the token after an "=" when that token is on the same line. It is
	 * parented to the most recent tag node and the error is recorded without rewinding.
	 */
	ExprNode creteDummyExprNode(Throwable ex) {
		ExprNode node  = new ExprNode(22);

		Token tk = null;				
		if (ex instanceof ParseException) {
			tk = ((ParseException)ex).currentToken;
			if (tk == null) {
				tk = ((ParseException)ex).errorToken;	
			}
		}
		else {
			tk = getToken(1);
			if (tk != null && tk.image.equals("=")) {
				Token nxtTk = tk.next;
				if (nxtTk != null && (nxtTk.beginLine == tk.beginLine)) {
					tk = nxtTk;
				}
			}
		}
		node.setStartToken(tk);
		if (index.getTagNodes().size() > 0) {
			node.setParentNode(index.getTagNodes().get(index.getTagNodes().size() - 1));
		}
		if (node.getParentNode() != null) {
			setError(ex, node.getParentNode(), false);
		}
		else {
			setError(ex, node, false);
		}
		return node;
	}
	
	/**
	 * Called for every token produced, including the tokens built for comments. It stores actual
	 * columns and offsets from the character stream; a negative line column falls back to the
	 * begin column. It then records the token per line and in the token list. In tracking mode, an
	 * HTML tag name right after "</" closes the matching open HTML node.
	 */
	public void commonTokenAction(CFMLParserTokenManager parser, Token t) {
		t.setActualLineBeginColumn(((ASCII_CharStream)parser.input_stream).getActualLineColumnNumber());
		if (t.getActualLineBeginColumn() < 0) {
			t.setActualLineBeginColumn(t.getBeginColumn());
		}
		t.setActualStartColumnOffset(((ASCII_CharStream)parser.input_stream).getActualBeginColumn());
		t.setActualEndColumnOffset(((ASCII_CharStream)parser.input_stream).getActualEndColumn());
		
		addTokenOnLine(t.getBeginLine(),t);
		synchronized(tokens) {
			tokens.add(t);
		}
		if (ParserThreadLocal.isTrackHTMLEndTokens()) {
			if (lastTokenInCommonTokenAction != null) {
				String tokenImage  = t.image.toLowerCase();
				if (lastTokenInCommonTokenAction.image.startsWith("</")) {
					if (isHtmlTagName(tokenImage)) {
						closeHTMLNode(tokenImage, t);
					}
				}
			}
			lastTokenInCommonTokenAction = t;
		}
	}
	
	void openHTMLNode(ASTcftag htmlNode) {
		if (!ParserThreadLocal.isTrackHTMLEndTokens())
			return;
		
		// Newest first, so closeHTMLNode finds the innermost tag of a name before outer ones.
		openHtmlNodes.add(0,htmlNode);
	}
	
	/**
	 * Ignored during lookahead, so speculative scanning never closes tags. The first matching open
	 * tag, ignoring case, gets the end token and is removed, then matchEndToStartTag reparents the
	 * nodes opened after it.
	 */
	void closeHTMLNode(String tagName, Token endToken) {
		if (((CFMLParser)this).jj_lookingAhead )
			return;
		
		int nodeIndex = -1;
		for (int i = 0; i<openHtmlNodes.size(); i++) {
			if (openHtmlNodes.get(i).getTagName().equalsIgnoreCase(tagName)) {
				nodeIndex = i;
				openHtmlNodes.get(i).setClosingToken(endToken);
				break;
			}
		}
		if (nodeIndex >= 0) {
			openHtmlNodes.remove(nodeIndex);
			matchEndToStartTag(endToken, ASTcftag.class);
		}
	}	
	
	public void removeTokensOnLine(int lineNum) {
		LineNumberParserInfo info = index.getLineNumParserInfoMap().get(lineNum);
		if (info != null) {
			info.tokensOnLine = null;
		}
	}
	
	/**
	 * The add*ToLine methods ignore a null list and create the line entry and its list when needed
	 * before appending.
	 */
	public void addTokensToLine(ArrayList<Token> tokens, int lineNum) {
		if (tokens == null)
			return;
		ArrayList<Token> tokensOnLine = getTokensOnLine(lineNum, true);
		tokensOnLine.addAll(tokens);
	}	

	public void addNodesToLine(ArrayList<SimpleNode> nodes, int lineNum) {
		if (nodes == null)
			return;
		ArrayList<SimpleNode> nodesOnLine = getNodesOnLine(lineNum, true);
		nodesOnLine.addAll(nodes);
	}

	public void addVariablesToLine(ArrayList<VariableAssignmentInfo> vars, int lineNum) {
		if (vars == null)
			return;
		ArrayList<VariableAssignmentInfo> varsOnLine = getVariablesOnLine(lineNum, true);
		varsOnLine.addAll(vars);
	}	
	
	public ArrayList<SimpleNode> getNodesOnLine( int lineNum) {
		return getNodesOnLine(lineNum, false);
	}

	/**
	 * Without create, returns null when the line has no entry or no node list; with create, it
	 * makes both and never returns null. The token and variable getters below follow the same
	 * rule.
	 */
	public ArrayList<SimpleNode> getNodesOnLine( int lineNum, boolean create) {
		LineNumberParserInfo info = index.getLineNumParserInfoMap().get(lineNum);
		
		if (info == null) {
			if (!create) {
				return null;
			}
			info = new LineNumberParserInfo();
			index.getLineNumParserInfoMap().put(lineNum, info);
		}
		if (info.nodesOnLine == null && create) {
			ArrayList<SimpleNode> nodesList = new ArrayList<SimpleNode>();
			info.nodesOnLine = nodesList;
		}
		return info.nodesOnLine;
	}

	public void addNodeOnLine(int lineNum, SimpleNode node) {
		ArrayList<SimpleNode> nodesList = getNodesOnLine(lineNum, true);
		nodesList.add(node);
	}

	public void addTokenOnLine(int lineNum, Token token) {
		ArrayList<Token> tokenList = getTokensOnLine(lineNum, true);
		tokenList.add(token);
	}
	
	public ArrayList<Token> getTokensOnLine(int lineNum) {
		return getTokensOnLine(lineNum, false);
	}
	

	public ArrayList<Token> getTokensOnLine(int lineNum, boolean create) {
		LineNumberParserInfo info = index.getLineNumParserInfoMap().get(lineNum);
		
		if (info == null) {
			if (!create) {
				return null;
			}
			info = new LineNumberParserInfo();
			index.getLineNumParserInfoMap().put(lineNum, info);
		}
		if (info.tokensOnLine == null && create) {
			ArrayList<Token> tokensList = new ArrayList<Token>();
			info.tokensOnLine = tokensList;
		}
		return info.tokensOnLine;
	}	
	
	/**
	 * Entries for lines already present are replaced by the given ones.
	 */
	public void addLineNumberInfo(Map<Integer, LineNumberParserInfo> lineNumInfoMap) {
		index.getLineNumParserInfoMap().putAll(lineNumInfoMap);
	}
	
	public ArrayList<VariableAssignmentInfo> getVariablesOnLine( int lineNum) {
		return getVariablesOnLine(lineNum, false);
	}

	public ArrayList<VariableAssignmentInfo> getVariablesOnLine( int lineNum, boolean create) {
		LineNumberParserInfo info = index.getLineNumParserInfoMap().get(lineNum);
		if (info == null) {
			if (!create) {
				return null;
			}
			info = new LineNumberParserInfo();
			index.getLineNumParserInfoMap().put(lineNum, info);
		}
		if (info.varsOnLine == null && create) {
			ArrayList<VariableAssignmentInfo> varList = new ArrayList<VariableAssignmentInfo>();
			info.varsOnLine = varList;
		}
		return info.varsOnLine;
	}	
	
	public ArrayList<VariableAssignmentInfo> getAllVariables() {
		ArrayList<VariableAssignmentInfo> result = new ArrayList<VariableAssignmentInfo>();
		Iterator<LineNumberParserInfo> it =index.getLineNumParserInfoMap().values().iterator();
		LineNumberParserInfo lineInfo;
		while (it.hasNext()) {
			lineInfo = it.next(); 
			if (lineInfo.varsOnLine != null) {
				result.addAll(lineInfo.varsOnLine);
			}
		}
		return result;
	}

	/**
	 * Guesses the kind of value assigned. A createobject call marks a component and querynew marks
	 * a query, compared without case. A tag that creates a query variable also marks a query. A
	 * runtime call on the right side is checked first and takes precedence over the tag check.
	 */
	public void addVariableOnLine(int lineNum, SimpleNode lVal, Object rVal) {
		VariableAssignmentInfo varInfo = new VariableAssignmentInfo();
		varInfo.lineNum = lineNum;
		varInfo.lval = lVal;
		varInfo.rval = rVal;
		 
		if ((rVal != null) && (rVal instanceof ASTruntimeCall)) {
			ASTruntimeCall runtimeCall = (ASTruntimeCall)rVal;
			String fnuctionName = runtimeCall.getFunctionName().toLowerCase();
			if (fnuctionName.equals("createobject")) {
				varInfo.valueType = VariableAssignmentInfo.TYPE_CFC;
			}
			else if (fnuctionName.equals("querynew")) {
				varInfo.valueType = VariableAssignmentInfo.TYPE_QUERY;
			}
		}
		else if (lVal instanceof TagNode){
			String tagName = ((TagNode)lVal).getTagName();
			if (ASTcftag.isTagCreatingQueryVar(tagName))		
				varInfo.valueType = VariableAssignmentInfo.TYPE_QUERY;
		}
	
		addVariableOnLine(lineNum, varInfo);
	}

	public void addVariableOnLine(int lineNum, VariableAssignmentInfo varInfo) {
		ArrayList<VariableAssignmentInfo> varList = getVariablesOnLine(lineNum, true);
		varList.add(varInfo);
	}
	
	/**
	 * Line keys are sorted ascending and collection stops after lineNum; a negative lineNum
	 * returns every recorded assignment.
	 */
	public ArrayList<VariableAssignmentInfo> getVariablesOnOrBeforeLine(int lineNum) {
		Set<Integer> keys = index.getLineNumParserInfoMap().keySet();
		Object[] keysArray = keys.toArray();
		Arrays.sort(keysArray);
		ArrayList<VariableAssignmentInfo> result = new ArrayList<VariableAssignmentInfo>();
		HashMap functionMap = new HashMap();
		for (int i = 0; i < keysArray.length; i++) {
			if (lineNum >= 0 && ((Integer)keysArray[i]).intValue() > lineNum) {
				break;
			}
			ArrayList<VariableAssignmentInfo> varsOnLine = getVariablesOnLine(((Integer)keysArray[i]).intValue());
			if (varsOnLine != null) {
				result.addAll(varsOnLine);
			}
		}
		return result ;
	}

	/**
	 * Filters assignments by function scope in line order. A plain assignment (not inside a var
	 * definition, not an argument) is kept unless its function already var-declared that name on
	 * an earlier or the same line and that function is not funcDef. Var definitions and arguments
	 * are kept only at top level or inside funcDef. Each var definition inside a function records
	 * its lowercase name for that function.
	 */
	public ArrayList<VariableAssignmentInfo> getVariablesOnOrBeforeLine(int lineNum, ASTfunctionDefinition funcDef) {
		Set<Integer> keys = index.getLineNumParserInfoMap().keySet();
		Object[] keysArray = keys.toArray();
		Arrays.sort(keysArray);
		ArrayList<VariableAssignmentInfo> result = new ArrayList<VariableAssignmentInfo>();
		HashMap<String, HashMap<String, String>> functionVarDefMap = new HashMap<String, HashMap<String, String>>();
		for (int i = 0; i < keysArray.length; i++) {
			if (lineNum >= 0 && ((Integer)keysArray[i]).intValue() > lineNum) {
				break;
			}
			ArrayList<VariableAssignmentInfo> varsOnLine = getVariablesOnLine(((Integer)keysArray[i]).intValue());
			if (varsOnLine != null) {
				for (int j = 0; j < varsOnLine.size(); j++) {
					ASTfunctionDefinition parentFunction = varsOnLine.get(j).lval.getFunctionDef();
					SimpleNode varDefNode = CFMLDOMUtils.getParentNodeOfType(varsOnLine.get(j).lval, ASTvariableDefinition.class);
					if (varDefNode == null && !(varsOnLine.get(j).lval instanceof ASTcfargument)) {
						boolean addVar = true;
						if (parentFunction != null) {
							HashMap<String, String> varDefs = functionVarDefMap.get(parentFunction.getFunctionName());
							if (varDefs != null) {
								String varName = Utils.getVariableName(varsOnLine.get(j).lval);
								if (varName != null) {
									varName = varName.toLowerCase();
									if (varDefs.containsKey(varName) && parentFunction != funcDef) {
										addVar = false;
									}
								}
							}
						}
						if (addVar)
							result.add(varsOnLine.get(j));
						continue;
					}
					if (parentFunction == null || parentFunction == funcDef)
						result.add(varsOnLine.get(j));
					if (varDefNode != null && parentFunction != null) {
						HashMap<String, String> varDefs = functionVarDefMap.get(parentFunction.getFunctionName());
						if (varDefs == null) {
							varDefs = new HashMap<String, String>();
							functionVarDefMap.put(parentFunction.getFunctionName(), varDefs);
						}
						String varName = ((ASTvariableDefinition)varDefNode).name.toLowerCase();
						varDefs.put(varName, varName);
					}
				}
			}
				
		}
		return result ;
	}	
	
	
	/**
	 * Returns null when the function has no parameters. Otherwise each argument becomes an entry
	 * on the argument's start line with no assigned value.
	 */
	public ArrayList<VariableAssignmentInfo> getFnuctionArgumentsInfo(ASTcffunction funcDef) {
		ASTparameterDefinition paramDef = funcDef.getParameterdefinition();
		if (paramDef == null) {
			return null;
		}
		ArrayList<ASTcfargument> args = paramDef.getArguments();
		if (args == null || args.size() == 0) {
			return null;
		}
		ArrayList<VariableAssignmentInfo> result = new ArrayList<VariableAssignmentInfo>();
		for (int i = 0; i < args.size(); i++) {
			ASTcfargument arg = args.get(i);
			VariableAssignmentInfo varInfo = new VariableAssignmentInfo();
			varInfo.lineNum = arg.getStartToken().beginLine;
			varInfo.lval = arg;
			varInfo.rval = null;
			result.add(varInfo);
		}
		return result;
	}

	public Map<Integer, LineNumberParserInfo> getLineNumberInfoMap() {
		return index.getLineNumParserInfoMap();
	}
	
	protected void releaseBuffer() {
		if (this instanceof CFMLParser)
			((CFMLParser)this).token_source.releaseBuffer();		
	}
	public VariableAssignmentInfo getVariableInfo(String varName, int lineNum, ASTfunctionDefinition funcDef) {
		return getVariableInfo(varName, lineNum, funcDef, false);
	}
	
	/**
	 * Walks recorded lines from the highest at or below lineNum downward, so the latest assignment
	 * wins. Var definitions and arguments from functions other than funcDef are skipped. The name
	 * compared depends on the target kind, and a "variables." prefix (ten characters) is removed.
	 * With resolveInScope, a dotted name such as "session.user" also matches "session" or "user".
	 */
	public VariableAssignmentInfo getVariableInfo(String varName, int lineNum, ASTfunctionDefinition funcDef, boolean resolveInScope) {
		if (varName == null) {
			return null;
		}
		Set<Integer> keys = index.getLineNumParserInfoMap().keySet();
		Object[] keysArray = keys.toArray();
		Arrays.sort(keysArray);
		for (int i = keysArray.length-1; i >= 0; i--) {
			if (((Integer)keysArray[i]).intValue() > lineNum) {
				continue;
			}
			ArrayList<VariableAssignmentInfo> varsOnLine = getVariablesOnLine(((Integer)keysArray[i]).intValue());
			if (varsOnLine != null) {
				for (int j = 0; j < varsOnLine.size(); j++) {
					String tmpVarName = null;
					ASTfunctionDefinition parentFunction = varsOnLine.get(j).lval.getFunctionDef();
					SimpleNode varDefNode = CFMLDOMUtils.getParentNodeOfType(varsOnLine.get(j).lval, ASTvariableDefinition.class);
					if (!(varDefNode == null && !(varsOnLine.get(j).lval instanceof ASTcfargument)) &&
						parentFunction != null && parentFunction != funcDef) {
						continue;
					}
					if (varsOnLine.get(j).lval instanceof ASTcfargument) {
						tmpVarName = ((ASTcfargument)varsOnLine.get(j).lval).getArgumentName();
					}
					else if (varsOnLine.get(j).lval instanceof ASTsimpleVariableReference) {
						tmpVarName = varsOnLine.get(j).lval.getStartToken().image;
					}
					else if (varsOnLine.get(j).lval instanceof ASTcftag) {
						tmpVarName = ((ASTcftag)varsOnLine.get(j).lval).getVariableName();
						if (tmpVarName != null && tmpVarName.startsWith("variables.")) {
							tmpVarName = tmpVarName.substring(10);
						}
					}
					else if (varsOnLine.get(j).lval instanceof ASTstructureReference
							&& ((ASTstructureReference)varsOnLine.get(j).lval).getStem() != null) {
						SimpleNode lValNode = ((ASTstructureReference)varsOnLine.get(j).lval).getStem();
						if (lValNode instanceof ASTsimpleVariableReference) {
							tmpVarName = ((ASTsimpleVariableReference)lValNode).getCodegenVariableName();
						}
						else {
							tmpVarName = lValNode.getActualStartToken().image;
						}
						// For a structure reference whose stem is "variables", the reference's own
						// start image is compared after removing the prefix; otherwise the
						// comparison falls through to the start token image.
						if (tmpVarName != null) {
							if (tmpVarName.equalsIgnoreCase("variables")) {
								String structVarName = varsOnLine.get(j).lval.getActualStartToken().image;
								if (structVarName.toLowerCase().startsWith("variables.")) {
									structVarName = structVarName.substring(10);
								}
								if (structVarName.equalsIgnoreCase(varName)) {
									return varsOnLine.get(j);
								}
							}
							tmpVarName = null;
						}
						if (varName.equalsIgnoreCase(varsOnLine.get(j).lval.getStartToken().image)) {
							return varsOnLine.get(j);
						}
					}
					else if (varsOnLine.get(j).lval instanceof ASTarrayReference) {
						tmpVarName = Utils.getVariableName(varsOnLine.get(j).lval);
					}
					if (tmpVarName != null) {
						if (varName.equalsIgnoreCase(tmpVarName)) {
								return varsOnLine.get(j);
						}
						if (resolveInScope && tmpVarName.indexOf(".") != -1) {
							String []varNameSplitTokens = tmpVarName.split("\\.");
							if (varName.equalsIgnoreCase(varNameSplitTokens[varNameSplitTokens.length-1]) ||
								varName.equalsIgnoreCase(varNameSplitTokens[0])) {
								return varsOnLine.get(j);
							}
						}
					}
				}
			}
		}
		return null;
	}


	/**
	 * Adds runtime attribute value
	 * Add ASTtagAttribute to the specified expressionList at specified position.
	 * 
	 * @param exprList
	 * @param attrName
	 * @param attrValue
	 * @param i
	 */
	ASTtagAttribute createRuntimeASTTagAttribute(ASTexprlist exprList,String attrName,ExprNode attrValue,int i) {
		ASTtagAttribute tagAttribute;
		tagAttribute = new ASTtagAttribute(JJTTAGATTRIBUTE) ;
		tagAttribute.setParser(this);
		Token keyword = Token.newToken(0);
		keyword.image=attrName;
		tagAttribute.setName(keyword);
		tagAttribute.setRuntimeValue(attrValue) ;
		exprList.jjtAddChild(tagAttribute,i) ;
		return tagAttribute;
	}
	
	/**
	 * Marks an assignment target as final by attaching an "IS_FINAL_VARIABLE" literal attribute.
	 */
	void addFinalMarker(Node lvar) {
		((SimpleNode)lvar).setNamedAttribute("IS_FINAL_VARIABLE", new ASTliteral("TRUE"));
		return;
	}
		
	/**
	 * Each of these keyword predicates upper-cases the next token image, so the keyword matches in
	 * any case.
	 */
	boolean isThrowTag(){
		Token t1 = getToken(1);
		String modStr = t1.image.toUpperCase();
		return "THROW".equals(modStr);
	}
	
	boolean isAbortTag(){
		Token t1 = getToken(1);
		String modStr = t1.image.toUpperCase();
		return "ABORT".equals(modStr);
	}
// CLIENT script
	boolean isCfclientSettingsTag(){
		Token t1 = getToken(1);
		String modStr = t1.image.toUpperCase();
		return "CLIENTSETTINGS".equals(modStr);
	}

	boolean isRethrowTag(){
		Token t1 = getToken(1);
		String modStr = t1.image.toUpperCase();
		return "RETHROW".equals(modStr);
	}
	
	boolean isIncludeTag(){
		Token t1 = getToken(1);
		String modStr = t1.image.toUpperCase();
		return "INCLUDE".equals(modStr);
	}

	boolean isSettingTag(){
		Token t1 = getToken(1);
		String modStr = t1.image.toUpperCase();
		return "SETTING".equals(modStr);
	}
	
	boolean isExitTag(){
		Token t1 = getToken(1);
		String modStr = t1.image.toUpperCase();
		return "EXIT".equals(modStr);
	}

	boolean isParamTag(){
		Token t1 = getToken(1);
		String modStr = t1.image.toUpperCase();
		return "PARAM".equals(modStr);
	}

	boolean isStaticToken() {
		return getToken(1).image.equalsIgnoreCase("static");
	}

	public boolean isaCFM() {
		return true;
	}
	
	/**
	 * "new" followed by an identifier or an opening quote starts a component instantiation; a
	 * lookahead failure gives false.
	 */
	boolean isNewForCfc(){		
		try{
			Token t1 = getToken(1);
			Token t2 = getToken(2);
			String modStr = t1.image.toUpperCase();
			return "NEW".equals(modStr)&&(t2.kind==Variable || t2.image.equals("\"") || t2.image.equals("\'"));
		}catch(Exception e) {}
		return false;
	}
	
	/*
	 * Return true if token after new has a image only Component|Java|WebService|Net|Com|Corba
	 * else false
	 * */
	boolean isNew(){
		// "new" followed by one of these object types, compared in upper case.
		String[] supportedTypes = {"COMPONENT","JAVA","WEBSERVICE","NET","COM","CORBA"};
		List<String> supportedTypesList=Arrays.asList(supportedTypes);
		Token t1 = getToken(1);
		Token t2 = getToken(2);
		if("NEW".equals(t1.image.toUpperCase()) && supportedTypesList.contains(t2.image.toUpperCase()))
			return true;
		return false;
	}

	/**
	 * For the script tag keywords listed, true only when the keyword is directly followed by "(",
	 * as in "throw(...)". Their statement form, such as "throw message", gives false. Any other
	 * token gives true.
	 */
	boolean isNotNewKeyword() {
		boolean result = isParamTag() || isExitTag() || isIncludeTag() ||
		isAbortTag() || isThrowTag() || isRethrowTag() || isFlushTag() || isLogoutTag();

		if (result) 
			return "(".equals(getToken(2).image);

		return !result;
	}

	/**
	 * returns a map with javadoc comment keywords and their values
	 * 
	 * @param currentToken
	 */
	@SuppressWarnings("unchecked")
	protected Map processJavaDocComment(Token currentToken) {
		String javaDocComments = null;
		HashMap metadata = new HashMap();
		Token specialToken = currentToken.specialToken;
		if (specialToken != null) {
			if (checkIfSpaceChars(specialToken)) {
				return processJavaDocComment(specialToken);
			}
			javaDocComments = specialToken.image;
			int start = javaDocComments.indexOf("/**");
			int end = javaDocComments.indexOf("*/");
			if (start == -1) {
				// not a javadoc comment
				return null;
			}
			javaDocComments = javaDocComments.substring(start+3, end);
			StringBuffer functionHint = new StringBuffer();
			StringTokenizer st = new StringTokenizer(javaDocComments, System.getProperty("line.separator"));
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				token = token.trim();
				if (token.startsWith("*")) {
					token = token.substring(1);
					token = token.trim();
				}
				if (token.startsWith("@")) {
					int keyIndex = token.indexOf(" ");
					if (keyIndex != -1) {
						String value = "";
						String key = token.substring(0, keyIndex);
						if (keyIndex + 1<token.length())
							value = token.substring(keyIndex+1);
						metadata.put(key, value);
					} else {						
						metadata.put(token, "");						
					}
				} else {
					functionHint.append(" ");
					functionHint.append(token);
				}
			}
			
			if(!functionHint.toString().trim().equalsIgnoreCase("")) 
				metadata.put("hint", functionHint.toString());
		}

		return metadata;
	}
	public  boolean isTagInvocation_old() {
		Token t = getToken(1);
		return "LOCK".equalsIgnoreCase(t.image) ||
			"THREAD".equalsIgnoreCase(t.image) ||
			"TRANSACTION".equalsIgnoreCase(t.image) ||
			"SAVECONTENT".equalsIgnoreCase(t.image) ;
	}
	public  boolean isTagInvocation() {
		Token t = getToken(1);
		String tName = t.image;
		tName = tName.toLowerCase();
		boolean isKnownTag = false;
		if (!tName.startsWith("cf") && !(tName.startsWith("cf_")))
			return false;
		// A "cfx_" prefix counts as a known tag without lookup; any other name starting with "cf"
		// must be recognised by Utils.isCFMLTag.
		if (tName.regionMatches(true, 0, "cfx_", 0, 4)) {
			isKnownTag = true;
		}
		else {
			isKnownTag = Utils.isCFMLTag(tName);
		}
		if (isKnownTag) {
			if (getToken(2).image != "(") {
				return false;
			}
		}
		return isKnownTag;
	}



	// Does t1:t3 follow a tag prefix that was imported before?
	public  boolean isImportTagInvocation(){
		
		Token t1 = getToken(1);
		Token t2 = null;
		Token t3 = null;
		Token t4 = null;

		try {
			t2 = getToken(2);
			t3 = getToken(3);
			t4 = getToken(4);
		}catch(Exception e){
			return false;
		}

		if(t2.image == ":"
			&&  (t1.beginLine == t2.endLine)
			&&  (t2.beginColumn-t1.endColumn == 1)
			&&  (t3.beginLine == t2.endLine)
			&&  (t3.beginColumn-t2.endColumn == 1)
			&&  (t4.image == "(")
			&& (isTagPrefixDefined(t1.image+t2.image)))

		{
			return true;
		}

		return false;
	}	

	/**
	 * Walks the tree builder's stack from the top for a cfimport whose namespace equals the
	 * prefix, ignoring case; the walk ends when peekNode throws.
	 */
	private boolean isTagPrefixDefined(String tagPrefix)
	{
		int count = 0;
		Node tagNode = null;
		while (true) {
			try {
				tagNode = peekNode(count);
				if (tagNode instanceof ASTcfimport) {
					String nameSpace = ((ASTcfimport)tagNode).getNamespace();
					if (nameSpace != null)
					{
						if (nameSpace.equalsIgnoreCase(tagPrefix)) {
							return true;
						}
					}
				}
			} catch (RuntimeException e) {
				break;
			}
			count++;
		}
		return false;
	}

	/**
	 * Pops the top node, pushes the given nodes in array order, then pushes the top node back, so
	 * the given nodes end up directly beneath it.
	 */
	void swapChildVarDef(JJTCFMLParserState jjtree,Node[] child)
	{
		Node top = jjtree.popNode(true);
		for (int i =0  ; i < child.length; i++)
		{
			jjtree.pushNode(child[i]);
		}
		jjtree.pushNode(top);
	}

	public boolean validateComponent()
	{
		
		Token tmpToken = firstToken;
		// Leading tokens of kind PCDATA_NEWLINE are skipped before the first real token is checked.
		while(tmpToken!=null && tmpToken.kind==PCDATA_NEWLINE) {
			tmpToken = tmpToken.next;
		}
		
		if (tmpToken==null) return false;
		String tkImg = tmpToken.image.trim().toLowerCase();
		return	tkImg.startsWith("component") 	||
				tkImg.startsWith("//") 			||
				tkImg.startsWith("import") 		||
				tkImg.startsWith("/*")  	  	||
				tkImg.startsWith("interface");
	}

	
	/**
	 * Reads firstToken directly, so setFirstToken must have been called before this and
	 * isAbstractComponent.
	 */
	protected boolean isFinalComponent() {
		String tkImg = firstToken.image.trim().toLowerCase();
		return tkImg.startsWith("final");
	}

	protected boolean isAbstractComponent() {
		String tkImg = firstToken.image.trim().toLowerCase();
		return tkImg.startsWith("abstract");
	}
	
	public void registerIncludedFile(String path, SimpleNode node) {
		index.getIncludedFiles().put(path, node);
	}
	
	public void removeIncludeNodeAtLine(int lineNum) {
		removeNodeFromMapAtLine(index.getIncludedFiles(), lineNum);
	}
	
	public void addIncludeTags(Map<String, SimpleNode> includeTags) {
		if (includeTags == null)
			return;
		index.getIncludedFiles().putAll(includeTags);
	}
	
	public Map<String, SimpleNode> getIncludedFileMap() {
		return index.getIncludedFiles();
	}

	public void registerExtendedCFC(String path, SimpleNode node) {
		index.getExtendedCFCs().put(path, node);
	}
	
	public void addExtendedCFCs(Map<String,SimpleNode> extendedCFCs) {
		if (extendedCFCs == null)
			return;
		index.getExtendedCFCs().putAll(extendedCFCs);
	}

	public Map<String,SimpleNode> getExtendedCFCs() {
		return index.getExtendedCFCs();
	}
	
	public void registerImplementedCFC(String path, SimpleNode node) {
		index.getImplementedCFCs().put(path, node);
	}
	
	public void addImplementedCFCs(Map<String,SimpleNode> implementedCFCs) {
		if (implementedCFCs == null)
			return;
		index.getImplementedCFCs().putAll(implementedCFCs);
	}

	public Map<String,SimpleNode> getImlpementedCFCs() {
		return index.getImplementedCFCs();
	}

	public void removeExtendedCFCAtLine(int lineNum) {
		removeNodeFromMapAtLine(index.getExtendedCFCs(), lineNum);
	}

	public void removeImplementedCFCAtLine(int lineNum) {
		removeNodeFromMapAtLine(index.getImplementedCFCs(), lineNum);
	}
	/**
	 * Matching keys are collected first and removed afterwards, so the map is not changed while
	 * its key set is being iterated. An entry goes when its start token begins or ends on the
	 * line, or its end token lies wholly on it.
	 */
	public void removeNodeFromMapAtLine(Map<String,SimpleNode> nodeMap, int lineNum) {
		Iterator<String> it = nodeMap.keySet().iterator();
		ArrayList<String> toBeRemoved = new ArrayList<String>();
		while (it.hasNext()) {
			String path = it.next();
			SimpleNode node = nodeMap.get(path);
			Token startToken = node.getActualStartToken();
			Token endToken = node.getActualEndToken();
			if (startToken != null && (startToken.beginLine == lineNum || startToken.endLine == lineNum)) {
				toBeRemoved.add(path);
				continue;
			}
			if (endToken != null && endToken.beginLine == lineNum && endToken.endLine == lineNum) {
				toBeRemoved.add(path);
				continue;
			}
		}
		it = toBeRemoved.iterator();
		while (it.hasNext()) {
			nodeMap.remove(it.next());
		}
	}

	public CFIndex getIndex() {
		return index;
	}
	
	public CFIndex setIndex(CFIndex index) {
		this.index = index;
		return this.index;
	}
	/**
	 * Starts a fresh index; supportStatic keeps its value until the next ReInit.
	 */
	public void resetIndex() {
		this.index = new CFIndex();
	}

	 

	boolean isProperty(){
		Token t1 = getToken(1);
		String modStr = t1.image.toUpperCase();
		return "PROPERTY".equals(modStr);
	}
	
	/**
	 * Token 1, the target name, is not examined; tokens 2 to 4 must be "=", "savecontent" in any
	 * case, and "{".
	 */
	boolean isSaveContentDeclaration(){
		Token t2 = getToken(2);
		Token t3 = getToken(3);
		Token t4 = getToken(4);
		if(t2.image.equals("=") &&
				t3.image.equalsIgnoreCase("savecontent") &&
				t4.image.equals("{")){
			return true;
		}else {
			return false;	
		}
	}

	/**
	 * The same shape as isSaveContentDeclaration for "= java {", with "=" and "{" checked by token
	 * kind.
	 */
	boolean isJavaContentDeclaration(){
		return (getToken(2).kind == ASSIGN && getToken(3).image.equalsIgnoreCase("java") && getToken(4).kind == OPEN_BRACE);
	}

	public final ArrayList<ErrorInfo> getParserErrors() {
		return index.getParserErrors();
	}

	
	public void addTagNode(TagNode node) {
		index.getTagNodes().add(node);
	}
	
	public final ArrayList<SimpleNode> getTagNodes() {
		return index.getTagNodes();
	}

	/**
	 * When an HTML tag's attribute expression ended on "#", the input is rewound to that "#" in
	 * the DEFAULT state. The parser's current token advances onto it with no successor, so
	 * following tokens are read again from the rewound input. CFML tags and expressions with
	 * errors are left alone.
	 */
	boolean isHashExprInHTMLAttrib(String tagName, ASTexprlist e) {
		if (e.isErrorNode()) 
			return false;
		if (e.getActualEndToken() != null && e.getActualEndToken().image.equals("#")) {
			if (Utils.isCFMLTag(tagName)) {
				return false;
			}
			backup(e.getActualEndToken(), false, DEFAULT);
			((CFMLParser) this).token = ((CFMLParser) this).token.next;
			((CFMLParser) this).token.next = null;
			return true;
		}
		return false;
	}
	
	/**
	 * Applies to a CFML tag whose attribute expression failed with a lexer error right after "<".
	 * The error is cleared from the node and the index, one character is pushed back and the lexer
	 * returns to DEFAULT, so the "<" can start a nested tag.
	 */
	boolean isCFMLTagInHTMLAttribute(String tagName, ASTexprlist e) {
		if (!Utils.isCFMLTag(tagName)) {
			return false;
		}
		if (!e.isErrorNode()) return false;
		if (e.getErrorNode() != null && 
			e.getErrorNode().getError() instanceof TokenMgrError) {
			TokenMgrError err = (TokenMgrError)e.getErrorNode().getError();
			if (err.errorAfter.equals("<")) {
				e.setException(null);
				removeErrorsForNode(e);
				((CFMLParser) this).token_source.input_stream.backup(1);
				((CFMLParser) this).token_source.SwitchTo(DEFAULT);
				return true;
			}
		}
		return false;
	}

	/**
	 * Entries are collected first and removed together; nothing is removed when there is no
	 * current token.
	 */
	private void removeErrorsForNode(SimpleNode node) {
		Token currToken = getToken(0);
		if (currToken != null) {
			ArrayList <ErrorInfo> nodesToRemove = new ArrayList<ErrorInfo>(); 
			for (int i = 0; i < index.getParserErrors().size(); i++) {
				ErrorInfo errorInfo = index.getParserErrors().get(i);
				if (errorInfo.getNode() == node) {
					nodesToRemove.add(errorInfo);
				}
			}
			if (nodesToRemove.size() > 0) {
				index.getParserErrors().removeAll(nodesToRemove);
			}
		}
	}

	boolean isRequiredToken(){
		Token t1 = getToken(1);
		Token t2 = getToken(2);
		String modStr = t1.image.toUpperCase();
		// "required" is a modifier only when followed by something other than "," or ")":
		// "required string a" gives true, while a parameter literally named required gives false.
		return "REQUIRED".equals(modStr) && (t2.kind!=COMMA && t2.kind!=CLOSE_PARENTHESIS);
	}

	public String getFilePath() {
		return index.getFilePath();
	}
	
	public void setFilePath(String filePath) {
		index.setFilePath(filePath);
		// Setting the path also re-registers the current start node in the index.
		validate(index.getStartNode());
	}
	public boolean isInJavascriptTag() {
		return isInJavascriptTag;
	}
	
	public void setInJavascriptTag(boolean isInJavascriptTag) {
		this.isInJavascriptTag = isInJavascriptTag;
	}
	
	public String getApplicationCfmPath() {
		return index.getApplicationCfmPath();
	}
	
	public void setApplicationCfmPath(String applicationCfmPath) {
		index.setApplicationCfmPath(applicationCfmPath);
		// A path ending in "cfm" in any case is registered as an included file with an empty
		// placeholder node, so lookups of included files can find it.
		if (applicationCfmPath != null && applicationCfmPath.toLowerCase().endsWith("cfm")) {
			SimpleNode dummyNode = new SimpleNode(0);
			index.getIncludedFiles().put(applicationCfmPath, dummyNode);
		}
	}	
	
	/**
	 * These tag names count as function-style calls only when directly followed by "("; a
	 * lookahead failure gives false.
	 */
	public boolean isTagInvocationAsFunction() {
		Token t = getToken(1);
		boolean isKnownTag =
			"WRITEDUMP".equalsIgnoreCase(t.image) ||
			"WRITELOG".equalsIgnoreCase(t.image) ||
			"TRACE".equalsIgnoreCase(t.image) ||
			"THROW".equalsIgnoreCase(t.image) ||
			"LOCATION".equalsIgnoreCase(t.image);
		if (!isKnownTag) {
			return false;
		}
		Token t1 = null;
		try {
			t1 = getToken(2);
		}
		catch(Exception e){}
		if (t1 != null && t1.kind == OPEN_PARENTHESIS)
			return true;
		return false;
	}

	/**
	 * Returns if passed operator node is unary operator on integer literal such as -1, +2, !1 etc.
	 * @param  unaryOpertor operator node
	 * @return if node is unary operator on integer literal such as -1, +2, !1 etc.
	 */
	protected boolean isUnaryMinusIntegerLiteral(Node unaryOpertor) {
		// The operator must have exactly one child, a literal with one token of kind INTEGER that
		// parses as a long. "-5" qualifies, while an integer too large for a long does not.
		if(unaryOpertor instanceof ASToperator && unaryOpertor.jjtGetNumChildren() == 1){
			Node node = unaryOpertor.jjtGetChild(0);
			if(node instanceof ASTliteral){
				ASTliteral literal = (ASTliteral) node;
				List tokens = literal.tokens;
				if(tokens.size() == 1){
					Token startToken = literal.getStartToken();
					if(startToken != null && startToken.kind == INTEGER){
						String number = startToken.image;
						try{
							Long.parseLong(number);
							return true;
						}
						catch(NumberFormatException e){}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Rewrites operator expressions used as array indices.
	 */
	void resolvePreIndices (JJTCFMLParserState jjtree, ASTarrayReference root) {
		Object[] indices = root.indices.toArray();
		
		for (int i = 0; i<indices.length; i++) {
			if(indices[i] instanceof ASToperator){
				ASToperator temp = (ASToperator)indices[i];
				// Any index operator other than increment or decrement is moved into a statement
				// "_tempindex<n> = expr" pushed on the tree builder's stack. The index and the
				// "INDEX<i>" attribute are then set to a reference to that temporary.
				if(temp.id != ASToperator.PREDECREMENT && temp.id != ASToperator.PREINCREMENT && temp.id != ASToperator.POSTDECREMENT && temp.id != ASToperator.POSTINCREMENT){

					// A negative draw is negated as a long, so even the smallest int value gives a
					// positive name suffix.
					long rnd = random.nextInt();
					if (rnd < 0L)
						rnd =  -1L*rnd;
					String varName = "_tempindex"+rnd;
					Token varNameTok = Token.newToken(0);
					varNameTok.image = varName;
					ASTcfscriptStatement statement = new ASTcfscriptStatement(JJTCFSCRIPTSTATEMENT);
					statement.parser = temp.parser;
					statement.setStatementType(ASTcfscriptStatement.ASSIGNMENT);
					statement.setStartToken(temp.getStartToken());
					ASTsimpleVariableReference implictVar = new ASTsimpleVariableReference(varNameTok);
					statement.setNamedAttribute("LVAL", implictVar);
					statement.setNamedAttribute("RVAL", temp);
					jjtree.pushNode(statement);
					root.indices.set(i, implictVar);
					root.setNamedAttribute("INDEX"+i, implictVar);

				}else{
					// Operators PREDECREMENT to POSTINCREMENT are pushed on their own. The index is replaced
					// by a new reference to the operand, which must be a simple variable
					// reference.
					ASTsimpleVariableReference child = (ASTsimpleVariableReference)temp.children[0];
					// Increment or decrement operators are pushed unchanged, and the index becomes
					// a fresh reference to the operand, carrying its type.
					ASTsimpleVariableReference newChild = new ASTsimpleVariableReference(child.getStartToken());
					newChild.parser = child.parser;
					newChild.setType(child.getType());
					jjtree.pushNode(temp);
					root.indices.set(i, newChild);
					root.setNamedAttribute("INDEX"+i, newChild);
				}
			}
		}
	}
	
	/**
	 * Pops the top node and splits its operator children by evaluation order. Operators other than
	 * post-increment and post-decrement, and nested script statements, are pushed before it as
	 * separate statements. Post-increment and post-decrement are pushed after it. The node's
	 * children are then cleared, so each side effect exists only as its own statement.
	 */
	void resolvePostIndices (JJTCFMLParserState jjtree) {

		// Operators other than POSTDECREMENT and POSTINCREMENT are pushed as statements before the node. Operators POSTDECREMENT
		// and POSTINCREMENT are pushed after it. The node's children are cleared at the end.
		SimpleNode top = (SimpleNode)jjtree.popNode(true);
		for (int i =0  ; i < top.children.length; i++){
			if(top.children[i] instanceof ASToperator){
				ASToperator temp = (ASToperator)top.children[i];
				if( temp.id != ASToperator.POSTDECREMENT && temp.id != ASToperator.POSTINCREMENT){
					ASTcfscriptStatement stmt = new ASTcfscriptStatement(JJTCFSCRIPTSTATEMENT);
					stmt.setStatementType(ASTcfscriptStatement.EXPRESSION);
					stmt.setParser(temp.parser);
					stmt.jjtSetParent(temp.jjtGetParent());
					stmt.setNamedAttribute("EXPR", temp);
					jjtree.pushNode(stmt);
				}
			}else if (top.children[i] instanceof ASTcfscriptStatement) {
				jjtree.pushNode(top.children[i]);
			}
		}
		
		jjtree.pushNode(top);
		
		for (int i =0  ; i < top.children.length; i++){
			if(top.children[i] instanceof ASToperator){
				ASToperator temp = (ASToperator)top.children[i];
				if( temp.id == ASToperator.POSTDECREMENT || temp.id == ASToperator.POSTINCREMENT){
					ASTcfscriptStatement stmt = new ASTcfscriptStatement(JJTCFSCRIPTSTATEMENT);
					stmt.setStatementType(ASTcfscriptStatement.EXPRESSION);
					stmt.setParser(temp.parser);
					stmt.jjtSetParent(temp.jjtGetParent());
					stmt.setNamedAttribute("EXPR", temp);
					jjtree.pushNode(stmt);
				}
			}
		}
		top.children = null;
	}

	/**
	 * Scans up to six modifier, type or name words, treating each "[" "]" pair as part of a type
	 * name. It returns true once a consumed word is followed by a name directly before "(":
	 * "public string foo(" matches at "foo". It also returns true after two or more words if one
	 * of them was "function". A lookahead failure gives false.
	 */
	protected boolean isFunction() {
		try {
			int pos = 1;
			int condSatisfied = 0;
			boolean functionTokenFound = false;
			while(condSatisfied<6) {
				int tokenKind = getToken(pos).kind;
				if(tokenKind == FUNCTION ||
						tokenKind == COMPONENT ||
						tokenKind == Variable ||
						tokenKind == NULL ||
						tokenKind == DEFAULT_SUBSTMT ||
						tokenKind == ABSTRACT ||
						tokenKind == FINAL
				) {
					if (tokenKind == FUNCTION) 
						functionTokenFound = true;
					condSatisfied++;
					pos++;
					if (isTokenAsFunctionName(pos)) {
						return true;
					}
					continue;
				}
				if (tokenKind != LEFT_BRACKET) {
					break;
				}
				pos++;
				if (getToken(pos).kind != RIGHT_BRACKET) {
					break;
				}
				pos++;
			}
			if (condSatisfied>=2) {
				if (functionTokenFound) {
					return true;
				}
			}
			return false;

		} catch (Exception e) {
			// fewer tokens than expected are available
		}
		return false;
	}

	/**
	 * Empties the tree builder's stack and adds every other node to the script component in their
	 * earlier bottom-to-top order. The builder is then reset, with the component reopened and
	 * pushed as the only node. The drain loop stops when peekNode returns null.
	 */
	protected void setComponentInCFScript(JJTCFMLParserState jjtree, ASTcfscriptComponent scriptCom)
	{
		if (scriptCom == null)
			return;
		SimpleNode node = null;
		ArrayList<SimpleNode> childNodes = new ArrayList<SimpleNode>();
		while ((node = (SimpleNode)jjtree.peekNode()) != null)
		{
			jjtree.popNode();
			if (node != scriptCom)
				childNodes.add(node);
		}
		
		for (int i = childNodes.size() - 1; i >= 0; i--)
		{
			scriptCom.jjtAddChild(childNodes.get(i), scriptCom.jjtGetNumChildren());
		}
		
		jjtree.reset();
		jjtree.openNodeScope(scriptCom);
		jjtree.pushNode(scriptCom);
	}
	
	public void validate(ASTstart startNode) {
		if (startNode == null) {
			return;
		}
		index.setStartNode(startNode);
	}

	public void setStartNode(ASTstart startNode) {
		index.setStartNode(startNode);
	}
	
	public ASTstart getStartNode() {
		return index.getStartNode();
	}
	
	/**
	 * A narrower reset than ReInit: only the abort flag, error counters, JavaScript mode and the
	 * application path are cleared.
	 */
	protected void initParser() {
		compilationAborted = false;
		this.index.setApplicationCfmPath(null);
		errorCountAtToken = 0;
		isInJavascriptTag = false;
		prevErrorToken = null;
	}
	
	/**
	 * Returns the top of openNodes without popping it, or null when nothing is open.
	 */
	protected SimpleNode getOpenNode() {
		if (openNodes.size() == 0) {
			return null;
		}
		return (SimpleNode)openNodes.get(openNodes.size()-1);
	}
	
	public boolean isOnlyParseComponentStart() {
		return onlyParseComponentStart;
	}
	
	public void setOnlyParseComponentStart(boolean onlyParseComponentStart) {
		this.onlyParseComponentStart = onlyParseComponentStart;
	}
	
	Stack getOpenNodes() {
		return openNodes;
	}
	
	public ASTcfcomment getLastParsedComment() {
		return lastParsedComment;
	}
	
	public void setLastParsedComment(ASTcfcomment lastParsedComment) {
		this.lastParsedComment = lastParsedComment;
		Token endToken = null;
		if (lastParsedComment != null && ((endToken = lastParsedComment.getEndToken()) != null)) {
			// If it already exists, dont add it.
			int index = Arrays.binarySearch(this.taskNodes.toArray(), 
					lastParsedComment,
					new Comparator<Object>() {
						@Override
						public int compare(Object o1, Object o2) {
							return ((ASTcfcomment)o1).getStartToken().compareTo(((ASTcfcomment)o2).getStartToken());
						}					
					}
			);
			if (index >= 0) {
				return;
			}
			if (endToken.image != null) {
				String commentText = endToken.image.trim().toLowerCase();
				String taskPriority = Utils.getTaskPriority(commentText);
				if (taskPriority != null) {
					StringTokenizer tokenizer = new StringTokenizer(endToken.image, "\n\r");
					String lineComment = tokenizer.nextElement().toString(); 
					if (lastParsedComment.getStartToken().image.startsWith("<!---")) {
						int endIndex = lineComment.indexOf("--->");
						if (endIndex > 0)
							lineComment = lineComment.substring(0, endIndex);
					}
					else if (lastParsedComment.getStartToken().image.startsWith("/*")) {
						int endIndex = lineComment.lastIndexOf("*/");
						if (endIndex > 0)
							lineComment = lineComment.substring(0, endIndex);
					}
					
					lastParsedComment.setTaskText(lineComment);
					lastParsedComment.setTaskPriority(taskPriority);
					this.taskNodes.add(lastParsedComment);
				}
			}
		}
	}
	
	public ArrayList<ASTcfcomment> getTaskNodes() {
		return taskNodes;
	}
	
	/**
	 * Comments still pending at the end of input are appended as the last children of the start
	 * node, in the order they are popped.
	 */
	void onParsingEnd() {
		
		while(this.index.getCommentNodes().size()>0)
		{
			ASTcfcomment commentNode = this.index.getCommentNodes().pop();
			commentNode.setParentNode(this.index.getStartNode());
			this.index.getStartNode().jjtAddChild(commentNode, this.index.getStartNode().jjtGetNumChildren());
		}
	}	
	
	boolean isFlushTag(){
		Token t1 = getToken(1);
		String modStr = t1.image.toUpperCase();
		return "FLUSH".equals(modStr);
	}
	
	boolean isLogoutTag(){
		Token t1 = getToken(1);
		String modStr = t1.image.toUpperCase();
		return "LOGOUT".equals(modStr);
	}
	
	boolean isComponentToken() {
		Token t1 = getToken(1);
		String modStr = t1.image.toUpperCase();
		return "COMPONENT".equals(modStr);
	}
	
	boolean isFinalComponentToken() {
		Token t1 = getToken(1);
		Token t2 = getToken(2);

		String finalStr = t1.image.toUpperCase();
		String compStr = t2.image.toUpperCase();
		return "FINAL".equals(finalStr) && "COMPONENT".equals(compStr) ;
	}

	boolean isAbstractComponentToken() {
		Token t1 = getToken(1);
		Token t2 = getToken(2);
		
		String abstractStr = t1.image.toUpperCase();
		String compStr = t2.image.toUpperCase();
		return "ABSTRACT".equals(abstractStr) && "COMPONENT".equals(compStr) ;
	}
	
	void createCommentNode() {
    	CFMLParser parser = (CFMLParser)this;
		tmpCommentNode = new ASTcfcomment(parser, 0);
		ASCII_CharStream charStream = (ASCII_CharStream)this.getTokenManager().input_stream;
		Token tk = new Token();
		tk.image = parser.getTokenManager().image.toString();
		tk.beginLine = charStream.getBeginLine();
		tk.beginColumn = charStream.getBeginColumn();
		tk.endLine = tk.beginLine;
		tk.endColumn = tk.beginColumn + tk.image.length();
		tk.adjustedBeginColumn = ((ASCII_CharStream)parser.getTokenManager().input_stream).getSemanticColumn();
		if (tk.endColumn > tk.beginColumn) {
			if (tk.image.equals("/*")) {
				tk.adjustedBeginColumn -= (tk.endColumn - tk.beginColumn);
			} else {
				tk.adjustedBeginColumn -= (tk.endColumn - tk.beginColumn - 1);
			}
		}
		parser.commonTokenAction(this.getTokenManager(),tk);
		tmpCommentNode.setStartToken(tk);
		index.getCommentNodes().push(tmpCommentNode);						
	}
	
	/**
	 * Called when a comment closes. The parent is the top open node or else the start node. While
	 * an outer comment is still pending, the inner node just popped is dropped and nothing is
	 * attached. Only the outermost comment becomes a tree node.
	 */
	void onCommentEnd(String currImage) {
		CFMLParser parser = (CFMLParser)this;
		SimpleNode parentNode = getOpenNode();
		if (parentNode == null) {
			parentNode = parser.getStartNode();
		}
		if (!index.getCommentNodes().isEmpty()) {
			tmpCommentNode = index.getCommentNodes().pop();
		}
		
		if (index.getCommentNodes().size() >= 1)
			return;
		
		if (parentNode != null && tmpCommentNode != null) {
			tmpCommentNode.jjtSetParent(parentNode);
			parentNode.setHasCommentNode(true);
			ASCII_CharStream charStream = (ASCII_CharStream)this.getTokenManager().input_stream;
			Token tk = new Token();
			// With an explicit image, the lexer's buffer is cleared and one character is pushed
			// back, so the character after the comment is lexed again.
			if (currImage != null) {
				tk.image = currImage;
				this.getTokenManager().image = new StringBuilder();
				try {
					this.getTokenManager().input_stream.BeginToken();
					this.getTokenManager().input_stream.backup(1);
				}
				catch(Exception e){}
			}
			else
				tk.image = this.getTokenManager().image.toString();
			tk.beginLine = charStream.getBeginLine();
			tk.beginColumn = charStream.getBeginColumn();
			tk.endLine = charStream.getEndLine();
			if (tk.image.endsWith("--->") && parentNode instanceof ASTcfscript) {
				return;
			}
			tk.endColumn = tk.beginColumn + tk.image.length();
			parser.addNodeOnLine(tmpCommentNode.getStartToken().getBeginLine(),tmpCommentNode);
			parser.getParserState().openNodeScope(tmpCommentNode);
			CFMLParserTokenManager tokenMgr = this.getTokenManager();
			parser.commonTokenAction(tokenMgr,tk);

			// If the offsets come out reversed, the start is recomputed from the end offset and
			// the image length.
			if (tk.getActualStartColumnOffset() > tk.getActualEndColumnOffset()) {
				tk.actualStartColumnOffset = tk.actualEndColumnOffset-tk.image.length()-1;
			}
			
			// A "//" comment loses its trailing newline, and its end offset is set to its start
			// plus its length plus one.
			if (tmpCommentNode.getActualStartToken().image.startsWith("//")) {
				if(tk.image.endsWith("\n")){
					tk.image = tk.image.substring(0, (tk.image.length()-1)); 
				}
				tk.actualEndColumnOffset = tk.actualStartColumnOffset + tk.image.length() +1;
			}
			tmpCommentNode.setEndToken(tk);
			parser.getParserState().closeNodeScope(tmpCommentNode, true);
		}
		parser.setLastParsedComment(tmpCommentNode);
		tmpCommentNode = null;
	}

	public final ArrayList<QuickFixNode> getQuickFixableNodes() {
		return this.index.quickFixNodes;
	}
	
	/**
	 * Offsets are taken from the node's actual start token, so that token must be set before the
	 * call.
	 */
	public void addQuickFixableNode(SimpleNode node, int type) {
		QuickFixNode qNode = new QuickFixNode();
		qNode.type = type;
		qNode.node = node;
		qNode.offset = node.getActualStartToken().getActualStartColumnOffset();
		qNode.endOffset = node.getActualStartToken().getActualEndColumnOffset();
		index.quickFixNodes.add(qNode);
	}

	public void removeQuickFixableNode(QuickFixNode node) {
		index.quickFixNodes.remove(node);
	}
	
	public void addQuickFixableNode(QuickFixNode node) {
		index.quickFixNodes.add(node);
	}
	
	/**
	 * Releases everything the parse built. Index collections are emptied and every node on every
	 * line is disposed. The line tables are cleared, the controller is dropped and the tree
	 * builder is reset. Finally token links are cut and the token list is set to null, so the
	 * instance cannot parse again afterwards.
	 */
	public synchronized void dispose()
	{	
		if (openNodes != null)
			openNodes.removeAllElements();
			
		if (index.getLocalVariables() != null)
			index.getLocalVariables().clear();
		
		if (index.getUdfs() != null)
			index.getUdfs().clear();
		
		if (index.getIncludedFiles() != null)
			index.getIncludedFiles().clear();
		
		if (index.getExtendedCFCs() != null)
			index.getExtendedCFCs().clear();
			
		if (index.getImplementedCFCs() != null)
			index.getImplementedCFCs().clear();
		
		if (index.getLineNumParserInfoMap() != null)
		{
			disposeNodes();
				
			Iterator<LineNumberParserInfo> itr = index.getLineNumParserInfoMap().values().iterator();
			LineNumberParserInfo info = null;
			while (itr.hasNext()) 
			{
				info = itr.next(); 
				if (info.nodesOnLine != null)
					info.nodesOnLine.removeAll(info.nodesOnLine);
				if (info.tokensOnLine != null)
					info.tokensOnLine.removeAll(info.tokensOnLine);
				if (info.varsOnLine != null)
					info.varsOnLine.removeAll(info.varsOnLine);
			}			
			
			index.getLineNumParserInfoMap().clear();
		}
		
		this.compilationController = null;
		
		if (index.getParserErrors() != null)
			index.getParserErrors().removeAll(index.getParserErrors());
		
		if (index.getTagNodes() != null)
			index.getTagNodes().removeAll(index.getTagNodes());
		
		index.setStartNode(null);
		this.lastParsedComment = null;
		
		if (taskNodes != null)
			taskNodes.removeAll(taskNodes);
		
		if (this.openHtmlNodes != null)
			this.openHtmlNodes.removeAll(this.openHtmlNodes);
		
		this.lastTokenInCommonTokenAction = null;
		this.tempCommentBuf = null;
		this.tmpCommentNode = null;
		
		if (index.getCommentNodes() != null)
			index.getCommentNodes().clear();
		
		if (index.quickFixNodes != null)
			index.quickFixNodes.removeAll(index.quickFixNodes);
		
		if (index.getAppCFCMappings() != null)
			index.getAppCFCMappings().clear();
		
		if (index.getCfcsFromAppCFCMapping() != null) 
			index.getCfcsFromAppCFCMapping().removeAll(index.getCfcsFromAppCFCMapping());
		
		if (index.getCfInterfacesFromAppCFCMapping() != null)
			index.getCfInterfacesFromAppCFCMapping().removeAll(index.getCfInterfacesFromAppCFCMapping());
		
		index.setCfcsFromAppCFCMapping(null);
		index.setCfInterfacesFromAppCFCMapping(null);
		index.setAppCFCMappings(null);
		
		((CFMLParser)this).jjtree.reset();
		
		disposeTokens();
	}
	/**
	 * Calls dispose on every node registered on any line; it runs before the per-line lists are
	 * emptied, while the nodes are still reachable.
	 */
	private synchronized void disposeNodes() {
		Collection<LineNumberParserInfo> infos = index.getLineNumParserInfoMap().values();
		Iterator<LineNumberParserInfo> itr = infos.iterator();
		ArrayList<SimpleNode> nodes;
		SimpleNode node;
		while ( itr.hasNext()) {
			LineNumberParserInfo info = itr.next();
			nodes = info.nodesOnLine;
			if (nodes != null) {
				for (int i = 0; i < nodes.size(); i++) {
					node = nodes.get(i);
					node.dispose();
				}
			}	
		}
	}
	
	/**
	 * Clears each token's next and special links so the token chain no longer holds tokens
	 * together, then empties and drops the list.
	 */
	private synchronized void disposeTokens()
	{
		if (tokens != null) 
		{
			Token tk;
			synchronized (tokens) {
				int tokenNum = tokens.size();
				for (int i = 0; i < tokenNum; i++) 
				{
					tk = tokens.get(i);
					tk.next = null;
					tk.specialToken = null;
				}
				tokens.removeAll(tokens);
			}
			tokens = null;
		}
	}

	public Map<String, String> getAppCFCMappings() {
		return index.getAppCFCMappings();
	}

	public void setAppCFCMappings(Map<String, String> appCFCMappings) {
		index.setAppCFCMappings(appCFCMappings);
	}

	public ArrayList<String> getCfcsFromAppCFCMappings() {
		return index.getCfcsFromAppCFCMapping();
	}

	public void setCfcsFromAppCFCMapping(ArrayList<String> cfcsFromAppCFCMapping) {
		index.setCfcsFromAppCFCMapping(cfcsFromAppCFCMapping);
	}
	
	public ArrayList<String> getCfInterfacesFromAppCFCMapping() {
		return index.getCfInterfacesFromAppCFCMapping();
	}

	public void setCfInterfacesFromAppCFCMapping(
			ArrayList<String> cfInterfacesFromAppCFCMapping) {
		index.setCfInterfacesFromAppCFCMapping(cfInterfacesFromAppCFCMapping);
	}
	
	void addJSScriptBlock(JSScriptBlockInfo jsScriptBlock) {
		jsScriptBlockList.add(jsScriptBlock);
	}

	/**
	 * blockNum counts from 1, as assigned in jjtreeCloseNodeScope; a number beyond the list size
	 * gives null.
	 */
	public JSScriptBlockInfo getJSScriptBlock(int blockNum) {
		if (jsScriptBlockList.size() < blockNum) {
			return null;
		}
		return jsScriptBlockList.get(blockNum-1);
	}

	public ArrayList<JSScriptBlockInfo> getJSScriptBlockInfos() {
		return jsScriptBlockList;
	}
	
	public void addImportedPath(String path) {
		index.getImportedPaths().add(path);
	}
	
	public final ArrayList<String> getImportedPaths() {
		return index.getImportedPaths();
	}
}
