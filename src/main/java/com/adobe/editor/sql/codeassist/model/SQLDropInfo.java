/*
 * A DROP statement of type 5, holding the token of its TABLE keyword and the name token after it.
 */
package com.adobe.editor.sql.codeassist.model;

import com.adobe.editor.sql.parser.Token;

public class SQLDropInfo extends SQLStatementInfo
{
    public Token tableKeywordToken;
    /** the identifier after DROP TABLE */
    public Token tablePrefixToken;

    public SQLDropInfo()
    {
        statementType = 5;
    }
}
