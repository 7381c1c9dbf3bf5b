/*
 * Holds the localized user-facing strings of the server plugin as public static fields. Eclipse
 * NLS fills these fields by reflection from the messages properties bundle when the class is first
 * initialized. Each field receives the value of the bundle key with the same name, so renaming a
 * field means renaming its key as well. The jobs read these fields directly, concatenate some of
 * them, and match one against exception text.
 */
package com.adobe.ide.coldfusion.server.core;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the properties bundle, resolved through this class's loader; NLS also looks for
     * locale-specific variants of it.
     */
    private static final String bundleName = "com.adobe.ide.coldfusion.server.core.messages"; //$NON-NLS-1$

    /**
     * Fields must stay public, static and non-final for NLS to assign them; a field with no
     * matching key gets a placeholder text naming the key and the bundle instead of a translation.
     */
    public static String CF_JRUN_SERVER_STARTED;

    public static String CF_CONSOLE_MESSAGE;

    public static String CF_JRUN_SERVER_FILECOPY_ERROR;

    public static String CF_JRUN_SERVER_STARTING;

    public static String CF_JRUN_SERVER_STOPPING;

    public static String CF_JRUN_SERVER_WRONG_SERVERNAME;

    public static String CF_DESC;
    
    public static String WS_NOT_RUNNING;

    public static String CFLocalServer_error_getPort;

    public static String CFLocalServerOperation_1;

    public static String CFLocalServerStatus_0;

    public static String CFServer_NOT_RUNNING;

    public static String CFServer_ALREADY_RUNNING;

    public static String CFServer_noWS_msg;

    public static String CFServer_NSPortInUse_error;

    public static String CFServer_srvStatus_Label;

    /**
     * Message of the INFO status that each completed CFServerStatusJob returns.
     */
    public static String CFServer_srv_status;

    public static String CFServer_STARTING;

    public static String CFServer_STOPPING;

    public static String CFServer_WSPortInUse_error;

    public static String CFServerHelper_0;

    public static String CFServerHelper_1;

    public static String CFServerHelper_noRDS;

    public static String CFServerManager_0;

    public static String CFServerManager_1;

    public static String CFServerManager_2;

    public static String CFServerManager_COPY_JARS;

    public static String CFServerManager_collecting_message_part1;

    public static String CFServerManager_collecting_message_part2;

    public static String CFServerManager_corrupted_config;

    public static String CFValidateDocRoot_0;

    public static String CFValidateDocRoot_1;

    public static String CFValidateDocRoot_2;

    public static String CFValidateDocRoot_5;

    public static String CopyFile_0;

    public static String CopyFile_1;

    public static String CopyFile_errorCopy_label;

    public static String CopyFile_pluginFolder_error;

    public static String CopyFile_resolvePath_error;

    public static String CopyFile_resolvingPath_error;

    public static String ServerStatus_0;

    public static String CFJobListener_error_resolveHost;

    public static String CFJobListener_error_gettingStatus;

    public static String CFJobListener_SERVER_STARTED;

    public static String CFJobListener_srvIntr_msg_part1;

    public static String CFJobListener_srvIntr_msg_part2;

    public static String CFServerStatusByHTTPRequest_error_Srv_Resp;

    public static String CFServerStatusByHTTPRequest_error_CreateURL;

    public static String CFServerStatusByHTTPRequest_inCorrect_SrvInfo;

    public static String CFServerStatusByHTTPRequest_UnSupp_Protocol;

    public static String CFServerStatusByHTTPRequest_0;

    public static String CFServerStatusByHTTPRequest_errorSrv_Part1;

    public static String CFServerStatusByHTTPRequest_errorSrv_Part2;

    /**
     * Logged when the collect-settings job gives up after its retries and returns a cancel status.
     */
    public static String CFServerCollectSettingsJob_srvStarting_msg;

    /**
     * CFServerCollectSettingsJob searches exception messages for this text to decide that RDS
     * isn't up yet and retry, so the check only succeeds when this exact text occurs in the
     * message the server reports.
     */
    public static String CFServerCollectSettingsJob_noWebAPP_error;

    public static String CFServerCollectSettingsJob_useChache_msg;

    public static String CFServerCollectSettingsJob_srvConnect_error;

    /**
     * Logged as a warning by the collect-settings job when the RDS test produced no exception
     * message.
     */
    public static String CFServerCollectSettingsJob_srvAvail_msg;

    public static String CFRemoteServerCmd_0;

    public static String ServerCmdUtils_6;

    public static String ServerCmdUtils_8;

    public static String ServerCmdUtils_9;

    public static String ServerCmdUtils_10;

    public static String ServerCmdUtils_11;

    public static String ServerCmdUtils_12;

    public static String ServerCmdUtils_13;

    /**
     * Printed first, followed by the reason text and then the exception message, on the first
     * retryable RDS failure.
     */
    public static String CFServerHelper_error_ConnectRDS;

    public static String CFServerHelper_error_ConnectRDS_reason;

    public static String CFServerHelper_error_fetchMap;

    public static String CFServerHelper_error_LogDir;

    public static String CFServerHelper_error_getDS;

    public static String CFServerHelper_error_getPK;

    public static String CFServerHelper_error_getFK;

    public static String CFJobManager_error_msg;

    public static String CFJobManager_error_queryService;

    public static String CFJobManager_service_notExist;

    public static String CFJobManager_errorSrv_1;

    public static String CFJobManager_errorSrv_2;

    public static String CFJobManager_error_getHost;

    public static String CFJobManager_error_oper;

    public static String CFJobManager_0;

    public static String CFJobManager_2;

    public static String CFJobManager_3;

    public static String CFJobManager_4;

    public static String CFJobManager_20;

    public static String CFServerManager_collecting_msg_part1;

    public static String CFServerManager_collecting_msg_part2;

    public static String CFServerManager_collecting_msg_part3;
    
    public static String NOJNDI;
    
    public static String CFServerManager_exception_serverConfig;
    
    public static String CFServerManager_3;
    
   /**
    * Message of the ERROR status CFServerStatusJob returns when it was built without a server.
    */
   public static String CFServerStatusJob_0;

    public static String CFServerOperationHandler_0;

    public static String CFServerOperationHandler_1;

    public static String CFServerOperationHandler_2;

    public static String CFServerOperationHandler_3;

    public static String CFServerOperationHandler_4;

    public static String CFServerOperationHandler_5;

    public static String CFServerOperationHandler_6;

    public static String CFServerOperationHandler_8;

    public static String CFServerStatusByHTTPRequest_errorSrv_1;

    public static String CFServerStatusByHTTPRequest_errorSrv_2;

    static {
        // initialize resource bundle
        NLS.initializeMessages(bundleName, Messages.class);
    }

    /**
     * Private, so the class serves only as a holder of static fields.
     */
    private Messages() {
    }
}
