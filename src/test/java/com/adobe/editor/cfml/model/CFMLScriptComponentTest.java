/*
 * Parses script components through Pages.build and checks the syntax tree and the parser's
 * summaries. These cover the component's attributes and its hint from the doc comment, properties,
 * functions gathered by name including accessor methods, arguments, closures, for-in loops,
 * try/catch, recovery after a broken statement, and destructuring assignments. Nodes are reached
 * through Pages.find by class, and the indices used below follow the order it returns. One test
 * feeds raw streams to CFMLDOMManager.isInterface.
 */
package com.adobe.editor.cfml.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.editor.cfml.parser.generated.ASTArrayDestructuring;
import com.adobe.editor.cfml.parser.generated.ASTObjectDestructuring;
import com.adobe.editor.cfml.parser.generated.ASTcfargument;
import com.adobe.editor.cfml.parser.generated.ASTcffunction;
import com.adobe.editor.cfml.parser.generated.ASTcfproperty;
import com.adobe.editor.cfml.parser.generated.ASTcfscriptStatement;
import com.adobe.editor.cfml.parser.generated.ASTcftag;
import com.adobe.editor.cfml.parser.generated.ASTcftry;
import com.adobe.editor.cfml.parser.generated.ASTcomponent;
import com.adobe.editor.cfml.parser.generated.ASTsimpleVariableReference;
import com.adobe.editor.cfml.parser.generated.CFMLParserBase;
import com.adobe.editor.cfml.parser.generated.ErrorInfo;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Script components parsed as on didOpen, and the interface check of the CFC search. */
class CFMLScriptComponentTest {

    private static final String COMPONENT = "/**\n * People.\n */\n"
            + "component extends=\"base\" accessors=\"true\" {\n"
            + "\tproperty name=\"name\" type=\"string\";\n"
            + "\tproperty numeric age;\n"
            + "\tpublic any function init(required string name, numeric age = 0) {\n"
            + "\t\tvariables.name = arguments.name;\n"
            + "\t\treturn this;\n"
            + "\t}\n"
            + "\tprivate numeric function total(required array items, string label = \"x\") {\n"
            + "\t\tvar sum = 0;\n"
            + "\t\tvar add = function(n) { return sum + n; };\n"
            + "\t\tfor (var item in items) {\n"
            + "\t\t\ttry {\n"
            + "\t\t\t\tsum = add(item);\n"
            + "\t\t\t} catch (any e) {\n"
            + "\t\t\t\tsum = -1;\n"
            + "\t\t\t}\n"
            + "\t\t}\n"
            + "\t\treturn sum;\n"
            + "\t}\n"
            + "}\n";

    @Test
    void scriptComponentGivesItsFunctionsAndParameters() throws Exception {
        CFMLParserBase parser = Pages.build(COMPONENT).getParser();
        assertEquals(List.of(), parser.getParserErrors());
        assertTrue(parser.isComponent());
        ASTcomponent component = Pages.find(parser.getStartNode(), ASTcomponent.class).get(0);
        assertEquals("base", component.getAttributeValue("extends"));
        assertTrue(parser.getExtendedCFCs().containsKey("base"));
        // The hint is the text of the doc comment, "People.", with the comment markers and leading
        // " * " gone.
        assertEquals("People.", component.getAttributeValue("hint"));
        assertEquals(2, Pages.find(component, ASTcfproperty.class).size());
        // accessors=true: each property gives a getter and a setter
        assertTrue(parser.getUDFs().keySet().containsAll(List.of("init", "total", "getName", "setAge")));

        ASTcffunction init = parser.getUDFs().get("init");
        assertEquals("public", init.getAccessModifier());
        // Each entry is "name type required". init(required string name, numeric age = 0)
        // therefore gives "name string true" and "age numeric false"; an argument without required
        // reads as false.
        assertEquals(List.of("name string true", "age numeric false"), arguments(init));

        ASTcffunction total = parser.getUDFs().get("total");
        assertEquals("numeric", total.getReturnType());
        assertEquals(List.of("items array true", "label string false"), arguments(total));
        // The two results are total itself and the closure add, with the closure second.
        List<ASTcffunction> functions = Pages.find(total, ASTcffunction.class);
        assertEquals(2, functions.size());
        assertTrue(functions.get(1).isClosure());
        // for (var item in items) is parsed as a STRUCT_LOOP statement, and its collection
        // attribute is a reference to items.
        ASTcfscriptStatement loop = Pages.find(total, ASTcfscriptStatement.class).stream()
                .filter(s -> s.getStatementType() == ASTcfscriptStatement.STRUCT_LOOP).findFirst().get();
        assertEquals("items", ((ASTsimpleVariableReference) loop.getNamedAttribute("collection")).getVariableName());
        ASTcftry tryNode = Pages.find(loop, ASTcftry.class).get(0);
        // The one catch (any e) block.
        assertEquals(1, tryNode.getCatchBlocks().size());
    }

    private static List<String> arguments(ASTcffunction function) {
        List<String> arguments = new ArrayList<>();
        for (ASTcfargument argument : function.getParameterdefinition().getArguments()) {
            arguments.add(argument.getArgumentName() + " " + argument.getArgumentType() + " "
                    + argument.getAttributeValue("required"));
        }
        return arguments;
    }

    @Test
    void interfaceIsToldFromComponent() {
        // Both strings are ASCII, so the default charset of getBytes does not affect the bytes.
        assertTrue(CFMLDOMManager.isInterface(new ByteArrayInputStream("interface {\n\tfunction f();\n}\n".getBytes())));
        assertFalse(CFMLDOMManager.isInterface(new ByteArrayInputStream("component {\n\tfunction f() {}\n}\n".getBytes())));
    }

    @Test
    void brokenStatementGivesOneErrorAndTheNextFunctionsParse() throws Exception {
        String page = "component {\n\tfunction a() {\n\t\tx = ;\n\t}\n\tfunction b() {\n\t\treturn 1;\n\t}\n}\n";
        CFMLParserBase parser = Pages.build(page).getParser();
        List<ErrorInfo> errors = parser.getParserErrors();
        assertEquals(1, errors.size());
        assertEquals(3, errors.get(0).getErrorLineNum());
        // Sorted so that the check does not depend on the key order of getUDFs; b is still found,
        // so parsing went on past the error in a.
        assertEquals(List.of("a", "b"), parser.getUDFs().keySet().stream().sorted().toList());
    }

    @Test
    void destructuringAndTagsCalledAsFunctions() throws Exception {
        // "var [a, b = 2, ...rest] = s" is a local array destructuring with a rest element, and
        // "{x, y: z} = s" is an object destructuring. writeDump is called with two positional
        // arguments.
        String page = "component {\n\tfunction f(s) {\n\t\tvar [a, b = 2, ...rest] = s;\n\t\t{x, y: z} = s;\n"
                + "\t\twriteDump(s, true);\n\t}\n}\n";
        CFMLParserBase parser = Pages.build(page).getParser();
        assertEquals(List.of(), parser.getParserErrors());
        ASTArrayDestructuring array = Pages.find(parser.getStartNode(), ASTArrayDestructuring.class).get(0);
        assertTrue(array.isLocal() && array.isHasRestOp());
        // Two elements, a and b; the rest element is not among them.
        assertEquals(2, array.getElements().size());
        assertEquals(2, Pages.find(parser.getStartNode(), ASTObjectDestructuring.class).get(0).getElements().size());
        // positional arguments take the names of cfdump's attributes
        ASTcftag dump = Pages.find(parser.getUDFs().get("f"), ASTcftag.class).get(0);
        // The call becomes a cftag node named cfdump, and its second positional argument, true,
        // lands in expand.
        assertEquals("cfdump", dump.getTagName());
        assertEquals("true", dump.getAttributeValue("expand"));
    }
}
