/*
 * Flags a server and each of its virtual hosts for a status refresh without contacting the server;
 * the refresh request flag makes CFServerOperationHandler.getServerState schedule a new status job
 * on its next call.
 */
package com.adobe.ide.coldfusion.server.operations;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.ide.coldfusion.server.core.CFServerInfo;
import com.adobe.ide.coldfusion.server.core.CFVirtualHostServer;
import com.adobe.ide.coldfusion.server.core.ICFServer;

import java.util.List;

public class CFRefreshServer {
	private CFServerInfo serverInfo;
	public CFRefreshServer(CFServerInfo server){
		this.serverInfo = server;
	}
	
	public void refresh(final ICFServer srv){
		CFLanguageServerGateway.logInfo("Refresh Server : " + serverInfo.getServerName());
		if(serverInfo == null)
			return;
		
		if(serverInfo==null ){
			return ;
		}
		serverInfo.setSrvRefreshOp(true);
		serverInfo.setRefreshReq(true);
		
		List<CFVirtualHostServer> vhs;
		vhs = serverInfo.getVirtualHosts();
		
		
		// A server with no virtual hosts returns once its own flags are set.
		if(vhs==null || vhs.size()==0)
			return; 
		for(int i=0;i<vhs.size();i++ ){
			CFVirtualHostServer temp=vhs.get(i);
			temp.setSrvRefreshOp(true);
		}
	}

}
