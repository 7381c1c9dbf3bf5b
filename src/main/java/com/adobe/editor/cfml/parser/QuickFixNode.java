/*
 * Holds the data for one quick fix: type takes one of the MISSING_ constants, and the other fields
 * hold the offsets, parse node, names, template path and diagnostic involved. A value of -1 or
 * null marks a field that has not been set.
 */
package com.adobe.editor.cfml.parser;

import com.adobe.editor.cfml.parser.generated.SimpleNode;

import java.io.Serializable;

import org.eclipse.lsp4j.Diagnostic;

public class QuickFixNode implements Serializable {
    public static final int MISSING_FUNCTION = 1;
    public static final int MISSING_CFC_IN_CREATE_OBJ_FUNC = 2;
    public static final int MISSING_CFC_IN_NEW = 3;
    public static final int MISSING_CFC_IN_CREATE_OBJ_TAG = 4;
    public static final int MISSING_CFC_IN_CFINVOKE = 5;
    public static final int MISSING_CFM_IN_CFINCLUDE = 6;
    public static final int MISSING_CFC_IN_EXTENDS = 7;
    public static final int MISSING_CFI_IN_IMPLEMENTS = 8;

    public int type = -1;
    public int offset = -1;
    public int endOffset = -1;
    public SimpleNode node = null;
    public String cfcName = null;
    public String templatePath = null;
    public String methodName = null;
    public Diagnostic diagnostic = null;
}
