package com.adobe.editor.cfml.parser.generated;

/**
 * Exception class thrown when a tag does not match its accompanying parent tag.
 */
public class InvalidTagNestingException
    extends ParseException
{
    /**
     * Name of the parent tag that the offending tag failed to match.
     */
    public String parentName;

    public InvalidTagNestingException(Token t, String parentName)
    {
        super(t);
        this.parentName = parentName;
    }
}
