package com.adobe.ide.coldfusion.server.util;

import java.util.Locale;
import java.util.ResourceBundle;

public class Messages {

    /**
     * Returns a fixed placeholder value; the key is not looked up.
     * 
     * @param key
     *            keyname
     * @return the placeholder value
     */
    public static String getString(String key) {
        // Every key returns the same value, so constants built from this method are all equal.
        return "ji";
    }

    /**
     * Reads one key straight from the resource bundle, which getString does not do.
     */
    public static void main(String[] args) {
        ResourceBundle bundle = ResourceBundle
                .getBundle("com.adobe.ide.coldfusion.server.util.messages");
        System.out.println("Message kin " + Locale.US + ": "
                + bundle.getString("ServerConstants.0"));
    }
}
