/*
 * Runnable that performs one ORM entity update on a pool thread, choosing the ORMUtils handler
 * from its task type. The task type and a details map are fixed at construction, along with the
 * creating thread's editor context. That context is passed to the worker thread before the work
 * runs and destroyed after it.
 */
package com.adobe.editor.cfml.util.orm;

import com.adobe.coldfusion.ls.workspace.Project;
import com.adobe.editor.cfml.codeassist.CFMLEditorContext;

import java.io.File;
import java.util.Map;

class ORMEntityUpdaterTask implements Runnable {
	public static final int UNKONWN_TASK = 0;

	public static final int CFC_UPDATED_TASK = 1;

	public static final int CFC_DELETED_TASK = 2;
	
	public static final int FOLDER_REFRESHED_TASK = 3;
	
	public static final int PROJECT_REFRESHED_TASK = 4;
	
	public static final int ADD_ORM_CFC = 5;
	
	public static final int REMOVE_ORM_CFC = 6;
	public static final int FOLDER_DELETED_TASK = 7;

	int taskType = UNKONWN_TASK;

	Map taskDetails = null;

	CFMLEditorContext cfmlEditorContext = null;

	public ORMEntityUpdaterTask(int taskType, Map taskDetails) {
		this.taskType = taskType;
		this.taskDetails = taskDetails;
		cfmlEditorContext = CFMLEditorContext.getCurrentEditor();
	}

	@Override
	public void run() {
		String cfcPath;
		Project project;
		CFMLEditorContext.passContext(cfmlEditorContext);
		switch (taskType) {
		// Updated and deleted CFCs share one handler, and the isDeleted flag derived from the task
		// type tells them apart.
		case CFC_UPDATED_TASK:
		case CFC_DELETED_TASK:
			cfcPath = (String) taskDetails.get("cfc_path");
			boolean isDeleted = taskType == CFC_DELETED_TASK;
			ORMUtils.updateORMCFCHandler(cfcPath, isDeleted);
			break;

		case FOLDER_REFRESHED_TASK:
			String folderPath = (String)taskDetails.get("folder_path");
				ORMUtils.ormFolderRefreshedHandler(folderPath);
			break;
			
		case PROJECT_REFRESHED_TASK:
			project = (Project)taskDetails.get("project");
			ORMUtils.projectRefreshHandler(project);
			break;
			
		case ADD_ORM_CFC:
			cfcPath = (String)taskDetails.get("cfc_path");
			ORMUtils.addORMEntity(cfcPath);
			break;
			
		// Refreshes the parent folder first, then deletes the folder itself. For example,
		// "/p/models" refreshes "/p". The path must contain File.separatorChar, or substring
		// throws.
		case FOLDER_DELETED_TASK:
			cfcPath = (String)taskDetails.get("folder_path");
			String pathToLookupForRefresh = cfcPath.substring(0,cfcPath.lastIndexOf(File.separatorChar));
			ORMUtils.ormFolderRefreshedHandler(pathToLookupForRefresh);
			ORMUtils.deleteFolder(cfcPath);
			break;
			
			// Paths not ending in "cfc", in any letter case, are ignored. Otherwise a removal is
			// handled the same way as a deleted CFC.
			case REMOVE_ORM_CFC:
				cfcPath = (String)taskDetails.get("cfc_path");
				
				if(cfcPath.toLowerCase().endsWith("cfc")) {
					ORMUtils.updateORMCFCHandler(cfcPath, true);
				}
				break;
			
		default:
			break;
		}
		CFMLEditorContext.destroy();
	}
	
}
