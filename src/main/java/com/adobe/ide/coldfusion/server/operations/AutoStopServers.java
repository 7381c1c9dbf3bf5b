/*
 * Runs the stop command for every local server that is flagged for auto-stop and is currently
 * running, one server at a time. Each stop runs on its own worker thread. The worker drains the
 * command's output, then probes the JNDI port and logs an error if the server still does not
 * report stopped. The calling thread joins each worker before moving on, so stops never overlap.
 */
package com.adobe.ide.coldfusion.server.operations;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.ide.coldfusion.server.core.CFServerInfo;
import com.adobe.ide.coldfusion.server.core.CFServerManager;
import com.adobe.ide.coldfusion.server.util.ServerConstants;
import com.adobe.ide.coldfusion.server.util.ServerUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class AutoStopServers
{
	public AutoStopServers()
	{
	}


	public void stopServers(){
		ArrayList<CFServerInfo> servers = CFServerManager.getInstance().getServerInfos(false);
		if(servers==null)
			return;
		for(int i=0;i< servers.size();i++){
			final CFServerInfo srv = servers.get(i);
				 
			if(srv==null || !srv.isAutoStop())
				continue;
			
			int status = srv.getSrvStatus();
			
			// 2: server is running
			if(status==2 && srv.isLocal()){
	            final CFServerInfo server = srv;
	            Thread t = new Thread(new Runnable() {
					public void run() {

						String[] cmd = null;
						ProcessBuilder builder = null;
						// Service-installed servers are stopped through the service form of the
						// command, and all others through the plain stop command.
						if(server.isUseService()){
							cmd = ServerCmdUtils.getExecCmdForService(server, "stop");
						}else{
							cmd =ServerCmdUtils.getExecCommand(server,"stop");
						}
						builder = new ProcessBuilder(cmd);
						try{
							Process process = builder.start();
							InputStream is = process.getInputStream();
							process.getErrorStream();
							InputStreamReader isr = null;
							isr = new InputStreamReader(is);
							BufferedReader br = new BufferedReader(isr);
							// Reading to end of stream keeps the child from blocking on a full
							// output pipe, and it waits until the command closes its output before
							// the port check runs.
							String line = br.readLine();
							while (line != null) {
								line = br.readLine();
							}
							String serverStatus = server.checkJNDIPort();
							if(!serverStatus.equals(ServerConstants.SERVER_STATUS_STOPPED)){
								ServerUtils.logError(Messages.getString("AutoStopServers.0")+server.getServerName()+Messages.getString("AutoStopServers.1"));
							}
						}
						catch(IOException e){
							CFLanguageServerGateway.logException(e);
						}
					}
	            });
			    t.start();
			    try{
			    	// Joining makes the stops sequential; an interrupt is ignored and the loop
			    	// goes on to the next server.
			    	t.join();
			    }
			    catch(Exception e){
			    	
			    }
			}
		}
	
	}
}
