/*
 * Computes LSP locations for moving through CFML code: up or down between the branches of an
 * if/else chain, the cases of a switch, and the catch/finally blocks of a try, and jumping to a
 * function name, a property name or the component/interface declaration. processBlockStatements
 * finds the if, switch and try nodes enclosing the cursor, picks one by comparing them, and passes
 * it to a handler for that construct. processNodeForNavigation does the same dispatch for member
 * nodes. Targets are resolved through jumpToNode or jumpToToken, which turn a token's absolute
 * offset into a one-line range using the document that the shared DOM cache holds for the uri.
 */
package com.adobe.coldfusion.ls.codenavigation;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.editor.cfml.model.CFMLDOMCache;
import com.adobe.editor.cfml.model.CFMLDOMManager;
import com.adobe.editor.cfml.model.CFMLDOMUtils;
import com.adobe.editor.cfml.parser.generated.ASTcffunction;
import com.adobe.editor.cfml.parser.generated.ASTcfproperty;
import com.adobe.editor.cfml.parser.generated.ASTcfscriptStatement;
import com.adobe.editor.cfml.parser.generated.ASTcfswitch;
import com.adobe.editor.cfml.parser.generated.ASTcftry;
import com.adobe.editor.cfml.parser.generated.ASTexprlist;
import com.adobe.editor.cfml.parser.generated.ASTtagAttribute;
import com.adobe.editor.cfml.parser.generated.CFMLParserTreeConstants;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.Token;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

public class NavigateToMember {
    /**
     * Shared by all methods; the document looked up from it by uri is what converts token offsets
     * into line and column positions.
     */
    static CFMLDOMCache cache = CFLanguageServerGateway.getDefault().getCFMLDOMCache();

    /**
     * down selects the forward direction. lineNum and offsetInLine locate the cursor for the
     * enclosing-node lookups, while docOffset is the absolute offset that the handlers compare
     * token offsets against. Returns null when no enclosing block is found or the chosen handler
     * finds no target.
     */
    public static Location processBlockStatements(boolean down, CFMLDOMManager domManager, int lineNum, int offsetInLine,
            int docOffset, String uri) {
        boolean processIf = false, processSwitch = false, processTry = false;

        SimpleNode scriptNode = CFMLDOMUtils.getNodeEnclosingOffset(domManager.getParser(), lineNum, offsetInLine,
                docOffset, ASTcfscriptStatement.class, null, null);
        // Filled by preProcessIfStatement with the if/else statements walked from the cursor's
        // statement up to the top if, innermost first; processIfStatement reads it when moving up.
        ArrayList<ASTcfscriptStatement> prevStmts = new ArrayList<ASTcfscriptStatement>();
        if (scriptNode != null) {
            // Replaces the enclosing statement with the top if of its chain, or with null when it
            // is not part of an if/else chain, so a plain statement never leads to if processing.
            scriptNode = preProcessIfStatement((ASTcfscriptStatement) scriptNode, prevStmts);
        }

        SimpleNode switchNode = CFMLDOMUtils.getNodeEnclosingOffset(domManager.getParser(), lineNum, offsetInLine,
                docOffset, ASTcfswitch.class, null, null);
        SimpleNode tryNode = CFMLDOMUtils.getNodeEnclosingOffset(domManager.getParser(), lineNum, offsetInLine,
                docOffset, ASTcftry.class, null, null);

        // The if is taken over a switch or a try only when scriptNode.compare against it is
        // positive, and against both when both exist; with neither present the if is taken by
        // default.
        if (scriptNode != null) {
            if (switchNode != null) {
                int compResult = scriptNode.compare(scriptNode, switchNode);
                if (compResult > 0) {
                    processIf = true;
                }
            }

            if (tryNode != null) {
                int compResult = scriptNode.compare(scriptNode, tryNode);
                processIf = compResult > 0 && (switchNode == null || processIf);
            }

            if (!processIf && switchNode == null && tryNode == null) {
                processIf = true;
            }
        }

        // The switch is taken over the try by the same positive-compare rule, or outright when
        // there is no try.
        if (!processIf && switchNode != null) {
            if (tryNode == null) {
                processSwitch = true;
            } else {
                int compResult = switchNode.compare(switchNode, tryNode);
                if (compResult > 0) {
                    processSwitch = true;
                }
            }
        }

        // The try is the fallback when neither the if nor the switch was selected.
        if (!processIf && !processSwitch && tryNode != null) {
            processTry = true;
        }

        Location result = null;
        if (processIf) {
            result = processIfStatement((ASTcfscriptStatement) scriptNode, prevStmts, docOffset, lineNum, down, uri);
        } else if (processSwitch) {
            result = processSwitchStatement((ASTcfswitch) switchNode, docOffset, lineNum, down, uri);
        } else if (processTry) {
            result = processTryStatement((ASTcftry) tryNode, docOffset, lineNum, down, uri);
        }

        return result;
    }

    /**
     * Moving down targets the first case starting after the cursor, then the switch's closing
     * token. Moving up targets the last case starting before docOffset - 1, then the switch
     * itself.
     */
    private static Location processSwitchStatement(ASTcfswitch switchNode, int docOffset, int lineNum, boolean down,
            String uri) {
        // Cases may sit below intermediate nodes, so the node that directly holds them is searched
        // for instead of using the switch's own children.
        SimpleNode parentOfCase = getParentOfCase(switchNode);
        if (parentOfCase != null) {
            SimpleNode[] childNodes = parentOfCase.getChildren();

            ArrayList<SimpleNode> possibleResults = new ArrayList<SimpleNode>();
            if (down) {
                for (int i = 0; i < childNodes.length; i++) {
                    // case node
                    if (childNodes[i].getId() == CFMLParserTreeConstants.JJTCFCASE) {
                        Token startToken = childNodes[i].getActualStartToken();
                        // Strictly greater, so a case starting exactly at the cursor is passed
                        // over and the next one is chosen.
                        if (startToken.getActualStartColumnOffset() > docOffset) {
                            return jumpToNode(childNodes[i], uri);
                        }
                    }
                }

                // Reached only when no case follows the cursor.
                Token closingToken = switchNode.getClosingOrEndToken();
                if (closingToken != null) {
                    Token endToken = closingToken;
                    // For a tag-form end such as </cfswitch> the closing token is the tag name, so
                    // the end used in the range check is extended to the following '>'.
                    if (closingToken.image.equalsIgnoreCase("cfswitch")
                            && closingToken.next != null && closingToken.next.image.equals(">")) {
                        endToken = closingToken.next;
                    }

                    // Jumps to the closing token only while the cursor is before the end of the
                    // block and not already on that token, so a further down move from there gives
                    // null.
                    if (endToken.getActualEndColumnOffset() > docOffset) {
                        if (docOffset < closingToken.getActualStartColumnOffset()
                                || docOffset > closingToken.getActualEndColumnOffset()) {
                            return jumpToToken(closingToken, uri);
                        }
                    }
                }
            } else {
                for (int i = childNodes.length - 1; i >= 0; i--) {
                    if (childNodes[i].getId() == CFMLParserTreeConstants.JJTCFCASE) {
                        Token startToken = childNodes[i].getActualStartToken();
                        // A case starting at docOffset - 1 or later is passed over; for example,
                        // with docOffset 100 a case at 99 is skipped and one at 98 is chosen.
                        if (startToken.getActualStartColumnOffset() < docOffset - 1) {
                            return jumpToNode(childNodes[i], uri);
                        }
                    }
                }

            }

            if (possibleResults.size() > 1) {
                return jumpToNode(possibleResults.get(0), uri);
            }

            // Moving up past every case falls back to the switch start, unless the cursor is on
            // the tag name of a tag-form switch (start token '<'); in that case no move is made.
            if (!down && switchNode.getActualStartToken().getActualStartColumnOffset() < docOffset) {
                boolean jumpToSwitch = true;
                Token switchToken = null;

                if (switchNode.getStartToken().image.equals("<")) {
                    if (switchNode.getTagNameToken() != null) {
                        switchToken = switchNode.getTagNameToken();
                    }
                }

                if (switchToken != null) {
                    if (switchToken.getActualStartColumnOffset() <= docOffset
                            && switchToken.getActualEndColumnOffset() >= docOffset) {
                        jumpToSwitch = false;
                    }
                }

                if (jumpToSwitch) {
                    return jumpToNode(switchNode, uri);
                }
            }

        }

        return null;
    }

    /**
     * Depth-first search that returns the first node having a case as a direct child; given a case
     * node, it returns that case's parent. Returns null when no case exists below the node.
     */
    private static SimpleNode getParentOfCase(SimpleNode node) {
        if (node.getId() == CFMLParserTreeConstants.JJTCFCASE) {
            return node.getParentNode();
        }

        SimpleNode[] children = node.getChildren();
        if (children != null && children.length != 0) {
            for (int i = 0; i < children.length; i++) {
                if (children[i].getId() == CFMLParserTreeConstants.JJTCFCASE) {
                    return node;
                } else {
                    SimpleNode tmpNode = getParentOfCase(children[i]);
                    if (tmpNode != null) {
                        return tmpNode;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Treats the catch blocks and the optional finally block as one list of targets, then moves
     * like the switch handler: down to the next block after the cursor or to the closing token, up
     * to the previous block or to the try itself.
     */
    private static Location processTryStatement(ASTcftry tryNode, int docOffset, int lineNum, boolean down, String uri) {
        Vector<SimpleNode> catchblocks = tryNode.getCatchBlocks();
        if (catchblocks != null) {
            if (tryNode.getFinallyStmt() != null) {
                // finally is appended after the catches, so it is the last target going down; it
                // is only added when a catch list is returned.
                catchblocks.add(tryNode.getFinallyStmt());
            }
        }

        // With no catch or finally there is nothing to step between, so null is returned without
        // considering the try's start or end.
        if (catchblocks == null || catchblocks.size() == 0) {
            return null;
        }

        SimpleNode[] childNodes = catchblocks.toArray(new SimpleNode[0]);

        ArrayList<SimpleNode> possibleResults = new ArrayList<SimpleNode>();
        if (down) {
            for (int i = 0; i < childNodes.length; i++) {
                // catch or finally node
                if (childNodes[i].getId() == CFMLParserTreeConstants.JJTCFFINALLY
                        || childNodes[i].getId() == CFMLParserTreeConstants.JJTCFCATCH) {
                    Token startToken = childNodes[i].getActualStartToken();
                    if (startToken.getActualStartColumnOffset() > docOffset) {
                        String tokenName = "catch";
                        if (childNodes[i].getId() != CFMLParserTreeConstants.JJTCFFINALLY) {
                            tokenName = "finally";
                        }
                        return jumpToNode(childNodes[i], uri);
                    }
                }
            }

            // With no later catch or finally, the try's end is the target, using the same '>'
            // extension and stop rule as the switch handler.
            Token closingToken = tryNode.getClosingOrEndToken();
            if (closingToken != null) {
                Token endToken = closingToken;
                if (closingToken.image.equalsIgnoreCase("cftry") && closingToken.next != null
                        && closingToken.next.image.equals(">")) {
                    endToken = closingToken.next;
                }

                if (endToken.getActualEndColumnOffset() > docOffset) {
                    if (docOffset < closingToken.getActualStartColumnOffset()
                            || docOffset > closingToken.getActualEndColumnOffset()) {
                        return jumpToToken(closingToken, uri);
                    }
                }
            }
        } else {
            // Scans backwards so that the nearest block before the cursor is met first.
            for (int i = childNodes.length - 1; i >= 0; i--) {
                if (childNodes[i].getId() == CFMLParserTreeConstants.JJTCFFINALLY
                        || childNodes[i].getId() == CFMLParserTreeConstants.JJTCFCATCH) {
                    Token startToken = childNodes[i].getActualStartToken();
                    if (startToken.getActualStartColumnOffset() < docOffset) {
                        // A block starting on the cursor's line is not taken directly. It is kept
                        // in possibleResults and inserted at the front, so the list ends up in
                        // document order even though the scan runs backwards.
                        if (startToken.getBeginLine() != lineNum) {
                            String tokenName = "catch";
                            if (childNodes[i].getId() != CFMLParserTreeConstants.JJTCFFINALLY) {
                                tokenName = "finally";
                            }
                            return jumpToNode(childNodes[i], uri);
                        } else {
                            possibleResults.add(0, childNodes[i]);
                        }
                    }
                }
            }
        }

        // Used only when two or more same-line blocks were collected; the earliest of them is then
        // the target.
        if (possibleResults.size() > 1) {
            return jumpToNode(possibleResults.get(0), uri);
        }

        // Otherwise moving up lands on the try start when the cursor is after it.
        if (!down && tryNode.getActualStartToken().getActualStartColumnOffset() < docOffset) {
            return jumpToNode(tryNode, uri);
        }

        return null;
    }

    /**
     * Down delegates to jumpToNextScriptStatement. Up steps to an enclosing branch recorded in
     * prevStmts. When the cursor is in the top if itself, up goes to its last else (from the tag
     * end) or to its own start.
     */
    private static Location processIfStatement(ASTcfscriptStatement stmt, ArrayList<ASTcfscriptStatement> prevStmts,
            int offset, int lineNum, boolean down, String uri) {
        if (stmt != null) {
            if (down) {
                return jumpToNextScriptStatement(offset, lineNum, stmt, uri);
            } else {
                if (prevStmts.size() > 0) {
                    // prevStmts runs innermost first, so the first entry not starting on the
                    // cursor's line is the nearest earlier branch.
                    for (int i = 0; i < prevStmts.size(); i++) {
                        ASTcfscriptStatement tmpNode = prevStmts.get(i);
                        Token startToken = tmpNode.getActualStartToken();
                        if (startToken.getBeginLine() != lineNum) {
                            return jumpToIfElseNode(tmpNode, uri);
                        }
                    }
                } else {
                    Token closingToken = stmt.getClosingToken();
                    // A '>' closing token marks the tag form. Scanning backward from it for '<'
                    // finds the start of the end tag; for example, '</cfif>' with '>' at offset
                    // 210 yields 204.
                    if (closingToken != null && closingToken.image.equals(">")) {
                        int currOffset = offset;
                        int cfifEndTokenOffset = -1;
                        try {
                            IDocument doc = cache.getDoc(uri);
                            for (int i = closingToken.getActualStartColumnOffset(); i > 0; i--) {
                                if (doc.getChar(i) == '<') {
                                    cfifEndTokenOffset = i;
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            // ignored
                        }
                        // When the cursor is at or after the end tag, moving up goes to the
                        // deepest else branch, or gives null if the if has no else. If no '<' was
                        // found the offset stays -1, so this test passes for any non-negative
                        // cursor offset.
                        if (currOffset >= cfifEndTokenOffset && currOffset <= currOffset) {
                            SimpleNode elseStmt = getLastElseNode(stmt);
                            if (elseStmt != null) {
                                return jumpToNode(elseStmt, uri);
                            }
                            return null;
                        }
                    }

                    Token startToken = stmt.getActualStartToken();
                    // Otherwise the if's own start is the target, but only when it lies before the
                    // cursor.
                    if (startToken.getActualStartColumnOffset() < offset) {
                        return jumpToIfElseNode(stmt, uri);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Follows the 'else' named children down the chain and returns the deepest else branch. An
     * else that is not a script statement is ignored, and null means the statement has no else.
     */
    @SuppressWarnings("unchecked")
    private static SimpleNode getLastElseNode(ASTcfscriptStatement ifStmt) {
        Hashtable<String, SimpleNode> namedChildren = ifStmt.getNamedChildren();
        if (namedChildren == null || namedChildren.size() == 0) {
            return null;
        }

        SimpleNode lastElseStmt = null;

        Iterator<Map.Entry<String, SimpleNode>> it = namedChildren.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, SimpleNode> entry = it.next();
            String key = entry.getKey();

            if (key.equalsIgnoreCase("else") && entry.getValue() instanceof ASTcfscriptStatement) {
                SimpleNode tmpNode = getLastElseNode((ASTcfscriptStatement) entry.getValue());
                if (tmpNode != null) {
                    lastElseStmt = tmpNode;
                } else {
                    lastElseStmt = entry.getValue();
                }
            }
        }

        return lastElseStmt;
    }

    /**
     * Finds the next branch after the cursor by walking the else chain: the first else starting
     * after the cursor and not on its line is the target. Branches at or before the cursor are
     * searched recursively. When the chain is exhausted, the target becomes the closing token of
     * the top if of the chain.
     */
    @SuppressWarnings("unchecked")
    private static Location jumpToNextScriptStatement(int docOffset, int lineNum, ASTcfscriptStatement scriptNode,
            String uri) {
        Hashtable<String, SimpleNode> namedChildren = scriptNode.getNamedChildren();
        if (namedChildren == null || namedChildren.size() == 0) {
            SimpleNode[] children = scriptNode.getChildren();
            // statement wrapping a nested script statement
            if (scriptNode.getStatementType() == ASTcfscriptStatement.STATEMENT_LIST) {
                if (children != null && children.length > 0 && children[0].getId() == CFMLParserTreeConstants.JJTCFSCRIPTSTATEMENT) {
                    return jumpToNextScriptStatement(docOffset, lineNum, (ASTcfscriptStatement) children[0], uri);
                }
            }
            return null;
        }

        Iterator<Map.Entry<String, SimpleNode>> it = namedChildren.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, SimpleNode> entry = it.next();
            String key = entry.getKey();

            if (!key.equalsIgnoreCase("else")) {
                continue;
            }

            SimpleNode node = entry.getValue();
            Token startToken = null;
            if (node instanceof ASTcfscriptStatement) {
                // The else keyword, when the statement records one, is used in preference to the
                // node's first token for the position test.
                startToken = ((ASTcfscriptStatement) node).getElseToken();
            }
            if (startToken == null) {
                startToken = node.getActualStartToken();
            }
            // An else starting before the cursor or on the cursor's line has already been passed,
            // so the search continues inside it for a later else.
            if (startToken.getActualStartColumnOffset() < docOffset || startToken.getBeginLine() == lineNum) {
                if (node instanceof ASTcfscriptStatement) {
                    Location result =
                            jumpToNextScriptStatement(docOffset, lineNum, (ASTcfscriptStatement) node, uri);
                    if (result != null) {
                        return result;
                    }
                }
            } else {
                return jumpToIfElseNode(node, uri);
            }
        }

        // No later branch: fall back to the end of the outermost if of this chain.
        SimpleNode node = getTopScriptBlockNode(scriptNode);
        if (node instanceof ASTcfscriptStatement) {
            scriptNode = (ASTcfscriptStatement) node;

            Token closingToken = scriptNode.getClosingOrEndToken();
            if (closingToken != null) {
                Token endToken = closingToken;
                // For a tag-form end the closing token is '>'. The last 'cfif' token on that line
                // that ends before it becomes the target, so </cfif> selects its name, while
                // endToken stays the '>' for the range check.
                if (endToken.image.equals(">")) {
                    ArrayList<Token> tokens = node.getParser().getTokensOnLine(endToken.getBeginLine());
                    if (tokens != null) {
                        for (int i = tokens.size() - 1; i >= 0; i--) {
                            Token tk = tokens.get(i);
                            if (tk.image.equalsIgnoreCase("cfif")
                                    && tk.getActualEndColumnOffset() < endToken.getActualStartColumnOffset()) {
                                closingToken = tk;
                                break;
                            }
                        }
                    }
                }

                // Same stop rule as the switch handler: jump only while the cursor is before the
                // end and not on the target token.
                if (endToken.getActualEndColumnOffset() > docOffset) {
                    if (docOffset < closingToken.getActualStartColumnOffset()
                            || docOffset > closingToken.getActualEndColumnOffset()) {
                        return jumpToToken(closingToken, uri);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Climbs from an if/else statement to the outermost if of its chain. An IF that is not its
     * parent's 'else' counts as a top; otherwise the climb continues through script-statement
     * parents. A node without a parent, or one that is not a script statement, is returned as is.
     */
    private static SimpleNode getTopScriptBlockNode(SimpleNode node) {
        SimpleNode parentNode = node.getParentNode();
        if (parentNode == null) {
            return node;
        }

        if (node instanceof ASTcfscriptStatement) {
            if (((ASTcfscriptStatement) node).getStatementType() == ASTcfscriptStatement.IF) {
                boolean parentNodeIsIfStmt = false;
                if (node == parentNode.getNamedAttribute("else")) {
                    parentNodeIsIfStmt = true;
                }
                if (!parentNodeIsIfStmt) {
                    return node;
                }
            }
            if (parentNode instanceof ASTcfscriptStatement) {
                SimpleNode topNode = getTopScriptBlockNode(parentNode);
                if (topNode != null && topNode instanceof ASTcfscriptStatement) {
                    return topNode;
                } else {
                    return parentNode;
                }
            }
        }

        return node;
    }

    /**
     * For a brace block that records an else keyword, the keyword is selected instead of the '{'.
     * Every other node goes through jumpToNode.
     */
    private static Location jumpToIfElseNode(SimpleNode node, String uri) {
        // script statement node
        if (node.getId() == CFMLParserTreeConstants.JJTCFSCRIPTSTATEMENT) {
            ASTcfscriptStatement stmt = (ASTcfscriptStatement) node;
            Token startToken = stmt.getStartToken();
            if (startToken.image.equals("{")) {
                if (stmt.getElseToken() != null) {
                    return jumpToToken(stmt.getElseToken(), uri);
                }
            }
        }

        return jumpToNode(node, uri);
    }

    /**
     * For tag syntax the leading '<' is skipped so that the selection covers the tag name. Returns
     * null when the node has no start token.
     */
    private static Location jumpToNode(SimpleNode node, String uri) {
        Token startToken = node.getActualStartToken();
        if (startToken == null) {
            return null;
        } else if ("<".equals(startToken.image)) {
            startToken = startToken.next;
        }
        return jumpToToken(startToken, uri);
    }

    /**
     * Converts the token's absolute start offset into a zero-based line and column through the
     * cached document, and the range spans the token image on that line. For example, a line
     * starting at offset 400 and the token 'cfcase' at 412 give characters 12 to 18. An offset
     * outside the document yields null.
     */
    private static Location jumpToToken(Token token, String uri) {
        IDocument doc = cache.getDoc(uri);
        try {
            int line = doc.getLineOfOffset(token.getActualStartColumnOffset());
            int character = token.getActualStartColumnOffset() - doc.getLineOffset(line);

            return new Location(uri, new Range(new Position(line, character),
                    new Position(line, character + token.image.length())));


        } catch (BadLocationException e) {
            return null;
        }
    }

    /**
     * Else branches, brace blocks and cfelse/cfelseif statements are climbed to their top if, and
     * the chain is recorded in prevStmts. A plain if is returned directly with prevStmts left
     * empty, and any other statement yields null.
     */
    private static SimpleNode preProcessIfStatement(ASTcfscriptStatement stmt,
            ArrayList<ASTcfscriptStatement> prevStmts) {
        Token starttoken = stmt.getActualStartToken();
        if (stmt.isElseStatement() || starttoken.image.equals("{")
                || starttoken.image.equalsIgnoreCase("cfelse")
                || starttoken.image.equalsIgnoreCase("cfelseif")) {
            return getTopIfNode(stmt, prevStmts);
        } else if (stmt.getStatementType() == ASTcfscriptStatement.IF) {
            return stmt;
        }

        return null;
    }

    /**
     * Records each IF or else statement on the way up, starting with node itself, and returns the
     * first IF that is not an else. Reaching a parent that is not a script statement ends the
     * climb with null.
     */
    private static SimpleNode getTopIfNode(ASTcfscriptStatement node,
            ArrayList<ASTcfscriptStatement> prevStatements) {
        if (node.getStatementType() == ASTcfscriptStatement.IF || node.isElseStatement()) {
            prevStatements.add(node);
        }

        SimpleNode parent = node.getParentNode();
        if (node.getStatementType() == ASTcfscriptStatement.IF && !node.isElseStatement()) {
            boolean nodeFound = true;
            if (parent != null && parent.getId() == CFMLParserTreeConstants.JJTCFSCRIPTSTATEMENT
                    && ((ASTcfscriptStatement) parent).isElseStatement() && node.isElseStatement()) {
                nodeFound = false;
            }
            if (nodeFound) {
                return node;
            }
        }

        if (parent.getId() != CFMLParserTreeConstants.JJTCFSCRIPTSTATEMENT) {
            return null;
        }

        return getTopIfNode((ASTcfscriptStatement) parent, prevStatements);
    }

    /**
     * Functions and properties go to their names, and the root node of a component or interface
     * file goes to the component or interface declaration. Any other node, or a root whose file is
     * neither, gives null.
     */
    public static Location processNodeForNavigation(SimpleNode node, int startLineNum, boolean forwardDirection,
            String uri) {
        if (node.getId() == CFMLParserTreeConstants.JJTCFFUNCTION) {
            return jumpToFunction((ASTcffunction) node, startLineNum, forwardDirection, uri);
        } else if (node.getId() == CFMLParserTreeConstants.JJTCFPROPERTY) {
            return jumpToProperty((ASTcfproperty) node, uri);
        } else if (node.getId() == CFMLParserTreeConstants.JJTSTART) {
            SimpleNode selectionNode = null;
            if (node.getParser().isComponent() || node.getParser().isInterface()) {
                SimpleNode[] children = node.getChildren();
                // Only the first matching top-level child is used.
                for (int i = 0; i < children.length; i++) {
                    int nodeId = children[i].getId();
                    if (nodeId == CFMLParserTreeConstants.JJTCFCOMPONENT
                            || nodeId == CFMLParserTreeConstants.JJTCOMPONENT
                            || nodeId == CFMLParserTreeConstants.JJTCFINTERFACE) {
                        selectionNode = children[i];
                        break;
                    }
                }
                if (selectionNode != null) {
                    Token startToken = selectionNode.getActualStartToken();
                    if (startToken.image.equals("<")) {
                        return jumpToToken(startToken.next, uri);
                    }
                    return jumpToNode(selectionNode, uri);
                }
            }
        }
        return null;
    }

    /**
     * Selects the property's name value, taken either from the 'name' attribute node or by
     * scanning the attribute list for a name attribute. Without any name, the property's first
     * token is selected.
     */
    private static Location jumpToProperty(ASTcfproperty property, String uri) {
        SimpleNode exprNode = property.getAttrNode("name");

        if (exprNode == null) {
            ASTexprlist exprList = property.getAttributeList();
            if (exprList != null) {
                SimpleNode[] children = exprList.getChildren();
                if (children != null) {
                    for (int i = 0; i < children.length; i++) {
                        SimpleNode attrNode = children[i];
                        if (attrNode instanceof ASTtagAttribute) {
                            if (((ASTtagAttribute) attrNode).getAttributeName().equalsIgnoreCase("name")) {
                                exprNode = ((ASTtagAttribute) attrNode).getAttributeValueNode();
                                break;
                            }
                        }
                    }
                }
            }
        }

        if (exprNode != null) {
            Token startToken = exprNode.getActualStartToken();
            Token nameToken = startToken;
            String selText = CFMLDOMUtils.getNodeText(exprNode, true);
            // A start offset of 0 is not used as a position. Instead, the property's own tokens
            // are searched case-insensitively for the name text, falling back to the property's
            // first token and its image.
            if (startToken.getActualStartColumnOffset() == 0) {
                Token propStartToken = property.getActualStartToken();
                Token propEndToken = property.getActualEndToken();

                if (propStartToken != null && propEndToken != null && propStartToken.compareTo(propEndToken) <= 0) {
                    nameToken = null;

                    Token token = propStartToken;
                    // compareTo bounds the walk to the property's tokens, ending after its last
                    // token.
                    while (token != null && token.compareTo(propEndToken) <= 0) {
                        if (token.image.equalsIgnoreCase(selText)) {
                            nameToken = token;
                            break;
                        }
                        token = token.next;
                    }
                    if (nameToken == null) {
                        startToken = property.getStartToken();
                        selText = startToken.image;
                    } else {
                        startToken = nameToken;
                    }
                }
            }

            int length = selText.length();
            int startOffset = startToken.getActualStartColumnOffset();
            // The opening quote of a quoted value is skipped by moving the start one character
            // right; the width of the range is the length of selText.
            if (startToken.image.charAt(0) == '\"' || startToken.image.charAt(0) == '\'') {
                startOffset++;
            }

            IDocument doc = cache.getDoc(uri);
            try {
                int line = doc.getLineOfOffset(startOffset);
                int character = startOffset - doc.getLineOffset(line);
                return new Location(uri, new Range(new Position(line, character),
                        new Position(line, character + length)));
            } catch (BadLocationException e) {
                return null;
            }
        } else {
            // E.g., <cfproperty accessors="true">
            Token token = property.getStartToken();
            return jumpToToken(token, uri);
        }

    }

    private static Location jumpToFunction(ASTcffunction function, int startLineNum, boolean forwardDirection,
            String uri) {
        Token token = function.getNameToken();
        // A closure has no name to go to.
        if (token == null) {
            return null;
        }

        if (!forwardDirection) {
            if (token.getBeginLine() == startLineNum
                    && token.getBeginLine() > function.getActualStartToken().getBeginLine()) {
                return null;
            }
        }
        return jumpToToken(token, uri);
    }
}
