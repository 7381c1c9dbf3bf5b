package com.adobe.coldfusion.ls.workspace;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.FileChangeType;
import org.eclipse.lsp4j.WorkspaceFolder;

/**
 * Active Project manager interface are define method that can support for
 * active project operations like create project, add folders, import project etc.
 *
 *
 */
public interface IProjectManager {

	/**
	 * Find Active project root from given uri.
	 * @param uri
	 * @return : given uri match with active project URI
	 */
		String projectRoot(String uri);

	/**
	 * Find the project that the given uri belongs to.
	 * @param uri
	 * @return : project matching the given uri
	 */
	Project project(String uri);
	
	
	/**
	 * Find a project by its name.
	 * @param name
	 */
	Project getProjectByName(String name);
	
	/**
	 *  import existing project.
	 * @param projectURI
	 * @return : future completed with the imported project
	 */
	CompletableFuture<Project> importProject(String projectURI);

	/**
	 * close already active workspace
	 * @param projectURI
	 */
	void closeProject(String projectURI);

	/**
	 * Remove required folder from current project root
	 * @param updateList
	 */
	void removeFolders(List<WorkspaceFolder> updateList);

	/**
	 *  Add required folder from current project root
	 * @param updateList
	 * @return : list
	 */
	List<CompletableFuture<Project>> addFolders(List<WorkspaceFolder> updateList);

	/**
	 * Delete existing project from disk , memory and memory caches
	 * @param projectURI
	 */
	void deleteProject(String projectURI);

	/**
	 *  A blank active project will create by provide project name and rootpath
	 * @param uri
	 * @param rootPath
	 * @param label
	 */
	void createProject(String uri,  String rootPath, String label);


	/**
	 * Synchronization and update existing Active project
	 * @param projectURI
	 */
	void refreshProject(String projectURI);


	/**
	 *  File added, removed or changed.
	 * @param uri
	 * @param type
	 */
	void fileChanged(String uri, FileChangeType type);


}
