/*
 * Background job that waits until RDS answers for a server, then copies its admin mappings, custom
 * tag paths, log directory and data sources into the CFServerInfo. Virtual hosts, and servers
 * whose status code isn't 2, skip the collection and only trigger a refresh notification. RDS
 * failures that carry the no-web-application text are retried every five seconds. Any other
 * failure ends the wait with nothing collected.
 */
package com.adobe.ide.coldfusion.server.job;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.ide.coldfusion.server.core.CFServerInfo;
import com.adobe.ide.coldfusion.server.core.CFServerManager;
import com.adobe.ide.coldfusion.server.core.CFVirtualHostServer;
import com.adobe.ide.coldfusion.server.core.ICFServerListener;
import com.adobe.ide.coldfusion.server.core.Messages;
import com.adobe.ide.coldfusion.server.util.CFServerHelper;
import com.adobe.ide.coldfusion.server.util.ServerUtils;

import java.util.ArrayList;
import java.util.Hashtable;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class CFServerCollectSettingsJob extends Job {

    private CFServerInfo server;

    /**
     * check with existing mapping , returns false in case of no change else true
     */
    private boolean checkChangesInMappings(CFServerInfo server, Hashtable<String, String> mapping) {
        // An empty or missing mapping on either side counts as a change; only two non-empty tables
        // with equal entries give false, such as "/a" to "c:/a" on both sides.
        if (server.getAdminMapping() == null || server.getAdminMapping().size() == 0) {
            return true;
        }
        else if (mapping == null || mapping.size() == 0) {
            return true;
        }
        else {
            return !server.getAdminMapping().equals(mapping);
        }
    }

    public CFServerCollectSettingsJob(String name, CFServerInfo srv) {
        super(name);
        server = srv;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.internal.jobs.InternalJob#run(org.eclipse.core.runtime.IProgressMonitor)
     */
    public IStatus run(IProgressMonitor monitor) {
        boolean isRDSAvailable = false;
        // A virtual host passes its mapping, data-source and tag-path reads to its parent, so
        // nothing is fetched for it here.
        if (server.getSrvStatus() != 2 || server instanceof CFVirtualHostServer) {
            CFServerManager.getInstance().notifyServerListeners(server, ICFServerListener.SERVER_REFRESH);
            return Status.OK_STATUS;
        }

        int count = 0;
        ServerUtils.now("(MM/dd 'at' hh:mm:ss): ");

        boolean isServerFound = false;
        // The loop ends only when isServerFound is set, when the retry limit returns a cancel
        // status, or when the sleep is interrupted.
        while (!isServerFound) {
            String msg = null;
            try {
                CFServerHelper.testRDSServer(server);
                isServerFound = true;
                isRDSAvailable = true;

            } catch (Exception e) {
                msg = e.getMessage();
                CFLanguageServerGateway.logInfo(msg);
                ServerUtils.logConsole(server, e.getLocalizedMessage());
            }

            // This particular check is to make sure that RDS is available
            if ((msg != null) && msg.contains(Messages.CFServerCollectSettingsJob_noWebAPP_error)) {
                // The connection error with its reason is printed once, on the first retryable
                // failure, not on each retry.
                if (count == 0) {
                    String tmp = Messages.CFServerHelper_error_ConnectRDS;
                    if (msg != null) {
                        tmp += Messages.CFServerHelper_error_ConnectRDS_reason + msg;
                    }
                    ServerUtils.logConsole(server, tmp);

                }
                count++;

                // count reaches 26 on the 26th retryable failure, so the job sleeps at most 25
                // times, about 125 seconds, before it cancels.
                if (count > 25) {
                    String tmp = Messages.CFServerCollectSettingsJob_srvStarting_msg;
                    ServerUtils.logConsole(server, tmp);
                    return Status.CANCEL_STATUS;
                }

                try {
                    Thread.currentThread().sleep(5000);
                } catch (InterruptedException e) {
                    // An interrupt stops the wait and leaves RDS marked unavailable, so nothing is
                    // collected afterwards.
                    isServerFound = true;
                    isRDSAvailable = false;
                }

            }
            else if (msg != null) {
                ServerUtils.logConsole(server, msg);
                isServerFound = true;
            }
            else {
                // Reached when the RDS test threw nothing, and also when an exception had a null
                // message; only the first case marks RDS as available.
                if (msg == null) {
                    isServerFound = true;
                    String tmp = Messages.CFServerCollectSettingsJob_srvAvail_msg;
                    ServerUtils.logConsole(server, tmp, IStatus.WARNING);
                }

            }

        }

        // Mappings, tag paths and log path are read only for local servers, and listeners get the
        // refresh even when RDS stayed unavailable.
        if (server.isLocal()) {
            if (isRDSAvailable) {
                Hashtable<String, String> temp = CFServerHelper.getServermapping(server);
                server.setAdminMapping(temp);
                String[] customtagPaths = CFServerHelper.getCustomTagPath(server);
                server.setCustomeTagPath(customtagPaths);
                String logFilePath = CFServerHelper.getServerLoggingDirectory(server);
                server.setLogPath(logFilePath);
            }
            CFServerManager.getInstance().notifyServerListeners(server, ICFServerListener.SERVER_REFRESH);
        }

        // Data sources are collected for local and remote servers alike, and the server list is
        // reloaded afterwards.
        if (isRDSAvailable) {
            // get ds list
            CFLanguageServerGateway.logInfo("Collecting DataSource from RDS ..");
            ArrayList dataSources = CFServerHelper.getDataSources(server);
            server.setDataSources(dataSources);
            CFServerManager.getInstance().getServerInfos(false);
        }

        return Status.OK_STATUS;
    }

}
