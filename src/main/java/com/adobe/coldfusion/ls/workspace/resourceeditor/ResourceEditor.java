package com.adobe.coldfusion.ls.workspace.resourceeditor;

import org.eclipse.lsp4j.CreateFile;
import org.eclipse.lsp4j.CreateFileOptions;
import org.eclipse.lsp4j.ResourceOperation;
import org.eclipse.lsp4j.TextDocumentEdit;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

/**
 * Resource operations for a workspace edit.
 */
public class ResourceEditor {

	/**
	 * Creates the file; an existing file is kept as it is.
	 */
	public static Either<TextDocumentEdit, ResourceOperation> createFile(String uri) {
		// overwrite is false and ignoreIfExists true, so the client skips the operation when the
		// file already exists.
		return Either.forRight(new CreateFile(uri, new CreateFileOptions(false, true)));
	}
}
