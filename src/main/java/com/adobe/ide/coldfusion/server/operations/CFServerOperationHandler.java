package com.adobe.ide.coldfusion.server.operations;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.ide.coldfusion.common.util.PlatformUtil;
import com.adobe.ide.coldfusion.server.core.CFServerInfo;
import com.adobe.ide.coldfusion.server.job.CFServerStatusJob;
import com.adobe.ide.coldfusion.server.local.CFLocalServerOperation;
import com.adobe.ide.coldfusion.server.local.CFLocalServerStatus;
import com.adobe.ide.coldfusion.server.remote.CFAutoSearchVersion;
import com.adobe.ide.coldfusion.server.remote.CFRemoteServerCmd;
import com.adobe.ide.coldfusion.server.util.ServerConstants;
import com.adobe.ide.coldfusion.server.util.ServerUtils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * This class implements function to start/stop a local/remote server by
 * calling <code>CFLocalServerOperation</code>/<code>CFRemoteServerCmd</code>
 * class.
 * 
 *  
 * 
 */

public class CFServerOperationHandler {

	CFServerInfo serverInfo;

	/**
	 * This function starts/stops a local/remote server as per the
	 * server operation (param) to be performed.
	 * 
	 * @param operation
	 *            Requested server operation to be performed
	 * @return Status of requested operation.
	 */
	public IStatus runOperation(CFServerInfo srv, String operation) {
		
			
		if (srv == null) {
			return Status.CANCEL_STATUS;
		}		
		
		String serverName = srv.serverName;
		
		if(!srv.isCFBundledAppServer()){
			CFLanguageServerGateway.logInfo(com.adobe.ide.coldfusion.server.core.Messages.CFServerOperationHandler_2 + " :X: " +  //$NON-NLS-1$
    		com.adobe.ide.coldfusion.server.core.Messages.CFServerOperationHandler_3
    		+ operation + " " + //$NON-NLS-1$
    		serverName + com.adobe.ide.coldfusion.server.core.Messages.CFServerOperationHandler_4);
			return Status.OK_STATUS;
			}
		
		this.serverInfo = srv;

		if (!serverInfo.isLocal()) {
			boolean canstartstop = canStartStop();
			if (!canstartstop) {
				ServerUtils.logConsole(serverInfo,
						com.adobe.ide.coldfusion.server.core.Messages.CFServerOperationHandler_6
								+ serverInfo.getServerName() + ". "
								+ com.adobe.ide.coldfusion.server.core.Messages.CFServerOperationHandler_8);
				return Status.OK_STATUS;
			}
			String status = serverInfo.checkJNDIPort();
			if (status.equals(ServerConstants.SERVER_STATUS_STOPPED)) {
				ServerUtils.logConsole(serverInfo, com.adobe.ide.coldfusion.server.core.Messages.CFServerOperationHandler_0
						+ serverInfo.getServerName()
						+ com.adobe.ide.coldfusion.server.core.Messages.CFServerOperationHandler_1);
				return Status.OK_STATUS;
			}
		}

		if (operation == null) {
			return Status.CANCEL_STATUS;
		}

		// A missing CF version is looked up first, because the remote start and stop paths need
		// it; if it is still missing, the warning is not shown for local servers on macOS.
		if (serverInfo.getCfVersion() == null
				|| serverInfo.getCfVersion().length() == 0) {
			CFAutoSearchVersion versionFinder = new CFAutoSearchVersion(
					serverInfo);
			versionFinder.autoFindVersion();
			if (serverInfo.getCfVersion() == null
					|| serverInfo.getCfVersion().length() == 0) {
				if (!serverInfo.isLocal() || !PlatformUtil.isMacOSX()) {
					ServerUtils.logConsole(serverInfo,
							com.adobe.ide.coldfusion.server.core.Messages.CFServerOperationHandler_5, 1);
				}
			}
		}

		// Only "start" and "stop" are handled; any other operation returns CANCEL.
		if (operation.equals("start")) {
			return start();
		} else if (operation.equals("stop")) {
			return stop();
		} else
			return Status.CANCEL_STATUS;
	}

	/**
	 * This function call the <code>CFLocalServerOperation</code>/
	 * <code>CFRemoteServerCmd</code> class to start the server
	 * 
	 * @return Status of server operation performed.
	 */
	private IStatus start() {
		// A pending start job means a start is already in progress, so a second start is ignored.
		if (serverInfo.getSrvStartingJob() != null) {
			return Status.OK_STATUS;
		}
		// 1: starting
		serverInfo.setSrvStatus(1);

		// A non-empty server home selects the local start; otherwise a remote start job is created
		// only when a CF version is known, and with no version the status stays at 1 (starting)
		// with no job created.
		if (!serverInfo.getSrvHome().equalsIgnoreCase("")) { //$NON-NLS-1$
			CFLocalServerOperation operation = new CFLocalServerOperation(
					serverInfo, "start"); //$NON-NLS-1$
			return operation.startServer();
		}
		else if ((serverInfo.getCfVersion() != null)
				&& (!(serverInfo.getCfVersion().equals("")))) { //$NON-NLS-1$
			CFRemoteServerCmd remoteServer =  new CFRemoteServerCmd(
					com.adobe.ide.coldfusion.server.core.Messages.CFServer_STARTING+serverInfo.getServerName(), 
					serverInfo,"start"); //$NON-NLS-1$

			// The job is stored so that later start requests and getServerState see the start as
			// in progress.
			serverInfo.setSrvStartingJob(remoteServer);
		}

		return Status.OK_STATUS;
	}

	/**
	 * This function call the <code>CFLocalServerOperation</code>/
	 * <code>CFRemoteServerCmd</code> class to stop the server
	 * 
	 * @return Status of server operation performed.
	 */
	public IStatus stop() {
		// A pending stop job means a stop is already in progress, so a second stop is ignored.
		if (serverInfo.getSrvStoppingJob() != null) {
			return Status.OK_STATUS;
		}
		// 3: stopping
		serverInfo.setSrvStatus(3);
		if (serverInfo.getSrvHome() != null && !serverInfo.getSrvHome().equals("")) { //$NON-NLS-1$
			CFLocalServerStatus localServerStatus = new CFLocalServerStatus(serverInfo);
            if(serverInfo.isJRun()){ 		
				String status = localServerStatus.getlocalSrvStatus();
				if (status !=null && status.equals(com.adobe.ide.coldfusion.server.core.Messages.NOJNDI)) {
					return Status.CANCEL_STATUS;
				}
				if (status != null && status.equals(ServerConstants.SERVER_STATUS_STOPPED)) {
					return new Status(IStatus.ERROR,"com.adobe.ide.coldfusion.server", IStatus.ERROR,
							com.adobe.ide.coldfusion.server.core.Messages.CFServer_NOT_RUNNING, null);
				}
            }
			CFLocalServerOperation localServerOperation = new CFLocalServerOperation(serverInfo, "stop"); //$NON-NLS-1$
			
	        // The local stop command is run and the server is then marked stopped without checking
	        // that it actually stopped.
	        localServerOperation.runServerCommand();
	        serverInfo.setServerStopped();
			}
			else if((serverInfo.getCfVersion() != null) && (!(serverInfo.getCfVersion().equals("")))) { //$NON-NLS-1$
				CFRemoteServerCmd remoteServer =  new CFRemoteServerCmd(
						com.adobe.ide.coldfusion.server.core.Messages.CFServer_STOPPING+serverInfo.getServerName(), 
					serverInfo,	"stop"); //$NON-NLS-1$

				// The job is stored so that later stop requests and getServerState see the stop as
				// in progress.
				serverInfo.setSrvStoppingJob(remoteServer);
		}
		
		return Status.OK_STATUS;
	}

	/**
	 * This function provides the current state of server.
	 * 
	 * @param server
	 *            Server whose current status is required.
	 * @return Current state of server.
	 */
	public int getServerState( CFServerInfo server) {
	
		// States: 0 unknown, 1 starting, 2 started, 3 stopping, 4 stopped
		if(!(server.isRefreshReq()) &&
			server.getSrvStartingJob()== null && 
			server.getSrvStoppingJob() ==null){
			
			if(server.isServerStarted())
				return 2;
			if(server.isServerStopped())
				return 4;
			return 0;
		}
				
			// A status of 1 or 3 (starting or stopping) is returned as is, and the
			// refresh-required flag stays set.
			if( server.getSrvStatus() == 1){
				
				return server.getSrvStatus();
			}
			else	if( server.getSrvStatus() == 3){
					
				return server.getSrvStatus();			 
			}
			
			if(server.getSrvStartingJob() !=null)
				return 1;
			else if(server.getSrvStoppingJob() !=null)
				return 3;
					
			// The refresh request is cleared before the status job is scheduled, so the next call
			// uses the cached flags unless a refresh is requested again.
			server.setRefreshReq(false);
			
			// Check if refresh of status is going on or not for this server.
			// That is, ServerStatusJob could be running for this server.
			// If it is not, create a new job and schedule it to update status.
			if (!server.getStatusJobRunning() && server.getSrvStartingJob() ==null && 
					server.getSrvStoppingJob() ==null) {
					// The flag keeps another caller from scheduling a second status job for the
					// same server. join() then blocks the caller until the job has updated the
					// status.
					server.setStatusJobRunning(true);
				CFServerStatusJob statusJob = new CFServerStatusJob(
						com.adobe.ide.coldfusion.server.core.Messages.CFServer_srvStatus_Label
								+ server.getServerName(), server);
				statusJob.schedule();
				try {
					statusJob.join();
				} catch (InterruptedException e) {
					CFLanguageServerGateway.logException(e);
				}
			}
		
		return server.getSrvStatus();
	}

	/*
	 * This function returns the boolean indicating whether server can be started
	 * or not.
	 * @return true if server can be started/stopped, false otherwise.
	 */
	public boolean canStartStop() {
		// Remote start and stop need a user name, admin context root, admin server name, JNDI port
		// and password; if any of them is null or empty the operation is refused.
		if (serverInfo.getUserName() != null
				&& !serverInfo.getUserName().equals("")
				&& serverInfo.getAdminSrvCtxRoot() != null
				&& !serverInfo.getAdminSrvCtxRoot().equals("")
				&& serverInfo.getAdminSrvName() != null
				&& !serverInfo.getAdminSrvName().equals("")
				&& serverInfo.getJndiPort() != null
				&& !serverInfo.getJndiPort().equals("")
				&& serverInfo.getPassWord() != null
				&& !serverInfo.getPassWord().equals("")) {
			return true;
		}
		return false;
	}

}
