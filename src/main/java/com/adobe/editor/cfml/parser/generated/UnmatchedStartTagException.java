/*
 * Parse error for a start tag with no matching end tag.
 */
package com.adobe.editor.cfml.parser.generated;

public class UnmatchedStartTagException extends ParseException
{
    UnmatchedStartTagException( Token t )
    {
        super(t);
    } 
}
