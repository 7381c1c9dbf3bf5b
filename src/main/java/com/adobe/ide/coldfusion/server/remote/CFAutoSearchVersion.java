/*
 * Works out a ColdFusion version for a server by probing, but only when its home path is the empty
 * string and no version is stored yet. It picks a candidate list from whether an app server name
 * is set, then runs a "serverstatus" remote command once per candidate. It writes each candidate
 * into the server before its command. A stopped, started or wrong-type reply marks that candidate
 * as probable, and any other reply or an exception clears the version. A null reply ends probing
 * at once.
 */
package com.adobe.ide.coldfusion.server.remote;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.ide.coldfusion.server.core.CFServerInfo;
import com.adobe.ide.coldfusion.server.util.ServerConstants;
import com.adobe.ide.coldfusion.server.util.ServerUtils;

import java.util.ArrayList;

@SuppressWarnings("nls")
public class CFAutoSearchVersion {

	
	public  CFServerInfo server;

	public CFAutoSearchVersion(CFServerInfo srv) {
		server = srv;
	}
	
	public void autoFindVersion()
	{
		CFLanguageServerGateway.logInfo("Extracting Version Info for server "+ server.getServerName());
		String statusMsg = null;
		if(server == null )
			return;
		if(server.getSrvHome() != null && server.getSrvHome().equals("")) {
			
			String version = server.getCfVersion();
			// A version that is already stored is kept, and nothing is probed.
			if(version != null && !version.equals("")) {
				return;
			}
			
			ArrayList<String> versions = new ArrayList<String>();
			String probableVersion = null;
			
			// Version is not set, we need to check it. 
			if(server.getAppServerName() != null && !server.getAppServerName().equals("")) {
				versions.add("U9");
				versions.add("U7");
				versions.add("U5");
			} else {
				versions.add("9.0.x");
				versions.add("8.0.x");
				versions.add("7.0.x");
			}	
			
			// The loop does not stop at the first answer, so a later candidate that answers
			// replaces an earlier probable version.
			for(int i = 0 ; i < versions.size() ; i++) {
				
				// The candidate must be stored before the command is built, since the command
				// reads the server it is given.
				server.setCfVersion(versions.get(i));
				RunRemoteServerCommand remoteServerCommand = new RunRemoteServerCommand(server, "serverstatus",  versions.get(i), null);
				try {
					String msg = remoteServerCommand.runRemoteServerCommand(null);
					if(msg == null) // server not running, we can not detect version.
						break;
					else if( msg != null && (msg.equalsIgnoreCase(ServerConstants.SERVER_STATUS_STOPPED) || msg.equalsIgnoreCase(ServerConstants.SERVER_STATUS_STARTED) || msg.equalsIgnoreCase(ServerConstants.SERVER_WRONG_TYPE) )) {
						if(msg.equalsIgnoreCase(ServerConstants.SERVER_WRONG_TYPE))
								if( server.getAppServerName() == null ||	server.getAppServerName().equals("")) {
									server.setCfSrvCmd("multi");
								}
							// this version answered; remember it as a candidate
							probableVersion = versions.get(i);
							statusMsg = msg;
						} else {
							server.setCfVersion(null);
						}
				}
				catch(Exception e) {
					
					if(e.getLocalizedMessage() != null)
						ServerUtils.logException(e);
					server.setCfVersion(null);
				}
			}
			
			// If the loop ended with no version set but some candidate answered, that candidate is
			// used.
			if( ( server.getCfVersion() == null || server.getCfVersion() == "" )&& probableVersion != null ) {
				server.setCfVersion(probableVersion);
				
				if(statusMsg != null && statusMsg.equalsIgnoreCase("Wrong ServerName") ) {
					String srv_def = "cfusion";
					// An app server name that is empty (not null) gets "cfusion", and any other
					// value, null included, is copied as it is.
					if( server.getAppServerName() != null && server.getAppServerName().equals("")) {
						server.setCfSrvCmd(srv_def);
					} else {
						server.setCfSrvCmd(server.getAppServerName());
					}
				}
			}
		}
		return;
	}
	
	
}
