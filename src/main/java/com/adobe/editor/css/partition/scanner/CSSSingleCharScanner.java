/*
 * Matches exactly one given character outside quotes, such as '{' or ';', as its own partition
 * type. doEvaluate reads that char and isValidScriptChar refuses any more. readScriptBlock returns
 * true without reading, so the partition is that single char.
 */
package com.adobe.editor.css.partition.scanner;

import com.adobe.editor.common.partition.scanner.CFBPartitionScanner;
import com.adobe.editor.common.partition.scanner.ScannerEOFException;

import org.eclipse.jface.text.rules.Token;

public class CSSSingleCharScanner extends GenericCSSScanner {

	protected char charToScan;
	
	public CSSSingleCharScanner(char ch, String partitionType) {
		successToken = new Token(partitionType);
		charToScan = ch;
	}

	protected void doEvaluate(CFBPartitionScanner cfbScanner, boolean resume)
	{
		try {
			char ch = read();
			if( ch == charToScan && !isInQuotes() )
				success = true;
			else
				success = false;
		} catch(Exception ignore) {
			success = false;
		}
	}

	protected boolean isValidScriptChar(char ch, char prevChar,CFBPartitionScanner scanner) 
		throws ScannerEOFException
	{
		return false;
	}
	
	protected int skipWhiteSpaces() {
		//do nothing here as, whitespaces could be valid in most cases
		return 0;
	}

	protected boolean readScriptBlock(CFBPartitionScanner scanner)
	{
		return true;
	}
}
