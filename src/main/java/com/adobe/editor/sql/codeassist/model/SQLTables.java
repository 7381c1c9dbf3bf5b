package com.adobe.editor.sql.codeassist.model;

import java.util.ArrayList;

public class SQLTables extends SQLPart
{
    /**
     * Null until set; the tables and their joins are kept in separate lists.
     */
    public ArrayList<TableInfo> tables;
    /** null until the first join */
    public ArrayList<TableJoinInfo> joins;
}
