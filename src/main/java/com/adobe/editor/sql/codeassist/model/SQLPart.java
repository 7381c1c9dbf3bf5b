package com.adobe.editor.sql.codeassist.model;

import com.adobe.editor.sql.parser.Token;

/**
 * A part of a select statement, from its keyword on. A plain SQLPart is the GROUP BY, ORDER BY or
 * HAVING part; the subclasses are the select list, FROM and WHERE.
 */
public class SQLPart
{
    /**
     * Stays null until set; each subclass inherits it alongside its own list.
     */
    public Token startToken;
}
