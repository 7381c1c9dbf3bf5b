package com.adobe.editor.cfml.parser;

import com.adobe.editor.cfml.model.CFMLDOMUtils;
import com.adobe.editor.cfml.model.CFMLDictionaryManager;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.ide.coldfusion.dictionary.SyntaxDictionary;
import com.adobe.ide.coldfusion.dictionary.Tag;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class Utils {
	/**
	 * Gets the boolean value for attributes that may have the boolean values specified as yes or no.
	 *
	 * @param value the value of the attribute
	 * @return a Boolean object representing the boolean value or null if parse error
	 */
	public static Boolean getCFMLBooleanValue(String value) {
		if (value == null) {
			return null;
		}
		
		// Surrounding whitespace is dropped, so " YES " counts as true.
		value = value.trim();
		
		if (value.equalsIgnoreCase("yes")) {
			return true;
		} else if (value.equalsIgnoreCase("no")) {
			return false;
		}
		
		// Boolean.parseBoolean does not throw; any text other than "true" in any case gives false
		// here, so this method returns null only for null input.
		try {
			return Boolean.parseBoolean(value);
		} catch (Exception e) {
			if (value.equalsIgnoreCase("yes")) {
				return true;
			} else if (value.equalsIgnoreCase("no")) {
				return false;
			} else {
				return null;
			}
		}
	}

	/**
	 * Find out the server version
	 * 
	 * @return the server version of the current editor's dictionary
	 */
	public static String getServerVersion() {
		return CFMLDictionaryManager.getDictionaryForCurrentEditor().getVersion();
	}
	
	/**
	 * Find out if we are in CF9 mode or later
	 * 
	 * @return true if the server is CF9 or later, or if the version is unknown. false otherwise
	 */
	public static boolean isCF9() {
		// An unknown version counts as CF9 or later, so version-gated features stay enabled.
		String serverVersion = getServerVersion();
		
		if (serverVersion == null) {
			return true;			
		} else {
			serverVersion = serverVersion.toLowerCase();
			
			// Any version string containing "9", "10" or "11" passes; only strings without these
			// fall through to the numeric parse.
			if (serverVersion.equals("centaur") || serverVersion.contains("9") ||
				serverVersion.contains("10") || serverVersion.contains("11")) {
				return true;
			} else {
				double versionNum = getServerVersionNumber(serverVersion);
				
				// getServerVersionNumber gives -1 for unparsable strings, so those are treated as
				// before CF9.
				if (versionNum >= 11) {
					return true;
				} else {
					return false;
				}				
			}			
		}
	}

	/**
	 * Checks if tagName is a built in CFML tag
	 * 
	 * @param tagName
	 *            the name of the tag (with the cf prefix)
	 * @return true if tag name is built in tag otherwise false
	 */
	public static boolean isCFMLTag(final String tagName) {
		if (!isCFMLDictionaryManagerLoaded()) {
			return false;
		}

		if (CFMLDictionaryManager.getDictionaryForCurrentEditor().getBuiltInTag(tagName) != null ) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks if tagName is a tag that can be used in script
	 * 
	 * @param tagName
	 *            the name of the tag (without the cf prefix)
	 * @return true if tag with name cf tagName can be used in script otherwise false
	 */
	public static boolean isCFMLTagInScript(final String tagName) {
		final String tagNameCF = "cf" + tagName;
		if (!isCFMLDictionaryManagerLoaded()) {
			return false;
		}

		final Tag tag = CFMLDictionaryManager.getDictionaryForCurrentEditor().getBuiltInTag(tagNameCF);

		if (tag != null && tag.isAllowedInScript()) {
			return true;
		}

		return false;
	}

	/**
	 * Checks if any tags start with the given prefix
	 * 
	 * @param tagPrefix
	 *            the prefix to check for
	 * @return true if a cfml tag starting with tagPrefix can exist
	 */
	public static boolean cfmlTagStartsWith(String tagPrefix) {
		// With no dictionary available, every prefix is assumed possible, so callers do not reject
		// tags they cannot check.
		if (!isCFMLDictionaryManagerLoaded()) {
			return true;
		}

		final ArrayList<Tag> tags = CFMLDictionaryManager.getDictionaryForCurrentEditor().getBuiltInTags(tagPrefix);

		if (tags == null || tags.size() == 0) {
			return false;
		}

		return true;
	}

	/**
	 * Returns an empty list when there is no dictionary but null when it has no tags or nothing
	 * matches; callers must handle both.
	 */
	static ArrayList<Tag> getBuiltInTags(final String prefix, SyntaxDictionary dict) {
		if (dict == null) {
			return new ArrayList<Tag>();
		}
		Set<Tag> tags = dict.getAllTags();
		if (tags == null) {
			return null;
		}
		// A null or empty prefix returns every tag.
		if (prefix == null || prefix.length() == 0) {
			return new ArrayList<Tag>(tags);
		}

		ArrayList<Tag> result = new ArrayList<Tag>();
		for (Iterator<Tag> it = tags.iterator(); it.hasNext();) {
			Tag tag = it.next();
			// Matching ignores case, so prefix "CFQ" matches a tag named "cfquery".
			if (tag.getName().toLowerCase().startsWith(prefix.toLowerCase())) {
				result.add(tag);
			}
		}
		if (result.size() == 0) {
			return null;
		}
		return result;
	}

	/**
	 * If this is false certain classes cannot be accessed
	 * 
	 * @return true if we have the classes necessary to allow us access to cfml dictionary manager
	 */
	public static boolean isCFMLDictionaryManagerLoaded() {
		// Any Throwable, including linkage errors, counts as not loaded.
		boolean dictionaryManagerLoaded = false;
		try {
			Class.forName("com.adobe.editor.cfml.model.CFMLDictionaryManager");
			dictionaryManagerLoaded = true;
		} catch (Throwable e) {	}
		
		return dictionaryManagerLoaded;
	}

	/**
	 * Gets the variable name for a given node.
	 */
	public static String getVariableName(SimpleNode node) {
		String[] names = CFMLDOMUtils.getVariableName(node, false, null);
		
		if (names != null && names.length > 0) {
			return names[0];
		} else {
			return null;
		}
	}
	
	/**
	 * Only "true", "yes" or "1" in any case are true; surrounding whitespace and every other
	 * value, including null, give false.
	 */
	public static boolean stringToCFBoolean (String str) {
		if (str == null) {
			return false;
		}
		
		if (str.equalsIgnoreCase ("true") || str.equalsIgnoreCase ("yes") ||
			str.equalsIgnoreCase ("1")) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Gets the text for the node
	 */
	public static String getNodeText(SimpleNode node) {
		return CFMLDOMUtils.getNodeText(node, true);
	}
	
	public static String getTaskPriority(String commentText) {
		return null;
	}

	public static boolean isCFMIncludeTag(String tagName, String attributeName) {
		return ("cfinclude".equalsIgnoreCase(tagName) && "template".equalsIgnoreCase(attributeName));
	}
	
	/**
	 * Find out if we are in CF11 mode or later
	 * 
	 * @return true if the server is CF11 or later, or if the version is unknown. false otherwise
	 */
	public static boolean isCF11() {
		// As with isCF9, an unknown version counts as CF11 or later.
		String serverVersion = getServerVersion();
		
		if (serverVersion == null) {
			return true;			
		} else {
			serverVersion = serverVersion.toLowerCase();
			
			// Any version string containing "11" passes, e.g. "coldfusion2011".
			if (serverVersion.equals("splendor") || serverVersion.contains("11")) {
				return true;
			} else {
				double versionNum = getServerVersionNumber(serverVersion);
				
				if (versionNum >= 11) {
					return true;
				} else {
					return false;
				}
			}
		}
	}
	
	/**
	 * Expects "coldfusion" followed by a number, e.g. "ColdFusion2016" gives 2016.0; any other
	 * form gives -1.
	 */
	private static double getServerVersionNumber(String serverVersion) {
		serverVersion = serverVersion.toLowerCase();
		
		if (serverVersion.startsWith("coldfusion")) {
			String versionNumStr = serverVersion.substring("coldfusion".length());
			
			try {
				return Double.parseDouble(versionNumStr);
			} catch (NumberFormatException e) {
				return -1;
			}
		} else {
			return -1;
		}
	}
}
