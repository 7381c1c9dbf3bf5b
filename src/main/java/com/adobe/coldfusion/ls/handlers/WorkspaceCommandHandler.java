/*
 * Routes workspace requests from the client to the language-server services. executeCommand
 * dispatches by command name to semantic tokens, file-reference search, server commands or generic
 * workspace commands, unpacking positional JSON arguments for each one. The two
 * handlePreferencesChanged overloads install the received settings as the active preferences in
 * PreferencesManager. getDiagnostics reads a document URI from a nested parameter map and asks
 * DiagnosticsCommand for its problems, using the quick-fix preference.
 */
package com.adobe.coldfusion.ls.handlers;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.JSONUtility;
import com.adobe.coldfusion.ls.ReferenceAndRenameHandler;
import com.adobe.coldfusion.ls.commands.DiagnosticsCommand;
import com.adobe.coldfusion.ls.commands.SemanticTokensCommand;
import com.adobe.coldfusion.ls.commons.MapFlattener;
import com.adobe.coldfusion.ls.exception.DiagnosticsException;
import com.adobe.coldfusion.ls.workspace.commands.WorkspaceCommand;
import com.adobe.editor.cfml.model.CFMLDictionaryManager;
import com.adobe.editor.cfml.model.EmbeddedDocCache;
import com.adobe.editor.cfml.preferences.PreferencesManager;
import com.adobe.ide.coldfusion.server.commands.ServerCommand;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.DidChangeConfigurationParams;
import org.eclipse.lsp4j.ExecuteCommandParams;

public class WorkspaceCommandHandler extends BaseHandler {

	static final String COLDFUSION_LS_GET_SEMANTIC_TOKENS = "coldfusion.ls.getSemanticTokens";
	static final String COLDFUSION_LS_GET_RANGE_SEMANTIC_TOKENS = "coldfusion.ls.getRangeSemanticTokens";
	static final String COLDFUSION_LS_GET_SEMANTIC_TOKENS_LEGEND = "coldfusion.ls.getSemanticTokensLegend";
	
	static final String COLDFUSION_FIND_ALL_FILE_REFERENCE = "coldfusion.findAllFileReference";
	
	static final String SETTINGS = "settings";

	static final String DIAGNOSTIC_PARAMS= "diagnosticParams.uri";
	
	/**
	 * One shared instance is returned whenever no diagnostics are produced, so every such caller
	 * gets the same list object.
	 */
	static final ArrayList<Diagnostic> emptyArray = new ArrayList<>();
	
	/* For coldfusion.ls.getRangeSemanticTokens the range arrives as a list of DocumentPosition objects.
	 */
	public static Object executeCommand(ExecuteCommandParams params, IProgressMonitor monitor) {
		// Arguments are read by position and cast straight to their JSON types, so a missing or
		// differently typed argument throws here.
		List<Object> args = params.getArguments();
		final String command = params.getCommand();
		switch (command) {
	        // Argument 0 must be a JSON string primitive.
	        case COLDFUSION_LS_GET_SEMANTIC_TOKENS: return SemanticTokensCommand.provide(((JsonPrimitive)args.get(0)).getAsString());
	        case COLDFUSION_LS_GET_SEMANTIC_TOKENS_LEGEND : return SemanticTokensCommand.getLegend();
	        // Expects a string, then a JSON array converted to DocumentPosition objects, then an
	        // integer, in that order.
	        case COLDFUSION_LS_GET_RANGE_SEMANTIC_TOKENS : return SemanticTokensCommand.provide(JSONUtility.toModel(args.get(0), String.class), JSONUtility.toList((JsonArray)args.get(1), DocumentPosition.class), ((JsonPrimitive)args.get(2)).getAsInt());
	        // Argument 0 is a JSON object whose "uri" member names the file.
	        case COLDFUSION_FIND_ALL_FILE_REFERENCE: return ReferenceAndRenameHandler.handleFileReferenceCommand(((JsonObject)args.get(0)).get("uri").getAsString());
			// Any other command goes to ServerCommand if it recognises the name, and otherwise to
			// WorkspaceCommand; both receive the full params.
			default: if(ServerCommand.isServerCommand(command)) return ServerCommand.executeCommand(params); else return WorkspaceCommand.executeCommand(params);
		}
	}

	/*
	 * embedded : Map -> uri: String, version: Integer, region:
	 * Map<String, List> of embedded regions
	 */
	private static void addToEmbeddedCache(List<Object> args) {
		// Each entry of the "region" map becomes one EmbeddedRegion, named by the key's string
		// form and holding the value list. The whole list is stored under the given URI and
		// version. A missing "region" map leaves regions null, so forEach throws.
		Map embedded = JSONUtility.toModel(args.get(0), Map.class);
		final String uri = MapFlattener.getString(embedded, "uri");
		final int version = MapFlattener.getInt(embedded, "version");
		Map regions = (Map) embedded.get("region");
		List<EmbeddedDocCache.EmbeddedRegion> embeddedRegions = new ArrayList<EmbeddedDocCache.EmbeddedRegion>();

		regions.forEach((k, v) -> {
			embeddedRegions.add(new EmbeddedDocCache.EmbeddedRegion(k.toString(), (List) v));
		});
		EmbeddedDocCache.put(uri, version, embeddedRegions);
	}

	// applies the settings sent with a configuration change as the active preferences
	public static void handlePreferencesChanged(DidChangeConfigurationParams params) {
		try {
			final Map preferences = JSONUtility.toModel(params.getSettings(), Map.class);
			// A missing "profile" entry makes this line throw; the Throwable catch logs it and
			// leaves the preferences unchanged.
			if (((Map) preferences.get("profile")).isEmpty())
			// nothing to apply when the profile is empty
			{
				return;
			}
			PreferencesManager.setActivePreferences(preferences);
		} catch (Throwable e) {
			CFLanguageServerGateway.logException(e);
		}
	}

	/**
	 * Unlike the other overload, this applies whatever sits under "settings" without checking a
	 * profile. It also reloads the CFML dictionary even when params convert to null.
	 */
	public static void handlePreferencesChanged(Object params) {
		Map<String, Object> preferences = JSONUtility.toModel(params, Map.class);

		if (preferences != null) {
			Map settings = JSONUtility.toModel(MapFlattener.getValue(preferences, "settings"), Map.class);
			PreferencesManager.setActivePreferences(settings);
		}

		CFMLDictionaryManager.reload();
	}
	
    public static ArrayList<Diagnostic> getDiagnostics(Object params) {
        try {
            // Reads the nested value by its dotted key, e.g. diagnosticParams.uri
            Map<String, Object> diagnosticParams =  JSONUtility.toModel(params, Map.class);
            if( diagnosticParams != null ){
                String uri = JSONUtility.toModel(MapFlattener.getValue(diagnosticParams, DIAGNOSTIC_PARAMS), String.class);
                // Drops the first and last character, so a quoted value such as "abc", quotes
                // included, becomes abc. A value shorter than two characters throws.
                String s = uri.substring(1,uri.length()-1);
                // Only DiagnosticsException is caught; any other failure, including missing
                // preferences, reaches the caller.
                return DiagnosticsCommand.getDocumentProblems(s, PreferencesManager.getActivePreferences().getSyntaxChecking().isEnableQuickFix());
            } 
        } catch (DiagnosticsException e) {
             CFLanguageServerGateway.logException(e);
        }
        return emptyArray;
    }
}
