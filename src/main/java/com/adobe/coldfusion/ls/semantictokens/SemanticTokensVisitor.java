/*
 * Builds the Language Server Protocol semantic-token data for a CFML document. visit(ASTstart)
 * walks the parser's nodes line by line and sends each node not yet marked colorizerVisited to a
 * handler. Handlers append SemanticToken entries to the shared tokens list and set the flag, so
 * nodes reached through a parent are not emitted again when their own line comes up. Embedded
 * style and script blocks are then parsed and passed to CSS and JS visitors that write into the
 * same list. visit(SemanticTokensResult) adds tokens from ready-made positions instead, and
 * getSemanticTokens sorts and delta-encodes the list, so it must run after the visits.
 */
package com.adobe.coldfusion.ls.semantictokens;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.editor.cfml.core.CDocument;
import com.adobe.editor.cfml.model.CFJSDOMUtils;
import com.adobe.editor.cfml.parser.generated.ASTArrayInitializer;
import com.adobe.editor.cfml.parser.generated.ASTStructInitializer;
import com.adobe.editor.cfml.parser.generated.ASTarrayReference;
import com.adobe.editor.cfml.parser.generated.ASTcfargument;
import com.adobe.editor.cfml.parser.generated.ASTcfcomment;
import com.adobe.editor.cfml.parser.generated.ASTcffunction;
import com.adobe.editor.cfml.parser.generated.ASTcfscript;
import com.adobe.editor.cfml.parser.generated.ASTcfscriptStatement;
import com.adobe.editor.cfml.parser.generated.ASTcftag;
import com.adobe.editor.cfml.parser.generated.ASTcftry;
import com.adobe.editor.cfml.parser.generated.ASTevalcfoutput;
import com.adobe.editor.cfml.parser.generated.ASTexprlist;
import com.adobe.editor.cfml.parser.generated.ASTfuncparams;
import com.adobe.editor.cfml.parser.generated.ASTliteral;
import com.adobe.editor.cfml.parser.generated.ASToperator;
import com.adobe.editor.cfml.parser.generated.ASTparameterDefinition;
import com.adobe.editor.cfml.parser.generated.ASTreturnStatement;
import com.adobe.editor.cfml.parser.generated.ASTruntimeCall;
import com.adobe.editor.cfml.parser.generated.ASTsimpleVariableReference;
import com.adobe.editor.cfml.parser.generated.ASTstart;
import com.adobe.editor.cfml.parser.generated.ASTstructureReference;
import com.adobe.editor.cfml.parser.generated.ASTtagAttribute;
import com.adobe.editor.cfml.parser.generated.ASTvariableDefinition;
import com.adobe.editor.cfml.parser.generated.ExprNode;
import com.adobe.editor.cfml.parser.generated.LineNumberParserInfo;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.TagNode;
import com.adobe.editor.cfml.parser.generated.Token;
import com.adobe.editor.cfml.parser.generated.VariableReference;
import com.adobe.editor.contribution.EmbeddedScriptInfo;
import com.adobe.editor.css.model.CSSDOMManager;
import com.adobe.editor.css.model.CSSDOMManagerCache;
import com.adobe.editor.css.model.CSSParserWrapper;
import com.adobe.editor.css.parser.generated.ASTStart;
import com.adobe.editor.js.model.JSDOMManager;
import com.adobe.editor.js.model.JSDOMManagerCache;
import com.adobe.editor.js.model.JSParserWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.IDocument;

public class SemanticTokensVisitor extends BaseTokenVisitor {
    /**
     * Tag start-token images that make a tag count as a KEYWORD instead of a TAG in handleTag.
     */
    private List<String> keywordList = Arrays.asList("for", "while", "switch", "break", "return", "component", "var", "final", "null",
                        "interface", "public", "private","new", "required", "super", "this","string", "any", "numeric", "query", "struct",
                        "array", "if", "else", "elseif", "try", "catch", "finally", "case", "default", "boolean", "xml", "uuid", "void",
                        "date", "guid", "binary", "variablename", "abstract", "java", "com", "corba", "webservice", "net", "dotnet", "continue");
    /**
     * Matched against a literal's combined string, which can still carry its quotes, so both the
     * bare and the quoted forms are listed.
     */
    private List<String> booleanValueStrings = Arrays.asList("yes", "true", "'yes'", "\"yes\"", "no", "false", "'no'", "\"no\"");

    /**
     * Tags for which getTagNameToken can be null; handleTag colors their start token instead.
     */
    private List<String> tagsWithoutTagNameToken = Arrays.asList("cfbreak", "cfcontinue", "cfreturn");

    /**
     * Tag names and statement start images whose bodies get colorBraces applied.
     */
    private List<String> tagsWithScriptContent = Arrays.asList("cfscript", "cfset", "cfif", "cfreturn");

    /**
     * These three visitors are built with this visitor's own tokens list, so what they emit is
     * merged and sorted together with the CFML tokens.
     */
    private HTMLTokenVisitor htmlTokenVisitor = new HTMLTokenVisitor(tokens);
    private CSSTokenVisitor cssTokenVisitor = new CSSTokenVisitor(tokens);
    private JSTokenVisitor jsTokenVisitor = new JSTokenVisitor(tokens);
    SemanticTokenManager tokenManager = null;
    /**
     * Supplies the token-type list whose positions become the type indexes in the encoded data.
     */
    private SemanticTokenManager manager;
    /**
     * Used for the line count in visit, for the partition content type in handleTag, and cast to
     * CDocument for its URI in the script handlers.
     */
    private IDocument document;

    /**
     * Only the HTML visitor is given the document; the CSS and JS visitors work from the parsed
     * script wrappers.
     */
    public SemanticTokensVisitor(IDocument doc, SemanticTokenManager instance) {
        this.manager = instance;
        this.document = doc;
        this.htmlTokenVisitor.setDocument(doc);
    }

    /**
     * API to get semantic tokens.
     *
     * @return SemanticTokens
     */
    public SemanticTokens getSemanticTokens() {
        // Must be called after visit has filled the tokens list; an empty list gives empty data.
        List<Integer> data = encodedTokens();
        return new SemanticTokens(data);
    }

    /**
     * encodes the SemanticToken into a list of integers as per the delta encoding specified by the LSP Protocol
     *
     * @return List<Integer>
     */
    private List<Integer> encodedTokens() {
        // Each token becomes five integers: delta line, delta start column, length, token type
        // index and modifier bits.
        List<Integer> data = new ArrayList<>();
        int currentLine = 0;
        int currentColumn = 0;

        // sorting the tokens in order to encode delta
        tokens.sort(new Comparator<SemanticToken>() {
            public int compare(SemanticToken t1, SemanticToken t2) {
                if(t1.getLineNo() != t2.getLineNo()) {
                    return t1.getLineNo() - t2.getLineNo();
                }
                return t1.getColumnNo() - t2.getColumnNo();
            }
        });
        for (SemanticToken token : tokens) {
            // Token line and column numbers are 1-based; the protocol counts from 0.
            int line = token.getLineNo() - 1;
            int column = token.getColumnNo() - 1;

            int deltaLine = line - currentLine;
            if (deltaLine != 0) {
                currentLine = line;
                currentColumn = 0;
            }

            int deltaColumn = column - currentColumn;
            currentColumn = column;

            // List.indexOf gives -1 for a type not in the manager's list.
            int tokenTypeIndex = manager.getTokenTypes().indexOf(token.getTokenType());
            // No modifiers are encoded; every token gets 0.
            int encodedModifiers = 0;

            data.add(deltaLine);
            data.add(deltaColumn);
            data.add(token.getLength());
            data.add(tokenTypeIndex);
            data.add(encodedModifiers);
        }
        return data;
    }

    /**
     * Gets called when the tree is first visited, e.g root node is encountered
     */
    public void visit(ASTstart root) {
        // Must run before any JS handling, because the JS visitor is handed this map here.
        populateLineBeginColMap(root);

        boolean skipDuplicateCommentNode = false;
        // Parser lines are 1-based, so the loop runs from 1 through the document's line count
        // inclusive.
        for (int i = 1; i <= document.getNumberOfLines(); i++) {
            ArrayList<SimpleNode> nodes = root.getParser().getNodesOnLine(i);
            if (nodes != null && nodes.size() > 0) {
                // Check if there is a case where CFComment get wrongly inserted into list, skip it
                skipDuplicateCommentNode = isDuplicateCommentNodePresent(nodes);
                for (SimpleNode node : nodes) {
                    // Set by handlers that have already colored this node through a parent, such
                    // as a tag colouring its attributes, so nothing is emitted twice.
                    if (node.colorizerVisited) {
                        continue;
                    }

                    // Braces are colored here in addition to the dispatch below, which may route
                    // the same node elsewhere.
                    if (node instanceof ASTevalcfoutput || node instanceof ASTcfscript) {
                        colorBraces(node);
                    }
                    if (node instanceof ASTreturnStatement) {
                        handleReturnStatement((ASTreturnStatement) node);
                    } else if (node instanceof TagNode) {
                        handleTag((TagNode) node);
                    } else if (node instanceof ASTcftry) {
                        // The loop's line number is passed as the line for the try tag's opening
                        // token.
                        handleTryCatch(mods, i, node);
                    } else {
                        Token startToken = node.getActualStartToken();
                        // Nodes with no actual start token produce nothing.
                        if (startToken == null) {
                            continue;
                        }
                        Token endToken = node.getActualEndToken();

                        // With no end token, a node spans just its start token, as in the
                        // variable-definition case below.
                        if (endToken == null) {
                            endToken = node.getActualStartToken();
                        }
                        if (node instanceof ExprNode) {
                            handleExpression(node);
                        } else if (node instanceof ASTcffunction) {
                            ASTcffunction function = (ASTcffunction) node;
                            handleFunctionDefinition(i, function);
                        } else if (node instanceof ASTparameterDefinition) {
                            handleParamDefinition(node);
                        } else if (node instanceof ASTvariableDefinition) {
                            createAndAddNewToken(startToken, endToken, TokenType.KEYWORD);
                        } else if (node instanceof ASTcfcomment) {
                            if (skipDuplicateCommentNode) {
                                // Clears the flag so only this first comment on the line is
                                // dropped.
                                skipDuplicateCommentNode = !skipDuplicateCommentNode;
                                continue;
                            }
                            handleComment(i, node, node.getStartToken(), node.getEndToken());
                        } else if(node instanceof ASTtagAttribute && ! (node.getParentNode() instanceof ASTfuncparams)){
                            handleTagAttribute((ASTtagAttribute) node);
                        }
                    }
                }
            }
        }
        // Embedded CSS and JS are handled only after every CFML line has been walked.
        handleScripts(root);
    }

    /**
     * Populates the line begin col map
     *
     * @param root
     */
    private void populateLineBeginColMap(ASTstart root) {
        // For each line the parser tracks, the first token's actual line-begin column is recorded;
        // this needs at least one token on every such line.
        Map<Integer, LineNumberParserInfo> map = root.getParser().getLineNumberInfoMap();
        map.keySet().forEach(line -> {
            ArrayList<Token> tokensOnLine = root.getParser().getTokensOnLine(line);
            lineBeginColMap.put(line, tokensOnLine.get(0).getActualLineBeginColumn());
        });
        jsTokenVisitor.setLineBeginColMap(lineBeginColMap);
    }

    /**
     * Handles all the scripts 
     *
     * @param root
     */
    private void handleScripts(ASTstart root) {
        // Both script kinds share one try, so an exception in CSS handling is logged and JS
        // handling is skipped for this pass.
        try {
            handleCSSScripts(CFJSDOMUtils.getStyleScriptBlocks(root, this.document));
            handleJSScripts(CFJSDOMUtils.getJavaScriptBlocks(root, this.document));
        } catch (Exception e) {
            CFLanguageServerGateway.logException(e);
        }
    }


    private void handleCSSScripts(ArrayList<EmbeddedScriptInfo> embeddedScripts) throws Exception {
        if (embeddedScripts == null)
            return;

        // The manager is cached per document URI; clearing it before parsing keeps scripts from an
        // earlier pass from being visited again.
        CSSDOMManager cssDOMManager = CSSDOMManagerCache.getInstance().getDOMManager(((CDocument) this.document).getUri());
        cssDOMManager.removeParsedScripts();
        cssDOMManager.parseScripts(embeddedScripts);

        ArrayList<CSSParserWrapper> scripts = cssDOMManager.getAllParsedScripts();
        if (scripts != null) {
            for (CSSParserWrapper script : scripts) {
                ASTStart scriptRoot = script.getRootASTNode();
                this.cssTokenVisitor.visit(scriptRoot);
            }
        }
    }

    /**
     * Works like handleCSSScripts, except that each parsed wrapper is passed to the JS visitor
     * directly rather than its root node.
     */
    private void handleJSScripts(ArrayList<EmbeddedScriptInfo> embeddedScripts) throws Exception {
        if (embeddedScripts == null)
            return;
        JSDOMManager manager = JSDOMManagerCache.getInstance().getDOMManager(((CDocument) this.document).getUri());
        manager.removeParsedScripts();
        manager.parseScripts(embeddedScripts);

        ArrayList<JSParserWrapper> scripts = manager.getAllParsedScripts();
        if (scripts != null) {
            for (JSParserWrapper script : scripts) {
                this.jsTokenVisitor.visit(script);
            }
        }
    }


    /**
     * Handles CFML tag nodes
     *
     * @param tagNode
     */
    private void handleTag(TagNode tagNode) {
        // HTML tags, and those in HTML comments, are colored by the HTML visitor.
        String contentType = document.getDocumentPartitioner().getContentType(tagNode.getStartToken().getActualStartColumnOffset());
        // The partition content type at the tag's start offset decides this; such tags return
        // early and are not marked visited here.
        if (tagNode instanceof ASTcftag && ("__HTML_TAGS".equals(contentType) || "__HTML_COMMENT".equals(contentType))) {
            htmlTokenVisitor.handleTag((ASTcftag) tagNode, "__HTML_COMMENT".equals(contentType));
            return;
        }

        // Marked before its children are handled, so a nested path back to this tag does not color
        // it again.
        tagNode.colorizerVisited = true;

        TokenType type1 = TokenType.TAG;
        if (tagNode.getStartToken() != null && keywordList.contains(tagNode.getStartToken().image)) {
            type1 = TokenType.KEYWORD;
        }
        // Markup-style tags color the name and closing tokens; a tag call written in script colors
        // only its start token.
        if (!tagNode.isTagInvocationInScript()) {
            Token token = tagNode.getTagNameToken();

            // These tags do not have TagNameToken, so they are handled separately here.
            if (token == null && tagsWithoutTagNameToken.contains(getTagName(tagNode.getStartToken()))) {
                // Colors only the start token; getTagName is used just to look up the name when
                // the image is "<".
                createAndAddNewToken(tagNode.getStartToken(), tagNode.getStartToken(), type1);
                return;
            }
            createAndAddNewToken(token, token, type1);
            token = tagNode.getClosingToken();
            // Self-closing "/>" is not colored; any other closing token is colored like the tag
            // name.
            if (token != null && !"/>".equals(token.image)) {
                createAndAddNewToken(token, token, type1);
            }
            if (tagNode.getTagNameToken() != null && tagsWithScriptContent.contains(tagNode.getTagNameToken().image)) {
                colorBraces(tagNode);
            }

        } else {
            createAndAddNewToken(tagNode.getStartToken(), tagNode.getStartToken(), type1);
        }

        // Child nodes go through handleDiverseNodes; attributes are handled separately below.
        ArrayList<SimpleNode> children = tagNode.getAllChildNodes();
        if (children != null) {
            children.forEach(child -> {
                this.handleDiverseNodes(child);
            });
        }

        ASTexprlist attributes = tagNode.getAttributeList();
        if (attributes != null) {
            children = attributes.getAllChildNodes();
            if (children != null) {
                children.forEach(child -> {
                    if (tagNode.isTagInvocationInScript()) {
                        // Every attribute-list child is cast to ASTtagAttribute; in script form
                        // the name is colored as a variable, in tag form as an attribute name.
                        this.handleTagAttributeInScript((ASTtagAttribute) child);
                    } else {
                        this.handleTagAttribute((ASTtagAttribute) child);
                    }
                });
            }
        }
    }

    /**
     * Example: a start token "<" followed by "cfbreak" gives "cfbreak"; any other token gives its
     * own image.
     */
    private String getTagName(Token token) {
        // Token image can be <cfbreak>, <cfcontinue> and <cfreturn>
        if ("<".equals(token.image) && token.next != null) {
            return token.next.image;
        }
        return token.image;
    }

    /**
     * Handle try -catch tags and correlating nodes
     *
     * @param mods, line, node
     */
    private void handleTryCatch(String[] mods, int line, SimpleNode node) {
        // The opening token is colored with the loop's line number, the closing or end token with
        // its own begin line and column.
        node.colorizerVisited = true;

        Token startToken = node.getStartToken();
        if (startToken != null) {
            int nodeStartOffset = startToken.getActualStartColumnOffset();
            // Offsets are inclusive, so a token at offsets 120 to 124 has length 5.
            int length = startToken.getActualEndColumnOffset() - nodeStartOffset + 1;
            SemanticToken sToken = new SemanticToken(line, startToken.getActualLineBeginColumn(), nodeStartOffset, length, TokenType.TAG, mods);
            tokens.add(sToken);
            startToken = node.getClosingOrEndToken();
            if (startToken != null) {
                nodeStartOffset = startToken.getActualStartColumnOffset();
                length = startToken.getActualEndColumnOffset() - nodeStartOffset + 1;
                sToken = new SemanticToken(startToken.getBeginLine(), startToken.getBeginColumn(), nodeStartOffset, length, TokenType.TAG, mods);
                tokens.add(sToken);
            }

        }

        // Nested nodes such as catch and finally parts go through handleDiverseNodes.
        ArrayList<SimpleNode> children = node.getAllChildNodes();
        if (children != null) {
            children.forEach(child -> {
                this.handleDiverseNodes(child);
            });
        }
    }

    /**
     * Handle return statements and correlating nodes
     *
     * @param node
     */
    private void handleReturnStatement(ASTreturnStatement node) {
        node.colorizerVisited = true;
        this.colorBraces(node);
        Token token = node.getStartToken();
        TokenType type = TokenType.KEYWORD;
        // Tag form starts with "<", so the next token ("cfreturn") is colored as a TAG; script
        // form colors the start token itself as a KEYWORD.
        if("<".equals(token.image)) {
            type = TokenType.TAG;
            token = token.next;
        }
        createAndAddNewToken(token, token, type);

        Map attMap = node.getAttributeMap();
        // The returned value is read from the attribute map under "rval" and colored only when it
        // is an expression node.
        SimpleNode rval = (SimpleNode) attMap.get("rval");
        if (rval != null) {
            if (rval instanceof ExprNode) {
                this.handleExpression(rval);
            }
        }
    }

    /**
     * Handle operators and it's correlating nodes
     *
     * @param operator
     */
    private void handleOperator(ASToperator operator) {
        // The operator token is colored first, then each operand child goes through
        // handleExpression, which can lead back here for nested operators.
        operator.colorizerVisited = true;
        if (operator != null) {
            Token token = operator.getOperator();
            operator.colorizerVisited = true;
            createAndAddNewToken(token, token, TokenType.OPERATOR);
            List<SimpleNode> children = operator.getAllChildNodes();
            if (children != null) {
                children.forEach(child -> {
                    this.handleExpression(child);
                });

            }
        }
    }

    /**
     * Checks if a CFCommentNode is duplicated
     *
     * @param nodes
     */
    private boolean isDuplicateCommentNodePresent(ArrayList<SimpleNode> nodes) {
        // Returns true only when two or more ASTcfcomment nodes share the node list of one line.
        int commentNodes = 0;
        // Check if there is a case where CFComment get wrongly inserted into list
        for (int j = 0; j < nodes.size(); j++) {
            if (nodes.get(j) instanceof ASTcfcomment) {
                commentNodes++;
            }
        }
        return (commentNodes > 1);
    }


    /**
     * Handles comment nodes
     *
     * @param line
     * @param node
     * @param start
     * @param end
     */
    private void handleComment(int line, SimpleNode node, Token start, Token end) {
        // MultiLine check, for now it is based on token start line and end line
        if (end != null && start != null) {
            // A comment is multi-line when its end token ends on a different line than its start
            // token begins; such comments are split into one token per line.
            if (end.getEndLine() != start.getBeginLine()) {
                handleMultiLineComments(line, start, start.getActualStartColumnOffset(), end);
                return;
            }
        }
        // A single-line comment becomes one token covering the whole node.
        createAndAddNewToken(node, TokenType.COMMENT, mods);
    }


    /**
     * Handles the inner attributes of CFML expressions and tags
     *
     * @param attributeNode
     */
    private void handleTagAttribute(ASTtagAttribute attributeNode) {
        attributeNode.colorizerVisited = true;
        // Handles the markup form name="value": the name token, the token right after it as an
        // operator, then the value.
        Token token = attributeNode.getAttributeNameToken();
        createAndAddNewToken(token,token, TokenType.TAG_ATTRIBUTE_NAME);
        token = token.next;
        createAndAddNewToken(token,token, TokenType.OPERATOR);
        SimpleNode val = attributeNode.getAttributeValueNode();
        // A hash-delimited value is colored from its opening to its closing hash token; any other
        // value is colored from its start token to its end token.
        if (val.getHashBeginToken() != null && val.getHashEndToken() != null) {
            createAndAddNewToken(val.getHashBeginToken(), val.getHashEndToken(), TokenType.TAG_ATTRIBUTE_VALUE);
        } else {
            TokenType type = TokenType.TAG_ATTRIBUTE_VALUE; //TagAttributeValue
            createAndAddNewToken(val.getStartToken(), val.getEndToken(), type); // Default action for AttributeValueNode
        }
        // Array and struct initializers get their elements colored; other values have their
        // children colored by colorChildren.
        if (val instanceof ASTArrayInitializer || val instanceof ASTStructInitializer) {
            this.colorInitializers(val);
        } else {
            colorChildren(val);
        }
    }

    /**
     * handles all ASTcfscriptStatements
     *
     * @param stmt
     */
    private void handleCFScriptStatement(ASTcfscriptStatement stmt) {
        // The visited check lets several paths (handleDiverseNodes, handleExpression,
        // handleParamDefinition) reach the same statement without emitting it twice.
        if (stmt == null || stmt.colorizerVisited) {
            return;
        }
        // Children are colored before the statement's own keyword tokens; the output order does
        // not matter because encoding sorts.
        ArrayList<SimpleNode> children = stmt.getAllChildNodes();
        if (children != null) {
            children.forEach(child -> {
                this.handleDiverseNodes(child);
            });
        }
        int type = stmt.getStatementType();
        stmt.colorizerVisited = true;
        if (tagsWithScriptContent.contains(stmt.getStartToken().image)) {
            colorBraces(stmt);
        }
        // Statement types not listed here emit nothing of their own beyond the children above.
        switch (type) {
            case ASTcfscriptStatement.STATEMENT_LIST:
                if (stmt.isElseStatement()) {
                    stmt.colorizerVisited = true;
                    TokenType tokenType = TokenType.KEYWORD;
                    // The markup form "cfelse" counts as a TAG; the script form "else" counts as a
                    // KEYWORD.
                    if("cfelse".equals(stmt.getElseToken().image)) {
                        tokenType = TokenType.TAG;
                    }
                    createAndAddNewToken(stmt.getElseToken(),stmt.getElseToken(), tokenType);
                }
                break;
            case ASTcfscriptStatement.IF:
                switch (stmt.getStartToken().image){
                    // For cfif and cfelseif, the tag name and the token right before the
                    // statement's end token are colored as TAG.
                    case "cfif":
                    case "cfelseif":
                        createAndAddNewToken(stmt.getStartToken(),stmt.getStartToken(), TokenType.TAG);
                        Token token = this.getClosingTokenForTag(stmt.getStartToken(), stmt.getEndToken());
                            createAndAddNewToken(token,token, TokenType.TAG);
                        break;
                    case "if":
                    case "elseif":
                        createAndAddNewToken(stmt.getStartToken(),stmt.getStartToken(), TokenType.KEYWORD);
                    break;

                }
                break;
            case ASTcfscriptStatement.FOR:
            case ASTcfscriptStatement.STRUCT_LOOP:
                createAndAddNewToken(stmt.getStartToken(),stmt.getStartToken(), TokenType.KEYWORD);
                break;

            // Only the first "=" between the statement's start and end tokens is colored.
            case ASTcfscriptStatement.ASSIGNMENT:
                Token opToken = this.getAssignmentOpToken(stmt);
                createAndAddNewToken(opToken, opToken, TokenType.OPERATOR);
                break;

            case ASTcfscriptStatement.CONTINUE:
                createAndAddNewToken(stmt.getStartToken(),stmt.getStartToken(),TokenType.KEYWORD);
        }
    }

    /**
     * Handles all the diverse nodes
     *
     * @param node
     */
    private void handleDiverseNodes(SimpleNode node) {
        // Routes child nodes of tags, statements and functions; the checks run in this order and
        // the first match wins, and other node kinds are ignored.
        if (node instanceof ASTcfscriptStatement) {
            handleCFScriptStatement((ASTcfscriptStatement) node);
        } else if (node instanceof ASTcfcomment) {
            this.handleComment(node.getStartToken().getBeginLine(), (ASTcfcomment) node, ((ASTcfcomment)node).getStartToken(), ((ASTcfcomment)node).getEndToken());
        } else if (node instanceof ExprNode) {
            handleExpression(node);
        } else if (node instanceof ASTevalcfoutput) {
            // Only expression children of the output block are colored.
            node.colorizerVisited = true;
            List<SimpleNode> children = node.getAllChildNodes();
            if (children != null) {
                children.forEach(child -> {
                    if (child instanceof ExprNode) {
                        this.handleExpression(child);
                    }
                });
            }
        } else if(node instanceof ASTreturnStatement){
            this.handleReturnStatement((ASTreturnStatement) node);
        } else if(node instanceof TagNode) {
            this.handleTag((TagNode) node);
        }

    }

    /**
     * handles all the functions, _createobject
     *
     * @param node
     */
    private void handleRuntimeCall(ASTruntimeCall node) {
        // For a "new" call, the new keyword and the call's closing token are colored.
        node.colorizerVisited = true;
        if (node.isNew()) {
            Token t = node.getNewKeywordToken();
            createAndAddNewToken(t,t,TokenType.KEYWORD);
            createAndAddNewToken(node.getClosingToken(),node.getClosingToken(),TokenType.FUNCTION);
        }
        List<SimpleNode> children = node.getAllChildNodes();
        if (children != null) {
            children.forEach(child -> {
                // Variable references under a runtime call become FUNCTION tokens through
                // handleVariableReference's parent check; a "_createobject" reference has its
                // children colored instead.
                if (child instanceof VariableReference) {
                    if (child.getStartToken() != null && "_createobject".equals(child.getStartToken().image)) {
                        this.colorChildren(child);
                    } else {
                        this.handleVariableReference((VariableReference) child);
                    }
                } else if (child instanceof ASTfuncparams){
                    this.handleFuncParams((ASTfuncparams) child);
                }
            });
        }
    }

    /**
     * Handles function parameters
     *
     * @param node
     */
    private void handleFuncParams(ASTfuncparams node) {
        // Named arguments (ASTtagAttribute) are colored as name=value; positional arguments go
        // through handleExpression.
        node.colorizerVisited = true;
        List<SimpleNode> children = node.getAllChildNodes();
        if (children != null) {
            children.forEach(child -> {
                if (child instanceof ASTtagAttribute) {
                    this.handleTagAttributeInScript((ASTtagAttribute) child);
                } else {
                    this.handleExpression(child);
                }
            });
        }
    }

    /**
     * handles all tag attributes when they are in scripts
     *
     * @param tagAttributeNode
     */
    private void handleTagAttributeInScript(ASTtagAttribute tagAttributeNode) {
        // Unlike handleTagAttribute, the attribute name is colored as a VARIABLE and the value as
        // a full expression.
        tagAttributeNode.colorizerVisited = true;
        Token token = tagAttributeNode.getAttributeNameToken();
        createAndAddNewToken(token,token,TokenType.VARIABLE);
        token = token.next;
        createAndAddNewToken(token,token, TokenType.OPERATOR);
        this.handleExpression(tagAttributeNode.getAttributeValueNode());
    }

    /**
     * Handles a block of expression
     *
     * @param node
     */
    private void handleExpression(SimpleNode node) {
        // Dispatches by node type; a node matching none of these produces no tokens.
        if (node instanceof ASTruntimeCall) {
            this.handleRuntimeCall((ASTruntimeCall) node);
        } else if (node instanceof VariableReference) {
            this.handleVariableReference((VariableReference) node);
        } else if (node instanceof ASTliteral) {
            this.handleLiteral((ASTliteral) node);
        }
        else if(node instanceof ASTArrayInitializer){
            this.handleArrayInitializer((ASTArrayInitializer) node);
        } else if(node instanceof ASTStructInitializer){
            this.handleStructInitializer((ASTStructInitializer) node);
        } else if(node instanceof ASTcfscriptStatement){
            this.handleCFScriptStatement((ASTcfscriptStatement) node);
        }
        else if(node instanceof ASToperator){
            this.handleOperator((ASToperator) node);
        }
    }

    /**
     * Handles square brackets [] initializers
     *
     * @param node
     */
    private void handleArrayInitializer(ASTArrayInitializer node){
        node.colorizerVisited = true;
        // Each element of the array initializer is colored as an expression.
        List<SimpleNode> children = node.getInitializers();
        if (children != null) {
            children.forEach(child -> {
                    this.handleExpression(child);
            });
        }
    }

    /**
     * Handles curly brackets {} initializers
     *
     * @param node
     */
    private void handleStructInitializer(ASTStructInitializer node){
        node.colorizerVisited = true;
        Map<Token,SimpleNode> children = node.getInitializers();
        if (children != null) {
            // Each key is a VARIABLE; the token after a key is colored as an operator only when it
            // is "=", and any other separator is left uncolored.
            children.forEach((key, value) ->{
                createAndAddNewToken(key,key,TokenType.VARIABLE);
                if("=".equals(key.next.image)) {
                    createAndAddNewToken(key.next,key.next, TokenType.OPERATOR);
                }
                this.handleExpression(value);
            });
        }
    }

    /**
     * handles variable references
     *
     * @param node
     */
    private void handleVariableReference(VariableReference node) {
        node.colorizerVisited = true;
        TokenType type = TokenType.VARIABLE;
        // A reference directly under a runtime call is the called name, so it is colored as a
        // FUNCTION.
        if (node.getParentNode() instanceof ASTruntimeCall) {
            type = TokenType.FUNCTION;
        }
        if (node instanceof ASTsimpleVariableReference || node instanceof ASTstructureReference) {
            // Simple and structure references color only their start token.
            createAndAddNewToken(node.getStartToken(),node.getStartToken(),type);
        } else if (node instanceof ASTarrayReference) {
            // Array references color their base as VARIABLE regardless of the parent, then color
            // their expression children, such as the index.
            createAndAddNewToken(node.getStartToken(),node.getStartToken(),TokenType.VARIABLE);
            ArrayList<SimpleNode> children = node.getAllChildNodes();
            if (children != null) {
                children.forEach(child -> {
                    if (child instanceof ExprNode) {
                        this.handleExpression(child);
                    }
                });
            }
        }
    }

    /**
     * Returns the closing token for a tag from the list of children of tagNode
     *
     * @param startToken
     * @param endToken
     * @return token
     */
    private Token getClosingTokenForTag(Token startToken, Token endToken) {
        // walk the token chain up to the token just before endToken
        if (startToken != null && endToken != null)
            while (startToken.next != endToken) {
                // Stops at the token whose next is endToken and returns it; with a null argument
                // the start token is returned unchanged.
                startToken = startToken.next;
            }

        return startToken;
    }

    /**
     * Returns the assignment token ( = )
     *
     * @param stmt
     */
    private Token getAssignmentOpToken(ASTcfscriptStatement stmt) {
        // Scans from the start token up to, but not including, the end token; returns null when no
        // "=" is found in that range.
        Token start = stmt.getStartToken();
        while(start != null && start != stmt.getEndToken()) {
            if(start.image.equals("=")) {
                return start;
            }
            start = start.next;
        }
        return null;
    }

    /**
     * handles function definition
     *
     * @param line
     * @param function
     */
    private void handleFunctionDefinition(int line, ASTcffunction function) {
        function.colorizerVisited = true;
        // A start token "<" marks a cffunction tag; otherwise the function is written in script.
        if ("<".equals(function.getStartToken().image)) {
            // The tag name follows the "<" token.
            createAndAddNewToken(function.getStartToken().next,function.getStartToken().next, TokenType.TAG);
            if(function.getClosingToken() != null) {
                createAndAddNewToken(function.getClosingToken(),function.getClosingToken(), TokenType.TAG);
            }
            ASTexprlist exprList = function.getAttributeList();
            if(exprList != null) {
                List<SimpleNode> children = exprList.getAllChildNodes();
                if(children != null) {
                    children.forEach(child -> {
                        if(child instanceof ASTtagAttribute) {
                            this.handleTagAttribute((ASTtagAttribute) child);
                        }
                    });
                }
                // Every attribute value in the map also has its children colored, in addition to
                // the per-attribute coloring above.
                Map<String, SimpleNode> AttributeMap = function.getAttributeMap();
                AttributeMap.forEach((key, value) -> {
                    this.colorChildren(value);
                });
            }
            // Body nodes of the tag form go through handleDiverseNodes.
            List<SimpleNode> children = function.getAllChildNodes();
            if(children != null ) {
                children.forEach(child -> {
                    this.handleDiverseNodes(child);
                });
            }
        } else {
            colorBraces(function);
            // Closures color only a leading "function" token; one with any other start token gets
            // no further coloring.
            if (function.isAnonymousClosure() || function.isClosure()) {
                Token start = function.getStartToken();
                if (start != null && start.image.equals("function")) {
                    createAndAddNewToken(start,start,TokenType.FUNCTION);
                } else {
                    return;
                }

            } else {
                Map attMap = function.getAttributeMap();
                if (attMap != null) {
                    // Example: in "public string function f()", the access and returntype literals
                    // "public" and "string" are colored from the attribute map.
                    this.extractAndHandleASTLiteral(mods, line, attMap, "access");
                    this.extractAndHandleASTLiteral(mods, line, attMap, "returntype");
                }
                Token start = function.getStartToken();
                // Moves past any modifiers to the "function" token; this needs such a token to
                // follow the start token.
                while (!start.image.equals("function")) {
                    start = start.next;
                }
                createAndAddNewToken(start,start,TokenType.FUNCTION);
            }

        }
    }

    /**
     * handles parameter definition
     *
     * @param node
     */
    private void handleParamDefinition(SimpleNode node) {
        // cfargument children get their required keyword, equals signs, type, name and default
        // colored; script statement children go through handleCFScriptStatement.
        SimpleNode[] children = node.getChildren();
        if (children != null) {
            for (SimpleNode child : children) {
                if (child instanceof ASTcfargument) {
                    ASTcfargument arg = (ASTcfargument) child;
                    handleRequiredArg(mods, arg);

                    Map attMap = arg.getAttributeMap();
                    this.extractAndHandleASTLiteral(mods, arg.getStartToken().getBeginLine(), attMap, "type");
                    // The argument name is colored as a VARIABLE from the start token of its
                    // literal.
                    ASTliteral literal = (ASTliteral) attMap.get("name");
                    if (literal != null) {
                        createAndAddNewToken(literal.getStartToken(),literal.getStartToken(),TokenType.VARIABLE);
                    }
                    this.extractAndHandleASTLiteral(mods, arg.getStartToken().getBeginLine(), attMap, "default");
                }  else if (child instanceof ASTcfscriptStatement){
                    ASTcfscriptStatement stmt = (ASTcfscriptStatement) child;
                    this.handleCFScriptStatement(stmt);
                }
            }
        }
    }

    /**
     * handles required keyword if it is there
     * @param mods
     * @param arg
     */
    private void handleRequiredArg(String [] mods, ASTcfargument arg) {
        Token token = arg.getStartToken();

        // Scans from the argument's start token until ")" or the end of the token chain, coloring
        // each "required" as KEYWORD and each "=" as OPERATOR.
        while(token != null && !token.image.equals(")")){
            String img = token.image;
            if(img.equals("required")) {
                createAndAddNewToken(token,token,TokenType.KEYWORD);
            } else if(img.equals("=")) {
                createAndAddNewToken(token,token,TokenType.OPERATOR);
            }
            token = token.next;
        }
    }

    /**
     * extracts and handles AST literal at places like access = "public" to access
     *
     * @param mods
     * @param lineNumber
     * @param attMap
     * @param attributeName
     */
    private void extractAndHandleASTLiteral(String[] mods, int lineNumber, Map attMap, String attributeName) {
        // Nothing happens when the attribute is absent from the map.
        if (attMap.containsKey(attributeName)) {
            ASTliteral literal = (ASTliteral) attMap.get(attributeName);
            Token start = literal.getStartToken();
            Token end = literal.getActualEndToken();
            // Literals whose start or end offset is 0 are skipped.
            if (start.getActualStartColumnOffset() == 0 || end.getActualEndColumnOffset() == 0) {
                return;
            }
            int len = end.getActualEndColumnOffset() - start.getActualStartColumnOffset() + 1;
            this.handleLiteral(literal);
        }
    }


    /**
     * handles all the literals
     *
     * @param literal
     */
    private void handleLiteral(ASTliteral literal) {
        literal.colorizerVisited = true;
        TokenType t = TokenType.STRING;
        // Only literals without children are classified; a literal with children stays STRING and
        // its children are colored below.
        if (literal.getChildren() == null) {
            String stringVal = literal.getCombinedString();
            if (stringVal != null) {
                // Boolean spellings are checked first, so "yes" becomes BOOLEAN rather than
                // STRING.
                if (booleanValueStrings.contains(stringVal)) {
                    t = TokenType.BOOLEAN;
                } else {
                    try {
                        // Anything Double.parseDouble accepts counts as a number, for example
                        // "10", "3.5" or "1e3"; everything else is a STRING.
                        Double.parseDouble(stringVal);
                        t = TokenType.NUMBER;
                    } catch (NumberFormatException e) {
                        t = TokenType.STRING;
                    }
                }
            }
        }
        createAndAddNewToken(literal,t,mods);
        List<SimpleNode> children = literal.getAllChildNodes();
        if (children != null) {
            children.forEach(child -> {
                this.colorChildren(child);
            });
        }
    }

    /**
     * Handles multi-line comments
     *
     * @param currentLine
     * @param startToken
     * @param nodeStartOffset
     * @param endToken
     */
    private void handleMultiLineComments(int currentLine, Token startToken, int nodeStartOffset, Token endToken) {
        // The first token covers the comment's start token on the current line.
        int length = startToken.getEndColumn() - startToken.getBeginColumn() + 1; // Get the length of the token
        SemanticToken sToken = new SemanticToken(currentLine, (startToken.getActualLineBeginColumn()), nodeStartOffset, length, TokenType.COMMENT, mods);
        tokens.add(sToken);
        // Later tokens start at offsets right after the text already emitted.
        int offset = nodeStartOffset + length;
        String text = endToken.image;
        int line;
        boolean spaceAdjust = true;
        line = endToken.getBeginLine();
        // This branch runs when the end token starts on the same line, at the start token's end
        // column.
        if (endToken.getBeginLine() == startToken.getBeginLine() && endToken.getBeginColumn() == startToken.getEndColumn()) {
            // this indicates that, the multi linecomment starts on startToken and goes to endToken

            // Here lines get adjusted. For example, multiline comment across two lines,
            // *line1*
            //line 2*\n
            //we add offset of \n, and make the text = remaining text after \n and set the line number.
            length = text.indexOf('\n') + 1;
            sToken = new SemanticToken((line++), (endToken.getActualLineBeginColumn()), offset, length, TokenType.COMMENT, mods);
            spaceAdjust = false;
            tokens.add(sToken);
            offset += length;
            text = text.substring(length);
        }
        // The rest of the text is split into one token per line; a last piece without a newline
        // ends at its first ">", or failing that at its first "/". Example: "a\nb -->" gives
        // pieces of length 2 and 5.
        while (text.length() > 0) {
            length = text.indexOf('\n')+1;
            if(length == 0) {
                length = text.indexOf(">")+1;
                if(length == 0) {
                    length = text.indexOf('/')+1;
                }
            }
            // Traverse all over the text till the end
            sToken = new SemanticToken((line++), 1, offset, length+(spaceAdjust?startToken.getAdjustedBeginColumn():0), TokenType.COMMENT, mods);
            // Only the first token emitted in the loop has the start token's adjusted begin column
            // added to its length, and only when the same-line branch above did not run; every
            // token from the loop starts at column 1.
            spaceAdjust = false;
            tokens.add(sToken);
            offset += length;
            text = text.substring(length);
        }
        tokens.add(sToken);
    }

    /**
     * Turns precomputed position lists into tokens of each kind; the order of these calls does not
     * affect the output because encodedTokens sorts.
     */
    public void visit(SemanticTokensResult result) {
        handleStrings(result.getStrings());
        handleComments(result.getComments());
        handleTagAttributeValues(result.getTagAttributeValues());
        handleTagAttributeNames(result.getTagAttributeNames());
        handleBraces(result.getBraces());
        handleTags(result.getTags());
        handleOperators(result.getOperators());
        handleKeywords(result.getKeywords());
        handleNumbers(result.getNumbers());
        handleBooleans(result.getBooleans());
    }
    private void handleBooleans(ArrayList<Position> booleans) {
        booleans.forEach(bool -> {
            // Positions give 0-based columns, shifted here to the 1-based columns that
            // encodedTokens expects; lines pass through unchanged.
            createAndAddNewToken(bool.getLine(),bool.getColumn()+1,bool.getLength(),TokenType.BOOLEAN);
        });
    }

    private void handleNumbers(ArrayList<Position> numbers) {
        numbers.forEach(number -> {
            createAndAddNewToken(number.getLine(),number.getColumn()+1,number.getLength(),TokenType.NUMBER);
        });
    }

    private void handleKeywords(ArrayList<Position> keywords) {
        keywords.forEach(keyword -> {
            createAndAddNewToken(keyword.getLine(),keyword.getColumn()+1,keyword.getLength(),TokenType.KEYWORD);
        });
    }

    private void handleTagAttributeNames(ArrayList<Position> tagAttributeNames) {
        tagAttributeNames.forEach(tagAttributeName -> {
            createAndAddNewToken(tagAttributeName.getLine(),tagAttributeName.getColumn()+1,tagAttributeName.getLength(),TokenType.TAG_ATTRIBUTE_NAME);
        });
    }

    private void handleTags(ArrayList<Position> tags) {
        tags.forEach(tag -> {
            createAndAddNewToken(tag.getLine(),tag.getColumn()+1,tag.getLength(),TokenType.TAG);
        });
    }

    private void handleOperators(ArrayList<Position> operators) {
        operators.forEach(operator -> {
            createAndAddNewToken(operator.getLine(),operator.getColumn()+1,operator.getLength(),TokenType.OPERATOR);
        });
    }

    private void handleComments(ArrayList<Position> comments) {
        comments.forEach(comment -> {
            createAndAddNewToken(comment.getLine(),comment.getColumn()+1,comment.getLength(),TokenType.COMMENT);
        });
    }

    private void handleTagAttributeValues(ArrayList<Position> tagAttributeValues) {
        tagAttributeValues.forEach(tagAttributeValue -> {
            createAndAddNewToken(tagAttributeValue.getLine(),tagAttributeValue.getColumn()+1,tagAttributeValue.getLength(),TokenType.TAG_ATTRIBUTE_VALUE);
        });
    }

    private void handleStrings(ArrayList<Position> strings) {
        strings.forEach(string -> {
            createAndAddNewToken(string.getLine(),string.getColumn()+1,string.getLength(),TokenType.STRING);
        });
    }

    private void handleBraces(ArrayList<Position> braces) {
        braces.forEach(brace -> {
            createAndAddNewToken(brace.getLine(),brace.getColumn()+1,brace.getLength(),TokenType.BRACKET);
        });
    }

    private void createAndAddNewToken(int line, int column, int length, TokenType type) {
        // Tokens built from positions get an offset of 0.
        SemanticToken token = new SemanticToken(line,column,0,length,type,mods);
        tokens.add(token);
    }
}
