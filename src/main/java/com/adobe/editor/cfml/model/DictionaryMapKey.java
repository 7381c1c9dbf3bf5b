/*
 * Gives out one shared key object per version and project name pair. The first request creates the
 * key and stores it in a static map that nothing here clears.
 */
package com.adobe.editor.cfml.model;

import java.util.HashMap;

class DictionaryMapKey {

	private static HashMap<String, DictionaryMapKey> cache = new HashMap<String, DictionaryMapKey>();
	
	String versionName;
	
	String projectName;
	
	public static DictionaryMapKey getDictionaryKey(String versionName, String projectName) {
		String cacheKey = createCacheKey(versionName, projectName);
		
		DictionaryMapKey mapKey = cache.get(cacheKey);
		
		if(mapKey == null) {
			mapKey = new DictionaryMapKey(versionName, projectName);
			
			cache.put(cacheKey, mapKey);
		}
		
		return mapKey;
	}
	
	/**
	 * The cache key is the version name alone when projectName is null, and otherwise version and
	 * project joined by ":".
	 */
	private static String createCacheKey(String versionName,String projectName) {
		StringBuilder buf = new StringBuilder();
		buf.append(versionName);
		if(projectName!=null) {
			buf.append(":");
			buf.append(projectName);
		}
		return buf.toString();
	}

	DictionaryMapKey() {
	}
	
	DictionaryMapKey(String versionName, String projectName) {
		this.versionName = versionName;
		this.projectName = projectName;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DictionaryMapKey))
			return false;
		
		DictionaryMapKey key1 = (DictionaryMapKey)obj;
				
		// Equality depends on versionName only, so keys for one version under different projects
		// compare equal.
		return this.versionName.equals(key1.versionName);
	}
}
