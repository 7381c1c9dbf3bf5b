/*
 * Holds the map from Rhino nodes to their JSASTNode wrappers, shared by the parser elements
 * created for one parse result.
 */
package com.adobe.editor.js.model;

import java.util.Iterator;
import java.util.Map;

import org.mozilla.javascript.Node;

public class JSParserResultData {
    private Map<Node,JSASTNode> astNodesMap = null ;
    
    public JSParserResultData(Map<Node,JSASTNode> astNodesMap) {
        setAstNodesMap(astNodesMap);
    }
    
    public Map<Node,JSASTNode> getAstNodesMap() {
        return astNodesMap;
    }
    
    public void setAstNodesMap(Map<Node,JSASTNode> astNodesMap) {
        this.astNodesMap = astNodesMap;
    }
    
    /**
     * Disposes each mapped JSASTNode, clears the map, then drops it; getAstNodesMap returns null
     * afterwards.
     */
    public void dispose() {

        if (astNodesMap != null) {
            for (Iterator<JSASTNode> iterator = astNodesMap.values().iterator(); iterator.hasNext();) {
                JSASTNode node = iterator.next();
                node.dispose();
            }
            astNodesMap.clear();
        }

        astNodesMap = null;
    }
    
}
