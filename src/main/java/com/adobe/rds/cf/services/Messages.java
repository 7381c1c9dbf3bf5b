package com.adobe.rds.cf.services;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages of the server's RDS services, from the messages bundle beside this class.
 */
public class Messages {
    private static final String BUNDLE_NAME = "com.adobe.rds.cf.services.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    /** The message of the key with {0}, {1}, ... replaced by the arguments; a missing key comes back as "!key!". */
    public static String getString(String key, Object... arguments) {
        try {
            // Example: "Server {0}" with "a" gives "Server a". MessageFormat treats single quotes
            // as escapes, so a literal quote must be doubled.
            return MessageFormat.format(RESOURCE_BUNDLE.getString(key), arguments);
        } catch (MissingResourceException e) {
            // For a missing key, the arguments are dropped.
            return '!' + key + '!';
        }
    }
}
