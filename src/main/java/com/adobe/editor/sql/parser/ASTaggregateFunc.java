/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASTaggregateFunc and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASTaggregateFunc extends SimpleNode {
  public ASTaggregateFunc(int id) {
    super(id);
  }

  public ASTaggregateFunc(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
