/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASTexpressionList and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASTexpressionList extends SimpleNode {
  public ASTexpressionList(int id) {
    super(id);
  }

  public ASTexpressionList(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
