/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASTtableName and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASTtableName extends SimpleNode {
  public ASTtableName(int id) {
    super(id);
  }

  public ASTtableName(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
