/*
 * Array form of the destructuring node: it reports Iterator as its local variable class and its
 * own code-generation prefix, keeps a rest-operator index, and pairs each target with its position
 * through IndexedElement.
 */
package com.adobe.editor.cfml.parser.generated;

import java.lang.reflect.Method;
import java.util.Iterator;

public class ASTArrayDestructuring extends ASTDestructring {
	private int restOpIndex;

	ASTArrayDestructuring(int id) {
		super(id);
	}

	@Override
	public Class<?> getLocalVariableClass() {
		return Iterator.class;
	}

	@Override
	public String getCodeGenVariablePrefix() {
		return "__cf_internal_adref_";
	}

	@Override
	public Method getRHSMethod() {
		return null;
	}
	
	public int getRestOpIndex() {
		return restOpIndex;
	}

	public void setRestOpIndex(int restOpIndex) {
		this.restOpIndex = restOpIndex;
	}

	public static class IndexedElement extends AssignmentElement {
		/**
		 * Position in the source array that this element is assigned from.
		 */
		public int index;

		public IndexedElement(ExprNode value, ExprNode defaultValue, int index) {
			super(value, defaultValue);
			this.index = index;
		}
	}
}
