/*
 * Node for a break statement that reports cfbreak as its tag name and holds a label, null until
 * setLabel runs.
 */
package com.adobe.editor.cfml.parser.generated;

public class ASTcfbreak extends ASTcftag {
	private String label;
	
	public ASTcfbreak(int id) {
		super(id);
	}

	public ASTcfbreak(CFMLParser p, int id) {
		super(p, id);
	}

	@Override
	public String getTagName() {
		return "cfbreak";
	}
	
	public void setLabel(String value)
	{
		label = value;
	}
	
	public String getLabel() {
		return label;
	}
}
