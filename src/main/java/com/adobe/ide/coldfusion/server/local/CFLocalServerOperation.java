/*
 * Checks whether a start may go ahead, then schedules the job that performs a start, stop or
 * restart. startServer runs a precheck for the server type: the isJRun path probes the JNDI port,
 * while the isBuiltInTomcat path always passes. It then calls runServerCommand. That method builds
 * a CFExecCommand, which schedules itself in its constructor, with a CFJobListener for the same
 * operation. It records the job on the server as its starting or stopping job so that a
 * MonitorThread can cancel it later.
 */
package com.adobe.ide.coldfusion.server.local;

import com.adobe.ide.coldfusion.server.core.CFServerInfo;
import com.adobe.ide.coldfusion.server.core.Messages;
import com.adobe.ide.coldfusion.server.util.ServerConstants;
import com.adobe.ide.coldfusion.server.util.ServerUtils;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Check the status and perform start operation
 *
 */
public class CFLocalServerOperation {

	private String operation;

	private CFServerInfo server;
	private String statusMsg;

	/**
	 * A connect failure with IOException means nothing is listening, so the port counts as free
	 * and true is returned. A successful connect, port 0 or an unknown host all give false.
	 */
	private boolean checkJNDIPortAvailable(int jndiPort) {

		if (jndiPort == 0) {
			return false;
		}
		try {
			Socket s = new Socket(server.getHostName(), jndiPort);
			s.close();

			return false;
		} catch (UnknownHostException e) {
			return false;
		} catch (IOException e) {
			return true;
		}
	}

	public CFLocalServerOperation(CFServerInfo srv, String oper) {
		server = srv;
		operation = oper;
	}

	/**
	 * Any failed precheck becomes CANCEL_STATUS, so the ERROR statuses and their messages from
	 * precheckJRunServerStart do not reach the caller. The identity comparison works because the
	 * prechecks return the OK_STATUS constant itself.
	 */
	public IStatus startServer() {
		if (server.isJRun()) {
			if (precheckJRunServerStart() != Status.OK_STATUS) {
				return Status.CANCEL_STATUS;
			}
		}
		if (server.isBuiltInTomcat()) {
			if (precheckTomcatServerStart() != Status.OK_STATUS) {
				return Status.CANCEL_STATUS;
			}
		}
		runServerCommand();
		return Status.OK_STATUS;
	}

	private IStatus precheckTomcatServerStart() {
		return Status.OK_STATUS;
	}

	private IStatus precheckJRunServerStart() {
		if (server.getJndiPort() == null || server.getJndiPort().equals("")) {
			ServerUtils.logConsole(server, Messages.CFLocalServerOperation_1);
			return Status.CANCEL_STATUS;
		} else {
			// A non-numeric port string makes Integer.parseInt throw NumberFormatException out of
			// startServer.
			int port = Integer.parseInt(server.getJndiPort());
			if (!checkJNDIPortAvailable(port)) {// server already running
				return new Status(IStatus.ERROR, "com.adobe.ide.coldfusion.server", Messages.CFServer_NSPortInUse_error); //$NON-NLS-1$
			} else {
				// After the free-port check, a second socket probe asks CFLocalServerStatus for
				// the running state.
				CFLocalServerStatus localServerStatus = new CFLocalServerStatus(server);
				String statusMsg = localServerStatus.getlocalSrvStatus();
				if (statusMsg.equals(Messages.NOJNDI)) {
					return Status.CANCEL_STATUS;
				}
				if (statusMsg.equals(ServerConstants.SERVER_STATUS_STARTED)) {
					return new Status(IStatus.ERROR, "com.adobe.ide.coldfusion.server", IStatus.ERROR, //$NON-NLS-1$
							Messages.CFServer_ALREADY_RUNNING, null);
				}
			}
		}

		return Status.OK_STATUS;
	}

	public String getStatusMsg() {
		return statusMsg;
	}

	public void setStatusMsg(String statusMsg) {
		this.statusMsg = statusMsg;
	}

	/***
	 * Schedules the start, stop or restart job for the server
	 */
	public void runServerCommand() {
		// Server Home is required to run the command
		if ((!operation.equalsIgnoreCase("serverstatus"))
				&& (!server.getSrvHome().equalsIgnoreCase(""))) {//$NON-NLS-1$
			// Constructing the job schedules it, so it runs even though only the start and stop
			// branches keep a reference. "serverstatus" and an empty server home schedule nothing.
			CFExecCommand execCommand = null;
			if (operation.equals("start")) {
				execCommand = new CFExecCommand(
						Messages.CF_JRUN_SERVER_STARTING + " " + server.getServerName(), server.getSrvHome(), //$NON-NLS-1$
						server.getServerName(), operation,
						new CFJobListener(operation, server.getSrvHome(), server.getServerName()));
				// Stored so the MonitorThread in CFJobManager can find and cancel the start job.
				server.setSrvStartingJob(execCommand);
			} else if (operation.equals("stop")
					|| operation.equals("restart")) {
				execCommand = new CFExecCommand(
						Messages.CF_JRUN_SERVER_STOPPING + " " + server.getServerName(), server.getSrvHome(), //$NON-NLS-1$
						server.getServerName(), operation,
						new CFJobListener(operation, server.getSrvHome(), server.getServerName()));
				// Restart is stored as the stopping job, matching the stop phase it runs first.
				server.setSrvStoppingJob(execCommand);
			}
		}
	}

}
