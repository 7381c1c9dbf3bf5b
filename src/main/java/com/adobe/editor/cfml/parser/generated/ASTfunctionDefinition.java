/*
 * Represents a function definition or closure. It holds the name token, the parameter-definition
 * child and a table of declared local variables. Through these it decides whether a name is local
 * to the function: a parameter, a declared local variable, or ARGUMENTS or THIS.
 */
package com.adobe.editor.cfml.parser.generated;

import com.adobe.editor.cfml.parser.IFoldable;

import java.util.Hashtable;

public class ASTfunctionDefinition extends StatementNode implements CodeAssistEnabled, IFoldable {

    static final String CLOSURE_PREFIX = "_CF_ANONYMOUSCLOSURE_";

    Token functionName;

    ASTparameterDefinition parameterDefinition = null;

    String calledName = null;

    /**
     * Keyed by the variable definition's name exactly as given, so isLocalVariable matches
     * case-sensitively, whereas parameter lookup ignores case.
     */
    Hashtable localVars = new Hashtable();

    boolean closure = false;
    boolean anonymousClosure = false;

    public void registerName(String calledName) {
        this.calledName = calledName;
    }

    public ASTfunctionDefinition(int id) {
        super(id);
    }

    public ASTfunctionDefinition(CFMLParser p, int id) {
        super(p, id);
    }

    public boolean isLocalReference(String name) {
        // ARGUMENTS and THIS match in any case, so "arguments" counts as local.
        return isParameter(name) || isLocalVariable(name) || name.equalsIgnoreCase("ARGUMENTS") || name.equalsIgnoreCase("THIS");
    }

    public ASTparameterDefinition getParameterdefinition() {
        return parameterDefinition;
    }

    private boolean isParameter(String name) {
        if (getParameterdefinition() == null) {
            return false;
        }
        return getParameterdefinition().hasParameter(name);
    }

    private boolean isLocalVariable(String name) {
        return localVars.containsKey(name);
    }

    void addLocalVariable(ASTvariableDefinition vardef) {
        // A second definition with the same name replaces the first.
        localVars.put(vardef.name, vardef);
    }

    /**
     * The token is stored before the check, so it stays set when ParseException is thrown for a
     * name that is not a simple identifier.
     */
    void setName(Token name) {
        functionName = name;

        String sName = name.image;
        if (!CFMLParserBase.isValidSimpleIdentifier(sName)) {
            throw new ParseException("Invalid UDF Name: " + name);
        }
    }

    void setParameterdefinition(ASTparameterDefinition p) {
        parameterDefinition = p;
        // Reparents the parameter list so it sits under this function.
        p.jjtSetParent(this);
    }

    /**
     * Null until setName has been called.
     */
    public String getFunctionName() {
        if (functionName == null)
            return null;
        return functionName.image;
    }

    public Token getNameToken() {
        return functionName;
    }

    public void setClosure(boolean closure) {
        this.closure = closure;
    }

    public boolean isClosure() {
        return closure;
    }

    public boolean isAnonymousClosure() {
        return anonymousClosure;
    }

}
