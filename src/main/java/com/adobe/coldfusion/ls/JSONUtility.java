/*
 * Converts loosely typed JSON values, such as the workspace settings, into typed objects with
 * Gson. The public methods each choose a Gson instance and an input form. All of them then funnel
 * into the private toModel, which decides by the input's type whether to parse, cast or return
 * null.
 */
package com.adobe.coldfusion.ls;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;

public class JSONUtility {
    /**
     * Always goes through a JSON string: the object is serialized with a plain Gson and parsed
     * back as clazz, so a Map or JsonObject becomes a new instance.
     */
    public static <T> T toModel(Object object, Class<T> clazz) {
        Gson gson = new Gson();
        return toModel(gson, gson.toJson(object), clazz);
    }

    public static <T> T toLsp4jModel(Object object, Class<T> clazz) {
        // Uses the Gson built by lsp4j's MessageJsonHandler, which carries lsp4j's type adapters.
        // The object is not serialized first, so it must already be a JsonElement, a String or an
        // instance of clazz to give a non-null result.
        Gson gson = new MessageJsonHandler(new HashMap<>()).getGson();
        return toModel(gson, object, clazz);
                
    }

    private static <T> T toModel(Gson gson, Object object, Class<T> clazz) {
        if (object == null) {
            return null;
        }

        if (clazz == null) {
            throw new IllegalArgumentException("Class can not be null");
        }
		if (object instanceof JsonElement) {
			return gson.fromJson((JsonElement) object, clazz);
		}
		// The cast comes before String parsing, so a String input with String.class is returned as
		// is; for example, toModel(gson, "abc", String.class) gives "abc".
		if (clazz.isInstance(object)) {
			return clazz.cast(object);
		}
		if (object instanceof String) {
			return gson.fromJson((String) object, clazz);
		}
		return null;
    }
    
    public static <T> List<T> toList(ArrayList object, Class<T> clazz) {
		// A null list fails this check and returns null. Null items are skipped, and each other
		// item is turned into a JSON tree and read back as clazz.
		if (object instanceof java.util.List<?>) {
			List<T> castedlst = (List) object;
			List<T> lst = new ArrayList<>();
			for (T item : castedlst) {
				if (item != null) {
					Gson gson = new Gson();
					lst.add(toModel(gson, gson.toJsonTree(item), clazz));
				}
			}
			return lst;
		}
	return null;
	}
    
	/**
	 * Null entries are not skipped: a JsonNull converts to null and adds a null element.
	 */
	public static <T> List<T> toList(JsonArray object, Class<T> clazz) {
		// The array must not be null, since its iterator is taken directly; each element is a
		// JsonElement, so toModel parses it with fromJson.
		Iterator<JsonElement> it = object.iterator();
		List<T> lst = new ArrayList<>();
		while (it.hasNext()) {
			Object item = it.next();
			Gson gson = new Gson();
			lst.add(toModel(gson, item, clazz));
		}
       	return lst;
	}
}
