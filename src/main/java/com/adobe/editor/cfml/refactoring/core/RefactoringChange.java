/*
 * Gathers the per-file text edits and the optional file rename built by CFRenameProcessor and
 * turns them into one LSP WorkspaceEdit.
 */
package com.adobe.editor.cfml.refactoring.core;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.lsp4j.ResourceOperation;
import org.eclipse.lsp4j.TextDocumentEdit;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

public class RefactoringChange {

    Collection<CFDocumentChange> documentChangeList;
    RenameResourceChange renameResourceChange;

    public void setDocumentChangeList(Collection<CFDocumentChange> values) {
        this.documentChangeList = values;
    }

    public void setRenameResourceChange(RenameResourceChange renameResourceChange) {
        this.renameResourceChange = renameResourceChange;
    }

    /**
     * Text edits come first, in the collection's order, and the file rename, when set, is appended
     * last, so a client applying document changes in order edits the text before moving the file.
     * documentChangeList must be set before this call.
     */
    public WorkspaceEdit getWorkSpaceEdit() {
        WorkspaceEdit workspaceEdit = new WorkspaceEdit();
        List<Either<TextDocumentEdit, ResourceOperation>> docChanges =
                documentChangeList.stream().map(CFDocumentChange::getTextDocumentEdit).collect(Collectors.toList());

        if (renameResourceChange != null) {
            docChanges.add(Either.forRight(renameResourceChange));
        }

        workspaceEdit.setDocumentChanges(docChanges);

        return workspaceEdit;
    }

}
