/*
 * Parses tag pages and checks the tree shape and the source spans of its nodes. The cases are
 * cfset as a script node holding an assignment, cfif with its predicate and else branch, cfloop
 * around cfoutput with a #...# expression, cffunction with an argument and cfreturn, plain HTML
 * tags, and a comment. Pages.text cuts a node's span out of the page, so the expected strings are
 * substrings of PAGE found with indexOf. Two further tests check that a broken tag gives one error
 * while the rest still parses, and that stray characters in attribute values neither hang the
 * parser nor stop it before the last tag.
 */
package com.adobe.editor.cfml.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.editor.cfml.parser.generated.ASTcfcomment;
import com.adobe.editor.cfml.parser.generated.ASTcffunction;
import com.adobe.editor.cfml.parser.generated.ASTcfloop;
import com.adobe.editor.cfml.parser.generated.ASTcfscript;
import com.adobe.editor.cfml.parser.generated.ASTcfscriptStatement;
import com.adobe.editor.cfml.parser.generated.ASTcftag;
import com.adobe.editor.cfml.parser.generated.ASTevalcfoutput;
import com.adobe.editor.cfml.parser.generated.ASToperator;
import com.adobe.editor.cfml.parser.generated.ASTreturnStatement;
import com.adobe.editor.cfml.parser.generated.ASTsimpleVariableReference;
import com.adobe.editor.cfml.parser.generated.ASTstart;
import com.adobe.editor.cfml.parser.generated.CFMLParserBase;
import com.adobe.editor.cfml.parser.generated.ErrorInfo;
import com.adobe.editor.cfml.parser.generated.SimpleNode;

import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Tag pages parsed as on didOpen: CFMLDOMManager.buildCFMLDOM. */
class CFMLTagPageTest {

    private static final String PAGE = "<cfset x = 1>\n"
            + "<cfif x GT 0>\n"
            + "\t<cfloop from=\"1\" to=\"3\" index=\"i\"><cfoutput>#i#</cfoutput></cfloop>\n"
            + "<cfelse>\n"
            + "\t<!--- nothing --->\n"
            + "</cfif>\n"
            + "<cffunction name=\"add\" returntype=\"numeric\">\n"
            + "\t<cfargument name=\"a\" type=\"numeric\">\n"
            + "\t<cfreturn a + 1>\n"
            + "</cffunction>\n"
            + "<table><tr><td>#x#</td></tr></table>\n";

    @Test
    void tagPageGivesItsNodesWithTheirTokens() throws Exception {
        CFMLParserBase parser = Pages.build(PAGE).getParser();
        assertEquals(List.of(), parser.getParserErrors());
        ASTstart start = parser.getStartNode();

        ASTcfscript set = Pages.find(start, ASTcfscript.class).get(0);
        assertEquals("cfset", set.getTagName());
        assertEquals("<cfset x = 1>", Pages.text(PAGE, set));
        // The first child is the statement "x = 1" alone, without the tag markup.
        ASTcfscriptStatement assignment = (ASTcfscriptStatement) set.getChildren()[0];
        assertEquals(ASTcfscriptStatement.ASSIGNMENT, assignment.getStatementType());
        assertEquals("x = 1", Pages.text(PAGE, assignment));

        ASTcfscriptStatement cfif = (ASTcfscriptStatement) start.getChildren()[1];
        assertEquals("cfif", cfif.getTagName());
        assertEquals(PAGE.substring(PAGE.indexOf("cfif"), PAGE.indexOf("</cfif>") + 7), Pages.text(PAGE, cfif));
        // "cfif>" first occurs inside "</cfif>", so this is the closing name's offset, counted
        // from the start of PAGE.
        assertEquals(PAGE.indexOf("cfif>"), cfif.getClosingToken().getActualStartColumnOffset());
        // The predicate "x GT 0" is an operator node.
        assertEquals(ASToperator.class, cfif.getNamedAttribute("predicate").getClass());
        ASTcfscriptStatement cfelse = (ASTcfscriptStatement) cfif.getNamedAttribute("else");
        assertEquals("cfelse", cfelse.getTagName());
        // The comment sits in the else branch, and it is still found under the cfif node.
        assertEquals(1, Pages.find(cfif, ASTcfcomment.class).size());

        ASTcfloop loop = Pages.find(cfif, ASTcfloop.class).get(0);
        // This span, unlike the cfif one, begins at "<"; 9 is the length of "</cfloop>".
        assertEquals(PAGE.substring(PAGE.indexOf("<cfloop"), PAGE.indexOf("</cfloop>") + 9), Pages.text(PAGE, loop));
        assertEquals(PAGE.indexOf("cfloop>"), loop.getClosingToken().getActualStartColumnOffset());
        ASTcftag output = (ASTcftag) loop.getChildren()[0];
        assertEquals("cfoutput", output.getTagName());
        // The closing token's image is the bare tag name.
        assertEquals("cfoutput", output.getClosingToken().image);
        ASTevalcfoutput hash = (ASTevalcfoutput) output.getChildren()[0];
        assertEquals("#i#", Pages.text(PAGE, hash));
        // The #i# expression holds a simple reference to i.
        assertEquals("i", ((ASTsimpleVariableReference) hash.getChildren()[0]).getVariableName());

        ASTcffunction add = parser.getUDFs().get("add");
        // 13 is the length of "</cffunction>".
        assertEquals(PAGE.substring(PAGE.indexOf("<cffunction"), PAGE.indexOf("</cffunction>") + 13), Pages.text(PAGE, add));
        assertEquals("a", add.getParameterdefinition().getArguments().get(0).getArgumentName());
        assertEquals("numeric", add.getReturnType());
        ASTreturnStatement ret = Pages.find(add, ASTreturnStatement.class).get(0);
        assertEquals("<cfreturn a + 1>", Pages.text(PAGE, ret));

        // The last three cftag nodes are table, tr and td. Each span covers only the opening tag,
        // and the closing image adds the name, giving "<table>table".
        List<ASTcftag> tags = Pages.find(start, ASTcftag.class);
        StringBuilder html = new StringBuilder();
        for (ASTcftag tag : tags.subList(tags.size() - 3, tags.size())) {
            html.append(Pages.text(PAGE, tag)).append(tag.getClosingToken().image).append(' ');
        }
        assertEquals("<table>table <tr>tr <td>td ", html.toString());
    }

    @Test
    void brokenTagGivesOneErrorOnItsLineAndThePageGoesOn() throws Exception {
        String page = "<cfset x = 1>\n<cfif x GT>\n<cfset y = 2>\n<cfoutput>#y#</cfoutput>\n";
        CFMLParserBase parser = Pages.build(page).getParser();
        List<ErrorInfo> errors = parser.getParserErrors();
        assertEquals(1, errors.size());
        assertEquals(2, errors.get(0).getErrorLineNum());
        SimpleNode start = parser.getStartNode();
        assertEquals(2, Pages.find(start, ASTcfscript.class).size());
        assertTrue(Pages.find(start, ASTevalcfoutput.class).size() == 1);
    }

    @Test
    void unreadableCharactersInAttributesLeaveTheRestOfThePageParsed() {
        // "<" in an attribute's #...# and a quote after it are no tokens of their lexical states
        String page = "<cfoutput><a href=\"p.cfm?ir=#ff0000<>y</font>\n<d=#id#&x=#f(now(), \"y\")#\">z</a></cfoutput>\n"
                + "<p>end</p>\n";
        // The parse runs on another thread and fails after 20 seconds, so a parser stuck in a loop
        // fails the test instead of hanging the run.
        CFMLParserBase parser = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> Pages.build(page).getParser());
        List<ASTcftag> tags = Pages.find(parser.getStartNode(), ASTcftag.class);
        // The last tag being p shows that parsing reached the final line.
        assertEquals("p", tags.get(tags.size() - 1).getTagName());
    }
}
