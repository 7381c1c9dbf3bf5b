package com.adobe.editor.cfml.parser.generated;

/**
 * PcdataNewLine is a token. Refer to it as a token when appropriate;
 *
 */
public
class ASTpcdataNewLine extends SimpleNode
{
    /**
     * This node has no content of its own. It only marks a newline token in the pcdata.
     */
    public ASTpcdataNewLine(int id)
    {
        super(id);
    }

    public ASTpcdataNewLine(CFMLParser p, int id)
    {
        super(p, id);
    }

}
