package com.adobe.editor.cfml.parser.generated;

import com.adobe.editor.cfml.model.CFMLDOMUtils;

import java.util.Map;

/**
 * Base of tree, only production that has expansion *
 */

public class ASTstart extends ASTcftag
{
    public ASTstart(int id)
    {
        super(id);
    }

    public ASTstart(CFMLParser p, int id)
    {
        super(p, id);
    }

    /**
     * override base class, determine the value of the output attribute
     */
    void setAttrList(com.adobe.editor.cfml.parser.generated.Token t, ASTexprlist e)
    {
        // The base attributes are set first, because the Output and extends lookups below read
        // them.
        super.setAttrList(e);

        ExprNode node;

        if ((node = getAttrNode("Output")) != null)
        {
            if (parser.isInterface())
            {
                throw new ParseException(t);
            }

            Token outputAttr = ASTcftag.extractToken(node, tagName, "Output");
            String outputValue = outputAttr.image;
            // Only "true" or "yes", in any case, sets output.
            output = CFMLDOMUtils.parseCFBoolean(outputValue, false);

            if (output)
            {
                // The body tag is pushed only when output is true.
                parser.pushBodyTag(t);
            }
        }

        // if this is an interface (i.e. or component with interface=true) then we do not support
        // implements clause
        if (parser.isInterface() && (node = getAttrNode("implements")) != null) {
            // Interfaces may not declare implements.
            throw new ParseException(t);
        }

        // we support the implements/extends clause on interfaces and components.  ONLY if the clause is present in the source
        // code do we validate its semantics as a constant string
        if (parser.isInterface() || parser.isComponent())
        {
            node = getAttrNode("extends");
            if (node != null)
            {
                // extends is checked as a constant string only when it is present.
                EvaluateEngine._String(node);
            }

            // implements is checked only for components, since interfaces were rejected above.
            if (!parser.isInterface())
            {
                node = getAttrNode("implements");
                if (node != null)
                {
                    EvaluateEngine._String(node);
                }
            }
        }

        return;
    }

    boolean output;


    public String getTagName()
    {
        // should never get called, we grab the name out of the token
        return null;
    }


    Map factoredNodes;


}
