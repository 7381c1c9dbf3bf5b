/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASTtableList and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASTtableList extends SimpleNode {
  public ASTtableList(int id) {
    super(id);
  }

  public ASTtableList(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
