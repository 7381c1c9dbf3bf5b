/*
 * Extends the character scanner with the current offset and the character at it.
 */
package com.adobe.editor.common.partition.scanner;

import org.eclipse.jface.text.rules.ICharacterScanner;

public interface ICFBCharacterScanner extends ICharacterScanner {
    int getCurrentOffset();

    char getCharAtCurrOffset();
}
