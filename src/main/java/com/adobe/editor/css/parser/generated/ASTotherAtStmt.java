/*
 * Node for other at-statements, with jjtAccept calling visit(ASTotherAtStmt, Object) and handing
 * back the visitor's return value.
 */
package com.adobe.editor.css.parser.generated;

public
class ASTotherAtStmt extends SimpleNode {
  public ASTotherAtStmt(int id) {
    super(id);
  }

  public ASTotherAtStmt(CSSParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(CSSParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
