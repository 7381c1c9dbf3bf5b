/*
 * Drives the shared server with workspace notifications and watches their effects through its
 * answers. Each test edits files of the workspace copy on disk and then tells the server through
 * watched-file events, didChangeConfiguration or the workspace/notifyPreferenceChange
 * notification. It then polls references, go-to-definition or workspace/getDiagnostics until the
 * expected state appears. Settings changed for a test are restored in a finally block, so later
 * tests of the run start from the defaults. The helpers reduce LSP replies to short strings or
 * file names that compare directly.
 */
package com.adobe.coldfusion.ls;

import static com.adobe.coldfusion.ls.ReferencesTest.poll;
import static com.adobe.coldfusion.ls.ReferencesTest.refs;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.adobe.coldfusion.ls.indexer.SearchIndexer;
import com.google.gson.JsonArray;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.eclipse.lsp4j.DefinitionParams;
import org.eclipse.lsp4j.DidChangeConfigurationParams;
import org.eclipse.lsp4j.DidChangeWatchedFilesParams;
import org.eclipse.lsp4j.FileChangeType;
import org.eclipse.lsp4j.FileEvent;
import org.eclipse.lsp4j.Location;
import org.junit.jupiter.api.Test;

/**
 * The workspace notifications and workspace/getDiagnostics. In the project ws3/watch, use.cfm and
 * old.cfm call ping of Svc.cfc, and mapped.cfm creates ext.Tool, a component of the folder ws3/ext
 * outside the project; ws3/app/go.cfm creates applib.Tool.
 */
class WorkspaceNotificationsTest {

	/**
	 * JUnit builds a new instance for each test method, but every instance holds the same server.
	 */
	private final TestServer ts;

	WorkspaceNotificationsTest() throws Exception {
		ts = TestServer.get();
	}

	@Test
	void watchedFilesOfAProject() throws Exception {
		ts.command("coldfusion.project.import", Map.of("path", ts.uri("ws3/watch")));
		assertEquals(Set.of("old.cfm:1:13", "use.cfm:1:13"), poll(() -> refs(ts, "ws3/watch/Svc.cfc", 1, 17), r -> r.size() == 2));

		// The disk is changed before the server is told, so the events describe files that already
		// exist or are already gone.
		Files.writeString(ts.workspace.resolve("ws3/watch/Caller.cfc"), "<cfcomponent>\n<cfset createObject(\"component\", \"Svc\").ping()>\n</cfcomponent>");
		Files.delete(ts.workspace.resolve("ws3/watch/old.cfm"));
		// One call carries both events, a creation of Caller.cfc and a deletion of old.cfm.
		changed(FileChangeType.Created, "ws3/watch/Caller.cfc", FileChangeType.Deleted, "ws3/watch/old.cfm");
		// In the written line, ping starts after "<cfset createObject("component", "Svc")." which
		// is 40 characters, hence Caller.cfc:1:40. The predicate also excludes old.cfm, because a
		// size of 2 alone already holds before the deletion is processed.
		assertEquals(Set.of("Caller.cfc:1:40", "use.cfm:1:13"), poll(() -> refs(ts, "ws3/watch/Svc.cfc", 1, 17), r -> r.size() == 2 && !r.contains("old.cfm:1:13")));
		// toRealPath needs an existing path, so the real path is taken of the folder and old.cfm,
		// which is already deleted, is resolved after it.
		Path old = ts.workspace.resolve("ws3/watch").toRealPath().resolve("old.cfm");
		// The search is in the index named watch. poll is given the condition that old.cfm's path
		// is absent, and assertFalse checks the value it returned.
		assertFalse(poll(() -> SearchIndexer.getInstance("watch").search("ping"), r -> !r.contains(old.toString())).contains(old.toString()));

		// A changed settings.xml maps the CFC names that start with ext to the folder ws3/ext.
		assertEquals(List.of(), definition("ws3/watch/mapped.cfm", 0, 42));
		// The mapping path is the absolute path of ws3/ext. The check just above shows that,
		// before this change, the call in mapped.cfm has no definition.
		Files.writeString(ts.workspace.resolve("ws3/watch/settings.xml"), "<settings><mappings><mapping name=\"ext\" path=\""
				+ ts.workspace.resolve("ws3/ext") + "\"/></mappings></settings>");
		// The Changed event is what makes the server read settings.xml again; its result is
		// awaited through poll.
		changed(FileChangeType.Changed, "ws3/watch/settings.xml");
		assertEquals(List.of("Tool.cfc"), poll(() -> definition("ws3/watch/mapped.cfm", 0, 42), r -> !r.isEmpty()));
	}

	@Test
	void configurationResolvesTheMappingsOfApplicationCfc() throws Exception {
		// Writing the mapping alone is not enough: the next assertion expects no definition until
		// the configuration option below is sent.
		Files.writeString(ts.workspace.resolve("ws3/app/Application.cfc"), "<cfcomponent>\n<cfset this.mappings = {\"/applib\" = \""
				+ ts.workspace.resolve("ws3/ext") + "\"}>\n</cfcomponent>");
		assertEquals(List.of(), definition("ws3/app/go.cfm", 0, 45));
		try {
			ts.server.getWorkspaceService().didChangeConfiguration(new DidChangeConfigurationParams(Map.of("resolve_app_cfc_mappings", true)));
			assertEquals(List.of("Tool.cfc"), poll(() -> definition("ws3/app/go.cfm", 0, 45), r -> !r.isEmpty()));
		} finally {
			// Sent even when the assertion fails, so later tests do not run with the option given
			// above.
			ts.server.getWorkspaceService().didChangeConfiguration(new DidChangeConfigurationParams(Map.of()));
		}
	}

	@Test
	void diagnosticsOfAFileFollowThePreferenceProfile() throws Exception {
		Files.writeString(ts.workspace.resolve("ws3/problems.cfm"), "<cfset x = >\n<cfset y = missingFn()>");
		Map<String, Object> params = Map.of("diagnosticParams", Map.of("uri", ts.uri("ws3/problems.cfm")));
		assertEquals("[[0:11, 1, Invalid token > line 1 column 12], [1:11, 1, Function name used is missing : missingFn]]", diagnostics(params));

		// A copy of default.xml with enablequickfix switched off is saved under the name
		// noquickfix in a temporary folder. With that profile, the missing-function diagnostic is
		// expected to go while the syntax error stays.
		Path profiles = Files.createTempDirectory("profile");
		Files.writeString(profiles.resolve("noquickfix.xml"), Files.readString(Paths.get("src/test/resources/profile/default.xml"))
				.replace("enablequickfix=\"true\"", "enablequickfix=\"false\""));
		try {
			// A notification, so the result is awaited through poll.
			ts.notify("workspace/notifyPreferenceChange", Map.of("settings", Map.of("profile", Map.of("name", "noquickfix", "location", profiles.toString()))));
			assertEquals("[[0:11, 1, Invalid token > line 1 column 12]]", poll(() -> diagnostics(params), d -> !d.contains("missingFn")));
		} finally {
			// Restores the default profile.
			ts.notify("workspace/notifyPreferenceChange", Map.of("settings", Map.of("profile", Map.of("name", "default",
					"location", Paths.get("src/test/resources/profile").toAbsolutePath().toString()))));
		}
		// Waits until the missing-function diagnostic returns, so the next test starts with the
		// default profile in force.
		poll(() -> diagnostics(params), d -> d.contains("missingFn"));
	}

	private String diagnostics(Object params) throws Exception {
		StringBuilder found = new StringBuilder();
		for (var d : ((JsonArray) ts.request("workspace/getDiagnostics", params))) {
			var o = d.getAsJsonObject();
			var start = o.getAsJsonObject("range").getAsJsonObject("start");
			found.append(found.length() == 0 ? "" : ", ").append("[" + start.get("line").getAsInt() + ":" + start.get("character").getAsInt() + ", "
					+ o.get("severity").getAsInt() + ", " + o.get("message").getAsString() + "]");
		}
		return "[" + found + "]";
	}

	/**
	 * The arguments alternate a change type and a relative path, as in (Created, "a.cfm", Deleted,
	 * "b.cfm"). With an odd count, integer division drops the last item; for example, 3 arguments
	 * give 1 event.
	 */
	private void changed(Object... events) {
		FileEvent[] changes = new FileEvent[events.length / 2];
		for (int i = 0; i < changes.length; i++) {
			changes[i] = new FileEvent(ts.uri((String) events[2 * i + 1]), (FileChangeType) events[2 * i]);
		}
		ts.server.getWorkspaceService().didChangeWatchedFiles(new DidChangeWatchedFilesParams(List.of(changes)));
	}

	/**
	 * Opens the file each time so the server has its current text, and takes the Location list
	 * side of the reply. The targets are reduced to file names, as in List.of("Tool.cfc").
	 */
	private List<String> definition(String file, int line, int character) throws Exception {
		ts.open(file);
		List<? extends Location> found = ts.server.getTextDocumentService().definition(new DefinitionParams(ts.doc(file), TestServer.pos(line, character)))
				.get(60, TimeUnit.SECONDS).getLeft();
		return found.stream().map(l -> ReferencesTest.name(l.getUri())).collect(Collectors.toList());
	}
}
