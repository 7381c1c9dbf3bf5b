package com.adobe.coldfusion.ls;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.lsp4j.DocumentHighlight;
import org.eclipse.lsp4j.DocumentHighlightParams;
import org.eclipse.lsp4j.FileRename;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.ReferenceContext;
import org.eclipse.lsp4j.ReferenceParams;
import org.eclipse.lsp4j.RenameFilesParams;
import org.eclipse.lsp4j.RenameParams;
import org.eclipse.lsp4j.TextDocumentEdit;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.junit.jupiter.api.Test;

/**
 * References, highlight and rename across the files of the project ws2/refs, which
 * coldfusion.folder.sync of ws2 loads with its search index: Greeter.cfc declares greet and calls
 * it twice, index.cfm creates a Greeter, includes header.cfm and calls g.greet and shout with the
 * variable title, which header.cfm sets.
 */
class ReferencesTest {

	private static boolean synced;
	private final TestServer ts;

	ReferencesTest() throws Exception {
		ts = TestServer.get();
		if (!synced) {
			ts.command("coldfusion.folder.sync", Map.of("path", ts.uri("ws2")));
			poll(() -> refs(ts, "ws2/refs/header.cfm", 1, 17), r -> !r.isEmpty());
			synced = true;
		}
	}

	@Test
	void functionAcrossFiles() throws Exception {
		assertEquals(Set.of("Greeter.cfc:6:10", "Greeter.cfc:6:23", "index.cfm:2:13"), refs(ts, "ws2/refs/Greeter.cfc", 1, 19));
		List<? extends DocumentHighlight> highlights = ts.server.getTextDocumentService()
				.documentHighlight(new DocumentHighlightParams(ts.doc("ws2/refs/Greeter.cfc"), TestServer.pos(1, 19))).get(60, TimeUnit.SECONDS);
		assertEquals(Set.of("6:10", "6:23"), highlights.stream().map(h -> at(h.getRange())).collect(Collectors.toSet()));
		// from the call g.greet in index.cfm: the declaration and every call
		assertEquals(Set.of("Greeter.cfc:1:18=hi", "Greeter.cfc:6:10=hi", "Greeter.cfc:6:23=hi", "index.cfm:2:13=hi"),
				edits(ts.server.getTextDocumentService().rename(new RenameParams(ts.doc("ws2/refs/index.cfm"), TestServer.pos(2, 15), "hi")).get(60, TimeUnit.SECONDS)));
		// A tag name is no function or variable: no edit, and the client is told why.
		assertEquals(null, ts.server.getTextDocumentService().rename(new RenameParams(ts.doc("ws2/refs/Greeter.cfc"), TestServer.pos(0, 3), "hi"))
				.get(60, TimeUnit.SECONDS).getDocumentChanges());
		assertEquals("Only functions and variables can be renamed.", poll(() -> ts.messages, m -> !m.isEmpty()).get(ts.messages.size() - 1).getMessage());
	}

	@Test
	void variableAcrossIncludedFiles() throws Exception {
		assertEquals(Set.of("header.cfm:0:7", "header.cfm:5:17", "index.cfm:2:19", "index.cfm:2:34"), refs(ts, "ws2/refs/header.cfm", 0, 8));
		assertEquals(Set.of("header.cfm:0:7=name", "header.cfm:5:17=name", "index.cfm:2:19=name", "index.cfm:2:34=name"),
				edits(ts.server.getTextDocumentService().rename(new RenameParams(ts.doc("ws2/refs/header.cfm"), TestServer.pos(0, 8), "name")).get(60, TimeUnit.SECONDS)));
	}

	@Test
	void variableInFileIncludedFromSubfolder() throws Exception {
		// page.cfm sets note and includes parts/part.cfm, which uses it.
		assertEquals(Set.of("page.cfm:0:7", "part.cfm:0:11"), refs(ts, "ws2/refs/page.cfm", 0, 7));
	}

	/** A search closes the index it reads: no file of it stays mapped. */
	@Test
	void aSearchLeavesNoIndexFileOpen() throws Exception {
		refs(ts, "ws2/refs/page.cfm", 0, 7);
		String index = ts.storage.resolve("luceneindex").toString();
		assertEquals(List.of(), Files.readAllLines(Paths.get("/proc/self/maps")).stream().filter(l -> l.contains(index)).collect(Collectors.toList()));
	}

	@Test
	void fileReferencesAndFileRenames() throws Exception {
		assertEquals(Set.of("index.cfm:0:38-45"), fileRefs("ws2/refs/Greeter.cfc"));
		assertEquals(Set.of("index.cfm:0:38=Welcomer"), fileRename("ws2/refs/Greeter.cfc", "ws2/refs/Welcomer.cfc"));
		assertEquals(Set.of("index.cfm:1:21=top"), fileRename("ws2/refs/header.cfm", "ws2/refs/top.cfm"));
	}

	@Test
	void componentExtendedThroughPackagePath() throws Exception {
		// Kid.cfc extends "lib.Base": the reference covers the name Base alone, and a rename keeps the package.
		assertEquals(Set.of("Kid.cfc:0:26-30"), fileRefs("ws2/refs/lib/Base.cfc"));
		assertEquals(Set.of("Kid.cfc:0:22=lib.Root"), fileRename("ws2/refs/lib/Base.cfc", "ws2/refs/lib/Root.cfc"));
	}

	/** The references of a file, as file name:line:character-end character. */
	private Set<String> fileRefs(String file) throws Exception {
		Location[] files = JSONUtility.toModel(ts.command("coldfusion.findAllFileReference", Map.of("uri", ts.uri(file))), Location[].class);
		return Arrays.stream(files).map(l -> name(l.getUri()) + ":" + at(l.getRange()) + "-"
				+ l.getRange().getEnd().getCharacter()).collect(Collectors.toSet());
	}

	/** The edits that renaming a file asks for. */
	private Set<String> fileRename(String from, String to) throws Exception {
		return edits(ts.server.getWorkspaceService().willRenameFiles(new RenameFilesParams(
				List.of(new FileRename(ts.uri(from), ts.uri(to))))).get(60, TimeUnit.SECONDS));
	}

	/** The references of the name at a position, as file name:line:character. */
	static Set<String> refs(TestServer ts, String file, int line, int character) throws Exception {
		ts.open(file);
		List<? extends Location> locations = ts.server.getTextDocumentService().references(
				new ReferenceParams(ts.doc(file), TestServer.pos(line, character), new ReferenceContext(true))).get(120, TimeUnit.SECONDS);
		return locations.stream().map(l -> name(l.getUri()) + ":" + at(l.getRange())).collect(Collectors.toSet());
	}

	static Set<String> edits(WorkspaceEdit edit) {
		Set<String> found = new HashSet<>();
		for (var change : edit.getDocumentChanges()) {
			TextDocumentEdit e = change.getLeft();
			e.getEdits().forEach(t -> found.add(name(e.getTextDocument().getUri()) + ":" + at(t.getRange()) + "=" + t.getNewText()));
		}
		return found;
	}

	static String at(Range r) {
		return r.getStart().getLine() + ":" + r.getStart().getCharacter();
	}

	static String name(String uri) {
		return Paths.get(URI.create(uri)).getFileName().toString();
	}

	/** Asks again until the answer is as expected or 30 seconds have passed; gives the last answer. */
	static <T> T poll(Callable<T> ask, Predicate<T> expected) throws Exception {
		long deadline = System.currentTimeMillis() + 30000;
		T answer = ask.call();
		while (!expected.test(answer) && System.currentTimeMillis() < deadline) {
			Thread.sleep(200);
			answer = ask.call();
		}
		return answer;
	}
}
