/*
 * Package-private holder for the per-thread flag, which starts as false.
 */
package com.adobe.editor.cfml.parser;

class ParserThreadLocalInfo {
    boolean trackHtmlEndToken = false;
}
