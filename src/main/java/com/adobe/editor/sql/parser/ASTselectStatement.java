/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASTselectStatement and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASTselectStatement extends SimpleNode {
  public ASTselectStatement(int id) {
    super(id);
  }

  public ASTselectStatement(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
