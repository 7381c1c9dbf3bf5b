/*
 * Represents the argument list of a function call, whose parent is the ASTruntimeCall. The number
 * of children is the argument count. After a reflected Method is set, its parameter types answer
 * getParamType and its return type becomes the node's type. The node also carries a typed flag, a
 * type-declaration node and a current parameter index.
 */
package com.adobe.editor.cfml.parser.generated;

import java.lang.reflect.Method;

public class ASTfuncparams extends ExprNode {

    private Class[] paramTypes;
    private String funcName;
    private int paramIndex = 0;
    
    public Boolean getIsTyped()
    {
    	return isTyped;
    }
    public void setIsTyped(Boolean isTyped)
    {
    	this.isTyped = isTyped;
    }
    public ExprNode getTypeDeclaration()
    {
    	return typeDeclaration;
    }
    public void setTypeDeclaration(ExprNode typeDeclaration)
    {
    	this.typeDeclaration = typeDeclaration;
    }
    /**
     * Boxed, so it stays null until setIsTyped is called.
     */
    private Boolean isTyped;
    private ExprNode typeDeclaration;

    public ASTfuncparams(int id) {
        super(id);
    }

    public ASTfuncparams(CFMLParser p, int id) {
        super(p, id);
    }

    boolean isVaradic = false;
    private Method method;

    public void setFunctionName(String funcName) {
        this.funcName = funcName;
    }
    
    public String getFunctionName(){
        return this.funcName;
    }

    /**
     * The method must be non-null; parameter types, node type and the method itself are all taken
     * from it.
     */
    public void setMethod(Method method) {
        this.paramTypes = method.getParameterTypes();
        setType(method.getReturnType());
        this.method = method;
    }

    public int getParamCount() {
        return jjtGetNumChildren();
    }

    /**
     * Casts the parent, so a parent of any other node type throws ClassCastException.
     */
    public ASTruntimeCall getFunction() {
        return (ASTruntimeCall) jjtGetParent();
    }

    public void setVaradic(boolean b) {
        isVaradic = b;
    }

    /**
     * When varadic, every index gets the component type of the first declared parameter (a
     * String[] parameter gives String) and i is ignored. Otherwise i must be within the declared
     * parameters. With no method set, Object.class is returned.
     */
    Class getParamType(int i) {
        if (isVaradic) {
            if (paramTypes != null) {
                return paramTypes[0].getComponentType();
            }
            return Object.class;
        } else {
            if (paramTypes != null)
                return paramTypes[i];
            return Object.class;
        }
    }

    Method getMethod(){
        return method;
    }


    public int getParamIndex() {
        return paramIndex;
    }

    public void setParamIndex(int paramIndex) {
        this.paramIndex = paramIndex;
    }

}
