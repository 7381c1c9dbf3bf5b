/*
 * Builds the ColdFusion administrator page URL for a server, returning null when the server, its
 * port string or its host name is missing, or when the port is 0; the SSL flag picks https or
 * http.
 */
package com.adobe.ide.coldfusion.server.util1;

import com.adobe.ide.coldfusion.server.core.CFServerInfo;

public class CFAdminLaunch
{	
	private static String launchURL(CFServerInfo srv)
	{
		if(srv == null || srv.getWsPort() == null)
				return null;
	
		int port = Integer.parseInt(srv.getWsPort());
		if ( port == 0 ) 
		{
			return null;
		}			
		
		String host = srv.getHostName();
		if ( host == null )
			return null;
		
		
		String URL=null;
		
		if (srv.isSSLEnabled())
		{
			 if(srv.getContextRoot().equals(""))
				URL = "https://" + host + ":" + port + "/CFIDE/administrator/index.cfm";
			 else	
				URL = "https://" + host + ":"+ port + "/" + srv.getContextRoot() + "/CFIDE/administrator/index.cfm";
		}
		else
		{
		    if(srv.getContextRoot().equals(""))
				URL = "http://" + host + ":" + port + "/CFIDE/administrator/index.cfm";
			else
				URL = "http://" + host + ":"+ port + "/" + srv.getContextRoot() + "/CFIDE/administrator/index.cfm";
		}
		return URL;
		
	}
	

}
