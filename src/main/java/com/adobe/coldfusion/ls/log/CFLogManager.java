/*
 * Sets the level of the root java.util.logging logger from a configuration string.
 */
package com.adobe.coldfusion.ls.log;

import java.util.logging.Level;
import java.util.logging.LogManager;

public class CFLogManager {

    /**
     * Name of the setting whose value is passed to init.
     */
    public static String LEVEL = "serverLogging.level";

    /**
     * Matching ignores case: "error" gives SEVERE, "debug" gives FINEST and "info" gives INFO. Any
     * other non-null value turns logging off, while null leaves the current level unchanged.
     */
    public static void init(String level) {
        if (level == null) {
            return;
        }
        switch (level.toUpperCase()) {
            case "ERROR":
                updateLevel(Level.SEVERE);
                break;
            case "DEBUG":
                updateLevel(Level.FINEST);
                break;
            case "INFO":
                updateLevel(Level.INFO);
                break;
            default:
                updateLevel(Level.OFF);
        }
    }

    private static void updateLevel(Level level) {
        LogManager.getLogManager().getLogger("").setLevel(level);
    }
}
