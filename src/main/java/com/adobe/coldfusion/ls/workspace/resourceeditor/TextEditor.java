package com.adobe.coldfusion.ls.workspace.resourceeditor;

import java.util.Collections;

import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.ResourceOperation;
import org.eclipse.lsp4j.TextDocumentEdit;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

/**
 * Text insertions for a workspace edit.
 */
public class TextEditor {

	/**
	 * Inserts the text at the 0-based line and column of the document.
	 */
	public static Either<TextDocumentEdit, ResourceOperation> getTextEdit(String uri, int line, int column, String text) {
		// An empty range at the position makes the edit a pure insertion; nothing is replaced.
		Position position = new Position(line, column);
		TextEdit edit = new TextEdit(new Range(position, position), text);
		// The version is null, so the edit isn't tied to any version of the document.
		return Either.forLeft(new TextDocumentEdit(new VersionedTextDocumentIdentifier(uri, null), Collections.singletonList(edit)));
	}

	/**
	 * Inserts the text at the start of the document, as into a file just created.
	 */
	public static Either<TextDocumentEdit, ResourceOperation> getTextEdit(String uri, String text) {
		return getTextEdit(uri, 0, 0, text);
	}
}
