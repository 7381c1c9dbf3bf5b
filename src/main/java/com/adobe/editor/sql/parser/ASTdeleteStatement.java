/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASTdeleteStatement and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASTdeleteStatement extends SimpleNode {
  public ASTdeleteStatement(int id) {
    super(id);
  }

  public ASTdeleteStatement(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
