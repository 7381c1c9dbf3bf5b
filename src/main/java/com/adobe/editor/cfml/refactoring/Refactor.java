/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.adobe.editor.cfml.refactoring;

public class Refactor {
	
}
