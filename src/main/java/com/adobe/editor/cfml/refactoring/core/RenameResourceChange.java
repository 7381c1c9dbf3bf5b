/*
 * An LSP RenameFile built from a workspace resource's root URI and the target URI, used as the
 * file-rename part of a RefactoringChange.
 */
package com.adobe.editor.cfml.refactoring.core;

import com.adobe.coldfusion.ls.workspace.Resource;

import org.eclipse.lsp4j.RenameFile;

public class RenameResourceChange extends RenameFile {

    public RenameResourceChange(Resource oldResource, String newUri) {
        setOldUri(oldResource.rootURI);
        setNewUri(newUri);
    }

}
