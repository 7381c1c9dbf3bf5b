/*
 * Parse-tree node for an expression that stores flags set by the parser (spread operation, safe
 * hook, IIFE), the bracket tokens, an initializer node and a type. Subexpressions are read back
 * from the inherited children array.
 */
package com.adobe.editor.cfml.parser.generated;

public class ExprNode
    extends SimpleNode
    implements CodeAssistEnabled
{
    public ExprNode(CFMLParser p, int i)
    {
        super(p, i);
    }

    private boolean spreadOperation = false;
    public void setSpreadOperation(boolean isSpread)
    {
        spreadOperation = isSpread;
    }

    public boolean isSpreadOperationType()
    {
        return spreadOperation;
    }
    
    
    private Node exprInitializerNode;
    @Override
    public Node getExprInitializer()
    {
        return exprInitializerNode;
    }

    @Override
    public void setExprInitializerNode(Node exprInitializerNode)
    {
        this.exprInitializerNode = exprInitializerNode;
    }

    public Class getType()
    {
        return type;
    }


    /**
     * Package-private and rejects null, so once a type is set it can be replaced but never cleared
     * back to null.
     */
    final void setType(Class type)
    {
        if(type == null)
        {
            throw new NullPointerException();
        }
        this.type = type;
    }

    public Token lBracketToken = null;
    public Token rBracketToken = null;
    private Class type;


    ExprNode(int i)
    {
        super(i);
    }

    /**
     * Casts the i-th child directly, so a child of another node class or an index outside the
     * array throws instead of returning null.
     */
    final ExprNode subexpr(int i)
    {
        return (ExprNode)children[i];
    }


    public void setHasSafeHook(boolean h)
    {
        hasSafeHook = h;
    }

    private boolean hasSafeHook = false;
    private boolean isIIFE;

    public boolean isIIFE()
    {
        return isIIFE;
    }

    public void setIIFE(boolean isIIFE)
    {
        this.isIIFE = isIIFE;
    }
}
