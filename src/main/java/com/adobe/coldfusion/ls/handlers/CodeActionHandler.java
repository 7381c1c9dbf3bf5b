/*
 * Builds the quick-fix code actions for a request range. It reads the quick-fixable nodes from the
 * cached document's parser and continues only when the document has warnings. Each node that has a
 * diagnostic and sits on the range's start line goes to CodeActionsCommand, which appends its
 * actions to one shared list. Failures are logged, and the caller receives whatever was collected
 * up to that point.
 */
package com.adobe.coldfusion.ls.handlers;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.commands.CodeActionsCommand;
import com.adobe.coldfusion.ls.commands.DiagnosticsCommand;
import com.adobe.coldfusion.ls.exception.CodeActionsException;
import com.adobe.coldfusion.ls.workspace.Project;
import com.adobe.coldfusion.ls.workspace.WorkspaceManager;
import com.adobe.editor.cfml.model.CFMLDOMCache;
import com.adobe.editor.cfml.model.CFMLDOMManager;
import com.adobe.editor.cfml.parser.QuickFixNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.lsp4j.CodeAction;
import org.eclipse.lsp4j.CodeActionParams;
import org.eclipse.lsp4j.TextDocumentIdentifier;

public class CodeActionHandler extends BaseHandler {

	static CFMLDOMCache cache = CFLanguageServerGateway.getDefault().getCFMLDOMCache();

	public static List<CodeAction> getCodeActions(CodeActionParams params, boolean isQuickFixEnabled) {
		TextDocumentIdentifier textDocument = params.getTextDocument();
		String path = textDocument.getUri();
		ArrayList<CodeAction> codeActions = new ArrayList<>();

		// When quick fixes are disabled, an empty list is returned and the document is never
		// looked up.
		if (!isQuickFixEnabled) {
			return codeActions;
		}

		try {

			CFMLDOMManager domManager = cache.getDocumentInfo(path).getDomManager();

			ArrayList<QuickFixNode> fixableNodes = new ArrayList<>(domManager.getParser().getQuickFixableNodes());

			// If the parser reports no fixable nodes, the result is an empty list.
			if(fixableNodes == null || fixableNodes.size() == 0) {
				return codeActions;
			}
			
			// Actions are only offered while the document has at least one warning.
			if (!DiagnosticsCommand.getDocumentWarnings(path).isEmpty()) {
				int startLine = params.getRange().getStart().getLine();

				fixableNodes.stream().filter((node) -> node.diagnostic != null).forEach((node) -> {

					int lineNo = 0;
					try {
						lineNo = cache.getDoc(path).getLineOfOffset(node.offset);

						// Only nodes on the request's start line are considered. The line is found
						// from the node's absolute offset.
						if (lineNo == startLine) {

							// Offsets are absolute. Need to calculate relative
							// offsets from start of line
							if (node.type == QuickFixNode.MISSING_FUNCTION) {
								// Example: the line starts at offset 100, and the node spans
								// offsets 104 to 110. That gives columns 4 to 10, so a cursor at
								// column 3 or 11 skips the node, and columns 4 through 10 keep it.
								int beginColumn = node.offset - cache.getDoc(path).getLineOffset(lineNo);
								int endColumn = node.endOffset - cache.getDoc(path).getLineOffset(lineNo);
								int column = params.getRange().getStart().getCharacter();

								// Quick fix is applicable only if current location
								// of cursor is between beginColumn and endColumn
								if ((column < beginColumn) || (column > endColumn)) {
									// Returning here leaves only this lambda call, so the
									// remaining nodes are still examined.
									return;
								}
							}

							Project project = WorkspaceManager.getInstance().getActiveWorkSpace().getProjectManager()
									.project(path);
							// The actions are appended into codeActions, the same list this method
							// returns.
							CodeActionsCommand.getCodeActions(node, domManager, codeActions, project);
						}
					} catch (BadLocationException | CodeActionsException e) {
						// A failure on one node is logged, and the other nodes are still
						// processed.
						CFLanguageServerGateway.logException(e);
					}
				});
			}

		} catch (Throwable ex) {
			// Any other failure, such as a document missing from the cache, is logged, and the
			// partial or empty list is returned.
			CFLanguageServerGateway.logException(ex);
		}
		return codeActions;
	}

}
