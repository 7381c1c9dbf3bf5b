package com.adobe.coldfusion.ls.workspace.loader;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.workspace.Container;
import com.adobe.coldfusion.ls.workspace.Workspace;

import java.util.List;

import org.eclipse.lsp4j.WorkspaceFolder;

/**
 * Builds a Workspace from the root URI and logs its root once it is created. LoadTask.get then
 * adds the workspace to the container when one was given.
 */
public class WorkspaceLoadTask extends LoadTask<Workspace> {
    /**
     * The folder list is supplied by Loader.loadWorkspace.
     */
    List<WorkspaceFolder> folders;

    WorkspaceLoadTask(String rootURI, List<WorkspaceFolder> folders, Container container) {
        super(rootURI, container);
        this.folders = folders;
    }

    @Override
    public Workspace load() {
        CFLanguageServerGateway.logInfo("Loading workspace");
        Workspace workspace = new Workspace(rootURI);
        CFLanguageServerGateway.logInfo("Loading Workspace Complete : " + workspace.getRootURI());
        return workspace;
    }
}
