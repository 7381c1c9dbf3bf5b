/*
 * Represents an indexed access such as a[i][j] on a stem reference: the constructors make this
 * node the stem's parent, take the stem's start token and append index expressions. Indices live
 * in a Vector and are mirrored as named attributes INDEX0, INDEX1 and so on, so generic attribute
 * access reaches the same nodes.
 */
package com.adobe.editor.cfml.parser.generated;

import java.util.Vector;

public class ASTarrayReference extends VariableReference implements IndexedVariable {
	protected Vector indices;
	private Object rvalIndex;

	public Object getRvalIndex() {
		return rvalIndex;
	}

	public void setRvalIndex(Object rvalIndex) {
		this.rvalIndex = rvalIndex;
	}

	public Vector getIndices() {
		return indices;
	}

	ASTarrayReference(VariableReference stem) {
		super(ARRAY_REFERENCE);
		setStem(stem);
		// The stem stops being a leaf because this node now wraps it.
		stem.isLeafReference = false;
		stem.jjtSetParent(this);
		setStartToken(stem.getStartToken());
	}

	ASTarrayReference(VariableReference stem, ExprNode index) {
		this(stem);
		addIndex(index);
		setStartToken(stem.getStartToken());
	}

	ASTarrayReference(VariableReference stem, ExprNode index, CFMLParserBase parser) {
		this(stem, index);
		setParser(parser);
		setStartToken(stem.getStartToken());
	}

	public void addIndex(ExprNode nextIndex) {
		if (indices == null) {
			indices = new Vector();
		}
		indices.add(nextIndex);
		// The attribute name uses the new index's position, so the first call stores INDEX0; the
		// override below writes the same node back into that slot.
		setNamedAttribute("INDEX" + (indices.size() - 1), nextIndex);
		nextIndex.jjtSetParent(this);
		setType(Object.class);
	}

	@Override
	public void setNamedAttribute(String key, Node value) {
		// The digits after INDEX pick the slot, so INDEX2 maps to the third index; that slot must
		// already exist or Vector.set throws.
		if (key.startsWith("INDEX")) {
			int i = Integer.parseInt(key.substring(5));
			indices.set(i, value);
		}
		super.setNamedAttribute(key, value);
	}

	@Override
	public Node getNamedAttribute(String key) {
		if (key.startsWith("INDEX")) {
			int i = Integer.parseInt(key.substring(5));
			return (Node) indices.get(i);
		}
		return super.getNamedAttribute(key);
	}

	@Override
	public ExprNode getIndex(int i) {
		return (ExprNode) indices.elementAt(i);
	}


	@Override
	public void setParser(CFMLParserBase parser) {
		super.setParser(parser);
		// indices is null until addIndex runs, so this expects at least one index to have been
		// added.
		int count = indices.size();
		for (int i = 0; i < count; i++) {
			getIndex(i).setParser(parser);
		}
	}
}
