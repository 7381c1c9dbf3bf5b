/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASTorderByList and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASTorderByList extends SimpleNode {
  public ASTorderByList(int id) {
    super(id);
  }

  public ASTorderByList(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
