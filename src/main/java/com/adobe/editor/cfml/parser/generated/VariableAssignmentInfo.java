/*
 * Records one variable assignment: its line, the left-hand node, the right-hand value and a TYPE_
 * code for the value's kind.
 */
package com.adobe.editor.cfml.parser.generated;

import java.io.Serializable;

public class VariableAssignmentInfo implements Serializable
{
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_STRUCT = 1;
    public static final int TYPE_QUERY = 2;
    public static final int TYPE_CFC = 3;

    public static final int TYPE_OTHER = 100;
    
    /**
     * A value of -1 means no line has been recorded.
     */
    public int lineNum = -1;
    public SimpleNode lval = null;
    public Object rval = null;
    public int valueType = TYPE_UNKNOWN;

}
