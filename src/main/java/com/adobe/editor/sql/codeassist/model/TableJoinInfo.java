/*
 * One JOIN in a FROM part: its JOIN and ON tokens, name and alias tokens for both sides, and its
 * conditions, a list that starts empty.
 */
package com.adobe.editor.sql.codeassist.model;

import com.adobe.editor.sql.parser.Token;

import java.util.ArrayList;

public class TableJoinInfo
{
    public Token joinToken;
    public Token lhTableNameToken;
    public Token lhTableAliasToken;
    public Token rhTableNameToken;
    public Token rhTableAliasToken;
    public Token onToken;
    /** the ON conditions */
    public ArrayList<ConditionInfo> conditions = new ArrayList<ConditionInfo>();
}
