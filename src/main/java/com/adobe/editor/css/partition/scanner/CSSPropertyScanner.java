/*
 * Matches a CSS property name, such as "color" in "a { color: red; }". It starts only where the
 * last recorded CSS token allows a property, and peeks one char to reject an immediate terminator.
 * The base class then reads up to an unquoted ':', '{' or '}', which is pushed back for the next
 * rule.
 */
package com.adobe.editor.css.partition.scanner;

import com.adobe.editor.common.partition.scanner.CFBPartitionScanner;
import com.adobe.editor.common.partition.scanner.ScannerEOFException;

import org.eclipse.jface.text.rules.Token;

public class CSSPropertyScanner extends GenericCSSScanner {

	public CSSPropertyScanner() {
		successToken = new Token("__CSS_PROPERTY");
	}

	@Override
	protected void doEvaluate(CFBPartitionScanner cfbScanner, boolean resume)
	{
		if( !resume ) {
			String region = null;
			boolean validRegion = false;
			// Example: in "a { color" the recorded types are __CSS_BEGIN_BLOCK and then
			// __CSS_SELECTOR, so the property is accepted. Whitespace is never recorded.
			region = getTokenTypeFromPartitionScannerState(cfbScanner, cfbScanner.getCurrentOffset()-1, 0);
			if( region != null ) {
				if( region.equals("__CSS_BEGIN_BLOCK") ) {
					String prevRegion = getTokenTypeFromPartitionScannerState(cfbScanner, cfbScanner.getCurrentOffset()-1, 1);
					if( prevRegion != null ) {
						validRegion = prevRegion.equals("__CSS_SELECTOR");
					}
				} else if( region.equals("__CSS_PROPERTY") 
						|| region.equals("__CSS_PROPERTY_VALUE_END") ) {
					validRegion = true;
				} else if( cfbScanner.isStyleAttributeValueStarted() 
						&& !this.isValidCSSPartition(region) ) 
				{
					validRegion = true;
				}
			} else {
				// With no recorded history inside a style attribute value, success is set without
				// the one-char check below.
				if( cfbScanner.isStyleAttributeValueStarted() ) {
					success = true;
				}
			}
			if( validRegion ) {
				success = true;
				//check that the next char may start a property
				try {
					char ch = read();
					boolean styleAttributeStarted = cfbScanner.isStyleAttributeValueStarted();
					if( !this.isValidScriptChar(ch, (char)0, cfbScanner) ) {
						success = false;
					}
					unread();
					// isValidScriptChar may clear the style-attribute flag on the closing quote,
					// so the flag is restored after the peek.
					cfbScanner.setStyleAttributeValueStarted(styleAttributeStarted);
				} catch(Exception ignore) {
				}
			}
		} else {
			success = true;
			//check that the next char may continue the property
			try {
				char ch = read();
				if( !this.isValidScriptChar(ch, (char)0, cfbScanner) ) {
					success = false;
				}
				unread();
			} catch(Exception ignore) {
				success = false;
			}
		}
	}

	protected boolean isValidScriptChar(char ch, char prevChar,
			CFBPartitionScanner scanner) throws ScannerEOFException
	{
		if( (ch == ':' || ch == '}' || ch == '{') && !isInQuotes() ) {	
			unread();
			return false;
		}
		return super.isValidScriptChar(ch, prevChar, scanner);
	}
}
