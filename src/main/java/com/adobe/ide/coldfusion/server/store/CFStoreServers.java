/*
 * Writes the configured server list to a Server.xml file in the language server's temp directory,
 * building the XML by hand as one unbroken string. storeServers opens the file, writes the root
 * element and passes each non-null server to storeServer. storeServer writes the server's
 * settings, its passwords encrypted under fresh random keys, and its nested mappings, data
 * sources, tag paths, URL mappings and virtual hosts. escapeXml is applied to most free-text
 * values on the way out. Each call rewrites the whole file, and the class-level lock keeps
 * concurrent saves from mixing their output.
 */
package com.adobe.ide.coldfusion.server.store;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.ide.coldfusion.common.util.CFEncryption;
import com.adobe.ide.coldfusion.server.core.CFServerInfo;
import com.adobe.ide.coldfusion.server.core.CFServerPlugin;
import com.adobe.ide.coldfusion.server.core.CFVirtualHostProperties;
import com.adobe.ide.coldfusion.server.core.CFVirtualHostServer;
import com.adobe.rds.core.RDSServer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CFStoreServers
{

	
	/**
	 * The encoder's charset must match the encoding named in the hard-coded XML declaration
	 * written first.
	 */
	private static final String UTF_8 = "UTF-8";

	/**
	 * A null or empty list still produces a well-formed file holding only an empty Servers
	 * element.
	 */
	public static synchronized void storeServers(
			ArrayList<CFServerInfo> servers)
	{
		// Any IOException while writing is caught below and the method simply returns, so callers
		// get no indication whether the file was saved.
		try
		{
			int len = 0;
			if (servers == null || servers.size() == 0)
			{
				len = 0;
			}
			else
			{
				len = servers.size();
			}
			
			int i = 0;
			
			// Without a plugin instance nothing is written and no file is opened.
			if(CFServerPlugin.getInstance() == null) 
				return;
			
			// FileOutputStream truncates an existing file, so each save replaces all previous
			// contents instead of appending.
			File serverFile = new File(CFLanguageServerGateway.getInstance().getServerTempDir(), "Server.xml");

			BufferedWriter writer = null;
			try
			{
				
				OutputStreamWriter w = new OutputStreamWriter(
						new FileOutputStream(serverFile), UTF_8);
				writer = new BufferedWriter(w);
				
			} catch (Exception e)
			{
				writer = null;
			}

			// If opening the file failed, the method returns without writing anything.
			if (writer == null)
			{
				return;
			}

			writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
			writer.write("<Servers>");

			// Null entries are skipped, so the Servers element may hold fewer Server children than
			// len.
			for (i = 0; i < len; i++)
			{
				CFServerInfo srv = servers.get(i);
				if (srv == null)
				{
					continue;
				}
				storeServer(writer, srv);
			}
			writer.write("</Servers>");
			writer.flush();

			writer.close();
		} catch (IOException e)
		{
			
		}
	}

	/**
	 * Text values are escaped for XML, so markup characters in them read back unchanged.
	 */
	private static void storeServer(BufferedWriter writer, CFServerInfo s)
			throws IOException
	{
		// One encryption helper is reused for both passwords, and setKey is called before each
		// encrypt, so each value is encrypted under its own seven-character random key.
		CFEncryption serverEncryption = new CFEncryption();
		String randomRdsKey = "";
		String randomPswdKey = "";
		String pswd;
		// An empty password skips key generation and is written with empty value and key elements.
		if (!"".equals(s.getPassWord()))
		{
			randomPswdKey = serverEncryption.generateRandomString(7);
			serverEncryption.setKey(randomPswdKey);
			pswd = serverEncryption.encrypt(s.getPassWord());
		}
		else
		{
			pswd = "";
		}
		String rdsPswd;
		// getRdsPassWord is dereferenced directly, so it must not be null here, unlike the server
		// password, which is compared through "".equals.
		if (!s.getRdsPassWord().equals(""))
		{
			randomRdsKey = serverEncryption.generateRandomString(7);
			serverEncryption.setKey(randomRdsKey);
			rdsPswd = serverEncryption.encrypt(s.getRdsPassWord());
		}
		else
		{
			rdsPswd = "";
		}
		// A null version becomes an empty string, so escapeXml does not write the text "null".
		String version = "";
		if (s.getCfVersion() == null || s.getCfVersion().equals(""))
		{
			version = "";
		}
		else
		{
			version = s.getCfVersion();
		}

		writer.write("<Server>");
		writer.write("<ServerName>" + escapeXml(s.getServerName()) + "</ServerName>");
		writer.write("<ServerDescription>" + escapeXml(s.getServerDesc())
				+ "</ServerDescription>");
		writer.write("<ServerAppServer>" + escapeXml(s.getAppServer())
				+ "</ServerAppServer>");
		writer.write("<ServerHostName>" + escapeXml(s.getHostName())
				+ "</ServerHostName>");
		// A missing JNDI port gives an empty ServerPort element instead of the text "null".
		if (s.getJndiPort() != null)
		{
			writer.write("<ServerPort>" + s.getJndiPort() + "</ServerPort>");
		}
		else
		{
			writer.write("<ServerPort></ServerPort>");
		}
		writer.write("<WebServerPort>" + s.getWsPort() + "</WebServerPort>");
		writer.write("<AppServerName>" + escapeXml(s.getAppServerName())
				+ "</AppServerName>");
		writer.write("<ContextRoot>" + escapeXml(s.getContextRoot()) + "</ContextRoot>");
		writer.write("<ServerWebRoot>" + escapeXml(s.getSrvHome()) + "</ServerWebRoot>");
		writer.write("<ServerDocRoot>" + escapeXml(s.getDocRoot()) + "</ServerDocRoot>");
		writer.write("<ServerVersion>" + escapeXml(version) + "</ServerVersion>");
		// Boolean flags are written as the lowercase text "true" or "false".
		writer.write("<ServerAutoStart>" + (new Boolean(s.isAutoStart()).toString()) + "</ServerAutoStart>");
		writer.write("<ServerAutoStop>" + (new Boolean(s.isAutoStop()).toString()) + "</ServerAutoStop>");
		writer.write("<IsLocal>" + (new Boolean(s.isLocal()).toString()) + "</IsLocal>");
		
		// Admin server name and context root are written only for remote servers, so a local
		// server's entry has no such elements.
		if (!s.isLocal()) {
			writer.write("<AdminSrvName>" + escapeXml(s.getAdminSrvName()) + "</AdminSrvName>");
			writer.write("<AdminSrvCtxRoot>" + escapeXml(s.getAdminSrvCtxRoot()) + "</AdminSrvCtxRoot>");	
		}

		// UseService appears only when the flag is true, written in upper case; when false the
		// element is absent rather than "false".
		if (s.isUseService()) {
			writer.write("<UseService>TRUE</UseService>");
		}
		
		writer.write("<EnableSSL>" + (new Boolean(s.isSSLEnabled()).toString()) + "</EnableSSL>");
		if (s.getUserName() != null)
		{
			writer.write("<ServerUserName>" + escapeXml(s.getUserName())
					+ "</ServerUserName>");
		}
		if (pswd != null)
		{
			// The ciphertext and the key it was encrypted with are written unescaped, side by
			// side, in ServerPassword and ServerPasswordKey.
			writer.write("<ServerPassword>" + pswd + "</ServerPassword>");
			writer.write("<ServerPasswordKey>" + randomPswdKey
					+ "</ServerPasswordKey>");
		}
		else
		{
			writer.write("<ServerPassword></ServerPassword>");
		}
		writer.write("<RDSUserName>" + escapeXml(s.getRdsUserName()) + "</RDSUserName>");
		writer.write("<RDSPassword>" + rdsPswd + "</RDSPassword>");
		writer.write("<RDSPasswordKey>" + randomRdsKey + "</RDSPasswordKey>");
		writer.write("<LogFilePath>"+escapeXml(s.getLogPath())+"</LogFilePath>");
		// DebugMappings is always written, even when it is left empty.
		writer.write("<DebugMappings>");
		if(s.getDebugMappings() == null || s.getDebugMappings().size() == 0) {
			
		}else {
			String client = null;
			String server = null;
			Map<String, String> dmp;
			HashMap<String, String> map = new HashMap<String, String>();

			for (int j = 0; j < s.getDebugMappings().size(); j++)
			{

				dmp = (Map<String, String>) s.getDebugMappings().get(j);
				if (dmp != null)
				{
					// client and server carry over between list entries until both are non-empty.
					// For example, an entry holding only the client view A followed by one holding
					// only the server view B gives one Mapping of A and B, after which both reset
					// to null for the next pair.
					if (client == null)
						client = dmp.get(RDSServer.CLIENT_DIR_VIEW);
					if (server == null)
						server = dmp.get(RDSServer.SERVER_DIR_VIEW);
					// a mapping is written only once both sides have been found
					if (client != null && !"".equals(client) && server != null && !"".equals(server)) {
						
						writer.write("<Mapping>");
						writer.write("<"+RDSServer.CLIENT_DIR_VIEW+">" + escapeXml(client) + "</"+RDSServer.CLIENT_DIR_VIEW+">");
						writer.write("<"+RDSServer.SERVER_DIR_VIEW+">" + escapeXml(server) + "</"+RDSServer.SERVER_DIR_VIEW+">");
						writer.write("</Mapping>");
						client = null;
						server = null;
					}
				}
			}
		}
		writer.write("</DebugMappings>");
		

		writer.write("<AdminMappings>");
		if (s.getAdminMapping() == null || s.getAdminMapping().size() == 0)
		{
		}
		else
		{
			String client = null;
			String server = null;
			HashMap<String, String> map = new HashMap<String, String>();

			// Each admin mapping entry becomes one Mapping, with its key as Name and its value as
			// Location, in the map's iteration order.
			Iterator<?> it = s.getAdminMapping().entrySet().iterator();
			while (it.hasNext())
			{
				//Mapping Start
				Map.Entry e = (Map.Entry)it.next();
				writer.write("<Mapping>");
				writer.write("<Name>"+escapeXml(e.getKey())+"</Name>");
				writer.write("<Location>"+escapeXml(e.getValue())+"</Location>");
				writer.write("</Mapping>");
							
				//Mapping End
				
			}
		}

		writer.write("</AdminMappings>");
		writer.write("<DataSources>");
		if (s.getDataSources() == null || s.getDataSources().size() == 0)
		{
		}
		else
		{
			// Data sources are joined with commas into a single text node; for example,
			// ["dsA","dsB"] becomes dsA,dsB.
			int i = 0;
			StringBuffer str = new StringBuffer();
			for (i = 0; i < s.getDataSources().size(); i++)
			{
				if (i == 0)
				{

				}
				else
				{
					str.append(",");
				}

				str.append(s.getDataSources().get(i));
			}

			if (str.toString().equals(""))
			{
			}
			else
			{
				writer.write(escapeXml(str));
			}
		}

		writer.write("</DataSources>");
		writer.write("<CustomeTagPaths>");
		if (s.getCustomeTagPaths() == null
				|| s.getCustomeTagPaths().length == 0)
		{
		}
		else
		{
			// Custom tag paths are joined with commas in the same way as data sources.
			int i = 0;
			StringBuffer str = new StringBuffer();
			for (i = 0; i < s.getCustomeTagPaths().length; i++)
			{
				if (i == 0)
				{

				}
				else
				{
					str.append(",");
				}

				str.append(s.getCustomeTagPaths()[i]);
			}

			if (str.toString().equals(""))
			{
			}
			else
			{
				writer.write(escapeXml(str));
			}
		}

		writer.write("</CustomeTagPaths>");

		// Unlike the mapping sections above, URLMappings is left out entirely when there are none.
		if (s.getUrlMapping() == null || s.getUrlMapping().size() == 0)
		{

		}
		else
		{
			writer.write("<URLMappings>");
			// Each entry's key becomes the Folder and its value the URLPrefix of one URLMap.
			Iterator it = s.getUrlMapping().entrySet().iterator();
			while (it.hasNext())
			{
				Map.Entry e = (Map.Entry) it.next();
				writer.write("<URLMap>");
				writer.write("<Folder>" + escapeXml(e.getKey()) + "</Folder>");
				writer.write("<URLPrefix>" + escapeXml(e.getValue()) + "</URLPrefix>");
				writer.write("</URLMap>");
			}
			writer.write("</URLMappings>");
		}
		
		// VirtualHosts is written only when at least one host exists, and each host's directories
		// go as VirtualDirectory children straight inside its VirtualHost element.
		if ((s.getVirtualHosts() != null) && (s.getVirtualHosts().size() != 0)) {
			writer.write("<VirtualHosts>");
			for (int i = 0; i < s.getVirtualHosts().size(); i++) {
				CFVirtualHostProperties virtualHost = s.getVirtualHosts().get(i).getProperties();
				writer.write("<VirtualHost>");
				writer.write("<Name>" + escapeXml(virtualHost.getName()) + "</Name>");
				writer.write("<Address>" + escapeXml(virtualHost.getAddress()) + "</Address>");
				// Port and SSL flag are written through plain string concatenation, without
				// escaping.
				writer.write("<Port>" + virtualHost.getPort() + "</Port>");
				writer.write("<Location>" + escapeXml(virtualHost.getLocation()) + "</Location>");
				writer.write("<EnableSSL>" + virtualHost.isSSL() + "</EnableSSL>");
				if ((virtualHost.getVirtualDirectories() != null) && (virtualHost.getVirtualDirectories().size() != 0)) {
					for (int j = 0; j < virtualHost.getVirtualDirectories().size(); j++) {
						CFVirtualHostProperties.VirtualDirectory vd = virtualHost.getVirtualDirectories().get(j);
						writer.write("<VirtualDirectory>");
						writer.write("<Alias>" + escapeXml(vd.getAlias()) + "</Alias>");
						writer.write("<Location>" + escapeXml(vd.getVDLocation()) + "</Location>");
						writer.write("</VirtualDirectory>");
					}
				}
				writer.write("</VirtualHost>");
			}
			writer.write("</VirtualHosts>");
		}
		writer.write("</Server>");
	}

	/**
	 * Ampersands are replaced first so the entities made for < and > are not escaped again: "a<b &
	 * c" becomes "a&lt;b &amp; c", whereas replacing < first would give "a&amp;lt;b &amp; c". A
	 * null value becomes the text "null" through String.valueOf.
	 */
	private static String escapeXml(Object value)
	{
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;");
	}
}
