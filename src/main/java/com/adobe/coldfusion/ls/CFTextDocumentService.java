/*
 * Serves LSP text document requests for CFML files. Most requests follow one pattern: an async
 * task binds CFMLEditorContext to the document URI, calls a handler, converts its result into
 * lsp4j types, and destroys the context in a finally block. The open, change and save
 * notifications update the document through DocumentLifeCycleHandler. They then publish
 * diagnostics asynchronously to the LanguageClient stored by setClient. References and rename are
 * passed whole to ReferenceAndRenameHandler. The extra navigation requests under the document
 * segment receive their params as a raw object.
 */
package com.adobe.coldfusion.ls;

import com.adobe.coldfusion.ls.commands.DiagnosticsCommand;
import com.adobe.coldfusion.ls.handlers.CodeActionHandler;
import com.adobe.coldfusion.ls.handlers.CodeNavigationHandler;
import com.adobe.coldfusion.ls.handlers.CompletionHandler;
import com.adobe.coldfusion.ls.handlers.DocumentLifeCycleHandler;
import com.adobe.coldfusion.ls.handlers.FoldingHandler;
import com.adobe.coldfusion.ls.handlers.HoverHandler;
import com.adobe.coldfusion.ls.handlers.NavigateToDefinitionHandler;
import com.adobe.coldfusion.ls.handlers.OutlineHandler;
import com.adobe.coldfusion.ls.workspace.Project;
import com.adobe.editor.cfml.codeassist.CFMLEditorContext;
import com.adobe.editor.cfml.formatting.FormatterUtil;
import com.adobe.editor.cfml.hover.HoverResult;
import com.adobe.editor.cfml.model.DocumentInfo;
import com.adobe.editor.cfml.preferences.PreferencesManager;
import com.adobe.editor.cfml.references.FindReferenceHandler;
import com.adobe.editor.cfml.references.search.SearchScope;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.CodeAction;
import org.eclipse.lsp4j.CodeActionParams;
import org.eclipse.lsp4j.CodeLens;
import org.eclipse.lsp4j.CodeLensParams;
import org.eclipse.lsp4j.Command;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionList;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.DefinitionParams;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidCloseTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DidSaveTextDocumentParams;
import org.eclipse.lsp4j.DocumentFormattingParams;
import org.eclipse.lsp4j.DocumentHighlight;
import org.eclipse.lsp4j.DocumentHighlightKind;
import org.eclipse.lsp4j.DocumentHighlightParams;
import org.eclipse.lsp4j.DocumentOnTypeFormattingParams;
import org.eclipse.lsp4j.DocumentRangeFormattingParams;
import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.DocumentSymbolParams;
import org.eclipse.lsp4j.FoldingRange;
import org.eclipse.lsp4j.FoldingRangeRequestParams;
import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.HoverParams;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.LocationLink;
import org.eclipse.lsp4j.MarkupContent;
import org.eclipse.lsp4j.MarkupKind;
import org.eclipse.lsp4j.PrepareRenameParams;
import org.eclipse.lsp4j.PrepareRenameResult;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.ReferenceParams;
import org.eclipse.lsp4j.RenameParams;
import org.eclipse.lsp4j.SymbolInformation;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.lsp4j.jsonrpc.CompletableFutures;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;
import org.eclipse.lsp4j.services.LanguageClient;
import org.eclipse.lsp4j.services.TextDocumentService;

/**
 * The document segment is the prefix lsp4j adds to methods marked useSegment=true, so nextMember
 * is served as document/nextMember and selectTagBlock as document/selectTagBlock.
 */
@JsonSegment("document")
public class CFTextDocumentService implements TextDocumentService, BaseLanguageService {
    
    private static final Logger LOGGER = Logger.getLogger(CFTextDocumentService.class.getName());
    

    /**
     * Client that diagnostics are published to; it stays null until setClient is called and is
     * read inside the async diagnostics tasks of didOpen, didChange and didSave.
     */
    private LanguageClient client;
    /**
     * Read only to supply the active preferences to diagnostics publishing in the lifecycle
     * notifications.
     */
    private PreferencesManager preferencesManager = PreferencesManager.getInstance();
    
    /**
     * Unlike the other requests, completion waits for its own async task with join before
     * returning. The calling thread blocks until the items are computed, and a handler exception
     * reaches the catch below wrapped in a CompletionException.
     */
    @Override
    public CompletableFuture<Either<List<CompletionItem>, CompletionList>> completion(CompletionParams completionParams) {
    	try{
    	    LOGGER.finest("document completion - " + completionParams.toString());
			LOGGER.finest("System.getProperty('user.dir') output - "+System.getProperty("user.dir"));

			CompletableFuture<Either<List<CompletionItem>, CompletionList>> future = 
					CompletableFuture.supplyAsync(() -> {
						try {
							LOGGER.finest("entering into completion code try block");
							// Completion passes the whole request params to the context as well as
							// the URI, whereas the other requests pass only the URI.
							CFMLEditorContext.set(completionParams.getTextDocument().getUri(), completionParams);
							// Items are always returned on the plain list side of the Either,
							// never as a CompletionList.
							return Either.forLeft(CompletionHandler.getCompletionItems(completionParams));
						} 
						finally {
							// Destroying in finally keeps the bound context from outliving this
							// request even when the handler throws.
							CFMLEditorContext.destroy();
						}
					});
    	    future.join();
    	    return future;
    	}
    	catch(Throwable ex){
			// Any failure, including one rethrown by join, is logged only at FINEST, and the
			// caller then receives null instead of a future.
			LOGGER.finest(ex.getMessage());
			LOGGER.finest("returning from completion");
			return null;
		}
    }

    /**
     * Builds the outline as DocumentSymbol objects and maps them into SymbolInformation entries
     * tied to the request URI. Each entry is wrapped in an Either, so the client receives the
     * SymbolInformation form.
     */
    @Override
    public CompletableFuture<List<Either<SymbolInformation, DocumentSymbol>>> documentSymbol(
            DocumentSymbolParams params) {
        
        LOGGER.finest("Document symbol request - " + params.toString());
         
        return CompletableFuture.supplyAsync(() -> {
            try {
                CFMLEditorContext.set(params.getTextDocument().getUri());
             
                OutlineHandler.getInstance();
                List<DocumentSymbol> res = OutlineHandler.createOutline();
                
                List<SymbolInformation> symbols = OutlineHandler.mapToSymbolInfo(res, params.getTextDocument().getUri());
                return symbols.stream().map(OutlineHandler::symbolInfoToEither).collect(Collectors.toList());
            }
            finally {
                CFMLEditorContext.destroy();
            }
        });
    }
    
    /**
     * FoldingHandler takes no arguments and reads the document from the context bound on the line
     * before it, so set has to come first.
     */
    @Override
    public CompletableFuture<List<FoldingRange>> foldingRange(FoldingRangeRequestParams params) {

        LOGGER.finest("FoldingHandler Range request - " + params.toString());

        return CompletableFuture.supplyAsync(() -> {
            try {
                CFMLEditorContext.set(params.getTextDocument().getUri());
                return FoldingHandler.createFoldingRanges();
            } finally {
                CFMLEditorContext.destroy();
            }
        });
    }

    /**
     * Returns a null hover when the handler finds nothing; otherwise the HoverResult's toString is
     * sent unchanged as Markdown content.
     */
    @Override
    public CompletableFuture<Hover> hover(HoverParams params) {
        
        LOGGER.finest("Hover request -" + params.toString());
        
        return CompletableFuture.supplyAsync(() -> {
            try {
                CFMLEditorContext.set(params.getTextDocument().getUri());
                // The handler result is cast to HoverResult, so any other non-null type would fail
                // with a ClassCastException inside the task and complete the future exceptionally.
                HoverResult res = (HoverResult) HoverHandler.executeHover(params);
             
                if (res == null) {
                    return null;
                }
                
                Hover hover = new Hover();            
                MarkupContent content = new MarkupContent();
                content.setKind(MarkupKind.MARKDOWN);
                content.setValue(res.toString());            
                hover.setContents(content);
    
                return hover;
            }  
            finally {
                CFMLEditorContext.destroy();
            }
        });
    }
    
    @Override
    public CompletableFuture<CompletionItem> resolveCompletionItem(CompletionItem completionItem) {
        return null;
    }

    /**
     * No editor context is bound here; ReferenceAndRenameHandler builds and returns the future
     * itself.
     */
    @Override
    public CompletableFuture<List<? extends Location>> references(ReferenceParams referenceParams) {
        LOGGER.finest("Reference request - " + referenceParams.toString());
        return ReferenceAndRenameHandler.references(referenceParams);
    }
    
    /**
     * Params arrive as the raw deserialized JSON object and go to CodeNavigationHandler
     * unconverted. The finally destroys the editor context on the worker thread after the handler
     * returns.
     */
    @Override
    @JsonRequest(useSegment=true)
    public CompletableFuture<? extends Location> nextMember(Object params) {
        
        LOGGER.finest("document/nextMember Request- " + params.toString());
        
        return CompletableFuture.supplyAsync(() -> {
            try {              
                return CodeNavigationHandler.nextMember(params);
                
            } finally {
                CFMLEditorContext.destroy();
            }
        });   
    }
    
    /**
     * Same shape as nextMember, served as document/previousMember.
     */
    @Override
    @JsonRequest(useSegment=true)
    public CompletableFuture<? extends Location> previousMember(Object params) {    
        
        LOGGER.finest("document/previousMember Request- " + params.toString());
        
        return CompletableFuture.supplyAsync(() -> {
            try {              
                return CodeNavigationHandler.previousMember(params);
                
            } finally {
                CFMLEditorContext.destroy();
            }
        });   
    }
    
    /**
     * Same shape as nextMember, served as document/nextAttribute.
     */
    @Override
    @JsonRequest(useSegment=true)
    public CompletableFuture<? extends Location> nextAttribute(Object params) {    
        
        LOGGER.finest("document/nextAttribute Request- " + params.toString());
        
        return CompletableFuture.supplyAsync(() -> {
            try {              
                return CodeNavigationHandler.nextAttribute(params);
                
            } finally {
                CFMLEditorContext.destroy();
            }
            
        });    
    }
    
    /**
     * Same shape as nextMember, served as document/previousAttribute.
     */
    @Override
    @JsonRequest(useSegment=true)
    public CompletableFuture<? extends Location> previousAttribute(Object params) {    
        
        LOGGER.finest("document/previousAttribute Request- " + params.toString());
        
        return CompletableFuture.supplyAsync(() -> {
            try {              
                return CodeNavigationHandler.previousAttribute(params);
                
            } finally {
                CFMLEditorContext.destroy();
            }
        });    
        
    }
    
    /**
     * Logs through CFLanguageServerGateway.logInfo rather than the class logger; the raw params go
     * straight to the tag navigation handler.
     */
    @Override
    @JsonRequest(useSegment=true)
    public CompletableFuture<? extends Location> matchingTag(Object params) {
        CFLanguageServerGateway.logInfo(">> document/matchingTag");
        
        return CompletableFuture.supplyAsync(() -> {
            try {
               return CodeNavigationHandler.matchingTag(params);
            }  finally {
                CFMLEditorContext.destroy();
            }
        });  
    }
    
    /**
     * Like matchingTag, it returns a single Location from the raw params, here describing the
     * enclosing tag block.
     */
    @Override
    @JsonRequest(useSegment=true)
    public CompletableFuture<? extends Location> selectTagBlock(Object params) {
        CFLanguageServerGateway.logInfo(">> document/selectTagBlock");
        
        return CompletableFuture.supplyAsync(() -> {
            try {
               return CodeNavigationHandler.selectTagBlock(params);
            } finally {
                CFMLEditorContext.destroy();
            }
        });
    }
    
    /**
     * Highlights are the references found from the request params, searched only within the
     * current file (SearchScope.FILE_CONTEXT). Each one becomes a Text highlight covering the
     * reference's range, so reads and writes are not told apart.
     */
    @Override
    public CompletableFuture<List<? extends DocumentHighlight>> documentHighlight(DocumentHighlightParams params) {
        LOGGER.finest("document/highlighting Request- " + params.toString());
 
    	return CompletableFuture.supplyAsync(() -> {
            try {
                CFMLEditorContext.set(params.getTextDocument().getUri());           
                List<Location> references = new FindReferenceHandler().findReferences(
						params, SearchScope.FILE_CONTEXT);
                
                return references.stream().map(
                        x -> new DocumentHighlight(x.getRange(), DocumentHighlightKind.Text)).
                        collect(Collectors.toList());
            }
            finally {
                CFMLEditorContext.destroy();
            }
            
    	});
    }

    /**
     * The handler's locations always go on the Location list side of the Either; no LocationLink
     * results are produced here.
     */
    @Override /*It is used to go the definition of any variable/component/function*/
    public CompletableFuture<Either<List<? extends Location>, List<? extends LocationLink>>> definition(DefinitionParams params) {
        LOGGER.finest("document/definition Request- " + params.toString());
        
        return CompletableFuture.supplyAsync(() -> {
            try {
                CFMLEditorContext.set(params.getTextDocument().getUri());
                return Either.<List<? extends Location>, List<? extends LocationLink>>
                                        forLeft(NavigateToDefinitionHandler.getDefinition(params));
            } finally {
                CFMLEditorContext.destroy();
            }
        });
    }

    @Override
    public CompletableFuture<Either<Range, PrepareRenameResult>> prepareRename(PrepareRenameParams params) {
        return null;
    }

    /**
     * Delegated like references, so the returned future comes from ReferenceAndRenameHandler.
     */
    @Override
    public CompletableFuture<WorkspaceEdit> rename(RenameParams params) {
        LOGGER.finer("document/rename Request- " + params.toString());
        return ReferenceAndRenameHandler.rename(params);
    }

    @Override
    public CompletableFuture<List<? extends CodeLens>> codeLens(CodeLensParams codeLensParams) {
        return null;
    }

    /**
     * Runs through lsp4j's computeAsync, which returns a future the client can cancel.
     */
    @Override
    public CompletableFuture<List<Either<Command, CodeAction>>> codeAction(CodeActionParams params) {
        LOGGER.finest("document/codeAction Request- " + params.toString());
        return CompletableFutures.computeAsync(cancelChecker -> {
            try {
                CFMLEditorContext.set(params.getTextDocument().getUri());
                
                // Without active preferences the quick-fix setting cannot be read, so an empty
                // list is returned instead of calling the handler.
                if (PreferencesManager.getActivePreferences() == null) {
                    return Collections.emptyList();
                }

                List<CodeAction> actions = CodeActionHandler.getCodeActions((params), 
                        PreferencesManager.getActivePreferences().getSyntaxChecking().isEnableQuickFix());
                
                // Each action is wrapped as the CodeAction side of the Either; no bare Command
                // entries are produced.
                return actions.stream().map(Either::<Command,CodeAction>forRight).collect(Collectors.toList());
            } finally {
                CFMLEditorContext.destroy();
            }
        });
    }

    @Override
    public CompletableFuture<CodeLens> resolveCodeLens(CodeLens codeLens) {
        return null;
    }

    /**
     * The document and project come from the editor bound by set on the line before.
     */
    @Override
    public CompletableFuture<List<? extends TextEdit>> formatting(DocumentFormattingParams documentFormattingParams) {
        LOGGER.finest("document/formatting Request- " + documentFormattingParams.toString());
        
        return CompletableFuture.supplyAsync(() -> {
            try {
                CFMLEditorContext.set(documentFormattingParams.getTextDocument().getUri());
                IDocument doc = CFMLEditorContext.getCurrentEditor().getDocument();
                Project project = CFMLEditorContext.getCurrentEditor().getProject();
                
                // Whole-document formatting passes only the document and project; rangeFormatting
                // below also passes its params, so the formatter can use the requested range.
                return FormatterUtil.format(doc, project);
                
            } finally {
                 CFMLEditorContext.destroy();
            }
        });
    }

    /**
     * Same flow as formatting, except that the request params, which carry the range, are
     * forwarded to FormatterUtil.
     */
    @Override
    public CompletableFuture<List<? extends TextEdit>> rangeFormatting(DocumentRangeFormattingParams documentRangeFormattingParams) {
        LOGGER.finest("document/RangeFormatting Request- " + documentRangeFormattingParams.toString());
        
        return CompletableFuture.supplyAsync(() -> {
            try {
                CFMLEditorContext.set(documentRangeFormattingParams.getTextDocument().getUri());
                IDocument doc = CFMLEditorContext.getCurrentEditor().getDocument();
                Project project = CFMLEditorContext.getCurrentEditor().getProject();
                
                return FormatterUtil.format(documentRangeFormattingParams, doc, project);
                
            } finally {
                 CFMLEditorContext.destroy();
            }
        });
    }

    @Override
    public CompletableFuture<List<? extends TextEdit>> onTypeFormatting(DocumentOnTypeFormattingParams documentOnTypeFormattingParams) {
        return null;
    }

    /**
     * Returns at once as a notification. Opening the document and publishing diagnostics both run
     * on the default async executor, in that order, because thenApplyAsync starts only once
     * handleOpened's DocumentInfo is available. The future is not kept, so nothing waits on it.
     */
    @Override
    public void didOpen(final DidOpenTextDocumentParams params) {
        LOGGER.finer("document/didOpen Request- " + params.toString());

        CompletableFuture.supplyAsync(new Supplier<DocumentInfo>() {
            @Override
            public DocumentInfo get() {
                return DocumentLifeCycleHandler.handleOpened(params);                
            }
        }).thenApplyAsync(info -> {
            // Diagnostics are computed against the preferences active when this stage runs, not
            // when the notification arrived.
            return DiagnosticsCommand.publishDiagnostics(client, info, preferencesManager.getActivePreferences());
        });
    }

    /**
     * handleChanged runs on the calling thread, so the edit is applied before this method returns.
     * Only the diagnostics pass, which uses the edit-specific publisher, is deferred.
     */
    @Override
    public void didChange(final DidChangeTextDocumentParams params) {
        LOGGER.finest("document/didChange Request- " + params.toString());
        final DocumentInfo info = DocumentLifeCycleHandler.handleChanged(params);

        CompletableFuture.supplyAsync(() -> {
            return DiagnosticsCommand.publishDiagnosticsOnEdit(client, info, preferencesManager.getActivePreferences());
        });
    }

    /**
     * Closing happens synchronously and publishes no diagnostics.
     */
    @Override
    public void didClose(DidCloseTextDocumentParams params) {
        LOGGER.finer("document/didClose Request- " + params.toString());
        DocumentLifeCycleHandler.close(params);
        
        CFLanguageServerGateway.logInfo(">> document/didClose ");
    }

    /**
     * Same two-stage shape as didOpen: saving is handled first, then the full publishDiagnostics
     * runs on the saved DocumentInfo, unlike the edit variant used by didChange.
     */
    @Override
    public void didSave(final DidSaveTextDocumentParams params) {
        LOGGER.finer("document/didSave Request- " + params.toString());
        
        CompletableFuture.supplyAsync(new Supplier<DocumentInfo>() {
            @Override
            public DocumentInfo get() {
                return DocumentLifeCycleHandler.handleSaved(params);                
            }
        }).thenApplyAsync(info -> {
            return DiagnosticsCommand.publishDiagnostics(client, info, preferencesManager.getActivePreferences());
        });
    }

    public LanguageClient getClient() {
        return client;
    }

    /**
     * The diagnostics tasks of the lifecycle notifications read this field when they run, not when
     * the notification arrives.
     */
    public void setClient(LanguageClient client) {
        this.client = client;
    }

}
