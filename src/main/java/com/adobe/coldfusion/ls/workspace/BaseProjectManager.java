/*
 * Sets up client-side file watching for the language server. A static block fills two shared
 * tables once, when the class loads: the glob list used for registration, and a public set holding
 * the extensions xml, cfc, cfm and project. registerWatchers turns each glob into an LSP
 * FileSystemWatcher and wraps the watchers in registration options for
 * workspace/didChangeWatchedFiles. It sends them through the gateway singleton and returns the
 * same watcher list.
 */
package com.adobe.coldfusion.ls.workspace;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.lsp4j.DidChangeWatchedFilesRegistrationOptions;
import org.eclipse.lsp4j.FileSystemWatcher;

public abstract class BaseProjectManager implements IProjectManager {

	public static final Set<String> watchFiles = new HashSet<String>();
	private static final List<String> basicWatchers;
    static {
        basicWatchers = Arrays.asList("**/*");
        watchFiles.add("xml");
        watchFiles.add("cfc");
        watchFiles.add("cfm");
        watchFiles.add("project");
    }

    public static List<FileSystemWatcher> registerWatchers() {
        // Copying into a LinkedHashSet drops duplicate globs and keeps their listed order.
        final Set<String> patterns = new LinkedHashSet<String>(BaseProjectManager.basicWatchers);
        final List<FileSystemWatcher> fileWatchers = new ArrayList<FileSystemWatcher>();

        for (final String pattern : patterns) {
            final FileSystemWatcher watcher = new FileSystemWatcher(pattern);
            fileWatchers.add(watcher);
        }
        final DidChangeWatchedFilesRegistrationOptions didChangeWatchedFilesRegistrationOptions = new DidChangeWatchedFilesRegistrationOptions(fileWatchers);

        CFLanguageServerGateway.getInstance().registerCapability(
                WorkspaceCapability.WORKSPACE_WATCHED_FILES_ID,
                "workspace/didChangeWatchedFiles", didChangeWatchedFilesRegistrationOptions);
        return fileWatchers;
    }
}
