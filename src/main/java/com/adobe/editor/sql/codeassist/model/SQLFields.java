/*
 * The select list of a statement, one FieldInfo per column.
 */
package com.adobe.editor.sql.codeassist.model;

import java.util.ArrayList;

public class SQLFields extends SQLPart
{
    public ArrayList<FieldInfo> fields;
}
