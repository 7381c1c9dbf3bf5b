package com.adobe.coldfusion.ls;

import com.adobe.editor.cfml.model.CFMLDOMCache;
import com.adobe.editor.cfml.model.PermCFMLDOMCache;
import com.adobe.editor.cfml.model.TempCFMLDOMCache;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.lsp4j.MessageParams;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.Registration;
import org.eclipse.lsp4j.RegistrationParams;
import org.eclipse.lsp4j.jsonrpc.Launcher;
import org.eclipse.lsp4j.launch.LSPLauncher;
import org.eclipse.lsp4j.services.LanguageClient;
import org.eclipse.swt.graphics.Image;

/**
 * The program's start: it speaks the Language Server Protocol over stdin/stdout. It also holds
 * what the rest of the server shares: the DOM caches, the storage folder, the editor settings,
 * logging and the bridge to the client.
 */
public class CFLanguageServerGateway {

	private static final Logger LOGGER = Logger.getLogger(CFLanguageServerGateway.class.getName());

	/** initializationOptions key of the folder where indexes, user dictionaries and servers are kept. */
	public static final String GLOBAL_STORAGE_URI = "globalStoragePath";

	/** initializationOptions key of the map of additional settings (resolve_app_cfc_mappings, resolve_server_cfc). */
	public static final String ADDITIONAL_CF_SETTING = "cfAdditionalSettings";

	private static final String DICTIONARY_CONFIG = "dictionary/dictionaryconfig.xml";
	private static final String PROJECTS_CONFIG_FILE = "projects.json";
	private static final int TAB_WIDTH = 4;

	/**
	 * Default used until setGlobalStoragePathUri gets a non-empty value, for example from the
	 * client's initialization options: "<user.home>/.cfls".
	 */
	private static String globalStoragePath = Paths.get(System.getProperty("user.home"), ".cfls").toString();

	/**
	 * Created when the class loads; getDefault and getInstance both return this same object.
	 */
	private static final CFLanguageServerGateway instance = new CFLanguageServerGateway();

	private final CFMLDOMCache domCache = new PermCFMLDOMCache();
	private final CFMLDOMCache tempDomCache = new TempCFMLDOMCache();
	private LanguageClient client;

	public static void main(String[] args) throws Exception {
		// The real stdout is kept before System.out is redirected below, because the launcher must
		// write its messages to it.
		InputStream in = System.in;
		OutputStream out = System.out;
		// Stray println calls in the tree must not corrupt the LSP stream.
		System.setOut(new PrintStream(System.err, true));

		// get blocks until the listener stops, so main doesn't return while the client is
		// connected.
		launch(in, out).startListening().get();
	}

	/** Joins a new language server to the client at the other end of the streams. */
	static Launcher<LanguageClient> launch(InputStream in, OutputStream out) {
		CFLanguageServer server = new CFLanguageServer();
		Launcher<LanguageClient> launcher = LSPLauncher.createServerLauncher(server, in, out);
		// The proxy is stored on the shared instance before connect, so calls made during connect
		// can already reach the client.
		getDefault().client = launcher.getRemoteProxy();
		server.connect(getDefault().client);
		return launcher;
	}

	public static CFLanguageServerGateway getDefault() {
		return instance;
	}

	public static CFLanguageServerGateway getInstance() {
		return instance;
	}

	public CFMLDOMCache getCFMLDOMCache() {
		return domCache;
	}

	public CFMLDOMCache getTempCFMLDOMCache() {
		return tempDomCache;
	}

	public int getTabWidth() {
		return TAB_WIDTH;
	}

	public String getTabReplacementString() {
		// With a tab width of 4 this gives four spaces.
		return " ".repeat(getTabWidth());
	}

	public void registerCapability(String id, String method, Object registerOptions) {
		// Before launch there is no client, and the registration is dropped without notice.
		if (client != null) {
			client.registerCapability(
					new RegistrationParams(Collections.singletonList(new Registration(id, method, registerOptions))));
		}
	}

	public static void showClientMessage(MessageType type, String message) {
		if (instance.client != null) {
			instance.client.showMessage(new MessageParams(type, message));
		}
	}

	public static void logException(Throwable e) {
		logException(null, e);
	}

	public static void logException(String message, Throwable e) {
		// Without a message the exception's text is logged; when both are null, the message is
		// null.
		LOGGER.log(Level.SEVERE, message != null ? message : (e != null ? e.toString() : null), e);
	}

	public static void logInfo(String message) {
		LOGGER.info(message);
	}

	public static void logError(String message) {
		LOGGER.severe(message);
	}

	public static void logDebug(String message) {
		LOGGER.fine(message);
	}

	/** A plain folder path, valid before initialize: some classes read it when they load. */
	public static String getGlobalStoragePathUri() {
		return globalStoragePath;
	}

	/** Takes a folder path or a file: URI; null or empty leaves the default. */
	public static void setGlobalStoragePathUri(String path) {
		if (path == null || path.isEmpty()) {
			return;
		}
		globalStoragePath = path.startsWith("file:") ? Paths.get(URI.create(path)).toString() : path;
	}

	public static String getGlobalProjectConfigFile() {
		return PROJECTS_CONFIG_FILE;
	}

	public File getServerTempDir() {
		File dir = new File(globalStoragePath, "server");
		// Created on each call when missing, under whatever storage path is current at that time.
		dir.mkdirs();
		return dir;
	}

	public static URL getDictionaryConfigURL() {
		// Looked up on the classpath; null when the resource isn't packaged.
		return CFLanguageServerGateway.class.getClassLoader().getResource(DICTIONARY_CONFIG);
	}

	/** The server has no display, so there are no images to hand out. */
	public static Image getImage(String path) {
		return null;
	}
}
