/*
 * Base for destructuring assignment nodes: it collects target elements in order, each with an
 * optional default, and records whether the pattern has a rest operator, its key, and final,
 * static, local and function-parameter flags. Subclasses supply the container class, the
 * generated-variable prefix and the right-hand-side method, and getDerefVariableName combines that
 * prefix with nesting depth and position.
 */
package com.adobe.editor.cfml.parser.generated;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class ASTDestructring extends ExprNode {
	private static final String CF_DREF_INITIALIZER_DEFAULT_LOCAL = "__cf_dref_initdef_local";

	public static class AssignmentElement implements Serializable {
		public ExprNode value;
		public Node defaultValue;
		public ASTcfscriptStatement defaultValueInitializerStmt;

		public AssignmentElement(ExprNode value, Node defaultValue) {
			this.value = value;
			this.defaultValue = defaultValue;
		}
	}

	protected void optimize(AssignmentElement n) {

	}

	/**
	 * Rebuilds a dotted name by walking stems leftward and prepending each token image; for c
	 * whose stem is b whose stem is a, the builder goes c, then b.c, then a.b.c.
	 */
	protected String getFullVariableName(ASTsimpleVariableReference varRef) {
		StringBuilder fullVarName = new StringBuilder(varRef.getStartToken().image);

		while (varRef.getStem() instanceof ASTsimpleVariableReference) {
			varRef = (ASTsimpleVariableReference) varRef.getStem();
			fullVarName.insert(0, varRef.getStartToken().image + ".");
		}

		if (varRef.getStem() == null) {
			return fullVarName.toString();
		}

		// Reached when the chain ends in a stem that is not a simple variable reference, such as
		// an array reference, so there is no plain dotted name to return.
		return null;
	}

	protected List<AssignmentElement> assignmentElements = new ArrayList<AssignmentElement>();

	private boolean hasRestOp;
	
	protected ExprNode restOpKeyName;
	
	/**
	 * final variable
	 */
	private boolean isFinal;

	private boolean isStatic;

	private boolean isLocal;
	
	private boolean isFunctionParam;
	

	ASTDestructring(int id) {
		super(id);
	}

	public void setIsFinal(boolean isFinal) {
		this.isFinal = isFinal;
	}

	public void setIsStatic(boolean isStatic) {
		this.isStatic = isStatic;
	}

	public void setIsLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	public boolean isFunctionParam() {
		return isFunctionParam;
	}

	public void setFunctionParam(boolean isFunctionParam) {
		this.isFunctionParam = isFunctionParam;
	}

	public boolean isFinal() {
		return isFinal;
	}

	@Override
	public boolean isStatic() {
		return isStatic;
	}

	public boolean isLocal() {
		return isLocal;
	}

	public boolean isHasRestOp() {
		return hasRestOp;
	}

	public void setHasRestOp(boolean hasRestOp) {
		this.hasRestOp = hasRestOp;
	}

	public ExprNode getRestOpKeyName() {
		return restOpKeyName;
	}

	public void setRestOpKeyName(ExprNode restOpKeyName) {
		this.restOpKeyName = restOpKeyName;
	}

	public void addElement(AssignmentElement property) {
		// Recreates the list if the field was set to null, so elements can still be appended.
		if (assignmentElements == null) {
			assignmentElements = new LinkedList<AssignmentElement>();
		}
		assignmentElements.add(property);
	}

	public List<AssignmentElement> getElements() {
		return assignmentElements;
	}

	public abstract Class<?> getLocalVariableClass();

	public abstract String getCodeGenVariablePrefix();

	/**
	 * Builds a variable name from the prefix, followed by the depth (if positive) and the index (if not negative).
	 */
	protected String getDerefVariableName(String prefix, int depth, int index) {
		// With prefix __cf_internal_adref_, depth 2 and index 3 the result is
		// __cf_internal_adref__d2_3; depth 0 and index -1 leave the prefix unchanged.
		if (depth > 0) {
			prefix += "_d" + depth;
		}
		if (index > -1) {
			prefix += "_" + index;
		}
		return prefix;
	}

	public abstract Method getRHSMethod();
}
