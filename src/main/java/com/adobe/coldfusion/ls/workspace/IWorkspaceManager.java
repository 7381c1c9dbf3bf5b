package com.adobe.coldfusion.ls.workspace;

import com.adobe.coldfusion.ls.workspace.exceptions.CFWorkspaceException;

import java.util.List;

import org.eclipse.lsp4j.WorkspaceFolder;

/**
 *  Workspace manager interface are define method that can support for
 * 	active workspace and uri root -> one to one relationship.
 *
 *
 */

public interface IWorkspaceManager {

	/**
	 * This event is call by client when workspace are first open for synchronization via dom cache via loadall method
	 * @param rootPath
	 * @param validLinks
	 */
	boolean syncWorkSpace(String rootPath,List<WorkspaceFolder> validLinks) throws CFWorkspaceException;
	/**
	 * This event are call by existing client for open pre-existing workspace.
	 * This will sync data from workspacemanager.
	 * @param rootPath : rootpath of workspace
	 */
	void openWorkSpace(String rootPath,List<WorkspaceFolder> validLinks);
	
	
	/**
	 * get current active workspace
	 * @return workspace info
	 */
	Workspace getActiveWorkSpace();
	
	/**
	 * Synchronize the given workspace folders.
	 */
	void syncFolder(List<WorkspaceFolder> folders);
}
