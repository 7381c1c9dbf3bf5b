/*
 * Start node, matching the name at index 0 of jjtNodeName, whose constructors defer to SimpleNode
 * and whose jjtAccept selects visit(ASTStart, Object) and returns the visitor's value.
 */
package com.adobe.editor.css.parser.generated;

public
class ASTStart extends SimpleNode {
    public ASTStart(int id) {
            super(id);
          }

          public ASTStart(CSSParser p, int id) {
            super(p, id);
          }


          /** Accept the visitor. **/
          public Object jjtAccept(CSSParserVisitor visitor, Object data) {
            return visitor.visit(this, data);
          }
}
