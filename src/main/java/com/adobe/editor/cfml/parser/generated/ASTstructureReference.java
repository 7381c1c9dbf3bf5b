package com.adobe.editor.cfml.parser.generated;

/**
 * A structure reference is a top level variable reference.  It can only contain
 * string and index children.
 */

public class ASTstructureReference extends VariableReference implements IndexedVariable
{
    /**
     * The keys are stored as plain strings, so getIndex cannot return nodes for them.
     */
    private String[] keys;  // array of structure keys
    private boolean isSafePreHook = false;
    private boolean isSafePostHook = false;

    boolean isLHS = false;


    public boolean isSafePreHook()
    {
        return isSafePreHook;
    }

    public void setSafePreHook(boolean isSafePreHook)
    {
        this.isSafePreHook = isSafePreHook;
    }

    public boolean isSafePostHook()
    {
        return isSafePostHook;
    }

    public void setSafePostHook(boolean isSafePostHook)
    {
        this.isSafePostHook = isSafePostHook;
    }


    ASTstructureReference(String[] keys)
    {
        // Node id 10003 is fixed. The type is always Object, whatever the keys are.
        super(STRUCT_REFERENCE);
        setType(Object.class);  // we set to 'Object' always.  This will be good enough for the assignment statement
        // semantic checker.
        this.keys = keys;
    }

    public String[] getStructureKeys()
    {
        return keys;
    }

    // For a simple reference the name token is the name of the variable.  For a structure reference
    // this returns the "first" key reference, the one we use as the symbol.
    //
    public String validatableName()
    {
        // This is the first key's token, used as the symbol name.
        return getStartToken().image;
    }

    // right now we have no way to index into structure keys, given its just a string array
    //
    public ExprNode getIndex(int i)
    {
        // This always returns null, for any i.
        return null;
    }
}
