/*
 * Restarts a configured server after a series of checks that can each end the call early. Servers
 * not bundled with the app server only get an information dialog. Remote servers whose JNDI port
 * reports stopped only get a console message. Local JRun servers that are stopped or have no JNDI
 * get an error or cancel status. Any other server is restarted through the remote command when no
 * server home is set, or through the local command otherwise.
 */
package com.adobe.ide.coldfusion.server.operations;

import com.adobe.ide.coldfusion.server.core.CFServerInfo;
import com.adobe.ide.coldfusion.server.local.CFLocalServerOperation;
import com.adobe.ide.coldfusion.server.local.CFLocalServerStatus;
import com.adobe.ide.coldfusion.server.remote.CFRemoteServerCmd;
import com.adobe.ide.coldfusion.server.util.ServerConstants;
import com.adobe.ide.coldfusion.server.util.ServerUtils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * This class implements function to restart a local/remote server by running
 * calling <code>CFLocalServerOperation</code>/<code>CFRemoteServerCmd</code>
 * class.
 */

public class CFRestartServer {

	private CFServerInfo serverInfo;

	public CFRestartServer(CFServerInfo server) {
		this.serverInfo = server;
	}

	public IStatus restartServer() {
		if(!serverInfo.isCFBundledAppServer()){
			// asyncExec queues the dialog on the UI thread, so this method returns at once from
			// any thread; OK is returned even though nothing is restarted.
			Display.getDefault().asyncExec(new Runnable() {
	            public void run() {
	            
	            MessageDialog.openInformation(
	            		Display.getDefault().getActiveShell(), 
	            		com.adobe.ide.coldfusion.server.core.Messages.CFServerOperationHandler_2,
	            		com.adobe.ide.coldfusion.server.core.Messages.CFServerOperationHandler_3
	            		+ "restart" + serverInfo.serverName + 
	            		com.adobe.ide.coldfusion.server.core.Messages.CFServerOperationHandler_4); //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$ //$NON-NLS-1$
			}});
			return Status.OK_STATUS;
		}

		if (!serverInfo.isLocal()) {
			String status = serverInfo.checkJNDIPort();
			if (status.equals(ServerConstants.SERVER_STATUS_STOPPED)) {
				ServerUtils.logConsole(serverInfo, com.adobe.ide.coldfusion.server.core.Messages.CFServerOperationHandler_0+serverInfo.getServerName()+com.adobe.ide.coldfusion.server.core.Messages.CFServerOperationHandler_1);
				return Status.OK_STATUS; 
			}
		}
		
		if (serverInfo == null) {
			return Status.CANCEL_STATUS;
		}

		else if (serverInfo.getSrvHome().equalsIgnoreCase("")) { //$NON-NLS-1$
			// An empty server home means a remote server; the remote restart is issued only when
			// the CF version is known, otherwise nothing runs and OK is still returned.
			if ((serverInfo.getCfVersion() != null)
					&& (!(serverInfo.getCfVersion().equals("")))) { //$NON-NLS-1$
				new CFRemoteServerCmd(com.adobe.ide.coldfusion.server.core.Messages.CFServer_STOPPING
						+ serverInfo.getServerName(), serverInfo, "restart"); //$NON-NLS-1$ //$NON-NLS-1$
			}
		} else {
			if(serverInfo.isJRun()){	
				// JRun servers are checked first, so a stopped server yields an ERROR status
				// instead of a restart attempt.
				CFLocalServerStatus serverStatus = new CFLocalServerStatus(serverInfo);
				String status = serverStatus.getlocalSrvStatus();
				if (status.equals(com.adobe.ide.coldfusion.server.core.Messages.NOJNDI)) {
					return Status.CANCEL_STATUS;
				}
				if (status.equals(ServerConstants.SERVER_STATUS_STOPPED)) {
					return new Status(IStatus.ERROR,"com.adobe.ide.coldfusion.server", IStatus.ERROR,
							com.adobe.ide.coldfusion.server.core.Messages.CFServer_NOT_RUNNING, null);
					 
				
			     }
			}
					CFLocalServerOperation serverOperation = new CFLocalServerOperation(
					serverInfo, "restart"); //$NON-NLS-1$
					serverOperation.runServerCommand(); 
		}
		return Status.OK_STATUS;
	}
}
