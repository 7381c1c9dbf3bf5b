/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASTinCondition and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASTinCondition extends SimpleNode {
  public ASTinCondition(int id) {
    super(id);
  }

  public ASTinCondition(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
