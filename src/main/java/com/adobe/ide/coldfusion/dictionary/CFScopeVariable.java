/*
 * Models a named scope variable that can hold nested child variables as a tree, with help text and
 * two flags marking it client-only or server-side-only; children are added one at a time,
 * everything else through setters.
 */
package com.adobe.ide.coldfusion.dictionary;

import java.util.HashMap;
import java.util.Map;

public class CFScopeVariable {

	private String scopeName;

	/**
	 * Created on the first addScopeVariable call, so getScopeVariables returns null for a variable
	 * that has no children.
	 */
	private Map<String,CFScopeVariable> scopeVariables;

	protected boolean cfclientOnly = false;

	protected boolean serversideOnly = false;

	private String help = "";

	public CFScopeVariable(String scopeName) {
		this.scopeName = scopeName;
	}

	public void addScopeVariable(CFScopeVariable scopeVariable){
		if(scopeVariables == null){
			scopeVariables = new HashMap<>();
		}
		// Keys are lowercased names, so adding "Foo" after "foo" replaces the earlier child.
		scopeVariables.put(scopeVariable.getScopeName().toLowerCase(), scopeVariable);
	}

	public String getScopeName() {
		return scopeName;
	}

	
	public Map<String, CFScopeVariable> getScopeVariables() {
		return scopeVariables;
	}

	
	public void setScopeName(String scopeName) {
		this.scopeName = scopeName;
	}

	
	public String getHelp() {
		return help;
	}

	
	public void setHelp(String help) {
		this.help = help;
	}

	
	public boolean isCfclientOnly() {
		return cfclientOnly;
	}

	
	public void setCfclientOnly(boolean cfclientOnly) {
		this.cfclientOnly = cfclientOnly;
	}

	
	public boolean isServersideOnly() {
		return serversideOnly;
	}

	
	public void setServersideOnly(boolean serversideOnly) {
		this.serversideOnly = serversideOnly;
	}
}
