/*
 * Parse error for an end tag that has no matching start tag.
 */
package com.adobe.editor.cfml.parser.generated;

public class UnmatchedEndTagException extends ParseException
{ 
    UnmatchedEndTagException( Token t )
    {
        super(t);
    } 

    /**
     * Reports at the token after the original error token.
     */
    UnmatchedEndTagException( ParseException pOrig )
    {
        super( pOrig.errorToken.next );
    }         
}
