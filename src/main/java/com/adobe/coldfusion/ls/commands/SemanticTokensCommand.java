/*
 * Computes LSP semantic tokens for a CFML document, either for the whole file or for a range
 * within it. Both public entry points set the editor context for the URI before working and
 * destroy it afterwards in every case. They log any failure and return null instead of throwing.
 * The range path copies the selected text into a temporary document and wraps it in cfscript tags
 * when an end lies in a script partition. It tokenizes that copy, removes the tokens of the added
 * tags and shifts the first line delta to the real start line.
 */
package com.adobe.coldfusion.ls.commands;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.handlers.DocumentPosition;
import com.adobe.coldfusion.ls.semantictokens.SemanticTokenManager;
import com.adobe.coldfusion.ls.semantictokens.SemanticTokens;
import com.adobe.coldfusion.ls.semantictokens.SemanticTokensLegend;
import com.adobe.coldfusion.ls.semantictokens.SemanticTokensProvider;
import com.adobe.coldfusion.ls.semantictokens.SemanticTokensResult;
import com.adobe.coldfusion.ls.semantictokens.SemanticTokensVisitor;
import com.adobe.editor.cfml.codeassist.CFMLEditorContext;
import com.adobe.editor.cfml.model.CFMLDOMCache;
import com.adobe.editor.cfml.model.CFMLDOMManager;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.IDocument;

public class SemanticTokensCommand {

    static CFMLDOMCache cache = CFLanguageServerGateway.getDefault().getCFMLDOMCache();

    public static SemanticTokensLegend getLegend() {
        return SemanticTokenManager.getInstance().getLegend();
    }

    public static SemanticTokens provide(String uri) {
        SemanticTokens result = null;
        try {
            CFMLEditorContext.set(uri);
            result = doProvide(uri);
        } catch (Exception e) {
            CFLanguageServerGateway.logException("Exception while calculating semantic tokens", e);
        } finally {
            CFMLEditorContext.destroy();
        }
        return result;
    }

    public static SemanticTokens provide(String uri, List<DocumentPosition> rangeParams, int version) {
        try {
            // Strips one leading and one trailing double quote, so a quoted URI is unquoted before
            // it is used to set the editor context.
            uri = uri.replaceAll("^\"|\"$", "");

            CFMLEditorContext.set(uri);
            return doProvide(rangeParams, version);
        } catch (Exception e) {
            CFLanguageServerGateway.logException("Exception while calculating semantic tokens", e);
        } finally {
            CFMLEditorContext.destroy();
        }

        return null;
    }

    private static SemanticTokens doProvide(List<DocumentPosition> rangeParams, int version) throws Exception {
        // Reads the document from the editor context set by the caller, so this must run between
        // set and destroy.
        IDocument doc = CFMLEditorContext.getCurrentEditor().getDocument();
        String sourceUri = CFMLEditorContext.getCurrentEditor().getSourceURI();

        if (doc == null) {
            return new SemanticTokens(Collections.emptyList());
        }
        // to get partitions for the cfml block.
        CFMLDOMCache.registerPartitionerForDocument(doc);

        // rangeParams must hold at least the start and end positions, in that order.
        DocumentPosition startPosition = rangeParams.get(0);
        DocumentPosition endPosition = rangeParams.get(1);

        // Each offset is the zero-based line's start plus the character; substring then treats the
        // end offset as exclusive.
        int startOffset = doc.getLineOffset(startPosition.getLine()) + startPosition.getCharacter();
        int endOffset = doc.getLineOffset(endPosition.getLine()) + endPosition.getCharacter();

        String text = doc.get().substring(startOffset, endOffset);
        // Wrapping script text lets the temporary document parse as script; for example, "x = 1;"
        // becomes "<cfscript>x = 1;</cfscript>".
        if ("__CFML_SCRIPT".equals(doc.getContentType(startOffset))) {
            text = "<cfscript>" + text;
        }
        if ("__CFML_SCRIPT".equals(doc.getContentType(endOffset))) {
            text = text + "</cfscript>";
        }

        // The temporary document carries the source URI, version and original offsets alongside
        // the fragment text.
        IDocument tempDoc = CFMLDOMCache.createNewTempDoc(sourceUri, text, version, startOffset, endOffset);
        CFMLDOMCache.registerPartitionerForDocument(tempDoc);
        SemanticTokensVisitor collector = new SemanticTokensVisitor(tempDoc, SemanticTokenManager.getInstance());
        collector.visit(CFMLDOMManager.buildCFMLDOM(tempDoc, sourceUri, false));

        SemanticTokens result = collector.getSemanticTokens();
        // Tokens are encoded as five integers each, so dropping the first five removes the token
        // produced by the added opening tag.
        if("__CFML_SCRIPT".equals(doc.getContentType(startOffset))) {
            result.setData(result.getData().subList(5, result.getData().size()));
        }
        if("__CFML_SCRIPT".equals(doc.getContentType(endOffset))) {
            // Drops the last 5 values, one encoded token, which comes from the added closing tag.
            result.setData(result.getData().subList(0, result.getData().size() - 5));
        }
        // The first value is a line delta relative to the fragment, so the start line is added
        // to make it absolute.
        if (!result.getData().isEmpty()) {
            result.getData().set(0, result.getData().get(0) + startPosition.getLine());
        }
        return result;
    }

    @SuppressWarnings("restriction")
    private static SemanticTokens doProvide(String uri) throws Exception {
        IDocument doc = CFMLEditorContext.getCurrentEditor().getDocument();
        CFMLDOMCache.registerPartitionerForDocument(doc);

        // Tokens are positioned against the cached document for the URI, while the provider below
        // works on the editor's document.
        SemanticTokensVisitor collector = new SemanticTokensVisitor(cache.getDoc(uri), SemanticTokenManager.getInstance());
        // A failure while collecting is logged here, and whatever tokens were gathered up to that
        // point are still returned.
        try {
            SemanticTokensResult result = SemanticTokensProvider.doProvide(doc);
            collector.visit(result);
        } catch (Exception e) {
            CFLanguageServerGateway.logException("Error while collecting tokens for document.", e);
        }

        return collector.getSemanticTokens();
    }

}
