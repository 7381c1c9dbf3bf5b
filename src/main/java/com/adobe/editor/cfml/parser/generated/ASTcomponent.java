/*
 * Represents a component or interface in the parse tree and, when its attribute list is set, flags
 * extends and implements attributes as quick-fix candidates.
 */
package com.adobe.editor.cfml.parser.generated;

import com.adobe.editor.cfml.parser.QuickFixNode;

public class ASTcomponent extends TagNode {
    public ASTcomponent(int id) {
        super(id);
    }

    public ASTcomponent(CFMLParser p, int id) {
        super(p, id);
    }

    public boolean isInterface = false;

    public Token openBracetoken = null;
    public Token closeBraceToken = null;

    public String getTagName() {
        return "cfcomponent";
    }

    /**
     * The superclass stores the list first, so getAttrNode can see it. The two checks run
     * independently, so a component with both attributes adds two entries.
     */
    void setAttrList(ASTexprlist e) {
        super.setAttrList(e);
        if (getAttrNode("extends") != null) {
            parser.addQuickFixableNode(this, QuickFixNode.MISSING_CFC_IN_EXTENDS);
        }

        if (getAttrNode("implements") != null) {
            parser.addQuickFixableNode(this, QuickFixNode.MISSING_CFI_IN_IMPLEMENTS);
        }

    }
}
