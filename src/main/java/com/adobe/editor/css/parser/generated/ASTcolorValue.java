/*
 * Color-value node whose constructors forward to SimpleNode, with jjtAccept returning the result
 * of visit(ASTcolorValue, Object).
 */
package com.adobe.editor.css.parser.generated;

public
class ASTcolorValue extends SimpleNode {
  public ASTcolorValue(int id) {
    super(id);
  }

  public ASTcolorValue(CSSParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(CSSParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
