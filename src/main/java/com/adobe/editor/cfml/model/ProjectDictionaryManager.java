/*
 * Answers editor completion and validation lookups against one version's syntax dictionary, held
 * in dict. When searchUserDefinedDictionaries is set, some lookups fall back to user-defined
 * dictionaries. initDictionary resolves the version, loads dict and records versionKey, and every
 * public lookup first checks dict and returns null or a shared empty list while it is absent. Tag
 * attribute lookups go through the private getTagAttributes, which can append one shared
 * attributeCollection parameter, and the attribute-type helpers build on that list. A
 * dictionary-version property change reloads dict using the current versionKey.
 */
package com.adobe.editor.cfml.model;

import com.adobe.ide.coldfusion.dictionary.CFScopeVariable;
import com.adobe.ide.coldfusion.dictionary.DictionaryManager;
import com.adobe.ide.coldfusion.dictionary.Function;
import com.adobe.ide.coldfusion.dictionary.Parameter;
import com.adobe.ide.coldfusion.dictionary.SyntaxDictionary;
import com.adobe.ide.coldfusion.dictionary.Tag;
import com.adobe.ide.coldfusion.dictionary.Template;
import com.adobe.ide.coldfusion.dictionary.Value;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.util.PropertyChangeEvent;

public class ProjectDictionaryManager {

	/**
	 * Default version used by the no-argument constructor; initDictionary replaces it with
	 * whatever version it resolves.
	 */
	private String versionKey = "ColdFusion2021";

	private SyntaxDictionary dict = null;
	private boolean searchUserDefinedDictionaries = true; //If you want to avoid searching user defined dictionaries then set it to false
	/**
	 * Created on the first initDictionary call and kept across reloads, so every attribute list
	 * that includes it shares this one instance.
	 */
	private Parameter attributeCollectionParam = null;
	
	/**
	 * Attribute type names, compared ignoring case against the values Parameter.getType() returns.
	 */
	public static final String VARIABLENAME = "variablename";
	public static final String QUERY = "query";

	//Tags treated as having attributes regardless of what the dictionary lists
	static String[] tagsWithAttributes = {"cfset","cfif","cfreturn","cfelseif"};
	static{
		// Arrays.binarySearch in tagHasAttributes needs this array sorted, and the entries are
		// lower case because the tag name is lowercased before the search.
		Arrays.sort(tagsWithAttributes);
	}

	private static final String attributeCollectionParamName = "attributecollection";
	private static final String ATTRIBUTE_COLLECTION_HELP_TEXT = "Specify this tag's attributes in an attributeCollection attribute whose value is a structure. Specify the structure name in the attributeCollection attribute and use the tag's attribute names as structure keys.";

	public ProjectDictionaryManager(String version)
	{
		if(version != null)
			versionKey = version;
		// initDictionary receives the caller's value rather than versionKey, so a null version
		// makes it fall back to the preference setting.
		initDictionary(version);
	}

	public ProjectDictionaryManager()
	{
		initDictionary(versionKey);
	}

	public void reload()
	{
		// Reloads with the recorded version, so the preference is consulted again only if
		// versionKey is null.
		initDictionary(getVersion());
	}


	private void initDictionary(String version)
	{

		if(version==null)
		{
				// Consulted only when no version was given; if the preference is also null, null
				// is passed on to the dictionary lookup.
				String prefVersionKey = CFMLDictionaryManager.getPreferenceDictionaryVersion();
				if(prefVersionKey!=null)
					version=prefVersionKey;
		}

		if(attributeCollectionParam == null){
			attributeCollectionParam = new Parameter(attributeCollectionParamName);
			attributeCollectionParam.setHelp(ATTRIBUTE_COLLECTION_HELP_TEXT);
		}
		
		dict = DictionaryManager.getDictionaryByVersionAlt(version);
		versionKey = version;

	}

	/**
	 * Returns the filtered attributes as a new list, or null when tagName, the dictionary or the
	 * filtered set is null. Example: for a tag whose canHaveAttributeCollection() is true,
	 * startingText "ATT" lowercases to "att", which is a prefix of "attributecollection", so the
	 * shared parameter is appended; startingText "name" leaves it out.
	 */
	private ArrayList<Parameter> getTagAttributes(SyntaxDictionary dictionary, String tagName, String startingText)
	{
		if(tagName == null || dictionary == null)
			return null;
		Set<Parameter> params = dictionary.getFilteredAttributes(tagName, startingText);

		/* Note: If the param length is 0 caller needs to know 
		 * -- whether the original tag has attributes or 
		 * -- whether the prefix passed did not match with any of the attributes
		 */
		if(params == null)
			return null;
		
		Tag tag = dictionary.getTag(tagName);
		boolean addAttributeCollection = true;
		// A tag missing from this dictionary never gets the attributeCollection entry.
		if(tag != null){
			addAttributeCollection = tag.canHaveAttributeCollection();
		}
		else{
			addAttributeCollection = false;
		}
		ArrayList<Parameter> result = new ArrayList<Parameter>(params);
		// A null startingText means no filter, so the entry stays. Only startingText is
		// lowercased, because the constant is already lower case.
		if(startingText != null && !attributeCollectionParamName.startsWith(startingText.toLowerCase())){
			addAttributeCollection = false;
		}
		if(addAttributeCollection){
			result.add(attributeCollectionParam);
		}
		return result;
	}
	
	/**
	 * User-defined dictionaries are consulted only when the built-in result is null or empty and
	 * searching is on. The first user dictionary declaring the tag then answers, even with an
	 * empty list. With searching off, an empty built-in result is returned as is; null comes back
	 * when no user dictionary has the tag.
	 */
	public ArrayList<Parameter> getTagAttributes(String tagName, String startingText)
	{
		// With no dictionary loaded, this returns the shared empty list from CFMLDictionaryManager
		// rather than null.
		if(dict == null)
			return CFMLDictionaryManager.empty_arrayList;
		ArrayList<Parameter> result = getTagAttributes(dict, tagName, startingText);
		if(result != null && result.size() > 0)
			return result;
		if(!isSearchUserDefinedDictionaries())
			return result;
		SyntaxDictionary tmpDict = getUserDefinedDictionary(tagName);
		if(tmpDict != null){
			return getTagAttributes(tmpDict, tagName, startingText);
		}
		return null;
	}

	/**
	 * Wraps each Value's string in a new Parameter so callers get the same element type as
	 * attribute lists; returns null when the dictionary or its filtered value set is null.
	 */
	public ArrayList<Parameter> getTagAttributeValues(SyntaxDictionary dictionary, String tagName, String attributeName, String startingText)
	{
		if(dictionary == null)
			return null;
		Set<Value> values = dictionary.getFilteredAttributeValues(tagName, attributeName, startingText);
		if(values ==null)
			return null;		
		ArrayList<Parameter> result = new ArrayList<Parameter>();		
		int i=0;
		for (Iterator iter = values.iterator(); iter.hasNext();)
		{
			Value val = (Value)iter.next();
			Parameter param = new Parameter(val.getValue());
			param.setHelp(param.getHelp());
			result.add(param);
			i ++;
		}
		return result;
	}

	/**
	 * Uses the same fallback as getTagAttributes, except that with user searching off an empty
	 * built-in result becomes null.
	 */
	public ArrayList<Parameter> getTagAttributeValues(String tagName, String attributeName, String startingText)
	{
		if(dict == null)
			return CFMLDictionaryManager.empty_arrayList;
		ArrayList<Parameter> result = getTagAttributeValues(dict, tagName, attributeName, startingText);
		if(result != null && result.size() > 0)
			return result;
		
		if(!isSearchUserDefinedDictionaries())
			return null;
		
		SyntaxDictionary tmpDict = getUserDefinedDictionary(tagName);
		if(tmpDict != null){
			return getTagAttributeValues(tmpDict, tagName, attributeName, startingText);
		}
		return null;		
	}
	
	public Collection<Function> getBuiltInFunctionAlias(String name)
	{
		if(dict == null)
			return null;
		return dict.getFunctionsByAlias(name);
	}
	
	public Function getBuiltInFunction(String name)
	{
		if(dict == null)
			return null;
		return dict.getFunction(name);
	}

	/**
	 * With exactMatch the name must equal prefix ignoring case; otherwise it must start with
	 * prefix ignoring case, so "le" matches a function named Len. No matches give null rather than
	 * an empty list.
	 */
	public ArrayList<Function> getBuiltInFunctions(String prefix,boolean exactMatch)
	{
		if(dict == null)
			return CFMLDictionaryManager.empty_arrayList;
		List functions = dict.getAllFunctions();
		if(functions == null)
			return null;
		if(prefix == null || prefix.length() ==0)
		{
			// An empty prefix returns the list object the dictionary handed back, unfiltered.
			return (ArrayList<Function>) functions;
		}

		ArrayList<Function> result = new ArrayList<Function>();
		for (Iterator iter = functions.iterator(); iter.hasNext();)
		{
			Function func = (Function)iter.next();
			if(!exactMatch)
			{
				if( func.getName().toLowerCase().startsWith(prefix.toLowerCase()))
					result.add(func);
			}
			else
			{
				if( func.getName().equalsIgnoreCase(prefix))
					result.add(func);

			}
		}
		
		if(result.size()==0)
			return null;
		return result;
	}

	public Tag getBuiltInTag(String name)
	{
		if(dict == null)
			return null;
		return dict.getTag(name);
	}

	/**
	 * When searching is on, adds every user-defined tag into the set getAllTags returned, then
	 * filters by case-insensitive name prefix. Returns null when there are no tags at all or
	 * nothing matches.
	 */
	public ArrayList<Tag> getBuiltInTags(String prefix)
	{
		if(dict == null)
			return CFMLDictionaryManager.empty_arrayList;
	
		Set<Tag> tags = dict.getAllTags();
		if(isSearchUserDefinedDictionaries())
		{
			ArrayList<Tag> userTags = getAllUserDefinedTags();
			if(userTags != null)
			{
				if(tags == null)
					tags = new HashSet<Tag>(userTags);
				else
				tags.addAll(userTags);
			}		
		}
	
		if(tags == null)
			return null;
		if(prefix == null || prefix.length() ==0)
		{
			return new ArrayList<Tag>(tags);
		}
	
		ArrayList<Tag> result = new ArrayList<Tag>();
		for (Iterator<Tag> iter = tags.iterator(); iter.hasNext();)
		{
			Tag tag = iter.next();
			if( tag.getName().toLowerCase().startsWith(prefix.toLowerCase()))
				result.add(tag);
		}
		if(result.size()==0)
			return null;
		return result;
	}

	/**
	 * True when the tag is in the sorted always-with-attributes list, or when the built-in
	 * dictionary lists at least one attribute for it. If searching is on, the first user
	 * dictionary declaring the tag is also checked. Example: "CFSET" lowercases to "cfset", which
	 * the binary search finds.
	 */
	public boolean tagHasAttributes(String tagName)
	{
		if(tagName == null || dict == null)
			return false;

		if(Arrays.binarySearch(tagsWithAttributes,tagName.toLowerCase()) >= 0)
			return true;
		
		// An empty prefix asks for all attributes; a null result means the tag is unknown here.
		Set<Parameter> params = dict.getFilteredAttributes(tagName,"");

		if(params != null && params.size() >0)
			return true;
		if(isSearchUserDefinedDictionaries()){
			SyntaxDictionary userDict = getUserDefinedDictionary(tagName);
			if(userDict !=null)
			{
				params = userDict.getFilteredAttributes(tagName,"");
				if(params.size() >0)
					return true;
			}
		}
		return false;
	}


	public void propertyChange(PropertyChangeEvent event)
	{
		// Reinitializes with the current versionKey rather than reading a version from the event.
		if (event.getProperty().equalsIgnoreCase("com.adobe.ide.editor.cfml.dictionaryversion")){
			initDictionary(versionKey);
			refreshOpenDocuments();
		}
	}

	private void refreshOpenDocuments()
	{
	}

	/**
	 * Linear, case-insensitive search over the dictionary's scope variables, where the first match
	 * wins and none gives null. dict is dereferenced directly, so this relies on
	 * getScopeAttributes checking it first.
	 */
	private CFScopeVariable getScopeInfo(String scopeName)
	{
		//Look up this scope among the dictionary's scope variables
		Set scopeVars = dict.getAllScopeVars();

		CFScopeVariable scopeVar = null;
		for (Iterator iter = scopeVars.iterator(); iter.hasNext();)
		{
			CFScopeVariable scopeInfo = (CFScopeVariable) iter.next();
			if (scopeInfo.getScopeName().equalsIgnoreCase(scopeName))
			{
				scopeVar = scopeInfo;
				break;
			}
		}

		return scopeVar;
	}


	/**
	 * Returns the variables of the named scope whose names start with prefix, ignoring case. A
	 * null or empty prefix returns them all, an empty list means none matched, and null means the
	 * scope is unknown.
	 */
	public ArrayList<CFScopeVariable> getScopeAttributes(String scopeName, String prefix)
	{
		if(dict == null)
			return CFMLDictionaryManager.empty_arrayList;

		CFScopeVariable queryScope = getScopeInfo(scopeName);

		if (queryScope == null)
			return null;

		//get its properties
		Collection attribs = queryScope.getScopeVariables().keySet();

		ArrayList<CFScopeVariable> result = new ArrayList<CFScopeVariable>();

		if(prefix !=null)
		{
			prefix = prefix.toLowerCase();
		}
		for (Iterator iter = attribs.iterator(); iter.hasNext();)
		{
			String name = (String)iter.next();

			if(prefix !=null)
			{
				if (name.toLowerCase().startsWith(prefix) == false)
					continue;
			}

			result.add(queryScope.getScopeVariables().get(name));
		}

		return result;
	}

	public String getVersion()
	{
		return versionKey;
	}
	
	/**
	 * Scans the registered user dictionaries in array order, skipping null slots, and returns the
	 * first that declares tagName, or null if none does; the local dict shadows the field.
	 */
	public SyntaxDictionary getUserDefinedDictionary(String tagName)
	{
		SyntaxDictionary[] dictionaries = DictionaryManager.getUserDefinedDictionaries();
		if(dictionaries ==null) return null;
		for (int i = 0; i < dictionaries.length; i++) {
			SyntaxDictionary dict = dictionaries[i];
			if(dict != null)
			{				
				if(dict.getTag(tagName)!=null){
					return dict;
				}				
			}
		}
		return null;
	}

	public ArrayList<Tag> getAllUserDefinedTags()
	{

		// Because of this check, no user-defined tags are returned until a built-in dictionary is
		// loaded.
		if(dict ==null) return CFMLDictionaryManager.empty_arrayList;
		SyntaxDictionary[] dictionaries = DictionaryManager.getUserDefinedDictionaries();
		if(dictionaries ==null) return null;
		ArrayList<Tag> result = new ArrayList<Tag>();
		for (int i = 0; i < dictionaries.length; i++) {
			SyntaxDictionary dict = dictionaries[i];
			if(dict != null)result.addAll(dict.getAllTags());
		}
		return result;
	}


	/**
	 * Uses attributeName as the filter prefix to narrow the list, then picks the exact
	 * case-insensitive match, since a prefix like "name" can also return longer names such as
	 * "namespace". Returns null when nothing matches exactly.
	 */
	public String getTagAttributeType(String tagName,String attributeName)
	{
		ArrayList<Parameter> attribs = getTagAttributes(tagName,attributeName);
		
		if (attribs == null || attribs.size() ==0)
			return null;

		for(int i=0; i<attribs.size(); i++)
		{
			Parameter attribute = attribs.get(i);
			if(attribute.getName().equalsIgnoreCase(attributeName))
				return attribute.getType();
		}
		
		return null;
	}	
	
	public Map<String,String> getTagVariableAttributes(String tagName)
	{
		// Maps each attribute typed variablename to its own name; returns an empty map, never
		// null.
		Map<String,String> m =new HashMap<String,String>();
		//Returns variablename derived attributes for a given tag.
		ArrayList<Parameter> attribs =getTagAttributes(tagName,"");
		if (attribs == null || attribs.size() ==0)
			return m;
		
		for(int i=0; i<attribs.size(); i++)
		{
			Parameter attribute = attribs.get(i);
			String type = attribute.getType();
			if (type.equalsIgnoreCase(VARIABLENAME))
			{
				m.put(attribute.getName(),attribute.getName());
			}
		}
		return m;
	}
	
	public boolean isQueryAttributeType(String tagName, String attributeName)
	{
		String type = getTagAttributeType(tagName, attributeName);
		// The constant is on the left, so a null type from getTagAttributeType yields false.
		if(QUERY.equalsIgnoreCase(type))
			return true;
		return false;
	}
	
	public boolean isVariableAttributeType(String tagName, String attributeName)
	{
		String type = getTagAttributeType(tagName, attributeName);
		// Query-typed attributes also count as variable attributes.
		if(VARIABLENAME.equalsIgnoreCase(type) || QUERY.equalsIgnoreCase(type))
			return true;
		return false;
	}

	public void setSearchUserDefinedDictionaries(boolean search) {
		this.searchUserDefinedDictionaries = search;
	}

	public boolean isSearchUserDefinedDictionaries() {
		return searchUserDefinedDictionaries;
	}

	public final Collection<Template> getTemplates()
	{
		if (dict == null)
			return null;
		return dict.getAllTemplates();
	}

	/**
	 * Looks up functions by the lower-cased data type name; dataTye must not be null. Given a
	 * prefix, keeps those whose alias starts with it, ignoring case. A null prefix returns the
	 * dictionary's collection as is, and no functions for the type give null.
	 */
	public final Collection<Function> getDataTypeFunctions(String dataTye, String funcPrefix)
	{
		if(dict == null)
			return null;

		Map<String, Collection<Function>> functionsMap = dict.getDataTypeFunctions();
		Collection<Function> funcs = functionsMap.get(dataTye.toLowerCase());
		if(funcs !=null && funcs.size() !=0)
		{
			if(funcPrefix == null)
				return funcs;

			funcPrefix = funcPrefix.toLowerCase();

			List<Function> result = new ArrayList<Function>();

			for (Iterator iterator = funcs.iterator(); iterator.hasNext();)
			{
				Function func = (Function) iterator.next();
				String alias = func.getAlias();
				if(alias.toLowerCase().startsWith(funcPrefix))
					result.add(func);
			}
			return result;
		}
		return null;
	}
}
