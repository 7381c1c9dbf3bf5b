/*
 * Resolves go-to-definition and type-definition requests for CFML documents into lists of LSP
 * Locations. Both methods follow the same path. They turn the zero-based line and column into a
 * document offset, find the syntax node there through the DOM manager, and compute the partition
 * covering that node. The node, the DOM manager and the first partition then go to the shared
 * hyperlink detector. Each resulting hyperlink becomes a Location at the linked node's selection
 * range, or at the start of the linked file when the link has no node. Any failure is logged and
 * rethrown as a HyperlinkDetectionException.
 */
package com.adobe.coldfusion.ls.commands;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.exception.HyperlinkDetectionException;
import com.adobe.coldfusion.ls.workspace.Resource;
import com.adobe.coldfusion.util.DocCache;
import com.adobe.editor.cfml.hyperlink.CFMLHyperlinkDetector;
import com.adobe.editor.cfml.hyperlink.CFMLSourceHyperlink;
import com.adobe.editor.cfml.model.CFMLDOMCache;
import com.adobe.editor.cfml.model.CFMLDOMManager;
import com.adobe.editor.cfml.model.DocumentInfo;
import com.adobe.editor.cfml.parser.generated.SimpleNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

public class CFMLHyperlinkCommand {

    /**
     * DOM cache taken from the gateway singleton when the class initializes; it supplies both the
     * request document and each link target's document.
     */
    static CFMLDOMCache cache = CFLanguageServerGateway.getDefault().getCFMLDOMCache();

    static CFMLHyperlinkDetector hyperlinkDetector = new CFMLHyperlinkDetector();

    /**
     * Shared zero-capacity list returned whenever no node lies at the position; every such caller
     * gets this same instance, so adding to it would carry entries into later results.
     */
    static List<Location> emptyList = new ArrayList<Location>(0);

    public static List<? extends Location> computeDefinition(DocumentInfo docInfo, int line, int column)
            throws HyperlinkDetectionException {
        List<Location> definitions = null;
        try {
            CFMLDOMManager domManager = docInfo.getDomManager();
            IDocument doc = cache.getDoc(docInfo.getRootURI());
            // to get partitions for the cfml block.
            CFMLDOMCache.registerPartitionerForDocument(doc);
            SimpleNode element = domManager.getElementAt((doc.getLineOffset(line) + column), doc);

            if (element != null) {
                int tagStart = element.getActualStartToken().getActualStartColumnOffset();
                // A node without an end token is treated as ending where its start token ends.
                int tagEnd = element.getActualEndToken() != null ? element.getActualEndToken().getActualEndColumnOffset() : element.getActualStartToken().getActualEndColumnOffset();

                // The length counts both end points, so a tag from 40 to 49 spans 10 characters;
                // only the first partition, the one holding the node's start, is passed on.
                ITypedRegion[] region = doc.getDocumentPartitioner().computePartitioning(tagStart, tagEnd - tagStart + 1);

                CFMLSourceHyperlink[] hyperlinks = hyperlinkDetector.processASTNode(element, domManager, region[0]);

                definitions = new ArrayList<Location>();
                Position fileBegin = new Position(0, 0);
                Range range = null;
                if (hyperlinks != null) {
                    for (CFMLSourceHyperlink link : hyperlinks) {
                        // The resolved path becomes a URI string, which is used both to look up
                        // the target document and as the Location's target.
                        Resource resource = new Resource(link.getResolvedFilePath());
                        String uri = resource.toURI().toString();
                        IDocument linkDoc = cache.getDoc(uri);

                        if (link.getNode() != null) {
                            range = hyperlinkDetector.getSelectionRange(linkDoc, link.getNode());
                        } else {
                            range = new Range(fileBegin, fileBegin);
                        }

                        definitions.add(new Location(uri, range));
                    }
                }
            } else {
                return emptyList;
            }

            return definitions;
        } catch (Exception e) {
            CFLanguageServerGateway.logException(e);
            throw new HyperlinkDetectionException("Error while computing definition : ", e);
        }
    }

    public static List<? extends Location> computeTypeDefinition(DocumentInfo docInfo, int line, int column)
            throws HyperlinkDetectionException {
        List<Location> definitions = null;
        try {
            CFMLDOMManager domManager = docInfo.getDomManager();
            IDocument doc = DocCache.get(docInfo.getRootURI());
            // to get partitions for the cfml block.
            CFMLDOMCache.registerPartitionerForDocument(doc);
            SimpleNode element = domManager.getElementAt((doc.getLineOffset(line) + column), doc);

            int tagStart = element.getActualStartToken().getActualStartColumnOffset();
            int tagEnd = element.getActualEndToken() != null ? element.getActualEndToken().getActualEndColumnOffset() : element.getActualStartToken().getActualEndColumnOffset();

            ITypedRegion[] region = doc.getDocumentPartitioner().computePartitioning(tagStart, tagEnd - tagStart + 1);

            CFMLSourceHyperlink[] hyperlinks = hyperlinkDetector.processASTNode(element, domManager, region[0]);

            definitions = new ArrayList<Location>();
            for (CFMLSourceHyperlink link : hyperlinks) {
                IDocument linkDoc = cache.getDoc(link.getResolvedFilePath());
                Range range = link.getNode() != null ? hyperlinkDetector.getSelectionRange(linkDoc, link.getNode()) : new Range(new Position(0, 0), new Position(0, 0));
                // Here the resolved file path itself, not a URI built from it, serves both for the
                // document lookup and as the Location's target.
                definitions.add(new Location(link.getResolvedFilePath(), range));
            }
            return definitions;
        } catch (Exception e) {
            CFLanguageServerGateway.logException(e);
            throw new HyperlinkDetectionException("Error while computing definition : ", e);
        }
    }
}
