/*
 * Language server entry point that wires a text document service and a workspace service, loads
 * the dictionaries once at construction, hands the initialize request to InitHandler, and
 * registers file watchers once the client reports that initialization is done. The client link
 * arrives through connect and is passed on to the text document service. Shutdown and exit go in
 * order: shutdown marks a clean stop, then exit ends the process.
 */
package com.adobe.coldfusion.ls;

import com.adobe.coldfusion.ls.handlers.InitHandler;
import com.adobe.coldfusion.ls.workspace.BaseProjectManager;
import com.adobe.editor.cfml.preferences.PreferencesManager;
import com.adobe.ide.coldfusion.dictionary.DictionaryManager;

import java.util.concurrent.CompletableFuture;
import java.util.logging.Logger;

import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.InitializeResult;
import org.eclipse.lsp4j.InitializedParams;
import org.eclipse.lsp4j.services.LanguageClient;
import org.eclipse.lsp4j.services.LanguageClientAware;
import org.eclipse.lsp4j.services.LanguageServer;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.eclipse.lsp4j.services.WorkspaceService;

public class CFLanguageServer implements LanguageServer, LanguageClientAware {

	private static final Logger LOGGER = Logger.getLogger(CFLanguageServer.class.getName());
	
	private CFTextDocumentService textDocumentService;
	private WorkspaceService workspaceService;
	
	private LanguageClient client;
	private PreferencesManager preferencesManager;
	
	/**
	 * Process exit status used by exit; it stays 1 unless shutdown ran first, so an exit without a
	 * prior shutdown ends with status 1.
	 */
	private int errorCode = 1;
	
	public CFLanguageServer() {
		this.textDocumentService = new CFTextDocumentService();
		this.workspaceService = new CFWorkspaceService();
		this.preferencesManager = PreferencesManager.getInstance();
		
		DictionaryManager.initDictionaries();
	}

	@Override
	public CompletableFuture<InitializeResult> initialize(InitializeParams initializeParams) {
		LOGGER.info("Initializing ...");
		
		InitHandler handler = new InitHandler(preferencesManager);
		return handler.initialize(initializeParams);
	}

	@Override
	public void initialized(InitializedParams params) {
		LOGGER.info("Initialization Complete.");
		
		// Registering client file System watchers
        BaseProjectManager.registerWatchers();
	}
	
	@Override
	public CompletableFuture<Object> shutdown() {
		this.errorCode = 0;
		LOGGER.info("Shutting down ...");
		return CompletableFuture.completedFuture(new Object());
	}

	@Override
	public void exit() {
		LOGGER.info("Shutting down ...");
        // Ends the JVM with status 0 after shutdown, otherwise 1.
        System.exit(this.errorCode);
	}
	
	@Override
	public TextDocumentService getTextDocumentService() {
		return this.textDocumentService;
	}

	@Override
	public WorkspaceService getWorkspaceService() {
		return this.workspaceService;
	}

	@Override
	public void connect(LanguageClient languageClient) {
		this.client = languageClient;
        // Passes the client on to the text document service; until connect runs, this class has
        // set no client on that service.
        this.textDocumentService.setClient(this.client);
        LOGGER.info("Client Connected !");
	}
}
