/*
 * Holds a tag's attributes as child nodes and can copy them into a map.
 */
package com.adobe.editor.cfml.parser.generated;

import java.util.Map;

public class ASTexprlist extends SimpleNode implements CodeAssistEnabled {
    public ASTexprlist(int id) {
        super(id);
    }

    public ASTexprlist(CFMLParser p, int id) {
        super(p, id);
    }

    // adds every tag attribute child to the given map
    void populateMap(Map scope) throws ParseException {
        // A null children array adds nothing, and children that are not attributes are skipped.
        // Each ASTtagAttribute adds itself through appendAttribute; a ParseException from it ends
        // the loop.
        for (int i = 0; children != null && i < children.length; i++) {
            if (children[i] instanceof ASTtagAttribute) {
                ASTtagAttribute n = (ASTtagAttribute) children[i];
                n.appendAttribute(scope);
            }
        }
    }

}
