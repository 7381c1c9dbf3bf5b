/*
 * Static lookups of virtual hosts and their directories, resolved against server records held by
 * the CFServerManager singleton.
 */
package com.adobe.ide.coldfusion.server.core;

import com.adobe.ide.coldfusion.server.core.CFVirtualHostProperties.VirtualDirectory;
import com.adobe.ide.coldfusion.server.util.ServerUtils;

import java.util.ArrayList;
import java.util.List;

public class CFVirtualHostHelper {

	/**
	 * Splits a selection name into parent server and host name through ServerUtils, finds the
	 * parent and then matches the host; a null name or an unknown parent returns null.
	 */
	public static CFVirtualHostServer getVirtualHost(String srvName) {
		
		if(srvName == null)
			return null;
		
		CFVirtualHostServer vhSrv = null;
		String newSrvName = ServerUtils.getServerNameFromSelection(srvName);
		String VHName = ServerUtils.extractVHFromServerName(srvName);
		
		CFServerInfo srv = CFServerManager.getInstance().getServerInfo(newSrvName);
		
		if(srv == null)
			return null;
		
		vhSrv = getVirtualHost(srv, VHName);
	
		return vhSrv;
	}
	
	/**
	 * Returns the first virtual host whose properties name equals name exactly; a null name or a
	 * server with no hosts returns null. server must not be null.
	 */
	public static CFVirtualHostServer getVirtualHost(CFServerInfo server, String name) {
		
		if(name == null)
			return null;
		
		List<CFVirtualHostServer> virtualHosts = server.getVirtualHosts();
		
		if(virtualHosts == null || virtualHosts.size() == 0)
			return null;
		
		CFVirtualHostProperties props = null;
	
		for(int i = 0; i < virtualHosts.size(); i++)
		{
			props = virtualHosts.get(i).getProperties();			
			if(props != null && props.getName()!= null && props.getName().equals(name))
				 return virtualHosts.get(i);		
		}
		
		return null;
	}
	
	/**
	 * Returns the first directory whose alias equals alias; each listed directory is expected to
	 * have a non-null alias.
	 */
	public static VirtualDirectory getVirtualDirectory(CFVirtualHostProperties vhProps, String alias ) {
		
		if(alias == null || vhProps == null || vhProps.getVirtualDirectories() == null ||
				vhProps.getVirtualDirectories().size() == 0)
			return null;	
		
		VirtualDirectory vd = null;
		for(int i = 0; i < vhProps.getVirtualDirectories().size(); i++)
		{
			vd = vhProps.getVirtualDirectories().get(i);
			if(vd != null && vd.getAlias().equals(alias))
				return vd;			
		}
		
		return null;
	}
	
	/**
	 * Lists the properties of each virtual host in order, returning null rather than an empty list
	 * when there are none; srvName must resolve to a registered server.
	 */
	public static ArrayList<CFVirtualHostProperties> getVirtualHostProperties(String srvName) {
		
		ArrayList<CFVirtualHostProperties> VHProps = new ArrayList();
		CFServerInfo srv = CFServerManager.getInstance().getServerInfo(srvName);
		
		if(srv.getVirtualHosts() == null || srv.getVirtualHosts().size() == 0)
			return null;

		for(int i = 0; i <srv.getVirtualHosts().size(); i++)
			VHProps.add(srv.getVirtualHosts().get(i).getProperties());
		
		return VHProps;		
	}
}
