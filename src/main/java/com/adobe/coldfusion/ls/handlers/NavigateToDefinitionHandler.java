/*
 * Answers an LSP go-to-definition request. It points the shared editor context at the requested
 * file, then passes the cached document info for that URI and the request's line and character to
 * CFMLHyperlinkCommand.computeDefinition. Any Throwable, including errors, is logged and turned
 * into an empty list, so the client never receives a failure.
 */
package com.adobe.coldfusion.ls.handlers;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.commands.CFMLHyperlinkCommand;
import com.adobe.editor.cfml.codeassist.CFMLEditorContext;
import com.adobe.editor.cfml.model.CFMLDOMCache;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.lsp4j.DefinitionParams;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.TextDocumentIdentifier;

public class NavigateToDefinitionHandler extends BaseHandler {

    static CFMLDOMCache cache = CFLanguageServerGateway.getDefault().getCFMLDOMCache();

	public static List<? extends Location> getDefinition(DefinitionParams params) {
        try {
            TextDocumentIdentifier textDocument = params.getTextDocument();
    
            String path = textDocument.getUri();
    
            // Set before computing, so any code that reads the current editor during the lookup
            // sees this file.
            CFMLEditorContext.set(path);
    
            return CFMLHyperlinkCommand.computeDefinition(cache.getDocumentInfo(path), params.getPosition().getLine(), params.getPosition().getCharacter());
        } catch (Throwable e) {
            CFLanguageServerGateway.logException("Operation 'document/definition' failed!", e);
            return new ArrayList<Location>();
        }
    }
}
