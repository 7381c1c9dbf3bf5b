/*
 * Creates a Project for the root URI and returns it immediately, while the project's documents are
 * loaded in a separate asynchronous step. The task's future, and the container, therefore receive
 * the project before its documents have finished loading.
 */
package com.adobe.coldfusion.ls.workspace.loader;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.workspace.Container;
import com.adobe.coldfusion.ls.workspace.Project;
import com.adobe.editor.cfml.codeassist.CFMLEditorContext;

import java.util.concurrent.CompletableFuture;

public class ProjectLoadTask extends LoadTask<Project> {
    ProjectLoadTask(String rootURI, Container container) {
        super(rootURI, container);
    }

    @Override
    public Project load() throws Exception {
        CFLanguageServerGateway.logInfo("Loading project " + rootURI + " by thread " + Thread.currentThread().getName());
        Project project = new Project(rootURI);
        // runAsync is called without an executor, so this work runs on the common ForkJoinPool
        // rather than on the loader's thread pool.
        CompletableFuture.runAsync(() -> {
            try {
                // The editor context's dictionary is set before loadAll runs. The finally block
                // clears the context even when loading fails, and failures are only logged.
                CFMLEditorContext.setDictionary(project.getDictionary());
                project.getDocumentManager().loadAll();
            } catch (Exception e) {
                CFLanguageServerGateway.logException(e);
            } finally {
                CFMLEditorContext.destroy();
            }
        });
        return project;
    }
}
