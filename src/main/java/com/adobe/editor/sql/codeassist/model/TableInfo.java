package com.adobe.editor.sql.codeassist.model;

import com.adobe.editor.sql.parser.Token;

public class TableInfo
{
    public String name;
    public String alias;
    public Token startToken;

    /**
     * The table name: SQLCodeAssistHelper looks fields up by it.
     */
    public String toString()
    {
        // Null while name is unset; the alias never appears in it.
        return name;
    }
}
