/*
 * Holds one ResourceBundle, loaded when the class initializes, and maps keys to strings through
 * the static getString; the private constructor blocks instances.
 */
package com.adobe.editor.cfml.refactoring.core;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages of this package, read from its messages bundle.
 */
public class Messages {
    private static final String BUNDLE_NAME = "com.adobe.editor.cfml.refactoring.core.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A key the bundle lacks comes back between exclamation marks, e.g. !title!, rather
            // than as an exception.
            return '!' + key + '!';
        }
    }
}
