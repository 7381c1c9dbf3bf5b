/*
 * Float-number node whose jjtAccept passes this and data to visit(ASTfloatNumber, Object) and
 * returns that method's result.
 */
package com.adobe.editor.css.parser.generated;

public
class ASTfloatNumber extends SimpleNode {
  public ASTfloatNumber(int id) {
    super(id);
  }

  public ASTfloatNumber(CSSParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(CSSParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
