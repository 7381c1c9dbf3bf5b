/*
 * Collects the text edits for one file and packages them as an LSP TextDocumentEdit.
 * CFRenameProcessor keeps one instance per file and adds edits as it walks the matches, and
 * RefactoringChange calls getTextDocumentEdit on each one.
 */
package com.adobe.editor.cfml.refactoring.core;

import com.adobe.coldfusion.ls.workspace.Resource;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.lsp4j.ResourceOperation;
import org.eclipse.lsp4j.TextDocumentEdit;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

public class CFDocumentChange {
	private Resource fFile;
	List<TextEdit>  edits = new ArrayList<TextEdit>();
	
	public CFDocumentChange(Resource file) {
		fFile =file;
	}
	
	public void addEdit(TextEdit edit) {
		edits.add(edit);
	}
	
	
	/**
	 * Wraps the file's actual root URI, a fixed version of 0 and the edits, in the order they were
	 * added, as the left side of the Either that WorkspaceEdit document changes use.
	 */
	public Either<TextDocumentEdit, ResourceOperation> getTextDocumentEdit() {
		TextDocumentEdit textDocumentEdit = new TextDocumentEdit();
		VersionedTextDocumentIdentifier textDocumentIdentifier = new VersionedTextDocumentIdentifier();
		textDocumentIdentifier.setUri(fFile.getActualRootURI());
		int version = 0;
		textDocumentIdentifier.setVersion(version);
		textDocumentEdit.setTextDocument(textDocumentIdentifier);
		textDocumentEdit.setEdits(edits);
		return Either.forLeft(textDocumentEdit);
	}
}
