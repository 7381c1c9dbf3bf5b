/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASTcomparisonOperator and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASTcomparisonOperator extends SimpleNode {
  public ASTcomparisonOperator(int id) {
    super(id);
  }

  public ASTcomparisonOperator(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
