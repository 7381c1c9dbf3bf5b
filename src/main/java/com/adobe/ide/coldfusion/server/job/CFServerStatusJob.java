/*
 * Job that refreshes one server's version and status. It clears the refresh-request flag, runs the
 * automatic version search, and asks ServerStatus for a status message. CFServerStatusFromMsg then
 * applies any non-null message to the server. A job-change listener clears the server's
 * status-job-running flag when the job ends and, if a refresh operation is pending, starts
 * collecting admin settings.
 */
package com.adobe.ide.coldfusion.server.job;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.ide.coldfusion.server.core.CFServerInfo;
import com.adobe.ide.coldfusion.server.core.CFServerManager;
import com.adobe.ide.coldfusion.server.core.Messages;
import com.adobe.ide.coldfusion.server.operations.CFServerStatusFromMsg;
import com.adobe.ide.coldfusion.server.operations.ServerStatus;
import com.adobe.ide.coldfusion.server.remote.CFAutoSearchVersion;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;

public class CFServerStatusJob extends Job {

    CFServerInfo server;

    @SuppressWarnings("unused")
    public CFServerStatusJob(String name, CFServerInfo srv) {
        super(name);
        server = srv;
        // With a null server, no listener is registered and run returns an error status.
        if (server == null) {
            return;
        }

        addJobChangeListener(new IJobChangeListener() {

            public void aboutToRun(IJobChangeEvent event) {

            }

            public void awake(IJobChangeEvent event) {

            }

            // Called on every completion, whatever the result, so the running flag is cleared even
            // after an error or a cancel.
            public void done(IJobChangeEvent event) {
                // When  status job is done, reset status job running flag,
                // if user has done refresh then refresh server again
                server.setStatusJobRunning(false);
                if (server.isSrvRefreshOp())
                    CFServerManager.getInstance().getAdminSettings(server);

            }

            public void running(IJobChangeEvent event) {

            }

            public void scheduled(IJobChangeEvent event) {

            }

            public void sleeping(IJobChangeEvent event) {

            }

        });

    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        if (server == null) {
            return new Status(Status.ERROR, "com.adobe.ide.coldfusion.server", Messages.CFServerStatusJob_0);
        }
        CFLanguageServerGateway.logInfo("Updating server status for server " + server.getServerName());

        server.setRefreshReq(false);
        CFAutoSearchVersion searchVersion = new CFAutoSearchVersion(server);
        searchVersion.autoFindVersion();
        ServerStatus serverStatus = new ServerStatus(server);
        // A null message leaves the server's recorded status unchanged.
        String statusMsg = serverStatus.getServerStatus(false);
        if (statusMsg != null) {
            CFServerStatusFromMsg statusFromMsg = new CFServerStatusFromMsg();
            statusFromMsg.checkWithReturnMsg(server, statusMsg);
        }

        // The result is an INFO status rather than OK even when the lookups succeed.
        return new Status(IStatus.INFO, "com.adobe.ide.coldfusion.server", Messages.CFServer_srv_status);

    }
}
