/*
 * Holds localized parser message strings: on first class load, NLS.initializeMessages fills each
 * public static field from the bundle named by BUNDLE_NAME.
 */
package com.adobe.editor.sql.parser;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.adobe.coldfusion.sql.parser.messages"; //$NON-NLS-1$

	public static String cfmlSQLParser_0;

	public static String cfmlSQLParser_1;

	public static String cfmlSQLParser_2;

	public static String cfmlSQLParser_3;

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages() {
		// do not instantiate
	}

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
