package com.adobe.editor.cfml.parser.generated;

public class StatementNode extends SimpleNode
{
    public StatementNode(CFMLParser p, int id)
    {
        super(p, id);
    }

    public StatementNode(int id)
    {
        super(id);
    }

    /**
     * Provides the Tag attribute value as a Token.
     */
    public static Token extractToken(final ExprNode attribute, String tagName,
            String actualAttribute)
    {
        // The tag and attribute names are ignored; this behaves the same as the one-argument form.
        return extractToken(attribute);
    }

    static Token extractToken(final ExprNode attribute, Token callingStatement,
            String actualAttribute)
    {
        return extractToken(attribute);

    }

    static Token extractToken(final ExprNode attribute)
    {
        String type = EvaluateEngine._String(attribute);

        Token t = attribute.getStartToken();
        // Scans from the start token to the end token and returns the first whose image matches
        // the evaluated string, ignoring case. If none matches, the method throws ParseException.
        do
        {
            if (t.image.equalsIgnoreCase(type))
            {
                return t;
            }

            if (t == attribute.getEndToken())
            {
                break;
            }
        } while ((t = t.next) != null);

        throw new ParseException("Illegal attribute");
    }

    /**
     * declaration header is the extra token introduced after a cfelseif or
     * cfelse, then for a cfelse we get <.>cfelse</.> and for a if we get
     * <.>cfelse if</.> etc.
     */
    public Token extagcToken = null;
}
