/*
 * Holds one project's ColdFusion settings: linked source folders, variable and CFC mappings, the
 * dictionary version, the server name, and the CFC and CFI maps that later build steps fill.
 * CFProjectSetting creates an instance from the project's settings file and attaches it to the
 * project. Most fields start null and are only set afterwards through setters, so callers must
 * allow for null maps. Lookups of variable and CFC mappings lowercase the requested name, while
 * resolve-CFC flags are keyed by the name as given.
 */
package com.adobe.coldfusion.ls.workspace;

import com.adobe.editor.cfml.model.CFMLDictionaryManager;
import com.adobe.ide.coldfusion.common.VariableMappingInfo;
import com.adobe.ide.coldfusion.dictionary.DictionaryManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CFProjectProperties {
	public String projectURI;
	public Map<String, String> srcDirMapping;
	private HashMap<String, VariableMappingInfo> variableMappings;
	private HashMap<String, CFCMappingInfo> cfcMappings;
	/**
	 * Per-mapping flags read by getResolveCFC; null until the constructor, a setter or
	 * setResolveCFC supplies or creates it.
	 */
	private HashMap<String, Boolean> resolveCFCForLinkFolder;
	/**
	 * Changed only through setDictionaryVersion, which keeps names that validate accepts.
	 */
	private String dictionaryVersion = null;
	public String srvName;
	private HashMap<String, String> resolvedCFCMappings;
	private HashMap<String, String> resolvedCFIMappings;
	private ConcurrentHashMap<String, String> mappingCFCs;
	private ConcurrentHashMap<String, String> mappingCFIs;
	private ConcurrentHashMap<String, String> alteredCFCsName;
	private ConcurrentHashMap<String, String> alteredCFIsName;

	public void setResolveCFCForLinkFolder(HashMap<String, Boolean> resolveCFCForLinkFolder)
	{
		this.resolveCFCForLinkFolder=resolveCFCForLinkFolder;
	}
	public HashMap<String, Boolean> getResolveCFCForLinkFolder()
	{
		return this.resolveCFCForLinkFolder;
	}
	public CFProjectProperties(String projectURI, HashMap<String, String> srcDirMapping,
	                           HashMap<String, Boolean> resolveCFCMapping) {
		this.projectURI = projectURI;
		this.srcDirMapping = srcDirMapping;
		this.resolveCFCForLinkFolder = resolveCFCMapping;
	}

	public CFProjectProperties() {

	}

	public ConcurrentHashMap<String, String> getAlteredCFCsName() {
		return alteredCFCsName;
	}

	public ConcurrentHashMap<String, String> getAlteredCFIsName() {
		return alteredCFIsName;
	}

	public void setAlteredCFCsName(ConcurrentHashMap<String, String> alteredCFCs)
	{
		this.alteredCFCsName = alteredCFCs;
	}
	public HashMap<String, VariableMappingInfo> getVariableMappings() {
		return variableMappings;
	}

	public void setVariableMappings(HashMap<String, VariableMappingInfo> variableMappings) {
		this.variableMappings = variableMappings;
	}

	/**
	 * Returns null when no mappings are set; otherwise it looks up the lowercased name, so entries
	 * stored under mixed-case keys are not found, and a null name throws NullPointerException.
	 */
	public VariableMappingInfo getVariableMapping(String name) {
		if (this.variableMappings == null) {
			return null;
		}
		return this.variableMappings.get(name.toLowerCase());
	}

	public HashMap<String, CFCMappingInfo> getCFCMappings() {
		return cfcMappings;
	}

	public void setCFCMappings(HashMap<String, CFCMappingInfo> cfcMappings) {
		this.cfcMappings = cfcMappings;
	}

	/**
	 * Same lookup rule as getVariableMapping: a null map gives null, and the name is lowercased
	 * before the get.
	 */
	public CFCMappingInfo getCFCMapping(String mappingName) {
		if (this.cfcMappings == null) {
			return null;
		}
		return this.cfcMappings.get(mappingName.toLowerCase());
	}

	public ConcurrentHashMap<String, String> getMappingCFCs() {
		return mappingCFCs;
	}

	public void setMappingCFCs(ConcurrentHashMap<String, String> mappingCFCs) {
		this.mappingCFCs = mappingCFCs;
	}

	public ConcurrentHashMap<String, String> getMappingCFIs() {
		return mappingCFIs;
	}

	public void setMappingCFIs(ConcurrentHashMap<String, String> mappingCFIs) {
		this.mappingCFIs = mappingCFIs;
	}

	/**
	 * Null or empty names are ignored; the flag map is created on first use, and a later call for
	 * the same name overwrites the earlier flag.
	 */
	public void setResolveCFC(String mapName, boolean isResolve) {
		if (mapName == null || mapName.equals("")) {
			return;
		}
		if (this.resolveCFCForLinkFolder == null) {
			this.resolveCFCForLinkFolder = new HashMap<>();
		}
		resolveCFCForLinkFolder.put(mapName, new Boolean(isResolve));
	}


	/**
	 * A name that is not stored counts as false.
	 */
	public boolean getResolveCFC(String mapName) {
		if(resolveCFCForLinkFolder == null || resolveCFCForLinkFolder.size() == 0)
		{
			return false;
		}
		// Boolean.TRUE.equals also treats a stored null as false.
		return Boolean.TRUE.equals(resolveCFCForLinkFolder.get(mapName));
	}

	/**
	 * Replaces the whole flag map, even with null, unlike the single-name overload, which only
	 * adds entries.
	 */
	public void setResolveCFC(HashMap<String, Boolean> resolveCFCMapping) {
		resolveCFCForLinkFolder = resolveCFCMapping;
	}

	public String getDictionaryVersion()
	{
		return dictionaryVersion;
	}

	public void setDictionaryVersion(String dictionaryVersion)
	{
		// When both values are null there is nothing to do. A null argument is replaced by the
		// current value, so the equals test below fails and the version stays. A non-null value is
		// stored only if it differs from the current one and validate accepts it; an unknown name
		// leaves the old version in place.
		if(dictionaryVersion==null&&this.dictionaryVersion==null)
			return;
		else if(dictionaryVersion==null)
			dictionaryVersion=this.dictionaryVersion;
			if(!dictionaryVersion.equals(this.dictionaryVersion) && validate(dictionaryVersion)) {
				this.dictionaryVersion = dictionaryVersion;
			}
	}

	private boolean validate(String dictionaryVersion) {

		// A name is valid when CFMLDictionaryManager lists it among its valid dictionaries or
		// DictionaryManager reports it as user-defined.
		return CFMLDictionaryManager.validDictionaries.contains(dictionaryVersion) || DictionaryManager.getUserDefinedDictionaryNames().contains(dictionaryVersion);
	}

	public HashMap<String, String> getResolvedCFCMappings() {
		return resolvedCFCMappings;
	}

	public void setResolvedCFCMappings(HashMap<String, String> resolvedCFCMappings) {
		this.resolvedCFCMappings = resolvedCFCMappings;
	}

	public HashMap<String, String> getResolvedCFIMappings() {
		return resolvedCFIMappings;
	}

	public void setResolvedCFIMappings(HashMap<String, String> resolvedCFIMappings) {
		this.resolvedCFIMappings = resolvedCFIMappings;
	}

	public void setAlteredCFIsName(ConcurrentHashMap<String, String> alteredCFIsName) {
		this.alteredCFIsName = alteredCFIsName;
	}

	public void setSrcDirMapping(Map<String, String> hashMap) {
		this.srcDirMapping = hashMap;
	}

	boolean isLinkedFolder(Resource resource) {
		if(srcDirMapping != null) {
			// Each mapping entry is rebuilt as a Resource from its key and value and compared with
			// equals; with no mappings the answer is false.
			return srcDirMapping.entrySet().stream().map(e -> Resource.toResource(e.getKey(), e.getValue())).anyMatch(x -> x.equals(resource));
		}
		return false;
	}

	public void setServerName(String serverName) {
		this.srvName = serverName;
	}
}
