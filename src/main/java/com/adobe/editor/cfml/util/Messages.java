/*
 * Holds message strings for the CFML editor. Some public static fields carry inline text and
 * others start null, while getString looks keys up in a resource bundle that is loaded once when
 * the class initializes.
 */
package com.adobe.editor.cfml.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class contains messages used by the CFML editor.
 * 
 * 
 * 
 */
public class Messages {
    public static String CAHelperForFileDialog_0 = "Select File / Folder ...";
    public static String CFMLCompletionProcessor_0;
    public static String CFMLCompletionProcessor_1;
    public static String CFMLCompletionProposal_6;
    public static String ContentAssistHelper_0 = "No";
    public static String ContentAssistHelper_10 = "variables and UDFs"; // $NON-NLS-1$
    public static String ContentAssistHelper_7 = "Proposals"; // $NON-NLS-1$
    public static String ContentAssistHelper_8 = "built - in functions"; // $NON-NLS-1$
    public static String ContentAssistHelper_9 = "all variables and functions"; // $NON-NLS-1$

    private Messages() {
    }

    private static final String BUNDLE_NAME = "com.adobe.editor.cfml.util.messages"; //$NON-NLS-1$

    /**
     * If the bundle cannot be found, getBundle throws MissingResourceException, so class
     * initialization fails.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key returns the key wrapped in exclamation marks instead of throwing; for
            // example, "foo" gives "!foo!".
            return '!' + key + '!';
        }
    }
}
