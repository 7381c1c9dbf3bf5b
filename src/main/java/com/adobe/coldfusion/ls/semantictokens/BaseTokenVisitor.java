/*
 * Base for visitors that turn CFML parse-tree nodes into semantic tokens, each recording line,
 * column, offset, length, type and modifiers, and gather them in the tokens list. Subclasses call
 * createAndAddNewToken with a node or a start/end token range, and a range spanning several lines
 * is split into one token per parser token. colorChildren and colorInitializers only set
 * colorizerVisited on subtrees so they are not coloured again. colorBraces emits BRACKET tokens
 * for brackets, parentheses and braces found outside quoted strings.
 */
package com.adobe.coldfusion.ls.semantictokens;

import com.adobe.editor.cfml.parser.generated.ASTArrayInitializer;
import com.adobe.editor.cfml.parser.generated.ASTStructInitializer;
import com.adobe.editor.cfml.parser.generated.ASTcfcomment;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.Token;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public abstract class BaseTokenVisitor {

    protected Map<Integer, Integer> lineBeginColMap = new HashMap<>();
    protected List<SemanticToken> tokens = new ArrayList<>();
    /**
     * Modifiers given to every token created through the token-range overload; empty by default.
     */
    String[] mods = new String[] {};

    private List<String> openBraces = Arrays.asList("[", "(", "{");
    private List<String> closingBraces = Arrays.asList("]", ")", "}");

    /**
     * Immutable position and classification of one coloured span.
     */
    class SemanticToken {

        private final int lineNo;
        private final int columnNo;
        private final TokenType tokenType;
        private final String[] tokenModifiers;
        private final int offset;
        private final int length;

        public SemanticToken(int lineNo, int columnNo, int offset, int length, TokenType tokenType, String[] tokenModifiers) {
            this.lineNo = lineNo;
            this.columnNo = columnNo;
            this.offset = offset;
            this.length = length;
            this.tokenType = tokenType;
            this.tokenModifiers = tokenModifiers;
        }

        public TokenType getTokenType() {
            return this.tokenType;
        }

        public String[] getTokenModifiers() {
            return this.tokenModifiers;
        }

        public int getOffset() {
            return this.offset;
        }

        public int getLength() {
            return this.length;
        }

        public int getColumnNo() {
            return columnNo;
        }

        public int getLineNo() {
            return lineNo;
        }

    }

    /**
     * Comment nodes become a single token from start to end, even across lines, carrying the given
     * modifiers. Other nodes go through the token-range overload, which uses the mods field
     * instead of the argument.
     */
    protected void createAndAddNewToken(SimpleNode node, TokenType tokenType, String[] mods) {
        Token start = node.getActualStartToken();
        Token end = node.getActualEndToken();
        if (!(node instanceof ASTcfcomment)) {
            createAndAddNewToken(start, end, tokenType);
        } else {
            // The length is inclusive of both ends: a start offset of 4 and an end offset of 9
            // give 6.
            int len = end.getActualEndColumnOffset() - start.getActualStartColumnOffset() + 1;
            SemanticToken token = new SemanticToken(start.getBeginLine(), start.getActualLineBeginColumn(),
                    start.getActualStartColumnOffset(), len, tokenType, mods);
            tokens.add(token);
        }
    }

    protected void createAndAddNewToken(Token start, Token end, TokenType tokenType) {
        if (end == null || start == null) {
            return;
        }
        // A lone token, or a range that ends on the line where it starts, becomes one token
        // measured from the start offset to the end offset, both included.
        if (end == start || end.getEndLine() == start.getBeginLine()) {
            int len = end.getActualEndColumnOffset() - start.getActualStartColumnOffset() + 1;
            SemanticToken token = new SemanticToken(start.getBeginLine(), start.getActualLineBeginColumn(),
                    start.getActualStartColumnOffset(), len, tokenType, mods);
            tokens.add(token);
        } else {
            // Multi-line span: emit one token per source token
            do {
                createAndAddNewToken(start, start, tokenType);
                start = start.next;
            } while (start != null && end != start);
            createAndAddNewToken(end, end, tokenType);
        }
    }

    /**
     * Marks the node and every descendant as visited, recursively, without emitting any tokens.
     */
    protected void colorChildren(SimpleNode node) {
        node.colorizerVisited = true;
        ArrayList<SimpleNode> children = node.getAllChildNodes();
        if (children != null) {
            for (SimpleNode child : children) {
                colorChildren(child);
            }
        }
    }

    /**
     * Marks the node as visited, and for array or struct initializers recurses into each element
     * value and into each struct key that is itself a node. Any other node type is only marked.
     */
    protected void colorInitializers(SimpleNode node) {
        node.colorizerVisited = true;
        if (node instanceof ASTArrayInitializer) {
            ASTArrayInitializer initNode = (ASTArrayInitializer) node;
            List<SimpleNode> initializers = initNode.getInitializers();
            if (initializers != null) {
                initializers.forEach(init -> {
                    colorInitializers(init);
                });
            }
        } else if (node instanceof ASTStructInitializer) {
            ASTStructInitializer initNode = (ASTStructInitializer) node;
            Map<?, SimpleNode> initializers = initNode.getInitializers();
            initializers.forEach((key, value) -> {
                colorInitializers(value);
                if (key instanceof SimpleNode) {
                    colorInitializers((SimpleNode) key);
                }
            });
        }
    }

    /**
     * Scans from the node's start token to its end token, both included.
     */
    protected void colorBraces(SimpleNode node) {
        Token token = node.getStartToken();
        Token end = node.getEndToken();
        Stack<String> st = new Stack<String>();
        while (token != null) {
            // Track open quotes so braces inside string literals are skipped
            if ("\"".equals(token.image) || "'".equals(token.image)) {
                if (st.isEmpty()) {
                    st.push(token.image);
                } else if (token.image.equals(st.peek())) {
                    st.pop();
                }
            } else if (st.isEmpty()) {
                if (openBraces.contains(token.image) ||
                        closingBraces.contains(token.image)) {
                    createAndAddNewToken(token, token, TokenType.BRACKET);
                }
            }
            // Stops after the end token, and also stops earlier if the token chain ends.
            if (token.equals(end)) {
                break;
            }
            token = token.next;
        }
    }
}
