/*
 * Runs a start, stop or restart of a remote server as an Eclipse job. Building an instance
 * launches it, because the constructor attaches the listener and schedules the job itself. run
 * stores the remote command's reply in msg, and the listener's done handler acts on it. A
 * wrong-server-name reply retries with "multi". Any other reply, or an error message on the
 * server, resets the status to 0 and logs it. A null reply waits up to two minutes for an HTTP
 * status check. done then clears the server's job references, and after a restart it starts a new
 * start job.
 */
package com.adobe.ide.coldfusion.server.remote;

import com.adobe.ide.coldfusion.server.core.CFServerInfo;
import com.adobe.ide.coldfusion.server.core.CFServerManager;
import com.adobe.ide.coldfusion.server.operations.CFServerStatusByHTTPRequest;
import com.adobe.ide.coldfusion.server.util.ServerUtils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Performs start/stop/restart remote server operations 
 */
@SuppressWarnings("restriction")
public class CFRemoteServerCmd extends Job {
	
	CFServerInfo serverInfo;
	String oper;
	
	/**
	 * Null until run finishes, and null also if the command threw, which done takes as success.
	 */
	public String msg;
	String[] args;	
	IJobChangeListener changeListener;
	
	CFServerManager manager = CFServerManager.getInstance();
	Job srvOperationJob;
	
	private void addChangeListener() { 
			changeListener = new IJobChangeListener() {

			// Sets a transitional status before the command runs: 1 for start, 3 for stop or
			// restart.
			public void aboutToRun(IJobChangeEvent event) {
				serverInfo.clearServerStatus();
				if (oper.equalsIgnoreCase("start")) { //$NON-NLS-1$
					serverInfo.setSrvStatus(1);
				} else if (oper.equalsIgnoreCase("stop")) { //$NON-NLS-1$
					serverInfo.setSrvStatus(3);
				} else if (oper.equalsIgnoreCase("restart")) { //$NON-NLS-1$
					serverInfo.setSrvStatus(3);
				}
				serverInfo.setRefreshReq(true);
			}

			public void awake(IJobChangeEvent event) { }

			public void sleeping(IJobChangeEvent event) { }
			
			public void scheduled(IJobChangeEvent event) { // Nothing to do.
			}
			
			public void running(IJobChangeEvent event) { // Nothing to do.
			}
			
		public void done(IJobChangeEvent event) {

			boolean isSuccess = false;
			if(msg != null
					&&  msg.equalsIgnoreCase(com.adobe.ide.coldfusion.server.core.Messages.CF_JRUN_SERVER_WRONG_SERVERNAME)){
				serverInfo.setCfSrvCmd("multi"); //$NON-NLS-1$
				// args is written only when set, and the replacement must sit at index 9.
				if (args != null)
					args[9] = "multi"; //$NON-NLS-1$
				
				// The retry runs on this listener's thread and passes this job, so it is not
				// scheduled as a new job.
				RunRemoteServerCommand remoteServerCommand = new RunRemoteServerCommand(serverInfo, oper,  serverInfo.getCfVersion(),srvOperationJob);
				try {
					remoteServerCommand.runRemoteServerCommand(null);
				}
				catch(Exception e) {
					ServerUtils.logConsole(serverInfo, e.getLocalizedMessage());
				}
				}
			else if( msg != null ||serverInfo.getErrorMessage()!=null ) {
				serverInfo.clearServerStatus();
				serverInfo.setRefreshReq(false);
				serverInfo.setSrvStatus(0);
				if( msg != null)
					ServerUtils.logConsole(serverInfo, msg);
				else if( serverInfo.getErrorMessage()!=null)
					ServerUtils.logConsole(serverInfo, serverInfo.getErrorMessage());
			}
			
			
			else if (msg == null) {
				Object waitObj = new Object();
				CFServerStatusByHTTPRequest request = null;
				if (oper.equals("restart")) { //$NON-NLS-1$
					// A restart waits only for the stopped state, because the start half runs as a
					// separate job afterwards.
					request = new CFServerStatusByHTTPRequest(serverInfo,waitObj,"stop"); //$NON-NLS-1$
				}
				else{
					request = new CFServerStatusByHTTPRequest(serverInfo,waitObj,oper);
				}
				
				CFServerStatusByHTTPRequest.ServerUpdateStatus status = request.new ServerUpdateStatus();
				request.updateServerStatus( true , status );
				synchronized(waitObj ) {
					try {
						long startTime  = System.currentTimeMillis();
						while(!status.isStatusUpdateDone()) {
							// Waits for the time left of two minutes, but never less than 1 ms,
							// since wait(0) would block with no limit. For example, after 30 000
							// ms have passed it waits up to 90 000 ms. The loop re-checks
							// isStatusUpdateDone after each wake.
							waitObj.wait(Math.max(1L, 2*60*1000 - (System.currentTimeMillis() - startTime)));
							long currentTime  = System.currentTimeMillis();
							if(currentTime - startTime >= 2*60*1000) {
								// time out
								break;
							}
						}
						// Reached both when the update finished and when the two-minute limit ran
						// out. Only an interrupt leaves it false.
						isSuccess = true;
					} catch (InterruptedException e) {
						serverInfo.clearServerStatus();
						serverInfo.setRefreshReq(false);
						serverInfo.setSrvStatus(0);
						ServerUtils.logConsole(serverInfo, com.adobe.ide.coldfusion.server.core.Messages.CFRemoteServerCmd_0);
					}
				}
			}
			// Set the server's remote job as null. No start/stop job is running now.
			serverInfo.setSrvStartingJob(null);
			serverInfo.setSrvStoppingJob(null);
			serverInfo.setStatusJobRunning(false);
			// Start the server once its restarted
			if (msg == null && isSuccess && oper.equals("restart")) { //$NON-NLS-1$
				// Only building the object is needed, since the constructor schedules it.
				new CFRemoteServerCmd(com.adobe.ide.coldfusion.server.core.Messages.CFServer_STARTING+serverInfo.getServerName(),serverInfo,"start"); //$NON-NLS-1$
			}
		}
	};
	}
	/**
	 * Constructor to trigger the start/stop/restart server job.
	 * @param name of the job
	 * @param srv {@link CFServerInfo}
	 * @param operation can be start/stop/restart.
	 */
	public CFRemoteServerCmd(String name, CFServerInfo srv,String operation) {
		
		super(name);
		serverInfo = srv;
		oper = operation;
		// Kept so the listener's retry can pass the same job to RunRemoteServerCommand.
		srvOperationJob = this;
		addChangeListener();
		this.addJobChangeListener(changeListener);
		this.schedule();
	}
	
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		
		RunRemoteServerCommand remoteServerCommand = new RunRemoteServerCommand(serverInfo, oper,  serverInfo.getCfVersion(),this);
		try {
			msg = remoteServerCommand.runRemoteServerCommand(monitor);
		}
		catch(Exception e) {
			if( serverInfo.getErrorMessage()!=null)
				ServerUtils.logConsole(serverInfo, serverInfo.getErrorMessage());
		}
		
		
		// Always returns OK, and failures show up in msg or the server's error message, which done
		// reads.
		return Status.OK_STATUS;
	}
	
	
}
