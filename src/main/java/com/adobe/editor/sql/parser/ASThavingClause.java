/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASThavingClause and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASThavingClause extends SimpleNode {
  public ASThavingClause(int id) {
    super(id);
  }

  public ASThavingClause(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
