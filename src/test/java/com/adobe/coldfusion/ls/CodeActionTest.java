package com.adobe.coldfusion.ls;

import com.adobe.editor.cfml.quickfix.QuickFixConstants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.lsp4j.CodeAction;
import org.eclipse.lsp4j.CodeActionContext;
import org.eclipse.lsp4j.CodeActionParams;
import org.eclipse.lsp4j.Command;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.ResourceOperation;
import org.eclipse.lsp4j.TextDocumentEdit;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.junit.jupiter.api.Test;

import com.google.gson.Gson;

/**
 * Quick fixes on p/fmt/quickfix.cfm: a component, a function and a template that don't exist.
 * Each fix comes as a client command that applies a workspace edit.
 */
class CodeActionTest {

	/**
	 * The range is empty, at the cursor, and the context holds no diagnostics. The server must
	 * find the fixes from the position alone.
	 */
	private static List<Either<Command, CodeAction>> actions(int line, int character) throws Exception {
		TestServer ts = TestServer.get();
		ts.open("p/fmt/quickfix.cfm");
		Range at = new Range(TestServer.pos(line, character), TestServer.pos(line, character));
		return ts.server.getTextDocumentService()
				.codeAction(new CodeActionParams(ts.doc("p/fmt/quickfix.cfm"), at, new CodeActionContext(List.of())))
				.get(60, TimeUnit.SECONDS);
	}

	/**
	 * The one action there, and its edit. An edit of the page itself comes in the action when the
	 * page's model was parsed on opening; when it came from the project's index, which names the
	 * file by its path and not its URI, the edit comes through the client command like the others.
	 */
	private static WorkspaceEdit edit(List<Either<Command, CodeAction>> actions, String titleStart) {
		// Exactly one fix is expected at each position used here.
		assertEquals(1, actions.size());
		// The fix must come as a CodeAction. A bare Command would give null here.
		CodeAction action = actions.get(0).getRight();
		assertTrue(action.getTitle().startsWith(titleStart), action.getTitle());
		if (action.getEdit() != null) {
			return action.getEdit();
		}
		assertEquals("coldfusion.ls.apply.workspaceEdit", action.getCommand().getCommand());
		Gson gson = new Gson();
		// Whatever type the argument was read into, the round trip through a JSON tree turns it
		// into a WorkspaceEdit.
		return gson.fromJson(gson.toJsonTree(action.getCommand().getArguments().get(0)), WorkspaceEdit.class);
	}

	@Test
	void aMissingComponentGetsAFixThatCreatesIt() throws Exception {
		WorkspaceEdit edit = edit(actions(0, 40), QuickFixConstants.CREATE_NEW_CFC_TITLE.trim());
		// The order matters: change 0 creates the file, and change 1 writes its text.
		Either<TextDocumentEdit, ResourceOperation> create = edit.getDocumentChanges().get(0);
		assertEquals("create", create.getRight().getKind());
		assertTrue(create.getRight().toString().contains("p/fmt/Missing.cfc"), create.toString());
		// The new component's text uses CRLF line ends.
		assertEquals("<cfcomponent name = \"Missing\">\r\n\r\n</cfcomponent>",
				edit.getDocumentChanges().get(1).getLeft().getEdits().get(0).getNewText());
	}

	@Test
	void aMissingFunctionGetsAFixThatWritesItIntoThePage() throws Exception {
		WorkspaceEdit edit = edit(actions(1, 13), QuickFixConstants.CREATE_NEW_FUNCTION_TITLE + "doesNotExist");
		TextDocumentEdit insert = edit.getDocumentChanges().get(0).getLeft();
		assertTrue(insert.getTextDocument().getUri().endsWith("p/fmt/quickfix.cfm"), insert.getTextDocument().getUri());
		// An empty range at 1:26 means the function is inserted, not replacing text.
		assertEquals(new Range(TestServer.pos(1, 26), TestServer.pos(1, 26)), insert.getEdits().get(0).getRange());
		assertTrue(insert.getEdits().get(0).getNewText().contains("<cffunction name=\"doesNotExist\""), insert.toString());
	}

	@Test
	void aMissingTemplateGetsAFixThatCreatesIt() throws Exception {
		WorkspaceEdit edit = edit(actions(2, 22), QuickFixConstants.CREATE_NEW_CFM_TITLE);
		assertTrue(edit.getDocumentChanges().get(0).getRight().toString().contains("p/fmt/nothere.cfm"), edit.toString());
		assertEquals("<!--- New cfm --->\r\n", edit.getDocumentChanges().get(1).getLeft().getEdits().get(0).getNewText());
	}

	/** A missing function's fix is offered only with the cursor on the call. */
	@Test
	void aCursorBesideTheCallGetsNoFix() throws Exception {
		// Column 2 is on the same line as the call at column 13, but not on the call itself.
		assertEquals(List.of(), actions(1, 2));
	}
}
