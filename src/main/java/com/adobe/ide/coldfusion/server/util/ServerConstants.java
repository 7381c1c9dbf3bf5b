/*
 * Shared static constants for server commands, status labels, server kinds, service state codes
 * and supported release versions.
 */
package com.adobe.ide.coldfusion.server.util;

/**
 * Misc Server Constants
 */
public class ServerConstants {
    
    /**
     * Command words for starting, stopping, restarting and querying a server.
     */
    public static final String SERVER_CMD_START = "start";
    public static final String SERVER_CMD_STOP = "stop";
    public static final String SERVER_CMD_RESTART = "restart";
    public static final String SERVER_CMD_GET_STATUS = "status";
    
    /* Server Status strings */
    public static String SERVER_STATUS_STOPPED = "Stopped";
    public static String SERVER_STATUS_STARTED = "Started";
    public static String SERVER_STATUS_RUNNING = "Running";
    public static String SERVER_STATUS_STARTING = "Starting";
    public static String SERVER_STATUS_STOPPING = "Stopping";
    public static String SERVER_STATUS_UNKNOWN = "Unknown";
    public static String SERVER_WRONG_TYPE = "Wrong ServerName";

    
    
    /* Supported types of ColdFusion Servers */
    public static final String SERVER_STANDALONE_TYPE = "standalone";
    public static final String SERVER_MULTI_TYPE = "multi";
    public static final String SERVER_J2EE_TYPE = "j2ee";
    public static final String SERVER_REMOTE_TYPE = "remote";
    public static final String SERVER_LOCAL_TYPE = "local";

    /* types of ColdFusion Server commands */
    public static final String SERVER_STANDALONE_SERVERCMD = "coldfusion";
    /**
     * The standalone value is the literal that ServerUtils.getDebugPort compares against to look
     * for jvm.config under runtime/bin instead of bin.
     */
    public static final String SERVER_MULTI_SERVERCMD = "cfusion";
    
    /* Different Types to represent the status of the server */
    public static final int SERVICE_STARTED = 1;
    public static final int SERVICE_STARTING = 2;
    public static final int SERVICE_STOPPED = 3;
    public static final int SERVICE_STOPPING = 4;
    /**
     * Negative codes mean no service state was obtained; the positive codes 1 to 4 name actual
     * states.
     */
    public static final int SERVICE_CANNOT_QUERY = -1;    
    public static final int SERVICE_NOT_EXIST = -2;
    public static final int MONITOR_CANCEL = -3;
    
    /**
     * Integer kind codes, separate from the string type names above.
     */
    public static final int SERVER_JRUN_TYPE = 1;
    public static final int SERVER_OTHER_TYPE = 0;
    
    /**
     * Messages.getString returns one fixed value for every key, so these three labels all hold the
     * same string.
     */
    public static final String SERVER_JRUN = Messages.getString("ServerConstants.0"); //$NON-NLS-1$
    public static final String SERVER_OTHER = Messages.getString("ServerConstants.1"); //$NON-NLS-1$
    public static final String SERVER_BUILTIN_TOMCAT = Messages.getString("ServerConstants.2"); //$NON-NLS-1$

    /* <----------- Release Specific constants ------------> */
    public static final String CURRENT_SERVER_CODE_NAME = "Zeus";

    public static final String CF10_SERVER_VERSION = "10.0";
    public static final String CF11_SERVER_VERSION = "11.0";
    public static final String CF2016_SERVER_VERSION = "2016";
    public static final String CF2018_SERVER_VERSION = "2018";

    public static final String[] PRE_CF10_SERVER_VERSIONS = { "9.0.x", "8.0.x", "7.0.2" };
    /**
     * The later versions reuse the version constants above, so changing one of them also changes
     * its entry here.
     */
    public static final String[] POST_CF10_SERVER_VERSIONS = { CF10_SERVER_VERSION, CF11_SERVER_VERSION ,CF2016_SERVER_VERSION,CF2018_SERVER_VERSION };
}
