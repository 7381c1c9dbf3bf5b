/*
 * Turns language-server rename requests into workspace edits through CFRenameProcessor. A symbol
 * rename converts the LSP line and character into an absolute offset and builds a RenameInfo
 * marked as a method rename. A file rename builds a RenameInfo from the old resource and the new
 * URI. Both paths return the processor's change as a WorkspaceEdit, or an empty WorkspaceEdit when
 * the processor gives back null. The symbol path returns null when the line offset cannot be
 * computed.
 */
package com.adobe.editor.cfml.refactoring;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.workspace.Resource;
import com.adobe.editor.cfml.codeassist.CFMLEditorContext;
import com.adobe.editor.cfml.refactoring.core.CFRenameProcessor;
import com.adobe.editor.cfml.refactoring.core.RefactoringChange;
import com.adobe.editor.cfml.references.RenameInfo;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.lsp4j.FileRename;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.RenameParams;
import org.eclipse.lsp4j.WorkspaceEdit;

public class RefactorHandler {
    public static WorkspaceEdit refactor(RenameParams param) {
        CFLanguageServerGateway.logDebug("Refactor Request " + param.toString());
        String uri = param.getTextDocument().getUri();
        Position pos = param.getPosition();

        int lineOffset = 0;

        try {
            // The line offset comes from the current editor's document, not from the file named by
            // uri, so the offset is only right when that editor shows the same file.
            lineOffset = CFMLEditorContext.getCurrentEditor().getDocument().getLineOffset(pos.getLine());
        } catch (BadLocationException e) {
            CFLanguageServerGateway.logException("Exception while refactoring", e);

            return null;
        }

        // Example: a line starting at offset 120 with the cursor at character 7 gives offset 127.
        int offset = lineOffset + pos.getCharacter();

        return refactor(new Resource(uri), offset, param.getNewName());
    }

    public static WorkspaceEdit refactorFile(FileRename param) {
        CFLanguageServerGateway.logDebug("Refactor file Request " + param.toString());
        String uri = param.getOldUri();

        return refactorFile(new Resource(uri), param.getNewUri());
    }

    private static WorkspaceEdit refactorFile(Resource file, String newFileURI) {
        RenameInfo info = new RenameInfo();
        info.setSelectedResource(file);
        info.setNewUri(newFileURI);
        info.setSearchScope(false);

        CFRenameProcessor processor = new CFRenameProcessor(info);

        RefactoringChange change = processor.rename();

        // A null change means the checks failed or an exception was logged, so the client gets an
        // edit with nothing to apply.
        if (change == null) {
            return new WorkspaceEdit();
        }

        return change.getWorkSpaceEdit();
    }

    private static WorkspaceEdit refactor(Resource file, int offset, String newName) {
        RenameInfo info = null;
        info = new RenameInfo();
        info.setSourceFile(file);
        // This is only the starting type; checkInitialConditions resets it to method or variable
        // according to the node found at the offset.
        info.setRenameType(RenameInfo.RENAME_METHOD);
        info.setOffset(offset);
        info.setNewName(newName);
        info.setSearchScope(false);

        CFRenameProcessor processor = new CFRenameProcessor(info);

        RefactoringChange change = processor.rename();

        if (change == null) {
            return new WorkspaceEdit();
        }

        return change.getWorkSpaceEdit();
    }
}
