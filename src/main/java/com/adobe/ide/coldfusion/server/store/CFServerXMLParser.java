/*
 * Reads the Server.xml file from the language server gateway's temp directory and turns each
 * Server element into a registered server. For each element, readServersFromConfig walks the
 * direct children once and copies scalar fields into a CFServerInfo. Nested VirtualHosts and
 * URLMappings lists go to the two private parsers. Passwords and their keys are collected during
 * the walk and decrypted only after it, so their element order does not matter. The filled info is
 * checked by checkIsValidProperties, wrapped in a CFBServer with a local or remote type, and added
 * to CFServerManager. Any virtual hosts are applied after registration.
 */
package com.adobe.ide.coldfusion.server.store;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.ide.coldfusion.common.util.CFEncryption;
import com.adobe.ide.coldfusion.common.util.PlatformUtil;
import com.adobe.ide.coldfusion.common.util.TestUtil;
import com.adobe.ide.coldfusion.server.bridge.CFLocalServerType;
import com.adobe.ide.coldfusion.server.bridge.CFRemoteServerType;
import com.adobe.ide.coldfusion.server.bridge.ICFServerType;
import com.adobe.ide.coldfusion.server.core.CFBServer;
import com.adobe.ide.coldfusion.server.core.CFServerInfo;
import com.adobe.ide.coldfusion.server.core.CFServerManager;
import com.adobe.ide.coldfusion.server.core.CFVirtualHostProperties;
import com.adobe.ide.coldfusion.server.util.ServerConstants;
import com.adobe.rds.core.RDSServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Keeps no fields, so each call to readServersFromConfig parses the file anew and passes every
 * accepted server to CFServerManager again.
 */
public class CFServerXMLParser
{
	/**
	 * The whole file is parsed before the loop starts, so a missing or malformed file throws
	 * before any server is added. A failure while handling a later Server element leaves servers
	 * from earlier elements already registered.
	 */
	public void readServersFromConfig() throws FileNotFoundException, ParserConfigurationException, SAXException, IOException
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities or DTDs from the config file
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		// Only the directory varies: it comes from the gateway singleton, while the file name is
		// fixed.
		Document doc = db.parse(new File(CFLanguageServerGateway.getInstance().getServerTempDir(),"Server.xml")); //$NON-NLS-1$
		// Merges adjacent text nodes and drops empty ones across the tree before any field text is
		// read.
		doc.getDocumentElement().normalize();
		// Matches Server elements at any depth, in document order, and each match is handled as
		// one server.
		NodeList nodeLst = doc.getElementsByTagName("Server"); //$NON-NLS-1$
		
		for(int i =0;i<nodeLst.getLength();i++)
		{
			CFServerInfo serverInfo = new CFServerInfo();
			// Stays null unless a VirtualHosts child yields at least one complete host. It is
			// applied only after the server has been registered.
			ArrayList<CFVirtualHostProperties> virtualHosts = null;
			Node srvNde = nodeLst.item(i);
			// Only direct children are visited, through the sibling chain. Whitespace text nodes
			// between elements are visited too, but they match no name and are passed over.
			Node node = srvNde.getFirstChild();
			// Passwords and keys are held in locals rather than set at once, because decryption
			// needs both and the key element may come after its password.
			String serverPasswordKey = ""; //$NON-NLS-1$
			String rdsPasswordKey = ""; //$NON-NLS-1$
			String rdsPassword = ""; //$NON-NLS-1$
			String serverPassword = ""; //$NON-NLS-1$
			
			while(node != null)
			{
				if(node.getNodeName().equals("ServerName")) //$NON-NLS-1$
				{
					serverInfo.setServerName(node.getTextContent());
				}
				else if(node.getNodeName().equals("ServerDescription")) //$NON-NLS-1$
				{
					serverInfo.setServerDesc(node.getTextContent());
				}
				else if(node.getNodeName().equals("ServerAppServer")) //$NON-NLS-1$
				{
					// An empty value is not stored, so the app server keeps whatever the new
					// CFServerInfo held. checkIsValidProperties treats a null or blank app server
					// like SERVER_JRUN.
					if(!node.getTextContent().equals("")) { //$NON-NLS-1$
						serverInfo.setAppServer(node.getTextContent());
					}
				}
				else if(node.getNodeName().equals("ServerHostName")) //$NON-NLS-1$
				{
					serverInfo.setHostName(node.getTextContent());
				}
				else if(node.getNodeName().equals("ServerPort")) //$NON-NLS-1$
				{
					serverInfo.setJndiPort(node.getTextContent());
				}
				else if(node.getNodeName().equals("WebServerPort")) //$NON-NLS-1$
				{
					serverInfo.setWsPort(node.getTextContent());
				}
				else if(node.getNodeName().equals("ContextRoot")) //$NON-NLS-1$
				{
					serverInfo.setContextRoot(node.getTextContent());
				}
				else if(node.getNodeName().equals("AppServerName")) //$NON-NLS-1$
				{
					serverInfo.setAppServerName(node.getTextContent());
				}
				else if(node.getNodeName().equals("ServerWebRoot")) //$NON-NLS-1$
				{
					serverInfo.setSrvHome(node.getTextContent());
				}
				else if(node.getNodeName().equals("ServerDocRoot")) //$NON-NLS-1$
				{
					serverInfo.setDocRoot(node.getTextContent());
				}
				else if(node.getNodeName().equals("ServerVersion")) //$NON-NLS-1$
				{
					serverInfo.setCfVersion(node.getTextContent());
				}
				else if(node.getNodeName().equals("UseService")) //$NON-NLS-1$
				{
					// Only the exact upper-case text TRUE enables the service, so true or True
					// give false.
					String useSrv = node.getTextContent();
					boolean useService = false;
					if(useSrv == null) {
						useService = false;
					}
					else if(useSrv.equals("TRUE")) { //$NON-NLS-1$
						useService = true;
					}
					serverInfo.setUseService(useService);
				}
				else if(node.getNodeName().equals("ServerAutoStart")) //$NON-NLS-1$
				{
					String isAutoStart = node.getTextContent();
					if(isAutoStart != null) {
						// Boolean.valueOf ignores case: true or TRUE give true, and any other
						// text, including empty, gives false.
						serverInfo.setAutoStart(Boolean.valueOf(isAutoStart));
					}
				}
				else if(node.getNodeName().equals("ServerAutoStop")) //$NON-NLS-1$
				{
					String isAutoStop = node.getTextContent();
					if(isAutoStop != null) {
						serverInfo.setAutoStop(Boolean.valueOf(isAutoStop));
					}
				}
				else if(node.getNodeName().equals("IsLocal")) //$NON-NLS-1$
				{
					String isLocal = node.getTextContent();
					if(isLocal != null) {
						serverInfo.setLocal(Boolean.valueOf(isLocal));
					}
				}
				else if(node.getNodeName().equals("EnableSSL")) //$NON-NLS-1$
				{
					String enableSSL = node.getTextContent();
					if(enableSSL != null) {
						serverInfo.setSSLEnabled(Boolean.valueOf(enableSSL));
					}
				}
				else if(node.getNodeName().equals("ServerUserName")) //$NON-NLS-1$
				{
					serverInfo.setUserName(node.getTextContent());
				}
				else if(node.getNodeName().equals("ServerPassword")) //$NON-NLS-1$
				{
					serverPassword = node.getTextContent();
					if(serverPassword == null) {
						serverPassword = ""; //$NON-NLS-1$
					}
				}
				else if(node.getNodeName().equals("ServerPasswordKey")) //$NON-NLS-1$
				{
					// An empty key stays empty, which later makes the matching password skip
					// decryption.
					if(null != node.getTextContent())
						serverPasswordKey = node.getTextContent();
				}
				else if(node.getNodeName().equals("RDSUserName")) //$NON-NLS-1$
				{
					String rdsUsername = node.getTextContent();
					if(rdsUsername != null ) {
						serverInfo.setRdsUserName(node.getTextContent());
					}
				}
				else if(node.getNodeName().equals("AdminSrvCtxRoot")) //$NON-NLS-1$
				{
					serverInfo.setAdminSrvCtxRoot(node.getTextContent());
				}
				else if(node.getNodeName().equals("AdminSrvName")) //$NON-NLS-1$
				{
					serverInfo.setAdminSrvName(node.getTextContent());
				}
				else if(node.getNodeName().equals("RDSPassword")) //$NON-NLS-1$
				{
					rdsPassword = node.getTextContent();
					if(rdsPassword == null) {
						rdsPassword = ""; //$NON-NLS-1$
					}
				}
				else if(node.getNodeName().equals("RDSPasswordKey")) //$NON-NLS-1$
				{
					if(null != node.getTextContent())
					rdsPasswordKey = node.getTextContent();
				}
				else if(node.getNodeName().equals("LogFilePath")) //$NON-NLS-1$
				{
					serverInfo.setLogPath(node.getTextContent());
				}
				else if(node.getNodeName().equals("DebugMappings")) //$NON-NLS-1$
				{
					// Each Mapping child becomes a map of the client and server directory values,
					// stored under the RDSServer keys. Blank values are left out, and a map with
					// neither value is dropped. For example, a Mapping with only a non-empty
					// server view gives a one-entry map, while one with both empty adds nothing.
					// Non-Mapping children such as text nodes also yield empty maps, which are
					// dropped.
					Vector debugMappings = new Vector();
					NodeList mapNode = node.getChildNodes();
					for(int j=0;j<mapNode.getLength();j++)
					{
						
						HashMap map = new HashMap();
						Node tmp = mapNode.item(j);
						if(tmp.getNodeName().equals("Mapping")) //$NON-NLS-1$
						{
							NodeList values = tmp.getChildNodes();
							for(int k = 0;k<values.getLength();k++)
							{
								if(values.item(k).getNodeName().equals(RDSServer.CLIENT_DIR_VIEW)) {
									if(values.item(k).getTextContent() != null && !values.item(k).getTextContent().equals("")) //$NON-NLS-1$
										map.put(RDSServer.CLIENT_DIR_VIEW, values.item(k).getTextContent());
								}
								else if(values.item(k).getNodeName().equals(RDSServer.SERVER_DIR_VIEW)) {
									if(values.item(k).getTextContent() != null && !values.item(k).getTextContent().equals("")) //$NON-NLS-1$
										map.put(RDSServer.SERVER_DIR_VIEW, values.item(k).getTextContent());
								}
							}
						}
						/*
						
						If there are no valid debug mappings no Mapping node are added as the 
						debug mapping
						*/
						if(map.size()!=0) {
							debugMappings.add(map);
						}
					}
					// The Vector is set even when no mapping survived.
					serverInfo.setDebugMappings(debugMappings);
				}
				else if(node.getNodeName().equals("AdminMappings")) //$NON-NLS-1$
				{
					// Maps Name to Location. A Mapping missing either child is skipped, and a
					// later Mapping with the same Name overwrites the earlier one. The null check
					// also keeps the Hashtable from receiving null.
					Hashtable<String, String> adminMappings = new Hashtable<String, String>();
					NodeList mapNode = node.getChildNodes();
					for(int j=0;j<mapNode.getLength();j++)
					{
						Node tmp = mapNode.item(j);
						if(tmp.getNodeName().equals("Mapping")) //$NON-NLS-1$
						{
							NodeList values = tmp.getChildNodes();
							String name = null;
							String loc = null;
							for(int k = 0;k<values.getLength();k++)
							{
								if(values.item(k).getNodeName().equals("Name")) { //$NON-NLS-1$
									name = values.item(k).getTextContent();
								}
								else if(values.item(k).getNodeName().equals("Location")) { //$NON-NLS-1$
									loc = values.item(k).getTextContent();
								}
							}
							if(name != null && loc != null) {
								adminMappings.put(name, loc);
							}
						}
					}
					serverInfo.setAdminMapping(adminMappings);
				}
				else if(node.getNodeName().equals("DataSources")) //$NON-NLS-1$
				{
					// Splits on commas and drops an entry only when it is exactly empty, a single
					// newline or a single tab. Kept entries are not trimmed. For example, "a,,b"
					// gives [a, b], but "a, b" gives [a, " b"].
					ArrayList dataSources = new ArrayList();
					String values = node.getTextContent();
					if(values != null && !values.equals("")) { //$NON-NLS-1$
						String ds[] = values.split(","); //$NON-NLS-1$
						for(int j=0;j<ds.length;j++) {
							if(!ds[j].equals("") && !ds[j].equals("\n") && !ds[j].equals("\t")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								dataSources.add(ds[j]);
						}
					}
					serverInfo.setDataSources(dataSources);
				}
				else if(node.getNodeName().equals("VirtualHosts")) //$NON-NLS-1$
				{
					NodeList mapNode = node.getChildNodes();
					// parseVirtualHosts returns null when no complete host is found, so
					// virtualHosts stays null.
					virtualHosts = parseVirtualHosts(mapNode);
				}
				else if(node.getNodeName().equals("URLMappings")) //$NON-NLS-1$
				{
					NodeList mapNode = node.getChildNodes();
					// parseURLMappings returns null, not an empty map, when no URLMap has both
					// Folder and URLPrefix, and that null is what gets set.
					serverInfo.setUrlMapping(parseURLMappings(mapNode));
				}
				else if(node.getNodeName().equals("CustomeTagPaths")) //$NON-NLS-1$
				{
					// Unlike DataSources, entries that are blank after trimming are dropped, but
					// kept entries still keep their whitespace. The array is set only when at
					// least one entry survives, so an empty list leaves the info's tag path
					// untouched.
					ArrayList customeTagPaths = new ArrayList();
					String values = node.getTextContent();
					if(values != null && !values.equals("")) { //$NON-NLS-1$
						String ds[] = values.split(","); //$NON-NLS-1$
						for(int j=0;j<ds.length;j++) {
							if(!ds[j].trim().equals("") && !ds[j].equals("\n") && !ds[j].equals("\t")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								customeTagPaths.add(ds[j]);
							}
						}
					}
					if(customeTagPaths.size()!= 0) {
						String[] tagPaths = new String[customeTagPaths.size()] ;
						customeTagPaths.toArray(tagPaths);
						serverInfo.setCustomeTagPath(tagPaths);
					}
				}
				node = node.getNextSibling();
			}
			// One CFEncryption serves both passwords, and each decrypt follows its own setKey
			// call. A password is decrypted and set only when both it and its key are non-blank;
			// otherwise its setter is never called.
			CFEncryption serverEncryption = new CFEncryption();

			if (!(rdsPassword.trim().isEmpty()) && !(rdsPasswordKey.trim().isEmpty())) {
				serverEncryption.setKey(rdsPasswordKey);
				String decryptedRdsPassword = serverEncryption.decrypt(rdsPassword);
				serverInfo.setRdsPassWord(decryptedRdsPassword);
			}
			if (!(serverPassword.trim().isEmpty()) && !(serverPasswordKey.trim().isEmpty())) {
				serverEncryption.setKey(serverPasswordKey);
				String decryptedServerPassword = serverEncryption.decrypt(serverPassword);
				serverInfo.setPassWord(decryptedServerPassword);
			}

			// Validation runs after decryption because a remote server needs a non-blank password.
			// A failed check only queues an error dialog on the display thread through asyncExec,
			// and the server is still registered below.
			if(!this.checkIsValidProperties(serverInfo))
			{
				// Copied to a final local so the Runnable can capture it. The dialog runs later,
				// so this loop does not wait for the user.
				final String srvName = serverInfo.getServerName();
				Display.getDefault().asyncExec(new Runnable() {					
					@Override
					public void run() {
						MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.getString("CFServerXMLParser.1"), Messages.getString("CFServerXMLParser.2") + srvName +  //$NON-NLS-1$ //$NON-NLS-2$
									Messages.getString("CFServerXMLParser.3")); //$NON-NLS-1$
					}
				});
			}
			ICFServerType type = null;
			// A local server always gets CFLocalServerType. A remote server gets
			// CFRemoteServerType only when TestUtil reports valid; otherwise continue skips this
			// element, and neither its server nor its virtual hosts are registered.
			if(TestUtil.getInstance().getEvalDaysLeftForBeta() > 0) {
				if (serverInfo.isLocal()) {
					type = new CFLocalServerType();
				} else {
					if (TestUtil.getInstance().isValid()) {
						type = new CFRemoteServerType();
					} else {
						continue;
					}
				}
			} else if (serverInfo.isLocal()) {
				type = new CFLocalServerType();
			} else {
				if (TestUtil.getInstance().isValid()) {
					type = new CFRemoteServerType();
				} else {
					continue;
				}
			}
			CFBServer srv = new CFBServer(type, serverInfo);
			// The info is taken back from the CFBServer and null-checked below, so virtual hosts
			// are applied to the object the server holds.
			serverInfo = srv.getCFServer();
			
			// Registration comes first; the virtual hosts are applied afterwards to the registered
			// server's info.
			CFServerManager.getInstance().addServer(srv, false);
			if(serverInfo != null && virtualHosts != null)
				serverInfo.updateVirtualHostInfo(virtualHosts);
		}
	}

	/**
	 * Builds a folder-to-URL-prefix map from URLMap children, and a URLMap counts only with both
	 * Folder and URLPrefix. Within one URLMap, a repeated child keeps its last value. Across
	 * URLMaps, a repeated Folder keeps the last prefix: two URLMaps for folder /a give one entry
	 * holding the second prefix. The map is created lazily, so the result is null when nothing
	 * qualifies.
	 */
	private HashMap<String, String> parseURLMappings(NodeList mapNode) {
		HashMap<String, String> urlMappings = null;
		for(int j=0;j<mapNode.getLength();j++)
		{
			Node tmp = mapNode.item(j);
			if(tmp.getNodeName().equals("URLMap")) //$NON-NLS-1$
			{
				NodeList values = tmp.getChildNodes();
				String folder = null;
				String url = null;
				
				for(int k = 0;k<values.getLength();k++)
				{
					if(values.item(k).getNodeName().equals("Folder")) { //$NON-NLS-1$
						folder = values.item(k).getTextContent();
					}
					else if(values.item(k).getNodeName().equals("URLPrefix")) { //$NON-NLS-1$
						url = values.item(k).getTextContent();
					}
				}
				if(folder != null && url != null) {
					if(urlMappings == null)
						urlMappings = new HashMap<String, String>();
					urlMappings.put(folder, url);
				}
			}
		}
		return urlMappings;
	}

	/**
	 * Builds one CFVirtualHostProperties for each VirtualHost child that has Name, Address, Port
	 * and Location. An incomplete host is dropped together with its directories. The list is
	 * created lazily, so the result is null rather than empty when none qualify.
	 */
	private ArrayList<CFVirtualHostProperties> parseVirtualHosts(NodeList mapNode) {
		ArrayList<CFVirtualHostProperties> virtualHosts = null;
		for(int j=0;j<mapNode.getLength();j++)
		{
			Node tmp = mapNode.item(j);
			if(tmp.getNodeName().equals("VirtualHost")) //$NON-NLS-1$
			{
				CFVirtualHostProperties virtualHost = new CFVirtualHostProperties();
				ArrayList<CFVirtualHostProperties.VirtualDirectory> virtualDirs = new ArrayList<CFVirtualHostProperties.VirtualDirectory>();
				NodeList values = tmp.getChildNodes();
				String name = null;
				String address = null;
				String port = null;
				String loc = null;
				// EnableSSL is compared to true ignoring case. Any other text, or no EnableSSL
				// child, leaves SSL off, and a repeated EnableSSL keeps the last value.
				boolean isSSLEnabled = false;
				for(int k = 0;k<values.getLength();k++)
				{
					if(values.item(k).getNodeName().equals("Name")) { //$NON-NLS-1$
						name = values.item(k).getTextContent();
					}
					else if(values.item(k).getNodeName().equals("Address")) { //$NON-NLS-1$
						address = values.item(k).getTextContent();
					}
					else if(values.item(k).getNodeName().equals("Port")) { //$NON-NLS-1$
						port = values.item(k).getTextContent();
					}
					else if(values.item(k).getNodeName().equals("Location")) { //$NON-NLS-1$
						loc = values.item(k).getTextContent();
					}
					else if(values.item(k).getNodeName().equals("EnableSSL")) { //$NON-NLS-1$
						if(values.item(k).getTextContent().equalsIgnoreCase("true")) { //$NON-NLS-1$
							isSSLEnabled = true;
						}
						else {
							isSSLEnabled = false;
						}
					}
					else if(values.item(k).getNodeName().equals("VirtualDirectory")) { //$NON-NLS-1$
						// A VirtualDirectory is kept only with both Alias and Location. It is
						// built as an inner instance of the host being filled, so each directory
						// belongs to that host.
						NodeList tmpvalues = values.item(k).getChildNodes();
						String alias = null;
						String vdLoc = null;
						for(int x = 0; x < tmpvalues.getLength(); x++) {
							if(tmpvalues.item(x).getNodeName().equals("Alias")) { //$NON-NLS-1$
								alias = tmpvalues.item(x).getTextContent();
							}
							else if(tmpvalues.item(x).getNodeName().equals("Location")) { //$NON-NLS-1$
								vdLoc = tmpvalues.item(x).getTextContent();
							}
						}
						if(alias != null && vdLoc != null) {
							CFVirtualHostProperties.VirtualDirectory vd = virtualHost.new VirtualDirectory(alias, vdLoc);
							virtualDirs.add(vd);
						}
					}
				}
				// The setters run only once all four required values are present. Port is stored
				// as the raw text, without parsing.
				if(name != null && loc != null && address != null && port != null) {
					virtualHost.setName(name);
					virtualHost.setAddress(address);
					virtualHost.setPort(port);
					virtualHost.setLocation(loc);
					virtualHost.setSSL(isSSLEnabled);
					virtualHost.setVirtualDirectories(virtualDirs);
					if(virtualHosts == null) {
						virtualHosts = new ArrayList<CFVirtualHostProperties>();
					}
					virtualHosts.add(virtualHost);
				}
			}
		}
		return virtualHosts;
	}

	/**
	 * Returns true when the server name, host name and web server port are all non-blank and
	 * either the app server is not SERVER_JRUN or the checks below pass. A null or blank app
	 * server counts as SERVER_JRUN. Any other case falls through to false.
	 */
	private boolean checkIsValidProperties(CFServerInfo serverInfo)
	{
		boolean isJRun = false;
		
		if(serverInfo.getAppServer() == null || serverInfo.getAppServer().trim().length() == 0 || serverInfo.getAppServer().equalsIgnoreCase(ServerConstants.SERVER_JRUN)) {
			isJRun = true;
		}
		
		if(serverInfo.getServerName() != null &&
				serverInfo.getServerName().trim().length() != 0 &&
				serverInfo.getHostName() != null &&
				serverInfo.getHostName().trim().length() != 0 &&
				serverInfo.getWsPort() != null &&
				serverInfo.getWsPort().trim().length() != 0)
		{
			if(!isJRun) {
				return true;
			}
			// For a local server, the launcher must exist under the server home, first in
			// runtime/bin and then in bin. The script is jrun.exe on Windows and jrun elsewhere.
			// For example, home /opt/srv on Linux checks /opt/srv/runtime/bin/jrun and then
			// /opt/srv/bin/jrun. A blank home fails without any file check.
			if(serverInfo.isLocal())
			{
				if(serverInfo.getSrvHome() != null &&
						serverInfo.getSrvHome().trim().length() != 0)
				{
					String scriptName;
					scriptName = "jrun.exe"; //$NON-NLS-1$
					if(!PlatformUtil.isWindowsOS()) {
						scriptName = "jrun"; //$NON-NLS-1$
					}
					File f = new File(serverInfo.getSrvHome() + File.separator + "runtime" + File.separator + "bin" + File.separator + scriptName); //$NON-NLS-1$ //$NON-NLS-2$
					if(f.exists()) {
						return true;
					}
					f = new File(serverInfo.getSrvHome() + File.separator + "bin" + File.separator + scriptName); //$NON-NLS-1$
				
					if(f.exists()) {
						return true;
					}
				}
			}
			else
			{
				// A remote server instead needs a non-blank JNDI port, user name and password. The
				// password is the decrypted one, so a blank stored key or password fails here.
				if(serverInfo.getJndiPort() != null &&
						serverInfo.getJndiPort().trim().length() != 0 &&
						serverInfo.getUserName() != null &&
						serverInfo.getUserName().trim().length() != 0 &&
						serverInfo.getPassWord() != null &&
						serverInfo.getPassWord().trim().length() != 0)
				{
					return true;
				}
			}
		}
		return false;
	}
}
