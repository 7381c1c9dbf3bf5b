/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASTgroupClause and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASTgroupClause extends SimpleNode {
  public ASTgroupClause(int id) {
    super(id);
  }

  public ASTgroupClause(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
