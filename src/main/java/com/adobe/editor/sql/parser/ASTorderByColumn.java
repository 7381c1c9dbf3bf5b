/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASTorderByColumn and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASTorderByColumn extends SimpleNode {
  public ASTorderByColumn(int id) {
    super(id);
  }

  public ASTorderByColumn(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
