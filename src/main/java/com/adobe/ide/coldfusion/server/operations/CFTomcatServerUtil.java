package com.adobe.ide.coldfusion.server.operations;

import com.adobe.ide.coldfusion.server.core.CFServerInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

public class CFTomcatServerUtil {

	/**
	 * Creates a process that starts or stops the tomcat server of the given
	 * info. On failure the error message is stored on the server info.
	 * 
	 * @param server
	 * @param operation
	 * @return the started process, or null on failure
	 */
	public static Process createTomcatServerProcess(CFServerInfo server, String operation) {

		String serverHome = server.getSrvHome();
		try {
			// Any failure, including a missing config file or a missing property, becomes an error
			// message on the info and a null result.
			return createStartServerProcess(serverHome, operation);
		} catch (Exception e) {
			server.setErrorMessage(e.getLocalizedMessage());
			return null;
		}
	}

	/**
	 * Builds the java command from bin/jvm.config under the server home and starts it. Stderr is
	 * merged into stdout, so the caller reads one stream.
	 */
	public static Process createStartServerProcess(String serverHome, String operation) throws Exception {
		String jvmConfigPath = serverHome + "/bin/jvm.config"; //$NON-NLS-1$
		File jvmConfigFile = new File(jvmConfigPath);
		if (!jvmConfigFile.exists())
			throw new Exception(Messages.getString("CFTomcatServerUtil.0")); //$NON-NLS-1$

		// read the jvm.config file to get paths and other information
		Properties properties = new Properties();
		try (FileInputStream configStream = new FileInputStream(jvmConfigFile.getAbsolutePath())) {
			properties.load(configStream);
		}

		// java.home path
		String java_home = properties.getProperty("java.home"); //$NON-NLS-1$
		// Throws if java.home is absent from the config, since a File cannot be built from null.
		if (!new File(java_home).exists()) {
			File homeDir = new File(serverHome);
			// Falls back to a jre folder beside the server home, then to one a level higher. If
			// neither exists, the configured path is kept as it is.
			if (homeDir.exists() && homeDir.getParentFile() != null) {
				// first check for parent dir jre
				String parentFile = homeDir.getParentFile().getAbsolutePath() + File.separator + "jre"; //$NON-NLS-1$
				if (new File(parentFile).exists()) {
					java_home = parentFile;
				} else if (homeDir.getParentFile().getParentFile() != null) {
					// check for grandparent dir jre path
					String grandParentfile = homeDir.getParentFile().getParentFile().getAbsolutePath()
							+ File.separator + "jre"; //$NON-NLS-1$
					if (new File(grandParentfile).exists()) {
						java_home = grandParentfile;
					}
				}
			}
		}
		String java_args = properties.getProperty("java.args"); //$NON-NLS-1$
		String java_classPath = properties.getProperty("java.class.path"); //$NON-NLS-1$
		String java_libraryPath = properties.getProperty("java.library.path"); //$NON-NLS-1$
		String mainClass = "com.adobe.coldfusion.bootstrap.Bootstrap";
		String javaExe = getJavaExe(java_home);

		// The config lists library paths separated by commas; they are rewritten to the platform
		// separator. This value is not added to the command.
		java_libraryPath = java_libraryPath.replaceAll(",", File.pathSeparator);
		// The two bootstrap jars always come first, ahead of the configured class path entries.
		String classPath = serverHome + File.separatorChar + "runtime" + File.separatorChar + "bin" + File.separatorChar //$NON-NLS-1$
				+ "tomcat-juli.jar" + File.pathSeparatorChar + serverHome + File.separatorChar + "bin" //$NON-NLS-1$
				+ File.separatorChar + "cf-bootstrap.jar"; //$NON-NLS-1$
		java_classPath = java_classPath.replace("{application.home}", serverHome); //$NON-NLS-1$
		classPath += File.pathSeparator + createClassPaths(java_classPath);
		java_args = java_args.replace("{application.home}", serverHome); //$NON-NLS-1$

		ArrayList<String> commands = new ArrayList<String>();
		commands.add(javaExe);
		commands.add("-cp"); //$NON-NLS-1$
		commands.add(classPath);
		// handle spaces and add java args.

		StringTokenizer tk = new StringTokenizer(java_args, " \t\n\r");//$NON-NLS-1$

		while (tk.hasMoreTokens()) {

			String tkn = tk.nextToken();
			if (tkn.length() != 0) {

				// supress xdebug arguments if stop operation is chosen.
				if (operation.equalsIgnoreCase("stop")) {
					// Debug agent options are dropped for stop, so the stopping JVM does not try
					// to bind the same debug port as the running server.
					if (tkn.toLowerCase().startsWith("-xdebug") //$NON-NLS-1$
							|| tkn.toLowerCase().startsWith("-xrunjdwp")) { //$NON-NLS-1$
						continue;
					}
				}
				commands.add(tkn);
			}
		}
		commands.add(mainClass);
		// Any operation other than "start" is treated as a stop.
		if (operation.equalsIgnoreCase("start")) {
			commands.add("-start");
		} else {
			commands.add("-stop");
		}
		ProcessBuilder processBuilder = new ProcessBuilder(commands);
		processBuilder.redirectErrorStream(true);
		return processBuilder.start();
	}

	/**
	 * Turns a comma-separated list into a path string. Each entry is added as given, and for a
	 * directory every .jar directly inside it is added too, with no recursion. For example, "lib"
	 * holding a.jar becomes "/abs/lib:/abs/lib/a.jar".
	 */
	static String createClassPaths(String classPathStr) {
		StringBuilder sb = new StringBuilder();
		StringTokenizer tknz = new StringTokenizer(classPathStr, ","); //$NON-NLS-1$
		boolean firstPath = true;
		char pathSep = File.pathSeparatorChar;
		FilenameFilter fileFilter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.toLowerCase().endsWith(".jar"); //$NON-NLS-1$
			}
		};
		while (tknz.hasMoreTokens()) {
			String token = tknz.nextToken();
			File folder = new File(token);
			if (!firstPath) {
				sb.append(pathSep);
			} else {
				firstPath = false;
			}
			String folderPath = folder.getAbsolutePath();
			sb.append(folder.getAbsolutePath());

			if (folder.isDirectory()) {
				String[] jars = folder.list(fileFilter);
				if (jars != null && jars.length > 0) {
					for (int i = 0; i < jars.length; i++) {
						sb.append(pathSep + folderPath + File.separatorChar + jars[i]);
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the path of the java executable, or its bare file name if none
	 * is found.
	 * 
	 * @return
	 */
	private static String getJavaExe(String path) {
		String javaExe = "java"; //$NON-NLS-1$
		// A backslash separator is taken to mean Windows, which needs the .exe name.
		if (File.separatorChar == '\\') {
			javaExe = "java.exe"; //$NON-NLS-1$
		}
		if (path != null) {
			return getJavaExeFromPath(path, javaExe);
		} else {
			String javaHome = System.getenv("JAVA_HOME"); //$NON-NLS-1$
			return getJavaExeFromPath(javaHome, javaExe);
		}
	}

	private static String getJavaExeFromPath(String path, String javaExe) {
		// Candidates are checked in order: jre/bin, bin, then two macOS bundle layouts. If none
		// exists, the bare name is returned, leaving the lookup to the system PATH.
		File fileJre = new File(path, "jre" + File.separator + "bin" + File.separator + javaExe); //$NON-NLS-1$ //$NON-NLS-2$
		File file = new File(path, "bin" + File.separator + javaExe); //$NON-NLS-1$
		File filemac = new File(path, "Contents" + File.separator + "Home" + File.separator + "jre" + File.separator //$NON-NLS-1$ //$NON-NLS-2$
				+ "bin" + File.separator + javaExe); //$NON-NLS-1$
		File filemac2 = new File(path,
				"Contents" + File.separator + "Home" + File.separator + "bin" + File.separator + javaExe); //$NON-NLS-1$ //$NON-NLS-2$

		if (fileJre.exists()) {
			return fileJre.getAbsolutePath();
		} else if (file.exists()) {
			return file.getAbsolutePath();
		} else if (filemac.exists()) {
			return filemac.getAbsolutePath();
		} else if (filemac2.exists()) {
			return filemac2.getAbsolutePath();
		}
		return javaExe;
	}

}
