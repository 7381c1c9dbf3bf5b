/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASTconditionPrimary and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASTconditionPrimary extends SimpleNode {
  public ASTconditionPrimary(int id) {
    super(id);
  }

  public ASTconditionPrimary(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
