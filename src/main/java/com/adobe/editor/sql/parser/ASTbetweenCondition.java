/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASTbetweenCondition and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASTbetweenCondition extends SimpleNode {
  public ASTbetweenCondition(int id) {
    super(id);
  }

  public ASTbetweenCondition(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
