package com.adobe.coldfusion.ls;

import static com.adobe.coldfusion.ls.ReferencesTest.poll;
import static com.adobe.coldfusion.ls.ReferencesTest.refs;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adobe.coldfusion.ls.workspace.ProjectManager;
import com.adobe.coldfusion.ls.workspace.WorkspaceManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionParams;
import org.junit.jupiter.api.Test;

/**
 * The project and dictionary commands on the projects of ws3 (imp: lib.cfm declares helper, which
 * page.cfm calls; linkA and linkB: each calls common, declared in the folder shared that both name
 * as a source folder).
 */
class ProjectCommandsTest {

	/**
	 * The server is shared with every other test class, so projects and files created here stay
	 * for later tests.
	 */
	private final TestServer ts;

	ProjectCommandsTest() throws Exception {
		ts = TestServer.get();
	}

	@Test
	void importRefreshAndRemove() throws Exception {
		// Outside a project a search stays in its file.
		assertEquals(Set.of(), refs(ts, "ws3/imp/lib.cfm", 0, 17));
		// Indexing runs in the background, so the search is repeated until the call in page.cfm
		// shows up.
		ts.command("coldfusion.project.import", Map.of("path", ts.uri("ws3/imp")));
		assertEquals(Set.of("page.cfm:1:11"), poll(() -> refs(ts, "ws3/imp/lib.cfm", 0, 17), r -> !r.isEmpty()));

		// A refresh indexes the files written since the project loaded.
		Files.writeString(ts.workspace.resolve("ws3/imp/more.cfm"), "<cfinclude template=\"lib.cfm\">\n<cfoutput>#helper()#</cfoutput>");
		// Waiting for two results matters: the single result from before would already pass a
		// non-empty check.
		ts.command("coldfusion.project.refresh", Map.of("name", "imp"));
		assertEquals(Set.of("more.cfm:1:11", "page.cfm:1:11"), poll(() -> refs(ts, "ws3/imp/lib.cfm", 0, 17), r -> r.size() == 2));

		ts.command("coldfusion.project.remove", Map.of("name", "imp"));
		// No polling here: the command must have removed the project by the time it returns.
		assertEquals(Set.of(), refs(ts, "ws3/imp/lib.cfm", 0, 17));
	}

	@Test
	void createdProjectsSharingAFolderAndTheSelectedProjectPath() throws Exception {
		for (String name : List.of("linkA", "linkB")) {
			// settings.xml is written before the projects are created so each reads the absolute
			// path of ws3/shared as it loads.
			Files.writeString(ts.workspace.resolve("ws3/" + name + "/settings.xml"), "<settings><sourceFolders><folder name=\"shared\" path=\""
					+ ts.workspace.resolve("ws3/shared") + "\"/></sourceFolders></settings>");
		}
		ts.command("coldfusion.project.create", Map.of("path", ts.uri("ws3/linkA")));
		ts.command("coldfusion.project.create", Map.of("path", ts.uri("ws3/linkB")));
		// Both projects load in the background; until both stand, the shared folder has one owner.
		ProjectManager projects = WorkspaceManager.getInstance().getActiveWorkSpace().getProjectManager();
		// Only waits; poll gives its last answer without asserting, and the assertions below fail
		// if a project never loaded.
		poll(() -> projects.getProjectByName("linkA") != null && projects.getProjectByName("linkB") != null, loaded -> loaded);
		// Syncing a project path picks which project a search in the shared folder runs in: after
		// linkA only a.cfm is found, after linkB only b.cfm.
		ts.command("coldfusion.linkedFolder.projectPathSync", Map.of("path", ts.uri("ws3/linkA")));
		assertEquals(Set.of("a.cfm:1:11"), poll(() -> refs(ts, "ws3/shared/lib.cfm", 0, 17), r -> !r.isEmpty()));
		ts.command("coldfusion.linkedFolder.projectPathSync", Map.of("path", ts.uri("ws3/linkB")));
		assertEquals(Set.of("b.cfm:1:11"), poll(() -> refs(ts, "ws3/shared/lib.cfm", 0, 17), r -> !r.isEmpty()));
		// The shared folder lies in both projects, so neither is chosen and the search stays in its file.
		ts.command("coldfusion.linkedFolder.projectPathSync", Map.of("path", ts.uri("ws3/shared")));
		// Asserted without polling: the choice is cleared when the sync command returns.
		assertEquals(Set.of(), refs(ts, "ws3/shared/lib.cfm", 0, 17));
	}

	/** A synced folder holding two projects of the same name still loads a project of that name. */
	@Test
	void syncOfAFolderWithTwoProjectsOfOneName() throws Exception {
		for (String dir : List.of("one", "two")) {
			// Two .project files with the project nature and the same name, twin, in sibling
			// folders.
			Files.writeString(Files.createDirectories(ts.workspace.resolve("ws3/twins/" + dir)).resolve(".project"),
					"<projectDescription><name>twin</name><natures><nature>com.adobe.ide.coldfusion.projectNature</nature></natures></projectDescription>");
		}
		ts.command("coldfusion.folder.sync", Map.of("path", ts.uri("ws3/twins")));
		ProjectManager projects = WorkspaceManager.getInstance().getActiveWorkSpace().getProjectManager();
		assertEquals(true, poll(() -> projects.getProjectByName("twin") != null, loaded -> loaded));
	}

	@Test
	void dictionaryReloadReadsTheUserDictionaries() throws Exception {
		Path custom = Files.createDirectories(ts.storage.resolve("dictionary/custom")).resolve("wsjobs.xml");
		Files.writeString(custom, "<dictionary><tags><tag name=\"cfwsjobtag\"><help>A user tag.</help></tag></tags></dictionary>");
		// Completion is asked at 0:6, the end of "<cfwsj".
		Files.writeString(ts.workspace.resolve("ws3/tag.cfm"), "<cfwsj");
		ts.open("ws3/tag.cfm");
		// The new file is not read until a reload.
		assertEquals(List.of(), tags());
		ts.command("coldfusion.dictionary.reload");
		assertEquals(List.of("cfwsjobtag"), tags());
		Files.delete(custom);
		// A reload also drops tags whose file is gone.
		ts.command("coldfusion.dictionary.reload");
		assertEquals(List.of(), tags());
	}

	private List<String> tags() throws Exception {
		// getLeft: the answer is a plain list of items.
		return ts.server.getTextDocumentService().completion(new CompletionParams(ts.doc("ws3/tag.cfm"), TestServer.pos(0, 6)))
				.get(60, TimeUnit.SECONDS).getLeft().stream().map(CompletionItem::getLabel).collect(Collectors.toList());
	}
}
