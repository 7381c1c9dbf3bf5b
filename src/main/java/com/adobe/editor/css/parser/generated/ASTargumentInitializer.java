/*
 * Argument-initializer node that adds no state beyond SimpleNode, with jjtAccept dispatching to
 * visit(ASTargumentInitializer, Object) and passing data through untouched.
 */
package com.adobe.editor.css.parser.generated;

public
class ASTargumentInitializer extends SimpleNode {
  public ASTargumentInitializer(int id) {
    super(id);
  }

  public ASTargumentInitializer(CSSParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(CSSParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
