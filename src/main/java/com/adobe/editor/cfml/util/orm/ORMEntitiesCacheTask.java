/*
 * Runnable that carries a cache-add request onto a pool thread. It captures the editor context of
 * the thread that creates it and installs that context on the worker thread for the duration of
 * the call.
 */
package com.adobe.editor.cfml.util.orm;

import com.adobe.editor.cfml.codeassist.CFMLEditorContext;

import java.util.Map;

class ORMEntitiesCacheTask implements Runnable {
	public static final int UNKONWN_TASK = 0;

	public static final int ADD_CFC_TASK = 1;

	private int taskType = UNKONWN_TASK;

	private Map taskDetails = null;
	private ORMEntitiesCache cache = null;
	CFMLEditorContext cfmlEditorContext = null;

	public ORMEntitiesCacheTask(ORMEntitiesCache cache, int taskType,
			Map taskDetails) {
		this.taskType = taskType;
		this.taskDetails = taskDetails;
		this.cache = cache;
		// Taken at construction time, on the submitting thread, because the worker thread has no
		// editor context of its own.
		cfmlEditorContext = CFMLEditorContext.getCurrentEditor();
	}

	@Override
	public void run() {
		CFMLEditorContext.passContext(cfmlEditorContext);
		// Only ADD_CFC_TASK does anything, and any other type just passes through. The map keys
		// must match those written by ORMEntitiesCacheThreadPool.addCFC.
		switch (taskType) {
		case ADD_CFC_TASK:
			String appcfcPath = (String) taskDetails.get("appcfc_path");
			String ormcfcPath = (String) taskDetails.get("ormcfc_path");
			cache.addEntityHelper(appcfcPath, ormcfcPath);
			break;
		default:
			break;
		}
		CFMLEditorContext.destroy();
	}

}
