/*
 * Node for a case or default branch of a switch, holding the case expression as a child and
 * mapping the script keywords case and default to cfcase and cfdefaultcase.
 */
package com.adobe.editor.cfml.parser.generated;

public class ASTcfcase extends TagNode {
	private ExprNode caseSpec = null;
	boolean isCfcase = false;

	public ASTcfcase(int id) {
		super(id);
	}

	public ASTcfcase(CFMLParser p, int id) {
		super(p, id);
	}

	void setCasespec(ExprNode n) {
		if (n == null) {
			// A missing case expression is treated as an internal compiler error, not a user parse
			// error.
			throw new CompilerInternalException(this);
		}
		caseSpec = n;
		n.jjtSetParent(this);
	}

	void setCfcase(boolean b) {
		isCfcase = b;
	}

	public boolean isCfcase() {
		return isCfcase;
	}

	public ExprNode getCaseSpec() {
		return caseSpec;
	}

	@Override
	public String getTagName() {
		String tagName = super.getTagName();
		if (tagName != null) {
			if (tagName.equalsIgnoreCase("case")) {
				return "cfcase";
			} else if (tagName.equalsIgnoreCase("default")) {
				return "cfdefaultcase";
			}
		}

		return tagName;
	}
}
