/*
 * One select-list column: its name, alias and starting token.
 */
package com.adobe.editor.sql.codeassist.model;

import com.adobe.editor.sql.parser.Token;

public class FieldInfo
{
    public String name;
    public String alias;
    public Token startToken;
}
