/*
 * Passes language-server reference and rename requests to the CFML editor's refactoring and
 * reference-search code. Each entry point sets the editor context to the document's URI before the
 * work and destroys it in a finally block, so the context is cleared even when the work throws.
 * The asynchronous methods hold the class lock only while they create the future. Their work runs
 * later on the common fork-join pool, because supplyAsync is given no executor.
 */
package com.adobe.coldfusion.ls;

import com.adobe.coldfusion.ls.workspace.Resource;
import com.adobe.coldfusion.ls.workspace.Workspace;
import com.adobe.coldfusion.ls.workspace.WorkspaceManager;
import com.adobe.editor.cfml.codeassist.CFMLEditorContext;
import com.adobe.editor.cfml.refactoring.RefactorHandler;
import com.adobe.editor.cfml.references.FindReferenceHandler;
import com.adobe.editor.cfml.references.ReferenceSetting;
import com.adobe.editor.cfml.references.search.CFSearchResult;
import com.adobe.editor.cfml.references.search.FindReference;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.FileRename;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.ReferenceParams;
import org.eclipse.lsp4j.RenameFilesParams;
import org.eclipse.lsp4j.RenameParams;
import org.eclipse.lsp4j.WorkspaceEdit;

/**
 * Class to handle Reference And Rename requests.
 */
public class ReferenceAndRenameHandler {

    /**
     * Handles a rename request for a symbol in a document.
     */
    public static synchronized CompletableFuture<WorkspaceEdit> rename(RenameParams params) {

        // Setting and destroying the context inside the lambda keeps both calls on the worker
        // thread that runs the refactoring, not on the caller's thread.
        return CompletableFuture.supplyAsync(() ->{
            try {
                CFMLEditorContext.set(params.getTextDocument().getUri());
                return RefactorHandler.refactor(params);
            } finally {
                CFMLEditorContext.destroy();
            }
        });
    }

    public static synchronized CompletableFuture<List<? extends Location>> references(ReferenceParams referenceParams) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                CFMLEditorContext.set(referenceParams.getTextDocument().getUri());
                // The search settings are read from ReferenceSetting only after the editor context
                // for this URI has been set.
                return new FindReferenceHandler().findReferences(referenceParams, ReferenceSetting.getContext());
            } finally {
                CFMLEditorContext.destroy();
            }
        });
    }

    public static synchronized CompletableFuture<WorkspaceEdit> willRenameFiles(RenameFilesParams params) {
        return CompletableFuture.supplyAsync(() ->{

            // Only handled when a single file is being renamed.
            if(params.getFiles().size() == 1) {
                FileRename fileRename = params.getFiles().get(0);
                try {
                    CFMLEditorContext.set(fileRename.getOldUri());
                    return RefactorHandler.refactorFile(fileRename);
                } finally {
                    CFMLEditorContext.destroy();
                }
            } else {
                // When zero files or several files are renamed, the result is an empty edit rather
                // than null.
                return new WorkspaceEdit();
            }
        });
    }

    /**
     * Runs on the caller's thread. Any failure is logged and null is returned instead of a list.
     */
    public static synchronized List<Location> handleFileReferenceCommand(String uri) {
        List<Location> locations = null;

        try {
            CFMLEditorContext.set(uri);
            CFSearchResult res= new FindReference().findAllReferencesForFile(ReferenceSetting.getContext(), new Resource(uri));
            locations = FindReferenceHandler.transform(res);
        } catch (Exception e) {
            CFLanguageServerGateway.logException("Error while finding reference for file" + uri, e);
        } finally {
            CFMLEditorContext.destroy();
        }
        return locations;
    }

    public static synchronized void setSelectedProjectPath(String path) {
        Workspace workspace = WorkspaceManager.getInstance().getActiveWorkSpace();
        // Locks the active workspace object so this path change does not interleave with other
        // code that synchronizes on the same workspace.
        synchronized (workspace) {
            workspace.setSelectedProjectPath(path);
        }
    }
}
