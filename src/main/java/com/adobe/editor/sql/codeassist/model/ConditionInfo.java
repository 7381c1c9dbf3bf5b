package com.adobe.editor.sql.codeassist.model;

import com.adobe.editor.sql.parser.Token;

import java.util.ArrayList;

/**
 * One condition: the tokens left and right of its comparator (=, <>, <, <=, >, >=, IN or LIKE).
 */
public class ConditionInfo
{
    /**
     * All fields start null; the lists are not created here.
     */
    public Token startToken;
    public Token comparator;
    public ArrayList<Token> lhFieldInfo;
    public ArrayList<Token> rhFieldInfo;
}
