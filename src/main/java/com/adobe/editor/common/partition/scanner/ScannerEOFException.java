package com.adobe.editor.common.partition.scanner;

/**
 * An exception thrown when a scanner reaches the end of the scannable text.
 */
public class ScannerEOFException extends Exception {

}
