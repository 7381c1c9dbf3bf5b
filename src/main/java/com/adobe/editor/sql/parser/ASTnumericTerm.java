/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASTnumericTerm and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASTnumericTerm extends SimpleNode {
  public ASTnumericTerm(int id) {
    super(id);
  }

  public ASTnumericTerm(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
