/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASTconditionExpr and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASTconditionExpr extends SimpleNode {
  public ASTconditionExpr(int id) {
    super(id);
  }

  public ASTconditionExpr(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
