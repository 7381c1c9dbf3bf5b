/*
 * Charset-statement node whose jjtAccept resolves at compile time to the visitor's
 * visit(ASTcharSetStmt, Object) overload.
 */
package com.adobe.editor.css.parser.generated;

public
class ASTcharSetStmt extends SimpleNode {
  public ASTcharSetStmt(int id) {
    super(id);
  }

  public ASTcharSetStmt(CSSParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(CSSParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
