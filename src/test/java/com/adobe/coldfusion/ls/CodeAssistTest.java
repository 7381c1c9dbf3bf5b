package com.adobe.coldfusion.ls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.coldfusion.ls.workspace.WorkspaceManager;

import java.util.ArrayList;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.eclipse.lsp4j.CompletionContext;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.CompletionTriggerKind;
import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.HoverParams;
import org.eclipse.lsp4j.Range;
import org.junit.jupiter.api.Test;

/** completion and hover on the pages of workspace/p/assist and of the project workspace/assist. */
class CodeAssistTest {

	@Test
	void tagNamesAttributeNamesAttributeValuesAndEndTags() throws Exception {
		List<CompletionItem> tags = complete("p/assist/tags.cfm", 5, 4, null);
		assertEquals(List.of("cfquery", "cfqueryparam"), labels(tags));
		// The tag comes with its required attributes from the dictionary.
		assertEquals("cfquery datasource=\"$1\" name=\"$2\">", tags.get(0).getTextEdit().getLeft().getNewText());
		// The edit replaces the typed "cfq".
		assertEquals(new Range(TestServer.pos(5, 1), TestServer.pos(5, 4)), tags.get(0).getTextEdit().getLeft().getRange());

		// Required attributes first, then the others in alphabetical order.
		List<String> attributes = labels(complete("p/assist/tags.cfm", 0, 9, " "));
		assertEquals(List.of("datasource", "name"), attributes.subList(0, 2));
		List<String> others = new ArrayList<>(attributes.subList(2, attributes.size()));
		assertTrue(others.contains("dbtype") && others.contains("maxrows"), others.toString());
		others.sort(null);
		assertEquals(others, attributes.subList(2, attributes.size()));

		assertEquals(List.of("hql", "query"), labels(complete("p/assist/tags.cfm", 2, 17, "\"")));
		assertEquals(List.of("cfoutput>"), labels(complete("p/assist/tags.cfm", 7, 13, "/")));
	}

	@Test
	void attributeValuesFilteredByTheTypedPartAndInATagCalledInScript() throws Exception {
		// Only the part of the value before the cursor filters the values.
		assertEquals(List.of("patch", "post", "put"), labels(complete("p/assist/attributes.cfm", 0, 25, null)));
		List<CompletionItem> post = complete("p/assist/attributes.cfm", 0, 26, null);
		assertEquals(List.of("post"), labels(post));
		assertEquals(new Range(TestServer.pos(0, 24), TestServer.pos(0, 26)), post.get(0).getTextEdit().getLeft().getRange());
		// cfhttp(...) in script is the tag cfhttp: the values of its attribute.
		assertTrue(labels(complete("p/assist/attributes.cfm", 2, 15, null)).containsAll(List.of("get", "post")));
		// A value typed in full is the value offered, with nothing to replace.
		List<CompletionItem> query = complete("p/assist/attributes.cfm", 4, 27, null);
		assertEquals(List.of("query"), labels(query));
		assertNull(query.get(0).getTextEdit());
	}

	@Test
	void builtInFunctionsScopesMemberFunctionsAndTemplates() throws Exception {
		List<CompletionItem> functions = complete("p/assist/expr.cfm", 0, 14, null);
		assertFalse(functions.isEmpty());
		// Names that start with the prefix come first, then those that hold it.
		assertTrue(labels(functions).stream().allMatch(l -> l.toLowerCase().contains("arr")), labels(functions).toString());
		assertEquals("arrayAppend(${1:array},${2:value})", functions.get(0).getTextEdit().getLeft().getNewText());

		List<String> cgi = labels(complete("p/assist/expr.cfm", 1, 15, "."));
		assertTrue(cgi.contains("http_host") && cgi.contains("auth_type"), cgi.toString());

		// a = [] makes a an array: its member functions by their alias.
		List<CompletionItem> members = complete("p/assist/script.cfm", 2, 4, null);
		assertEquals(1, members.size());
		assertEquals("append(${1:value})", members.get(0).getTextEdit().getLeft().getNewText());

		// The for template loops over the array in scope.
		String template = complete("p/assist/script.cfm", 3, 3, null).stream().map(c -> c.getTextEdit().getLeft().getNewText())
				.filter(t -> t.startsWith("for (")).findFirst().orElseThrow();
		assertTrue(template.contains("arrayLen(${3:a})"), template);
	}

	@Test
	void membersOfACfcAndColumnsOfAQuery() throws Exception {
		// o = new Foo() on a line of its own, then "o.": the functions of Foo.cfc beside the page.
		assertEquals(List.of("bar()"), labels(complete("p/assist/cfc.cfm", 2, 2, ".")));

		// The columns come from the query's SQL once the project names a registered server.
		TestServer ts = TestServer.get();
		ts.command("coldfusion.server.add", Map.of("servers", List.of(Map.of("serverName", "assistcf", "hostName", System.getProperty("standin.host", InetAddress.getLoopbackAddress().getHostAddress()),
				"wsPort", "1", "contextRoot", "", "isLocal", true, "rdsUserName", "admin", "rdsPassWord", "pw"))));
		try {
			long deadline = System.currentTimeMillis() + 60000;
			while (!WorkspaceManager.getInstance().getActiveWorkSpace().getProjectManager().project(ts.uri("assist/query.cfm"))
					.getName().equals("ASSIST") && System.currentTimeMillis() < deadline) {
				Thread.sleep(100);
			}
			List<String> columns = labels(complete("assist/query.cfm", 1, 13, "."));
			assertTrue(columns.containsAll(List.of("id", "name", "recordcount")), columns.toString());
		} finally {
			ts.command("coldfusion.server.remove", Map.of("serverNames", List.of("assistcf")));
		}
	}

	@Test
	void hoverOnTagsAttributesAndFunctions() throws Exception {
		String cfset = hover("p/assist/hover.cfm", 0, 2);
		assertTrue(cfset.startsWith("## cfset\n\nSets a variable."), cfset);
		assertTrue(cfset.endsWith("/tags-r-s/cfset.html)"), cfset);

		String len = hover("p/assist/hover.cfm", 0, 12);
		assertTrue(len.startsWith("## len\n\n[string]\n\nLength of a string"), len);
		assertTrue(len.endsWith("functions-l/len.html)"), len);

		// A tag inside another and its attribute.
		assertTrue(hover("p/assist/hover.cfm", 2, 5).startsWith("## cfdump\n\nDisplays"));
		assertTrue(hover("p/assist/hover.cfm", 2, 11).startsWith("## cfdump\n\n*var*:  Variable to display."));
		// On the first letter of a function called in a call's arguments.
		assertTrue(hover("p/script/Greeter.cfc", 4, 12).startsWith("## ucase"));
		// A named argument of a call: the function's parameter.
		assertTrue(hover("p/assist/hover.cfm", 4, 23).startsWith("## arrayAppend\n\n*array*:  The array."));
	}

	@Test
	void aPositionPastTheEndGivesNoProposalsAndNoHover() throws Exception {
		assertEquals(List.of(), complete("p/assist/hover.cfm", 40, 3, null));
		assertNull(hoverOrNull("p/assist/hover.cfm", 0, 300));
	}

	private static List<CompletionItem> complete(String file, int line, int character, String trigger) throws Exception {
		TestServer ts = TestServer.get();
		ts.open(file);
		CompletionParams params = new CompletionParams(ts.doc(file), TestServer.pos(line, character));
		// Without a trigger the request has no context, as from a client that sends none.
		if (trigger != null) {
			params.setContext(new CompletionContext(CompletionTriggerKind.TriggerCharacter, trigger));
		}
		return ts.server.getTextDocumentService().completion(params).get(60, TimeUnit.SECONDS).getLeft();
	}

	private static List<String> labels(List<CompletionItem> items) {
		List<String> labels = new ArrayList<>();
		items.forEach(i -> labels.add(i.getLabel()));
		return labels;
	}

	private static String hover(String file, int line, int character) throws Exception {
		String text = hoverOrNull(file, line, character);
		assertTrue(text != null, file + " " + line + ":" + character);
		return text;
	}

	private static String hoverOrNull(String file, int line, int character) throws Exception {
		TestServer ts = TestServer.get();
		ts.open(file);
		Hover hover = ts.server.getTextDocumentService().hover(new HoverParams(ts.doc(file), TestServer.pos(line, character)))
				.get(60, TimeUnit.SECONDS);
		return hover == null ? null : hover.getContents().getRight().getValue();
	}
}
