/*
 * Mutable holder for one virtual host's settings (owning server record, name, address, port,
 * location, SSL flag) plus an ordered list of alias-to-location virtual directories that is
 * created when the first one is added.
 */
package com.adobe.ide.coldfusion.server.core;

import java.util.ArrayList;

public class CFVirtualHostProperties {
	private CFServerInfo server;
	private String name;
	private String address;
	private String port;
	private String location;
	private boolean isSSL;
	/**
	 * Null until createVirtualDirectory or the setter supplies a list, so readers must allow for
	 * null.
	 */
	private ArrayList<VirtualDirectory> virtualDirectories;

	public CFVirtualHostProperties(CFServerInfo server, String name, String address, String port, String location, boolean isSSL)
	{
		this.server = server;
		this.name = name;
		this.address = address;
		this.port = port;
		this.location = location;
		this.isSSL = isSSL;
	}
	
	public CFVirtualHostProperties()
	{
		
	}
	
	public ArrayList<VirtualDirectory> getVirtualDirectories() {
		return virtualDirectories;
	}

	/**
	 * Takes a raw list and stores it as given; its elements are expected to be VirtualDirectory,
	 * and the getter returns this same list.
	 */
	public void setVirtualDirectories(ArrayList virtualDirectories) {
		this.virtualDirectories = virtualDirectories;
	}

	/**
	 * Inner, non-static class, so every directory belongs to an enclosing properties object;
	 * createVirtualDirectory builds them.
	 */
	public class VirtualDirectory{
		String alias;
		String location;
		
		public VirtualDirectory(String alias, String location){
			this.alias = alias;
			this.location = location;
		}

		public String getAlias() {
			return alias;
		}		

		public String getVDLocation() {
			return location;
		}			
	}

	/**
	 * Appends without checking for an existing alias, so duplicates can build up, and
	 * removeVirtualDirectory then drops only the first of them.
	 */
	public void createVirtualDirectory(String alias, String loc) {
	   	VirtualDirectory vd = new VirtualDirectory(alias, loc);	

		if(virtualDirectories == null)		
			virtualDirectories = new ArrayList<VirtualDirectory>();
		 
		virtualDirectories.add(vd);			
		
	}
	
	/**
	 * Removes at most one entry, the first whose alias equals alias; entries with a null alias
	 * never match.
	 */
	public void removeVirtualDirectory(String alias) {
		
		if(virtualDirectories == null  || virtualDirectories.size() == 0)
			return;
		
		VirtualDirectory dir;
		for(int i = 0; i< virtualDirectories.size(); i++)
		{
			dir = virtualDirectories.get(i);
				
			if(dir.getAlias() != null && dir.getAlias().equals(alias))
			{
				virtualDirectories.remove(i);
				break;
			}
		}
	}
	
	public void setServer(CFServerInfo server) {
		this.server = server;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * A null or empty port becomes "80"; the full constructor stores its port argument without
	 * this default.
	 */
	public void setPort(String port) {
		if(port == null || port.equals(""))
			port = "80";
		
		this.port = port;
	}

	public void setLocation(String location) {
		this.location = location;
	}			
	
	public CFServerInfo getServer() {
		return server;
	}

	public String getName() {
		return name;
	}


	public String getAddress() {
		return address;
	}


	public String getPort() {
		return port;
	}

	
	public String getLocation() {
		return location;
	}

	public boolean isSSL() {
		return isSSL;
	}

	public void setSSL(boolean isSSL) {
		this.isSSL = isSSL;
	}
	
}
