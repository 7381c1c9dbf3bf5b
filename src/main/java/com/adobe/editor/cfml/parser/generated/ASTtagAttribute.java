/*
 * Node for one tag attribute, holding the name token and a value node. The value is either a
 * literal built from a single token or an expression the parser supplies. appendAttribute then
 * copies the value into a map keyed by the lower-cased attribute name.
 */
package com.adobe.editor.cfml.parser.generated;

import java.util.Map;

public class ASTtagAttribute extends SimpleNode implements CodeAssistEnabled
{

    private Token attrName;
    private SimpleNode attrValue = null;
    boolean annotatedAttribute = false;

    public ASTtagAttribute(int id)
    {
        super(id);
    }

    public ASTtagAttribute(CFMLParser p, int id)
    {
        super(p, id);
    }

    void setName(Token t)
    {
        attrName = t;
    }

    String getName()
    {
        return attrName.image;
    }

    /**
     * The literal's start and end token are the same token, so its span is exactly that token.
     */
    void setConstantValue(Token attrToken) throws ParseException
    {
        attrValue = new ASTliteral(attrToken.image, this);
        ((ASTliteral) attrValue).setStartToken(attrToken);
        ((ASTliteral) attrValue).setEndToken(attrToken);
    }

    // called by the parser when the attribute value is an expression
    void setRuntimeValue(SimpleNode expr)
    {
        // setName must run first, because the value is also stored as a named attribute under
        // getName(), which reads the name token's image.
        attrValue = expr;

        if (expr != null)
        {
            expr.jjtSetParent(this);
        }
        setNamedAttribute( getName(), expr );
    }

    /**
     * Puts this attribute into the scope under its lower-cased name, using "#DEFAULT"
     * when the attribute has no value.
     */

    void appendAttribute(Map scope)
    {
        Object prevValue = null;

        if (attrValue != null)
        {
            // Keys are lower-cased, so Output and output share one entry, and the later attribute
            // replaces the earlier one.
            prevValue = scope.put(attrName.image.toLowerCase(), attrValue);
        }
        else
        {
            prevValue = scope.put(attrName.image.toLowerCase(), "#DEFAULT");
        }

        // look up any previous annotation status of the replaced attribute
        boolean isAnnotated = annotatedAttribute;

        if ((!isAnnotated) && (prevValue != null) && (prevValue instanceof SimpleNode) && ((((SimpleNode) prevValue).getParentNode()) instanceof ASTtagAttribute))
        {
            isAnnotated = ((ASTtagAttribute) ((SimpleNode) prevValue).getParentNode()).annotatedAttribute;
        }
    }

    public SimpleNode getAttributeValueNode()
    {
        return this.attrValue;
    }

    public String getAttributeName()
    {
        // Null-safe, unlike getName, which needs the name token to be set.
        if (attrName == null)
        {
            return null;
        }
        return attrName.image;
    }

    public Token getAttributeNameToken()
    {
        return this.attrName;
    }


    public boolean isAnnotatedAttribute()
    {
        return annotatedAttribute;
    }

    public void setAnnotatedAttribute(boolean annotatedAttribute)
    {
        this.annotatedAttribute = annotatedAttribute;
    }
}
