/*
 * Node for a var definition inside a function, holding the name token, an upper-cased copy of the
 * name for lookups, and an optional initializer. register adds the definition to the enclosing
 * function's locals after rejecting a definition outside any function or a name that is already
 * local. registerInitializers walks the LVAL attributes of cfscript statements and registers each
 * target; array and struct initializers are expanded recursively, so simple references and
 * definitions found inside them are registered as well.
 */
package com.adobe.editor.cfml.parser.generated;

import java.util.Iterator;
import java.util.Map;

public class ASTvariableDefinition extends SimpleNode implements CodeAssistEnabled
{
    String name;
    ExprNode initializer = null;
    Token variableNameToken;

    ASTvariableDefinition(int id)
    {
        super(id);
    }

    void setVariableName(Token tName)
    {
        variableNameToken = tName;
        // Upper-casing matches the upper-cased names used in isLocalReference lookups, so myVar
        // and MYVAR count as the same local.
        name = tName.image.toUpperCase();
    }

    public String getVariableName()
    {
        // Null until setVariableName has run.
        if (variableNameToken == null) {
            return null;
        }
        return variableNameToken.image;
    }


    /**
     * Routing through the overridden setNamedAttribute keeps the initializer field and the named
     * attribute INITIALIZER in step.
     */
    void setInitializer(ExprNode newInitializer)
    {
        this.initializer = newInitializer;
        newInitializer.jjtSetParent(this);
        this.setNamedAttribute("INITIALIZER", this.initializer);
    }

    public void setNamedAttribute(String key, Node value) {
        // The key check is case-sensitive; any other key goes only to the base class storage.
        if (key.equals("INITIALIZER")) {
            this.initializer = (ExprNode)value;
        }

        super.setNamedAttribute(key, value);
    }

    public Node getNamedAttribute(String key) {
        if (key.equals("INITIALIZER")) {
            return this.initializer;
        }else return super.getNamedAttribute(key);
    }

    void registerInitializers(ASTcfscriptStatement cfscriptStatment){
        Node childRef = null;
         // A statement with no children contributes only its own LVAL. Otherwise each child's LVAL
         // is registered, and a child without one is searched for nested cfscript statements,
         // recursively.
         if (cfscriptStatment.children == null){
            childRef = cfscriptStatment.getNamedAttribute("LVAL");
            if (childRef != null){
                registerIndividualVar(childRef);
            }
         }else{
             for (SimpleNode lvalReferences : cfscriptStatment.children){
                 childRef = lvalReferences.getNamedAttribute("LVAL");
                 if (childRef != null) {
                     registerIndividualVar(childRef);
                 } else if (childRef == null && lvalReferences.children != null) {
                     for (Node child : lvalReferences.children) {
                         if (child instanceof ASTcfscriptStatement) {
                             registerInitializers((ASTcfscriptStatement) child);
                         }
                     }
                 }
             }
         }
    }

    /**
     * Dispatches on node type; nodes of any other type are ignored.
     */
    void registerIndividualVar(Node node){
        if (node instanceof ASTsimpleVariableReference){ //var struc = structNew(); tstA.a = "hello"; (return tstA.a;)
            ASTsimpleVariableReference varRef = ((ASTsimpleVariableReference)node);
            // A bare reference gets a new definition built from its start token and parented where
            // the reference sits, so register resolves the same enclosing function.
            ASTvariableDefinition varDef = new ASTvariableDefinition(JJTVARIABLEDEFINITION);
            varDef.setVariableName(varRef.getStartToken());
            varDef.jjtSetParent(node.jjtGetParent());
            varDef.register();
        }else if (node instanceof ASTvariableDefinition){
            ((ASTvariableDefinition)node).register();
        }else if (node instanceof ASTArrayInitializer){ //var ar = ["a",[ArrayNew(1), 1, 1.11, "Hello"], "World", [#getTickCount()#, {a = 1, b = 2, c = "Hello", arr:["A", ["B", ["C","D"]]]}, 2, 3], "End", {a = "PreEnd", pref3:{post2:{post:"last"}, pref2:"End!"}, end2:"End Hook"}, "!","!",0, 1.1, 1.22, 12345,  BooleanValue, BooleanValue2];
            ASTArrayInitializer complexRef = (ASTArrayInitializer)node;
            // Null elements are skipped; each element is re-parented to the initializer's parent,
            // so a definition created for it sits at the same level as the initializer.
            for(Object subChildNodes : complexRef.getInitializers()){
                if (subChildNodes != null){
                    ((Node)subChildNodes).jjtSetParent(node.jjtGetParent());
                    registerIndividualVar((Node)subChildNodes);
                }
            }
        }else if (node instanceof ASTStructInitializer) { //var struc = {x:"!", y:1, z:"Hello!", arr:[ArrayNew(1), 1, 1.11, "Hello"], test: ["z", ["y", ["x","ddd"]]], struc2:{ a:"!", b:"@", c:"#"}, struc3:{ a:{b:{c:"FOUND"}}}, "T":1,"TT":11.11}
            ASTStructInitializer complexRef = (ASTStructInitializer)node;
            Map initializers = ((ASTStructInitializer) node).getInitializers();
            // Only the struct's values are registered; its keys are not.
            for (Iterator iter = initializers.entrySet().iterator(); iter.hasNext();) {
                Map.Entry entry = (Map.Entry) iter.next();
                Node value = (Node) entry.getValue();
                value.jjtSetParent(node.jjtGetParent());
                registerIndividualVar(value);
            }
        }
    }

    void register()
    {
        ASTfunctionDefinition func;

        // A var outside any function definition is a parse error at the variable's name token.
        if( (func = getFunctionDef()) == null )
        {
            throw new ParseException( this.variableNameToken );
        }

        // The check runs before the add, so a second var x in the same function throws instead of
        // adding a duplicate.
        checkPosition(func);

        func.addLocalVariable(this);
    }

    private void checkPosition( ASTfunctionDefinition func )
    {
        if( func.isLocalReference(this.name) )
        {
            throw new ParseException( this.variableNameToken );
        }
    }

    private boolean checkCfscript( ASTcfscript cfscript )
    {
        for( int i = 0; i < cfscript.children.length; i++ )
        {
            switch( cfscript.children[i].id )
            {
                case JJTVARIABLEDEFINITION: // variable definition node
                    if( cfscript.children[i] == this )
                    {
                        return true;
                    }
                    break;
                default:
                    throw new ParseException( this.variableNameToken );
            }
        }

        return false;
    }

    // when you cannot have a variable definition, like in a for loop
    public static final class InvalidVarDefinition extends ParseException
    {
        public String varname;

        InvalidVarDefinition(Token name)
        {
            super(name);
            varname = name.image;
        }
    }

    // when you re-define a variable
    public static final class CannotRedefineException extends ParseException
    {
        public String varname;

        /**
         * Sets only varname; the Token overload keeps the token's image, not the token.
         */
        CannotRedefineException( Token name )
        {
            varname = name.image;
        }

        CannotRedefineException( String name )
        {
            varname = name;
        }
    }

    // when you define a variable in the wrong place
    public static final class VarPositionException extends ParseException
    {
        public String varname;

        public VarPositionException( Token t )
        {
            super( t );
            varname = t.image;
        }
    }
}
