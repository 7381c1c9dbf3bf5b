package com.adobe.ide.coldfusion.server.interfaces;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Read-only view of a server that can be adapted to other types.
 */
public interface IAServer extends IAdaptable {

    /**
     * Returns this server's name.
     * 
     * @return the name of this server.
     */
    String getName();

    /**
     * Returns this server's description.
     * 
     * @return the description of this server
     */
    String getDescription();

    /**
     * Returns this server type's id.
     * 
     * @return the id of this server type
     */
    String getType();

    /**
     * Returns the host name for this server.
     * 
     * @return the host name of this server
     */
    String getHost();

    /**
     * Returns this server's port.
     * 
     * @return the port of this server
     */
    String getPort();

    /**
     * Returns this server's state.
     * 
     * @return this server's state
     */
    int getServerState();

}
