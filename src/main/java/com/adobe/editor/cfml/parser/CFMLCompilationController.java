/*
 * One poll method that reports whether compilation should stop.
 */
package com.adobe.editor.cfml.parser;

public interface CFMLCompilationController {

    boolean isStopCompilation();
}
