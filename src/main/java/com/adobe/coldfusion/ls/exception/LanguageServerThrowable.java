/*
 * Empty marker interface that gives the server's throwable types one common type.
 */
package com.adobe.coldfusion.ls.exception;

public interface LanguageServerThrowable {
	
}
