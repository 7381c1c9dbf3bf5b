/*
 * Object form of the destructuring node: it reports Map as its local variable class and its own
 * code-generation prefix, and each ObjectAssignmentProperty pairs a target and default with the
 * key to read and a label.
 */
package com.adobe.editor.cfml.parser.generated;

import java.lang.reflect.Method;
import java.util.Map;

public class ASTObjectDestructuring extends ASTDestructring {

	public static class ObjectAssignmentProperty extends AssignmentElement {

		public ExprNode key;
		public ExprNode label;

		public ObjectAssignmentProperty(ExprNode value, ExprNode defaultValue, ExprNode key, ExprNode label) {
			super(value, defaultValue);
			this.key = key;
			this.label = label;
		}
	}

	ASTObjectDestructuring(int id) {
		super(id);
	}

	@Override
	public Class<?> getLocalVariableClass() {
		return Map.class;
	}

	@Override
	public String getCodeGenVariablePrefix() {
		return "__cf_internal_sdref_";
	}

	@Override
	public Method getRHSMethod() {
		return null;
	}
}
