/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASTcastTypeIdentifier and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASTcastTypeIdentifier extends SimpleNode {
  public ASTcastTypeIdentifier(int id) {
    super(id);
  }

  public ASTcastTypeIdentifier(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
