/*
 * Removes a project from the active workspace by its root URI and then deletes the project's
 * folder tree from disk. Because load returns null, LoadTask.get hands null to the container when
 * one is set.
 */
package com.adobe.coldfusion.ls.workspace.loader;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.workspace.Container;
import com.adobe.coldfusion.ls.workspace.Project;
import com.adobe.coldfusion.ls.workspace.WorkspaceManager;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

@Deprecated
public class ProjectDeleteTask extends LoadTask<Project> {

    ProjectDeleteTask(String rootURI, Container container) {
        super(rootURI, container);
    }

    @Override
    public Project load() throws Exception {
        WorkspaceManager.getInstance().getActiveWorkSpace().removeProject(rootURI);
        // rootURI must be an absolute URI whose scheme Paths.get can resolve, such as file.
        Path path = Paths.get(new URI(rootURI));
        try (Stream<Path> walk = Files.walk(path)) {
            // children first, so directories are empty when deleted
            walk.sorted(Comparator.reverseOrder()).forEach(ProjectDeleteTask::deleteDirectory);
        }
        return null;
    }

    /**
     * A path that fails to delete is logged, and deletion continues with the remaining paths. A
     * directory whose child could not be deleted therefore stays on disk.
     */
    private static void deleteDirectory(Path path) {
        try {
            Files.delete(path);
        } catch (IOException e) {
            CFLanguageServerGateway.logException("Unable to delete this path :" + path.toUri(), e);
        }
    }
}
