/*
 * Process-wide singleton that holds the active workspace as a future from the Loader and serves a
 * default workspace until that future completes. openWorkSpace and syncWorkSpace wait for the
 * previous workspace, release it and start loading the new one, with openWorkSpace keeping the
 * current workspace when the root is unchanged. getActiveWorkSpace never waits on an unfinished
 * load.
 */
package com.adobe.coldfusion.ls.workspace;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.workspace.exceptions.CFWorkspaceException;
import com.adobe.coldfusion.ls.workspace.loader.Loader;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.eclipse.lsp4j.WorkspaceFolder;

public class WorkspaceManager implements IWorkspaceManager {

    public static final String COLDFUSION_LS_DEFAULT_WORKSPACE = "ColdfusionLSDefaultWorkspace";
    private WorkspaceContainer container;
    private Future<Workspace> activeWorkspace;
    public static String defaultWorkspacePath = CFLanguageServerGateway.getGlobalStoragePathUri() + '/' + COLDFUSION_LS_DEFAULT_WORKSPACE;
    /**
     * defaultWorkspacePath must be declared above this field, since createDefaultWorkSpace reads
     * it during class initialization and would otherwise see null.
     */
    private static Workspace defaultWorkspace = createDefaultWorkSpace();
    private static WorkspaceManager instance = new WorkspaceManager();

    private WorkspaceManager() {
        container = new WorkspaceContainer();
        activeWorkspace = null;
    }

    public static WorkspaceManager getInstance() {
        return instance;
    }

    @Override
    public boolean syncWorkSpace(String workspaceRoot, List<WorkspaceFolder> folders)  throws CFWorkspaceException {
        try {
            if(activeWorkspace != null){
                // Blocks until the previous load finishes.
                Workspace oldWorkspace = activeWorkspace.get();
                oldWorkspace.release();
            }
        }
        catch (InterruptedException | ExecutionException e) {
            CFLanguageServerGateway.logException("Unable to release previous workspace", e);
            // A new load is started even when the old workspace could not be released, and false
            // reports the failed release.
            activeWorkspace = createWorkSpace(workspaceRoot, folders);
            return false;
        }
        activeWorkspace = createWorkSpace(workspaceRoot, folders);
        return true;
    }


    public void openWorkSpace(String workspaceRoot, List<WorkspaceFolder> folders) {
        try {
            if(activeWorkspace != null){
                Workspace oldWorkspace = activeWorkspace.get();
                if(oldWorkspace.getRoot().equals(workspaceRoot)) {
                    return;
                }
                oldWorkspace.release();
            }
        }
        catch (InterruptedException | ExecutionException e) {
            CFLanguageServerGateway.logException("Unable to release previous workspace", e);
        }
        activeWorkspace = createWorkSpace(workspaceRoot, folders);
    }

    private Future<Workspace> createWorkSpace(String workspaceRoot, List<WorkspaceFolder> folders) {
        return Loader.getInstance().loadWorkspace(workspaceRoot, folders, container);
    }

    @Override
    public Workspace getActiveWorkSpace() {
        try {
            // An unfinished load yields the default workspace instead of blocking, so early
            // requests are served from it.
            if(activeWorkspace == null || !activeWorkspace.isDone()) {
                return defaultWorkspace;
            }
            return activeWorkspace.get();
        }
		catch(Exception e) {
			CFLanguageServerGateway.logException("Unable to find active workspace", e);
			return defaultWorkspace;
		}
    }

    public void syncFolder(List<WorkspaceFolder> paths) {
        getActiveWorkSpace().getProjectManager().addFolders(paths);
    }

    private static Workspace createDefaultWorkSpace() {
        File f = new File(defaultWorkspacePath);
        // The storage directory is created if needed before the Workspace is built on its URI.
        if (!f.exists()) {
            f.mkdirs();
        }
        return new Workspace(f.toURI().toString());
    }

    public static Workspace getDefaultWorkspace() {
        return defaultWorkspace;
    }
}
