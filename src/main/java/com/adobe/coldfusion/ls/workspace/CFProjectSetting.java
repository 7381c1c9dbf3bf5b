/*
 * Caches one CFProjectProperties per project name and rebuilds it from the project's settings file
 * on demand. getInstance returns the cached entry or calls updateProjectSettingMap. That method
 * reads the file, replaces the cache entry, attaches the properties to the project and starts the
 * CFC build in the background. Failures while reading give null rather than an exception.
 */
package com.adobe.coldfusion.ls.workspace;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.workspace.resourceeditor.ResourcePropertyEditor;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

public class CFProjectSetting {

	private static Map<String, CFProjectProperties> projectSettingMap = new ConcurrentHashMap<>();


	/**
	 * The cache is keyed by project name, so projects that share a name share one entry; a null
	 * result means the settings could not be read.
	 */
	public static CFProjectProperties getInstance(Project project) {
		CFProjectProperties settings = projectSettingMap.get(project.getName());
		if (settings == null) {
			return updateProjectSettingMap(project);
		} else {
			return settings;
		}
	}

	public static void remove(Project project) {
		if (project == null) {
			return;
		}
		projectSettingMap.remove(project.getName());
	}

	/**
	 * Returns null if the settings URI is malformed or if any step from read() through buildCFCs
	 * throws; when the failure comes before the put, the cache keeps its previous entry.
	 */
	public static CFProjectProperties updateProjectSettingMap(Project project) {
		ResourcePropertyEditor propertyEditor = null;
		try {
			propertyEditor = new ResourcePropertyEditor(project.getSettingsFileURI());
		} catch (URISyntaxException e) {
			return null;
		}
		CFProjectProperties oldProjectProperties = projectSettingMap.get(project.getName());
		try {
			propertyEditor.read();
			CFProjectProperties projectProperties = new CFProjectProperties(project.getRootURI(),
			                                                                propertyEditor.srcDirMapping,
			                                                                propertyEditor.resolveCFCMapping);
			projectProperties.setVariableMappings(propertyEditor.getVariableMappings());
			projectProperties.setCFCMappings(propertyEditor.getCFCMappings());
			projectProperties.setDictionaryVersion(propertyEditor.getDictionaryVersion());
			projectProperties.setServerName(propertyEditor.getServerName());
			// The new object replaces any cached one, so values held only in the old properties,
			// such as the CFC maps, are not carried over.
			projectSettingMap.put(project.getName(), projectProperties);
			project.setProjectProperties(projectProperties);
			buildCFCs(project);
			return projectProperties;
		} catch (Exception e) {
			return null;
		}

	}

	private static void buildCFCs(Project project) {
		// The lock covers only this setup, and the task itself runs outside it; the maps are
		// created first so that they exist when BuildCFCs.getCFCsFromProject runs.
		synchronized (project) {
			CFLanguageServerGateway.logInfo("Building CFCs for project " + project.getName());
			CFProjectProperties projectProps = project.getProjectProperties();
			if (projectProps == null) {
				return;
			}
			if (projectProps.getMappingCFCs() == null) {
				projectProps.setMappingCFCs(new ConcurrentHashMap<>());
			}
			if (projectProps.getMappingCFIs() == null) {
				projectProps.setMappingCFIs(new ConcurrentHashMap<>());
			}
			if (projectProps.getResolvedCFCMappings() == null) {
				projectProps.setResolvedCFCMappings(new HashMap<>());
			}
			CompletableFuture.runAsync(() -> BuildCFCs.getCFCsFromProject(project));
		}
	}
	
	/**
	 * Clears the server name on every cached project that uses the given server; null or empty
	 * names do nothing.
	 */
	public static void removeServerFromProject(String srvName) {
		if(srvName == null || srvName.equals("")) {
			return;
		}
		if(projectSettingMap == null || projectSettingMap.size() == 0) {
			return;
		}
		Iterator it = projectSettingMap.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			if(e == null) {
				continue;
			}
			CFProjectProperties props = (CFProjectProperties) e.getValue();
			if(props != null) {
				if(props.srvName != null && !props.srvName.equals("") && props.srvName.equals(srvName)) {
					props.srvName = null;
				}
			}
		}
	}

}
