/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASTupdateStatement and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASTupdateStatement extends SimpleNode {
  public ASTupdateStatement(int id) {
    super(id);
  }

  public ASTupdateStatement(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
