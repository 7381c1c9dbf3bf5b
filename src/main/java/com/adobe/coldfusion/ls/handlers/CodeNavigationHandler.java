/*
 * Serves the custom navigation requests: next or previous member, next or previous attribute,
 * matching tag, and tag-block selection. Each entry point converts the raw params to a map with
 * JSONUtility and reads the "uri" and "currentSelection" values. It then passes the uri, minus its
 * first and last character, together with the range to the matching CodeNavigationCommand call. A
 * missing map, uri or range yields null. Any throwable is caught and logged, so callers receive
 * null rather than an exception.
 */
package com.adobe.coldfusion.ls.handlers;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.JSONUtility;
import com.adobe.coldfusion.ls.commands.CodeNavigationCommand;
import com.adobe.coldfusion.ls.commons.MapFlattener;
import com.adobe.coldfusion.ls.exception.NavigateToAttributeException;
import com.adobe.editor.cfml.model.CFMLDOMCache;

import java.util.Map;

import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Range;

public class CodeNavigationHandler extends BaseHandler {

	static CFMLDOMCache cache = CFLanguageServerGateway.getDefault().getCFMLDOMCache();

	/**
	 * Returns the location of the member after the current selection by calling navigateToMember
	 * with next set to true.
	 */
	public static Location nextMember(Object params) {		
		try {
			Map<String, Object> map = JSONUtility.toModel(params, Map.class);
			
			if (map == null) {
				return null;
			}

			String uri = JSONUtility.toModel(MapFlattener.getValue(map, "uri"),String.class);
			Range range = JSONUtility.toModel(MapFlattener.getValue(map, "currentSelection"), Range.class);
					
			if (uri != null && range != null) {
				// Dropping one character from each end means a uri string shorter than two
				// characters makes substring throw, and the catch logs that failure.
				return CodeNavigationCommand.navigateToMember(uri.substring(1, uri.length() - 1), range, true);
			}

		} catch (Throwable e) {
			CFLanguageServerGateway.logException("Operation 'document/nextMember' failed!", e);
		}
		return null;
	}

	/**
	 * Mirrors nextMember but passes false, so navigateToMember searches backwards from the
	 * selection.
	 */
	public static Location previousMember(Object params) {
		try {
			Map<String, Object> map = JSONUtility.toModel(params, Map.class);
			
			if (map == null) {
				return null;
			}

			String uri = JSONUtility.toModel(MapFlattener.getValue(map, "uri"), String.class);
			Range range = JSONUtility.toModel(MapFlattener.getValue(map, "currentSelection"), Range.class);
			
			if (uri != null && range != null) {
				return CodeNavigationCommand.navigateToMember(uri.substring(1,uri.length()-1),range,false);
			}

		} catch (Throwable e) {
			CFLanguageServerGateway.logException("Operation 'document/previousMember' failed!", e);
		}
		return null;
	}
	
	/**
	 * Returns the next attribute's location. A map that fails to convert yields null before
	 * getAttributeLocation is called.
	 */
	public static Location nextAttribute(Object params) {
		try {
			Map<String, Object> map = JSONUtility.toModel(params, Map.class);
			if (map == null) {
				return null;
			}
			return getAttributeLocation(map, true);
		} catch (Throwable e) {
			CFLanguageServerGateway.logException("Operation 'document/nextAttribute' failed!", e);
		}
		return null;
	}
	
	public static Location previousAttribute(Object params) {
		try {
			Map<String, Object> map = JSONUtility.toModel(params, Map.class);
			// A null map is passed straight on here, and getAttributeLocation returns null for it.
			return getAttributeLocation(map, false);
		} catch (Throwable e) {
			CFLanguageServerGateway.logException("Operation 'document/previousAttribute' failed!", e);
		}
		return null;
	}

	/**
	 * Shared by both attribute directions. next selects the search direction in
	 * navigateToAttribute, and the result is null unless the map, uri and range are all present.
	 */
	private static Location getAttributeLocation(Map<String, Object> map, boolean next)
			throws NavigateToAttributeException {
		if (map != null) {
			String uri = JSONUtility.toModel(MapFlattener.getValue(map, "uri"), String.class);
			Range range = JSONUtility.toModel(MapFlattener.getValue(map, "currentSelection"), Range.class);
			if (uri != null && range != null) {
				return CodeNavigationCommand.navigateToAttribute(uri.substring(1, uri.length() - 1), range, next);
			}
		}
		return null;
	}

	/**
	 * Returns the location of the tag that pairs with the tag at the current selection, as
	 * computed by jumpToMatchingTag.
	 */
	public static Location matchingTag(Object params) {
		try {
			Map<String, Object> map = JSONUtility.toModel(params, Map.class);

			if (map == null) {
				return null;
			}

			String uri = JSONUtility.toModel(MapFlattener.getValue(map, "uri"), String.class);
			Range range = JSONUtility.toModel(MapFlattener.getValue(map, "currentSelection"), Range.class);
			if (uri != null && range != null) {
				return CodeNavigationCommand.jumpToMatchingTag(uri.substring(1,uri.length()-1),range);
			}
			
		} catch (Throwable e) {
			CFLanguageServerGateway.logException("Operation 'document/nextMember' failed!", e);
		}
		return null;
	}
	
	/**
	 * Returns the range of the whole tag block around the current selection as a Location, or null
	 * when the inputs are incomplete.
	 */
	public static Location selectTagBlock(Object params) {
		try {
			Map<String, Object> map = JSONUtility.toModel(params, Map.class);
			
			if (map == null) {
				return null;
			}

			String uri = JSONUtility.toModel(MapFlattener.getValue(map, "uri"), String.class);
			Range range = JSONUtility.toModel(MapFlattener.getValue(map, "currentSelection"), Range.class);
			if (uri != null && range != null) {
				return CodeNavigationCommand.selectTagBlock(uri.substring(1,uri.length()-1),range);
			}
			
		} catch (Throwable e) {
			CFLanguageServerGateway.logException("Operation 'document/selectTagBlock' failed!", e);
		}
		return null;				
	}
}
