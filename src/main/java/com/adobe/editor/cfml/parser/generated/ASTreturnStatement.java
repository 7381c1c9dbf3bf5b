/*
 * Tag node, built by the parser from an id, whose tag name is always the fixed string cfreturn.
 */
package com.adobe.editor.cfml.parser.generated;

public class ASTreturnStatement extends ASTcftag implements CodeAssistEnabled
{
    public ASTreturnStatement( int id )
    {
        super(id);
    }

    public ASTreturnStatement( CFMLParser p, int id )
    {
        super(p, id);
    }


    public String getTagName()
    {
        return "cfreturn";
    }

}
