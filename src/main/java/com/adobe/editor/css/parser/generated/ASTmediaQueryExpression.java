/*
 * Media-query-expression node whose constructors forward to SimpleNode, with jjtAccept returning
 * the result of the visitor's visit(ASTmediaQueryExpression, Object) overload.
 */
package com.adobe.editor.css.parser.generated;

public
class ASTmediaQueryExpression extends SimpleNode {
  public ASTmediaQueryExpression(int id) {
    super(id);
  }

  public ASTmediaQueryExpression(CSSParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(CSSParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
