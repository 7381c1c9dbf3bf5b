/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASTstringTerm and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASTstringTerm extends SimpleNode {
  public ASTstringTerm(int id) {
    super(id);
  }

  public ASTstringTerm(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
