/*
 * Holds localized message strings; the static initializer has NLS fill each public static String
 * field from the bundle named by BUNDLE_NAME.
 */
package com.adobe.editor.cfml.formatting;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS 
{
	private static final String BUNDLE_NAME = "com.adobe.editor.cfml.formatting.messages"; //$NON-NLS-1$

	public static String ERROR_IN_DOCUMENT;
	public static String CODE_FORMATTER_ERROR;
	public static String TOKEN_SPLIT; 	
	
	static 
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
