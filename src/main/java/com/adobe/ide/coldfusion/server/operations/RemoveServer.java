/*
 * Removes a server by name. The constructor does all the work. It drops the RDS entry, notifies
 * listeners, cancels the server's pending jobs, and removes the server from the manager's list and
 * from project settings.
 */
package com.adobe.ide.coldfusion.server.operations;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.workspace.CFProjectSetting;
import com.adobe.ide.coldfusion.server.core.CFServerInfo;
import com.adobe.ide.coldfusion.server.core.CFServerManager;
import com.adobe.ide.coldfusion.server.core.ICFServer;
import com.adobe.ide.coldfusion.server.core.ICFServerListener;
import com.adobe.ide.coldfusion.server.util.CFServerHelper;

import org.eclipse.core.runtime.jobs.Job;

public class RemoveServer {

	/**
	 * Removes server from lists and notify listeners.
	 * 
	 * @param serverName
	 */
	public RemoveServer(final String serverName) {
		CFLanguageServerGateway.logInfo("Removing Server:"+serverName);
		ICFServer srv = CFServerManager.getInstance().getIServer(serverName);
		if ( srv == null || !(srv instanceof ICFServer)){
			return ;
		}
		
		ICFServer cfServer = srv;
		CFServerHelper.removeRDSServer(srv.getName());	
		CFServerInfo serverInfo = cfServer.getCFServer();

		// With no info object, only the RDS entry is removed and the server stays in the list.
		if (serverInfo != null) {
			CFServerManager.getInstance().notifyServerListeners(serverInfo, null, ICFServerListener.SERVER_REMOVE);
			Job j = serverInfo.getSrvSettingJob();
			if (j != null) {
				j.cancel();
			}

			// At most one of the two jobs is cancelled. The stopping job is cancelled only when no
			// starting job exists.
			if (serverInfo.getSrvStartingJob() != null) {
				serverInfo.getSrvStartingJob().cancel();
			} else if (serverInfo.getSrvStoppingJob() != null) {
				serverInfo.getSrvStoppingJob().cancel();
			}

			CFServerManager.getInstance().getServers().remove(srv);
			CFProjectSetting.removeServerFromProject(srv.getName());

		}

	}
}
