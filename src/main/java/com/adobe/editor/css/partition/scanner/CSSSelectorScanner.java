/*
 * Matches selector text before a declaration block. It starts only outside a style attribute value
 * and only where the last recorded CSS token is not part of a declaration. On resume it first
 * peeks for an @import or @media keyword and declines, so the at-statement rule can take it.
 */
package com.adobe.editor.css.partition.scanner;

import com.adobe.editor.common.partition.scanner.CFBPartitionScanner;
import com.adobe.editor.common.partition.scanner.ScannerEOFException;

import org.eclipse.jface.text.rules.Token;

public class CSSSelectorScanner extends GenericCSSScanner {

	public CSSSelectorScanner() {
		successToken = new Token("__CSS_SELECTOR");
	}

	protected void doEvaluate(CFBPartitionScanner cfbScanner, boolean resume) 
	{
		if( !resume ) {
			String region = null;
			boolean validRegion = false;
			
			//no selectors within a style attribute value
			if( cfbScanner.isStyleAttributeValueStarted() ) {
				success = false;
				return;
			}
			
			region = getTokenTypeFromPartitionScannerState(cfbScanner, cfbScanner.getCurrentOffset()-1, 0);
			if( region == null ) 
				validRegion = true;
			else if( region != null ) {
				validRegion = true; //for other like css and css_whitespace
				if( region.equals("__CSS_BEGIN_BLOCK") ) {
					// Example: "@media print { p" records __CSS_AT_STMT and then
					// __CSS_BEGIN_BLOCK, so "p" is accepted. After "a {" the brace follows
					// __CSS_SELECTOR, so a selector is refused.
					String prevRegion = getTokenTypeFromPartitionScannerState(cfbScanner, cfbScanner.getCurrentOffset()-1, 1);
					if( prevRegion != null ) {
						validRegion = !prevRegion.equals("__CSS_SELECTOR");
					}
				} else if( region.equals("__CSS_PROPERTY") 
						|| region.equals("__CSS_PROPERTY_VALUE")
						|| region.equals("__CSS_PROPERTY_VALUE_SEP") 
						|| region.equals("__CSS_PROPERTY_VALUE_END") ) 
				{
					validRegion = false;
				}
			} 
			if( validRegion ) {
				success = true;
				//check that the next char may start a selector
				try {
					char ch = read();
					if( !this.isValidScriptChar(ch, (char)0, cfbScanner) ) {
						success = false;
					} else {
						// A terminator was already pushed back by isValidScriptChar, so only a
						// valid char is unread here.
						unread();
					}
				} catch(Exception ignore) {
				}
			}
		} else {
			success = true;
			//an at-keyword ends the selector
			try {
				int charsRead = 0;
				char ch = read();
				charsRead++;
				if( ch == '@' ) {
					if( !this.isInQuotes() ) {
						String id = readNextIdentifier();
						if( id != null ) {
							charsRead += id.length();
						}
						if( CSSAtStmtScanner.isAtKeyword(id) ) {
							success = false;
						}
					}
				}
				// Example: "@import" gives charsRead 1 + 6 = 7, and all seven chars are pushed
				// back whatever the outcome.
				unread(charsRead);
			} catch(Exception ignore) {
				success = false;
			}
		}
	}
	
	protected boolean isValidScriptChar(char ch, char prevChar,
			CFBPartitionScanner scanner) throws ScannerEOFException
	{
		if( (ch == '{' || ch == '}' || ch == ';') && !isInQuotes() ) {	
			unread();
			return false;
		}
		return super.isValidScriptChar(ch, prevChar, scanner);
	}
	
}
