/*
 * Dispatches workspace commands whose identifiers start with coldfusion.server to server
 * management. executeCommand reads the first argument as a JSON object and picks a branch by
 * command name. It converts the JSON pieces into CFServerInfo objects or name lists and hands them
 * to CFServerManager, EditServer or RemoveServer. Whatever the branch, the RDS database
 * contributor is refreshed afterwards and the result is always null. isServerCommand is the prefix
 * test a caller can apply before dispatching here.
 */
package com.adobe.ide.coldfusion.server.commands;

import com.adobe.editor.contribution.CFBContributionUtils;
import com.adobe.ide.coldfusion.server.core.CFServerInfo;
import com.adobe.ide.coldfusion.server.core.CFServerManager;
import com.adobe.ide.coldfusion.server.operations.EditServer;
import com.adobe.ide.coldfusion.server.operations.RemoveServer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.lsp4j.ExecuteCommandParams;

public class ServerCommand {


    public static final String BASE_IDENTIFIER = "coldfusion.server";

    /**
     * Full command identifiers, e.g. ADD_SERVER is coldfusion.server.add; executeCommand switches
     * on these exact strings.
     */
    public static final String ADD_SERVER = BASE_IDENTIFIER + ".add";
    public static final String DELETE_SERVER = BASE_IDENTIFIER + ".remove";
    public static final String EDIT_SERVER = BASE_IDENTIFIER + ".edit";
    public static final String REFRESH_SERVER = BASE_IDENTIFIER + ".refresh";

    private static void addServer(List<CFServerInfo> servers) {
        CFServerManager.getInstance().loadServers(servers);
    }

    /**
     * Only constructs a RemoveServer per name and discards it, so any removal happens inside its
     * constructor; an empty list does nothing.
     */
    private static void deleteServer(List<String> servers) {
        for (String s: servers) {
            new RemoveServer(s);
        }
    }

    private static void editServer(String oldName, CFServerInfo info) {
        EditServer editServer = new EditServer();
        editServer.editServer(oldName, info);
    }

    private static void refreshServer(List<String> servers) {
        CFServerManager.getInstance().refreshServers(servers);
    }

    public static Object executeCommand(ExecuteCommandParams params) {
        // Only the first argument is read, and it must be a JSON object or the cast throws
        // ClassCastException; the add branch expects a servers array, edit expects oldName and
        // newServer, and remove and refresh expect serverNames.
        JsonObject args = (JsonObject) params.getArguments().get(0);
        String command = params.getCommand();
        // An unmatched command falls through with no action, while a null command makes the string
        // switch throw NullPointerException.
        switch (command) {
            case ServerCommand.ADD_SERVER:
                addServer(convertToListCFServerInfo(args.get("servers")));
                break;
            case ServerCommand.EDIT_SERVER:
                // newServer is turned back into JSON text because buildCFServerInfo takes a
                // string.
                editServer(args.get("oldName").getAsString(), convertToCFInfo(args.get("newServer").toString()));
                break;
            case ServerCommand.DELETE_SERVER:
                deleteServer(getServerNames(args.get("serverNames")));
                break;
            case ServerCommand.REFRESH_SERVER:
                refreshServer(getServerNames(args.get("serverNames")));
                break;
        }
        // Runs after every branch, including an unmatched command.
        CFBContributionUtils.getRDSDBContributor().refresh();
        return null;
    }

    private static List<String> getServerNames(JsonElement serverNames) {
        // The argument must be a JSON array and each element a primitive, since getAsString is
        // applied to it, e.g. ["cf1","cf2"] gives cf1 and cf2.
        JsonArray arr = (JsonArray) serverNames;
        List<String> servers = new ArrayList<String>(arr.size());
        for (int i = 0; i < arr.size(); i++) {
            servers.add( arr.get(i).getAsString());
        }
        return servers;
    }

    private static CFServerInfo convertToCFInfo(String json) {
        return CFServerInfo.buildCFServerInfo(json);
    }

    private static Map convertToMap(Object o) {
        return new Gson().fromJson(o.toString(), new TypeToken<HashMap<String, Object>>(){}.getType());
    }

    /**
     * Each array element is serialised back to JSON text and parsed by convertToCFInfo, keeping
     * array order.
     */
    private static List<CFServerInfo> convertToListCFServerInfo(Object o) {
        List<CFServerInfo> cfServerInfos = new ArrayList<CFServerInfo>();
        JsonArray arr = (JsonArray) o;
        for (int i = 0; i < arr.size(); i++) {
            cfServerInfos.add(convertToCFInfo(arr.get(i).toString()));
        }
        return cfServerInfos;
    }

    /**
     * Prefix test only, so any string starting with coldfusion.server matches, including ones the
     * switch in executeCommand does not handle.
     */
    public static boolean isServerCommand(String command) {
        return command.startsWith(BASE_IDENTIFIER);
    }
}
