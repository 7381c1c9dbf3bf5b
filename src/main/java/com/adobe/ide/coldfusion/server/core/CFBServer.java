/*
 * Adapts one CFServerInfo record to the ICFServer interface. Name, host, description and port are
 * read from that record. Start, stop, restart, refresh and state queries each build a fresh
 * operation object around the record and return its result. The record is set through the
 * two-argument constructor or setCFServer; with the single-argument constructor it stays null
 * until setCFServer is called, and every accessor but getCFServerType dereferences it.
 */
package com.adobe.ide.coldfusion.server.core;

import com.adobe.ide.coldfusion.server.bridge.ICFServerType;
import com.adobe.ide.coldfusion.server.operations.CFRefreshServer;
import com.adobe.ide.coldfusion.server.operations.CFRestartServer;
import com.adobe.ide.coldfusion.server.operations.CFServerOperationHandler;
import com.adobe.ide.coldfusion.server.util.ServerUtils;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CFBServer implements ICFServer {
    protected CFServerInfo serverInfo;

    /**
     * Leaves serverInfo null; the type argument is ignored.
     */
    public CFBServer(ICFServerType type) {
    }

    /**
     * The server type is not stored; only the info record is kept.
     */
    public CFBServer(ICFServerType cfLocalServerType, CFServerInfo serverInfo) {
        setCFServer(serverInfo);
    }

    public CFServerInfo getCFServer() {
        return serverInfo;
    }

    public void setCFServer(CFServerInfo srv) {
        serverInfo = srv;
    }

    public String getDescription() {
        return serverInfo.getServerDesc();
    }

    /**
     * Returns the same text as getDescription.
     */
    public String getConfigurationDescription() {
        return serverInfo.getServerDesc();
    }

    public IStatus restart() {
        CFRestartServer restartServer = new CFRestartServer(serverInfo);
        return restartServer.restartServer();
    }

    public void refresh() {
        CFRefreshServer refreshServer = new CFRefreshServer(serverInfo);
        refreshServer.refresh(this);
    }

    public IStatus start() {
        CFServerOperationHandler serverOperationHandler = new CFServerOperationHandler();
        // The operation is named by a plain string: start here, stop in stop().
        return serverOperationHandler.runOperation(serverInfo, "start");
    }

    public IStatus stop() {
        CFServerOperationHandler serverOperationHandler = new CFServerOperationHandler();
        return serverOperationHandler.runOperation(serverInfo, "stop");
    }

    public IPath getDocumentRoot() {
        return null;
    }

    public String getHost() {
        return serverInfo.getHostName();
    }

    public String getHostname() {
        return serverInfo.getHostName();
    }

    public int getPort() {
        int port = 0;
        try {
            // wsPort holds the port as text, e.g. 8500 parses to 8500, while an empty, null or
            // non-numeric value logs an error to the server console and yields 0.
            port = Integer.parseInt(serverInfo.getWsPort());
        } catch (NumberFormatException e) {
            ServerUtils.logConsole(serverInfo, Messages.CFLocalServer_error_getPort);
            port = 0;
        }
        return port;
    }

    public String getName() {
        return serverInfo.getServerName();
    }

    /**
     * This and canModifyInStoppedStateOnly return CANCEL_STATUS whatever the server.
     */
    public IStatus askStopBeforeDelete() {
        return Status.CANCEL_STATUS;
    }

    public boolean suppliesStatistics() {
        return false;
    }

    public IStatus canModifyInStoppedStateOnly() {
        return Status.CANCEL_STATUS;
    }

    public int getServerState() {
        CFServerOperationHandler serverOperationHandler = new CFServerOperationHandler();
        return serverOperationHandler.getServerState(serverInfo);
    }

    // -1: no server, 0: local, 1: remote
    public int getCFServerType() {
        // The only method that tolerates a missing record, reporting UNKNOWN_SERVER_TYPE instead
        // of throwing.
        if (serverInfo == null) {
            return UNKNOWN_SERVER_TYPE;
        } else if (serverInfo.isLocal()) {
            return LOCAL_SERVER_TYPE;
        } else {
            return REMOTE_SERVER_TYPE;
        }
    }
}
