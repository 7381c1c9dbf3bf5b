package com.adobe.editor.css.parser;

/**
 * Maintains the base properties for tokens interms of all existing properties.
 * So CSS tokens need not have to maintain and track it.
 */
public class BaseCSSToken
{
    /** Absolute starting offset of the token */
    public int absoluteBeginColumn = 0;

    /** Absolute ending offset of the token */
    public int absoluteEndColumn = 0;
}
