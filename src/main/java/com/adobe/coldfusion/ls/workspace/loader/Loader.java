/*
 * Eagerly created singleton that runs load tasks on a single thread pool obtained from
 * GenericThreadPool and returns a CompletableFuture for each task. The project, import and
 * workspace methods each wrap their arguments in the matching LoadTask subclass and pass it to
 * submit. loadProjects first scans the folders and then starts one project load per distinct
 * project name. The tasks themselves add their results to the given container.
 */
package com.adobe.coldfusion.ls.workspace.loader;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.workspace.Container;
import com.adobe.coldfusion.ls.workspace.Project;
import com.adobe.coldfusion.ls.workspace.ProjectDescription;
import com.adobe.coldfusion.ls.workspace.Workspace;
import com.adobe.editor.cfml.util.CFThreadFactory;
import com.adobe.editor.cfml.util.GenericThreadPool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.lsp4j.WorkspaceFolder;

public class Loader {

    /**
     * Created when the class initializes, so the thread pool exists before the first getInstance
     * call.
     */
    private static Loader loader = new Loader();

    private ThreadPoolExecutor threadPoolExecutor;

    private Loader() {
        threadPoolExecutor = GenericThreadPool.get(new CFThreadFactory("Project-Loader-ThreadPool"));
    }

    public static Loader getInstance() {
        return loader;
    }

    /**
     * Uses raw types, so the result type of the returned future is not checked.
     */
    public CompletableFuture loadTask(LoadTask t) {
        return submit(t);
    }

    public CompletableFuture<Project> importProject(String pathURI, String destURI, Container container) {
        LoadTask<Project> t = new ProjectImportTask(pathURI, destURI, container);
        return submit(t);
    }

    public CompletableFuture<Project> loadProject(String pathURI, Container container) {
        LoadTask<Project> t = new ProjectLoadTask(pathURI, container);
        return submit(t);
    }

    public List<CompletableFuture<Project>> loadProjects(List<WorkspaceFolder> folders, Container container) {
        CFLanguageServerGateway.logInfo("Starting to load folders");
        // If two scanned projects share a name, the first one found is kept.
        Map<String, String> projects = CFProjectScanner.scanCFProjects(folders).stream().collect(Collectors.toMap(ProjectDescription::getName, ProjectDescription::getRootURI, (first, second) -> first));
        List<CompletableFuture<Project>> futures = new ArrayList<>();
        // Collectors.toMap does not guarantee an iteration order, so the order of the returned
        // futures need not follow the order of the scan.
        projects.forEach((name, x) -> {
            CompletableFuture<Project> project = loadProject(x, container);
            // The name is set in a dependent stage, and the future that is returned is the load
            // future itself. Waiting on it therefore does not ensure the name is set yet, and the
            // container receives the project before it is named.
            project.thenAccept(proj -> proj.setName(name));
            futures.add(project);
        });
        return futures;
    }

    public CompletableFuture<Workspace> loadWorkspace(String pathURI, List<WorkspaceFolder> folders, Container container) {
        CFLanguageServerGateway.logInfo("Starting to load workspace");
        LoadTask<Workspace> t = new WorkspaceLoadTask(pathURI, folders, container);
        return submit(t);
    }

    /**
     * supplyAsync runs the task on the loader's pool. Exceptions thrown from the task's get
     * surface as exceptional completion of the returned future.
     */
    public  <T>CompletableFuture<T>  submit(Supplier<T> task) {
        return CompletableFuture.supplyAsync(task, threadPoolExecutor);
    }
}
