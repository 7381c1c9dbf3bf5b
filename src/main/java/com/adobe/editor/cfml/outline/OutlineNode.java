/*
 * Turns a CFML parse-tree node into an LSP document symbol for the editor outline. createStruct
 * chooses the start and end tokens, adjusting them for else branches, tag brackets, closing tags
 * and cffunction names. It converts the token coordinates to zero-based LSP positions, asks
 * getOutlineNodeKind for the kind of the start token and asks getOutlineNodeText for the label.
 * Each method catches its own exceptions, logs them through the gateway and returns a fallback
 * instead of throwing.
 */
package com.adobe.editor.cfml.outline;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.editor.cfml.parser.ITag;
import com.adobe.editor.cfml.parser.generated.ASTcfargument;
import com.adobe.editor.cfml.parser.generated.ASTcfcomment;
import com.adobe.editor.cfml.parser.generated.ASTcffunction;
import com.adobe.editor.cfml.parser.generated.ASTcfscriptStatement;
import com.adobe.editor.cfml.parser.generated.ASTcftag;
import com.adobe.editor.cfml.parser.generated.ASTfunctionDefinition;
import com.adobe.editor.cfml.parser.generated.CFMLParserConstants;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.Token;

import java.util.List;

import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.SymbolKind;

/**
 * A DocumentSymbol with no state of its own; createStruct fills in its name, kind, range and
 * selection range.
 */
public class OutlineNode extends DocumentSymbol {

    public OutlineNode() {}

    /**
     * Returns null when the node has no start token. Returns an OutlineNode with no name, kind or
     * ranges when anything throws, for example on a null end token. Otherwise range runs from the
     * start to the end of the node, and selectionRange covers only the identifying token.
     */
    public static OutlineNode createStruct(SimpleNode node) {
        try {
            OutlineNode res = new OutlineNode();

            Token startToken = node.getActualStartToken();
            Token endToken = node.getActualEndToken();
            if (startToken == null) {
                return null;
            }
            // For a script statement with an else token, the symbol starts at the else token, and
            // its kind and name are also taken from that token.
            if (node instanceof ASTcfscriptStatement
                    && ((ASTcfscriptStatement) node).getElseToken() != null) {
                startToken = ((ASTcfscriptStatement) node).getElseToken();
            }
            // A tag node that starts with a '<' token uses the following token instead, so range,
            // kind and name come from the tag-name token rather than the bracket.
            if (node instanceof ITag && startToken.image.equals("<")
                    && startToken.next != null) {
                startToken = startToken.next;
            }

            // range and selectionRange both begin at the start token's actual line begin column;
            // the selection ends at the end of the start token unless a cffunction overrides it
            // below.
            int beginColumn = startToken.getActualLineBeginColumn();
            int beginLine = startToken.getBeginLine();
            int startLine = beginLine;
            int startColumn = beginColumn;
            int endColumn = startToken.getEndColumn();
            int endLine = startToken.getEndLine();

            int closingLine = endToken.getEndLine();
            int closingColumn = endToken.getEndColumn();

            // A tag with a closing token ends its range at the token after it if there is one,
            // otherwise at the closing token itself; other nodes end at their actual end token.
            if (node instanceof ASTcftag) {
                if (node.getClosingToken() != null) {
                    Token closingToken = node.getClosingToken();
                    if (closingToken.next != null) {
                        closingToken = closingToken.next;
                    }
                    closingLine = closingToken.getEndLine();
                    closingColumn = closingToken.getEndColumn();
                }
            }

            // For cffunction only the selection moves, to the token after the start token; the
            // range start stays where it was.
            if (node instanceof ASTcffunction) {
                if (startToken.next != null) {
                    Token functionToken = startToken.next;
                    startLine = functionToken.getBeginLine();
                    startColumn = functionToken.getBeginColumn();
                    endLine = functionToken.getEndLine();
                    endColumn = functionToken.getEndColumn();
                }
            }

            beginLine = beginLine <= 0 ? 0 : beginLine - 1;
            beginColumn = beginColumn <= 0 ? 0 : beginColumn - 1;
            closingLine = closingLine <= 0 ? 0 : closingLine - 1;
            closingColumn = closingColumn <= 0 ? 0 : closingColumn - 1;
            startLine = startLine <= 0 ? 0 : startLine - 1;
            startColumn = startColumn <= 0 ? 0 : startColumn - 1;
            endLine = endLine <= 0 ? 0 : endLine - 1;
            endColumn = endColumn <= 0 ? 0 : endColumn - 1;

            Position pos1 = new Position(beginLine, beginColumn);
            Position pos2 = new Position(closingLine, closingColumn);

            Range range = new Range(pos1, pos2);

            Position pos3 = new Position(startLine, startColumn);
            Position pos4 = new Position(endLine, endColumn);

            Range selectionRange = new Range(pos3, pos4);

            // The kind comes from the possibly adjusted start token, so for a tag it is the kind
            // of the tag-name token.
            int tokenKind = startToken.kind;
            SymbolKind kind = getOutlineNodeKind(tokenKind);
            String nodeText = getOutlineNodeText(node, startToken);
            // A null label becomes the empty string, as when a tag has neither a called name nor a
            // tag name.
            if (nodeText == null) {
                nodeText = "";
            }

            res.setName(nodeText);
            res.setKind(kind);
            res.setRange(range);
            res.setSelectionRange(selectionRange);
            return res;
        } catch (Exception e) {
            CFLanguageServerGateway.logException(e);
            return new OutlineNode();
        }
    }

    /**
     * Component tags and keywords map to Class, interface to Interface, function tags and keywords
     * to Function, property tags and variables to Property, and every other token kind to Field.
     */
    public static SymbolKind getOutlineNodeKind(int tokenKind) {
        try {
            SymbolKind kind;
            switch (tokenKind) {
            case CFMLParserConstants.CFCOMPONENT:
            case CFMLParserConstants.COMPONENT:
                kind = SymbolKind.Class;
                break;
            case CFMLParserConstants.INTERFACE:
                kind = SymbolKind.Interface;
                break;
            case CFMLParserConstants.CFFUNCTION:
            case CFMLParserConstants.FUNCTION:
                kind = SymbolKind.Function;
                break;
            case CFMLParserConstants.CFPROPERTY:
            case CFMLParserConstants.Variable:
                kind = SymbolKind.Property;
                break;
            default:
                kind = SymbolKind.Field;
                break;
            }
            return kind;
        } catch (Exception e) {
            CFLanguageServerGateway.logException(e);
            return SymbolKind.Field;
        }
    }

    /**
     * Function definitions get a signature, tags get their called name or else their tag name, and
     * comments get their end token's image. Anything else gets the given token's image, or the
     * empty string when that image is null. Any exception yields the empty string.
     */
    public static String getOutlineNodeText(SimpleNode node, Token token) {
        try {
            String nodeTxt = (token.image == null) ? "" : token.image;
            if (node instanceof ASTfunctionDefinition) {
                ASTfunctionDefinition funcDef = (ASTfunctionDefinition) node;
                String functionName = ((ASTfunctionDefinition) node)
                        .getFunctionName();
                StringBuffer buf = new StringBuffer();
                List<ASTcfargument> arguments = ((ASTfunctionDefinition) node)
                        .getParameterdefinition().getArguments();
                // Each argument appends its type (empty when null), a space and its name, with ' ,
                // ' between arguments; e.g. a string argument a and an untyped b give foo(string a
                // ,  b).
                if (arguments != null && arguments.size() > 0) {
                    int argLength = arguments.size();
                    for (int i = 0; i < argLength; i++) {
                        String type = "";
                        if (arguments.get(i).getArgumentType() != null) {
                            type = arguments.get(i).getArgumentType();
                        }
                        buf.append(
                                type + " " + arguments.get(i).getArgumentName());
                        if (i < (argLength - 1)) {
                            buf.append(" , ");
                        }
                    }
                }
                functionName = (functionName == null) ? "" : functionName;
                nodeTxt = functionName + "(" + buf.toString() + ")";
            } else if (node instanceof ASTcftag) {
                nodeTxt = ((ASTcftag) node).getCalledName();
                if (nodeTxt == null) {
                    nodeTxt = ((ASTcftag) node).getTagName();
                }
            } else if (node instanceof ASTcfcomment) {
                Token endToken = node.getEndToken();
                if (endToken != null) {
                    nodeTxt = endToken.image;
                }
            }

            // Comment labels longer than 200 characters keep their first 199 characters plus
            // '...', so a 250-character comment shows as 202 characters.
            if (node instanceof ASTcfcomment && nodeTxt.length() > 200) {
                nodeTxt = nodeTxt.substring(0, 199) + "...";
            }
            return nodeTxt;
        } catch (Exception e) {
            CFLanguageServerGateway.logException(e);
            return "";
        }
    }
}
