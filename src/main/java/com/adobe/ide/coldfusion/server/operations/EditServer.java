/*
 * Applies new settings to the server registered under an old name. When the server stays local or
 * stays remote, the existing CFBServer is kept and linked both ways to the new info. When it
 * changes kind, the old object is taken out of the manager's server list and a new CFBServer of
 * the matching type is added, with remove and add events fired. Either way the manager's
 * editServer is called with the old name, the server is flagged for refresh, listeners get an
 * edited event and the manager refreshes it.
 */
package com.adobe.ide.coldfusion.server.operations;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.ide.coldfusion.server.bridge.CFLocalServerType;
import com.adobe.ide.coldfusion.server.bridge.CFRemoteServerType;
import com.adobe.ide.coldfusion.server.core.CFBServer;
import com.adobe.ide.coldfusion.server.core.CFServerInfo;
import com.adobe.ide.coldfusion.server.core.CFServerManager;
import com.adobe.ide.coldfusion.server.core.ICFServer;
import com.adobe.ide.coldfusion.server.core.ICFServerListener;
import com.adobe.ide.coldfusion.server.util.ServerUtils;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;

public class EditServer {

	public static final String OLD_NAME ="oldName";
	public static final String NEW_SERVER_INFO = "newServer";

	public void editServer(String oldName, CFServerInfo newServerInfo)
			 {
		CFLanguageServerGateway.logInfo("Edit Server : "+oldName+" to "+newServerInfo.toString());
		// An unknown old name ends the call here with no log entry and no event.
		CFServerInfo oldServerInfo = CFServerManager.getInstance().getServerInfo(oldName);
		if(oldServerInfo == null){
			return;
		}
		
		String srvName = oldServerInfo.getServerName();

		if (CFServerManager.getInstance().getServerInfo(srvName) != null) {

			CFServerInfo srv = null;
			CFServerManager instance = CFServerManager.getInstance();
			try {
				ICFServer currServer = CFServerManager.getInstance().getIServer(srvName);
				boolean isNewServer = false;
				if (newServerInfo.isLocal()) {
					CFBServer local = null;
					// Same kind as before: the existing server object is reused. Setting the link
					// on both sides lets each of the server and the info reach the other.
					if (oldServerInfo.isLocal()) {
						local = (CFBServer) currServer;
						local.setCFServer(newServerInfo);						
						newServerInfo.setCFServer(local);
					} else {
						// The kind changed from remote to local. isNewServer keeps the
						// SERVER_EDITED event below from firing, since an add event is sent for
						// the new object.
						isNewServer = true;
						ArrayList<ICFServer> servers = CFServerManager.getInstance().getServers();
						if (currServer != null) {
							servers.remove(currServer);
							instance.setServerChanged(oldServerInfo.getCFServer(), ICFServerListener.SERVER_REMOVE);
						}
						local = new CFBServer(new CFLocalServerType(),newServerInfo);
						servers.add(local);
						instance.setServerChanged(local, ICFServerListener.SERVER_ADD);
					}
					srv = local.getCFServer();
					// The old name is passed along with the server object, because newServerInfo
					// may already carry a different name.
					instance.editServer(local,srvName);					
					// These flags are set before the refresh call at the end of the edit.
					srv.setRefreshReq(true);
					srv.setSrvRefreshOp(true);

					if (!isNewServer) {
						instance.setServerChanged(local, ICFServerListener.SERVER_EDITED);
					}
				} else {
					CFBServer rem = null;
					if (!oldServerInfo.isLocal()) {
						rem = (CFBServer) currServer;
						rem.setCFServer(newServerInfo);
						newServerInfo.setCFServer(rem);

					} else {
						// The kind changed from local to remote. This mirrors the branch above,
						// using the remote server type.
						isNewServer = true;
						ArrayList<ICFServer> servers = CFServerManager.getInstance().getServers();
						if (currServer != null) {
							servers.remove(currServer);
							instance.setServerChanged(oldServerInfo.getCFServer(), ICFServerListener.SERVER_REMOVE);
						}						
						rem = new CFBServer(new CFRemoteServerType(), newServerInfo);
						servers.add(rem);
						instance.setServerChanged(rem, ICFServerListener.SERVER_ADD);
						rem.getCFServer().setCfVersion(""); //$NON-NLS-1$
					}
					srv = rem.getCFServer();
					instance.editServer(rem,srvName);
					
					srv.setRefreshReq(true);
					// A remote edit clears the stored command and version every time, including
					// for a newly created remote server.
					srv.setCfSrvCmd(null);
					srv.setCfVersion(null);

					if (!isNewServer) {
						instance.setServerChanged(rem, ICFServerListener.SERVER_EDITED);
					}

				}
				// Listeners always get SERVER_EDITED with the old name, even when remove and add
				// events were fired above.
				CFServerManager.getInstance().notifyServerListeners(srv, srvName, ICFServerListener.SERVER_EDITED);
				if (!isNewServer) {
					String oldServerName = srvName;
						String newServerName = newServerInfo.getServerName();										
				}
				instance.refresh(srv);
			} catch (CoreException e) {
				// A CoreException is only logged to the old server's console and is not rethrown.
				// Steps that ran before it are not undone.
				ServerUtils.logConsole(oldServerInfo, Messages.getString("EditServer.0"));
			}

		}

	}
}
