/*
 * Sends a start, stop or restart command to a remote administration servlet as one HTTP GET. The
 * host, credentials, both ports and the command are checked first, and each missing or
 * non-positive value throws an Exception with a localized message. Server name, context root and
 * protocol fall back to defaults. The query carries the user name, a SHA-256 hex digest of the
 * password, the command, the server port and the server name. A 2xx status returns true. Any other
 * status prints the response body to standard output and returns false.
 */
package com.adobe.ide.coldfusion.server.remote;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.URL;
import java.security.MessageDigest;

public class RemoteServerManager {
	
	public static final String USERNAME_PARAM = "username"; //$NON-NLS-1$
	public static final String PASSWORD_PARAM = "password"; //$NON-NLS-1$
	public static final String PORT_PARAM = "port"; //$NON-NLS-1$
	public static final String SERVER_PARAM = "server"; //$NON-NLS-1$
	public static final String CONTEXTROOT_PARAM = "contextRoot"; //$NON-NLS-1$
	public static final String COMMAND_PARAM = "command"; //$NON-NLS-1$

	public static final String START_COMMAND = "startServer"; //$NON-NLS-1$
	public static final String STOP_COMMAND = "stopServer"; //$NON-NLS-1$
	public static final String RESTART_COMMAND =  "restartServer"; //$NON-NLS-1$

	public static final String DEFAULT_CONTEXT_ROOT = "AdminServlet"; //$NON-NLS-1$
	public static final int DEFAULT_PORT = 8985;
	public static final String DEFAULT_SERVER_NAME = "cfusion"; //$NON-NLS-1$

	public static boolean executeCommand (String serverIP,
			String protocol,
			String userName,
			String password,
			int adminPort, 
			int serverPort,
			String server,
			String contextRoot,
			String command) throws Exception {

		if (serverIP == null) {
			throw new Exception(Messages.getString("RemoteServerManager.11")); //$NON-NLS-1$
		}

		if ((userName == null) || (password == null)) {
			throw new Exception(Messages.getString("RemoteServerManager.12")); //$NON-NLS-1$
		}

		if (!(adminPort > 0)) {
			throw new Exception(Messages.getString("RemoteServerManager.13")); //$NON-NLS-1$
		}

		if (command == null) {
			throw new Exception(Messages.getString("RemoteServerManager.14")); //$NON-NLS-1$
		}

		if (!(serverPort > 0)) {
			throw new Exception(Messages.getString("RemoteServerManager.15")); //$NON-NLS-1$
		}

		if (server == null) {
			server = DEFAULT_SERVER_NAME;
		}

		if (contextRoot == null) {
			contextRoot = DEFAULT_CONTEXT_ROOT;
		}

		if (protocol == null) {
			protocol = "http";//$NON-NLS-1$
		}

		URL url = new URL(protocol + "://" + serverIP + ":" + adminPort + "/" +  contextRoot);//$NON-NLS-1$ //$NON-NLS-2$

		HTTPConnection con = new HTTPConnection(url);
		NVPair[] params = { 
				new NVPair(USERNAME_PARAM, userName),
				new NVPair(PASSWORD_PARAM, hash(password, "SHA-256")),//$NON-NLS-1$
				new NVPair(COMMAND_PARAM, command),
				new NVPair(PORT_PARAM, String.valueOf(serverPort)), 
				new NVPair(SERVER_PARAM, server)
		};

		HTTPResponse resp = null;
		try {
			// url.getFile() supplies the path, such as "/AdminServlet", and params become the
			// query string. Only a ConnectException is turned into a message; other I/O exceptions
			// propagate unchanged.
			resp = con.Get(url.getFile(), params);
		} catch (ConnectException ce) {
			throw new Exception(Messages.getString("RemoteServerManager.21")); //$NON-NLS-1$
		}

		int statusCode = resp.getStatusCode();

		System.out.println(Messages.getString("RemoteServerManager.22") + statusCode); //$NON-NLS-1$

		if (statusCode >= 200 && statusCode < 300) {
			System.out.println(Messages.getString("RemoteServerManager.23")); //$NON-NLS-1$
		} else {
			// The reader is closed only on this path, after the whole body has been echoed line by
			// line.
			InputStreamReader reader = new InputStreamReader(resp.getInputStream());
			BufferedReader bufReader = new BufferedReader(reader);

			String line = null;
			while ((line = bufReader.readLine()) != null) {
				System.out.println(line);
			}
			bufReader.close();
			return false;
		}
		return true;
	}

	private static String hash(String input, String algorithm) throws Exception {
		byte [] byteinput = null;
		// The bytes come from the platform default charset, so the digest of a non-ASCII password
		// depends on that encoding.
		byteinput = input.getBytes();
		MessageDigest digest = MessageDigest.getInstance(algorithm);
		digest.reset();
		digest.update(byteinput);
		byteinput = digest.digest();
		return stringify(byteinput);
	}

	/**
	 * Gives two uppercase hex characters per byte, so a SHA-256 digest of 32 bytes becomes 64
	 * characters.
	 */
	private static String stringify( byte[] buf ) {
		StringBuffer sb = new StringBuffer( 2 * buf.length );
		for (int i = 0; i < buf.length; i++) {
			// Masking with 0xf0 before the shift keeps negative bytes from sign-extending. For
			// 0xFF (-1), h is 15 and l is 15, which gives "FF". For 0x3C, h is 3 and l is 12,
			// which gives "3C".
			int h = (buf[i] & 0xf0) >> 4;
			int l = buf[i] & 0x0f;
			sb.append ( (char) (h > 9 ? 'A' + h - 10 : '0' + h) );
			sb.append ( (char) (l>9 ? 'A' + l - 10 : '0' + l) );
		}
		return sb.toString();
	}

	public static void main(String[] args) throws Exception {
		// Sends a stop command to admin port 8985 and server port 8501, with the other arguments
		// taken from the message bundle.
		executeCommand (Messages.getString("RemoteServerManager.24"), //$NON-NLS-1$
				Messages.getString("RemoteServerManager.25"), //$NON-NLS-1$
				Messages.getString("RemoteServerManager.26"), //$NON-NLS-1$
				Messages.getString("RemoteServerManager.27"), //$NON-NLS-1$
				DEFAULT_PORT, 8501, 
				Messages.getString("RemoteServerManager.28"), //$NON-NLS-1$
				Messages.getString("RemoteServerManager.29"), //$NON-NLS-1$
				STOP_COMMAND);
	}
}
