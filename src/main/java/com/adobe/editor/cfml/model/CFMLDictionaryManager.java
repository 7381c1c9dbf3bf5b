/*
 * Serves code-assist dictionary lookups by delegating to ProjectDictionaryManager instances.
 * Managers are cached by a key built from version and project name. At class initialisation a
 * default manager is picked from the preferred dictionary version and held in a shared static
 * field. Most static query methods forward to that default and return an empty, null or false
 * result when it is absent. The project-aware and editor-aware getters choose a more specific
 * manager and fall back to the default, while the reload methods either switch the default or
 * refresh every cached manager.
 */
package com.adobe.editor.cfml.model;

import com.adobe.coldfusion.ls.workspace.CFProjectProperties;
import com.adobe.coldfusion.ls.workspace.Project;
import com.adobe.coldfusion.ls.workspace.ProjectDictionary;
import com.adobe.editor.cfml.codeassist.CFMLEditorContext;
import com.adobe.editor.cfml.preferences.PreferencesManager;
import com.adobe.ide.coldfusion.dictionary.CFScopeVariable;
import com.adobe.ide.coldfusion.dictionary.Function;
import com.adobe.ide.coldfusion.dictionary.Parameter;
import com.adobe.ide.coldfusion.dictionary.SyntaxDictionary;
import com.adobe.ide.coldfusion.dictionary.Tag;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * 
 * This is the static entry point for everything dictionary related in our
 * Code Insight feature. This class is responsible for loading, maintaining and
 * serving dictionary objects. The real work is delegated to the associated
 * helper classes.
 * 
 * 
 */
public class CFMLDictionaryManager
{
    public static final String ColdFusion2016        = "ColdFusion2016"; //$NON-NLS-1$
    public static final String ColdFusion2018        = "ColdFusion2018"; //$NON-NLS-1$
    public static final String ColdFusion2020        = "ColdFusion2021"; //$NON-NLS-1$
    public static final String ColdFusion2023        = "ColdFusion2023"; //$NON-NLS-1$
    public static final String ColdFusion11          = "ColdFusion11";   //$NON-NLS-1$
    public static final String ColdFusion10          = "ColdFusion10";   //$NON-NLS-1$
    public static final String ColdFusion9           = "ColdFusion9";    //$NON-NLS-1$
    public static final String COLDFUSION8           = "ColdFusion8";    //$NON-NLS-1$
    public static final String COLDFUSION7           = "ColdFusionMX7";  //$NON-NLS-1$
    
    
    /**
     * Immutable set of the nine version constants declared above, in ascending release order.
     */
    public static Set<String> validDictionaries = ImmutableSet.of (COLDFUSION7,COLDFUSION8,ColdFusion9,ColdFusion10,ColdFusion11,ColdFusion2016,ColdFusion2018,ColdFusion2020,ColdFusion2023); 
    	
    public static final ArrayList     empty_arrayList = new ArrayList();

    /**
     * Default manager that every forwarding query method reads; load() and reload() replace it,
     * and because it comes from getDictionary(version, null) it is also held in the cache below.
     */
    private static ProjectDictionaryManager dict = null;
    /**
     * Cache of managers, filled lazily by getDictionary(String, String) and never cleared here, so
     * a manager built once is reused for later requests with an equal key.
     */
    private static final Map<DictionaryMapKey, ProjectDictionaryManager> dictionaries = new HashMap<>();

	private static final String DEFAULT_DICTIONARY_VERSION = ColdFusion2023;

    static
    {
        // Runs once when the class is first used, so the forwarding methods normally find a
        // default manager already set.
        load();
    }

    public static void load()
    {
		String versionKey = getDictionaryVersionKey();
		
    	dict = getDictionary(versionKey, null);
    }
    
	private static String getDictionaryVersionKey() {
		String versionKey = null;
		String key = null;
		try
		{
			// Any exception raised anywhere in this preference chain is swallowed, and the code
			// then behaves as if no version had been configured.
			key = PreferencesManager.getActivePreferences().getCodeAssist().getDictionaryVersion();
		}
		catch (Exception e)
		{
		}
		
        // A missing or empty preference falls back to ColdFusion2023; for example, "" gives
        // "ColdFusion2023", while "ColdFusion11" is passed through unchanged.
        if (key == null || key.equals(""))
            versionKey = DEFAULT_DICTIONARY_VERSION;
        else
        	versionKey = key;
        
        return versionKey;
	}

    public static void reload()
    {
        String versionKey = getDictionaryVersionKey();
        
		// Keeps the current default when the preferred version matches it, ignoring case; for
		// example, a preference of "coldfusion2018" against a manager version of "ColdFusion2018"
		// returns without doing anything.
		if(dict != null && versionKey.equalsIgnoreCase(dict.getVersion()))
			return;
		
		// Switches the default to another cached or newly built manager, and the previous default
		// stays in the cache.
		dict = getDictionary(versionKey, null);
    }
    
    public static ProjectDictionaryManager getDictionary(String version, String projectName)
    {
    	// On a cache miss a manager is constructed for the version and stored, so each later call
    	// with an equal key returns the same instance.
    	DictionaryMapKey mapKey = DictionaryMapKey.getDictionaryKey(version, projectName);
    	ProjectDictionaryManager dictMgr = dictionaries.get(mapKey);
    	if(dictMgr == null)
    	{
        	dictMgr = new ProjectDictionaryManager(version);
        	dictionaries.put(mapKey, dictMgr);
    	}
    	
    	return dictMgr;
    }
    
    public static ProjectDictionaryManager getDictionary(Project project)
    {
    	// A missing project, missing properties or a project with no dictionary version all
    	// resolve to the default manager.
    	if(project == null)
    		return dict;
    	
    	CFProjectProperties projProp = project.getProjectProperties();
    	
    	if(projProp == null || projProp.getDictionaryVersion() == null)
    		return dict;
    	
    	// The project name becomes part of the cache key, so this manager is cached separately
    	// from the default one built with a null project name.
    	return getDictionary(projProp.getDictionaryVersion(), project.getName());
    }
    
    public static String getPreferenceDictionaryVersion()
    {
		String versionKey = null;
		// Unlike getDictionaryVersionKey, this method neither catches exceptions nor applies a
		// default, so an empty or null preference yields null.
		String key = PreferencesManager.getActivePreferences().getCodeAssist().getDictionaryVersion();
		
        if (key != null && !key.equals(""))
        	versionKey = key;
        
        return versionKey;
    }
    
    public static ProjectDictionaryManager getDictionaryFromPreferences()
    {
    	return dict;
    }
    
    public static ProjectDictionaryManager getDefaultDictionary()
    {
    	return dict;
    }

    public static ArrayList<Parameter> getTagAttributes(String tagName, String lowerCaseSearchToken)
    {
        // Every list-returning forwarder hands back the one shared empty_arrayList instance when
        // no default manager exists.
        if (dict == null)
            return empty_arrayList;

        return dict.getTagAttributes(tagName, lowerCaseSearchToken);
    }

    public static ArrayList<Parameter> getTagAttributeValues(String tagName,
                                                             String attributeName, String lowerCaseSearchToken)
    {
        if (dict == null)
            return empty_arrayList;

        return dict.getTagAttributeValues(tagName, attributeName, lowerCaseSearchToken);
    }

    public static ArrayList<Parameter> getTagAttributeValues(SyntaxDictionary dictionary,
                                                             String tagName,
                                                             String attributeName,
                                                             String lowerCaseSearchToken)
    {
        if (dict == null)
            return empty_arrayList;

        return dict.getTagAttributeValues(dictionary, tagName, attributeName, lowerCaseSearchToken);
    }

    public static ArrayList<Function> getBuiltInFunctions(String lowerCaseSearchToken, boolean exactMatch)
    {
        if (dict == null)
            return empty_arrayList;

        return dict.getBuiltInFunctions(lowerCaseSearchToken, exactMatch);
    }

    public static Tag getBuiltInTag(String lowerCaseSearchToken)
    {
        if (dict == null)
            return null;

        return dict.getBuiltInTag(lowerCaseSearchToken);
    }

    public static ArrayList<Tag> getBuiltInTags(String lowerCaseSearchToken)
    {
        if (dict == null)
            return empty_arrayList;

        return dict.getBuiltInTags(lowerCaseSearchToken);
    }

    public static boolean tagHasAttributes(String tagName)
    {
    	if(tagName == null)
    		return false;

        return dict.tagHasAttributes(tagName);
    }
    
    public static ProjectDictionaryManager getDictionaryForCurrentEditor()
    {
    	ProjectDictionary projectDictionary = null;
    	
    	// Prefers the dictionary attached to the current editor's context and falls back to the
    	// default when there is no editor or it has no dictionary.
    	CFMLEditorContext context = CFMLEditorContext.getCurrentEditor();
    	
    	if(context != null)
    		projectDictionary = context.getDictionary();
    	
    	if(projectDictionary == null)
    		return dict;
    	
    	return projectDictionary.get();
    }

    public static void reloadAllDictionaries()
    {
        if (dictionaries == null || dictionaries.size() == 0)
            return;
        
        // Reloads every cached manager, including the default and any project-specific ones,
        // without changing which version the default points to.
        for(ProjectDictionaryManager pDict : dictionaries.values())
        {
            pDict.reload();
        }

    }

    public void propertyChange(PropertyChangeEvent event)
    {
        // The property name is compared ignoring case; a match reloads all cached managers rather
        // than re-reading the preferred version, which is what reload() does.
        if (event.getProperty().equalsIgnoreCase("com.adobe.ide.editor.cfml.dictionaryversion"))
        { //$NON-NLS-1$
            reloadAllDictionaries();
            refreshOpenDocuments();
        }
    }

    private void refreshOpenDocuments()
    {
    }

    public static ArrayList<CFScopeVariable> getScopeAttributes(String scopeName, String lowerCaseSearchToken)
    {
        if (dict == null)
            return empty_arrayList;

        return dict.getScopeAttributes(scopeName, lowerCaseSearchToken);
    }

    public static String getVersion()
    {
        if (dict == null)
            return null;

        return dict.getVersion();
    }

    public static SyntaxDictionary getUserDefinedDictionary(String tagName)
    {
        if (dict == null)
            return null;

        return dict.getUserDefinedDictionary(tagName);
    }

    public static ArrayList<Tag> getAllUserDefinedTags()
    {
        if (dict == null)
            return empty_arrayList;

        return dict.getAllUserDefinedTags();
    }

    public static String getTagAttributeType(String tagName, String attributeName)
    {
        if (dict == null)
            return null;

        return dict.getTagAttributeType(tagName, attributeName);
    }

    public static Map<String, String> getTagVariableAttributes(String tagName)
    {
    	// A new empty map is built on each call and is returned only when no default manager
    	// exists.
    	Map<String, String> m = new HashMap<>();
        if (dict == null)
            return m;
        return dict.getTagVariableAttributes(tagName);
    }

    public static boolean isQueryAttributeType(String tagName, String attributeName)
    {
        if (dict == null)
            return false;

        return dict.isQueryAttributeType(tagName, attributeName);
    }

    public static boolean isVariableAttributeType(String tagName, String attributeName)
    {
        if (dict == null)
            return false;

        return dict.isVariableAttributeType(tagName, attributeName);
    }

    public static void setSearchUserDefinedDictionaries(boolean search)
    {
        if (dict == null)
            return;

        dict.setSearchUserDefinedDictionaries(search);
    }

    public static boolean isSearchUserDefinedDictionaries()
    {
        if (dict == null)
            return false;

        return dict.isSearchUserDefinedDictionaries();
    }

    public static Collection<Function> getDataTypeFunctions(String dataTye, String funcPrefix)
    {
        // Returns null, not an empty collection, when no default manager is set, so callers must
        // check for null.
        if (dict == null)
            return null;

        return dict.getDataTypeFunctions(dataTye, funcPrefix);
    }

}
