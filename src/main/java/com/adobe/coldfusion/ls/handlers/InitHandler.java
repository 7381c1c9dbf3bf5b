/*
 * Serves the LSP initialize request in a fixed order. It first applies the client's initialization
 * options: log level, active preferences, global storage path and additional settings. It then
 * builds user dictionaries, which the inline comment says must follow preference handling,
 * declares the server's capabilities and sets up the workspace from the same params. The result is
 * fully built before the future exists.
 */
package com.adobe.coldfusion.ls.handlers;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.JSONUtility;
import com.adobe.coldfusion.ls.commons.MapFlattener;
import com.adobe.coldfusion.ls.log.CFLogManager;
import com.adobe.coldfusion.ls.workspace.WorkspaceCapability;
import com.adobe.editor.cfml.codeassist.CFMLCompletionProcessor;
import com.adobe.editor.cfml.preferences.AdditionalSettingHandler;
import com.adobe.editor.cfml.preferences.PreferencesManager;
import com.adobe.ide.coldfusion.dictionary.DictionaryManager;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.CompletionOptions;
import org.eclipse.lsp4j.DefinitionOptions;
import org.eclipse.lsp4j.DocumentFormattingOptions;
import org.eclipse.lsp4j.DocumentRangeFormattingOptions;
import org.eclipse.lsp4j.DocumentSymbolOptions;
import org.eclipse.lsp4j.FoldingRangeProviderOptions;
import org.eclipse.lsp4j.HoverOptions;
import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.InitializeResult;
import org.eclipse.lsp4j.SaveOptions;
import org.eclipse.lsp4j.ServerCapabilities;
import org.eclipse.lsp4j.TextDocumentSyncKind;
import org.eclipse.lsp4j.TextDocumentSyncOptions;

/**
 * preferencesManager is not declared here, so it comes from BaseHandler.
 */
public final class InitHandler extends BaseHandler {

	public InitHandler(PreferencesManager prefManager) {
		preferencesManager = prefManager;
	}

	/**
	 * All of the setup runs on the calling thread before this method returns.
	 */
	public CompletableFuture<InitializeResult> initialize(InitializeParams initializationParams) {

		InitializeResult initializeResult = new InitializeResult(new ServerCapabilities());

		// handle all the Initializations & synced Preferences
		handleInitializationOptions(initializationParams);

		// initialize all dictionaries now, after all preferences are handled
		DictionaryManager.initUserDictionaries();

		registerCapabilities(initializeResult);
		
		WorkspaceCapability.initWorkspace(initializationParams);
		
		// supplyAsync only hands back the already-built result; no initialization work is
		// deferred.
		return CompletableFuture.supplyAsync(() -> initializeResult);
	}

	/**
	 * Returns the parsed options map so callers can reuse it. When the client sends no options,
	 * every lookup runs against an empty map.
	 */
	public Map<String, Object> handleInitializationOptions(InitializeParams initializationParams) {

		Map<String, Object> initializationOptions = getInitializationOptions(initializationParams);

		// initialize the logging Manager with Package Specific log Level.
		CFLogManager.init(MapFlattener.getString(initializationOptions, CFLogManager.LEVEL));

		// keep the synced preferences active in memory
		preferencesManager.setActivePreferences(initializationOptions);

		// store the global storage location
		CFLanguageServerGateway.setGlobalStoragePathUri(
				MapFlattener.getString(initializationOptions, CFLanguageServerGateway.GLOBAL_STORAGE_URI));

		// initialize all the Additional CF settings
		AdditionalSettingHandler.init(
				(Map<String, Object>) initializationOptions.get(CFLanguageServerGateway.ADDITIONAL_CF_SETTING));

		return initializationOptions;
	}

	/**
	 * Converts the raw JSON options into a Map. A null result is replaced by
	 * Collections.emptyMap(), which is immutable, so callers must not add to the returned map.
	 */
	protected Map<String, Object> getInitializationOptions(InitializeParams params) {
		Map<String, Object> initOptions = JSONUtility.toModel(params.getInitializationOptions(), Map.class);
		return (initOptions == null) ? Collections.emptyMap() : initOptions;
	}

	/**
	 * Several providers are set twice, first as a boolean and then as an options object. Both
	 * setters fill the same field, so the later options object is what the client receives, and an
	 * empty options object still announces support.
	 */
	private void registerCapabilities(InitializeResult initializeResult) {

		CompletionOptions completionOptions = new CompletionOptions();
		initializeResult.getCapabilities().setCompletionProvider(completionOptions);
		// Trigger characters are the completion processor's auto-activation characters, so typing
		// one of them prompts the client to ask for completions.
		completionOptions.setTriggerCharacters(CFMLCompletionProcessor.getAutoActivationCharacters());

		TextDocumentSyncOptions options = new TextDocumentSyncOptions();
		// Incremental sync means the client sends only changed ranges, so open documents must be
		// updated by applying those edits.
		options.setChange(TextDocumentSyncKind.Incremental);
		options.setOpenClose(true);
		// SaveOptions(true) asks the client to include the full document text in save
		// notifications.
		options.setSave(new SaveOptions(true));
		options.setOpenClose(true);
		initializeResult.getCapabilities().setTextDocumentSync(options);
		
		// Workspace capabilities come from WorkspaceCapability, which is also initialized from the
		// params after this method returns.
		initializeResult.getCapabilities().setWorkspace(WorkspaceCapability.getWorkspaceServerCapabilities());
		
		DefinitionOptions definitionOptions = new DefinitionOptions();
		initializeResult.getCapabilities().setDefinitionProvider(definitionOptions);

		initializeResult.getCapabilities().setHoverProvider(true);
		initializeResult.getCapabilities().setHoverProvider(new HoverOptions());

		initializeResult.getCapabilities().setDocumentSymbolProvider(true);
		initializeResult.getCapabilities().setDocumentSymbolProvider(new DocumentSymbolOptions());

		initializeResult.getCapabilities().setDocumentFormattingProvider(true);
		initializeResult.getCapabilities().setDocumentFormattingProvider(new DocumentFormattingOptions());

		initializeResult.getCapabilities().setDocumentRangeFormattingProvider(true);
		initializeResult.getCapabilities().setDocumentRangeFormattingProvider(new DocumentRangeFormattingOptions());

		// References, highlights, rename and code actions are announced as plain booleans, with no
		// options objects.
		initializeResult.getCapabilities().setReferencesProvider(true);

		initializeResult.getCapabilities().setDocumentHighlightProvider(true);

		initializeResult.getCapabilities().setRenameProvider(true);

		completionOptions.setTriggerCharacters(CFMLCompletionProcessor.getAutoActivationCharacters());

		initializeResult.getCapabilities().setCodeActionProvider(true);
		
		initializeResult.getCapabilities().setFoldingRangeProvider(true);
		initializeResult.getCapabilities().setFoldingRangeProvider(new FoldingRangeProviderOptions());
	}

}
