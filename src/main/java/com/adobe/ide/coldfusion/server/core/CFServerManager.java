/*
 * Keeps the process-wide list of registered servers and manages how each one is added, looked up
 * and refreshed. The two loadServers methods feed the list: one wraps given records in CFBServer
 * objects and sends each to addServer, the other clears the list and has CFServerXMLParser read
 * the configuration again. addServer ignores duplicate names unless forced, then creates an RDS
 * entry, queries the server state, sets the command name, and either auto-starts the server or
 * runs settings-collection jobs that block until done. Name lookups fall back from a direct match
 * to a virtual host of a parent server, while listener notification and state refresh run
 * asynchronously through CompletableFuture.
 */
package com.adobe.ide.coldfusion.server.core;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.ide.coldfusion.common.util.PlatformUtil;
import com.adobe.ide.coldfusion.common.util.TestUtil;
import com.adobe.ide.coldfusion.server.bridge.CFLocalServerType;
import com.adobe.ide.coldfusion.server.bridge.CFRemoteServerType;
import com.adobe.ide.coldfusion.server.bridge.ICFServerType;
import com.adobe.ide.coldfusion.server.job.CFServerCollectSettingsJob;
import com.adobe.ide.coldfusion.server.operations.CFServerOperationHandler;
import com.adobe.ide.coldfusion.server.operations.ServerCmdUtils;
import com.adobe.ide.coldfusion.server.operations.ServerStatus;
import com.adobe.ide.coldfusion.server.store.CFServerXMLParser;
import com.adobe.ide.coldfusion.server.util.CFServerHelper;
import com.adobe.ide.coldfusion.server.util.CopyServerJars;
import com.adobe.ide.coldfusion.server.util.ServerUtils;
import com.adobe.rds.core.RDSServer;
import com.adobe.rds.core.RDSServerManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.Job;
import org.xml.sax.SAXException;

public class CFServerManager {
    private boolean ideStartUp = false;
    private boolean serverAdd = false;
    /**
     * Monitor used by getInstance to guard the one-time creation of the singleton.
     */
    private static String blockObj = "LOCK1234567890";
    /**
     * Becomes true once a configuration read finishes without an exception; loadServers(boolean)
     * skips reading while it is true unless forced.
     */
    private Boolean serversLoadedFromConfig = new Boolean(false);
    private static CFServerManager instance = null;
    /**
     * While false, every new registration in addServer runs CopyServerJars.copyJars; addServer
     * does not set it, only setServerCopyStatus does.
     */
    private boolean serverCopyStatus;
    /**
     * Registered servers in registration order; loadServers and addServer lock on this list while
     * changing it, and getServers hands out this same object.
     */
    private ArrayList<ICFServer> servers = new ArrayList();
    /**
     * Last error text shared across the class; callers assign it before DisplayErrorMessage logs
     * it.
     */
    private static String message = null;

    /**
     * Logs the shared message with the Messages.CFServerManager_1 prefix, so message must be set
     * first.
     */
    public static void DisplayErrorMessage() {
       CFLanguageServerGateway.logError(Messages.CFServerManager_1+" : "+ message);
    }

    private CFServerManager() {
    }

    /**
     * Double-checked creation: the outer null test skips locking once the manager exists, and the
     * inner test stops two threads that both saw null from building two managers.
     */
    public static CFServerManager getInstance() {
        if (instance == null) {
            synchronized (blockObj) {
                if (instance == null) {
                    instance = new CFServerManager();
                }

            }
        }

        return instance;
    }

    /**
     * Wraps each record in a CFBServer of local or remote type and registers it with settings
     * collection on. Remote records are skipped when TestUtil reports invalid. The outer
     * while(true) runs only once, because the inner loop drains the iterator and return follows.
     * Names already registered are ignored, since addServer is not forced here.
     */
    public void loadServers(List<CFServerInfo> servers) {
        Iterator iterator = servers.iterator();

        while (true) {
            while (iterator.hasNext()) {
                CFServerInfo serverInfo = (CFServerInfo) iterator.next();
                ICFServerType type = null;
                if (serverInfo.isLocal()) {
                    type = new CFLocalServerType();
                } else {
                    if (!TestUtil.getInstance().isValid()) {
                        continue;
                    }

                    type = new CFRemoteServerType();
                }

                CFBServer srv = new CFBServer(type, serverInfo);
                this.addServer(srv, true);
            }

            return;
        }
    }

    /**
     * Reads the configuration once, or again when forceLoad is true, and clears the list first so
     * a reload replaces entries instead of appending them. A missing file is ignored and leaves
     * the flag false, so the next call tries again. Parser and SAX errors log the corrupted-config
     * message, and other I/O errors log the server-config exception message.
     */
    public void loadServers(boolean forceLoad) {
        synchronized (this.serversLoadedFromConfig) {
            if (!this.serversLoadedFromConfig || forceLoad) {
                try {
                    CFServerXMLParser parser = new CFServerXMLParser();
                    if (this.servers != null) {
                        synchronized (this.servers) {
                            this.servers.clear();
                        }
                    }

                    parser.readServersFromConfig();
                    this.serversLoadedFromConfig = true;
                } catch (FileNotFoundException e) {
                } catch (ParserConfigurationException e) {
                    message = Messages.CFServerManager_corrupted_config;
        			DisplayErrorMessage();
                } catch (SAXException e) {
                    message = Messages.CFServerManager_corrupted_config;
        			DisplayErrorMessage();
                } catch (IOException e) {
                    message = Messages.CFServerManager_exception_serverConfig;
        			DisplayErrorMessage();
                }
            }

        }
    }

    /**
     * Maps the type from ServerCmdUtils to the stored command name: "standalone" gives
     * "coldfusion", "multi" gives "cfusion", "j2ee" gives the app server name and null clears it.
     * Any other type string leaves the current value in place.
     */
    private void setServerType(CFServerInfo server) {
        if (server == null) {
            return;
        }
        String type = ServerCmdUtils.getCFServerType(server);
        if (type == null) {
            server.setCfSrvCmd(null);
        } else if (type.equals("standalone")) {
            server.setCfSrvCmd("coldfusion");
        } else if (type.equals("multi")) {
            server.setCfSrvCmd("cfusion");
        } else if (type.equals("j2ee")) {
            server.setCfSrvCmd(server.getAppServerName());
        }
    }

    public void addServer(ICFServer server, boolean buildSettings) {
        this.addServer(server, buildSettings, false);
    }

    /**
     * Registers a wrapper whose record is non-null; a null server or list is logged and throws
     * IllegalArgumentException. If the name is already taken, an unforced call returns without
     * changes. A forced call puts the new record into the existing wrapper, flags it for refresh
     * and returns. Only a genuinely new entry goes on to jar copying, RDS creation, the state
     * query and the auto-start or settings step.
     */
    public void addServer(ICFServer server, boolean buildSettings, boolean forceModification) {
        if (server != null && this.servers != null) {
            if (!(server instanceof ICFServer)) {
                return;
            }

            ICFServer cfServer = server;
            CFServerInfo serverInfo = cfServer.getCFServer();
            CFLanguageServerGateway.logInfo("Adding server : "+serverInfo);
            if (serverInfo == null) {
                return;
            }

            // Links the record back to its wrapper before any later step reads it.
            serverInfo.setCFServer(cfServer);
            ICFServer modifyServer = null;
            synchronized (this.servers) {
                Iterator iterator = this.servers.iterator();

                while (iterator.hasNext()) {
                    ICFServer cfas = (ICFServer) iterator.next();
                    // Names are compared exactly here, with case, unlike getIServer, which ignores
                    // case on Windows.
                    if (!cfas.getName().equals(server.getName())) {
                        continue;
                    }

                    if (forceModification) {
                        cfas.setCFServer(server.getCFServer());
                        modifyServer = cfas;
                        break;
                    }
                    return;
                }

                // An edited entry is only flagged for refresh; it gets no new RDS entry or state
                // query.
                if (modifyServer != null) {
                    this.setServerChanged(modifyServer, ICFServerListener.SERVER_EDITED);
                    return;
                }
                CFLanguageServerGateway.logInfo("Server Added : "+server.getName());
                this.servers.add(server);
            }

            if (!this.serverCopyStatus) {
                CopyServerJars serverJars = new CopyServerJars();
                serverJars.copyJars();
            }

            // The RDS entry is keyed by the server's name, which editServer and UpdateServerAndRDS
            // later use to replace or remove it.
            CFServerHelper.createRDSServer(server.getName());
            serverInfo.setRefreshReq(true);
            CFServerOperationHandler serverOperationHandler = new CFServerOperationHandler();
           CFLanguageServerGateway. logInfo("Collecting Server State Info  : " + serverInfo.getServerName());
            serverOperationHandler.getServerState(serverInfo);
            CFLanguageServerGateway.logInfo(serverInfo.getServerName()+" Server Status  : "+serverInfo.getServerName()+" : "+CFServerInfo.serverStatusIntToString(serverInfo.getSrvStatus()));
            this.setServerType(serverInfo);
            // Auto-start servers get settings only when they are already running, through
            // autoStartServer; other servers get settings only when buildSettings is true.
            if (serverInfo.isAutoStart()) {
                this.autoStartServer(serverInfo, buildSettings);
            } else if (buildSettings) {
                this.getAdminSettings(serverInfo);
            }

            return;
        } else {
        	CFLanguageServerGateway.logError("Error while adding server. Server should not be null");
            throw new IllegalArgumentException("server should not be null");
        	
        }
    }

    /**
     * Allocates one slot for the server plus one per virtual host, with the server's job in slot
     * 0. Virtual-host jobs are packed forward, so any null results leave empty slots at the end.
     * Example: two virtual hosts give size 3; if the first returns null and the second a job, the
     * result is [serverJob, vh2Job, null]. A null record returns null.
     */
    public Job[] getAdminSettings(CFServerInfo srv) {
        if (srv == null) {
            return null;
        } else {
            List VHSrv = srv.getVirtualHosts();
            int size = 1;
            if (VHSrv != null && VHSrv.size() != 0) {
                size += VHSrv.size();
            }

            Job[] jobs = new Job[size];
            Job job = this.getAdminSettingForServer(srv);
            if (job != null) {
                jobs[0] = job;
            }

            if (VHSrv != null && VHSrv.size() != 0) {
                int count = 1;

                for (int i = 0; i < VHSrv.size(); ++i) {
                    job = this.getAdminSettingForServer((CFServerInfo) VHSrv.get(i));
                    if (job != null) {
                        jobs[count] = job;
                        ++count;
                    }
                }
            }

            return jobs;
        }
    }

    /**
     * Creates at most one settings job per record: a job already stored on the record is returned
     * without scheduling it again. Otherwise status code 2 chooses the "collecting" wording, the
     * job is stored before scheduling, and join blocks the caller until it ends. A result of
     * severity 4, the Eclipse IStatus.ERROR value, has its exception logged; an interrupt is
     * logged and the stored job is still returned.
     */
    private Job getAdminSettingForServer(CFServerInfo srv) {
        if (srv.getSrvSettingJob() == null) {
            String msg = null;
            if (srv.getSrvStatus() == 2) {
                msg = Messages.CFServerManager_collecting_message_part1 + srv.getServerName()
                        + Messages.CFServerManager_collecting_message_part2;
            } else {
                msg = Messages.CFServerManager_0 + srv.getServerName() + Messages.CFServerManager_3;
            }
            CFLanguageServerGateway.logInfo(msg);
            CFServerCollectSettingsJob srvJob = new CFServerCollectSettingsJob(msg, srv);
            srv.setSrvSettingJob(srvJob);
            srvJob.schedule();

            try {
                srvJob.join();
                if (srvJob.getResult().getSeverity() == 4) {
                	CFLanguageServerGateway.logException(srvJob.getResult().getException());
                }
            } catch (InterruptedException e) {
            	CFLanguageServerGateway.logException(e);
            }
        }

        return srv.getSrvSettingJob();
    }

    public void notifyServerListeners(CFServerInfo server, int operation) {
        this.notifyServerListeners(server, (String) null, operation);
    }

    /**
     * oldSrvName is not used. A new CFServerListener gets the event on a common-pool thread, so
     * this returns before the listener runs, and the caller never sees the future or its
     * exceptions.
     */
    public void notifyServerListeners(final CFServerInfo server, String oldSrvName, final int operation) {

    	CompletableFuture.supplyAsync( () -> {
    		new CFServerListener().serverChanged(server, operation);
    		return null;
    	});
    }

    /**
     * Decides on the ServerStatus string. "stopped" runs the start operation but collects no
     * settings. "started" collects settings when buildSettings is true. Null or any other status
     * does nothing.
     */
    private void autoStartServer(CFServerInfo server, boolean buildSettings) {
        if (server == null) {
            return;
        } else {
            ServerStatus serverStatus = new ServerStatus(server);
            String statusMsg = serverStatus.getServerStatus(false);
            if (statusMsg != null && statusMsg.equals("stopped")) {
                CFServerOperationHandler serverOperationHandler = new CFServerOperationHandler();
                serverOperationHandler.runOperation(server, "start");
                ICFServer srv = null;

                for (int i = 0; i < this.servers.size(); ++i) {
                    srv = this.servers.get(i);
                    if (srv.getName().equals(server.getServerName())) {
                        return;
                    }
                }

                return;
            }

            if (statusMsg != null && statusMsg.equals("started")) {
                if (buildSettings) {
                    this.getAdminSettings(server);
                }
            }
        }
    }

    /**
     * Swaps the RDS entry under the old name for one under the new server's name; the server list
     * itself is not touched here.
     */
    public void editServer(ICFServer newSrv, String srvName) throws CoreException {
        if (newSrv != null && srvName != null) {
            RDSServerManager.removeInternalServer(RDSServerManager.getServer(srvName));
            CFServerHelper.createRDSServer(newSrv.getName());
        } else {
            throw new IllegalArgumentException("server should not be null");
        }
    }

    /**
     * Queries the state on a common-pool thread and discards the result, so the caller returns at
     * once.
     */
    public void refresh(final CFServerInfo serverInfo) {
        
    	CompletableFuture.supplyAsync( () -> {
    		CFServerOperationHandler serverOperationHandler = new CFServerOperationHandler();
    		return serverOperationHandler.getServerState(serverInfo);
    	});
    	
    }

    /**
     * Removes the RDS entry first, then registers the server unforced, with settings collection.
     */
    public void UpdateServerAndRDS(ICFServer srv, String rdsSrvName) {
        CFServerHelper.removeRDSServer(rdsSrvName);
        this.addServer(srv, true);
    }

    /**
     * Marks the record for refresh on every event except SERVER_REMOVE; listeners are not
     * notified.
     */
    public void setServerChanged(ICFServer srv, int eventType) {
        if (!(srv instanceof ICFServer)) {
            return;
        }

        ICFServer cfServer = srv;
        CFServerInfo serverInfo = cfServer.getCFServer();
        if (eventType != ICFServerListener.SERVER_REMOVE) {
            serverInfo.setRefreshReq(true);
        }

    }

    /**
     * Linear search that returns the first match. On Windows both names are lowercased unless the
     * entry's record is a built-in Tomcat server, so there "MyServer" finds "myserver". A null
     * name or an empty list returns null.
     */
    public ICFServer getIServer(String serverName) {
        if (serverName == null) {
            return null;
        } else {
            String srvName = null;
            if (this.servers == null || this.servers != null && this.servers.isEmpty()) {
                return null;
            } else {
                for (int i = 0; i < this.servers.size(); ++i) {
                    srvName = this.servers.get(i).getName();
                    boolean isCaseSensitiveAppServer = false;
                    if (this.servers.get(i) instanceof ICFServer) {
                        CFServerInfo serverInfo = this.servers.get(i).getCFServer();
                        isCaseSensitiveAppServer = serverInfo.isBuiltInTomcat();
                    }

                    String tmpServerName = serverName;
                    if (PlatformUtil.isWindowsOS() && !isCaseSensitiveAppServer) {
                        srvName = srvName.toLowerCase();
                        tmpServerName = serverName.toLowerCase();
                    }

                    if (srvName.equals(tmpServerName)) {
                        return this.servers.get(i);
                    }
                }

                return null;
            }
        }
    }

    /**
     * Tries a registered name first, then the virtual-host form: it extracts the host name and the
     * parent server name, resolves the parent recursively and asks CFVirtualHostHelper for the
     * host.
     */
    public CFServerInfo getServerInfo(String serverName) {
        ICFServer server = this.getIServer(serverName);
        if (server == null) {
            String VHName = ServerUtils.extractVHFromServerName(serverName);
            if (VHName == null) {
                return null;
            } else {
                String parentSrvName = ServerUtils.getServerNameFromSelection(serverName);
                // Requiring the parent name to differ from the input keeps the recursion from
                // calling itself with the same name forever.
                if (parentSrvName != null && !parentSrvName.equals("") && !parentSrvName.equals(serverName)) {
                    CFServerInfo srvInfo = this.getServerInfo(parentSrvName);
                    if (srvInfo == null) {
                        return null;
                    } else {
                        return CFVirtualHostHelper.getVirtualHost(srvInfo, VHName);
                    }
                } else {
                    return null;
                }
            }
        } else {
            return server.getCFServer();
        }
    }

    /**
     * Returns the live list, so changes made through it skip addServer's checks and locking.
     */
    public ArrayList<ICFServer> getServers() {
        return this.servers;
    }

    /**
     * Each top-level record is followed by its virtual hosts when they are requested. Example: A
     * with hosts a1 and a2, then B, gives [A, a1, a2, B] with true and [A, B] with false.
     */
    public ArrayList<CFServerInfo> getServerInfos(boolean includeVirtualHosts) {
        ArrayList<CFServerInfo> result = new ArrayList();
        if (this.servers.size() == 0) {
        }

        for (int i = 0; i < this.servers.size(); ++i) {
            ICFServer server = this.servers.get(i);
            CFServerInfo cfSrv = server.getCFServer();
            if (server instanceof ICFServer) {
                result.add(cfSrv);
            }

            List<CFVirtualHostServer> virtualHosts = cfSrv.getVirtualHosts();
            if (includeVirtualHosts && virtualHosts != null && virtualHosts.size() != 0) {
                result.addAll(virtualHosts);
            }
        }

        return result;
    }

    /**
     * Collects settings for each server and its virtual hosts one after another; each job blocks,
     * so the waits add up, and records that already have a job reuse it.
     */
    public void buildServerSettings() {
        if (this.servers.size() == 0) {
            return;
        } else {
            for (int i = 0; i < this.servers.size(); ++i) {
                CFServerInfo srv = this.getServerInfo(this.servers.get(i).getName());
                this.getAdminSettings(srv);
            }

        }
    }

    /**
     * Returns RDS entries whose description matches no registered server name exactly. Entries
     * with a null or empty description are skipped. When nothing is left it returns null, not an
     * empty list. Example: RDS descriptions "dev" and "qa" with "dev" registered give [qa].
     */
    public ArrayList getAvailableRDSServer() {
        Vector rdsServers = RDSServerManager.getServerVector();
        ArrayList<CFServerInfo> cfServers = this.getServerInfos(false);
        ArrayList<RDSServer> availSrv = new ArrayList();
        if (rdsServers != null && rdsServers.size() != 0) {
            for (int i = 0; i < rdsServers.size(); ++i) {
                boolean found = false;
                RDSServer rdsServer = (RDSServer) rdsServers.get(i);
                if (rdsServer != null && rdsServer.getDescription() != null && !rdsServer.getDescription().equals("")) {
                    if (cfServers != null && cfServers.size() != 0) {
                        for (int j = 0; j < cfServers.size(); ++j) {
                            if (cfServers.get(j).getServerName().equals(rdsServer.getDescription())) {
                                found = true;
                                break;
                            }
                        }

                        if (!found) {
                            availSrv.add(rdsServer);
                        }
                    } else {
                        availSrv.add(rdsServer);
                    }
                }
            }

            if (availSrv.size() == 0) {
                return null;
            } else {
                return availSrv;
            }
        } else {
            return null;
        }
    }

    public boolean isIDEStartUp() {
        return this.ideStartUp;
    }

    public void setIDEStartUp(boolean ide_startup) {
        this.ideStartUp = ide_startup;
    }

    public boolean isServerAdd() {
        return this.serverAdd;
    }

    public void setServerAdd(boolean server_add) {
        this.serverAdd = server_add;
    }

    public boolean isServerCopyStatus() {
        return this.serverCopyStatus;
    }

    public synchronized void setServerCopyStatus(boolean serverCopyStatus) {
        this.serverCopyStatus = serverCopyStatus;
    }

  
    /**
     * Builds a fixed local-host record on port 8500 with RDS credentials and registers it through
     * loadServers(List), which runs the full addServer sequence.
     */
    public static void instantiateTestServer() {
        CFServerInfo info = new CFServerInfo();
        info.setHostName("localhost"); 
        info.setWsPort("8500");  
        info.setAppServer("CF+Tomcat Bundle");
        info.srvHome="C:\\Users\\Administrator\\Perforce\\devuser_workspace\\depot\\ColdFusion\\cf_main\\cfusion";
        info.setServerName("localhost");
        info.setRdsUserName("rdsuser");
        info.setRdsPassWord("<RDS_PASSWORD>");  
        CFServerManager.getInstance().loadServers(Arrays.asList(info));
    }

	/**
	 * Refreshes the named servers in order and logs each new state. It stops at the first unknown
	 * name, so names after it are not refreshed, and only CFBServer entries are refreshed.
	 */
	public void refreshServers(List<String> servers) {
		for(String server: servers) {
			ICFServer iCFServer = CFServerManager.getInstance().getIServer(server);
			if (iCFServer == null) {
				return;	
			}
            if (iCFServer instanceof CFBServer) {
            	((CFBServer)iCFServer).refresh();
        	   int z = iCFServer.getServerState();
        	   CFLanguageServerGateway.logInfo("After Refresh Server Status :"+iCFServer.getHostname() +" state :"+CFServerInfo.serverStatusIntToString(z));           
            }
		}
	}
}
