package com.adobe.editor.cfml.parser.generated;

/**
 * Makes the tokens of the generated token manager through Token.newToken, which takes only the
 * kind.
 */
final class CFMLTokenFactory
{
    private CFMLTokenFactory()
    {
    }

    static Token newToken(int ofKind, String image)
    {
        Token t = Token.newToken(ofKind);
        // Both fields are set here, whatever Token.newToken put into the token.
        t.kind = ofKind;
        t.image = image;
        return t;
    }
}
