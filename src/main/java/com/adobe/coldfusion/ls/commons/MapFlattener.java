package com.adobe.coldfusion.ls.commons;

import java.util.Map;

/**
 * Reads dotted keys ("profile.name", "serverLogging.level") through nested maps, such as the
 * client's initialization options.
 */
public class MapFlattener {

	/** The raw value under the dotted key, or null when the map or any part of the key is missing. */
	public static Object getValue(Map<String, Object> map, String key) {
		if (map == null || key == null) {
			return null;
		}
		// A literal key that contains dots wins over the nested path: {"a.b":1} is found before
		// {"a":{"b":2}}.
		if (map.containsKey(key)) {
			return map.get(key);
		}
		// Only the first dot splits the key; "a.b.c" looks up "a", then "b.c" inside it.
		int dot = key.indexOf('.');
		if (dot < 0) {
			return null;
		}
		Object inner = map.get(key.substring(0, dot));
		return inner instanceof Map ? getValue((Map<String, Object>) inner, key.substring(dot + 1)) : null;
	}

	public static String getString(Map<String, Object> map, String key) {
		Object value = getValue(map, key);
		return value == null ? null : value.toString();
	}

	/** JSON numbers arrive as Double; a missing or non-numeric value gives 0. */
	public static int getInt(Map<String, Object> map, String key) {
		Object value = getValue(map, key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			// A string such as "12.7" gives 12, and a Double 3.9 gives 3 through intValue.
			return value == null ? 0 : (int) Double.parseDouble(value.toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
