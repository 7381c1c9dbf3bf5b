/*
 * Finds the local server's state by opening and closing a TCP connection to the host and JNDI
 * port.
 */
package com.adobe.ide.coldfusion.server.local;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.ide.coldfusion.server.core.CFServerInfo;
import com.adobe.ide.coldfusion.server.core.Messages;
import com.adobe.ide.coldfusion.server.util.ServerConstants;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * 
 * The purpose of this class is to provide a simple interface to determine the
 * local server status by socket request
 * 
 */
public class CFLocalServerStatus {

	public CFLocalServerStatus(CFServerInfo srv) {
		server = srv;
	}

	private CFServerInfo server;

	/**
	 * The result is chosen in the finally block. An unknown host gives UNKNOWN and a successful
	 * connect gives STARTED. A refused connection or non-numeric port gives STOPPED, because a
	 * return in finally discards any pending exception.
	 */
	public String getlocalSrvStatus() {
		Socket s;
		boolean statusRunning = false;
		boolean isUnknownHostException = false;
		try {
			int port = Integer.parseInt(server.getJndiPort());
			if (port == 0) {
				return Messages.NOJNDI;
			}
			s = new Socket(server.getHostName(), port);
			s.close();
			statusRunning = true;
		} catch (UnknownHostException e) {
			isUnknownHostException = true;
			CFLanguageServerGateway.logException(e);
		} catch (IOException e) {
			// do nothing
		} finally {
			if (isUnknownHostException) {
				return ServerConstants.SERVER_STATUS_UNKNOWN;
			}
			if (statusRunning) {
				return ServerConstants.SERVER_STATUS_STARTED;
			} else {
				return ServerConstants.SERVER_STATUS_STOPPED;
			}
		}
	}
}
