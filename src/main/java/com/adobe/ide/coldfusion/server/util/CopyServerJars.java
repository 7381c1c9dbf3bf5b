/*
 * Runs three jar copies in a background job and stores in the server manager whether every copy
 * succeeded. copyJars sets the copy status to true when it starts, and the job overwrites it once
 * the copies finish. When the job ends, each server that is not local is flagged to be refreshed.
 */
package com.adobe.ide.coldfusion.server.util;

import com.adobe.ide.coldfusion.server.core.CFServerInfo;
import com.adobe.ide.coldfusion.server.core.CFServerManager;

import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;

public class CopyServerJars {

    public void copyJars() {
        // The status is true from the moment the job is scheduled, so anything that reads it
        // before the job finishes sees true.
        CFServerManager.getInstance().setServerCopyStatus(true);
        Job job = new Job(com.adobe.ide.coldfusion.server.core.Messages.CFServerManager_COPY_JARS) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                Boolean srv8Copy = false;
                Boolean srvCopy = false;
                Boolean srv4Copy = false;
                // The copies run in order, and an IOException stops the rest; any flag not yet
                // assigned stays false, so the check below also records false.
                try {
                    srvCopy = CopyFile.copyServerConfigFile("jcmd.jar");

                    srv8Copy = CopyFile.copyServerConfigFile("jcmd_u7.jar");

                    srv4Copy = CopyFile.copyServerConfigFile("jcmd_u5.jar");
                } catch (IOException e) {
                    CFServerManager.getInstance().setServerCopyStatus(false);
                }

                if (srvCopy && srv8Copy && srv4Copy) {
                    CFServerManager.getInstance().setServerCopyStatus(true);
                } else {
                    CFServerManager.getInstance().setServerCopyStatus(false);
                }

                // The job returns OK even when a copy fails; failure is reported only through the
                // server copy status.
                return Status.OK_STATUS;
            }
        };

        IJobChangeListener changeListener = new IJobChangeListener() {

            public void aboutToRun(IJobChangeEvent event) {
            }

            public void awake(IJobChangeEvent event) {
            }

            // This runs after the job finishes, whatever the copy result, and sets the refresh
            // flag only on servers whose isLocal is false.
            public void done(IJobChangeEvent event) {
                ArrayList<CFServerInfo> serverInfos = CFServerManager
                        .getInstance().getServerInfos(false);
                if (serverInfos.size() != 0) {
                    for (int i = 0; i < serverInfos.size(); i++) {
                        if (!serverInfos.get(i).isLocal()) {
                            serverInfos.get(i).setRefreshReq(true);
                        }
                    }
                }
            }

            public void running(IJobChangeEvent event) {
            }

            public void scheduled(IJobChangeEvent event) {
            }

            public void sleeping(IJobChangeEvent event) {
            }
        };

        job.addJobChangeListener(changeListener);
        job.setPriority(Job.LONG);
        job.schedule();
    }
}
