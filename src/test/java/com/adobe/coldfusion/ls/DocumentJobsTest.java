/*
 * Drives the document-level requests of the shared TestServer and checks what comes back. These
 * cover diagnostics as a page is opened, changed, saved and closed, plus outline symbols, folding
 * ranges, go-to-definition, navigation sent as custom "document/..." requests, and semantic tokens
 * fetched through commands. Several tests first write their own small pages into the workspace and
 * then query them. Helpers reduce results to short strings such as "line:character type text" so
 * whole lists can be compared at once. Diagnostics arrive asynchronously in ts.diagnostics, so
 * awaitDiagnostics polls them and picks one by its order among the publications for a single file.
 */
package com.adobe.coldfusion.ls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import com.google.gson.JsonObject;

import org.eclipse.lsp4j.DefinitionParams;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidCloseTextDocumentParams;
import org.eclipse.lsp4j.DidSaveTextDocumentParams;
import org.eclipse.lsp4j.DocumentSymbolParams;
import org.eclipse.lsp4j.FoldingRange;
import org.eclipse.lsp4j.FoldingRangeRequestParams;
import org.eclipse.lsp4j.HoverParams;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.SymbolInformation;
import org.eclipse.lsp4j.SymbolKind;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.junit.jupiter.api.Test;

/**
 * The document jobs on p/doc: a.cfm holds a cffunction foo, a call #foo()# and a cfinclude of
 * b.cfm; bad.cfm has a syntax error; embed.cfm has a style block, a style attribute and a script.
 */
class DocumentJobsTest {

	/**
	 * Filled by the constructor; JUnit Jupiter makes a new instance per test method by default, so
	 * each test fetches the server again through TestServer.get().
	 */
	private final TestServer ts;
	private final TextDocumentService docs;

	DocumentJobsTest() throws Exception {
		ts = TestServer.get();
		docs = ts.server.getTextDocumentService();
	}

	@Test
	void diagnosticsFollowOpenChangeAndSave() throws Exception {
		Path bad = ts.workspace.resolve("p/doc/bad.cfm");
		ts.open("p/doc/bad.cfm");
		// Index 0 is the first publication for bad.cfm, the one that follows opening it.
		PublishDiagnosticsParams opened = awaitDiagnostics(bad, 0);
		assertEquals(1, opened.getDiagnostics().size());
		// A one-character range at 1:11, where the value of the cfset is missing.
		assertEquals(new Range(TestServer.pos(1, 11), TestServer.pos(1, 12)), opened.getDiagnostics().get(0).getRange());

		// "<cfset y = >" becomes "<cfset y = 2>"
		VersionedTextDocumentIdentifier id = new VersionedTextDocumentIdentifier(ts.uri("p/doc/bad.cfm"), 2);
		// An empty range at 1:11 with rangeLength 0 is a pure insertion, so "2" lands in the gap
		// the error pointed at.
		TextDocumentContentChangeEvent insert = new TextDocumentContentChangeEvent(new Range(TestServer.pos(1, 11), TestServer.pos(1, 11)), 0, "2");
		docs.didChange(new DidChangeTextDocumentParams(id, List.of(insert)));
		// Index 1 is the second publication for this file, which must follow the change and hold
		// no errors.
		assertEquals(List.of(), awaitDiagnostics(bad, 1).getDiagnostics());

		// A save parses the page again and publishes its diagnostics; a closed file stays cached.
		docs.didSave(new DidSaveTextDocumentParams(ts.doc("p/doc/bad.cfm")));
		assertEquals(List.of(), awaitDiagnostics(bad, 2).getDiagnostics());
		docs.didClose(new DidCloseTextDocumentParams(ts.doc("p/doc/bad.cfm")));
		// Asked after didClose, the outline still comes back with the page's two symbols.
		assertEquals(2, symbols(ts.uri("p/doc/bad.cfm")).size());
	}

	/** A change without the optional rangeLength replaces the text of its range. */
	@Test
	void aChangeWithoutRangeLength() throws Exception {
		Path edit = ts.workspace.resolve("p/doc/edit.cfm");
		// Written before open so the server reads this text, which starts with one error.
		Files.writeString(edit, "<cfset y = >\n");
		ts.open("p/doc/edit.cfm");
		assertEquals(1, awaitDiagnostics(edit, 0).getDiagnostics().size());

		// " >" becomes " 2>"
		VersionedTextDocumentIdentifier id = new VersionedTextDocumentIdentifier(ts.uri("p/doc/edit.cfm"), 2);
		// In "<cfset y = >" character 10 is the space and 11 is ">", so the range 0:10-0:12 covers
		// " >", and rangeLength is null.
		TextDocumentContentChangeEvent replace = new TextDocumentContentChangeEvent(new Range(TestServer.pos(0, 10), TestServer.pos(0, 12)), null, " 2>");
		docs.didChange(new DidChangeTextDocumentParams(id, List.of(replace)));
		assertEquals(List.of(), awaitDiagnostics(edit, 1).getDiagnostics());
	}

	@Test
	void outlineAndFolding() throws Exception {
		List<SymbolInformation> symbols = symbols(ts.uri("p/doc/a.cfm"));
		// Symbol names in the order the outline returns them, nested tags included.
		assertEquals(List.of("cfset", "foo()", "cfoutput", "cfinclude", "cfreturn"), symbols.stream().map(SymbolInformation::getName).collect(Collectors.toList()));
		assertEquals(SymbolKind.Function, symbols.get(1).getKind());
		assertEquals(new Range(TestServer.pos(1, 1), TestServer.pos(3, 12)), symbols.get(1).getLocation().getRange());

		List<FoldingRange> folds = docs.foldingRange(new FoldingRangeRequestParams(ts.doc("p/doc/a.cfm"))).get(30, TimeUnit.SECONDS);
		// Keeps only folds that span more than one line, written "start-end" to find the
		// cffunction block 1-3.
		List<String> blocks = folds.stream().filter(f -> f.getEndLine() > f.getStartLine())
				.map(f -> f.getStartLine() + "-" + f.getEndLine()).collect(Collectors.toList());
		assertTrue(blocks.contains("1-3"), "the cffunction block: " + blocks);
	}

	/**
	 * The outline of a script component goes on past the arguments of its function and closure,
	 * which keep their place after a hover over them, and shows an if statement and its else once
	 * each, on their own lines.
	 */
	@Test
	void outlineOfAScriptComponent() throws Exception {
		// The hover result is discarded; only its side effect on the later outline is tested.
		docs.hover(new HoverParams(ts.doc("p/script/Greeter.cfc"), TestServer.pos(1, 20))).get(30, TimeUnit.SECONDS);
		List<SymbolInformation> symbols = symbols(ts.uri("p/script/Greeter.cfc"));
		List<String> names = symbols.stream().map(SymbolInformation::getName).collect(Collectors.toList());
		assertTrue(names.containsAll(List.of("greet(string who)", "( x)", "x", "if")), names.toString());
		assertEquals(TestServer.pos(2, 19), symbols.get(names.indexOf("x")).getLocation().getRange().getStart());
		assertTrue(symbols.stream().anyMatch(s -> s.getLocation().getRange().getStart().equals(TestServer.pos(1, 16))), names.toString());
		assertEquals(10, symbols.get(names.indexOf("if")).getLocation().getRange().getStart().getLine());
		assertEquals(List.of(12), symbols.stream().filter(s -> s.getName().equals("else"))
				.map(s -> s.getLocation().getRange().getStart().getLine()).collect(Collectors.toList()));
	}

	@Test
	void definitionOfACallAndOfAnInclude() throws Exception {
		Location function = definition(4, 12);
		assertEquals(ts.workspace.resolve("p/doc/a.cfm"), path(function.getUri()));
		assertEquals(new Range(TestServer.pos(1, 18), TestServer.pos(1, 21)), function.getRange());

		Location include = definition(5, 23);
		assertEquals(ts.workspace.resolve("p/doc/b.cfm"), path(include.getUri()));
		// An include resolves to the start of b.cfm, as an empty range at 0:0.
		assertEquals(new Range(TestServer.pos(0, 0), TestServer.pos(0, 0)), include.getRange());
	}

	/** The body of a function whose output is yes is output, as with true: its #bar()# is a call. */
	@Test
	void definitionInAFunctionWithOutputYes() throws Exception {
		Files.writeString(ts.workspace.resolve("p/doc/outyes.cfm"), "<cffunction name=\"bar\" output=\"yes\">\n#bar()#\n</cffunction>");
		ts.open("p/doc/outyes.cfm");
		List<? extends Location> found = docs.definition(new DefinitionParams(ts.doc("p/doc/outyes.cfm"), TestServer.pos(1, 2))).get(30, TimeUnit.SECONDS).getLeft();
		// "0:18" is the b of bar: "<cffunction" takes characters 0 to 10, then a space, name= and
		// the opening quote.
		assertEquals(List.of("0:18"), found.stream().map(l -> ReferencesTest.at(l.getRange())).collect(Collectors.toList()));
	}

	/** The getter of a property of a script component leads to the property. */
	@Test
	void definitionOfAnAccessorOfAScriptComponent() throws Exception {
		Files.writeString(ts.workspace.resolve("p/doc/Person.cfc"), "component accessors=\"true\" {\n\tproperty string firstName;\n}\n");
		Files.writeString(ts.workspace.resolve("p/doc/person.cfm"), "<cfscript>\np = new Person();\np.getFirstName();\n</cfscript>\n");
		ts.open("p/doc/person.cfm");
		List<? extends Location> found = docs.definition(new DefinitionParams(ts.doc("p/doc/person.cfm"), TestServer.pos(2, 5))).get(30, TimeUnit.SECONDS).getLeft();
		assertEquals(List.of("Person.cfc 1:1"), found.stream().map(l -> ReferencesTest.name(l.getUri()) + " " + ReferencesTest.at(l.getRange())).collect(Collectors.toList()));
	}

	@Test
	void memberAttributeAndTagNavigation() throws Exception {
		// Each result is "startLine:startChar-endLine:endChar" from navigate, starting from an
		// empty selection at the given position.
		assertEquals("1:18-1:21", navigate("nextMember", 0, 0), "from the top to the function's name");
		assertEquals("1:18-1:21", navigate("previousMember", 4, 3));
		assertEquals("1:35-1:41", navigate("nextAttribute", 1, 19), "from name=\"foo\" to the returntype value");
		assertEquals("1:18-1:21", navigate("previousAttribute", 1, 36));
		assertEquals("3:2-3:12", navigate("matchingTag", 1, 5), "from <cffunction to </cffunction>");
		assertEquals("1:1-1:11", navigate("matchingTag", 3, 5), "and back");
		// The whole block runs from its start tag at 1:0 to just past </cffunction> at 3:13.
		assertEquals("1:0-3:13", navigate("selectTagBlock", 1, 5), "the whole cffunction block");
	}

	/** Going back to the previous member passes over a closure, which has no name to go to. */
	@Test
	void previousMemberPassesAClosure() throws Exception {
		Range at = new Range(TestServer.pos(8, 1), TestServer.pos(8, 1));
		JsonObject location = (JsonObject) ts.request("document/previousMember", Map.of("uri", ts.uri("p/script/Greeter.cfc"), "currentSelection", at));
		assertEquals(1, location.getAsJsonObject("range").getAsJsonObject("start").get("line").getAsInt());
	}

	/** A position past the end of a line has no attribute to go to. */
	@Test
	void aPositionPastTheEndFindsNoAttribute() throws Exception {
		// navigate gives the string "null" when the request answers with no location.
		assertEquals("null", navigate("nextAttribute", 0, 500));
	}

	@Test
	void semanticTokensOfAPageAndOfARange() throws Exception {
		List<String> legend = legend();
		// The count of token types; decode turns each token's type index into a name from this
		// list.
		assertEquals(37, legend.size());
		List<String> page = decode(legend, "p/doc/a.cfm", ts.command("coldfusion.ls.getSemanticTokens", ts.uri("p/doc/a.cfm")));
		assertTrue(page.containsAll(List.of("1:1 tag cffunction", "1:17 tag_attribute_value \"foo\"", "3:2 tag cffunction", "5:1 tag cfinclude")), page.toString());
		// Braces and operators of script, found after its words.
		List<String> script = decode(legend, "p/script/Greeter.cfc", ts.command("coldfusion.ls.getSemanticTokens", ts.uri("p/script/Greeter.cfc")));
		assertTrue(script.containsAll(List.of("2:8 operator =", "4:11 bracket (", "4:17 bracket (")), script.toString());

		List<String> tokens = decode(legend, "p/doc/a.cfm", rangeTokens("p/doc/a.cfm", 1, 0, 4, 0));
		assertEquals("1:1 tag cffunction", tokens.get(0));
		assertTrue(tokens.containsAll(List.of("1:12 tag_attribute_name name", "2:3 tag cfreturn", "3:2 tag cffunction")), tokens.toString());
		assertTrue(tokens.stream().allMatch(t -> t.startsWith("1:") || t.startsWith("2:") || t.startsWith("3:")), tokens.toString());
	}

	/** A range whose first token is on a later line, a range that ends in a script, and one with no token. */
	@Test
	void semanticTokensOfOtherRanges() throws Exception {
		List<String> tokens = decode(legend(), "p/doc/a.cfm", rangeTokens("p/doc/a.cfm", 0, 13, 4, 0));
		assertEquals("1:1 tag cffunction", tokens.get(0));
		Files.writeString(ts.workspace.resolve("p/doc/range.cfm"), "<cfscript>\nx = 1;\ny = 2;\nz = 3;\n</cfscript>\n");
		tokens = decode(legend(), "p/doc/range.cfm", rangeTokens("p/doc/range.cfm", 0, 0, 3, 0));
		assertEquals(List.of("0:1 tag cfscript", "1:0 variable x", "1:2 operator =", "1:4 number 1", "2:0 variable y", "2:2 operator =", "2:4 number 2"), tokens);
		// A range over 0:11-0:13 that touches no token gives an empty data list.
		assertEquals(List.of(), ((Map<?, ?>) rangeTokens("p/doc/a.cfm", 0, 11, 0, 13)).get("data"));
	}

	/** CFML script and JS after a string holding the other quote or a URL, and after a doc comment, keep their places. */
	@Test
	void semanticTokensAfterQuotesAndComments() throws Exception {
		Files.writeString(ts.workspace.resolve("p/doc/quotes.cfm"), "<cfscript>\nx = \"it's\"; y = 1;\n/** doc */ z = 2;\n</cfscript>\n");
		List<String> tokens = decode(legend(), "p/doc/quotes.cfm", ts.command("coldfusion.ls.getSemanticTokens", ts.uri("p/doc/quotes.cfm")));
		assertTrue(tokens.containsAll(List.of("1:4 string \"it's\"", "1:16 number 1", "2:0 comment /** doc */", "2:15 number 2")), tokens.toString());
		assertTrue(tokens.stream().noneMatch(t -> t.contains("tag_attribute_value")), "tags without attributes: " + tokens);

		Files.writeString(ts.workspace.resolve("p/doc/js.cfm"), "<script>\nvar s = \"it's\", u = \"http://x\";\n/** d */ function g(n) { return n; }\n</script>\n");
		tokens = decode(legend(), "p/doc/js.cfm", rangeTokens("p/doc/js.cfm", 0, 0, 4, 0));
		assertTrue(tokens.containsAll(List.of("1:8 js_string \"it's\"", "1:16 js_variable u", "2:9 js_keyword function", "2:18 js_variable g", "2:25 js_keyword return")), tokens.toString());
	}

	/** An end tag in a query ends its SQL, and a quote after a division opens a string in script. */
	@Test
	void semanticTokensOfAnEndTagInAQueryAndOfScriptAfterADivision() throws Exception {
		Files.writeString(ts.workspace.resolve("p/doc/sql.cfm"), "<cfquery name=\"q\" datasource=\"d\">\nSELECT 1\n<cfif x>AND a = 1</cfif>\n<cfif y>AND b = 2</cfif>\n</cfquery>\n");
		ts.open("p/doc/sql.cfm");
		List<String> tokens = decode(legend(), "p/doc/sql.cfm", ts.command("coldfusion.ls.getSemanticTokens", ts.uri("p/doc/sql.cfm")));
		assertTrue(tokens.containsAll(List.of("2:19 tag cfif", "3:1 tag cfif", "3:19 tag cfif", "4:2 tag cfquery")), tokens.toString());
		// The range starts in script: its first line is left out, as its columns are off.
		Files.writeString(ts.workspace.resolve("p/doc/division.cfm"), "<cfscript>\nx = a/\"b\"/c;//\"d\ny = 1; // its comment\nw = 3;\n</cfscript>\n");
		tokens = decode(legend(), "p/doc/division.cfm", rangeTokens("p/doc/division.cfm", 2, 0, 4, 0));
		assertTrue(tokens.containsAll(List.of("3:0 variable w", "3:4 number 3")), tokens.toString());
	}

	/** A style block, a style attribute and a script are colored by the CSS, HTML and JS visitors. */
	@Test
	void semanticTokensOfStyleAndScript() throws Exception {
		List<String> tokens = decode(legend(), "p/doc/embed.cfm", rangeTokens("p/doc/embed.cfm", 0, 0, 7, 0));
		assertTrue(tokens.containsAll(List.of("1:0 css_selector a.x", "1:6 css_property color", "1:13 css_property_value red",
				"3:3 html_tag_attribute_name style", "3:10 css_property width", "3:17 css_number 1px",
				"5:0 js_keyword function", "5:9 js_variable f", "5:16 js_keyword return")), tokens.toString());
	}

	private Object rangeTokens(String file, int startLine, int startCharacter, int endLine, int endCharacter) throws Exception {
		// The range is sent as two maps, start then end, each with line and character; the last
		// argument is passed through as given.
		List<Map<String, Integer>> range = List.of(Map.of("line", startLine, "character", startCharacter), Map.of("line", endLine, "character", endCharacter));
		return ts.command("coldfusion.ls.getRangeSemanticTokens", ts.uri(file), range, 1);
	}

	private List<SymbolInformation> symbols(String uri) throws Exception {
		return docs.documentSymbol(new DocumentSymbolParams(new TextDocumentIdentifier(uri))).get(30, TimeUnit.SECONDS)
				.stream().map(e -> e.getLeft()).collect(Collectors.toList());
	}

	private Location definition(int line, int character) throws Exception {
		List<? extends Location> locations = docs.definition(new DefinitionParams(ts.doc("p/doc/a.cfm"), TestServer.pos(line, character)))
				.get(30, TimeUnit.SECONDS).getLeft();
		assertEquals(1, locations.size());
		return locations.get(0);
	}

	/** The result's range as "line:character-line:character", or "null". */
	private String navigate(String method, int line, int character) throws Exception {
		Range at = new Range(TestServer.pos(line, character), TestServer.pos(line, character));
		// currentSelection is an empty range placed at the position.
		Object location = ts.request("document/" + method, Map.of("uri", ts.uri("p/doc/a.cfm"), "currentSelection", at));
		if (location == null) {
			return "null";
		}
		JsonObject range = ((JsonObject) location).getAsJsonObject("range");
		JsonObject start = range.getAsJsonObject("start"), end = range.getAsJsonObject("end");
		return start.get("line") + ":" + start.get("character") + "-" + end.get("line") + ":" + end.get("character");
	}

	@SuppressWarnings("unchecked")
	private List<String> legend() throws Exception {
		return (List<String>) ((Map<String, Object>) ts.command("coldfusion.ls.getSemanticTokensLegend")).get("tokenTypes");
	}

	/** Each token as "line:character type text", its text read from the file at its position. */
	private List<String> decode(List<String> legend, String file, Object tokens) throws Exception {
		// LSP semantic tokens come as one flat list of five integers per token: line delta, start
		// delta, length, type and modifiers; the modifiers are not read.
		List<?> data = (List<?>) ((Map<?, ?>) tokens).get("data");
		// The limit -1 keeps trailing empty strings, so line indexes still match the file when it
		// ends in a newline.
		String[] lines = Files.readString(ts.workspace.resolve(file)).split("\n", -1);
		List<String> result = new ArrayList<>();
		int line = 0, character = 0;
		for (int i = 0; i < data.size(); i += 5) {
			int deltaLine = ((Number) data.get(i)).intValue(), delta = ((Number) data.get(i + 1)).intValue();
			int length = ((Number) data.get(i + 2)).intValue(), type = ((Number) data.get(i + 3)).intValue();
			line += deltaLine;
			// The start is relative to the previous token only on the same line: tokens at 1:12
			// and then 1:17 give a delta of 5, while a next token at 2:3 has a line delta of 1 and
			// a delta of 3.
			character = deltaLine != 0 ? delta : character + delta;
			// Math.min cuts the text at the end of the line for a token whose length runs past it.
			String text = lines[line].substring(character, Math.min(character + length, lines[line].length()));
			result.add(line + ":" + character + " " + legend.get(type) + " " + text);
		}
		return result;
	}

	private PublishDiagnosticsParams awaitDiagnostics(Path file, int index) throws Exception {
		// Waits up to 30 seconds, looking again every 50 ms.
		long deadline = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < deadline) {
			List<PublishDiagnosticsParams> published = ts.diagnostics.stream()
					.filter(d -> d.getUri().startsWith("file:") && path(d.getUri()).equals(file)).collect(Collectors.toList());
			// Publications are counted per file in arrival order, so index 2 means the third set
			// published for this file.
			if (published.size() > index) {
				return published.get(index);
			}
			Thread.sleep(50);
		}
		// Thrown as an AssertionError so a timeout fails the test with the file and index that
		// never came.
		throw new AssertionError("no diagnostics #" + index + " for " + file);
	}

	private static Path path(String uri) {
		return Paths.get(URI.create(uri));
	}
}
