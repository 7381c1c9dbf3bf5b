package com.adobe.editor.sql.codeassist.model;

public class SQLSelectInfo extends SQLStatementInfo
{
    public SQLFields fields;
    public SQLTables tables;
    public SQLConditions conditions;
    /** the GROUP BY, ORDER BY or HAVING part */
    public SQLPart otherParts;

    public SQLSelectInfo()
    {
        // 1 is select; the parts all stay null until set.
        statementType = 1;
    }
}
