/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASTstringExpr and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASTstringExpr extends SimpleNode {
  public ASTstringExpr(int id) {
    super(id);
  }

  public ASTstringExpr(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
