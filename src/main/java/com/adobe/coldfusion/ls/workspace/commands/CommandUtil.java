/*
 * Reads workspace command arguments whose first element is a JSON object with "name", "path" and
 * "dictionaryVersion" keys. The static helpers each read one key and need that key to be present.
 * The instance method tolerates missing keys by routing all three through the transfer-object
 * builder.
 */
package com.adobe.coldfusion.ls.workspace.commands;

import com.adobe.coldfusion.ls.workspace.util.CFFileUtil;
import com.google.gson.JsonObject;

import java.util.List;

public class CommandUtil {

    List<Object> args;
    static final String NAME = "name";
    static final String PATH_URI = "path";
    static final String DICTIONARY_VERSION = "dictionaryVersion";

    public static CommandUtil getInstance(List<Object> args) {
        return new CommandUtil(args);
    }

    private CommandUtil(List<Object> args) {
        this.args = args;
    }

    /**
     * The raw "path" string is passed through CFFileUtil.decodeURI before it is returned. A
     * missing key makes get return null, and the getAsString call then throws
     * NullPointerException.
     */
    public static String getPathUri(List<Object> args) {
        return CFFileUtil.decodeURI(((JsonObject)args.get(0)).get(PATH_URI).getAsString());
    }

    public static String getName(List<Object> args) {
        return ((JsonObject)args.get(0)).get(NAME).getAsString();
    }

    public CFLSTransferObject getLSTransferObject() {
        // Casts without checking, so the first argument must already be a JsonObject.
        JsonObject obj = (JsonObject) args.get(0);
        return new CFLSTransferObject.CFLSTransferObjectBuilder()
                .name(obj.get(NAME))
                .path(obj.get(PATH_URI))
                .dictionaryVersion(obj.get(DICTIONARY_VERSION))
                .build();
    }
}
