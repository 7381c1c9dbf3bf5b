/*
 * Mutable description of a function, filled in through setters. It holds the name, description,
 * argument list, user-defined flag, a parameter index, its syntax tree node and a return type.
 */
package com.adobe.editor.cfml.model;

import com.adobe.editor.cfml.parser.generated.SimpleNode;

import java.util.ArrayList;

public class FunctionInfo {

	private String name = null;

	private String description = null;

	ArrayList<ArgumentInfo> args;

	private boolean isUDF = false;
	
	/**
	 * Stays -1 until setParamIndex is called; the setter applies no range check.
	 */
	private int paramIndex = -1;
	
	private SimpleNode astNode = null;
	
	private String returnType;

	public FunctionInfo() {
		args = new ArrayList<ArgumentInfo>();
	}

	public FunctionInfo(String name) {
		this();
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		// Never returns null: an unset description reads as an empty string.
		if(this.description != null)
			return this.description;
		return "";
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ArrayList<ArgumentInfo> getArguments() {
		// Returns the list field itself, so additions made by callers show up here just as
		// addArgument's do.
		return args;
	}

	public void addArgument(ArgumentInfo arg) {
		args.add(arg);
	}

	public boolean isUDF() {
		return isUDF;
	}

	public void setUDF(boolean isUDF) {
		this.isUDF = isUDF;
	}
	
	public int getParamIndex() {
		return paramIndex;
	}

	public void setParamIndex(int paramIndex) {
		this.paramIndex = paramIndex;
	}

	public SimpleNode getAstNode() {
		return astNode;
	}

	public void setAstNode(SimpleNode astNode) {
		this.astNode = astNode;
	}
	public void setReturnType(String returnType) {
		this.returnType= returnType;
	}
	public final String getReturnType() {
		return returnType;
	}
}
