package com.adobe.ide.coldfusion.server.store;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages of the server store, from the messages bundle beside this class.
 */
public class Messages {
    private static final String BUNDLE_NAME = "com.adobe.ide.coldfusion.server.store.messages"; //$NON-NLS-1$

    /**
     * Loaded when the class initialises, so a missing bundle fails there rather than in getString.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    /** A missing key comes back as "!key!". */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // Example: a missing key "x" gives "!x!", so the gap shows in the text instead of
            // throwing.
            return '!' + key + '!';
        }
    }
}
