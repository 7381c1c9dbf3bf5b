/*
 * Tag node for a function argument: registerArgument reads the literal name attribute, throws a
 * ParseException if the parameter definition already has that name, stores the position it is
 * given, and registers itself with the parser as a variable on the name's line.
 */
package com.adobe.editor.cfml.parser.generated;

public class ASTcfargument extends TagNode {
	int paramIndex;
	String paramName;

	public ASTcfargument(int id) {
		super(id);
	}

	public ASTcfargument(CFMLParser p, int id) {
		super(p, id);
	}

	void registerArgument(ASTparameterDefinition paramDef) {
		ExprNode node = this.getAttrNode("name");
		if (node == null) {
			return;
		}
		Token nameToken = null;
		try {
			nameToken = extractToken(node, "cfargument", "name");
		} catch (Throwable t) {
			return;
		}
		paramName = nameToken.image;
		if (paramDef.hasParameter(paramName)) {
			throw new ParseException(nameToken);
		}
		paramIndex = paramDef.addParameter(nameToken);
		parser.addVariableOnLine(nameToken.beginLine, this, null);
	}

	public String getArgumentName() {
		return paramName;
	}

	public String getArgumentType() {
		ExprNode node = this.getAttrNode("type");
		Token typeToken = null;
		try {
			typeToken = extractToken(node, "cfargument", "type");
		} catch (Throwable t) {
			return null;
		}
		return typeToken.image;
	}
}
