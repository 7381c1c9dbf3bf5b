/*
 * Tree node for a CSS definition block, whose jjtAccept passes itself so the visitor's
 * visit(ASTCSSDefinitionBlock, Object) overload runs and its result is returned.
 */
package com.adobe.editor.css.parser.generated;

public
class ASTCSSDefinitionBlock extends SimpleNode {
  public ASTCSSDefinitionBlock(int id) {
    super(id);
  }

  public ASTCSSDefinitionBlock(CSSParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(CSSParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
