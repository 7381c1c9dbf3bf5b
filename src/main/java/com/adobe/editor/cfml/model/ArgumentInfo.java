package com.adobe.editor.cfml.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An argument of a function: its name, type text, whether it is required, and its description,
 * default value and listed values.
 */
public class ArgumentInfo {

	private String name;

	private String typeDesc;

	private boolean required = false;

	private String description = null;

	private String defaultValue = null;

	/**
	 * null when the argument lists no values.
	 */
	private List<String> values = null;

	public ArgumentInfo(String name, String type) {
		this.name = name;
		this.typeDesc = type;
	}

	public String getName() {
		return name;
	}

	public String getTypeDesc() {
		return typeDesc;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * The list itself is returned; it is null when no values were set.
	 */
	public List<String> getValues() {
		return values;
	}

	/**
	 * Keeps the text of each value, as the dictionary gives its values as objects.
	 */
	public void setValues(Collection<?> values) {
		// null is kept apart from an empty collection, which gives an empty list.
		if (values == null) {
			this.values = null;
			return;
		}
		// A copy is made, so later changes to the caller's collection don't show here. A null
		// element throws NullPointerException.
		this.values = new ArrayList<String>();
		for (Object value : values) {
			this.values.add(value.toString());
		}
	}
}
