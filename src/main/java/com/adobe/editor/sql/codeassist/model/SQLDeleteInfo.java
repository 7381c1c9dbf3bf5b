/*
 * A DELETE statement (type 4): tokens for FROM, the table name and WHERE, plus the parsed
 * conditions.
 */
package com.adobe.editor.sql.codeassist.model;

import com.adobe.editor.sql.parser.Token;

public class SQLDeleteInfo extends SQLStatementInfo
{
    public Token fromToken;
    public Token tableNameToken;
    public Token whereToken;
    public SQLConditions conditions;

    public SQLDeleteInfo()
    {
        statementType = 4;
    }
}
