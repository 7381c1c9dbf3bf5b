/*
 * Tag node for a finally block, adding only two constructors.
 */
package com.adobe.editor.cfml.parser.generated;

public class ASTcffinally extends ASTcftag {
	public ASTcffinally(int id) {
		super(id);
	}

	public ASTcffinally(CFMLParser p, int id) {
		super(p, id);
	}
}
