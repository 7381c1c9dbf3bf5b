/*
 * Holds a selection both as absolute document offsets and as an LSP Range of zero-based line and
 * character positions. Each constructor derives the other form from the one it is given, using
 * IDocument line information. A BadLocationException raised during conversion is rethrown as
 * CFMLCodeFormattingException with the same message. isValidNode tests whether a parse node
 * overlaps the selection.
 */
package com.adobe.editor.cfml.formatting.helpers;

import com.adobe.editor.cfml.formatting.CFMLCodeFormattingException;
import com.adobe.editor.cfml.parser.generated.SimpleNode;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

public class CTextSelection {

	Range range;
	int startOffset = 0;
	int endOffset = 0;
	IDocument doc; 

	public CTextSelection(IDocument document, int startOffset, int endOffset) throws CFMLCodeFormattingException {
		doc = document;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.range = getRange(document, startOffset, endOffset);
	}

	/**
	 * The character is the offset minus the start offset of its line; offset 25 on a line starting
	 * at 20 gives character 5.
	 */
	private Range getRange(IDocument document, int startOffset, int endOffset) throws CFMLCodeFormattingException {
		try {
			IRegion line1 = document.getLineInformationOfOffset(startOffset);
			IRegion line2 = document.getLineInformationOfOffset(endOffset);
			return new Range(new Position(document.getLineOfOffset(startOffset), startOffset - line1.getOffset()), new Position(
					document.getLineOfOffset(endOffset), endOffset - line2.getOffset()));
		} catch (BadLocationException e) {
			throw new CFMLCodeFormattingException(e.getMessage());
		}

	}

	public CTextSelection(IDocument document, Range range) throws CFMLCodeFormattingException {
		doc = document;
		
		this.range = range;
		try {
			// This is the inverse of getRange: the line's start offset plus the character gives
			// the absolute offset.
			this.startOffset = doc.getLineOffset(range.getStart().getLine()) + range.getStart().getCharacter();
			this.endOffset = doc.getLineOffset(range.getEnd().getLine()) + range.getEnd().getCharacter();
		} catch (BadLocationException e) {
			throw new CFMLCodeFormattingException(e.getMessage());
		}
	}

	public int getLength() throws BadLocationException {
		// The result is zero for an empty selection.
		return endOffset - startOffset;
	}

	public int getOffset() {
		return startOffset;
	}

	public int getEndOffset() {
		return endOffset;
	}

	public Range getRange() {
		return range;
	}

	/**
	 * Nodes missing a start or end token are always accepted. Otherwise the overlap test includes
	 * both ends, so a node that only touches the boundary counts: with a selection of 10–20, a
	 * node at 20–30 is valid, while one at 21–30 is not.
	 */
	public boolean isValidNode(SimpleNode node) {
		if (node.getStartToken() == null || node.getEndToken() == null)
			return true;
		else if (this.startOffset <= node.getEndToken().getActualEndColumnOffset()
					&& node.getStartToken().getActualStartColumnOffset() <= this.endOffset) {
			return true;
		}
		return false;
	}
}
