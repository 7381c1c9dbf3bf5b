/*
 * Builds the workspace part of the server's LSP capabilities and opens the workspace once from the
 * client's initialize request. initWorkspace acts only while no workspace has been opened and only
 * when a root URI was sent. getWorkspaceServerCapabilities advertises workspace-folder support
 * with change notifications, plus a willRename file operation limited to .cfm and .cfc files on
 * the file scheme.
 */
package com.adobe.coldfusion.ls.workspace;

import java.util.Arrays;
import java.util.UUID;

import org.eclipse.lsp4j.FileOperationFilter;
import org.eclipse.lsp4j.FileOperationOptions;
import org.eclipse.lsp4j.FileOperationPattern;
import org.eclipse.lsp4j.FileOperationsServerCapabilities;
import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.WorkspaceFoldersOptions;
import org.eclipse.lsp4j.WorkspaceServerCapabilities;

public class WorkspaceCapability {

    /**
     * A new random value is drawn each time the class loads, so the ids differ between server
     * runs.
     */
    public final static String WORKSPACE_CHANGE_FOLDERS_ID = UUID.randomUUID().toString();
    public final static String WORKSPACE_WATCHED_FILES_ID = UUID.randomUUID().toString();
    public final static String WORKSPACE_EXECUTE_COMMAND = "workspace/executeCommand";
    public final static String WORKSPACE_SYMBOL = "workspace/symbol";
    public final static String WORKSPACE_WATCHED_FILES = "workspace/didChangeWatchedFiles";
	public final static String WORKSPACE_CHANGE_FOLDERS = "workspace/didChangeWorkspaceFolders";

    private static boolean init = false;

    public static void initWorkspace(InitializeParams initializeParams) {
    	if (!init) {
            String rootUri = initializeParams.getRootUri();
            if(rootUri == null){
                return;
            }
            //Create the Workspace object and load all projects
            WorkspaceManager.getInstance().openWorkSpace(initializeParams.getRootUri(),initializeParams.getWorkspaceFolders());
            // Set only after opening, so a request without a root URI leaves it false and a later
            // call can still open a workspace.
            init = true;
        }
    }
    
    public static WorkspaceServerCapabilities getWorkspaceServerCapabilities() {
    	WorkspaceServerCapabilities serverCapabilities = new WorkspaceServerCapabilities();
    	WorkspaceFoldersOptions workspaceFoldersOptions = new WorkspaceFoldersOptions();
    	workspaceFoldersOptions.setSupported(true);
    	serverCapabilities.setWorkspaceFolders(workspaceFoldersOptions);
    	// Setting this after attaching still takes effect, as the capabilities hold the same
    	// options instance.
    	workspaceFoldersOptions.setChangeNotifications(true);
    	FileOperationsServerCapabilities fileOperationsServerCapabilities = new FileOperationsServerCapabilities();
		FileOperationOptions options = new FileOperationOptions();
		fileOperationsServerCapabilities.setWillRename(options);
		FileOperationFilter fof = new FileOperationFilter();
		fof.setScheme("file");
		FileOperationPattern pattern = new FileOperationPattern();
		// Matches .cfm and .cfc at any depth, and the file matcher excludes folders.
		pattern.setGlob("**/*.{cfm,cfc}");
		pattern.setMatches("file");
		fof.setPattern(pattern);
		options.setFilters(Arrays.asList(fof));

		serverCapabilities.setFileOperations(fileOperationsServerCapabilities);
		return serverCapabilities;
	}
}
