package com.adobe.ide.coldfusion.server.interfaces;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Describes a server type: its id, capabilities and whether it has a configuration.
 */
public interface IAServerType extends IAdaptable {

    /**
     * Returns this server type's id.
     * 
     * @return the id of this server type
     */
    public String getId();

    /**
     * Returns this server type's name.
     * 
     * @return the name of this server type
     */
    String getName();

    /**
     * Returns this server type's category.
     * 
     * @return the category of this server type
     */
    String getCategory();

    /**
     * Returns this server type's description.
     * 
     * @return the description of this server type
     */
    String getDescription();

    /**
     * Returns true if the given launch mode is supported for this server type.
     * 
     * @param mode the launch mode
     * @return true if this server type supports the given launch mode
     */
    boolean supportsLaunchMode(String mode);

    /**
     * Returns true if the given restart launch mode is supported for this server type.
     * 
     * @param mode the launch mode
     * @return true if this server type supports the given launch mode
     */
    boolean supportsRestart(String mode);

    /**
     * Returns true if the server type supports publishing to the server.
     * 
     * @return <code>true</code> if the server can be published to
     */
    boolean supportsPublish();

    /**
     * Returns true if the server type is external.
     * 
     * @return <code>true</code> if the server is external
     */
    boolean isExternal();

    /**
     * Returns true if the server type has a server configuration.
     * 
     * @return <code>true</code> if the server has a configuration
     */
    boolean hasServerConfiguration();
}
