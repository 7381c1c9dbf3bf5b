/*
 * The WHERE part of a statement, as a list of conditions.
 */
package com.adobe.editor.sql.codeassist.model;

import java.util.ArrayList;

public class SQLConditions extends SQLPart
{
    public ArrayList<ConditionInfo> conditions;
}
