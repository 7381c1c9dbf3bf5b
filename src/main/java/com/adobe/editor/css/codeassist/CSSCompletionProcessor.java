/*
 * Answers a language-server completion request for CSS in the current editor's document. The
 * request position becomes a character offset, and the document's DOM manager is fetched from the
 * gateway cache. The style blocks in its parse tree are then checked for any that enclose that
 * offset. For each enclosing block, the selector, property-name and property-value processors run
 * at the offset, and their proposals become LSP completion items in that order.
 */
package com.adobe.editor.css.codeassist;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.JsonRpcHelpers;
import com.adobe.editor.cfml.codeassist.CFMLEditorContext;
import com.adobe.editor.cfml.codeassist.ContentAssistInfo;
import com.adobe.editor.cfml.model.CFJSDOMUtils;
import com.adobe.editor.cfml.model.CFMLDOMManager;
import com.adobe.editor.contribution.EmbeddedScriptInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionItemKind;
import org.eclipse.lsp4j.InsertTextFormat;
import org.eclipse.lsp4j.Position;

public class CSSCompletionProcessor {

    public List<CompletionItem> computeCompletionProposals(String uri, Position position) {
        IDocument doc = CFMLEditorContext.getCurrentEditor().getDocument();
        ContentAssistInfo caInfo = new ContentAssistInfo();
        // Line and character from the request become an absolute document offset; the call below
        // repeats the same conversion.
        caInfo.setOffsetAtInvocation(JsonRpcHelpers.toOffset(doc, position.getLine(), position.getCharacter()));

        // get the DOM manager
        CFMLDOMManager domManager = null;
        try {
            // A lookup failure is logged and not rethrown.
            domManager = CFLanguageServerGateway.getDefault().getCFMLDOMCache().getDOMManager(doc);
        } catch (Exception e) {
            CFLanguageServerGateway.logException(e);
        }

        return computeCSSProposals(doc, domManager, JsonRpcHelpers.toOffset(doc, position.getLine(), position.getCharacter()));
    }

    private static List<CompletionItem> computeCSSProposals(IDocument doc, CFMLDOMManager domManager, int offset) {
        // Style blocks are gathered from the parse tree's start node; if no list comes back, null
        // is returned.
        ArrayList<EmbeddedScriptInfo> cssScripts = CFJSDOMUtils.getStyleScriptBlocks(domManager.getParser().getStartNode(), doc);

        if (cssScripts == null) {
            return null;
        }

        try {
        	List<CompletionItem> completionItemResult = new ArrayList<CompletionItem>(); 
            for (EmbeddedScriptInfo script : cssScripts) {
                // Both ends are inclusive: for a block spanning 10 to 40, carets at 10 and at 40
                // both qualify.
                if (script.getOffset() <= offset && script.getEndOffset() >= offset) {
                    // All three processors run for every enclosing block; each works out from the
                    // text at the offset what it proposes, and null or empty arrays are skipped.
                    ICompletionProposal[] selectorProposals = (new CSSSelectorContentAssistProcessor()).computeCompletionProposals(doc, offset);
                    ICompletionProposal[] propertyNameProposals = (new CSSPropertyNameContentAssistProcessor()).computeCompletionProposals(doc, offset);
                    ICompletionProposal[] propertyValueProposals = (new CSSPropertyValueContentAssistProcessor()).computeCompletionProposals(doc, offset);

                    if (selectorProposals != null && selectorProposals.length > 0) {
                    	completionItemResult.addAll(getCSSCompletionItems(selectorProposals));
                    }
                    if (propertyNameProposals != null && propertyNameProposals.length > 0) {
                    	completionItemResult.addAll(getCSSCompletionItems(propertyNameProposals));
                    }
                    if (propertyValueProposals != null && propertyValueProposals.length > 0) {
                    	completionItemResult.addAll(getCSSCompletionItems(propertyValueProposals));
                    }
                }
            }
            // An empty result becomes null, as does any exception raised while building proposals,
            // which is logged.
            if (completionItemResult.size() <= 0) {
                return null;
            } else {
                return completionItemResult;
            }
        } catch (Exception e) {
            CFLanguageServerGateway.logException(e);
        }

        return null;
    }
    
    private static Collection<? extends CompletionItem> getCSSCompletionItems(ICompletionProposal[] proposals) {
        ArrayList<CompletionItem> result = new ArrayList<CompletionItem>();
        if (proposals != null) {
        	for (int i = 0; i < proposals.length; i++) {
        		// The cast relies on the three processors building CSSCompletionProposal instances
        		// through their shared base class.
        		CSSCompletionProposal p = (CSSCompletionProposal) proposals[i];
        		CompletionItem completionItem = new CompletionItem();
        		completionItem.setLabel(p.getDisplayString());
        		completionItem.setInsertText(p.getInsertString());
        		// The kind follows the processor that produced the proposal, so selector proposals
        		// get no kind.
        		if (p.getCaProcessor() instanceof CSSPropertyNameContentAssistProcessor) {
					completionItem.setKind(CompletionItemKind.Property);
				} else if (p.getCaProcessor() instanceof CSSPropertyValueContentAssistProcessor) {
					completionItem.setKind(CompletionItemKind.Value);
				}
        		completionItem.setDocumentation(p.getAdditionalProposalInfo());
        		// Marked as snippet format, so the client reads insert text such as a property
        		// name with its appended colon as a snippet.
        		completionItem.setInsertTextFormat(InsertTextFormat.Snippet);
        		result.add(completionItem);
        	}
		}
        return result;
    }    
}
