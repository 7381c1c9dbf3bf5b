/*
 * Integer node with no fields of its own, whose jjtAccept forwards to the visitor's
 * visit(ASTInteger, Object) overload.
 */
package com.adobe.editor.css.parser.generated;

public
class ASTInteger extends SimpleNode {
  public ASTInteger(int id) {
    super(id);
  }

  public ASTInteger(CSSParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(CSSParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
