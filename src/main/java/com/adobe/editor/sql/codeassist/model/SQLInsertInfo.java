/*
 * An INSERT statement (type 2): tokens for INTO, the table name, VALUES and the starts of both
 * lists.
 */
package com.adobe.editor.sql.codeassist.model;

import com.adobe.editor.sql.parser.Token;

public class SQLInsertInfo extends SQLStatementInfo
{
    public Token intoToken;
    public Token tableNameToken;
    public Token colListStartToken;
    public Token valuesToken;
    public Token valueListStartToken;

    public SQLInsertInfo()
    {
        statementType = 2;
    }
}
