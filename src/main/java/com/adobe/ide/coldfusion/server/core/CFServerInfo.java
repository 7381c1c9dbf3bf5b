package com.adobe.ide.coldfusion.server.core;

import com.adobe.editor.contribution.IServerInfo;
import com.adobe.ide.coldfusion.common.util.PlatformUtil;
import com.adobe.ide.coldfusion.server.job.CFServerCollectSettingsJob;
import com.adobe.ide.coldfusion.server.store.CFParseJNDIPort;
import com.adobe.ide.coldfusion.server.util.ServerConstants;
import com.adobe.rds.core.RDSServer;
import com.adobe.rds.core.RDSServerManager;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.runtime.jobs.Job;

public class CFServerInfo implements IServerInfo
{

	// ColdFusion Server Instance name
	public String serverName;

	// Description about the server
	public String serverDesc;

	// Application Server type like built in, jrun etc.
	public String appServer = ServerConstants.SERVER_BUILTIN_TOMCAT;

	// This is the default server name created inside jrun server like jrun-cf70
	public String appServerName ;

	// Host name of the server
	public String hostName;

	// JNDI port
	public String jndiPort;

	// Coldfusion server version
	private String cfVersion;

	// ColdFusion server home like /opt/coldfusion80. This is the parent of
	// WEB-INF location
	public String srvHome;

	// Coldfusion server bin directory location
	private String cfSrvCmd;

	// Document root of the server
	private String docRoot;

	// Web server port
	public String wsPort;

	// Browser username
	private String userName;

	// Browser password
	private String passWord;

	private boolean isAutoStart, isAutoStop;

	// RDS username
	private String rdsUserName;

	// RDS password
	private String rdsPassWord;

	private boolean isSSLEnabled;

	// Context root of the server
	private String contextRoot;

	private Hashtable<String, String> adminMapping;
	private HashMap<String, String>  urlMapping;

	private Vector<HashMap> debugMappings;

	// JDBC and ODBC datasource
	private ArrayList<String> dataSources;

	// Custom tag mappings
	private Hashtable<String, String> mappingCFCs;
	private Hashtable<String, String> mappingCFIs;

	// Flag whether local or remote server
	private boolean isLocal;

	// This is the admin server name
	private String adminSrvName;

	// Admin server context root
	private String adminSrvCtxRoot;

	//use Window Service
	private boolean useService;

	private String errorMessage;

	private List<CFVirtualHostServer> virtualHosts;

	//If server configuration files has multiple log path then the log of this
	// variable will be used.
	private String logPath;

	private boolean isRefreshReq = false;

	private transient Job srvStartingJob, srvStoppingJob;

	private transient CFServerCollectSettingsJob srvSettingJob;

	/**
	 * A server is refreshed by a queued Job. During this, the server variable for
	 * the servers may get updated. But since these variables are used in
	 * different places, care should be taken to use in a thread safe method
	 * otherwise, they might start giving an effect as if a null was used
	 */
	private boolean srvRefreshOp;
	private boolean srvStartOp;

	private boolean statusJobRunning;

	private String[] customTagPaths;

	private boolean isDefaultLocal = false;

	//Server status flags: started or stopped, both cleared when unknown.
	private boolean started;
	private boolean stopped;

	private int srvStatus;

	public CFServerCollectSettingsJob getSrvSettingJob()
	{
		return srvSettingJob;
	}

	public int getSrvStatus()
	{
		return this.srvStatus;
	}

	/**
	 * Maps status codes 1 to 4 to starting, started, stopping and stopped. Any other value gives
	 * unknown.
	 */
	public static String serverStatusIntToString(int status) {
		switch (status) {
		case 1:
			return ServerConstants.SERVER_STATUS_STARTING;
		case 2:
			return ServerConstants.SERVER_STATUS_STARTED;
		case 3:
			return ServerConstants.SERVER_STATUS_STOPPING;
		case 4:
			return ServerConstants.SERVER_STATUS_STOPPED;
		default:
			break;
		}
		return ServerConstants.SERVER_STATUS_UNKNOWN;
	}

	public void setSrvStatus(int srvStatus)
	{
		this.srvStatus = srvStatus;
	}

	/**
	 * started and stopped are always set as a pair, and are never both true.
	 */
	public void setServerStopped()
	{
		started = false;
		stopped = true;
	}

	public void setServerStarted()
	{
		started = true;
		stopped = false;
	}

	public void clearServerStatus()
	{
		started = false;
		stopped = false;
	}

	private boolean isServiceRunning;

	private String srvStatusMsg = null;

	/**
	 * String fields start as empty strings rather than null, so the getters called by
	 * copyServerInfo and generateURL return "" until they are set. appServer defaults to the
	 * built-in Tomcat.
	 */
	public CFServerInfo()
	{
		serverName = serverDesc = hostName = jndiPort = cfVersion = srvHome
				= docRoot = wsPort = userName = passWord = "";
		appServer = ServerConstants.SERVER_BUILTIN_TOMCAT;
		contextRoot = appServerName = rdsPassWord = rdsUserName = "";

		debugMappings = null;
		isLocal = true;
		isAutoStart = isAutoStop = isSSLEnabled = useService = false;
	}

	/**
	 * Copy constructor for copying server object. 
	 * The isLocal variable is set from the given flag instead of the source server.
	 * Sometimes this object is used for getting properties and not for a server.
	 * @param srv
	 * @param isLocal
	 */
	public CFServerInfo(CFServerInfo srv, boolean isLocal) {
		// Copies first, then overrides isLocal, because copyServerInfo also copies the source's
		// isLocal.
		this.copyServerInfo(srv);
		this.isLocal = isLocal;
	}

	/**
	 * Copies a server. It doesn't copy the status flags and the cfSrvCmd field.
	 * @param srv
	 */
	public void copyServerInfo(CFServerInfo srv)
	{
		this.serverName = srv.getServerName();
		this.serverDesc = srv.getServerDesc();
		this.appServer = srv.getAppServer();
		this.hostName = srv.getHostName();
		this.jndiPort = srv.getJndiPort();
		this.cfVersion = srv.getCfVersion();
		this.srvHome = srv.getSrvHome();
		this.docRoot = srv.getDocRoot();
		this.wsPort = srv.getWsPort();
		this.userName = srv.getUserName();
		this.passWord = srv.getPassWord();
		this.contextRoot = srv.getContextRoot();
		this.appServerName = srv.getAppServerName();
		this.rdsPassWord = srv.getRdsPassWord();
		this.rdsUserName = srv.getRdsUserName();

		this.debugMappings = srv.getDebugMappings();
		this.urlMapping = srv.getUrlMapping();
		this.virtualHosts = srv.getVirtualHosts();

		this.isLocal = srv.isLocal();
		this.isAutoStart = srv.isAutoStart();
		this.isAutoStop = srv.isAutoStop();
		this.isSSLEnabled = srv.isSSLEnabled();
		this.useService = srv.isUseService();
		this.customTagPaths = srv.customTagPaths;
		this.adminSrvName = srv.getAdminSrvName();
		this.adminSrvCtxRoot = srv.getAdminSrvCtxRoot();
	}

	public List<CFVirtualHostServer> getVirtualHosts() {
		return virtualHosts;
	}

	public void setVirtualHostServer(List<CFVirtualHostServer> virtualHosts) {
		this.virtualHosts = virtualHosts;
	}

	/**
	 * @param srvRefreshOp the srvRefreshOp to set
	 */
	public void setSrvRefreshOp(boolean srvRefreshOp)
	{
		this.srvRefreshOp = srvRefreshOp;
	}

	public boolean isSrvRefreshOp()
	{
		return srvRefreshOp;
	}

	/**
	 * @return the started
	 */
	@Override
	public boolean isServerStarted()
	{
		return started;
	}

	/**
	 * @return the stopped
	 */
	public boolean isServerStopped()
	{
		return stopped;
	}

	/**
	 * @param srvStartingJob the srvStartingJob to set
	 */
	public void setSrvStartingJob(Job srvStartingJob)
	{
		this.srvStartingJob = srvStartingJob;
	}

	/**
	 * @return the srvStartingJob
	 */
	public Job getSrvStartingJob()
	{
		return srvStartingJob;
	}

	/**
	 * @param srvStoppingJob the srvStoppingJob to set
	 */
	public void setSrvStoppingJob(Job srvStoppingJob)
	{
		this.srvStoppingJob = srvStoppingJob;
	}

	/**
	 * @return the srvStoppingJob
	 */
	public Job getSrvStoppingJob()
	{
		return srvStoppingJob;
	}

	public void setSrvSettingJob(CFServerCollectSettingsJob srvSettingJob)
	{
		this.srvSettingJob = srvSettingJob;
	}

	/**
	 * @return the isServiceRunning
	 */
	public boolean isServiceRunning()
	{
		return isServiceRunning;
	}

	/**
	 * @param isdefaultlocal
	 *            set whether this is the default local server
	 */
	public void setIsDefaultLocal(boolean isdefaultlocal)
	{
		isDefaultLocal = isdefaultlocal;
	}

	/**
	 * @return the isDefaultLocal
	 */
	public boolean getDefaultLocal()
	{
		return isDefaultLocal;
	}

	/**
	 * @param isServiceRunning
	 *            set whether ColdFusion is running on windows system as a
	 *            service
	 */
	public void setServiceRunning(boolean isServiceRunning)
	{
		// The default local server is never marked as running as a service, whatever value is
		// passed in.
		if (isDefaultLocal)
			this.isServiceRunning = false;
		else
			this.isServiceRunning = isServiceRunning;
	}

	/**
	 * @return the errorMessage
	 */
	public String getErrorMessage()
	{
		return errorMessage;
	}

	/**
	 * @param errorMessage
	 *            set error message to show user the cause of error
	 */
	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	/**
	 * Used to make sure that status job is not added in the queue again while a refresh is already going on
	 * @param statusJobRunning
	 */
	public void setStatusJobRunning(boolean statusJobRunning)
	{
		this.statusJobRunning = statusJobRunning;
	}

	/**
	 * @return whether the status job is running
	 */
	public boolean getStatusJobRunning()
	{
		return statusJobRunning;
	}

	public void updateServer(CFServerInfo newSrv)
	{
		copyServerInfo(newSrv);
	}

	private ICFServer cfServer;

	public ICFServer getCFServer() {
		return cfServer;
	}

	public void setCFServer(ICFServer cfServer) {
		this.cfServer = cfServer;
	}

	public String getSrvStatusMsg() {
		return srvStatusMsg;
	}

	public void setSrvStatusMsg(String srvStatusMsg) {
		this.srvStatusMsg = srvStatusMsg;
	}

	public boolean isRefreshReq() {
		return isRefreshReq;
	}

	public void setRefreshReq(boolean isRefreshReq) {
		this.isRefreshReq = isRefreshReq;
	}

	public String checkJNDIPort()
	{
		boolean statusRunning = false;
		boolean isUnknownHostException = false;
		try
		{
			// A non-numeric port throws NumberFormatException, which is not caught here, so the
			// finally block's return reports "stopped" instead of propagating the exception.
			int port = Integer.parseInt(this.getJndiPort());
			if (port == 0)
			{
				return Messages.NOJNDI;
			}

			// The JNDI port counts as up if a plain TCP connect succeeds. Any other IOException,
			// such as a refused connection, reports stopped.
			Socket s = new Socket(this.getHostName(), port);
			s.close();
			statusRunning = true;
		}
		catch (UnknownHostException e)
		{
			isUnknownHostException = true;
		}
		catch (IOException e)
		{
		}
		finally
		{
			// The returns in finally decide the result in every case and swallow any exception
			// thrown in the try block.
			if (isUnknownHostException)
				return ServerConstants.SERVER_STATUS_UNKNOWN;
			if (statusRunning)
				return ServerConstants.SERVER_STATUS_STARTED;
			else
				return ServerConstants.SERVER_STATUS_STOPPED;
		}
	}

	public boolean isJRunServer()
	{
		String serverName = this.getAppServer();
		// A null app server counts as JRun, and the comparison ignores case, unlike
		// isCFBundledAppServer.
		if (serverName != null && !serverName.equalsIgnoreCase(ServerConstants.SERVER_JRUN))
			return false;
		else
			return true;
	}

	public boolean isCFBundledAppServer()
	{
		String serverName = this.getAppServer();
		// Exact, case-sensitive comparison against JRun or the built-in Tomcat. Null gives false.
		if (serverName != null
				&& (serverName.equals(ServerConstants.SERVER_JRUN) || 
						serverName.equals(ServerConstants.SERVER_BUILTIN_TOMCAT)))
			return true;
		else
			return false;
	}

	/**
	 * @return the srvStartOp flag
	 */
	public boolean isSrvStartOp()
	{
		return srvStartOp;
	}

	/**
	 * @param srvStartOp the srvStartOp flag to set
	 */
	public void setSrvStartOp(boolean srvStartOp)
	{
		this.srvStartOp = srvStartOp;
	}

	public RDSServer getRDSServer()
	{
		return RDSServerManager.getServerFromDescription(getServerName());
	}

	public String getServerHost()
	{
		return this.getHostName();
	}

	public boolean isLocal()
	{
		return isLocal;
	}

	public void setLocal(boolean isLocal)
	{
		this.isLocal = isLocal;
	}

	public String getLogPath() {
		return logPath;
	}

	public void setLogPath(String logPath) {
		this.logPath = logPath;
	}

	/**
	 * @return the appServer
	 */
	public String getAppServer()
	{
		return appServer;
	}

	/**
	 * @param appServer
	 *            the appServer to set
	 */
	public void setAppServer(String appServer)
	{
		this.appServer = appServer;
	}

	/**
	 * @return the appServerName
	 */
	public String getAppServerName()
	{
		return appServerName;
	}

	/**
	 * @param appServerName
	 *            the appServerName to set
	 */
	public void setAppServerName(String appServerName)
	{
		this.appServerName = appServerName;
	}

	/**
	 * @return the hostName
	 */
	public String getHostName()
	{
		return hostName;
	}

	/**
	 * @param hostName
	 *            the hostName to set
	 */
	public void setHostName(String hostName)
	{
		this.hostName = hostName;
	}

	/**
	 * @return the jndiPort if available else finds the jndi port
	 */
	public String getJndiPort()
	{
		// Loads the port lazily from the server's configuration under srvHome when it is empty or
		// null, and caches it. copyServerInfo and checkJNDIPort both call this getter, so either
		// can trigger the parse.
		if (jndiPort == null || jndiPort.equals(""))
		{
			CFParseJNDIPort jndi = new CFParseJNDIPort(getSrvHome(),
					getAppServerName());
			jndiPort = jndi.getJNDIPort();
		}

		return jndiPort;
	}

	/**
	 * @param jndiPort
	 *            the jndiPort to set
	 */
	public void setJndiPort(String jndiPort)
	{
		this.jndiPort = jndiPort;
	}

	/**
	 * @return the wsPort
	 */
	public String getWsPort()
	{
		return wsPort;
	}

	/**
	 * @param wsPort
	 *            the wsPort to set
	 */
	public void setWsPort(String wsPort)
	{
		this.wsPort = wsPort;
	}

	/**
	 * @return the serverName
	 */
	@Override
	public String getServerName()
	{
		return serverName;
	}

	/**
	 * @param serverName
	 *            the serverName to set
	 */
	public void setServerName(String serverName)
	{
		this.serverName = serverName;
	}

	/**
	 * @return the serverDesc
	 */
	public String getServerDesc()
	{
		return serverDesc;
	}

	/**
	 * @param serverDesc
	 *            the serverDesc to set
	 */
	public void setServerDesc(String serverDesc)
	{
		this.serverDesc = serverDesc;
	}

	/**
	 * @return the srvHome
	 */
	@Override
	public String getSrvHome()
	{
		return srvHome;
	}

	/**
	 * @param srvHome
	 *            the srvHome to set
	 */
	public void setSrvHome(String srvHome)
	{
		this.srvHome = srvHome;
	}

	/**
	 * @return the cfVersion
	 */
	public String getCfVersion()
	{
		return cfVersion;
	}

	/**
	 * @param cfVersion
	 *            the cfVersion to set
	 */
	public void setCfVersion(String cfVersion)
	{
		this.cfVersion = cfVersion;
	}

	/**
	 * @return the cfSrvCmd
	 */
	public String getCfSrvCmd()
	{
		return this.cfSrvCmd;
	}

	/**
	 * @param cfSrvCmd
	 *            the cfSrvCmd to set
	 */
	public void setCfSrvCmd(String cfSrvCmd)
	{
		this.cfSrvCmd = cfSrvCmd;
	}

	/**
	 * @return the isAutoStart
	 */
	public boolean isAutoStart()
	{
		return isAutoStart;
	}

	/**
	 * @param isAutoStart
	 *            the isAutoStart to set
	 */
	public void setAutoStart(boolean isAutoStart)
	{
		this.isAutoStart = isAutoStart;
	}

	/**
	 * @return the isAutoStop
	 */
	public boolean isAutoStop()
	{
		return isAutoStop;
	}

	/**
	 * @param isAutoStop
	 *            the isAutoStop to set
	 */
	public void setAutoStop(boolean isAutoStop)
	{
		this.isAutoStop = isAutoStop;
	}

	/**
	 * @return the userName
	 */
	public String getUserName()
	{
		return userName;
	}

	/**
	 * @param userName
	 *            the userName to set
	 */
	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	/**
	 * @return the passWord
	 */
	public String getPassWord()
	{
		return passWord;
	}

	/**
	 * @param passWord
	 *            the passWord to set
	 */
	public void setPassWord(String passWord)
	{
		this.passWord = passWord;
	}

	/**
	 * @return the rdsUserName
	 */
	public String getRdsUserName()
	{
		return rdsUserName;
	}

	/**
	 * @param rdsUserName
	 *            the rdsUserName to set
	 */
	public void setRdsUserName(String rdsUserName)
	{
		this.rdsUserName = rdsUserName;
	}

	/**
	 * @return the rdsPassWord
	 */
	public String getRdsPassWord()
	{
		return rdsPassWord;
	}

	/**
	 * @param rdsPassWord
	 *            the rdsPassWord to set
	 */
	public void setRdsPassWord(String rdsPassWord)
	{
		this.rdsPassWord = rdsPassWord;
	}

	/**
	 * @return the isSSLEnabled
	 */
	public boolean isSSLEnabled()
	{
		return isSSLEnabled;
	}

	/**
	 * @param isSSLEnabled
	 *            the isSSLEnabled to set
	 */
	public void setSSLEnabled(boolean isSSLEnabled)
	{
		this.isSSLEnabled = isSSLEnabled;
	}

	public Hashtable<String, String>  getVirtualMapping()
	{
		return virtualMapping;
	}

	public void setVirtualMapping(Hashtable<String, String>  virtualMapping)
	{
		this.virtualMapping = virtualMapping;
	}

	/**
	 * @return the adminMapping
	 */
	public Hashtable<String, String> getAdminMapping()
	{
		return adminMapping;
	}

	/**
	 * @param adminMapping
	 *            the adminMapping to set
	 */
	public void setAdminMapping(Hashtable<String, String>  adminMapping)
	{
		this.adminMapping = adminMapping;
	}

	private Hashtable<String, String>  virtualMapping;

	/**
	 * @return mappings for debugger to work
	 */
	public Vector<HashMap> getDebugMappings()
	{
		return debugMappings;
	}

	/**
	 * @param debugMappings
	 *            the debugger mappings to set
	 */
	public void setDebugMappings(Vector<HashMap> debugMappings)
	{
		this.debugMappings= debugMappings;
	}

	/**
	 *	@return the dataSources if not available it returns null
	 */
	@Override
	public ArrayList<String> getDataSources()
	{
		return dataSources;
	}

	/**
	 * @param dataSources
	 *            the dataSources to set
	 */
	public void setDataSources(ArrayList<String> dataSources)
	{
		this.dataSources = dataSources;
	}

	/**
	 * @return the mappingCFCs if not available it returns null
	 */
	@Override
	public Hashtable<String, String>  getMappingCFCs()
	{
		return mappingCFCs;
	}

	/**
	 * @param mappingCFCs
	 *            the mappingCFCs to set
	 */
	public void setMappingCFCs(Hashtable<String, String>  mappingCFCs)
	{
		this.mappingCFCs= mappingCFCs;
	}

	/**
	 * @return the mappingCFIs if not available it returns null
	 */
	@Override
	public Hashtable<String, String>  getMappingCFIs()
	{
		return mappingCFIs;
	}

	/**
	 * @param mappingCFIs
	 *            the mappingCFIs to set
	 */
	public void setMappingCFIs(Hashtable<String, String>  mappingCFIs)
	{
		this.mappingCFIs= mappingCFIs;
	}

	/**
	 * @return the docRoot
	 */
	@Override
	public String getDocRoot()
	{
		return docRoot;
	}

	/**
	 * @param docRoot
	 *            the docRoot to set
	 */
	public void setDocRoot(String docRoot)
	{
		this.docRoot= docRoot;
	}

	/**
	 * @return the contextRoot
	 */
	@Override
	public String getContextRoot()
	{
		return contextRoot;
	}

	/**
	 * @param contextRoot
	 *            the contextRoot to set
	 */
	public void setContextRoot(String contextRoot)
	{
		this.contextRoot = contextRoot;
	}

	/**
	 * @return useService
	 */
	public boolean isUseService()
	{
		return useService;
	}

	/**
	 * @param useService
	 *            the useService
	 */
	public void setUseService(boolean useService)
	{
		this.useService = useService;
	}

	public void setCustomeTagPath(String[] customtagPaths)
	{
		this.customTagPaths = customtagPaths;
	}

	public String[] getCustomeTagPaths()
	{
		return customTagPaths;
	}

	/**
	 * Checks whether the server is a JRUN server
	 */
	public boolean isJRun()
	{

		// A null or blank app server is treated as JRun.
		if (appServer != null && !appServer.trim().equals("")
				&& !appServer.equalsIgnoreCase(ServerConstants.SERVER_JRUN))
			return false;
		else
			return true;
	}

	/**
	 * Checks whether server is a built in Tomcat server
	 */
	public boolean isBuiltInTomcat()
	{

		if (appServer != null && appServer.equalsIgnoreCase(ServerConstants.SERVER_BUILTIN_TOMCAT))
			return true;
		else
			return false;
	}

	public HashMap<String, String> getUrlMapping() {
		return urlMapping;
	}

	public void setUrlMapping(HashMap<String, String> urlMapping) {
		this.urlMapping = urlMapping;
	}

	/**
	 * Builds a fresh virtual host list and points each property object back at this server. A null
	 * or empty input keeps the existing list.
	 */
	public void updateVirtualHostInfo(List<CFVirtualHostProperties> virtualHostProps) {
		if (virtualHostProps != null && virtualHostProps.size() != 0) {
			CFVirtualHostServer srv;
			ArrayList<CFVirtualHostServer> virtualHostServers = new ArrayList<CFVirtualHostServer>();

			for (int i = 0; i < virtualHostProps.size(); i++) {
				virtualHostProps.get(i).setServer(this);
				srv = new CFVirtualHostServer(this, virtualHostProps.get(i));
				virtualHostServers.add(srv);
			}
			setVirtualHostServer(virtualHostServers);
		}
	}

	/**
	 * Tries the explicit URL mappings first and falls back to docRoot or the debug mappings only
	 * when no mapping matches.
	 */
	public String resolveURL(String localPath) {
		String resultUrl = null;
		resultUrl = resolveURLWithURLPrefix(localPath);
		if (resultUrl != null) {
			return resultUrl;
		}
		resultUrl = resolveURLWithServerInfo(localPath);
		return resultUrl;
	}

	/**
	 * Finds a URL for a local file from urlMapping: the entry with the longest local path that
	 * contains the file supplies the prefix, and the rest of the file path is appended to it. Returns null when
	 * no mapping is set, the map is empty or no entry matches.
	 */
	protected String resolveURLWithURLPrefix(String filePath) {
		if(this.getUrlMapping() == null || this.getUrlMapping().size() == 0) {
			return null;
		} else {
			boolean found = false;
			String localPath = null;
			String urlPrefix = null;
			Iterator it = this.getUrlMapping().entrySet().iterator();
			while(it.hasNext()) {
				Map.Entry e = (Map.Entry)it.next();
				String key = (String)e.getKey();
				if(key != null && PlatformUtil.isFileInDirectory(filePath, key)) {
					found = true;
					// The matching entry with the longest local path is the most specific one.
					if (localPath == null || localPath.length() < key.length()) {
						localPath = key;
						urlPrefix = (String)e.getValue();
					}
				}
			}

			// localPath holds the key of the most specific matched entry, or null when no entry
			// matched.
			if (!found || localPath == null || urlPrefix == null)
				return null;

			String relativeURL = null;

			// Find relative path between file local path and urlmapping local path
			filePath = filePath.replace('\\', '/');
			// The substring is cut at the length of the mapping key, so the key and the file path
			// need the same separators and prefix. For example, key "C:/web" and file
			// "C:\web\a\b.cfm" give "/a/b.cfm".
			relativeURL = filePath.substring(localPath.length());
			// Adds a slash only when neither side has one. If the prefix already ends with "/" and
			// the relative part starts with "/", the URL gets a double slash.
			if (!urlPrefix.endsWith("/") && !relativeURL.startsWith("/"))
				relativeURL = "/"+relativeURL;
			return urlPrefix + relativeURL;
		}
	}

	/**
	 * Walks the debug mappings, each a map with "CLIENT_VIEW" and "SERVER_VIEW" entries. Entries
	 * missing either key are skipped. location and docRoot are expected to be normalised already:
	 * forward slashes, and lowercase on Windows when the server is not the built-in Tomcat.
	 */
	protected String getRelativeURIFromMappings(String docRoot, Vector<HashMap> serverMappings,
			String location)
	{
		if (serverMappings == null || location == null || docRoot == null
				|| serverMappings.size() == 0)
		{
			return null;
		}
		String relativePath = null;
		StringBuffer relativeURI = new StringBuffer();
		String serverViewPath;
		String clientViewPath;

		Object clientViewObj;
		Object serverViewObj;
		for (int i = 0; i < serverMappings.size(); i++)
		{
			Map maps = (Map)serverMappings.get(i);
			clientViewObj = maps.get("CLIENT_VIEW");
			serverViewObj = maps.get("SERVER_VIEW");
			if (clientViewObj == null || serverViewObj == null)
				continue;

			clientViewPath = clientViewObj.toString();
			serverViewPath = serverViewObj.toString();

			if (PlatformUtil.isWindowsOS() && !isBuiltInTomcat())
			{
				// Windows does not diffrentiate
				// file URI like CFQUERY.CFM, cfquery.cfm or Cfquery.cfm
				clientViewPath = clientViewPath.toLowerCase();
			}

			// All URL's are in Unix 
			clientViewPath = clientViewPath.replace('\\', '/');

			// For example, client view "c:/proj" and location "c:/proj/x/y.cfm" give the relative
			// path "/x/y.cfm".
			if(PlatformUtil.isPathInFolder(location, clientViewPath)) {
				relativePath = location.substring(clientViewPath.length(),location.length());
			} else {
				relativePath = null;
			}

			if (relativePath != null)
			{
				serverViewPath = serverViewPath.replace('\\', '/');
				if (PlatformUtil.isWindowsOS() && !isBuiltInTomcat())
				{
					//lowercase the string on Windows
					//	Windows does not diffrentiate
					// file URI like CFQUERY.CFM, cfquery.cfm or Cfquery.cfm
					serverViewPath = serverViewPath.toLowerCase();
				}

				// The mapped server path is either under docRoot or above it. The URI is built
				// from the part of the server path that lies below docRoot, followed by the
				// relative path.
				if (serverViewPath.length() >= docRoot.length())
				{
					// mapped path is a subpath of docroot
					if(PlatformUtil.isPathInFolder(serverViewPath, docRoot))
					{
						relativeURI.append(serverViewPath.substring(docRoot.length(), serverViewPath.length()));

						//Insert a "/" in URI if required
						if (!relativeURI.toString().endsWith("/") && !relativePath.startsWith("/"))
							relativeURI.append("/");

						relativeURI.append(relativePath);
						// Returns at the first mapping that resolves fully. relativeURI is only
						// appended to on this path, so it never carries text over from an earlier
						// mapping.
						return relativeURI.toString();
					} else {
						relativePath = null;
					}
				}
				else
				{
					//docroot is a subpath of mapped path
					if(docRoot.startsWith(serverViewPath))
					{
						// Here docRoot lies deeper than the mapped server path. The file must sit
						// under the remaining subPath, which is then stripped. For example, server
						// "/srv", docRoot "/srv/www" and relative "/www/a.cfm" give subPath "/www"
						// and result "/a.cfm".
						String subPath = docRoot.substring(serverViewPath.length());
						if(relativePath == null || !relativePath.startsWith(subPath))
						{
							relativePath = null;
						} else {
							int remaining = docRoot.length() - serverViewPath.length();
							relativePath = relativePath.substring(remaining);
						}
					}
				}
			}
		}
		// When no mapping returns early, the result is whatever the last mapping with a matching
		// client view left behind: a docRoot-relative path from the deeper-docRoot branch, or
		// null.
		return relativePath;
	}

	/**
	 * Turns a local file path into a server URL. On Windows, unless the server is the built-in
	 * Tomcat, both paths are lowercased so matching ignores case. Everything is converted to
	 * forward slashes before comparing.
	 */
	protected String resolveURLWithServerInfo(String location) {
		String docRoot = this.getDocRoot();
		String relativeURL = null;
		if (docRoot == null || docRoot.equals(""))
			return null;

		if (location == null || location.equals(""))
			return null;

		StringBuffer relativeURI = new StringBuffer();
		if (PlatformUtil.isWindowsOS() && !isBuiltInTomcat())
		{
			location = location.toLowerCase();
			docRoot = docRoot.toLowerCase();
		}
		location = location.replace('\\', '/');
		docRoot = docRoot.replace('\\', '/');

		Vector<HashMap> serverMappings = getDebugMappings();
		// With no debug mappings, the file must lie directly under docRoot. For example, docRoot
		// "c:/www" and location "c:/www/app/i.cfm" give "/app/i.cfm".
		if (serverMappings == null || (serverMappings.size() == 0))
		{
			if (docRoot == null || 
					docRoot.equals("") || 
					location == null || 
					location.equals(""))
			{
				return null;
			}

			String fullPath = location;
			fullPath = fullPath.replace('\\', '/');
			if (PlatformUtil.isPathInFolder(fullPath, docRoot))
			{
				relativeURI.append(fullPath.substring(docRoot.length()));
				relativeURL = relativeURI.toString();
			}
		}
		else
		{
			//There may be more than one mappings which map to the same location
			relativeURL = getRelativeURIFromMappings(docRoot, serverMappings, location);
		}

		if(relativeURL == null) {
			return null;
		}

		return generateURL(relativeURL);		
	}

	public String urlToFilePath(String url) {
		// generateURL never returns null, so this check never triggers as written.
		String baseUrl = generateURL("/");
			
		if (baseUrl == null) {
			return null;
		}
		// The base URL and the incoming URL are compared in lowercase. The relative part, however,
		// is cut from the original URL, so its case is kept unless the Windows rule below
		// lowercases it.
		baseUrl = baseUrl.toLowerCase();
		
		String orgUrl = url;
		url = url.toLowerCase();
		
		if (!url.startsWith(baseUrl)) {
			return null;
		}
		
		// Because baseUrl ends with "/", relativeUrl has no leading slash, and the "/" added at
		// 1252 gives a single separator.
		String relativeUrl = orgUrl.substring(baseUrl.length());
		
		String docRoot = this.getDocRoot();
		if (docRoot == null || docRoot.equals("")) {
			return null;
		}
		
		if (PlatformUtil.isWindowsOS() && !isBuiltInTomcat())
		{
			relativeUrl = relativeUrl.toLowerCase();
			docRoot = docRoot.toLowerCase();
		}
		docRoot = docRoot.replace('\\', '/');
	
		// Resolves to a path only if the file exists on this machine; otherwise the method returns
		// null.
		String filePath = docRoot + "/" + relativeUrl;
		File file = new File(filePath);
		if (file.exists()) {
			return file.getAbsolutePath();
		} else {
			return null;
		}
	}

	public String filePathtoUrl(String filepath) {
		String url = null;
		String baseUrl = generateURL("/");

		if(baseUrl == null) {
			return null;
		}

		if(filepath == null) {
			return null;
		}

		String docroot = this.getDocRoot();
		// docroot is used here without normalising case or separators, so filepath must match it
		// exactly. A null docRoot makes this call throw.
		if(!filepath.startsWith(docroot)) {
			return null;
		}

		String relativePath = filepath.substring(docroot.length());
		relativePath = relativePath.replace('\\', '/');
		//Remove the starting / from relativePath
		if (relativePath.startsWith("/"))
			relativePath = relativePath.substring(1);

		url = baseUrl + relativePath;

		return url;
	}

	public String getBaseUrl() {
		return generateURL("/");
	}

	protected String generateURL(String relativeURI)
	{
		StringBuffer url = new StringBuffer();
		if (this.isSSLEnabled())
		{
			url.append("https://");
		}
		else
		{
			url.append("http://");
		}

		url.append(this.getHostName());
		url.append(":");
		url.append(this.getWsPort());

		if (this.getContextRoot() != null && !this.getContextRoot().equals(""))
		{
			url.append("/");
			url.append(this.getContextRoot());
		}

		//Insert a "/" in URI if required
		if (!relativeURI.startsWith("/"))
			url.append("/");

		url.append(relativeURI);
		return url.toString();
	}



	/**
	 * @return the adminSrvCtxRoot
	 */
	public String getAdminSrvCtxRoot() {
		return adminSrvCtxRoot;
	}

	/**
	 * @param adminSrvCtxRoot the adminSrvCtxRoot to set
	 */
	public void setAdminSrvCtxRoot(String adminSrvCtxRoot) {
		this.adminSrvCtxRoot = adminSrvCtxRoot;
	}

	/**
	 * @return the adminSrvName
	 */
	public String getAdminSrvName() {
		return adminSrvName;
	}

	/**
	 * @param adminSrvName the adminSrvName to set
	 */
	public void setAdminSrvName(String adminSrvName) {
		this.adminSrvName = adminSrvName;
	}

	@Override
	public String getRDSServerName() {
		// Looks up the RDS server twice by server name, so the two lookups can differ if the
		// registry changes between them.
		if(getRDSServer()!=null)
        {
            return getRDSServer().getDescription();
        }
		return null;
	}
	
	/**
	 * Gson fills fields from the JSON by name and does not run the no-argument constructor's
	 * defaults in every case, so fields missing from the message may be null.
	 */
	public static CFServerInfo buildCFServerInfo(String message) {
		return new Gson().fromJson(message, CFServerInfo.class);
	}

    @Override
    public String toString() {
        return "CFServerInfo{" +
                "hostName='" + hostName + '\'' +
                ", wsPort='" + wsPort + '\'' +
                ", serverName='" + serverName + '\'' +
                '}';
    }
}
