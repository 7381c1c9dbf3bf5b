/*
 * Represents a cfswitch tag in the parse tree, keeping the switch expression as the EXPRESSION
 * attribute.
 */
package com.adobe.editor.cfml.parser.generated;

public class ASTcfswitch extends TagNode {
    public ASTcfswitch(CFMLParser p, int id) {
        super(p, id);
    }

    public static class DuplicateDefaultCaseException extends ParseException {
        DuplicateDefaultCaseException() {
        }
    }

    boolean isCFSWITCH = false;
    String lookupTableName; // a string to be used as is;

    boolean emittedDefault = false;

    public ASTcfswitch(int id) {
        super(id);
    }

    void setCFSWITCH(boolean b) {
        isCFSWITCH = b;
    }

    /**
     * The node is stored as a named attribute and then reparented, so the expression sits under
     * this switch.
     */
    void setSwitchexpression(ExprNode expr) {
        this.putAttrNode("EXPRESSION", expr);
        expr.jjtSetParent(this);
    }

    /**
     * Reads back the node that setSwitchexpression stored, through getRequiredAttrNode, which is
     * declared to throw ParseException.
     */
    ExprNode getSwitchexpression() throws ParseException {
        return getRequiredAttrNode("EXPRESSION");
    }

    String getLookupTableName() {
        return lookupTableName;
    }

    public String getTagName() {
        return "cfswitch";
    }

}
