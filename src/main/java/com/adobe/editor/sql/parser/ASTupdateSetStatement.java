/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASTupdateSetStatement and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASTupdateSetStatement extends SimpleNode {
  public ASTupdateSetStatement(int id) {
    super(id);
  }

  public ASTupdateSetStatement(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
