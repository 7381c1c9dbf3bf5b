/*
 * Holds the elements of an array literal in source order, with a spread flag, an optional typed
 * flag and a type-declaration node that callers set.
 */
package com.adobe.editor.cfml.parser.generated;

import java.util.ArrayList;
import java.util.List;

public class ASTArrayInitializer extends ArrayStructInitializer {
	private boolean spreadOperation = false;
	List initializers = new ArrayList();
	/**
	 * Left null until setIsTyped runs, so callers of getIsTyped must allow for null.
	 */
	private Boolean isTyped;
	private ExprNode typeDeclaration;
	

	ASTArrayInitializer(int id) {
		super(id);
	}

	void storeInitializer(Node value) {
		// A nested array initializer marked as a spread is flattened: its own initializers are
		// appended one by one, so [1, ...[2,3]] ends with three entries rather than a nested node.
		if (value instanceof ASTArrayInitializer && value instanceof ExprNode && ((ExprNode)value).isSpreadOperationType()) {
			for (Object val : ((ASTArrayInitializer)value).getInitializers()) {
				initializers.add(val);
			}
		} else {
			initializers.add(value);
		}
	}

	public List getInitializers() {
		return initializers;
	}

	public Boolean getIsTyped() {
		return isTyped;
	}

	public void setIsTyped(Boolean isTyped) {
		this.isTyped = isTyped;
	}

	@Override
	public void setSpreadOperation(boolean b) {
		spreadOperation = b;
	}

	@Override
	public boolean isSpreadOperationType() {
		return spreadOperation;
	}
	public ExprNode getTypeDeclaration() {
		return typeDeclaration;
	}

	public void setTypeDeclaration(ExprNode typeDeclaration) {
		this.typeDeclaration = typeDeclaration;
	}
}
