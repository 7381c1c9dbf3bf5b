/*
 * Front end for queuing ORM entity updates. Each method packs its arguments into a details map
 * under the key that ORMEntityUpdaterTask reads, picks a task type, and submits the task to one
 * shared executor. The task captures the caller's editor context when it is built, so these
 * methods must be called from the thread whose context should apply. Callers return at once, and
 * the file system and cache work happens on the executor's threads.
 */
package com.adobe.editor.cfml.util.orm;

import com.adobe.coldfusion.ls.workspace.Project;
import com.adobe.editor.cfml.util.CFThreadFactory;
import com.adobe.editor.cfml.util.GenericThreadPool;

import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

class ORMEntityUpdaterThreadPool {
	ThreadPoolExecutor poolExecutor = GenericThreadPool.get(new CFThreadFactory(
			"ORMEntity-Updater-ThreadPool", 1));

	/**
	 * The isDeleted flag picks CFC_DELETED_TASK; otherwise CFC_UPDATED_TASK is used.
	 */
	public void updateCFC(String cfcPath, boolean isDeleted) {
		HashMap<String, Object> taskDetails = new HashMap<String, Object>();
		taskDetails.put("cfc_path", cfcPath);
		int taskType = ORMEntityUpdaterTask.CFC_UPDATED_TASK;
		if (isDeleted) {
			taskType = ORMEntityUpdaterTask.CFC_DELETED_TASK;
		}
		ORMEntityUpdaterTask task = new ORMEntityUpdaterTask(taskType,
				taskDetails);
		poolExecutor.execute(task);
	}
	
	/**
	 * The folder path must contain a separator, because the task refreshes the parent found by
	 * cutting at the last separator.
	 */
	public void deleteORMfolder(String folderPath) {
		HashMap<String, Object> taskDetails = new HashMap<String, Object>();
		taskDetails.put("folder_path", folderPath);
		int taskType = ORMEntityUpdaterTask.FOLDER_DELETED_TASK;
		ORMEntityUpdaterTask task = new ORMEntityUpdaterTask(taskType,
				taskDetails);
		poolExecutor.execute(task);
	}
	
	public void refreshORMfolder(String folderPath) {
		HashMap<String, Object> taskDetails = new HashMap<String, Object>();
		taskDetails.put("folder_path", folderPath);
		int taskType = ORMEntityUpdaterTask.FOLDER_REFRESHED_TASK;
		ORMEntityUpdaterTask task = new ORMEntityUpdaterTask(taskType,
				taskDetails);
		poolExecutor.execute(task);
	}
	
	public void refreshProject(Project project) {
		HashMap<String, Object> taskDetails = new HashMap<String, Object>();
		taskDetails.put("project", project);
		int taskType = ORMEntityUpdaterTask.PROJECT_REFRESHED_TASK;
		ORMEntityUpdaterTask task = new ORMEntityUpdaterTask(taskType,
				taskDetails);
		poolExecutor.execute(task);
	}
	
	/**
	 * A path that does not end in "cfc" is queued but ignored when the task runs.
	 */
	public void remoceORMCFC(String filePath) {
		HashMap<String, Object> taskDetails = new HashMap<String, Object>();
		taskDetails.put("cfc_path", filePath);
		int taskType = ORMEntityUpdaterTask.REMOVE_ORM_CFC;
		ORMEntityUpdaterTask task = new ORMEntityUpdaterTask(taskType,
				taskDetails);
		poolExecutor.execute(task);
		
	}
	
	/**
	 * Uses the "cfc_path" key, which the ADD_ORM_CFC case reads before calling
	 * ORMUtils.addORMEntity.
	 */
	public void addORMCFC(String filePath) {
		HashMap<String, Object> taskDetails = new HashMap<String, Object>();
		taskDetails.put("cfc_path", filePath);
		int taskType = ORMEntityUpdaterTask.ADD_ORM_CFC;
		ORMEntityUpdaterTask task = new ORMEntityUpdaterTask(taskType,
				taskDetails);
		poolExecutor.execute(task);
		
	}
}
