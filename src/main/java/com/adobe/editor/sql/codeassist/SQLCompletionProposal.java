/*
 * Holds one SQL completion entry, with its display text, an optional insertion text and a kind
 * code, for content assist in the CFML editor. apply(int) reads the current editor's document,
 * measures how much of the entry was already typed just before the offset, and stores the
 * resulting caret offset. getSelection reports that offset later, so it returns null until
 * apply(int) has succeeded. Most of the LSP-facing getters return null, and every entry is
 * reported as a Snippet.
 */
package com.adobe.editor.sql.codeassist;

import com.adobe.editor.cfml.codeassist.CFMLEditorContext;
import com.adobe.editor.common.codeassist.ICFCompletionProposal;

import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.lsp4j.Command;
import org.eclipse.lsp4j.CompletionItemKind;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class SQLCompletionProposal implements ICFCompletionProposal, Comparable<SQLCompletionProposal> {
	public static final int UNKNOWN_TYPE = 0;
	public static final int FIELD_TYPE = 1;
	public static final int TABLE_TYPE = 2;
	public static final int KEYWORD_TYPE = 3;
	/**
	 * Display text. It is also the sort key for compareTo, and apply(int) overwrites it with
	 * insertionText when that is set.
	 */
	String proposal = null;
	String insertionText = null;
	int type = UNKNOWN_TYPE;
	int newCaretPosition = -1; // negative until apply(int) computes a position

	public SQLCompletionProposal() {
	}

	public SQLCompletionProposal(String proposal, int type) {
		this.proposal = proposal;
		this.type = type;
	}

	public SQLCompletionProposal(String proposal) {
		this.proposal = proposal;
	}

	@Override
	public void apply(IDocument document) {
	}

	@Override
	public String getAdditionalProposalInfo() {
		// Only FIELD_TYPE and TABLE_TYPE get a prefix; KEYWORD_TYPE and UNKNOWN_TYPE fall through
		// to the bare text.
		switch (type) {
		case FIELD_TYPE:
			return "Field - " + proposal;
		case TABLE_TYPE:
			return "Table - " + proposal;
		}

		return proposal;
	}

	@Override
	public List<TextEdit> getAdditionalTextEdit() {
		return null;
	}

	@Override
	public Command getCommand() {
		return null;
	}

	@Override
	public TextEdit getTextEdit() {
		return null;
	}

	@Override
	public IContextInformation getContextInformation() {
		return null;
	}

	@Override
	public String getDisplayString() {
		return proposal;
	}

	@Override
	public String getProposalString() {
		return insertionText;
	}

	@Override
	public String getFilteredText() {
		return "";
	}

	@Override
	public CompletionItemKind getCompletionItemKind() {
		return CompletionItemKind.Snippet;
	}

	@Override
	public Image getImage() {
		return null;
	}

	@Override
	public Point getSelection(IDocument document) {
		// A width of 0 in the returned Point places the caret without selecting any text.
		if (newCaretPosition < 0) {
			return null;
		}
		return new Point(newCaretPosition, 0);
	}

	public void apply(int offset) {
		if (insertionText != null) {
			proposal = insertionText;
		} else if (proposal == null) {
			return;
		}

		IDocument doc = CFMLEditorContext.getCurrentEditor().getDocument();
		String lineText = null;
		int offsetInLine = 0;
		try {
			int lineOfOffset = doc.getLineOfOffset(offset);
			int lineLength = doc.getLineLength(lineOfOffset);
			int lineStartOffset = doc.getLineOffset(lineOfOffset);
			lineText = doc.get(lineStartOffset, lineLength);
			offsetInLine = offset - lineStartOffset;
		} catch (Exception e) {
			return;
		}

		int offsetDiff = this.calcualteOffsetDifference(offsetInLine, doc, lineText);
		if (offsetDiff < 0) {
			offsetDiff = 0;
		}
		// Example: for the line "select na" with the caret at line position 9 and document offset
		// 109, and the proposal "name", the typed prefix "na" gives offsetDiff 2. The caret then
		// lands at 109 - 2 + 4 = 111, just after "name".
		newCaretPosition = (offset - offsetDiff) + proposal.length();
	}

	/**
	 * Returns the length of the longest run of text just before the caret that matches the start
	 * of the proposal, ignoring case. The run is at most as long as the proposal.
	 */
	private int calcualteOffsetDifference(int offsetInLine, IDocument doc, String lineText) {
		if (lineText == null)
			lineText = doc.get();
		String lDocText = lineText.toLowerCase();
		String lProposal = null;
		if (insertionText != null)
			lProposal = insertionText.toLowerCase();
		else
			lProposal = proposal.toLowerCase();

		// Starts the window one proposal length before the caret and clamps it to the line start.
		int index = offsetInLine - lProposal.length();
		if (index < 0)
			index = 0;

		int offsetDiff = -1;

		// Shrinks the window from the left until it matches. An empty window always matches, so
		// the result falls back to 0.
		for (int i = 0; i <= offsetInLine; i++) {
			if (lProposal.startsWith(lDocText.substring(index, offsetInLine))) {
				offsetDiff = offsetInLine - index;
				break;
			}

			index++;
		}

		return offsetDiff;
	}

	@Override
	public int compareTo(SQLCompletionProposal o) {
		// Sorts by display text in String's natural, case-sensitive order.
		return proposal.compareTo(o.proposal);
	}

	public void setDisplayString(String displayStr) {
		proposal = displayStr;
	}

	public String getInsertionText() {
		return insertionText;
	}

	public void setInsertionText(String insertionText) {
		this.insertionText = insertionText;
	}
	
	
}
