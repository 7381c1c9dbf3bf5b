/*
 * Dispatches workspace command requests by command id to handlers. Depending on the id, a handler
 * acts on the active workspace's project manager, calls WorkspaceManager's folder sync, reloads
 * the dictionary managers, or sets the selected path in ReferenceAndRenameHandler. Handlers read
 * their arguments through CommandUtil from the first argument's JSON object. Every path through
 * executeCommand returns null, including ids that match no case.
 */
package com.adobe.coldfusion.ls.workspace.commands;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.ReferenceAndRenameHandler;
import com.adobe.coldfusion.ls.workspace.ProjectDictionary;
import com.adobe.coldfusion.ls.workspace.WorkspaceManager;
import com.adobe.editor.cfml.model.CFMLDictionaryManager;
import com.adobe.ide.coldfusion.dictionary.DictionaryManager;

import java.util.Arrays;
import java.util.List;

import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.lsp4j.WorkspaceFolder;

public class WorkspaceCommand {

    /**
     * The switch in executeCommand compares these ids with exact, case-sensitive string matching,
     * so they must equal the strings the client sends.
     */
    public static final  String IMPORT_PROJECT = "coldfusion.project.import";
    public static final String CREATE_NEW_PROJECT = "coldfusion.project.create";
    public static final String REMOVE_PROJECT ="coldfusion.project.remove";
    public static final String REFRESH_PROJECT ="coldfusion.project.refresh";
    static final String SYNC_FOLDER="coldfusion.folder.sync";
    
    static final String DICTIONARY_RELOAD = "coldfusion.dictionary.reload";
    static final String PROJECT_PATH_SYNC_HACK_FOR_LINKED_FOLDER = "coldfusion.linkedFolder.projectPathSync";

    private static void importProject(List<Object> args) {
        // The comparison is by reference. When the active workspace is the default workspace
        // object, the import is skipped silently.
        if (WorkspaceManager.getInstance().getActiveWorkSpace() == WorkspaceManager.getDefaultWorkspace()) return;
        String uri = CommandUtil.getPathUri(args);
        CFLanguageServerGateway.logInfo("Adding Project with uri : " + uri);
        WorkspaceManager.getInstance().getActiveWorkSpace().getProjectManager().importProject(uri);
    }

    /**
     * The create command id is routed here and only imports the path found in the arguments,
     * exactly as the import command does.
     */
    private static void createdProject(List<Object> args) {
        importProject(args);
        return;
    }

    @Deprecated
    private static void createProject(List<Object> args) {
        // The name, path and dictionary version may each be null if their keys were missing from
        // the JSON argument.
        CFLSTransferObject transferObject = CommandUtil.getInstance(args).getLSTransferObject();
        WorkspaceManager.getInstance().getActiveWorkSpace().getProjectManager().createProject(transferObject.getName(), transferObject.getPath(), transferObject.getDictionaryVersion());
    }

    private static void removeProject(List<Object> args) {
        String name = CommandUtil.getName(args);
        CFLanguageServerGateway.logInfo("Removing Project : " + name);
        WorkspaceManager.getInstance().getActiveWorkSpace().getProjectManager().deleteProject(name);
    }


    /**
     * Ids that match no case fall out of the switch without any action. Exceptions thrown by a
     * handler propagate to the caller.
     */
    public static Object executeCommand(ExecuteCommandParams params) {
        List<Object> args = params.getArguments();
        String command = params.getCommand();
        CFLanguageServerGateway.logInfo("Executing workspace command: " + command );
        switch (command) {
            case IMPORT_PROJECT: importProject(args); return null;
            case CREATE_NEW_PROJECT: createdProject(args); return null;
            case SYNC_FOLDER: syncFolder(args); return null;
            case REMOVE_PROJECT: removeProject(args); break;
            case REFRESH_PROJECT: refreshProject(args); break;
            case DICTIONARY_RELOAD: dictionaryReload(); break;
            // Stores the decoded "path" value as the selected project path.
            case PROJECT_PATH_SYNC_HACK_FOR_LINKED_FOLDER: ReferenceAndRenameHandler.setSelectedProjectPath(CommandUtil.getPathUri(args)); break;
        }

        return null;
    }

    private static void refreshProject(List<Object> args) {
        String name = CommandUtil.getName(args);
        CFLanguageServerGateway.logInfo("Refreshing project - " + name);
        WorkspaceManager.getInstance().getActiveWorkSpace().getProjectManager().refreshProject(CommandUtil.getName(args));
    }

    /**
     * Runs in a fixed order: DictionaryManager's base dictionaries first, then user dictionaries,
     * then CFMLDictionaryManager's load and reload of all dictionaries, and finally the default
     * project dictionary is reset.
     */
    private static void dictionaryReload() {
        DictionaryManager.initDictionaries();
        DictionaryManager.initUserDictionaries();
        CFMLDictionaryManager.load();
        CFMLDictionaryManager.reloadAllDictionaries();
        ProjectDictionary.resetDefault();
    }

    /**
     * WorkspaceManager.syncFolder takes a list, so the single decoded path is wrapped in a
     * one-element list. Only the folder's uri is set.
     */
    private static void syncFolder(List<Object> args){
        WorkspaceFolder folder = new WorkspaceFolder();
        folder.setUri(CommandUtil.getPathUri(args));
        WorkspaceManager.getInstance().syncFolder(Arrays.asList(folder));
    }
}
