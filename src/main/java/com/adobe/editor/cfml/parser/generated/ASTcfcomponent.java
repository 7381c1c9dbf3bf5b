/*
 * Component tag node that builds a closing token spanning three tokens, reports whether the
 * component is persistent, and registers quick fixes for extends and implements.
 */
package com.adobe.editor.cfml.parser.generated;

import com.adobe.editor.cfml.parser.QuickFixNode;
import com.adobe.editor.cfml.parser.Utils;

public class ASTcfcomponent extends TagNode {
	public ASTcfcomponent(int id) {
		super(id);
	}

	public ASTcfcomponent(CFMLParser p, int id) {
		super(p, id);
	}

	/**
	 * The merged token takes its start from t1, its end from t3 and its actual offsets from t2,
	 * and its image joins all three images in order.
	 */
	void createClosingToken(Token t1, Token t2, Token t3) {
		closingToken = new Token();
		closingToken.setBeginLine(t1.getBeginLine());
		closingToken.setBeginColumn(t1.getBeginColumn());
		closingToken.setEndLine(t3.getEndLine());
		closingToken.setEndColumn(t3.getEndColumn());
		closingToken.setActualStartColumnOffset(t2.getActualStartColumnOffset());
		closingToken.setActualLineBeginColumn(t2.getActualLineBeginColumn());
		closingToken.setActualEndColumnOffset(t2.getActualEndColumnOffset());
		closingToken.image = t1.image + t2.image + t3.image;
	}

	@Override
	public String getTagName() {
		return "cfcomponent";
	}


	public boolean isORMCFC() {
		// Persistent components are recognised only in CF9-or-later mode, which includes an
		// unknown server version, and only when the parser is parsing a component.
		if (!Utils.isCF9()) {
			return false;
		}
		
		if ((getParser() == null) || !getParser().isComponent()) {
			return false;
		}
		
		String value = getAttributeValue("persistent");

		if (value != null) {
			Boolean ret = Utils.getCFMLBooleanValue(value);

			if (ret != null && ret) {
				return true;
			}
		}

		return false;
	}

	@Override
	void setAttrList(ASTexprlist e) {
		// The superclass call comes first so getAttrNode can see the new attribute list.
		super.setAttrList(e);
		// flag the extends / implements attributes as quick-fixable
		if (getAttrNode("extends") != null) {
			parser.addQuickFixableNode(this, QuickFixNode.MISSING_CFC_IN_EXTENDS);
		}
		if (getAttrNode("implements") != null) {
			parser.addQuickFixableNode(this, QuickFixNode.MISSING_CFI_IN_IMPLEMENTS);
		}
	}

}
