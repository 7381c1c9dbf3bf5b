package com.adobe.editor.cfml.parser.generated;

import java.util.Hashtable;

/**
 * A single-name variable reference. Names are upper-cased for codegen and validation.
 */
public class ASTsimpleVariableReference extends VariableReference
{
    /**
     * Scope names are upper case to match codegenVarName, which init upper-cases.
     */
    private static String[] potentialBuiltinScopeNameList = {"SERVER", "APPLICATION", "SESSION", "REQUEST", "VARIABLES", "CGI", "HTTP", "FILE", "URL", "FORM", "COOKIE", "CLIENT", "FLASH"};
    private static Hashtable potentialBuiltinScopeNames = new Hashtable();

    static
    {
        int index = 0;

        for (index = 0; index < potentialBuiltinScopeNameList.length; index++)
        {
            // Only the keys are used. The stored value is never read.
            potentialBuiltinScopeNames.put(potentialBuiltinScopeNameList[index], "junk");
        }
    }

    private String codegenVarName;  // in general we shift variable names to upper case to make symbol validation in codegen

    // we can't just compare strings, we have to know if the reference is to a built in scope
    // names (i.e. to a symbol that put be different in simple reference names codegen because
    // there is a user defined variable redefining the scope name or not
    private boolean isBuiltinScopeName(String name)
    {
        return potentialBuiltinScopeNames.containsKey(name);
    }

    private boolean isSafePreHook = false;


    public boolean isSafePreHook()
    {
        return isSafePreHook;
    }

    public void setSafePreHook(boolean isSafePreHook)
    {
        this.isSafePreHook = isSafePreHook;
    }

    private ASTsimpleVariableReference(int id)
    {
        super(id);
        setType(Object.class);
    }

    ASTsimpleVariableReference(Token tok)
    {
        // Node id 10002 is fixed for every simple variable reference.
        this(VARIABLE_REFERENCE);
        init(tok);
    }

    ASTsimpleVariableReference(Token tok, CFMLParserBase parser)
    {
        this(VARIABLE_REFERENCE);
        init(tok);
        this.parser = parser;
        // The parser constructor also registers the variable and its line with the parser.
        parser.addLocalVariable(this);
        parser.addNodeOnLine(tok.beginLine, this);
    }


    private void init(Token tok)
    {
        // Upper-casing makes the identifier check and the scope lookup case-insensitive.
        codegenVarName = tok.image.toUpperCase();

        if (!CFMLParserBase.isValidSimpleIdentifier(codegenVarName))
        {
            // An invalid name throws before the start token is set.
            throw new InvalidIdentifierException(tok);
        }

        setStartToken(tok);
    }

    public String getVariableName()
    {
        // Returns the name with its source casing, unlike getCodegenVariableName.
        return getStartToken().image;
    }

    public String getCodegenVariableName()
    {
        return codegenVarName;
    }

    // right now we define if the variable needs a symbol table reference based on its location
    // within a function (as a directly referenced formal argument of one or not.  The stuff we
    // call "builtins" in codegen also needs symbol table support when they are codegenned.  It is
    // easier to treat those builtin scopes like references and codegen them that way.
    //
    boolean referenceNeedsSymTabSupport()
    {
        // Inside a function, any name not declared as a local needs symbol table support.
        ASTfunctionDefinition def = getFunctionDef();
        boolean retVal = false;

        if (def != null)
        {
            // if the reference is a not defined as a local in the function def then the variable is potentially
            // an implicit argument.
            //
            if (!def.isLocalReference(codegenVarName))
            {
                retVal = true;
            }
        }
        else  // we do not need to confim this is true, we already know we're not in a function def
        {
            // Outside a function, only the built-in scope names in the list need it.
            if (isBuiltinScopeName(codegenVarName))
            {
                retVal = true;
            }
        }

        return retVal;
    }

    public class InvalidIdentifierException extends ParseException
    {
        InvalidIdentifierException(Token t)
        {
            super(t);
        }
    }
}
