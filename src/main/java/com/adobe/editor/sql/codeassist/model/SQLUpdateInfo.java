/*
 * An UPDATE statement (type 3): tokens for its table name, SET and WHERE, plus the WHERE
 * conditions.
 */
package com.adobe.editor.sql.codeassist.model;

import com.adobe.editor.sql.parser.Token;

public class SQLUpdateInfo extends SQLStatementInfo
{
    public Token tableNameToken;
    public Token setToken;
    public Token whereToken;
    public SQLConditions conditions;

    public SQLUpdateInfo()
    {
        statementType = 3;
    }
}
