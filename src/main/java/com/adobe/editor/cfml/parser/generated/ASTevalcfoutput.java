/*
 * Parse tree node that adds only the CodeAssistEnabled marker to SimpleNode.
 */
package com.adobe.editor.cfml.parser.generated;

public class ASTevalcfoutput extends SimpleNode implements CodeAssistEnabled {
    public ASTevalcfoutput(int id) {
        super(id);
    }

    public ASTevalcfoutput(CFMLParser p, int id) {
        super(p, id);
    }

}
