/*
 * Finds ColdFusion projects under workspace root folders by checking each root and its direct
 * subdirectories. A directory counts as a project when its project properties file reads
 * successfully and lists the ColdFusion project nature. Once a directory is found to be a project,
 * its subdirectories are not searched further. A URI or IO failure while scanning one root is
 * logged, and the remaining roots are still scanned.
 */
package com.adobe.coldfusion.ls.workspace.loader;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.workspace.ProjectConstant;
import com.adobe.coldfusion.ls.workspace.ProjectDescription;
import com.adobe.coldfusion.ls.workspace.util.CFFileUtil;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.lsp4j.WorkspaceFolder;

public class CFProjectScanner {

    /**
     * With the value 1, the root (depth 0) and its direct subdirectories (depth 1) are checked.
     * Grandchildren are reached at depth 2 and return immediately.
     */
    private static int scanDepth = 1;

    public static List<ProjectDescription> scanCFProjects(List<WorkspaceFolder> rootFolders) {
        CFLanguageServerGateway.logInfo("Scanning folders for CFProject");
        List<ProjectDescription> cfProjects = new ArrayList<>();
        rootFolders.forEach(x -> {
                    try {
                        scan(x.getUri(), cfProjects, 0);
                    } catch (URISyntaxException | IOException e) {
                        CFLanguageServerGateway.logException("Error while scanning CF Project", e);
                    }
                });
        return cfProjects;
    }

    private static void scan(String uri, List<ProjectDescription> cfProjects, int depth) throws URISyntaxException, IOException {
        if (depth > scanDepth)
            return;
        String path = new URI(uri).getPath();
        File root = new File(path);
        ProjectDescription desc;

        // Because of short-circuit evaluation, getProjectDescription is called only when root is a
        // directory, and desc is assigned only in that case.
        if (root.isDirectory() && checkIfValidCFProject(desc = getProjectDescription(root))) {
            cfProjects.add(desc);
            return;
        }

        // listFiles returns null for a non-directory or on an I/O error, and either case ends this
        // branch of the scan.
        File[] list = root.listFiles();
        if (list == null)
            return;
        for (File f : list) {
            if (f.isDirectory())
                scan(f.toURI().toString(), cfProjects, depth + 1);
        }
    }

    private static boolean checkIfValidCFProject(ProjectDescription projectDescription) {
        if (projectDescription != null) {
            List<String> natures;
            if ((natures = projectDescription.getProjectNature()) != null) {
                // The nature string is compared ignoring case.
                return natures.stream().anyMatch(x -> x.equalsIgnoreCase("com.adobe.ide.coldfusion.projectNature"));
            }
        }
        return false;
    }

    /**
     * Looks for ProjectConstant.PROJECT_PROP directly inside f. It returns null when that file is
     * missing, when read() returns false, or when any exception is thrown, so callers only receive
     * descriptions that were read successfully.
     */
    public static ProjectDescription getProjectDescription(File f) {
        File projectProp = new File(f.getPath() + CFFileUtil.URI_SEPARATOR + ProjectConstant.PROJECT_PROP);
        if (projectProp.exists()) {
            try {
                ProjectDescription desc = new ProjectDescription(projectProp.toURI().toString());
                if (!desc.read())
                    return null;
                return desc;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
