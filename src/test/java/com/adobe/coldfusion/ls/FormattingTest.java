/*
 * Sends whole-document and range formatting requests for pages under p/fmt through the shared
 * TestServer and checks the text edits that come back. Each request opens the page first and waits
 * up to 60 seconds. The expected text is tab-indented, with one tab per nesting level.
 */
package com.adobe.coldfusion.ls;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.lsp4j.DocumentFormattingParams;
import org.eclipse.lsp4j.DocumentRangeFormattingParams;
import org.eclipse.lsp4j.FormattingOptions;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextEdit;
import org.junit.jupiter.api.Test;

/** formatting and rangeFormatting, with the formatting settings of the profile (indent: one tab). */
class FormattingTest {

	private static List<? extends TextEdit> format(String file) throws Exception {
		TestServer ts = TestServer.get();
		ts.open(file);
		return ts.server.getTextDocumentService().formatting(new DocumentFormattingParams(ts.doc(file), new FormattingOptions(4, false)))
				.get(60, TimeUnit.SECONDS);
	}

	@Test
	void aTagPageGetsTheBodyOfItsLoopIndented() throws Exception {
		List<? extends TextEdit> edits = format("p/fmt/loop.cfm");
		assertEquals(1, edits.size());
		// The single edit spans 0:0 to 5:0, so the whole page is replaced in one edit rather than
		// line by line.
		assertEquals(new Range(TestServer.pos(0, 0), TestServer.pos(5, 0)), edits.get(0).getRange());
		// The expected text is the page formatted.cfm, and formattedTextGivesNoEdit gets no edits
		// from that same page, so together they show the result is stable under a second format.
		assertEquals(Files.readString(TestServer.get().workspace.resolve("p/fmt/formatted.cfm")), edits.get(0).getNewText());
	}

	@Test
	void formattedTextGivesNoEdit() throws Exception {
		assertEquals(List.of(), format("p/fmt/formatted.cfm"));
	}

	@Test
	void aScriptFunctionGoesThroughTheScriptFormatter() throws Exception {
		List<? extends TextEdit> edits = format("p/fmt/script.cfm");
		assertEquals("<cfscript>\n\tfunction add(a,b){\n\t\tif(a>b){\n\t\t\treturn a;\n\t\t}\n\t\treturn a+b;\n\t}\n</cfscript>",
				edits.get(0).getNewText());
	}

	@Test
	void scriptStatementsKeepTheirKeysNamesOperatorsAndSemicolons() throws Exception {
		assertEquals("<cfscript>\n\ts={a=1,b=\"x\"};\n\tarr=[1,2];\n\td=e=3;\n\tarrayAppend(array=arr,value=1);\n"
				+ "\tcfhttp(url=\"x\",method=\"get\");\n\tfor(var k in s)\n\t{\n\t\tx=k;\n\t}\n</cfscript>",
				format("p/fmt/statements.cfm").get(0).getNewText());
	}

	@Test
	void cfelseStandsAtTheLevelOfItsCfif() throws Exception {
		// The bodies of cfif and cfelse get one tab each, but cfelse itself gets none.
		assertEquals("<cfif x>\n\t<cfset a=1>\n<cfelse>\n\t<cfset a=2>\n</cfif>", format("p/fmt/else.cfm").get(0).getNewText());
	}

	@Test
	void aPageEndingInTextIsFormatted() throws Exception {
		assertEquals("<cfset a=1>\nhello", format("p/fmt/tail.cfm").get(0).getNewText());
	}

	@Test
	void rangeFormattingOfOneLineEditsOnlyThatLine() throws Exception {
		TestServer ts = TestServer.get();
		ts.open("p/fmt/loop.cfm");
		Range line = new Range(TestServer.pos(2, 0), TestServer.pos(2, 25));
		List<? extends TextEdit> edits = ts.server.getTextDocumentService()
				.rangeFormatting(new DocumentRangeFormattingParams(ts.doc("p/fmt/loop.cfm"), new FormattingOptions(4, false), line))
				.get(60, TimeUnit.SECONDS);
		assertEquals(1, edits.size());
		// The edit's range equals the requested range, so nothing outside that line changes.
		assertEquals(line, edits.get(0).getRange());
		// One tab, because the line sits inside the loop body.
		assertEquals("\t<cfset total=total+i>", edits.get(0).getNewText());
	}
}
