/*
 * Copies a project folder into a destination folder and then loads the copy as a project. After
 * the copy it points rootURI at the destination and reuses ProjectLoadTask's load, so the returned
 * Project is rooted at the copy.
 */
package com.adobe.coldfusion.ls.workspace.loader;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.workspace.Container;
import com.adobe.coldfusion.ls.workspace.Project;
import com.adobe.coldfusion.ls.workspace.util.CFFileUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

@Deprecated
public class ProjectImportTask extends ProjectLoadTask {

    private String destURI;

    ProjectImportTask(String rootURI, String destURI, Container container) {
        super(rootURI, container);
        // The target is destURI, followed by the separator, followed by the name that
        // Project.extractName derives from the source root URI.
        this.destURI = destURI + CFFileUtil.URI_SEPARATOR + Project.extractName(rootURI);
    }

    @Override
    public Project load() throws Exception {
        CFLanguageServerGateway.logInfo("Importing project in current workspace");
        copy();
        // The order of these steps matters. copy() reads rootURI as the source, and only after the
        // copy is rootURI pointed at the target so that super.load builds the project from the
        // copy.
        rootURI = destURI;
        return super.load();
    }

    public void copy() throws IOException, URISyntaxException {
        Path sourcePath = Paths.get(new URI(rootURI));
        Path destinationPath = Paths.get(new URI(destURI));

        // Files.walk yields each directory before its contents, so every directory is created at
        // the target before its files are copied into it.
        Files.walk(sourcePath).forEach(source -> copy(source, destinationPath.resolve(sourcePath.relativize(source))));
    }

    static void copy(Path source, Path dest) {
        try {
            // Existing target directories are left unchanged, because REPLACE_EXISTING onto a
            // non-empty directory would throw. Existing target files are overwritten.
            if (Files.isDirectory(source) && Files.isDirectory(dest)) {
                return;
            }
            Files.copy(source, dest, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            // The exception is rethrown unchecked so it can leave the forEach lambda; it then
            // reaches LoadTask.get through load.
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
