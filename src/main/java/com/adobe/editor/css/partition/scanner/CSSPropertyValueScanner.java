/*
 * Matches a property value, such as "red" in "color: red;". A fresh match needs the last recorded
 * CSS token to be the ':' separator or another value. Reading stops at an unquoted ';', '{' or
 * '}', which is pushed back for the single-char rules.
 */
package com.adobe.editor.css.partition.scanner;

import com.adobe.editor.common.partition.scanner.CFBPartitionScanner;
import com.adobe.editor.common.partition.scanner.ScannerEOFException;

import org.eclipse.jface.text.rules.Token;

public class CSSPropertyValueScanner extends GenericCSSScanner {

	public CSSPropertyValueScanner() {
		successToken = new Token("__CSS_PROPERTY_VALUE");
	}

	protected void doEvaluate(CFBPartitionScanner cfbScanner, boolean resume) {
		if( !resume ) {
			String region = getTokenTypeFromPartitionScannerState(cfbScanner, cfbScanner.getCurrentOffset()-1, 0);
			boolean validRegion = false; 
			if( region != null && (region.equals("__CSS_PROPERTY_VALUE_SEP")
					|| region.equals("__CSS_PROPERTY_VALUE")) ) 
			{
				validRegion = true;
			}
			if( validRegion ) {
				success = true;
			}
		} else {
			success = true;
		}
	}

	protected boolean isValidScriptChar(char ch, char prevChar,
			CFBPartitionScanner scanner) throws ScannerEOFException
	{
		if( (ch == ';' || ch == '}' || ch == '{') && !isInQuotes() ) {	
			unread();
			return false;
		}
		return super.isValidScriptChar(ch, prevChar, scanner);
	}

}
