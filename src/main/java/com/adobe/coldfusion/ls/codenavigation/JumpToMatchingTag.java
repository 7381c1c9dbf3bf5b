/*
 * Computes where to jump from the cursor to the matching half of an enclosing tag or script block,
 * and returns an LSP Location that selects the target. getLocation finds the enclosing tag node in
 * the cached parse of the document and works out its start and end tokens. It then picks the end
 * when the cursor is on or inside the start, and the start when the cursor is on the end.
 * jumpToToken turns a document offset and a length into a range on one line. Both methods read the
 * document through one static cache.
 */
package com.adobe.coldfusion.ls.codenavigation;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.editor.cfml.model.CFMLDOMCache;
import com.adobe.editor.cfml.model.CFMLDOMManager;
import com.adobe.editor.cfml.model.CFMLDOMUtils;
import com.adobe.editor.cfml.model.CFMLDOMUtils1;
import com.adobe.editor.cfml.parser.ITag;
import com.adobe.editor.cfml.parser.generated.ASTcfcase;
import com.adobe.editor.cfml.parser.generated.ASTcfscriptStatement;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.Token;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

/**
 * Class to handle a navigation from a tag to its matching tag.
 *
 */
public class JumpToMatchingTag {

    /**
     * Fetched once, at class initialization, so the gateway's default instance must exist before
     * this class is first used.
     */
    static CFMLDOMCache cache = CFLanguageServerGateway.getDefault().getCFMLDOMCache();
    
    public static Location getLocation(int lineNum, int offsetInLine, int offset, String uri)
            throws Exception {
    	
    	CFMLDOMManager domManager = cache.getDOMManager(uri);
    	IDocument doc = cache.getDoc(uri);
        // The column and the absolute offset are each reduced by one before looking up the nearest
        // enclosing ITag node.
        SimpleNode node = CFMLDOMUtils.getNodeEnclosingOffset(domManager.getParser(), lineNum, offsetInLine - 1, offset - 1,
                ITag.class, null, new String[] { "cfelse", "cfelseif" }); // cfelse and cfelseif are skipped
        // as matching tags

        if (node instanceof ASTcfcase && node.getParentNode() instanceof ASTcfscriptStatement) { 
	        node = node.getParentNode();
        }  
        
        if (node != null) {
            Token startToken = node.getActualStartToken();
            Token endToken = node.getClosingOrEndToken();
            Token actualEndToken = node.getActualEndToken();
            Token actualClosingToken = node.getClosingToken();
            // When both a closing token and an end token exist, the later of the two becomes the
            // end token. For a tag whose closing token is not '>' but is directly followed by one,
            // that '>' is compared instead.
            if (actualClosingToken != null && actualEndToken != null) { 
	            if (node instanceof ITag) {
		            if ((!actualClosingToken.image.equals(">") && actualClosingToken.next != null && actualClosingToken.next.image.equals(">"))) { 
		                actualClosingToken = actualClosingToken.next;
		            }
	            }
	            if (actualClosingToken.compareTo(actualEndToken) > 0) {
	                endToken = actualClosingToken;
	            } else {
	                endToken = actualEndToken;
	            }
            }

            if (endToken == null) {
                return null;
            }

            int startTokenOffset = startToken.getActualStartColumnOffset();
            int endTokenOffset = endToken.getActualStartColumnOffset();
            int selectionLen = 0;
            // In an end tag such as '</cfif>', the name starts two characters after the token
            // start, for example offset 40 becomes 42. The selection is as long as the following
            // name token.
            if (endToken.image.startsWith("</")) {
                endTokenOffset += 2;
                return jumpToToken(endTokenOffset, endToken.next.image.length(), uri);
            } else if (endToken.image.equals(">")) {
                try {
                    int endTagStartOffset = -1;
                    // scan backwards for the start of the end tag
                    for (int i = endTokenOffset; i > startTokenOffset; i--){

                        if (doc.getChar(i) == '<') {
                            if (doc.getChar(i + 1) == '/') {
                                endTagStartOffset = i + 2;
                            } else {
                                endTagStartOffset = i + 1;
                            }
                            break;
                        }
                    }
                    if (endTagStartOffset > 0) {
                        // For example, a '<' at 30 followed by '/', with the '>' at 37, gives a
                        // name start of 32 and a selection length of 5.
                        selectionLen = endTokenOffset - endTagStartOffset;
                        endTokenOffset = endTagStartOffset;
                        int endTokenLine = doc.getLineOfOffset(endTokenOffset);
                        int lineOffset = doc.getLineOffset(endTokenLine);
                        int endTokenOffsetInLine = endTokenOffset - lineOffset + 1;
                        // A cursor that lies between the end tag's name and the last column of the
                        // '>' is moved to that last column, so the later check against endToken
                        // counts it as being on the end tag.
                        if (lineNum == endToken.getEndLine() && offsetInLine >= endTokenOffsetInLine
                                && offsetInLine <= endToken.getEndColumn()) {
                            offsetInLine = endToken.getEndColumn();
                        }
                    }
                } catch (BadLocationException e) {
                }

                // The selection is the start tag's name, skipping a leading "<"; the end tag
                // carries the same name.
                if (startToken.image.startsWith("<")) {
                    startTokenOffset += 1;
                    selectionLen = startToken.next.image.length();
                } else {
                    selectionLen = startToken.image.length();
                }
                // A zero-length selection falls back to the closing token's length, unless the tag
                // is self-closed with '/>'.
                if (selectionLen == 0 && actualClosingToken != null && !actualClosingToken.image.equals("/>")) {
                    selectionLen = actualClosingToken.image.length();
                }
            } else if ("}".equals(endToken.image)) {
                // A block ending on '}' always jumps to that brace and selects one character,
                // without looking at where the cursor is.
                return jumpToToken(endTokenOffset, 1, uri);
            } else {
                // Any other kind of end token gives no jump.
                return null;
            }
            int jumpToOffset = -1;
            // A cursor on the end token jumps back to the start. A cursor on the start token or
            // its line jumps forward to the end, and so does a cursor anywhere else between the
            // start and the actual end.
            if (CFMLDOMUtils1.isOffsetInToken(endToken, lineNum, offsetInLine)){
                jumpToOffset = startTokenOffset;
            } else if (CFMLDOMUtils1.isOffsetInToken(startToken, lineNum, offsetInLine)
                    || startToken.getBeginLine() == lineNum) {
                jumpToOffset = endTokenOffset;
                // Self-closed or unclosed tags have no separate end name, so the selection
                // collapses to a caret.
                if (actualClosingToken == null || actualClosingToken.image.equals("/>")) {
                    selectionLen = 0;
                }
            } else {
                actualEndToken = node.getActualEndToken();
                if (actualEndToken != null) {
                    if (CFMLDOMUtils1.isOffsetInTokenRange(startToken, actualEndToken, lineNum,
                            offsetInLine)) {
                        jumpToOffset = endTokenOffset;
                    }
                }
            }
            // jumpToOffset is still -1 here when the cursor fits none of the cases above.
            return jumpToToken(jumpToOffset, selectionLen, uri);
        }
        return null;
    }

    private static Location jumpToToken(int offset, int length, String uri) {
        IDocument doc = cache.getDoc(uri);
        try {
            int line = doc.getLineOfOffset(offset);
            // The character is the offset minus the line's start offset, and the range ends on the
            // same line, length characters later.
            int character = offset - doc.getLineOffset(line);
            return new Location(uri, new Range(new Position(line, character), new Position(line, character + length)));
        } catch (BadLocationException e) {
            return null;
        }
    }
}
