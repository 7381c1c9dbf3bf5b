/*
 * Filters the current editor's built-in tags, tag attributes and functions against the text typed
 * so far. The match mode comes from the active code-assist preference: when it is on, a proposal
 * matches if it contains the filter anywhere, otherwise only if it starts with it. In contains
 * mode a leading "cf" is dropped from both the filter and the tag names, so the shared prefix does
 * not decide the match. isValidProposal lowercases the proposal but not the filter, so callers
 * lowercase the filter first.
 */
package com.adobe.editor.cfml.codeassist;

import com.adobe.editor.cfml.model.CFMLDictionaryManager;
import com.adobe.editor.cfml.preferences.PreferencesManager;
import com.adobe.ide.coldfusion.dictionary.Function;
import com.adobe.ide.coldfusion.dictionary.Parameter;
import com.adobe.ide.coldfusion.dictionary.Tag;

import java.util.ArrayList;

public class CodeAssistFilterUtil {
	
	/**
	 * A null filter accepts every proposal. The filter is compared exactly as given, so an
	 * uppercase filter never matches the lowercased proposal.
	 */
	public static boolean isValidProposal(String proposalStr, String filterTxt) {
		if (filterTxt == null)
			return true;
		
		if (filterContainingProposals()) {
			return proposalStr.toLowerCase().contains(filterTxt);
		}
		else {
			return proposalStr.toLowerCase().startsWith(filterTxt);
		}
	}

	public static boolean isValidEndTag(String proposalStr, String filterTxt) {
		if (filterTxt == null)
			return true;
		
		return proposalStr.toLowerCase().startsWith(filterTxt.toLowerCase());
	}
	
	public static ArrayList<Tag> getBuiltInTag(String filterText, boolean allowTagsInScript)
	{
		// In contains mode "cfout" becomes "out" and still matches "output", which is stripped
		// from "cfoutput" below. A bare "cf" becomes null, and then every tag passes.
		if (filterContainingProposals() && filterText != null && filterText.toLowerCase().startsWith("cf")) {
			filterText = stripCFFromTagPrefix(filterText);
		}
		
		if (filterText != null) {
			filterText = filterText.toLowerCase();
		}

		ArrayList<Tag> allTags = CFMLDictionaryManager.getDictionaryForCurrentEditor().getBuiltInTags(null);
		
		ArrayList<Tag> result = new ArrayList<Tag>();
		for (int i = 0; i < allTags.size(); i++) {
			String name = allTags.get(i).getName().toLowerCase();

			String tagName = name;
			
			// Without this strip, a contains-mode filter such as "f" would match every "cf..." tag
			// through its prefix alone.
			if (filterContainingProposals() && tagName.toLowerCase().startsWith("cf")) {
				tagName = tagName.substring(2);
			}

			if (filterText == null || isValidProposal(tagName, filterText)) {
				result.add(allTags.get(i));
			}
		}
		
		return result;
	}

	private static String stripCFFromTagPrefix(String tagName) {
		
		if (tagName != null) {
			tagName = tagName.toLowerCase();
			
			// A filter of just "cf" turns into null, meaning no filtering at all. Longer "cf..."
			// strings lose the two characters, and anything else is only lowercased.
			if (tagName.equals("cf")) {
				tagName = null;
			}			
			else if (tagName.startsWith("cf") && tagName.length() > 2) {
				tagName = tagName.substring(2);
			}
		}
		
		return tagName;
	}
	
	public static boolean isValidTagName(String tagName, String filterText) {
		// The prefix is stripped only when both strings start with "cf", whatever the preference
		// says. filterText must not be null, because toLowerCase runs on it first. Example: filter
		// "cfse" with tag "cfset" compares "se" with "set" and returns true. Filter "cf" becomes
		// null and accepts any tag.
		if (filterText.toLowerCase().startsWith("cf") && tagName.toLowerCase().startsWith("cf")) {
			filterText = stripCFFromTagPrefix(filterText);
			tagName = stripCFFromTagPrefix(tagName);			
		}
		
		if (filterText == null || filterText.length() == 0 || isValidProposal(tagName.toLowerCase(), filterText.toLowerCase())) {
			return true;
		}
		
		return false;
	}
	
	public static ArrayList<Parameter> getTagAttriutes(String tagName, String attributeFiltetText)
	{
		// Returns null, not an empty list, when the dictionary has no attribute list for the tag,
		// so callers can tell an unknown tag from zero matches.
		ArrayList<Parameter> attribs = CFMLDictionaryManager.getDictionaryForCurrentEditor().getTagAttributes(tagName, "");
		if (attribs == null)
			return null;

		ArrayList<Parameter> result = new ArrayList<Parameter>();
		if (attributeFiltetText != null) {
			attributeFiltetText = attributeFiltetText.toLowerCase();
		}
		
		for (int i = 0; i < attribs.size(); i++) {
			if (attributeFiltetText == null || isValidProposal(attribs.get(i).getName(), attributeFiltetText)) {
				result.add(attribs.get(i));
			}
		}
		
		return result;
	}
	
	public static ArrayList<Function> getBuiltInFunctions(String filterText) {
		ArrayList<Function> allFunctions = CFMLDictionaryManager.getDictionaryForCurrentEditor().getBuiltInFunctions("", false);
		ArrayList<Function> result = new ArrayList<Function>();
		for (int i = 0; i < allFunctions.size(); i++) {
			String name = allFunctions.get(i).getName().toLowerCase();
			// The filter is passed on unchanged, so its case must already be lower for a match.
			if (filterText == null || isValidProposal(name, filterText)) {
				result.add(allFunctions.get(i));
			}
		}
		
		return result;
	}
	
	public static boolean filterContainingProposals() {
		return PreferencesManager.getActivePreferences().getCodeAssist().isFilterProposalsWithText();
	}
}
