/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASTconditionTest and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASTconditionTest extends SimpleNode {
  public ASTconditionTest(int id) {
    super(id);
  }

  public ASTconditionTest(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
