/*
 * Represents a try block, written as a tag or in script. It collects catch blocks in the order
 * they are registered and an optional finally block, and sets itself as the parent of each. From
 * the catch blocks it derives the list of caught types and a throwable variable name made unique
 * by a numeric suffix.
 */
package com.adobe.editor.cfml.parser.generated;

import com.adobe.editor.cfml.parser.ITag;

import java.util.Vector;

public class ASTcftry extends StatementNode implements CodeAssistEnabled, ITag {
    public ASTcftry(CFMLParser p, int id) {
        super(p, id);
    }

    /**
     * Catch nodes in registration order; index i here matches index i in getCatchTypes.
     */
    Vector catchBlocks = new Vector();
    ASTcffinally finallyStmt = null;


    /**
     * Appended in getThrowableName, so a suffix of 3 gives "__cfcatchThrowable3".
     */
    protected int  tryCatchUniqueSuffix;

    void registerFinally(ASTcffinally node) {
        finallyStmt = node;
        // The finally node is kept in the field and also as the FINALLY named attribute.
        this.setNamedAttribute("FINALLY", node);
        node.jjtSetParent(this);
    }

    boolean isScript = false;

    ASTcftry(int id) {
        super(id);
    }

    void registerCatch(ASTcfcatch newCatch) {
        catchBlocks.add(newCatch);
        newCatch.jjtSetParent(this);
    }

    void setIsscript(boolean isScriptSetting) {
        isScript = isScriptSetting;
    }

    String getThrowableName() {
        return "__cfcatchThrowable" + tryCatchUniqueSuffix;
    }

    /**
     * For each catch, the type comes from exceptionType if set, otherwise from the evaluated TYPE
     * attribute, otherwise "ANY".
     */
    String[] getCatchTypes() {
        int count = catchBlocks.size();
        String[] catchTypes = new String[count];
        for (int i = 0; i < count; i++) {
            ASTcfcatch cfcatch = (ASTcfcatch) catchBlocks.elementAt(i);
            if(cfcatch.exceptionType!=null)
            {
                catchTypes[i] = cfcatch.exceptionType;
            }else
            {
                ExprNode node = cfcatch.getAttrNode("TYPE");
                if(node!=null)
                {
                    catchTypes[i] = EvaluateEngine._String(node);
                }else
                {
                    catchTypes[i]="ANY";
                }
            }            
        }
        return catchTypes;
    }

    /**
     * True only when the node has no children.
     */
    boolean isEmptyTry() {
        if (this.jjtGetNumChildren() == 0)
            return true;
        return false;
    }

    public Vector getCatchBlocks() {
        return catchBlocks;
    }  

    // from ITag
    public String getTagName() {
        return "cftry";
    }

    public ASTexprlist getAttributeList() {
        return null;
    }

    public ASTcffinally getFinallyStmt() {
        return finallyStmt;
    }
}
