/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASTselectExpr and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASTselectExpr extends SimpleNode {
  public ASTselectExpr(int id) {
    super(id);
  }

  public ASTselectExpr(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
