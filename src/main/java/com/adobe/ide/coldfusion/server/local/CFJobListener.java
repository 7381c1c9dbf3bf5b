package com.adobe.ide.coldfusion.server.local;

import com.adobe.ide.coldfusion.server.core.CFServerInfo;
import com.adobe.ide.coldfusion.server.core.CFServerManager;
import com.adobe.ide.coldfusion.server.core.ICFServer;
import com.adobe.ide.coldfusion.server.core.Messages;
import com.adobe.ide.coldfusion.server.operations.ServerCmdUtils;
import com.adobe.ide.coldfusion.server.util.ServerUtils;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;

/**
 * Updates server status around a job run; an unknown server name leaves server null and every
 * callback then does nothing.
 */
public class CFJobListener implements IJobChangeListener {
	public String operation;
	public String webRoot;
	public String name;

	private CFServerInfo server = null;
	private ICFServer adobeServer = null;

	private CFServerManager manager = CFServerManager.getInstance();

	public CFJobListener(String oper, String webRoot, String name) {
		operation = oper;
		this.webRoot = webRoot;
		this.name = name;
		if (name != null) {
			server = manager.getServerInfo(name);
		}

		if (server != null) {
			ICFServer cfServer = server.getCFServer();
			if (cfServer instanceof ICFServer) {
				adobeServer = cfServer;
			}
		}
	}

	/*
	 * Notification that a job is about to be run.
	 */
	public void aboutToRun(IJobChangeEvent event) {
		// Status codes used here: 1 starting, 2 started, 3 stopping, 4 stopped, 0 cleared; restart
		// first reports stopping.
		if ((operation != null) && (server != null)) {
			// set the status of the server
			if (operation.equalsIgnoreCase("start")) {
				server.setSrvStatus(1);
			} else if (operation.equalsIgnoreCase("stop")) {
				server.setSrvStatus(3);
			} else if (operation.equalsIgnoreCase("restart")) {
				server.setSrvStatus(3);
			}
			server.setRefreshReq(true);
			server.setSrvRefreshOp(false);
		}

	}

	/*
	 * Notification that a job has just woken up after sleeping.
	 */
	public void awake(IJobChangeEvent event) {
		// do nothing
	}

	/*
	 * Notification that a job has completed running, regardless of the outcome
	 * of the run.
	 */
	public void done(IJobChangeEvent event) {
		if (server == null) {
			return;
		}

		// On error the status falls back to whatever the server last recorded, the message is
		// logged once and then cleared, and both job references are released.
		if (server.getErrorMessage() != null) {
			if (server.isServerStopped()) {
				server.setServerStopped();
				server.setSrvStatus(4);
			} else if (server.isServerStarted()) {
				server.setServerStarted();
				server.setSrvStatus(2);
			} else {
				server.clearServerStatus();
				server.setSrvStatus(0);
			}
			ServerUtils.logConsole(server, server.getErrorMessage());
			server.setErrorMessage(null);
			server.setSrvStartingJob(null);
			server.setSrvStoppingJob(null);
			server.setRefreshReq(false);
			return;
		}

		// operation is not null-checked here, although aboutToRun does check it.
		if (operation.equalsIgnoreCase("start")) {
			ServerCmdUtils.handleServerStart(server);
			CFServerManager.getInstance().getAdminSettings(server);
		} else if (operation.equalsIgnoreCase("stop")) {
			ServerCmdUtils.handleServerStop(server);
		} else if (operation.equalsIgnoreCase("restart")) {
			// Restart matches case-insensitively here but only exact "restart" below, so "Restart"
			// sets starting without stopping or restarting.
			server.setSrvStatus(1);
			server.setRefreshReq(true);
			server.setSrvStoppingJob(null);
		}
		if (operation.equals("restart")) {
			ServerCmdUtils.handleServerStop(server);
			startServerAfterStop();
		}

	}

	private void startServerAfterStop() {
		// An empty web root skips the restart; a null one would throw here.
		if (this.webRoot.equals("")) {
			return;
		}

		// Creating the command schedules it at once, so the listener below is added after
		// scheduling and could miss an early done event.
		CFExecCommand execCommand = new CFExecCommand(Messages.CF_JRUN_SERVER_STARTING + " " + server.getServerName(),
				webRoot, server.getServerName(), "start", null);

		server.setSrvStartingJob(execCommand);
		// add a listener to the job to
		// update the server info and console messages
		IJobChangeListener listener = new IJobChangeListener() {

			@Override
			public void aboutToRun(IJobChangeEvent event) {

			}

			@Override
			public void awake(IJobChangeEvent event) {

			}

			@Override
			public void done(IJobChangeEvent event) {
				// Marks started whether or not the start job succeeded or was cancelled.
				server.setServerStarted();
				server.setSrvStatus(2);
				server.setRefreshReq(false);
				server.setSrvStartingJob(null);
				CFServerManager.getInstance().getAdminSettings(server);
			}

			@Override
			public void running(IJobChangeEvent event) {
			}

			@Override
			public void scheduled(IJobChangeEvent event) {
			}

			@Override
			public void sleeping(IJobChangeEvent event) {
			}
		};
		execCommand.addJobChangeListener(listener);
	}

	/*
	 * Notification that a job is starting to run.
	 */
	public void running(IJobChangeEvent event) {

	}

	/*
	 * Notification that a job has been scheduled to run.
	 */
	public void scheduled(IJobChangeEvent event) {

	}

	/*
	 * Notification that a job has been put to sleep.
	 */
	public void sleeping(IJobChangeEvent event) {

	}

}
