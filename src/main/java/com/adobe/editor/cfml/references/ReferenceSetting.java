package com.adobe.editor.cfml.references;

import com.adobe.editor.cfml.references.search.SearchScope;

/**
 * Fixed search settings: strict matching and project-wide scope, with no setters.
 */
public class ReferenceSetting {
	private static boolean matchStrict = true;
	private static SearchScope.SearchContext context = SearchScope.PROJECT_CONTEXT;
	// TODO : Remove hard code settings and retrieve from launch settings
	public static boolean isMatchStrict() {
		return matchStrict;
	}

	public static SearchScope.SearchContext getContext() {
		return context;
	}
	
}
