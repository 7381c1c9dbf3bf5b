/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASTnullCondition and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASTnullCondition extends SimpleNode {
  public ASTnullCondition(int id) {
    super(id);
  }

  public ASTnullCondition(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
