package com.adobe.editor.cfml.model;

import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.preferences.PreferencesManager;
import com.adobe.ide.coldfusion.dictionary.DictionaryManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Parses pages as the server does after its start and initialize request. */
final class Pages {

    private static boolean started;

    private Pages() {
    }

    static synchronized void start() throws IOException {
        if (started) {
            return;
        }
        DictionaryManager.initDictionaries();
        Path dir = Files.createTempDirectory("profile");
        StringBuilder settings = new StringBuilder();
        for (String id : new String[] {"tagcase", "attributecase", "tabsize", "tabpolicy", "maxatributesperline",
                "maxcolumnwidth", "bracespositioncomponentdeclaration", "bracespositionelseblock",
                "bracespositionfunctiondeclaration", "bracespositionifblock", "bracespositionswitchblock",
                "bracespositiontryblock"}) {
            settings.append("<setting id=\"com.adobe.ide.editor.cfml.formatting.").append(id).append("\" value=\"")
                    .append(id.equals("tabsize") ? 4 : id.equals("maxcolumnwidth") ? 120 : 0).append("\"/>");
        }
        Files.writeString(dir.resolve("default.xml"), "<profile name=\"default\"><codeassist dictionaryversion=\"ColdFusion2021\">"
                + "<autoactivation enabled=\"true\" delay=\"200\"/></codeassist><syntaxchecking enablesyntaxchecking=\"true\" "
                + "enablequickfix=\"true\" erroronsaveonly=\"false\"/><outline showalltags=\"true\"/><formatting>" + settings
                + "</formatting></profile>");
        PreferencesManager.getInstance();
        PreferencesManager.setActivePreferences(Map.of("profile", Map.of("name", "default", "location", dir.toString())));
        started = true;
    }

    /** The model of a page, built as on didOpen. */
    static CFMLDOMManager build(String page) throws IOException {
        start();
        CFMLDOMManager manager = new CFMLDOMManager();
        if (!manager.buildCFMLDOM(page, (int) page.lines().count(), false)) {
            throw new IllegalStateException("the DOM was not built");
        }
        return manager;
    }

    /** The nodes of a class in the tree, children before named children, in tree order. */
    static <N extends SimpleNode> List<N> find(SimpleNode node, Class<N> type) {
        List<N> found = new ArrayList<>();
        collect(node, type, found);
        return found;
    }

    private static <N extends SimpleNode> void collect(SimpleNode node, Class<N> type, List<N> found) {
        if (node == null) {
            return;
        }
        if (type.isInstance(node)) {
            found.add(type.cast(node));
        }
        if (node.getChildren() != null) {
            for (SimpleNode child : node.getChildren()) {
                collect(child, type, found);
            }
        }
        if (node.getNamedChildren() != null) {
            for (SimpleNode child : node.getNamedChildren().values()) {
                collect(child, type, found);
            }
        }
    }

    /** The page text from a node's start token to its end token. */
    static String text(String page, SimpleNode node) {
        return page.substring(node.getActualStartToken().getActualStartColumnOffset(),
                node.getActualEndToken().getActualEndColumnOffset() + 1);
    }
}
