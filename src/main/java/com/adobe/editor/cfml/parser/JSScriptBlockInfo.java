/*
 * A script block's number and line ranges, each -1 until it is assigned.
 */
package com.adobe.editor.cfml.parser;

public class JSScriptBlockInfo {
    public int blockNum = -1;
    public int startLine = -1;
    public int endLine = -1;
    public int genStartLine = -1;
    public int genEndLine = -1;
    public boolean isCFClient = false;
}
