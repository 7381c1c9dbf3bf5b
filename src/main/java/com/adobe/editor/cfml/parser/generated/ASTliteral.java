/*
 * Represents a literal expression as an ordered list of parts: strings, sub-expression nodes or a
 * single raw value. getCombinedString joins the parts' string forms, and isLiteralSubtokens tells
 * whether every part is a string. The node type becomes String when string parts are added; the
 * two-argument value constructor derives it from the value's class instead.
 */
package com.adobe.editor.cfml.parser.generated;

import java.util.Iterator;
import java.util.Vector;

public class ASTliteral extends ExprNode
{
    Vector tokens = new Vector();
    String image;

    public ASTliteral(int id) {
        super(id);
    }

    public ASTliteral(CFMLParser p, int id) {
        super(p, id);
    }

    /**
     * Each string part sets the node type to String.
     */
    void addExpr(String sub_expr) {
        setType(String.class);
        tokens.addElement(sub_expr);
    }

    /**
     * Expression parts are reparented under this literal; the node type is left unchanged.
     */
    void addExpr(ExprNode sub_expr) {
        tokens.addElement(sub_expr);
        sub_expr.jjtSetParent(this);
    }

    // Builds a literal node directly from a value; boxed types map to primitives.
    ASTliteral(Object value, SimpleNode parent) {
        // Builds a literal without the parser; copying the parent's parser lets the node be used
        // like one the parser created.
        super(JJTLITERAL);
        tokens.addElement(value);

        if (parent != null) {
            this.setParentNode(parent);
            this.setParser(parent.parser);
        }

        if (value == null) {
            setType(Object.class);
        } else {
            // determine the type of the literal as best we can
            Class type = value.getClass();
            // Boxed classes map to primitives, so an Integer 5 gives int.class, while other
            // classes such as String are kept as they are.
            if (type == Boolean.class) type = boolean.class;
            else if (type == Character.class) type = char.class;
            else if (type == Byte.class) type = byte.class;
            else if (type == Short.class) type = short.class;
            else if (type == Integer.class) type = int.class;
            else if (type == Long.class) type = long.class;
            else if (type == Float.class) type = float.class;
            else if (type == Double.class) type = double.class;

            setType(type);
        }
    }

    /**
     * Unlike the constructor above, this one sets no type, parent or parser.
     */
    public ASTliteral(Object value) {
        super(JJTLITERAL);
        tokens.addElement(value);
    }

    /**
     * Concatenates the string forms of all sub-tokens.
     */
    public String getCombinedString() {
        // With parts "a" and "b", the result is "ab"; node parts contribute their toString form.
        StringBuilder sb = new StringBuilder();
        for (Iterator tokIterator = tokens.iterator(); tokIterator.hasNext();) {
            sb.append(tokIterator.next().toString());
        }
        return sb.toString();
    }

    /**
     * An empty part list gives true; the first part that is not a String gives false.
     */
    public boolean isLiteralSubtokens(){        
        boolean result = true;
        for (Iterator tokIterator = tokens.iterator(); tokIterator.hasNext();) {
            if(!(tokIterator.next() instanceof String)){
                result = false;
                break;
            }
        }
        return result;
    }
}
