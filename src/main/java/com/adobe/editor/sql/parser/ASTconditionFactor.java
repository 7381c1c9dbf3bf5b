/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASTconditionFactor and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASTconditionFactor extends SimpleNode {
  public ASTconditionFactor(int id) {
    super(id);
  }

  public ASTconditionFactor(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
