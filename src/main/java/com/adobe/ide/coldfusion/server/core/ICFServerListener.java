package com.adobe.ide.coldfusion.server.core;

/***
 * This interface provides way to get the sever datachange event.
 */
public interface ICFServerListener 
{
	/**
	 * Event ids passed to serverChanged as eventID.
	 */
	public static final int SERVER_ADD = 1;
    public static final int SERVER_REMOVE = 2;
    public static final int SERVER_EDITED = 3;
    public static final int SERVER_REFRESH = 4;
    
	/***
     * Implemented by the class which listen for adding/removing/editing server
     *"changed" call when a server is removed, added, edited etc.
     */
    public void serverChanged (CFServerInfo serverInfo,int eventID);
   
}
