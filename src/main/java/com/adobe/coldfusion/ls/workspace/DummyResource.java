/*
 * A Resource that adds nothing of its own; it only passes rootURI to the superclass constructor.
 */
package com.adobe.coldfusion.ls.workspace;

public class DummyResource extends Resource {

	public DummyResource(String rootURI) {
		super(rootURI);
	}
	
}
