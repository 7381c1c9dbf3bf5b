package com.adobe.editor.cfml.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Generic ThreadPool to be used within CF UI. This extends default Concurernt ThreadPoolExecutor and provides default
 * parameters such as corePoolSize etc.
 * 
 * <p>
 * Idle Threads are consumed after KeepAlive time (Currently 30 seconds)<br>
 * Maximum number of threads created is limited to MaxPoolSize (Currently 3)<br>
 * once number of tasks exceed the limit of maximumPoolSize, then they are queued.
 * </p>
 * 
 *
 */

public class GenericThreadPool extends ThreadPoolExecutor {

    static int corePoolSize = 1;

    static int maximumPoolSize = 3;

    /**
     * maxQueueSize is not passed to the queue, so the CFTaskQueue has no capacity limit.
     */
    static int maxQueueSize = 1000;

    static long keepAliveTime = 30;

    static TimeUnit timeUnit = TimeUnit.SECONDS;

    /**
     * This handler is never installed; setHandlers sets its own.
     */
    static GenericRejectedExecutionHandler rejectionHandler = new GenericRejectedExecutionHandler();

    private GenericThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit timeUnit,
            BlockingQueue<Runnable> queue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, timeUnit, queue);
    }

    private GenericThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit timeUnit,
            BlockingQueue<Runnable> queue, ThreadFactory factory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, timeUnit, queue, factory);
    }

    /**
     * This static method provides ThreadPoolExecutor using GenericThreadPool - TaskQueue and ThreadFactory
     * object.Currently, only core pool and maximum pool size can be customized by the caller. This method can be used
     * to get ThreadPool for CF UI level operations which requires to execute certain tasks.
     * 
     * <p>
     * Idle Threads are consumed after KeepAlive time(Currently 30 seconds)<br>
     * Maximum number of threads created is limited to MaxPoolSize<br>
     * once number of tasks exceed the limit of maximumPoolSize, then they are queued.
     * </p>
     * 
     * @param corePoolSize
     *            the number of threads to keep in the pool, even if they are idle.
     * @param maximumPoolSize
     *            the maximum number of threads to allow in the pool.
     * @param threadFactory
     *            create thread with a specific name and to maintain statistics of thread creation etc. This threadFactory must be a not null.
     * @return generic ThreadPoolExecutor with default parameter, a particular corePoolSize and maximum pool size.
     */
    public static ThreadPoolExecutor get(int corePoolSize, int maximumPoolSize, ThreadFactory threadFactory) {
        return get(corePoolSize, maximumPoolSize, keepAliveTime, timeUnit, threadFactory);
    }

    public static ThreadPoolExecutor get(ThreadFactory threadFactory) {
        return get(corePoolSize, maximumPoolSize, keepAliveTime, timeUnit, threadFactory);
    }

    public static ThreadPoolExecutor get() {
        // Every call builds a new pool, so callers must keep and reuse the executor.
        CFTaskQueue<Runnable> queue = new CFTaskQueue<Runnable>();
        ThreadFactory factory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // Every thread in this pool gets the same name.
                return new Thread(r, "CF-COMMON-THREAD-POOL"); //$NON-NLS-1$
            }
        };
        ThreadPoolExecutor executor = new GenericThreadPool(corePoolSize, maximumPoolSize, keepAliveTime, timeUnit, queue, factory);
        // The queue needs its executor before any task is submitted, so setHandlers must run
        // before the executor is handed out.
        setHandlers(queue, executor);
        return executor;
    }

    private static void setHandlers(CFTaskQueue<Runnable> queue, ThreadPoolExecutor executor) {
        queue.executor = executor;
        // Core threads also exit after the keep-alive time, so an idle pool can shrink to zero
        // threads.
        executor.allowCoreThreadTimeOut(true);
        executor.setRejectedExecutionHandler(new RejectedExecutionHandler() {

            @Override
            public void rejectedExecution(Runnable question, ThreadPoolExecutor executor) {
                try {
                    // A rejected task goes back into the unbounded queue, so saturation never
                    // drops a task. put blocks only if the queue is bounded, and it still queues
                    // after shutdown.
                    executor.getQueue().put(question);
                } catch (InterruptedException e) {
                    // The interrupt is restored and the task is dropped.
                    Thread.currentThread().interrupt();
                }
            }
        });
    }

    /**
     * This static method provides ThreadPoolExecutor using GenericThreadPool - TaskQueue and ThreadFactory
     * object.Currently, only core pool and maximum pool size can be customized by the caller. This method can be used
     * to get ThreadPool for CF UI level operations which requires to execute certain tasks.
     * 
     * <p>
     * Idle Threads are consumed after KeepAlive time<br>
     * Maximum number of threads created is limited to MaxPoolSize<br>
     * once number of tasks exceed the limit of maximumPoolSize, then they are queued.
     * </p>
     * 
     * @param corePoolSize
     *            the number of threads to keep in the pool, even if they are idle.
     * @param maximumPoolSize
     *            the maximum number of threads to allow in the pool.
     * @param keepAliveTime
     *            when the number of threads is greater than the core, this is the maximum time that excess idle threads
     *            will wait for new tasks before terminating.
     * @param unit
     *            the time unit for the keepAliveTime argument.
     * @param threadFactory
     *            create thread with a specific name and to maintain statistics of thread creation etc. This threadFactory is must to set.
     * @return generic ThreadPoolExecutor with default paramter, a particular corePoolSize, maximum pool size and
     *         keepAlivetime & unit parameters.
     */
    public static ThreadPoolExecutor get(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
            ThreadFactory threadFactory) {
        CFTaskQueue<Runnable> queue = new CFTaskQueue<Runnable>();
        // keepAliveTime must be greater than zero, because allowCoreThreadTimeOut(true) in
        // setHandlers throws otherwise.
        ThreadPoolExecutor executor = new GenericThreadPool(corePoolSize, maximumPoolSize, keepAliveTime, unit, queue,
                threadFactory);
        setHandlers(queue, executor);
        return executor;

    }
}
