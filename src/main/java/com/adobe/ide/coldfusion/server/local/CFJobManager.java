/*
 * Runs one server start, stop or restart as an Eclipse Job. It launches an external process or a
 * service command, copies the process output to the console, and waits for a status update. The
 * constructor registers the internal changeListener and the caller's listener, then schedules the
 * job at once. run starts a MonitorThread that cancels the server's pending job after 180 seconds
 * unless it is told the work finished. On Windows, run picks between the service and a direct
 * command depending on whether the service binary lies under the server home.
 * executeOperationByCommand sets execCmd, which changeListener.done later reads to apply start or
 * stop handling.
 */
package com.adobe.ide.coldfusion.server.local;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.ide.coldfusion.common.util.PlatformUtil;
import com.adobe.ide.coldfusion.server.core.CFServerInfo;
import com.adobe.ide.coldfusion.server.core.CFServerManager;
import com.adobe.ide.coldfusion.server.core.Messages;
import com.adobe.ide.coldfusion.server.operations.CFServerStatusByHTTPRequest;
import com.adobe.ide.coldfusion.server.operations.CFTomcatServerUtil;
import com.adobe.ide.coldfusion.server.operations.ServerCmdUtils;
import com.adobe.ide.coldfusion.server.operations.ServerStatus;
import com.adobe.ide.coldfusion.server.util.ServerConstants;
import com.adobe.ide.coldfusion.server.util.ServerUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;

public abstract class CFJobManager extends Job {
	private ProcessBuilder builder;
	private Process process = null;

	private CFServerManager manager = CFServerManager.getInstance();
	private CFServerInfo server = null;
	private String[] execCmd;
	private String operation;
	/**
	 * Static, so it is shared by every instance and every reader thread; it holds the last line
	 * read from any server process, or null once a stream ends.
	 */
	public static String line = null;

	private MonitorThread monitorThread;

	public String getLine() {
		return line;
	}

	/**
	 * Listeners are added before schedule, so both of them see the first state change of the job.
	 */
	public CFJobManager(String name, String srvName, CFJobListener listener, String oper) {
		super(name);
		server = manager.getServerInfo(srvName);
		operation = oper;
		addJobChangeListener(changeListener);
		if (listener != null) {
			addJobChangeListener(listener);
		}
		schedule();
	}

	/**
	 * Always returns OK_STATUS. Failures reach listeners only through server.setErrorMessage,
	 * which the done handlers check.
	 */
	protected IStatus run(IProgressMonitor iProgressMonitor) {
		// start child thread for monitoring the job
		monitorThread = new MonitorThread();
		monitorThread.start();
		if (PlatformUtil.isWindowsOS()) {
			// The service counts as this server's when its binary path starts with the home path,
			// compared without case after '/' becomes '\'. For example,
			// "C:\CF\cfusion\bin\svc.exe" matches the home "C:/CF/cfusion".
			String binaryPath = getBinaryPathOfTheService();
			String serverHome = server.srvHome;
			serverHome = serverHome.replace('/', '\\');
			// Start prefers the service and falls back to the command only when
			// runServerCmdByServices returns false.
			if (!operation.equalsIgnoreCase("stop")
					&& !operation.equalsIgnoreCase("restart")) {
				if (binaryPath != null && binaryPath.toLowerCase().startsWith(serverHome.toLowerCase())) {
					boolean isServiceConfigured = runServerCmdByServices();
					if (!isServiceConfigured) {
						executeOperationByCommand(true, false);
					}
				} else {
					executeOperationByCommand(true, false);
				}
			}
			// Stop/Restart: if the command does not succeed, fall back to the
			// service
			else {
				// Stop and restart try the command first with forceCommand false, so the status
				// check below can decline it; a false result then hands the work to the service.
				if (binaryPath != null && binaryPath.toLowerCase().startsWith(serverHome.toLowerCase())) {
					boolean executedSuccessfully = executeOperationByCommand(false, true);
					if (!executedSuccessfully) {
						runServerCmdByServices();
					}
				} else {
					executeOperationByCommand(true, true);
				}
			}
		} else {
			executeOperationByCommand(true, false);

		}
		// jobDone is set before the interrupt, so the monitor, woken early, skips the cancel.
		monitorThread.jobDone = true;
		try {
			monitorThread.interrupt();
		} catch (Exception e) {
			// Exception handling
		}
		return Status.OK_STATUS;
	}

	/**
	 * Returns true once a process was launched and the wait ended, either because the status was
	 * updated or the 120 seconds ran out. It returns false when the status check declines, the
	 * server type is unsupported, no command or process is produced, or anything is thrown. A
	 * restart is reported and tracked as a stop.
	 */
	private boolean executeOperationByCommand(boolean forceCommand, boolean waitForOperation) {

		String actualOperation = operation;

		if (actualOperation.equalsIgnoreCase("restart")) {
			actualOperation = "stop";
		}

		try {
			// As grouped, a restart always enters this check, while a stop enters only when
			// forceCommand is false and queryService reports a value above zero.
			if (!forceCommand && ServerCmdUtils.queryService(server) > 0 && operation.equals("stop")
					|| operation.equals("restart")) {
				ServerStatus statusObj = new ServerStatus(server);
				String status = statusObj.getServerStatus(waitForOperation);
				// An already stopped server, or a started one whose service is running, makes this
				// return false without launching anything.
				if (status.equals(ServerConstants.SERVER_STATUS_STOPPED)) {
					return false;
				} else if (status.equals(ServerConstants.SERVER_STATUS_STARTED)) {
					if (server.isServiceRunning()) {
						return false;
					}

				}
			}
			// The raw operation is passed, not actualOperation. execCmd is kept in a field because
			// changeListener.done reads execCmd[1].
			if (server.isJRun()) {
				execCmd = ServerCmdUtils.getExecCommand(server, operation);
				if (execCmd == null) {
					return false;
				}
				builder = new ProcessBuilder(execCmd);
				// JAVA_HOME is overridden only when the subclass finds a runtime; otherwise the
				// inherited environment stands.
				if (getJavaHome() != null) {
					Map<String, String> env = builder.environment();
					env.put("JAVA_HOME", getJavaHome());
				}
				// Merges stderr into stdout, so the single reader thread started by
				// printServerMsgOnConsol sees both streams.
				builder.redirectErrorStream(true);
				process = builder.start();
			}
			/*
			 * CF Tomcat Server Support
			 */
			else if (server.isBuiltInTomcat()) {
				// This path does not assign execCmd, so changeListener.done returns early unless
				// an earlier run left a value.
				process = createProcessForTomcatServerCommand();
				if (process == null) {
					return false;
				}
			} else {
				return false;
			}
			/*
			 * Wait for this process to complete
			 */
			synchronized (process) {
				// setting a fixed wait timer
				long defaultTimeout = 120000L;

				// Output is drained on another thread before the wait begins, so a full output
				// pipe cannot stall the process while this thread waits.
				printServerMsgOnConsol();
				String cmd = actualOperation;

				// For a restart, cmd is "stop" here.
				CFServerStatusByHTTPRequest request = new CFServerStatusByHTTPRequest(this.server, process, cmd);
				CFServerStatusByHTTPRequest.ServerUpdateStatus status = request.new ServerUpdateStatus();
				// update the server status instantaneously
				request.updateServerStatus(true, status);

				// Each wait covers at most the remaining time, and never less than 1 ms, since
				// wait(0) would block with no limit. After 50 seconds of waiting, the next wait is
				// at most 70 seconds.
				long startTime = System.currentTimeMillis();
				while (status.isStatusUpdateDone() == false) {
					// Each wait is bounded by the time remaining, so the 120-second cap holds
					// without a notify from the status updater.
					process.wait(Math.max(1L, defaultTimeout - (System.currentTimeMillis() - startTime)));
					long waitTime = System.currentTimeMillis() - startTime;
					if (waitTime >= defaultTimeout) {
						break;
					}

				}
			}
			return true;
		} catch (Throwable e) {
			// The error message is set only for servers not using a service; listeners treat a
			// non-null message as a failure.
			String oper = actualOperation;
			if (!server.isUseService()) {
				server.setErrorMessage(
						Messages.CFJobManager_error_msg + oper + " " + server.getServerName() +".");
			}
			return false;
		}

	}

	/**
	 * Restart maps to the stop process; any other operation gives null, which makes the caller
	 * return false.
	 */
	private Process createProcessForTomcatServerCommand() {

		if (operation.equalsIgnoreCase("start")) {
			return CFTomcatServerUtil.createTomcatServerProcess(server, "start");
		} else if (operation.equalsIgnoreCase("stop")
				|| operation.equalsIgnoreCase("restart")) {
			return CFTomcatServerUtil.createTomcatServerProcess(server, "stop");
		}
		return null;
	}

	private boolean runServerCmdByServices() {
		return ServerCmdUtils.runServiceCommand(server, operation);
	}

	private String getBinaryPathOfTheService() {
		return ServerCmdUtils.getBinaryServicePathForServer(server);
	}

	/**
	 * Does nothing when an error message is set or execCmd is null, leaving those cases to the
	 * caller's listener. Otherwise it applies stop or start handling based on the command's second
	 * element.
	 */
	IJobChangeListener changeListener = new IJobChangeListener() {
		@Override
		public void aboutToRun(IJobChangeEvent arg0) {

		}

		@Override
		public void awake(IJobChangeEvent arg0) {

		}

		@Override
		public void done(IJobChangeEvent arg0) {
			/* Process complete */
			if (server == null) {
				return;
			}
			if (server.getErrorMessage() != null) {
				return;
			}

			String cmd = null;
			/* Done for start or stop */
			if (execCmd != null) {
				// Relies on execCmd holding at least two elements, with the operation word at
				// index 1.
				cmd = execCmd[1];
			} else {
				return;
			}

			if (execCmd != null) {
				if (cmd.equals("stop")) {
					ServerCmdUtils.handleServerStop(server);
				}
				if (execCmd != null) {
					if (cmd.equals("start")) {
						ServerCmdUtils.handleServerStart(server);
						CFServerManager.getInstance().getAdminSettings(server);
					}
				}
			}
		}

		@Override
		public void running(IJobChangeEvent arg0) {

		}

		@Override
		public void scheduled(IJobChangeEvent arg0) {

		}

		@Override
		public void sleeping(IJobChangeEvent arg0) {

		}

	};

	/**
	 * Server log appearing on console as well as on server console
	 */
	public void printServerMsgOnConsol() {
		// read the output on a separate thread so the caller can wait on the
		// process
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Reading the input stream of the process
				InputStream is = process.getInputStream();
				process.getErrorStream();

				InputStreamReader isr = null;
				try {
					// Output encoding type is set to UTF-8
					isr = new InputStreamReader(is, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				BufferedReader br = new BufferedReader(isr);
				String current = null;
				try {
					// Both the first read and each later read publish to the shared static line,
					// which ends as null when the stream closes.
					current = br.readLine();
					line = current;
				} catch (IOException e) {
					CFLanguageServerGateway.logException(e);
				}
				while (current != null) {
					try {
						if (current != null) {

							// to not log empty strings
							if (current.trim().length() > 0) {
								// Skips lines that are blank after trimming.
								ServerUtils.logConsole(server, current, ServerUtils.MSG_SERVER_STARTUP);
							}
						}
						current = br.readLine();
						line = current;
					} catch (IOException e) {
						// A read failure ends the loop, so the thread exits without reporting it.
						break;
					}
				}
			}
		});
		// The reader thread is not joined; it runs until the process output ends or fails.
		t.start();
	}

	/**
	 * Returning null means the process keeps the inherited JAVA_HOME.
	 */
	public abstract String getJavaHome();

	public abstract boolean isServiceEnabled();

	public abstract String getServerVersion();

	// waits and cancels the server job if it has not completed in time
	private class MonitorThread extends Thread {
		/**
		 * Written by the job thread and read here after the sleep; the interrupt from run wakes
		 * the sleep early so this flag is checked at once.
		 */
		boolean jobDone = false;

		@Override
		public void run() {
			try {
				// 180 seconds, longer than the 120-second status wait in
				// executeOperationByCommand, so a normal timeout there finishes first.
				sleep(180000L);
			} catch (InterruptedException e) {
				// nothing to do here
			}
			if (!jobDone) { // if the job was not done before cancel is called,
							// cancel the current job.
				String msg = null;
				// The starting job is cancelled in preference to the stopping job. If neither is
				// set, msg stays null and is passed to logConsole that way.
				if (server.getSrvStartingJob() != null) {
					server.getSrvStartingJob().cancel();
					msg = Messages.CFJobManager_3;
				} else if (server.getSrvStoppingJob() != null) {
					server.getSrvStoppingJob().cancel();
					msg = Messages.CFJobManager_4;
				}
				ServerUtils.logConsole(server, msg);
			}
		}
	};
}
