/*
 * Produces __CSS_WHITESPACES partitions. doEvaluate always accepts, then the base class reads
 * unquoted whitespace. A run of spaces or newlines succeeds; a non-whitespace first char reads
 * zero chars and fails unless resuming.
 */
package com.adobe.editor.css.partition.scanner;

import com.adobe.editor.common.partition.scanner.CFBPartitionScanner;
import com.adobe.editor.common.partition.scanner.ScannerEOFException;

import org.eclipse.jface.text.rules.Token;

public class CSSWhiteSpaceScanner extends GenericCSSScanner 
{

	public CSSWhiteSpaceScanner() {
		super();
		successToken = new Token("__CSS_WHITESPACES");
	}

	protected void doEvaluate(CFBPartitionScanner cfbScanner,boolean resume) {
		success = true;
	}

	/**
	 * Overridden not to peek for any markups and comments; only whitespace
	 * outside quotes is valid.
	 */
	protected boolean isValidScriptChar(char ch, char prevChar,CFBPartitionScanner scanner) 
			throws ScannerEOFException
	{
		boolean valid = false;
		if( Character.isWhitespace(ch) && !isInQuotes() ) {
			valid = true;
		} else {
			unread();
		}
		return valid;
	}

}
