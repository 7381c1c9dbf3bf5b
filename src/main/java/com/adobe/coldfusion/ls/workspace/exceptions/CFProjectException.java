/*
 * Checked exception that adds no fields, constructors or methods to Exception.
 */
package com.adobe.coldfusion.ls.workspace.exceptions;

public class CFProjectException extends Exception {
}
