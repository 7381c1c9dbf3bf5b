/*
 * Holds the key/value pairs of a struct literal in a LinkedHashMap, so entries iterate in
 * insertion order, plus ordered and case-sensitive flags that callers set.
 */
package com.adobe.editor.cfml.parser.generated;

import java.util.LinkedHashMap;
import java.util.Map;

public class ASTStructInitializer extends ArrayStructInitializer {
	Map initializers = new LinkedHashMap();
	boolean orderedStruct = false;
	boolean caseSensitiveStruct = false;

	ASTStructInitializer(int id) {
		super(id);
	}

	/**
	 * A repeated key replaces the earlier value but keeps the first key's place in iteration
	 * order.
	 */
	void storeInitializer(Object key, Node value) {
		initializers.put(key, value);
	}

	public Map getInitializers() {
		return initializers;
	}

	public void setOrderedStruct(boolean orderedStruct) {
		this.orderedStruct = orderedStruct;
	}

	public boolean isOrderedStruct() {
		return orderedStruct;
	}

	public void setCaseSensitiveStruct(boolean caseSensitive) {
		caseSensitiveStruct = caseSensitive;
	}

	public boolean isCaseSensitiveStruct() {
		return caseSensitiveStruct;
	}
}
