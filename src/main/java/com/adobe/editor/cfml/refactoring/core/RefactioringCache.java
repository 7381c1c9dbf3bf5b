/*
 * Keeps one eagerly created instance of itself, returned by getInstance, with a private map from
 * strings to parser nodes that no method here uses.
 */
package com.adobe.editor.cfml.refactoring.core;

import com.adobe.editor.cfml.parser.generated.Node;

import java.util.HashMap;

public class RefactioringCache {

    private static RefactioringCache refactorCache = new RefactioringCache();
    private HashMap<String, Node> map = new HashMap<String, Node>();

    private RefactioringCache() {
    }

    public RefactioringCache getInstance() {
        return refactorCache;
    }
}
