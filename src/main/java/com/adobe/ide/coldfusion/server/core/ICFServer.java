package com.adobe.ide.coldfusion.server.core;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;

/**
 * Common contract for a CF server that the IDE can start, stop and query.
 */
public interface ICFServer {

    /**
     * Values returned by getCFServerType.
     */
    public static final int UNKNOWN_SERVER_TYPE = -1;
    public static final int LOCAL_SERVER_TYPE = 0;
    public static final int REMOTE_SERVER_TYPE = 1;

    /**
     * Gets the server to which this hosted server corresponds
     */
    public CFServerInfo getCFServer();

    /**
     * Sets the server to which this hosted server corresponds
     * 
     * @param cfServer the CFServerInfo
     */
    public void setCFServer(CFServerInfo cfServer);

    /**
     * returns an user friendly description of this cf server.
     */
    public String getDescription();
    
    /**
     * restart this cfserver
     */
    public IStatus restart();
    
    /**
     * start this cf server
     */
    public IStatus start();
    
    /**
     * stop this cf server
     */
    public IStatus stop();
    
    /**
     * returns the document root of this server
     */
    public IPath getDocumentRoot();
    
    /**
     * returns the hostname on which this server is running
     */
    public String getHostname();
    
    /**
     * returns the port where the default site accepts requests for this server.
     */
    public int getPort();
       
    /**
     * returns the name of this server 
     */
    public String getName();
    
    /**
     * returns the status of this server
     */
    public int getServerState();
    
    /**
     * returns the type of this cf server
     * LOCAL_SERVER_TYPE, REMOTE_SERVER_TYPE or UNKNOWN_SERVER_TYPE
     */
    public int getCFServerType();
    
}
