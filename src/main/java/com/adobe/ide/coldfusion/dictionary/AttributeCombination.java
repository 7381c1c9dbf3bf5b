package com.adobe.ide.coldfusion.dictionary;

import java.util.Collection;

/**
 * One attribute combination of a dictionary entry: the attributes that must appear and those that
 * may, with attributeName and switchValue naming the attribute whose value selects this
 * combination.
 */
public class AttributeCombination {
	private Collection<String> required;
	private Collection<String> optional;
	private String attributeName;
	private String switchValue;
	
	/**
	 * @return the required
	 */
	public Collection<String> getRequired() {
		return required;
	}
	/**
	 * @param required the required to set
	 */
	public void setRequired(Collection<String> required) {
		this.required = required;
	}
	/**
	 * @return the optional
	 */
	public Collection<String> getOptional() {
		return optional;
	}
	/**
	 * @param optional the optional to set
	 */
	public void setOptional(Collection<String> optional) {
		this.optional = optional;
	}
	/**
	 * @return the attributeName
	 */
	public String getAttributeName() {
		return attributeName;
	}
	/**
	 * @param attributeName the attributeName to set
	 */
	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}
	/**
	 * @return the switchValue
	 */
	public String getSwitchValue() {
		return switchValue;
	}
	/**
	 * @param switchValue the switchValue to set
	 */
	public void setSwitchValue(String switchValue) {
		this.switchValue = switchValue;
	}
	/**
	 * Null parts are left out and no separator is added between the first two, so switchValue "a"
	 * with attributeName "b" and required [x] gives "switchValue aattributename b required->[x]".
	 */
	public String toString(){
		String str = "";
		if (switchValue != null)
			str += "switchValue " + switchValue;
		if (attributeName != null)
			str += "attributename " +attributeName;
		if (required != null)
			str += " required->" +required;
		if (optional != null)
			str += " optional->" + optional;
		return str;
	}
	
	}
