/*
 * Supplies the environment details that the command-running job needs for one named server: where
 * to find a Java runtime, the configured server version, and whether the server runs as a service.
 * The constructor hands the message, server name, listener and operation to CFJobManager, then
 * derives jreParentDirectory from the server root. getJavaHome searches for a runtime in a fixed
 * order that depends on the server's command type. All three lookups re-read the server from
 * CFServerManager on each call and return null or false when the name or server record is missing.
 */
package com.adobe.ide.coldfusion.server.local;

import com.adobe.ide.coldfusion.server.core.CFServerInfo;
import com.adobe.ide.coldfusion.server.core.CFServerManager;

import java.io.File;

public class CFExecCommand extends CFJobManager {

	private String serverRoot = null;
	private String serverName;
	private String operation = null;

	private String jreParentDirectory = null;

	public CFExecCommand(String msg, String serverHome, String srvName, String oper, CFJobListener listener) {
		super(msg, srvName, listener, oper);
		this.serverRoot = serverHome;
		this.serverName = srvName;
		this.operation = oper;
		setJREDirectory();
	}

	/**
	 * Keeps everything before the first "cfusion" in the root, separator included, so
	 * "C:/CF/cfusion" gives "C:/CF/". A root without that word leaves the field null, and
	 * getJavaHome then goes straight to the runtime/jre fallback.
	 */
	private void setJREDirectory() {
		if (serverRoot == null || serverRoot.trim().isEmpty()) {
			jreParentDirectory = null;
			return;
		}
		// The JRE parent directory is the part of the server root before "cfusion"
		if (serverRoot.contains("cfusion")) {
			int index = serverRoot.indexOf("cfusion");
			jreParentDirectory = serverRoot.substring(0, index);
		}
	}

	@Override
	public String getJavaHome() {
		String javaHome;
		if (serverName == null) {
			return null;
		}
		CFServerInfo srv = CFServerManager.getInstance().getServerInfo(serverName);
		if (srv == null) {
			return null;
		}
		// The server's command type decides the search: "coldfusion" checks three candidate jre
		// folders, "cfusion" checks only root/jre, and any other value uses the JAVA_HOME
		// environment variable.
		String srvType = srv.getCfSrvCmd();
		if (srvType == null) {
			return null;
		}

		if (srvType.equalsIgnoreCase("coldfusion")) {
			File jreDirFile;
			// Check if the server is bundled server
			// ------------------------------------------------------
			if (jreParentDirectory != null) {
				// With parent "C:/CF/" this checks "C:/CF/jre", which works because the parent
				// keeps its trailing separator.
				jreDirFile = new File(jreParentDirectory + "jre");
				if (jreDirFile.exists()) {
					return jreParentDirectory + "jre";
				}
				// Otherwise look for a jre directory beside the parent
				// directory
				jreDirFile = new File(jreParentDirectory);
				if (jreDirFile.exists()) {
					// Climbs one level from the parent, so "C:/CF/" leads to "C:\jre". The
					// separator is appended only when the absolute path lacks one, as a drive root
					// already ends with it.
					jreDirFile = jreDirFile.getParentFile();
					if (jreDirFile != null) {
						String path = jreDirFile.getAbsolutePath();
						if (!path.endsWith(File.separator)) {
							path = path + File.separator;
						}
						path += "jre";
						if (new File(path).exists()) {
							return path;
						}
					}
				}
			}
			// Fall back to the runtime jre under the server root
			jreDirFile = new File(serverRoot + File.separator + "runtime" + File.separator + "jre");
			// This is the last candidate for the "coldfusion" type; if it is absent, null is
			// returned and no JAVA_HOME is injected into the process.
			if (jreDirFile.exists()) {
				return serverRoot + File.separator + "runtime" + File.separator + "jre";
			}
			return null;
		}

		else if (srvType.equalsIgnoreCase("cfusion")) {
			File jreDirFile = new File(serverRoot + File.separator + "jre");
			if (jreDirFile.exists()) {
				return serverRoot + File.separator + "jre";
			}
			return null;
		}

		else {
			// Use the JAVA_HOME environment variable
			javaHome = System.getenv("JAVA_HOME");
		}
		// For other command types this may be null when JAVA_HOME is unset.
		return javaHome;

	}

	@Override
	public String getServerVersion() {
		if (serverName == null) {
			return null;
		}
		CFServerInfo srv = CFServerManager.getInstance().getServerInfo(serverName);
		if (srv == null) {
			return null;
		}
		// Treats an empty version the same as a missing one, so callers only need a null check.
		if (srv.getCfVersion() == null || srv.getCfVersion().equals("")) {
			return null;
		}
		return srv.getCfVersion();
	}

	@Override
	public boolean isServiceEnabled() {
		CFServerManager serverManager = CFServerManager.getInstance();
		if (serverName == null) {
			return false;
		}
		CFServerInfo srv = serverManager.getServerInfo(serverName);
		if (srv == null) {
			return false;
		}
		// Reports the service flag stored on the server record at the time of the call.
		return srv.isUseService();
	}

}
