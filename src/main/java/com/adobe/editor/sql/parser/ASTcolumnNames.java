/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASTcolumnNames and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASTcolumnNames extends SimpleNode {
  public ASTcolumnNames(int id) {
    super(id);
  }

  public ASTcolumnNames(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
