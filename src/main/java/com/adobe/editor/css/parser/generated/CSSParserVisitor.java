/*
 * Declares one visit overload per node class plus a SimpleNode fallback, so each node's jjtAccept
 * can pass this and have Java pick the handler statically. An implementer returns any Object and
 * receives the same data argument that was given to jjtAccept. Adding a node kind needs a new
 * overload here, and every implementer must then supply it.
 */
package com.adobe.editor.css.parser.generated;

public interface CSSParserVisitor
{
  /**
   * Overload resolution picks this method only when the argument's static type is SimpleNode, for
   * example a child fetched as SimpleNode and passed directly to visit rather than through its own
   * jjtAccept.
   */
  public Object visit(SimpleNode node, Object data);

  /**
   * Each AST class's jjtAccept reaches its own overload, as here for ASTStart, because this has
   * the subclass's static type at the call.
   */
  public Object visit(ASTStart node, Object data);

  public Object visit(ASTCSSDefinitionBlock node, Object data);

  public Object visit(ASTCSSStyleDeclaration node, Object data);

  public Object visit(ASTCSSSelector node, Object data);

  public Object visit(ASTNameValueSelector node, Object data);

  public Object visit(ASTCSSSelectorList node, Object data);

  public Object visit(ASTIdentifier node, Object data);

  public Object visit(ASTInteger node, Object data);

  public Object visit(ASTimportStmt node, Object data);

  public Object visit(ASTcharSetStmt node, Object data);

  public Object visit(ASTlessVarDelaration node, Object data);

  public Object visit(ASTotherAtStmt node, Object data);

  public Object visit(ASTmediaStmt node, Object data);

  public Object visit(ASTmediaQueries node, Object data);

  public Object visit(ASTmediaQuery node, Object data);

  public Object visit(ASTmediaQueryExpression node, Object data);

  public Object visit(ASTmediaType node, Object data);

  public Object visit(ASTpropertyName node, Object data);

  public Object visit(ASTpropertyValues node, Object data);

  public Object visit(ASTpropertyValue node, Object data);

  public Object visit(ASTfunctionCall node, Object data);

  public Object visit(ASTfunctionArg node, Object data);

  public Object visit(ASTcolorValue node, Object data);

  public Object visit(ASTargumentInitializer node, Object data);

  public Object visit(ASTfloatNumber node, Object data);

  public Object visit(ASTurl node, Object data);

  public Object visit(ASTString node, Object data);

  /**
   * The overload for ASTerror_skipto nodes, which every implementer must handle like any other
   * node kind.
   */
  public Object visit(ASTerror_skipto node, Object data);

}
