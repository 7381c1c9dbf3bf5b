/*
 * Handles LSP workspace requests and notifications by delegating to the workspace and command
 * handlers. Configuration changes are turned into a Map of additional settings. Watched-file
 * events are routed to the active project manager as file or folder changes. Commands, preference
 * changes and diagnostics go through WorkspaceCommandHandler. File events, commands and
 * diagnostics are processed on async tasks, while configuration and preference changes are applied
 * on the calling thread.
 */
package com.adobe.coldfusion.ls;

import com.adobe.coldfusion.ls.handlers.WorkspaceCommandHandler;
import com.adobe.coldfusion.ls.workspace.Resource;
import com.adobe.coldfusion.ls.workspace.WorkspaceManager;
import com.adobe.coldfusion.ls.workspace.util.CFFileUtil;
import com.adobe.editor.cfml.preferences.AdditionalSettingHandler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.DidChangeConfigurationParams;
import org.eclipse.lsp4j.DidChangeWatchedFilesParams;
import org.eclipse.lsp4j.DidChangeWorkspaceFoldersParams;
import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.lsp4j.FileChangeType;
import org.eclipse.lsp4j.FileEvent;
import org.eclipse.lsp4j.RenameFilesParams;
import org.eclipse.lsp4j.SymbolInformation;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.lsp4j.WorkspaceSymbolParams;
import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;
import org.eclipse.lsp4j.services.WorkspaceService;

/**
 * Methods marked useSegment=true are served under this prefix, as workspace/notifyPreferenceChange
 * and workspace/getDiagnostics.
 */
@JsonSegment("workspace")
public class CFWorkspaceService implements WorkspaceService, BaseLanguageService{
    private static final Logger LOGGER = Logger.getLogger(CFWorkspaceService.class.getName());

    @Override
    public CompletableFuture<List<? extends SymbolInformation>> symbol(WorkspaceSymbolParams workspaceSymbolParams) {
        return null;
    }

    /**
     * ReferenceAndRenameHandler computes the edits a file rename needs and supplies the returned
     * future.
     */
    @Override
    public CompletableFuture<WorkspaceEdit> willRenameFiles(RenameFilesParams params) {
        LOGGER.finer("Rename File Request"+ params.toString());
        return ReferenceAndRenameHandler.willRenameFiles(params);
    }
    
    @Override
    public void didChangeConfiguration(DidChangeConfigurationParams params) {
        LOGGER.config("workspace/didChangeConfiguration" + params);
        // Settings arrive as an arbitrary JSON value; toModel serializes them with Gson and reads
        // them back as a raw Map before they reach AdditionalSettingHandler.
        Map cfAdditionalSettings = JSONUtility.toModel(params.getSettings(), Map.class);
        
        AdditionalSettingHandler.updateCFAddSettings(cfAdditionalSettings);
    }

    @Override
    public void didChangeWorkspaceFolders(DidChangeWorkspaceFoldersParams params) {
        LOGGER.finer("didChangeWorkspaceFolders: " + params.toString());
        LOGGER.fine("Workspace updated!");
    }

    @Override
    public void didChangeWatchedFiles(final DidChangeWatchedFilesParams didChangeWatchedFilesParams) {
        LOGGER.finer("didChangeWatchedFiles: " + didChangeWatchedFilesParams.toString());
        
        CompletableFuture.supplyAsync(() -> {
        	// distinct drops events that are equal by value, so an event repeated within one batch
        	// is handled once.
        	List<FileEvent> changes = didChangeWatchedFilesParams.getChanges().stream().distinct()
            		.collect(Collectors.toList());
        	
        	// Computed once for the whole batch. For example, a batch holding only a Created event
        	// for a new folder gives true, while a batch with even one Deleted event gives false.
        	boolean folderCreate = changes.parallelStream().noneMatch(
                   x -> x.getType() == FileChangeType.Deleted);
        	
            for (FileEvent fileEvent : changes) {
                
                FileChangeType type = fileEvent.getType();
                Resource res = new Resource(fileEvent.getUri());
                
                //If file extension is empty, could mean its a directory and that we need to update its children.
                if (res.isDirectory() || 
                		(type == FileChangeType.Deleted && res.getFileExtension().isEmpty())) {
                    // Folder events are forwarded only when the batch contains a delete. A batch
                    // of only created or changed folders makes no folderChanged calls, while a
                    // batch with any delete forwards every folder event in it, including created
                    // ones.
                    if (!folderCreate) {
                        WorkspaceManager.getInstance().getActiveWorkSpace().
                            getProjectManager().folderChanged(res, type);
					}
                } else {
                    // Files are passed to the project manager as the decoded URI rather than as
                    // the Resource built above.
                    WorkspaceManager.getInstance().getActiveWorkSpace().
                        getProjectManager().fileChanged(CFFileUtil.decodeURI(fileEvent.getUri()), type);
                }
            }
            // The task produces no result, and the returned future is not kept.
            return null;
        });
    }

    /**
     * The log line tolerates null params. The command runs inside computeAsync, whose monitor is
     * handed to WorkspaceCommandHandler together with the unchanged params.
     */
    @Override
    public CompletableFuture<Object> executeCommand(ExecuteCommandParams params) {
        LOGGER.finer(">> workspace/executeCommand " + (params == null ? null : params.getCommand()));
        return computeAsync((monitor) -> {
            return WorkspaceCommandHandler.executeCommand(params, monitor);
        });
    }
    
    /**
     * A notification, so nothing is returned; the preferences are updated on the calling thread.
     */
    @Override
    @JsonNotification(useSegment=true)
    public void notifyPreferenceChange(Object params) {
        LOGGER.config("workspace/notifyPreferenceChange");
        WorkspaceCommandHandler.handlePreferencesChanged(params);
    }
    
    /**
     * The handler's list is copied into an array; passing a zero-length array lets toArray
     * allocate one of the right size.
     */
    @Override
    @JsonRequest(useSegment=true)
    public CompletableFuture<Diagnostic[]> getDiagnostics(Object params) {
        LOGGER.finer(">> workspace/getDiagnostics");
        return CompletableFuture.supplyAsync(new Supplier<Diagnostic[]>() {
            @Override
            public Diagnostic[] get() {
                return WorkspaceCommandHandler.getDiagnostics(params).toArray(
                        new Diagnostic[0]);
            }
        });
    }
}
