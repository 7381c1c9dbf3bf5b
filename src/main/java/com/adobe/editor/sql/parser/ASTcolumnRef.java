/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASTcolumnRef and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASTcolumnRef extends SimpleNode {
  public ASTcolumnRef(int id) {
    super(id);
  }

  public ASTcolumnRef(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
