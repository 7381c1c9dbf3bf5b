package com.adobe.ide.coldfusion.server.operations;

import com.adobe.ide.coldfusion.server.core.CFServerInfo;
import com.adobe.ide.coldfusion.server.util.ServerUtils;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class CFServerStatusFromMsg {

	/**
	 * Maps a server status message to a status code: 2 started, 4 stopped, 0 unknown or failed. A
	 * wrong-server-name message returns the info's current status unchanged.
	 */
	public static int checkWithReturnMsg(CFServerInfo serverInfo, String srvStatusMsg) {
		int status = 0;
		if (serverInfo == null || srvStatusMsg == null) {
			return status;
		}

		// Checked case-insensitively, so any casing of the started message counts.
		if (srvStatusMsg != null
				&& srvStatusMsg.equalsIgnoreCase(com.adobe.ide.coldfusion.server.core.Messages.CF_JRUN_SERVER_STARTED)) {

			if (serverInfo.isLocal()) { // this is needed since
											// cfstatus message can come even
											// when web server (local) is not
											// found.

				// check that the ws port accepts a socket connection

				try {
					// Only the ability to connect is tested; the socket is closed at once. A
					// non-numeric port or an unresolvable host returns 0 without changing the
					// stored state.
					Socket s = new Socket(serverInfo.getHostName(), Integer.parseInt(serverInfo.getWsPort()));
					s.close();
				} catch (NumberFormatException e) {
					// dont do anything
					return status;
				} catch (UnknownHostException e) {
					// dont do anything
					return status;
				} catch (IOException e) {
					// No Port found, set status no WS and return
					serverInfo.setRefreshReq(false);
					serverInfo.clearServerStatus();
					status = 0;
					ServerUtils.logConsole(serverInfo,
							com.adobe.ide.coldfusion.server.core.Messages.CFServer_noWS_msg + serverInfo.getWsPort()
									+ ".");
					return status;
				}
			}

			// Reached for remote servers without any probe, and for local servers only after the
			// port accepted a connection.
			serverInfo.setServerStarted();
			serverInfo.setRefreshReq(false);
			status = 2;
		} else if (srvStatusMsg != null && srvStatusMsg.equalsIgnoreCase("stopped")) {
			serverInfo.setServerStopped();
			serverInfo.setRefreshReq(false);
			status = 4;
		} else if (srvStatusMsg != null && srvStatusMsg.equalsIgnoreCase("Wrong ServerName")) {
			// setting this in order to avoid infinite
			// checking of server

			if (serverInfo.getAppServerName() != null && serverInfo.getAppServerName().equals("")) {
				// An empty app server name falls back to "cfusion"; a null name is passed through
				// as it is.
				serverInfo.setCfSrvCmd("cfusion");
			} else {
				serverInfo.setCfSrvCmd(serverInfo.getAppServerName());
			}
			// Returns early so the started, stopped and refresh flags stay untouched.
			return serverInfo.getSrvStatus();
		}

		else if (srvStatusMsg != null && srvStatusMsg.equals(com.adobe.ide.coldfusion.server.core.Messages.NOJNDI)) {
			// The server has not started JNDI yet, so the status
			// is reported as unknown
			status = 0;
		}

		return status;
	}

}
