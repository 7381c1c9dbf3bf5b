/*
 * Turns cursor-based navigation requests into LSP Locations: next or previous member, next or
 * previous attribute, matching tag, and tag block selection. Each method reads the document from
 * the shared DOM cache. It converts the range's zero-based start into a document offset and a
 * one-based line number, then delegates to a helper in the codenavigation package. Member
 * navigation first asks the block-statement handler. It then scans the parser's nodes line by line
 * in the requested direction and returns the first node that yields a Location. Failures are
 * wrapped into a method-specific exception type.
 */
package com.adobe.coldfusion.ls.commands;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.codenavigation.JumpToMatchingTag;
import com.adobe.coldfusion.ls.codenavigation.NavigateToAttribute;
import com.adobe.coldfusion.ls.codenavigation.NavigateToMember;
import com.adobe.coldfusion.ls.codenavigation.SelectTagBlock;
import com.adobe.coldfusion.ls.exception.JumpToMatchingTagException;
import com.adobe.coldfusion.ls.exception.NavigateToAttributeException;
import com.adobe.coldfusion.ls.exception.NavigateToMemberException;
import com.adobe.coldfusion.ls.exception.SelectTagBlockException;
import com.adobe.editor.cfml.model.CFMLDOMCache;
import com.adobe.editor.cfml.model.CFMLDOMManager;
import com.adobe.editor.cfml.model.CFMLDOMUtils;
import com.adobe.editor.cfml.parser.generated.SimpleNode;

import java.util.ArrayList;

import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Range;

/**
 * Command class for Code Navigation functionality
 *
 */
public class CodeNavigationCommand {

    /**
     * Shared DOM cache taken from the gateway singleton when the class loads; every method reads
     * its document from here.
     */
    static CFMLDOMCache cache = CFLanguageServerGateway.getDefault().getCFMLDOMCache();

    /**
     * depending upon a boolean method will return a Location corresponding to the next or a previous 
     * member in the file
     */
    public static Location navigateToMember(String uri, Range range, boolean down) throws NavigateToMemberException {

        try {
            int lineNum = range.getStart().getLine(); // Zero based line number
            int offsetInLine = range.getStart().getCharacter(); // Zero based offset
            IDocument doc = cache.getDoc(uri);
            int docOffset = doc.getLineOffset(lineNum++) + offsetInLine; // lineNum is one based from here on
            //Get the last line number
            int maxLines = doc.getLineOfOffset(doc.getLength() - 1) + 1; // One based

            CFMLDOMManager domManager = cache.getDOMManager(doc);
            // Block statements are checked first, with a one-based column; a non-null answer wins
            // over the node scan below.
            Location result = NavigateToMember.processBlockStatements(down, domManager, lineNum, offsetInLine + 1, docOffset, uri);
            if (result != null) {
                return result;
            }
            ArrayList<SimpleNode> nodes;
            if (down) {
                // Scans from the cursor's line to the last line, and within each line from first
                // node to last, so the nearest following member is found first.
                for (int i = lineNum; i <= maxLines; i++) {
                    nodes = domManager.getParser().getNodesOnLine(i);
                    if (nodes != null && nodes.size() != 0) {
                        for (int j = 0; j < nodes.size(); j++) {
                            // On the current line, skip nodes that start before the cursor or contain it
                            if ((i == lineNum) && ((nodes.get(j).getActualStartToken().getActualStartColumnOffset() < docOffset) || CFMLDOMUtils.isOffsetWithinNode(nodes.get(j), lineNum, offsetInLine))) {
                                continue;
                            } else {

                                Location location = NavigateToMember.processNodeForNavigation(nodes.get(j), lineNum, true, uri);
                                if (location != null) {
                                    return location;
                                }
                            }
                        }
                    }
                }
            } else {
                for (int i = lineNum; i > 0; i--) {
                    nodes = domManager.getParser().getNodesOnLine(i);
                    if (nodes != null && nodes.size() != 0) {
                        for (int j = nodes.size() - 1; j >= 0; j--) {
                            // On the current line, skip nodes that start after the cursor or contain it
                            if ((i == lineNum) && ((nodes.get(j).getActualStartToken().getActualStartColumnOffset() > docOffset) || CFMLDOMUtils.isOffsetWithinNode(nodes.get(j), lineNum, offsetInLine))) {
                                continue;
                            } else {
                                Location location = NavigateToMember.processNodeForNavigation(nodes.get(j), lineNum, false, uri);
                                if (location != null) {
                                    return location;
                                }
                            }
                        }
                    }
                }
            }
            // Reached only when nothing was found in that direction, so result is null here.
            return result;
        } catch (Exception e) {
            // Unlike the hyperlink commands, the exception is not logged here; it is only wrapped
            // together with its cause.
            throw new NavigateToMemberException("Error while navigating to member : ", e);
        }
    }

    /**
     * depending upon boolean navigate to next or to previous attribute
     */
    public static Location navigateToAttribute(String uri, Range range, boolean next) throws NavigateToAttributeException {
        try {
            int lineNum = range.getStart().getLine(); // Zero based line number
            int offsetInLine = range.getStart().getCharacter(); // Zero based offset
            IDocument doc = cache.getDoc(uri);
            // Same conversion as in member navigation: the helper receives the one-based line, the
            // zero-based column and the document offset.
            int docOffset = doc.getLineOffset(lineNum++) + offsetInLine;
            return NavigateToAttribute.getAttributeLocation(lineNum, offsetInLine, docOffset, uri, next);
        } catch (Exception e) {
            throw new NavigateToAttributeException("Error while navigating to attribute : ", e);
        }
    }

    /**
     * Converts the cursor position as navigateToAttribute does and returns whatever Location
     * JumpToMatchingTag.getLocation gives for it.
     */
    public static Location jumpToMatchingTag(String uri, Range range) throws JumpToMatchingTagException {
        try {
            int lineNum = range.getStart().getLine(); // Zero based line number
            int offsetInLine = range.getStart().getCharacter(); // Zero based offset
            IDocument doc = cache.getDoc(uri);
            int docOffset = doc.getLineOffset(lineNum++) + offsetInLine;
            return JumpToMatchingTag.getLocation(lineNum, offsetInLine, docOffset, uri);
        } catch (Exception e) {
            throw new JumpToMatchingTagException("Error while navigating to attribute : ", e);
        }
    }

    /**
     * Same position conversion; the Location comes from SelectTagBlock.getLocation, and any
     * failure becomes a SelectTagBlockException.
     */
    public static Location selectTagBlock(String uri, Range range) throws SelectTagBlockException {
        try {
            int lineNum = range.getStart().getLine(); // Zero based line number
            int offsetInLine = range.getStart().getCharacter(); // Zero based offset
            IDocument doc = cache.getDoc(uri);
            int docOffset = doc.getLineOffset(lineNum++) + offsetInLine;

            return SelectTagBlock.getLocation(lineNum, offsetInLine, docOffset, uri);
        } catch (Exception e) {
            throw new SelectTagBlockException("Error while executing to selectTagBlock command : ", e);
        }
    }

}
