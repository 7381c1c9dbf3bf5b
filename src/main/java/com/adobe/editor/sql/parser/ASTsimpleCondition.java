/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASTsimpleCondition and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASTsimpleCondition extends SimpleNode {
  public ASTsimpleCondition(int id) {
    super(id);
  }

  public ASTsimpleCondition(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
