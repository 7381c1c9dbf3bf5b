/*
 * Carries the argument hint for a function call, plus the call node and starting argument index
 * that the validator reads. It is built either from a NodeInfo, whose function's arguments produce
 * the hint text, or from a given string and AST node. The context and information display strings
 * are the same text.
 */
package com.adobe.editor.cfml.codeassist;

import com.adobe.editor.cfml.model.ArgumentInfo;
import com.adobe.editor.cfml.model.FunctionInfo;
import com.adobe.editor.cfml.model.NodeInfo;
import com.adobe.editor.cfml.parser.generated.SimpleNode;

import java.util.ArrayList;

import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;

public class CFMLProposalContextInformation implements IContextInformation {

	NodeInfo nodeInfo = null;
	String contextInformation = null;
	/**
	 * Starting argument index; the validator adds counted commas to it.
	 */
	int paramIndex = 0;
	/**
	 * createContextInformation uses a local of the same name, so this stays null until
	 * setFunctionInfo.
	 */
	FunctionInfo functionInfo = null;
	SimpleNode astNode = null;

	public CFMLProposalContextInformation(NodeInfo nodeInfo){
		this.nodeInfo = nodeInfo;
		createContextInformation();
	}

	public CFMLProposalContextInformation(String contextStr, SimpleNode astNode) {
		this.contextInformation = contextStr;
		this.astNode = astNode;
	}

	@Override
	public String getContextDisplayString() {
		return this.contextInformation;
	}

	@Override
	public Image getImage() {
		return null;
	}

	@Override
	public String getInformationDisplayString() {
		return this.contextInformation;
	}

	private void createContextInformation(){

		FunctionInfo functionInfo = nodeInfo.getFunctionInfo();
		// No function info leaves the hint text null.
		if (functionInfo == null) return;

		contextInformation = crateContextInformation(functionInfo);

	}

	/**
	 * Required argument "name" of type string and optional "age" of type numeric give "name:
	 * string,[age: numeric]"; no arguments gives null.
	 */
	public static String crateContextInformation(FunctionInfo functionInfo){
		ArrayList<ArgumentInfo> args = functionInfo.getArguments();
		if (args.size() == 0) return null;

		StringBuffer buf = new StringBuffer();
		for(int i=0;i < args.size();i++){
			ArgumentInfo arg = args.get(i);
			if (i > 0)
				buf.append(",");
			if (!arg.isRequired())
				buf.append("[");
			buf.append(arg.getName());
			if (arg.getTypeDesc() != null && arg.getTypeDesc().length() > 0){
				buf.append(": " +arg.getTypeDesc());
			}
			if (!arg.isRequired())
				buf.append("]");
		}
		return buf.toString();
	}

	public int getParamIndex() {
		return paramIndex;
	}

	public void setParamIndex(int paramIndex) {
		this.paramIndex = paramIndex;
	}

	public FunctionInfo getFunctionInfo() {
		return functionInfo;
	}

	public void setFunctionInfo(FunctionInfo functionInfo) {
		this.functionInfo = functionInfo;
	}

}
