/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASTcolumnName and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASTcolumnName extends SimpleNode {
  public ASTcolumnName(int id) {
    super(id);
  }

  public ASTcolumnName(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
