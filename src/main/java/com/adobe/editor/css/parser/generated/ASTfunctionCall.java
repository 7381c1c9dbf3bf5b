/*
 * Function-call node whose constructors pass the id, and optionally the parser, to SimpleNode,
 * while jjtAccept selects visit(ASTfunctionCall, Object).
 */
package com.adobe.editor.css.parser.generated;

public
class ASTfunctionCall extends SimpleNode {
  public ASTfunctionCall(int id) {
    super(id);
  }

  public ASTfunctionCall(CSSParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(CSSParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
