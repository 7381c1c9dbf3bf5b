package com.adobe.editor.sql.codeassist.model;

import com.adobe.editor.sql.parser.Token;

/**
 * A statement found by SQLInfoBuilder. statementType is 1 select, 2 insert, 3 update, 4 delete or
 * 5 drop, set by each subclass.
 */
public abstract class SQLStatementInfo
{
    public Token startToken;
    /**
     * Each subclass constructor sets this once; nothing here stops later changes.
     */
    public int statementType;
}
