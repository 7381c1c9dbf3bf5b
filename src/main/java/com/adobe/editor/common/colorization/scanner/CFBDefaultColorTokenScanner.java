/*
 * Exposes the JFace rule-based scanner's protected offset, document and default token, so other
 * code can peek at characters without moving the scanner.
 */
package com.adobe.editor.common.colorization.scanner;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;

public class CFBDefaultColorTokenScanner extends RuleBasedScanner {
	
	public CFBDefaultColorTokenScanner() {
		super();
	}

	public int getCurrentOffset() {
		return fOffset;
	}
	
	/**
	 * Returns 0 for offsets outside the document and when the document rejects the offset.
	 */
	public char getCharAtOffset(int offset) {
		if (offset < 0 || offset >= fDocument.getLength()) {
			return 0;
		}
		try {
			return fDocument.getChar(offset);
		} catch (BadLocationException e) {
			return 0;
		}
	}
		
	public char getCharAtCurrOffset() {
		return getCharAtOffset(fOffset);
	}
	
	public IToken getDefaultReturnToken() {
		return fDefaultReturnToken;
	}
}
