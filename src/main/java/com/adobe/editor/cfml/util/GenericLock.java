package com.adobe.editor.cfml.util;

/**
 * Generic class to manage the access of a shared resource across different threads. It allows <br>
 * 1- Owner of the lock to execute tasks.Only one task is allowed to execute at a time.
 * 2- It allows the Client to abort the running task. <br> 3- It allows the lock to be transferred to another object
 * 
 *
 */
public class GenericLock {

    // Indicates that if the lock is acquired.
    private boolean locked = false;

    // Thread/Object which owns this lock
    private Object lockOwner = null;

    // If there is a currently executing to be aborted
    private boolean abortTaskExecuion = false;

    // Indicates is a task associated with this lock is executing or not
    private boolean executingTask = false;

    // Private object used to provide synchronization
    private Object taskLock = new Object() {
    };

    // Name of the lock for any debug statements
    private String lockName = null;

    public GenericLock(String name) {
        this.lockName = name;
    }

    /**
     * This method acquires the lock for the thread/Object passed. This method is not blocking.
     * 
     * @param owner
     *            Thread/Object which wants to acquire the lock
     * @return boolean, If the lock is acquired
     */
    public synchronized boolean getLock(Object owner) {
        // This local hides the field. From here on only this.locked is the lock state.
        boolean locked = false;
        if (owner == null) {
            return false;
        }
        boolean alreadyOwned = false;
        if (this.locked && this.lockOwner != null) {
            alreadyOwned = true;
        }
        if (!alreadyOwned) {
            lockOwner = owner;
            this.locked = true;
            locked = true;
        } else {
            // Asking again as the current owner succeeds and nests nothing. One releaseLock frees
            // it.
            if (this.locked && owner == lockOwner) {
                locked = true;
            }
        }
        return locked;
    }

    /**
     * Returns the Owner of the lock
     */
    public final synchronized Object getLockOwner() {
        return lockOwner;
    }

    /**
     * Check if the lock can be acquired by the given owner
     */
    private synchronized boolean isValidLockOwner(Object owner) {
        // Any owner counts as valid while the lock is free.
        if (lockOwner == null) {
            return true;
        } else if (owner == lockOwner) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Releases the lock
     * 
     * @param owner
     *            Calling Thread/Object
     */
    public synchronized void releaseLock(Object owner) {
        boolean canRelease = true;
        // A free lock can be released by anyone. The release also wakes threads blocked in
        // getLock(owner, abort, wait).
        if (this.lockOwner == null) {
            canRelease = true;
        } else if (owner != this.lockOwner) {
            canRelease = false;
        }

        if (canRelease) {
            locked = false;
            this.lockOwner = null;
            notifyAll();
        }
    }

    /**
     * Transfer the lock to the given owner
     * 
     * @param oldOwner
     *            Calling Thread/Object
     * @param newOwner
     *            To Whom the lock should be transferred
     * @return boolean, True if the lock is transferred.
     */
    public synchronized boolean transferLock(Object oldOwner, Object newOwner) {
        boolean transferred = false;
        if (newOwner == null) {
            return transferred;
        }
        // An unlocked lock can be handed to anyone, which makes this also a way to acquire it for
        // another object.
        if (!locked || oldOwner == lockOwner) {
            lockOwner = newOwner;
            locked = true;
            transferred = true;
        }
        return transferred;
    }

    /**
     * Checks if if the client has executed a aborttask() call and the task is to be aborted right now
     * 
     * @return boolean
     */
    public synchronized boolean isTaskToBeAborted() {
        return abortTaskExecuion;
    }

    /**
     * Sets the abort flag to false
     */
    public synchronized void clearAbortTaskFlag() {
        abortTaskExecuion = false;
    }

    /**
     * Transfer lock of the GenericLock acquired by the current thread to other owner
     * 
     * @param newOwner
     *            The owner which will own the lock now.
     * @return true if successfully transfers the lock. This methods assumes that current thread is owning
     *         the lock, and can only transfer it to other thread.
     */
    public boolean transferLock(Object newOwner) {
        Thread currentThread = Thread.currentThread();
        return transferLock(currentThread, newOwner);
    }

    /**
     * This api provides blocking mechanism to acquire resources. Calling thread can wait for lock or can stop the
     * current ongoing task so that it can acquire lock immediately instead of waiting for other thread to complete the
     * ongoing task and releasing the lock on the resource.
     * 
     * @param abortTask
     *            abort the running task before acquiring the lock
     * @param waitForLock
     *            wait for the lock to be released before acquiring it
     * @return true/false depending whether it has successfully acquired the lock or not
     */
    public boolean getLock(boolean abortTask, boolean waitForLock) {
        return getLock(Thread.currentThread(), abortTask, waitForLock);
    }

    /**
     * This api provides blocking mechanism to acquire resources. Calling object can wait for lock or can stop the
     * current ongoing task so that it can acquire lock immediately instead of waiting for other object to complete the
     * ongoing task and releasing the lock on the resource.
     * 
     * @param newOwner
     *            who want to acquire the lock.
     * @param abortTask
     *            abort the running task before acquiring the lock
     * @param waitForLock
     *            wait for the lock to be released before acquiring it
     * @return true/false depending whether it has successfully acquired the lock or not
     */
    public boolean getLock(Object newOwner, boolean abortTask, boolean waitForLock) {
        // Try to acquire lock
        if (getLock(newOwner)) {
            return true;
        }

        // Optionally, kill task running from other object
        if (abortTask && !abortTask(waitForLock)) {
            return false;
        }

        // Optionally, wait for completion of task running from other object.
        if (waitForLock) {
            // wait() returns after any notifyAll on this object or a spurious wakeup. There is no
            // loop, so the final getLock can still fail and return false.
            synchronized (this) {
                try {
                    if (getLock(newOwner)) {
                        return true;
                    }
                    wait();
                } catch (InterruptedException ie) {
                    return false;
                }
            }
            return getLock(newOwner);
        }

        return false;
    }

    /**
     * Releases the lock acquired by the thread
     */
    public void releaseLock() {
        Thread currentThread = Thread.currentThread();
        releaseLock(currentThread);
    }

    /**
     * On beginning a task associated with this lock, it records the task as executing task
     */
    public void onTaskBegin() {
        Thread currentThread = Thread.currentThread();
        onTaskBegin(currentThread);
    }

    /**
     * On beginning a task associated with this lock, it records the task as executing task
     * 
     * @param owner
     *            Caller of the API
     */
    public void onTaskBegin(Object owner) {
        // Only the owner, or anyone while the lock is free, can mark the task as begun.
        if (!isValidLockOwner(owner)) {
            return;
        }
        synchronized (taskLock) {
            // A second begin while a task runs is ignored and does not reset the abort flag.
            if (executingTask) {
                return;
            }
            executingTask = true;
            abortTaskExecuion = false;
        }
    }

    /**
     * Aborts the current task
     * 
     * @param wait
     *            Whether to wait for task to be aborted or not
     */
    public boolean abortTask(boolean wait) {
        // The wait uses taskLock's monitor, not this object's, so onTaskEnd's notifyAll on
        // taskLock is what wakes it.
        synchronized (taskLock) {
            if (executingTask) {
                abortTaskExecuion = true;
                if (wait) {
                    try {
                        // There is no timeout. This blocks until onTaskEnd runs, so it hangs if
                        // the task never reports its end.
                        taskLock.wait();
                    } catch (InterruptedException e) {
                        return false;
                    }
                }
                return true;
            }
            // With nothing running, a stale abort request is cleared and success is reported. This
            // takes this object's monitor while holding taskLock.
            clearAbortTaskFlag();
            return true;
        }

    }

    /**
     * Invoked on ending the task associated with this lock
     */
    public void onTaskEnd() {
        Thread currentThread = Thread.currentThread();
        onTaskEnd(currentThread);
    }

    /**
     * Invoked on ending the task associated with this lock
     * 
     * @param owner
     *            Caller of the API
     */
    public void onTaskEnd(Object owner) {
        if (!isValidLockOwner(owner)) {
            return;
        }
        synchronized (taskLock) {
            if (!executingTask) {
                return;
            }
            executingTask = false;
            abortTaskExecuion = false;
            taskLock.notifyAll();
        }
    }

    /**
     * Blocks the current thread till the current thread completes
     */
    public boolean waitForTaskEnd(long time) {
        Thread currentThread = Thread.currentThread();
        return waitForTaskEnd(time, currentThread);
    }

    /**
     * Blocks the current thread till the executing task complete for the given amount of time
     * 
     * @param time
     *            Maximum time to block
     */
    public boolean waitForTaskEnd(long time, Object caller) {
        if (!isValidLockOwner(caller)) {
            return false;
        }
        synchronized (taskLock) {
            if (!executingTask) {
                return true;
            }
            try {
                // True is returned whether the task ended or the time ran out. A time of 0 waits
                // with no limit.
                taskLock.wait(time);
                return true;
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /**
     * Returns true if the task associated with this lock is executing at this time
     * 
     * @return
     */
    public boolean isTaskExecuting() {
        synchronized (taskLock) {
            return executingTask;
        }
    }

    /**
     * @return LockName for which this lock is created
     */
    public String getLockName() {
        return lockName;
    }
}
