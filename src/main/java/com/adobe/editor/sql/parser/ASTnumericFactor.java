/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASTnumericFactor and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASTnumericFactor extends SimpleNode {
  public ASTnumericFactor(int id) {
    super(id);
  }

  public ASTnumericFactor(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
