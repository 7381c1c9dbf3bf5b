/*
 * Holds a single private JSSymbolTable reference, which starts as null.
 */
package com.adobe.editor.js.model;

public class JSDictionary {

	private JSSymbolTable symTable = null;
}
