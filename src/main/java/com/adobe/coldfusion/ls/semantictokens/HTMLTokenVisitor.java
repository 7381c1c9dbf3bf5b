/*
 * Emits semantic tokens for tags in a CFML parse tree: tag names, attribute names, "=" signs and
 * attribute values, with comment tags colored as comments throughout. Each tag and attribute it
 * handles is flagged colorizerVisited. A style attribute's value is instead wrapped into a small
 * CSS rule and parsed by the CSS model for the current document. Its declarations then go to an
 * inner CSSTokenVisitor that writes into the same token list. setDocument must be called before a
 * style attribute is handled, because parsing looks up the document's URI.
 */
package com.adobe.coldfusion.ls.semantictokens;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.editor.cfml.core.CDocument;
import com.adobe.editor.cfml.parser.generated.ASTArrayInitializer;
import com.adobe.editor.cfml.parser.generated.ASTStructInitializer;
import com.adobe.editor.cfml.parser.generated.ASTcftag;
import com.adobe.editor.cfml.parser.generated.ASTexprlist;
import com.adobe.editor.cfml.parser.generated.ASTliteral;
import com.adobe.editor.cfml.parser.generated.ASTpcdata;
import com.adobe.editor.cfml.parser.generated.ASTstart;
import com.adobe.editor.cfml.parser.generated.ASTtagAttribute;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.Token;
import com.adobe.editor.css.model.CSSDOMManager;
import com.adobe.editor.css.model.CSSDOMManagerCache;
import com.adobe.editor.css.model.CSSParserWrapper;
import com.adobe.editor.css.parser.generated.ASTCSSDefinitionBlock;
import com.adobe.editor.css.parser.generated.ASTStart;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IDocument;

public final class HTMLTokenVisitor extends BaseTokenVisitor {
	
	IDocument document;
	
	/**
	 * Shares this visitor's token list, so CSS tokens from inline styles are interleaved with the
	 * HTML ones.
	 */
	private CSSTokenVisitor	cssTokenVisitor= null;
	
	HTMLTokenVisitor(List<SemanticToken> tokens) {
		this.tokens = tokens;
		cssTokenVisitor = new CSSTokenVisitor(tokens);
	}
	
	/**
	 * Comment tags are colored from start token to end token. Unless the closing token is "/>",
	 * they also color the closing token with the one after it, plus the hash-begin token. Normal
	 * tags color the start token, and the closing token unless it is "/>". Attributes of comment
	 * tags go through colorChildren; the others are cast to ASTtagAttribute.
	 */
	void handleTag(ASTcftag node, boolean isComment) {
		if(node instanceof ASTstart) {
			return;
		}
		node.colorizerVisited = true;
		
		if(isComment) {
			createAndAddNewToken(node.getStartToken(), node.getEndToken(), TokenType.HTML_COMMENT);
			Token token = node.getClosingToken();
			if(token != null && !"/>".equals(token.image)) {
				createAndAddNewToken(token, token.next, TokenType.HTML_COMMENT);
				token = node.getHashBeginToken();
				createAndAddNewToken(token, token, TokenType.HTML_COMMENT);
			}
		}else {
			Token token = node.getStartToken();
			createAndAddNewToken(token, token, TokenType.HTML_TAG);
			token = node.getClosingToken();
			if(token != null && !"/>".equals(token.image)) {
				createAndAddNewToken(token, token, TokenType.HTML_TAG);
			}
		}
		ASTexprlist attributes = node.getAttributeList();
		if(attributes != null) {
			ArrayList<SimpleNode> children = attributes.getAllChildNodes();
			if(children != null) {
				children.forEach(child -> {
					if(isComment) {
						colorChildren(child);
					}else {
						handleTagAttribute((ASTtagAttribute)child);
					}
				});
			}
		}
	}
	
	/**
	 * The token after the attribute name is taken as the "=" sign.
	 */
	void handleTagAttribute(ASTtagAttribute node) {
		node.colorizerVisited = true;
		Token token = node.getAttributeNameToken();
		createAndAddNewToken(token, token, TokenType.HTML_TAG_ATTRIBUTE_NAME);
		
		// = sign of attribute
		token = token.next;
		createAndAddNewToken(token, token, TokenType.OPERATOR);

		SimpleNode val = node.getAttributeValueNode();
		if("style".equals(node.getAttributeName())) {
			// Filler letters up to the value's column, followed by braces, form a rule whose
			// declarations sit at their source columns. For example, a value at column 5 gives
			// "dddd{...}".
			StringBuilder sb = new StringBuilder();
			for(int j=0; j < val.getStartToken().getActualLineBeginColumn() - 1; j++) {
				sb.append("d");
			}
			sb.append("{");
			sb.append(((ASTliteral)val).getCombinedString());
			sb.append("}");
			Token tok  = val.getActualStartToken();
			// The line passed is one more than the "=" token's begin line.
			handleCSSScripts(sb.toString(), token.getBeginLine() + 1, tok.getActualLineBeginColumn());
		}else {
			createAndAddNewToken(val.getStartToken(), val.getEndToken(), TokenType.HTML_TAG_ATTRIBUTE_VALUE);
		}
		
		// Style values also reach this step, so their children are visited as well.
		if(val instanceof ASTArrayInitializer || val instanceof ASTStructInitializer) {
			colorInitializers(val);
		}else {
			colorChildren(val);
		}
	}
	
	void handleComment(ASTpcdata node) {
		node.colorizerVisited = true;
		createAndAddNewToken(node, TokenType.HTML_COMMENT, mods);
	}
	
	private void handleCSSScripts(String source, int line, int column) {
		try {
			// Any exception here is logged and leaves the style value uncolored; a document that
			// is not a CDocument fails at this cast.
			CSSDOMManager cssDOMManager  = CSSDOMManagerCache.getInstance().getDOMManager(((CDocument)document).getUri());
			cssDOMManager.removeParsedScripts();
			CSSParserWrapper parser = cssDOMManager.parseCSSScript(source, column, line, null);
			ASTStart root = parser.getRootASTNode();
			ASTCSSDefinitionBlock cssDefinition = (ASTCSSDefinitionBlock)root.jjtGetChild(0);
			int children =  cssDefinition.jjtGetNumChildren();
			//start from 1 because of added extra d{
			for(int i=1; i< children; i++) {
				cssTokenVisitor.handleCSSStyleDeclaration.accept(cssDefinition.jjtGetChild(i));
			}
		}catch(Exception e) {
			CFLanguageServerGateway.logException(e);
		}
	}

	public void setDocument(IDocument document) {
		this.document = document;
	}

}
