package com.adobe.ide.coldfusion.server.operations;

import com.adobe.ide.coldfusion.common.util.PlatformUtil;
import com.adobe.ide.coldfusion.server.core.CFServerInfo;
import com.adobe.ide.coldfusion.server.core.CFVirtualHostServer;
import com.adobe.ide.coldfusion.server.core.Messages;
import com.adobe.ide.coldfusion.server.util.ServerConstants;
import com.adobe.ide.coldfusion.server.util.ServerUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds Windows service-control and jrun script command lines for a local ColdFusion server and
 * polls ports or the service manager to track its status.
 */
public class ServerCmdUtils
{
	private static final String CF10_SERVICE_NAME = "ColdFusion 10 Application Server"; //$NON-NLS-1$

	private static final String CF11_SERVICE_NAME = "ColdFusion 11 Application Server"; //$NON-NLS-1$
	
	private static final String CF2016_SERVICE_NAME = "ColdFusion 2016 Application Server";
	
	private static final String CF2018_SERVICE_NAME = "ColdFusion 2018 Application Server";
	
	// multi-instance service names are this prefix followed by the instance name
	private static final String CF10_MULTI_SERVICE_PREFIX = "ColdFusion 10 Application Server "; //$NON-NLS-1$

	private static final String CF9_SERVICE_NAME = "ColdFusion 9 Application Server"; //$NON-NLS-1$

	private static final String CF8_SERVICE_NAME = "ColdFusion 8 Application Server"; //$NON-NLS-1$

	private static final String CF7_SERVICE_NAME = "ColdFusion MX 7 Application Server"; //$NON-NLS-1$

	private static final String CF_MULTI_SERVICE_NAME = "Macromedia JRun CFusion Server"; //$NON-NLS-1$

	private static final String CURRENT_SERVER_SERVICE_NAME = "ColdFusion Zeus Application Server"; //$NON-NLS-1$

	private static final String CURRENT_SERVER_MULTI_SERVICE_PREFIX = "Adobe ColdFusion Zeus AS "; //$NON-NLS-1$

	/**
	 * The standalone layout keeps its scripts under runtime/bin; every other local type uses bin
	 * directly under the server home.
	 */
	public static String getServerBin(CFServerInfo server)
	{
		String type = getCFServerType(server);
		if (type == null)
		{
			return null;
		}
		if (type.equals("standalone"))
		{
			return server.getSrvHome() + File.separator
					+ "runtime"
					+ File.separator + "bin";
		}

		return server.getSrvHome() + File.separator
				+ "bin";
	}

	/**
	 * Classifies a local server as "standalone" (runtime/bin exists), "j2ee" (non-empty app server
	 * name) or "multi", and as a side effect sets the server command name to match. Returns null
	 * for a null or remote server, so callers treat null as "no local commands".
	 */
	public static String getCFServerType(CFServerInfo server)
	{
		if (server == null || !server.isLocal())
		{
			return null;
		}

		File tmp = new File(server.getSrvHome() + File.separator
				+ "runtime" + File.separator
				+ "bin");
		if (tmp.exists())
		{
			server.setCfSrvCmd("coldfusion");
			return "standalone";
		}

		if(server.getAppServerName()!=null && !server.getAppServerName().equals("")) {
			String appSrvName=server.getAppServerName();
			server.setCfSrvCmd(appSrvName);
			return "j2ee";
		}
		/*
		 * This is internal only CF instance running with same Instance name as
		 * in case of standalone. In a normal condition, it should never happen
		 */
		server.setCfSrvCmd("cfusion");
		return "multi";
	}

	/**
	 * Get the command to execute for the service command. Currently only for
	 * windows.
	 * 
	 * @param server
	 * @param operation
	 * @return
	 */
	public static String[] getExecCmdForService(CFServerInfo server,
			String operation)
	{
		if (!PlatformUtil.isWindowsOS())
		{
			return null;
		}
		// TODO: NOT currently supported for other than windows variants.
		String type = getCFServerType(server);
		// j2ee servers are not run as Windows services, so no sc command is built for them.
		if (type == null || (type.equals("j2ee")))
		{
			return null;
		}
		ArrayList cmd = new ArrayList();
		cmd.add("sc");
		// A restart is issued as a stop; the caller has to follow up with a separate start.
		if (operation.equals("restart"))
		{
			cmd.add("stop");
		}
		else
		{
			cmd.add(operation);
		}

		String version = server.getCfVersion();
		String serviceName = getServiceName(version, type, server);
		// With no matching service name the command is only "sc <operation>", which names no
		// service.
		if (serviceName != null)
		{
			cmd.add(serviceName);
		}
		String[] execCommand = new String[cmd.size()];
		cmd.toArray(execCommand);
		execCommand = new String[cmd.size()];
		cmd.toArray(execCommand);

		return execCommand;
	}

	/**
	 * Maps the version string and type to a Windows service name. Returns null for a standalone
	 * server with an unlisted or empty version, and for a multi server on built-in Tomcat whose
	 * version matches neither listed case.
	 */
	private static String getServiceName(String version, String type,
			CFServerInfo server)
	{
		String serviceName = null;
		if (type.equals("standalone")
				&& version != null && !version.equals("")) 
		{
			if (version.equals("7.0.2"))
			{ //$NON-NLS-1$

				serviceName = CF7_SERVICE_NAME;
			}
			else if (version.equals("8.0.x")) 
			{ //$NON-NLS-1$
				serviceName = CF8_SERVICE_NAME;
			}
			else if (version.equals("9.0.x")) 
			{ //$NON-NLS-1$
				serviceName = CF9_SERVICE_NAME;
			}
			else if (version.equals("10.0"))
			{ //$NON-NLS-1$
				serviceName = CF10_SERVICE_NAME;
			}
			else if (version
					.equals("Zeus"))
			// zeus rule
			{
				serviceName = CURRENT_SERVER_SERVICE_NAME;
			}
			else if (version
					.equals("11.0"))
			{
				serviceName = CF11_SERVICE_NAME;
			}else if (version
					.equals("2016"))
			{
				serviceName = CF2016_SERVICE_NAME;
			}else if (version
					.equals("2018"))
			{
				serviceName = CF2018_SERVICE_NAME;

			}
		}
		else if (type.equals("multi"))
		{
			if(server.isBuiltInTomcat()) {
				// Here the version is compared against the full CF10 service name rather than a
				// number like "10.0". The multi name is the prefix plus the instance name, e.g.
				// "ColdFusion 10 Application Server cfusion".
				if (version.equals(CF10_SERVICE_NAME))
				{
					serviceName = CF10_MULTI_SERVICE_PREFIX + server.getAppServerName();
				}
				else if (version.equals("Zeus"))
				{
					serviceName = CURRENT_SERVER_MULTI_SERVICE_PREFIX + server.getAppServerName();
				}
			}else
				serviceName = CF_MULTI_SERVICE_NAME;
		}

		return serviceName;
	}

	/**
	 * Generate command for invoking the script
	 * 
	 * @param server
	 * @param operation
	 * @return
	 */
	public static String[] getExecCommand(CFServerInfo server, String operation)
	{
		ArrayList cmd = new ArrayList();

		String scriptName = "jrun";
		if (PlatformUtil.isWindowsOS())
		{
			scriptName = "jrun.exe";
		}

		String srvRoot = getServerBin(server);
		if (srvRoot == null)
		{
			return null;
		}
		String osName = System.getProperty("os.name");
		cmd.add(srvRoot + File.separator + scriptName);

		if (operation.equalsIgnoreCase("restart"))
		{
			cmd.add("stop");
		}
		else
		{
			cmd.add(operation);
		}

		// -childVM is left out only when os.name is exactly "Mac OS X", ignoring case.
		if (!osName.equalsIgnoreCase("Mac OS X"))
		{
			cmd.add("-childVM");
		}
		
		cmd.add(server.getCfSrvCmd());

		String[] execCommand = new String[cmd.size()];
		cmd.toArray(execCommand);

		return execCommand;
	}

	/**
	 * This method tries to connect to the server port through the local
	 * machine. If error code, server is started else down.
	 * 
	 * @param server
	 */
	public static void handleServerStop(CFServerInfo server)
	{
		// Without a JNDI port there is nothing to probe, so the status is left untouched.
		if (server == null || server.getJndiPort() == null)
		{
			return;
		}
		if (server.isJRun())
		{
			int port = Integer.parseInt(server.getJndiPort());

			// JRun servers are marked stopped only after both the JNDI port and, if one is
			// configured, the debug port refuse connections.
			waitForPortClosed(server, port);
			port = ServerUtils.getDebugPort(server);
			if (port != -1)
			{
				waitForPortClosed(server, port);
			}
		}

		server.setServerStopped();
		// 4 is the status value stored once a stop has been handled; handleServerStart stores 2 on
		// success and 0 on failure.
		server.setSrvStatus(4);
		server.setRefreshReq(false);
		server.setSrvStoppingJob(null);

	}

	/**
	 * Wait till port is actually closed.
	 * 
	 * @param server
	 */
	private static void waitForPortClosed(CFServerInfo server, int port)
	{
		// Polls at most 100 times with 100 ms between successful connects, so the wait is bounded
		// at roughly 10 seconds plus connect time. If the port is still open after that, the
		// method simply returns.
		int count = 0;

		do
		{
			try
			{
				count++;
				Socket s = new Socket(server.getHostName(), port);
				s.close();
				Thread.currentThread().sleep(100L);
			}
			catch (UnknownHostException e)
			{
				ServerUtils.logConsole(server,
						Messages.CFJobListener_error_resolveHost);
				server.clearServerStatus();
				return;
			}
			catch (IOException e)
			{
				// port is closed.
				return;
			}
			catch (InterruptedException e1)
			{
				ServerUtils.logConsole(
						server,
						Messages.CFJobListener_srvIntr_msg_part1
								+ "stop"
								+ Messages.CFJobListener_srvIntr_msg_part2);
				return;
			}

		}
		while (count < 100);
	}

	/**
	 * This method tries to connect to the server port through the local
	 * machine. If no error, server is started else down.
	 * 
	 * @param server
	 */
	public static void handleServerStart(CFServerInfo server)
	{
		if (server == null || server.getJndiPort() == null)
		{
			return;
		}

		try
		{
			// A successful connect to the JNDI port is the start check; a refusal drops into the
			// IOException branch and the server is marked stopped. Non-JRun servers are marked
			// started without a probe.
			if (server.isJRun())
			{
				int port = Integer.parseInt(server.getJndiPort());

				Socket s = null;
				// Yes, this is intentional
				s = new Socket(server.getHostName(), port);
				s.close();
			}
			server.setServerStarted();
			server.setSrvStatus(2);
			server.setRefreshReq(false);
			server.setSrvStartOp(true);
			List<CFVirtualHostServer> vhs=server.getVirtualHosts();
			if(vhs!=null && vhs.size()!=0){
				for (int i = 0; i<vhs.size(); i++) 
				{ 
					vhs.get(i).setSrvStartOp(true);
				}
			}
		}
		catch (UnknownHostException e)
		{
			// ignore, we are trying to open a socket to the port
		}
		catch (IOException e)
		{
			// server is stopped
			server.clearServerStatus();
			server.setSrvStatus(0);
			server.setRefreshReq(false);
		}
		server.setSrvStartingJob(null);
	}

	/**
	 * Run the command sc query () That gives output like below SERVICE_NAME:
	 * ColdFusion 10 Application Server TYPE : 10 WIN32_OWN_PROCESS STATE : 1
	 * STOPPED WIN32_EXIT_CODE : 1077 (0x435) SERVICE_EXIT_CODE : 0 (0x0)
	 * CHECKPOINT : 0x0 WAIT_HINT : 0x0
	 */
	// if querying the service reports that the service does not exist as an
	// installed service, we return -2.
	public static int queryService(CFServerInfo server)
	{
		String[] execCmd = getExecCmdForService(server,
				"query");
		if (execCmd == null)
		{
			return -3;
		}

		ProcessBuilder builder = new ProcessBuilder(execCmd);
		builder.redirectErrorStream(true);
		try
		{
			Process process = builder.start();
			if (process == null)
			{
				server.setErrorMessage((Messages.ServerCmdUtils_6
						+ server.getServerName()));
				return -2;
			}
			InputStream is = process.getInputStream();
			process.getErrorStream();
			if (is == null)
			{
				server.setErrorMessage((Messages.ServerCmdUtils_6
						+ server.getServerName()));
				return -2;
			}
			InputStreamReader isr = null;
			isr = new InputStreamReader(is);

			BufferedReader br = new BufferedReader(isr);

			// Wait till process is finished
			String line = br.readLine();
			while (line != null)
			{
				// The not-found text comes from a message bundle, so this check depends on its
				// wording matching the sc output language.
				if (line.contains(Messages.CFJobManager_service_notExist))
				{ //$NON-NLS-1$
					return ServerConstants.SERVICE_NOT_EXIST;
				}
				// Only the first STATE line decides the result; pending states are tested before
				// RUNNING and STOPPED.
				if (line.contains("STATE")) // is this start
															// pending or
															// strop pending
				// still
				{
					if (line.contains("STATE")
							&& line.contains("START_PENDING"))
					{
						return ServerConstants.SERVICE_STARTING;
					}
					else if (line.contains("STATE")
							&& line.contains("STOP_PENDING"))
					{
						return ServerConstants.SERVICE_STOPPING;
					}
					else if (line.contains("RUNNING"))
					{ //$NON-NLS-1$
						server.setServiceRunning(true);
						return ServerConstants.SERVICE_STARTED;
					}
					else if (line.contains("STOPPED"))
					{ //$NON-NLS-1$
						server.setServiceRunning(false);
						return ServerConstants.SERVICE_STOPPED;
					}
					else
					{
						return ServerConstants.SERVICE_CANNOT_QUERY;
					}
				}

				line = br.readLine();
			}

		}
		catch (IOException e)
		{
			server.setErrorMessage(Messages.CFJobManager_error_queryService
					+ server.getServerName() + Messages.ServerCmdUtils_8
					+ e.getLocalizedMessage() + '.');
			return ServerConstants.SERVICE_CANNOT_QUERY;
		}

		return ServerConstants.SERVICE_CANNOT_QUERY;
	}

	/**
	 * Run the command sc start() Service
	 * 
	 * @param server
	 * @param operation
	 */
	public static boolean runServiceCommand(CFServerInfo server, String operation)
	{
		// Asking for a state the service is already in returns false without running sc.
		int serviceStatus = queryService(server);
		
		if (serviceStatus == ServerConstants.SERVICE_STOPPED
				&& operation.equals("stop"))
		{
			return false;
		}

		if (serviceStatus == ServerConstants.SERVICE_STARTED
				&& operation.equals("start"))
		{
			return false;
		}
		// if the server is stoppiing, then if we just poll in the normal
		// thread, it will eventually time out
		// so wait for it to stop, then do the operation
		if (serviceStatus == ServerConstants.SERVICE_STARTING
				|| serviceStatus == ServerConstants.SERVICE_STOPPING)
		{
			long time1 = System.currentTimeMillis();
			boolean pendingTaskFinished=false;
			while (true)
			{
				try
				{
					Thread.sleep(5000);
					serviceStatus = queryService(server);
					if (serviceStatus != ServerConstants.SERVICE_STARTING
							&& serviceStatus != ServerConstants.SERVICE_STOPPING)
					{
						pendingTaskFinished = true;
						break;
					}
					if (System.currentTimeMillis() - time1 > 60000L)
					{
						break;
					}
				}
				catch (InterruptedException e)
				{

				}
			}
			if(!pendingTaskFinished){
				if(server.isUseService()){
					server.setErrorMessage(Messages.ServerCmdUtils_9+operation+Messages.ServerCmdUtils_10);	
				}
				return true;
			}
		}else // check if service exists
		if (serviceStatus < 0)
		{
			if(serviceStatus == ServerConstants.SERVICE_CANNOT_QUERY && server.isUseService()){
				server.setErrorMessage(Messages.ServerCmdUtils_11+server.getServerName() + '.');	
				return true;
			}else{
				return false;
			}
			
		}

		String version = server.getCfVersion();
		if (version == null)
		{
			if(server.isUseService()){
				server.setErrorMessage(Messages.ServerCmdUtils_12
						+ operation + Messages.ServerCmdUtils_13);	
			}
			return false;
		}
		
		String[] execCmd = getExecCmdForService(server, operation);
		if (execCmd == null)
		{
			return false;
		}

		ProcessBuilder builder = new ProcessBuilder(execCmd);
		builder.redirectErrorStream(true);
		try
		{
			// The sc process is not waited for; ServerStatus then blocks on the HTTP status check
			// for up to 2 minutes.
			builder.start();
			ServerStatus statusMonitor = new ServerStatus(server);
			statusMonitor.getServerStatus(true);
			return true;
		}
		catch (IOException e)
		{
			server.setErrorMessage(Messages.CFJobManager_error_oper + operation
					+ Messages.CFJobManager_20 + server.getServerName());
		}

		return false;

	}

	// returns CF service binary path
	public static String getBinaryServicePathForServer(CFServerInfo server)
	{

		ArrayList cmd = new ArrayList();
		cmd.add("sc");
		cmd.add("qc");

		String version = server.getCfVersion();
		String type = getCFServerType(server);
		String serviceName = getServiceName(version, type, server);

		/*
		 * For instance Macromedia JRun CFusion Server to query service we may
		 * need to do sc qc "Macromedia JRun CFusion Server" syntax this
		 * wherever necessary
		 */
		if (serviceName != null)
		{
			cmd.add(serviceName);

			String[] execCommand = new String[cmd.size()];
			cmd.toArray(execCommand);
			execCommand = new String[cmd.size()];
			cmd.toArray(execCommand);

			ProcessBuilder builder = new ProcessBuilder(execCommand);
			builder.redirectErrorStream(true);
			InputStream is = null;
			try
			{
				Process process = builder.start();
				if (process == null)
				{
					server.setErrorMessage((Messages.ServerCmdUtils_6
							+ server.getServerName()));
					return null;
				}
				is = process.getInputStream();
				if (is == null)
				{
					server.setErrorMessage((Messages.ServerCmdUtils_6
							+ server.getServerName()));
					return null;
				}
				InputStreamReader isr = new InputStreamReader(is);

				BufferedReader br = new BufferedReader(isr);

				// Wait till process is finished
				String line = br.readLine();
				while (line != null)
				{
					if (line.contains(Messages.CFJobManager_service_notExist))
					{ //$NON-NLS-1$
						return null;
					}
					if (line.contains("BINARY_PATH_NAME"))
					{
						int c = line.indexOf(':');
						// The colon must come after the key so that "BINARY_PATH_NAME : "path"" is
						// split at the right separator.
						if (c > "BINARY_PATH_NAME".length()
								&& line.length() > c)
						{
							String path = line.substring(c + 1).trim();
							// Strips the first and last characters as quotes, e.g.
							// "\"C:\\cf\\bin\\svc.exe\"" becomes C:\cf\bin\svc.exe. This assumes
							// the path is quoted, so an unquoted path would lose its end
							// characters.
							if (path.length() > 2)
							{ // atleast greater than 0 since this is enclosed in
								// quotes
								return path.substring(1, path.length() - 1);
							}
						}
					}

					line = br.readLine();
				}

			}
			catch (IOException e)
			{

				server.setErrorMessage(Messages.CFJobManager_error_queryService
						+ server.getServerName() + Messages.ServerCmdUtils_8
						+ e.getLocalizedMessage() + '.');
				return null;
			}
			finally
			{
				try
				{
					if (is != null)
					{
						is.close();
					}
				}
				catch (IOException e)
				{
					// purposefully ignored
				}

			}

			return null;
		}
		return null;
	}
}
