package com.adobe.editor.cfml.util;

/**
 * The interface designed is, for supporting monitoring of the thread and taking decision if this thread
 * needs to be terminated, mainly depending upon some time constrain / monitoring policy.
 * 
 *
 */
public interface IThreadMonitorStatus {
    /**
     * The unit is not fixed by this interface; ThreadMonitorStatus defaults to 10000.
     */
    public int getThreadTimeOut();

    public void setAbortProcess(boolean abortProcess);

    public boolean isProcessComplete();

    // This property is injected into thread local property for use inside thread Context
    public boolean isAbortProcess();
}
