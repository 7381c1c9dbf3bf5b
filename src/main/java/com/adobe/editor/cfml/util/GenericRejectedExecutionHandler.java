package com.adobe.editor.cfml.util;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Puts a rejected task back into its executor's queue, so that no task is dropped.
 */
public class GenericRejectedExecutionHandler implements RejectedExecutionHandler {

	@Override
	public void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
		try {
			// put blocks the submitting thread until the queue has room; if interrupted, the task
			// is not queued.
			executor.getQueue().put(task);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
