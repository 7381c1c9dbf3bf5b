/*
 * Runnable that, at IDE startup, starts admin-settings jobs for every known server. It handles one
 * server at a time, waiting for that server's jobs before moving on, and then clears the startup
 * flag in CFServerManager. Cancelling the monitor stops the loop.
 */
package com.adobe.ide.coldfusion.server.job;

import com.adobe.ide.coldfusion.server.core.CFServerInfo;
import com.adobe.ide.coldfusion.server.core.CFServerManager;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

/**
 * This is responsible to collect the server settings in the background
 */

public class CFStartUpJobManager implements Runnable {

    IProgressMonitor progressUpDate;

    public CFStartUpJobManager(IProgressMonitor m) {
        progressUpDate = m;
    }

    public void run() {
        // An empty or missing list returns before the startup flag is cleared.
        ArrayList<CFServerInfo> srvs = CFServerManager.getInstance().getServerInfos(true);
        if (srvs == null || srvs.size() == 0) {
            return;
        }
        for (int i = 0; i < srvs.size(); i++) {
            if (!progressUpDate.isCanceled()) {
                Job[] jobs = CFServerManager.getInstance().getAdminSettings(srvs.get(i));
                // A server with no jobs is skipped and the loop moves on to the next server.
                if (jobs == null || jobs.length == 0)
                    continue;

                for (int j = 0; j < jobs.length; j++) {
                    try {
                        // join blocks, so servers are handled one after another; an interrupt
                        // cancels only that job and waits on the rest.
                        jobs[j].join();
                    } catch (InterruptedException e) {
                        jobs[j].cancel();
                    }
                }
            }
            else {
                // Marks the monitor finished and cancelled before leaving the loop; the startup
                // flag is still cleared afterwards.
                progressUpDate.done();
                progressUpDate.setCanceled(true);
                break;
            }
        }
        CFServerManager.getInstance().setIDEStartUp(false);
    }

}
