package com.adobe.editor.cfml.util;

/**
 * This class supports the CFML parser's ThreadLocal storage to carry one useful information context for supporting idea
 * of thread monitoring.This approach avoids extra cost on the caller and parser from publishing and passing this
 * information.
 * 
 *
 */
public class MonitorInfoThreadLocal extends ThreadLocal<ThreadMonitorStatus> {

    public static final MonitorInfoThreadLocal monitoringInfoThreadLocal = new MonitorInfoThreadLocal();

    @Override
    protected ThreadMonitorStatus initialValue() {
        // Null means no status is set. isAbortProcess treats that as abort.
        return null;
    }

    public static boolean isAbortProcess() {
        IThreadMonitorStatus status = monitoringInfoThreadLocal.get();
        // With no status set on this thread, work is told to abort.
        if (status == null) {
            return true;
        }
        return status.isAbortProcess();
    }

    public static void setMonitoringStatus(ThreadMonitorStatus status) {
        monitoringInfoThreadLocal.set(status);
    }
}
