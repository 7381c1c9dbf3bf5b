/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASTlikeCondition and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASTlikeCondition extends SimpleNode {
  public ASTlikeCondition(int id) {
    super(id);
  }

  public ASTlikeCondition(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
