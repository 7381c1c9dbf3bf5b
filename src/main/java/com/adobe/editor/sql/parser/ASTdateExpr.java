/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASTdateExpr and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASTdateExpr extends SimpleNode {
  public ASTdateExpr(int id) {
    super(id);
  }

  public ASTdateExpr(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
