/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASTnumericPrimary and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASTnumericPrimary extends SimpleNode {
  public ASTnumericPrimary(int id) {
    super(id);
  }

  public ASTnumericPrimary(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
