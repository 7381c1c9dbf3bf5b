/*
 * Node for a continue statement that reports cfcontinue as its tag name and holds a label, null
 * until setLabel runs.
 */
package com.adobe.editor.cfml.parser.generated;

public class ASTcfcontinue extends ASTcftag {
	private String label;

	public ASTcfcontinue(int id) {
		super(id);
	}

	public ASTcfcontinue(CFMLParser p, int id) {
		super(p, id);
	}

	@Override
	public String getTagName() {
		return "cfcontinue";
	}
	
	public void setLabel(String value) {
		label = value;
	}

	public String getLabel() {
		return label;
	}
}
