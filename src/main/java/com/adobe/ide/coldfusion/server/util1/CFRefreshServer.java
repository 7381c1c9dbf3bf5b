/*
 * Flags a server for refresh: it looks up the server's info by name in the CFServerManager
 * singleton, sets both the refresh-operation and refresh-required flags, then sets the
 * refresh-operation flag on every virtual host.
 */
package com.adobe.ide.coldfusion.server.util1;

import com.adobe.ide.coldfusion.server.core.CFServerInfo;
import com.adobe.ide.coldfusion.server.core.CFServerManager;
import com.adobe.ide.coldfusion.server.core.CFVirtualHostServer;
import com.adobe.ide.coldfusion.server.core.ICFServer;

import java.util.List;

public class CFRefreshServer {

	public void refresh(ICFServer srv)
	{
		if (srv ==  null)
					return;
		CFServerManager.getInstance();
		CFServerInfo serv = CFServerManager.getInstance().getServerInfo(srv.getName());
		// A server the manager does not know is left untouched.
		if (serv == null) return;
			serv.setSrvRefreshOp(true);
			
			serv.setRefreshReq(true);
			List<CFVirtualHostServer> vhs = serv.getVirtualHosts();
			if(vhs == null || vhs.size() == 0) return;
			for (int i = 0; i < vhs.size() ; i++)
			{
				vhs.get(i).setSrvRefreshOp(true);
			}
				
			
	}
}
