/*
 * Function-argument node that holds no extra state, with jjtAccept forwarding to the visitor's
 * visit(ASTfunctionArg, Object) overload.
 */
package com.adobe.editor.css.parser.generated;

public
class ASTfunctionArg extends SimpleNode {
  public ASTfunctionArg(int id) {
    super(id);
  }

  public ASTfunctionArg(CSSParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(CSSParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
