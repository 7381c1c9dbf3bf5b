/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASTnumericExpr and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASTnumericExpr extends SimpleNode {
  public ASTnumericExpr(int id) {
    super(id);
  }

  public ASTnumericExpr(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
