/*
 * Parse tree node with no state or behaviour beyond SimpleNode.
 */
package com.adobe.editor.cfml.parser.generated;

public class ASTelidedText extends SimpleNode {
    public ASTelidedText(int id) {
        super(id);
    }

    public ASTelidedText(CFMLParser p, int id) {
        super(p, id);
    }

}
