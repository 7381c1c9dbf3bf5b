/*
 * Catch block node whose exception variable name defaults to CFCATCH until setVarname supplies
 * one, and whose catch type stays null unless set.
 */
package com.adobe.editor.cfml.parser.generated;

public class ASTcfcatch extends TagNode {

	String varName = "CFCATCH";


	String exceptionType = null;

	public ASTcfcatch(int id) {
		super(id);
	}

	public void setVarname(Token t) {
		varName = t.image;
	}

	public String getVarname() {
		return varName;
	}

	public void setCatchtype(String catchType) {
		exceptionType = catchType;
	}

	@Override
	public String getTagName() {
		return "cfcatch";
	}

	public String getCatchType() {
		return exceptionType;
	}
}
