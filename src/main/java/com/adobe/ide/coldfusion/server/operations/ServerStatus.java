package com.adobe.ide.coldfusion.server.operations;

import com.adobe.ide.coldfusion.server.core.CFServerInfo;
import com.adobe.ide.coldfusion.server.core.Messages;
import com.adobe.ide.coldfusion.server.util.ServerConstants;
import com.adobe.ide.coldfusion.server.util.ServerUtils;

/**
 * Determines the status of a ColdFusion server.
 */
public class ServerStatus {
	 
	CFServerInfo serverInfo;
	
	public ServerStatus(CFServerInfo srv) {
		serverInfo = srv;
	}
	
	private String statusMsg=null;
	 
	/**
	 * Returns null when the JNDI port cannot be checked or, for a remote server, when the HTTP
	 * request yields neither started nor stopped. When waitForOperationFinish is true, the call
	 * may block for up to 2 minutes.
	 */
	public String getServerStatus(boolean waitForOperationFinish) {
		String def_status = null;
		if (this.serverInfo.isJRunServer()) {
			def_status = this.serverInfo.checkJNDIPort();
			
			// could not get server status as server.getJndi() return null 
			if(def_status == null) {
				return null;
			}
			
			if (this.serverInfo.isLocal()) {

				// A closed local port with no start or stop job in progress is taken as stopped
				// without any HTTP request.
				if (def_status.equals(ServerConstants.SERVER_STATUS_STOPPED)
						&& this.serverInfo.getSrvStartingJob() == null
						&& this.serverInfo.getSrvStoppingJob() == null) { 
					def_status = ServerConstants.SERVER_STATUS_STOPPED; 
					return ServerConstants.SERVER_STATUS_STOPPED;
				} else if (def_status
						.equals(ServerConstants.SERVER_STATUS_STARTED)
						|| (def_status
								.equals(ServerConstants.SERVER_STATUS_STOPPED) && this.serverInfo
								.getSrvStartingJob() != null)) {
					
					/* If current status says server is stopped but before it was stopping */
					// So in this case we will get output from status command.
					String opCommand = "status";
					// While a start job runs, the request uses the "start" operation instead of a
					// plain status query.
					if(this.serverInfo.getSrvStartingJob() != null) {
						opCommand = "start";
					}
					// do a status by http request.
					requestByHttp(waitForOperationFinish, opCommand);
					/* We get ok only if server is actually started */
					if (!this.serverInfo.isServerStarted()) {
						def_status = CFServerInfo.serverStatusIntToString(this.serverInfo.getSrvStatus());
					}
				}
			} else {
				// serverInfo is not local and we have checked the port now its
				// logic is
				// if port is closed. server can be started as well as stopped.
				// if port opened server could be stopping as well as running.
				// status from server is available.
				if (def_status.equals(ServerConstants.SERVER_STATUS_STOPPED)) {
					
					requestByHttp(waitForOperationFinish, "status");
					if (this.serverInfo.isServerStarted()) { // got HTTP code that server is
											// started
						def_status = ServerConstants.SERVER_STATUS_STARTED; // set it
														// to started
								
					} else if(this.serverInfo.isServerStopped()) {			// got ERROR code that server is stopped
						def_status = ServerConstants.SERVER_STATUS_STOPPED;
					} else {
						// Neither started nor stopped: the status is reset to 0 and null is
						// returned.
						this.serverInfo.clearServerStatus();
						this.serverInfo.setSrvStatus(0);
						this.serverInfo.setRefreshReq(false);				
						ServerUtils.logConsole(this.serverInfo,
								Messages.ServerStatus_0);		
						return null;
					}
				} else if (def_status.equals(ServerConstants.SERVER_STATUS_UNKNOWN)) {
					return def_status;
				} else {
					/* If current shows server is running */
					
					/* But actually he might be stopping, So ask for real status */
					
					String opCommand = "status";
					if(this.serverInfo.getSrvStartingJob() != null) {
						opCommand = "start";
					}
					requestByHttp(waitForOperationFinish, opCommand);			
					if (this.serverInfo.isServerStarted()) {
						def_status = ServerConstants.SERVER_STATUS_STARTED;
						
					} else if(this.serverInfo.isServerStopped()) {
						def_status = ServerConstants.SERVER_STATUS_STOPPED;
					} else {
						def_status = CFServerInfo.serverStatusIntToString(this.serverInfo.getSrvStatus());
					}
					
				}
			}
			if (def_status != null) {
				return def_status;
			}
		} else {
			
			requestByHttp(waitForOperationFinish, "status");
			/* Method server HTTP request did not change status so return default. */
			if (!this.serverInfo.isServerStarted()) {
				return ServerConstants.SERVER_STATUS_STOPPED;
			} else {
				return ServerConstants.SERVER_STATUS_STARTED;
			}  
		}
		
		return null;
	}

	private void requestByHttp(boolean waitForOperationFinish,String operation) {
		// The monitor is local to this call, so only the CFServerStatusByHTTPRequest given it can
		// notify this waiter.
		Object waitObj = new Object();
		
		if(operation == null) {
			operation = "status";
		}
				
		synchronized (waitObj) {
			try {
				CFServerStatusByHTTPRequest statusByHttp = new CFServerStatusByHTTPRequest(serverInfo, waitObj, operation);
				CFServerStatusByHTTPRequest.ServerUpdateStatus status = statusByHttp.new ServerUpdateStatus();
				statusByHttp.updateServerStatus(waitForOperationFinish, status);
				
				/* If user wants to wait and wait only for a specific time .. Normally 2 mins */
				
				if(waitForOperationFinish)
				{ 
					long startTime = System.currentTimeMillis();
					// The check is repeated after each wakeup and limited to 120 s overall. Each
					// wait is bounded by the time remaining, so the limit holds without a notify.
					do
					{
						if(status.isStatusUpdateDone())
						{
							break;
						}	
						waitObj.wait(Math.max(1L, 120000L - (System.currentTimeMillis() - startTime)));
					}while(System.currentTimeMillis() - startTime < 120000L);
				}
			} catch (InterruptedException e1) { }
		} 
	}
	 

}
