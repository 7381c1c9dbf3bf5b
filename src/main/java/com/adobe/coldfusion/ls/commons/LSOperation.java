/*
 * Declares a named operation contract: implementers return their name from getName.
 */
package com.adobe.coldfusion.ls.commons;

public interface LSOperation {
	
	String getName();
	
}
