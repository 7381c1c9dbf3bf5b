/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASTsqlStatement and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASTsqlStatement extends SimpleNode {
  public ASTsqlStatement(int id) {
    super(id);
  }

  public ASTsqlStatement(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
