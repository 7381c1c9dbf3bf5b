/*
 * Abstract root of the handlers, holding one static preferences manager that starts null.
 */
package com.adobe.coldfusion.ls.handlers;

import com.adobe.editor.cfml.preferences.PreferencesManager;

public abstract class BaseHandler {

    public static PreferencesManager preferencesManager = null;
}
