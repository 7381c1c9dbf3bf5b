package com.adobe.editor.cfml.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * An extension of LinkedBlockingQueue which considers the executor state 
 * before checking in tasks to the queue.
 * 
 * 
 * @param <Runnable>
 */

class CFTaskQueue<Runnable> extends LinkedBlockingQueue<Runnable> {

    /**
     * This must be set before the first offer, or offer throws NullPointerException. setHandlers
     * assigns it right after the pool is built.
     */
    ThreadPoolExecutor executor;
    /**
     * This method is an extension over LinkedBlockingQueue's offer method.
     * It checks in the task to the queue, only if pool is full (and hence queue is to be used) 
     * or there are threads available in the pool.
     * This ensures that whenever we have new tasks to be executed and a new thread 
     * can be created (depending on maximum pool size), ThreadPoolExecutor does so, 
     * even if core number of threads are being used by other tasks.
     * 
     * @param task
     */
    @Override
    public boolean offer(Runnable task) {

        // These three reads are not atomic with the executor, so the decision is only a snapshot.
        int currentPoolSize = executor.getPoolSize();
        int maximumPoolSize = executor.getMaximumPoolSize();
        int activeThreads = executor.getActiveCount();

        // Returning false makes ThreadPoolExecutor add a thread up to the maximum instead of
        // queueing. If even that fails, the rejection handler puts the task into the queue.
        if (currentPoolSize < maximumPoolSize && activeThreads == currentPoolSize)
            return false;

        return super.offer(task);
    }

}
