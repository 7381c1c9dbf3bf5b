/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASTfromClause and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASTfromClause extends SimpleNode {
  public ASTfromClause(int id) {
    super(id);
  }

  public ASTfromClause(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
