package com.adobe.editor.cfml.util;

/**
 * This class contains status of the thread monitoring A thread is having a monitoring and controlling logic
 * responsible for managing the thread Any thread can have the reference of this object for sharing and notifying.
 * Currently, this is used by parser thread with time out control
 * 
 *
 */
public class ThreadMonitorStatus implements IThreadMonitorStatus {
    /**
     * This field is not synchronized, unlike the flags, so a change from another thread may not be
     * seen.
     */
    private int threadTimeOut = 10000;
    private boolean abortProcess = false; // parent can ask child for aborting the request
    private boolean processComplete = false; // parent can ask whether job is complete or not
    private String name;

    @Override
    public int getThreadTimeOut() {
        return threadTimeOut;
    }

    public void setThreadTimeOut(int threadTimeOut) {
        this.threadTimeOut = threadTimeOut;
    }

    @Override
    public  synchronized boolean isAbortProcess() {
        return abortProcess;
    }

    @Override
    public  synchronized void setAbortProcess(boolean discontinueJob) {
        this.abortProcess = discontinueJob;
    }

    @Override
    public  synchronized boolean isProcessComplete() {
        return processComplete;
    }

    public  synchronized void setProcessComplete(boolean processComplete) {
        this.processComplete = processComplete;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
