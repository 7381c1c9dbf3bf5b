/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASTconditionTerm and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASTconditionTerm extends SimpleNode {
  public ASTconditionTerm(int id) {
    super(id);
  }

  public ASTconditionTerm(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
