/*
 * Static helpers that log to a given java.util.logging Logger: info maps to INFO, debug to FINE,
 * trace to FINEST, and both error and fatal to SEVERE with the throwable attached.
 */
package com.adobe.coldfusion.ls.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CFLSLogger {

    public static void info(Logger logger, String message) {
        logger.log(Level.INFO, message);
    }

    public static void error(Logger logger, String message, Throwable throwable) {
        CFLSLogger.fatal(logger, message, throwable);
    }

    public static void debug(Logger logger, String message) {
        logger.log(Level.FINE, message);
    }

    public static void fatal(Logger logger, String message, Throwable throwable) {
        // A null or empty message falls back to the throwable's own message.
        message = (message == null || message.isEmpty()) ? throwable.getMessage() : message;
        logger.log(Level.SEVERE, message, throwable);
    }

    public static void trace(Logger logger, String message) {
        logger.log(Level.FINEST, message);
    }

}
