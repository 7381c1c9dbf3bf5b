package com.adobe.editor.cfml.parser.generated;

import java.io.Serializable;

/**
 * A node of the parse tree. The parse index that holds the tree is written to disk, so nodes are
 * serializable. The default methods are overridden by the expression and destructuring nodes.
 */
public interface Node extends Serializable
{
    /** Called after the node has been made the current node. */
    public void jjtOpen();

    /** Called after all the child nodes have been added. */
    public void jjtClose();

    /**
     * closeNodeScope sets each child's parent before adding the child.
     */
    public void jjtSetParent(Node n);

    public Node jjtGetParent();

    /** Adds the node as the i-th child of this node. */
    public void jjtAddChild(Node n, int i);

    public Node jjtGetChild(int i);

    public int jjtGetNumChildren();

    /**
     * These defaults give no initializer, ignore a new one, and report not static.
     */
    default Node getExprInitializer()
    {
        return null;
    }

    default void setExprInitializerNode(Node exprInitializerNode)
    {
    }

    default boolean isStatic()
    {
        return false;
    }
}
