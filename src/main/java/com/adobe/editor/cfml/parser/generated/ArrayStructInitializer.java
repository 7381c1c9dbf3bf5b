/*
 * Expression node with a synthetic flag and a list of runtime-call nodes; the list is created
 * empty in the constructor, so addFunction and getFunctions never see null.
 */
package com.adobe.editor.cfml.parser.generated;

import java.util.ArrayList;

class ArrayStructInitializer extends ExprNode
{
    ArrayStructInitializer(int id)
    {
        super(id);
        functions = new ArrayList<ASTruntimeCall>();
    }

    boolean isSynthetic()
    {
        return synthetic;
    }

    void setSynthetic(boolean synthetic)
    {
        this.synthetic = synthetic;
    }

    void addFunction(ASTruntimeCall runtimeCall)
    {
        functions.add(runtimeCall);
    }

    public ArrayList< ASTruntimeCall > getFunctions()
    {
        return functions;
    }

    boolean synthetic = false;
    ArrayList<ASTruntimeCall> functions = null;
}
