/*
 * Outcome of processNonTagStart: whether it matched, and whether the scan reached the '>' of a
 * start tag.
 */
package com.adobe.editor.common.partition.scanner;

public class TagProcessResult {
    public boolean success;
    public boolean wasWithinStartTag;
}
