package com.adobe.coldfusion.ls;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

/**
 * Turns LSP positions into document offsets.
 */
public final class JsonRpcHelpers {

	private JsonRpcHelpers() {
	}

	/** The offset of a 0-based line and column, or -1 when there is no document or no such line. */
	public static int toOffset(IDocument document, int line, int column) {
		if (document == null) {
			return -1;
		}
		try {
			// Only the line is checked; the column is added as given, e.g. a line starting at 30
			// with column 5 gives 35.
			return document.getLineOffset(line) + column;
		} catch (BadLocationException e) {
			return -1;
		}
	}
}
