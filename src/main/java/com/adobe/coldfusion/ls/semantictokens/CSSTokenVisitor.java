/*
 * Turns a parsed CSS syntax tree into semantic tokens appended to a shared list. visit starts at
 * the root. callForChildren then looks up each child's exact class in the handlers map and runs
 * the matching lambda. Each handler emits tokens for its node's token range, recurses through
 * callForChildren, or does both. Comments hang off tokens as JavaCC special tokens and are emitted
 * by handleComment, which records them in processedComments to cut repeat output when several
 * handlers reach the same token. createAndAddNewToken breaks ranges that span lines into smaller
 * pieces.
 */
package com.adobe.coldfusion.ls.semantictokens;

import com.adobe.editor.css.parser.generated.ASTCSSDefinitionBlock;
import com.adobe.editor.css.parser.generated.ASTCSSSelector;
import com.adobe.editor.css.parser.generated.ASTCSSSelectorList;
import com.adobe.editor.css.parser.generated.ASTCSSStyleDeclaration;
import com.adobe.editor.css.parser.generated.ASTIdentifier;
import com.adobe.editor.css.parser.generated.ASTStart;
import com.adobe.editor.css.parser.generated.ASTString;
import com.adobe.editor.css.parser.generated.ASTcolorValue;
import com.adobe.editor.css.parser.generated.ASTerror_skipto;
import com.adobe.editor.css.parser.generated.ASTfloatNumber;
import com.adobe.editor.css.parser.generated.ASTfunctionArg;
import com.adobe.editor.css.parser.generated.ASTfunctionCall;
import com.adobe.editor.css.parser.generated.ASTimportStmt;
import com.adobe.editor.css.parser.generated.ASTmediaQueries;
import com.adobe.editor.css.parser.generated.ASTmediaQuery;
import com.adobe.editor.css.parser.generated.ASTmediaQueryExpression;
import com.adobe.editor.css.parser.generated.ASTmediaStmt;
import com.adobe.editor.css.parser.generated.ASTmediaType;
import com.adobe.editor.css.parser.generated.ASTotherAtStmt;
import com.adobe.editor.css.parser.generated.ASTpropertyName;
import com.adobe.editor.css.parser.generated.ASTpropertyValue;
import com.adobe.editor.css.parser.generated.ASTpropertyValues;
import com.adobe.editor.css.parser.generated.ASTurl;
import com.adobe.editor.css.parser.generated.Node;
import com.adobe.editor.css.parser.generated.SimpleNode;
import com.adobe.editor.css.parser.generated.Token;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public class CSSTokenVisitor extends BaseTokenVisitor {
	/**
	 * Keyed by exact runtime class, since lookup uses getClass. A child whose class has no entry
	 * is skipped along with its whole subtree.
	 */
	Map<Class, Consumer<Node>> handlers = new HashMap<Class, Consumer<Node>>();
	/**
	 * Special tokens already passed to createAndAddNewToken as comments; handleComment checks this
	 * set before emitting.
	 */
	private Set<Token>		processedComments= new HashSet<Token>();
	
	/**
	 * Tokens are appended to the caller's list itself, so this visitor's output lands among
	 * whatever else the caller adds to it.
	 */
	CSSTokenVisitor(List<SemanticToken> tokens) {
		this.tokens = tokens;
		handlers.put(ASTCSSSelectorList.class, handleCSSSelectorList);
		handlers.put(ASTCSSSelector.class, handleCSSSelector);
		handlers.put(ASTIdentifier.class, handleASTIdentifier);
		handlers.put(ASTpropertyName.class, handleASTpropertyName);
		handlers.put(ASTpropertyValue.class, handleASTpropertyValue);
		handlers.put(ASTpropertyValues.class, handleASTpropertyValues);
		handlers.put(ASTCSSStyleDeclaration.class, handleCSSStyleDeclaration);
		handlers.put(ASTCSSDefinitionBlock.class, handleCSSDefinitionBlock);
		handlers.put(ASTString.class, handleASTString);
		handlers.put(ASTfloatNumber.class, handleASTFloatNumber);
		handlers.put(ASTcolorValue.class, handleASTColorValue);
		handlers.put(ASTfunctionCall.class, handleASTFunctionCall);
		handlers.put(ASTfunctionArg.class, handleASTFunctionArg);
		handlers.put(ASTurl.class, handleASTUrl);
		handlers.put(ASTotherAtStmt.class, handleOtherAtStmt);
		handlers.put(ASTmediaStmt.class, handleASTMediaStmt);
		handlers.put(ASTmediaType.class, handleASTMediaType);
		handlers.put(ASTmediaQueries.class, handleASTMediaQueries);
		handlers.put(ASTmediaQuery.class, handleASTMediaQuery);
		handlers.put(ASTmediaQueryExpression.class, handleASTMediaQueryExpression);
		handlers.put(ASTerror_skipto.class, handleASTErrorSkipto);
		handlers.put(ASTimportStmt.class, handleASTImportStmt);
	}
	
	/**
	 * Comments ahead of the first token are emitted before any node, and then the top-level
	 * children are dispatched.
	 */
	void visit(ASTStart root) {
		handleComment(root.jjtGetFirstToken());
		callForChildren.accept(root);
	}
	
	/**
	 * Visits only direct children. Deeper nodes are reached only when a handler calls back into
	 * callForChildren.
	 */
	Consumer<Node> callForChildren = node -> {
		int childCount = node.jjtGetNumChildren();
		if(childCount > 0) {
			for(int i=0; i < childCount; i++) {
				Node child = node.jjtGetChild(i);
				Consumer<Node> function = handlers.get(child.getClass());
				if(function != null) {
					function.accept(child);
				}
			}
		}
	};
	
	/**
	 * Start and end are inclusive; a null at either end emits nothing.
	 */
	protected void createAndAddNewToken(Token start, Token end, TokenType tokenType) {
		if (end == null || start == null) {
			return;
		}
		if(end ==  start || end.endLine == start.beginLine) {
			// Reached only for a single comment token whose text spans several lines; it is
			// emitted as one piece per line.
			if (TokenType.CSS_COMMENT.equals(tokenType) && end ==  start && end.endLine != start.beginLine) {
				int offset = end.absoluteBeginColumn;
				String text = end.image;
	
				int line = end.beginLine;
	
				while (true) {
					int length = text.indexOf('\n') + 1;
	
					if (length == 0) {
						length = text.indexOf("/") + 1;
					}
	
					// The first line starts at the token's column and later lines at column 1;
					// line numbers are made zero-based.
					SemanticToken token = new SemanticToken(line - 1, (line == start.beginLine) ? start.beginColumn : 1, offset, length, tokenType, mods);
					this.tokens.add(token);
	
					offset += length;
	
					text = text.substring(length);
	
					// Stops after emitting the token's last line.
					if (line++ >= end.endLine) {
						break;
					}
				}
			} else {
				// Inclusive width: absolute columns 5 through 9 give a length of 5.
				int len = end.absoluteEndColumn - start.absoluteBeginColumn + 1;
				SemanticToken token = new SemanticToken(start.beginLine - 1, start.beginColumn, start.absoluteBeginColumn, len, tokenType, mods);
				this.tokens.add(token);
			}
		}else{
			// The range spans lines, so each token from start up to end goes through the
			// single-token branch on its own, and then end itself does too.
			do{
				createAndAddNewToken(start, start, tokenType);
				start = start.next;
			}while(start != null && end != start);
			createAndAddNewToken(end, end, tokenType);
		}
	}
	private Consumer<Node> handleASTIdentifier = (node) -> {
		createAndAddToken(node, TokenType.CSS_SELECTOR);
	};
	
	/**
	 * Covers the node's whole range, from its first token to its last.
	 */
	private void createAndAddToken(Node node, TokenType type) {
		Token firstToken = ((SimpleNode)node).jjtGetFirstToken();
		Token lastToken = ((SimpleNode)node).jjtGetLastToken();
		createAndAddNewToken(firstToken, lastToken, type);
	}

	/**
	 * The selector's full range is colored first, then the opening brace found by scanning
	 * forward. The scan expects a "{" later in the token chain.
	 */
	private Consumer<Node> handleCSSSelector = (node) -> {
		createAndAddToken(node, TokenType.CSS_SELECTOR);
		Token firstToken = ((SimpleNode)node).jjtGetFirstToken();
		while(!"{".equals(firstToken.image)) {
			firstToken = firstToken.next;
		}
		createAndAddNewToken(firstToken, firstToken, TokenType.CSS_BRACKET);
		// Comments placed before the selector are emitted last.
		handleComment(((SimpleNode)node).jjtGetFirstToken());
	};
	
	private Consumer<Node> handleCSSSelectorList = (node) -> {
		callForChildren.accept(node);
	};

	
	/**
	 * The first token is taken as the function name and the next one as its opening bracket. The
	 * node's last token is taken as the closing bracket, and the arguments are then visited as
	 * children.
	 */
	private Consumer<Node> handleASTFunctionCall = (node) -> {
		ASTfunctionCall funcCall = (ASTfunctionCall)node;
		Token tok = (funcCall).jjtGetFirstToken();
		if(tok != null){
			createAndAddNewToken(tok, tok, TokenType.CSS_PROPERTY_VALUE);
			createAndAddNewToken(tok.next, tok.next, TokenType.CSS_BRACKET);
			
			tok = funcCall.jjtGetLastToken();
			createAndAddNewToken(tok, tok, TokenType.CSS_BRACKET);
		}
		callForChildren.accept(node);
	};
			
	private Consumer<Node> handleASTFunctionArg = (node) -> {
		createAndAddToken(node, TokenType.CSS_PROPERTY_VALUE);
		callForChildren.accept(node);
	};
	
	/**
	 * Same layout as a function call: name, opening bracket, contents visited as children, and the
	 * last token as the closing bracket.
	 */
	private Consumer<Node> handleASTUrl = (node) -> {
		ASTurl url = (ASTurl)node;
		Token tok = url.jjtGetFirstToken();
		if(tok != null){
			createAndAddNewToken(tok, tok, TokenType.CSS_PROPERTY_VALUE);
			createAndAddNewToken(tok.next, tok.next, TokenType.CSS_BRACKET);
			
			tok = url.jjtGetLastToken();
			createAndAddNewToken(tok, tok, TokenType.CSS_BRACKET);
		}
		callForChildren.accept(node);
	};
	
	/**
	 * The keyword and the words up to the first "{" become selector tokens, and the node's last
	 * token becomes a bracket; the children are visited afterwards.
	 */
	private Consumer<Node> handleOtherAtStmt = (node) -> {
		ASTotherAtStmt stmt = (ASTotherAtStmt) node;
		Token tok = stmt.jjtGetFirstToken();
		Token lastTok = stmt.jjtGetLastToken();
		handleAtStmtBeginning(tok, lastTok);
		createAndAddNewToken(lastTok, lastTok, TokenType.CSS_BRACKET);
		callForChildren.accept(node);
	};
	
	/**
	 * Comments before both the first and the last token are emitted first. Tokens are then walked
	 * from tok: the first "{" is colored as a bracket and ends the walk. Reaching lastTok also
	 * ends it and leaves lastTok uncolored here.
	 */
	private void handleAtStmtBeginning(Token tok, Token lastTok){
		handleComment(tok);
		handleComment(lastTok);
		while(!tok.equals(lastTok)){
			if(tok.image.equals("{")){
				createAndAddNewToken(tok, tok, TokenType.CSS_BRACKET);
				break;
			}
			createAndAddNewToken(tok, tok, TokenType.CSS_SELECTOR);
			tok = tok.next;
		}
	}
	
	/**
	 * Handled the same way as other at-rules, and then the query children are visited.
	 */
	private Consumer<Node> handleASTMediaStmt = (node) -> {
		ASTmediaStmt stmt = (ASTmediaStmt) node;
		Token tok = stmt.jjtGetFirstToken();
		Token lastTok = stmt.jjtGetLastToken();
		handleAtStmtBeginning(tok, lastTok);
		createAndAddNewToken(lastTok, lastTok, TokenType.CSS_BRACKET);
		callForChildren.accept(node);
	};
	
	private Consumer<Node> handleASTMediaQueries = (node) -> {
		callForChildren.accept(node);
	};

	/**
	 * The whole query is colored as one selector range, and its subnodes are not visited.
	 */
	private Consumer<Node> handleASTMediaQuery = (node) -> {
		ASTmediaQuery stmt = (ASTmediaQuery) node;
		createAndAddNewToken(stmt.jjtGetFirstToken(), stmt.jjtGetLastToken(), TokenType.CSS_SELECTOR);
	};
	
	private Consumer<Node> handleASTMediaType = (node) -> {
		ASTmediaType stmt = (ASTmediaType) node;
		// Only the media type's first token is colored.
		createAndAddNewToken(stmt.jjtGetFirstToken(), stmt.jjtGetFirstToken(), TokenType.CSS_PROPERTY);
	};
	

	private Consumer<Node> handleASTMediaQueryExpression = (node) -> {
		callForChildren.accept(node);
	};	
	
	private Consumer<Node> handleASTpropertyName = (node) -> {
		createAndAddToken(node, TokenType.CSS_PROPERTY);
	};
	
	private Consumer<Node> handleASTString = (node) -> {
		createAndAddToken(node, TokenType.CSS_STRING);
	};
	
	private Consumer<Node> handleASTFloatNumber = (node) -> {
		createAndAddToken(node, TokenType.CSS_NUMBER);
	};
	
	private Consumer<Node> handleASTColorValue = (node) -> {
		createAndAddToken(node, TokenType.CSS_PROPERTY_VALUE);
	};
	
	private Consumer<Node> handleASTErrorSkipto = (node) -> {
		createAndAddToken(node, TokenType.CSS_PROPERTY_VALUE);
	};
	
	/**
	 * Children are colored first, then the statement's first two tokens as one selector range.
	 */
	private Consumer<Node> handleASTImportStmt = (node) -> {
		callForChildren.accept(node);
		Token token = ((ASTimportStmt)node).jjtGetFirstToken();
		if(token != null) {
			createAndAddNewToken(token, token.next, TokenType.CSS_SELECTOR);
		}
	};
	
	/**
	 * A leaf value is colored whole. A value with children is left to their handlers, so strings,
	 * numbers and functions keep their own types.
	 */
	private Consumer<Node> handleASTpropertyValue = (node) -> {
		if(node.jjtGetNumChildren() == 0) {
			createAndAddToken(node, TokenType.CSS_PROPERTY_VALUE);
		}else {
			callForChildren.accept(node);
		}
	};
	
	/**
	 * HTMLTokenVisitor calls this directly for declarations parsed from inline style attributes.
	 */
	public Consumer<Node> handleCSSStyleDeclaration = (node) -> {
		handleComment(((ASTCSSStyleDeclaration) node).jjtGetFirstToken());
		callForChildren.accept(node);
	};
	
	Consumer<Node> handleASTpropertyValues = (node) -> {
		callForChildren.accept(node);
		Token tok = ((ASTpropertyValues) node).jjtGetLastToken();
		// After the children are colored, a trailing "important" token is emitted again with its
		// own type.
		if(tok != null && "important".equals(tok.image)) {
			createAndAddNewToken(tok, tok, TokenType.CSS_IMPORTANT_PROPERTY);
		}
		
	};
	
	/**
	 * The block's last token is taken as the closing brace, and comments just before it are
	 * emitted too.
	 */
	Consumer<Node> handleCSSDefinitionBlock = (node) -> {
		callForChildren.accept(node);
		Token lastToken = ((ASTCSSDefinitionBlock) node).jjtGetLastToken();
		createAndAddNewToken(lastToken, lastToken, TokenType.CSS_BRACKET);
		handleComment(lastToken);
	};
	
	/**
	 * Walks the special-token chain backwards from the comment attached to the given token.
	 */
	private void handleComment(Token lastToken) {
		if (lastToken != null && lastToken.specialToken != null) {
			if(processedComments.contains(lastToken.specialToken)) {
				return;
			}
			lastToken = lastToken.specialToken;
			// Absolute columns are overwritten with line columns because createAndAddNewToken
			// measures offsets and widths from them.
			lastToken.absoluteBeginColumn = lastToken.beginColumn;
			lastToken.absoluteEndColumn = lastToken.endColumn;
			Token firstToken = lastToken.specialToken;
			firstToken.absoluteBeginColumn = firstToken.beginColumn;
			firstToken.absoluteEndColumn = firstToken.endColumn;
			// Emits the range from the earlier special token through this one.
			createAndAddNewToken(firstToken, lastToken, TokenType.CSS_COMMENT);
			processedComments.add(lastToken.specialToken);
			
			// Recurses to emit any comments further back in the chain.
			handleComment(firstToken);
		}
	}
}
