/*
 * Computes the range covering the whole CFML tag block around the cursor, from its first token
 * through the '>' of its closing tag, as an LSP Location. getLocation finds the enclosing tag in
 * the parsed DOM, and getPositionFromToken turns the offsets of the start and end tokens into line
 * and column positions using the document cached for the uri.
 */
package com.adobe.coldfusion.ls.codenavigation;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.editor.cfml.model.CFMLDOMCache;
import com.adobe.editor.cfml.model.CFMLDOMManager;
import com.adobe.editor.cfml.model.CFMLDOMUtils;
import com.adobe.editor.cfml.parser.ITag;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.Token;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

public class SelectTagBlock {
    static CFMLDOMCache cache = CFLanguageServerGateway.getDefault().getCFMLDOMCache();

    public static Location getLocation(int lineNum, int offsetInLine, int offset,
            String uri) throws Exception {
        CFMLDOMManager domManager = cache.getDOMManager(uri);
        IDocument doc = cache.getDoc(uri);

        // cfelse and cfelseif are excluded, so a cursor inside an else branch selects the
        // enclosing tag rather than the branch tag.
        String[] excludedTags = {"cfelse", "cfelseif"};

        // Both offsets are shifted back by one, so a cursor just after a tag's last character
        // still finds that tag.
        SimpleNode node = CFMLDOMUtils.getNodeEnclosingOffset(domManager.getParser(), lineNum, offsetInLine - 1,
                offset - 1, ITag.class, null, excludedTags);

        Token startToken = node.getActualStartToken();
        Token endToken = node.getClosingOrEndToken();

        if (endToken.next != null && ">".equals(endToken.next.image)) {
            endToken = endToken.next;
        }

        // Selectable end token
        Token token = startToken;

        // Walks the token chain from startToken; token ends as endToken when endToken can be
        // reached from startToken.
        do {
            token = token.next;
        }

        while ((token != null) && (token != endToken));

        return new Location(uri, new Range(
                getPositionFromToken(doc, startToken, true),
                getPositionFromToken(doc, token, false)));
    }

    /**
     * Start positions use the token's start offset, and end positions use its end offset plus one;
     * for example, an end offset of 57 on a line starting at 40 gives character 18. The line is
     * always taken from the start offset.
     */
    private static Position getPositionFromToken(IDocument doc, Token token, boolean startOffset)
            throws BadLocationException {

        int line = doc.getLineOfOffset(token.getActualStartColumnOffset());
        int character = (startOffset ? token.getActualStartColumnOffset() : token.getActualEndColumnOffset()) - doc.getLineOffset(line);
        if (!startOffset) {
            character++;
        }

        return new Position(line, character);
    }

}
