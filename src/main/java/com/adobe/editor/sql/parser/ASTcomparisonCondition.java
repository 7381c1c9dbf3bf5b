/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASTcomparisonCondition and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASTcomparisonCondition extends SimpleNode {
  public ASTcomparisonCondition(int id) {
    super(id);
  }

  public ASTcomparisonCondition(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
