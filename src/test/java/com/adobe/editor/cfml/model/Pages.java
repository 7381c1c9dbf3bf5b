package com.adobe.editor.cfml.model;

import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.preferences.PreferencesManager;
import com.adobe.ide.coldfusion.dictionary.DictionaryManager;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Parses pages as the server does after its start and initialize request. */
final class Pages {

    /**
     * Set only at the end of start, so a start that throws is tried again on the next call.
     */
    private static boolean started;

    private Pages() {
    }

    static synchronized void start() throws IOException {
        if (started) {
            return;
        }
        DictionaryManager.initDictionaries();
        PreferencesManager.getInstance();
        // the profile the test server starts with: preferences are one per program
        PreferencesManager.setActivePreferences(Map.of("profile", Map.of("name", "default",
                "location", Paths.get("src/test/resources/profile").toAbsolutePath().toString())));
        started = true;
    }

    /** The model of a page, built as on didOpen. */
    static CFMLDOMManager build(String page) throws IOException {
        start();
        CFMLDOMManager manager = new CFMLDOMManager();
        // The count of lines is passed with the text, e.g. 11 for the tag page. A false result
        // throws, so no test goes on with a model that was not built.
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

    /**
     * Null nodes and missing child arrays or maps are skipped. A matching node is added before its
     * own descendants.
     */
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
        // The end offset is inclusive, hence the +1.
        return page.substring(node.getActualStartToken().getActualStartColumnOffset(),
                node.getActualEndToken().getActualEndColumnOffset() + 1);
    }
}
