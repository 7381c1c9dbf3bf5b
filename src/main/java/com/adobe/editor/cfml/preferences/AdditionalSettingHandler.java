/*
 * Holds one static settings map, replaced by init or updateCFAddSettings and left unchanged when
 * either is given null.
 */
package com.adobe.editor.cfml.preferences;

import java.util.Map;

public class AdditionalSettingHandler {
	private static Map cfSettings = null;

	public static void init(Map settings) {
		if (settings == null) {
			return;
		}
		cfSettings = settings;
	}

	public static void updateCFAddSettings(Map settings) {
		if (settings == null) {
			return;
		}
		cfSettings = settings;
	}
	
	public static Object getSetting(String keyName) {
		if(cfSettings == null){
			return null;
		}
		// Dotted keys walk nested maps: a.b.c returns get(a).get(b).get(c), or null if the value
		// under a or b is not a Map.
		String[] array = keyName.split("\\.");		 
		Map tempMap = cfSettings;
		int i = 0;
		while(array.length - 1 > i){
			 if(tempMap.get(array[i]) instanceof Map){
				 tempMap = (Map)tempMap.get(array[i++]);
			 } else {
				 return null;
			 }
		} 
		return tempMap.get(array[i]);
	}
	
}
