/*
 * Turns an add request into an ORMEntitiesCacheTask bound to the owning cache and queues it on its
 * executor, so addCFC returns without doing the directory or parsing work itself.
 */
package com.adobe.editor.cfml.util.orm;

import com.adobe.editor.cfml.util.CFThreadFactory;
import com.adobe.editor.cfml.util.GenericThreadPool;

import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

class ORMEntitiesCacheThreadPool {
	private ORMEntitiesCache cache = null;

	ORMEntitiesCacheThreadPool(ORMEntitiesCache cache) {
		this.cache = cache;
	}

	private ThreadPoolExecutor executor = GenericThreadPool
			.get(new CFThreadFactory("ORM-CACHE-THREAD-POOL", 1));

	/**
	 * The keys "appcfc_path" and "ormcfc_path" are the ones ORMEntitiesCacheTask.run reads back.
	 */
	public void addCFC(String appCFCPath, String ormCfcPath) {
		HashMap<String, Object> taskDetails = new HashMap<String, Object>();
		taskDetails.put("appcfc_path", appCFCPath);
		taskDetails.put("ormcfc_path", ormCfcPath);
		int taskType = ORMEntitiesCacheTask.ADD_CFC_TASK;
		ORMEntitiesCacheTask task = new ORMEntitiesCacheTask(cache, taskType,
				taskDetails);
		executor.execute(task);
	}

}
