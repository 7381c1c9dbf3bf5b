/*
 * Media-statement node whose jjtAccept passes this so that visit(ASTmediaStmt, Object) is chosen,
 * and returns its result.
 */
package com.adobe.editor.css.parser.generated;

public
class ASTmediaStmt extends SimpleNode {
  public ASTmediaStmt(int id) {
    super(id);
  }

  public ASTmediaStmt(CSSParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(CSSParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
