package com.adobe.editor.cfml.parser.generated;

import java.util.ArrayList;
import java.util.List;

/**
 * The node stack of the CFML parser. Besides the calls of the generated parser, the parser base
 * peeks into the stack: peekNode() gives null on an empty stack, peekNode(depth) counts from the
 * top and throws ArrayIndexOutOfBoundsException past the bottom, and popNode(true) pops without
 * ever closing the scope of the node being built.
 */
public class JJTCFMLParserState
{
    /**
     * nodes holds the stack with the top last; sp always equals its size, since every push, pop
     * and reset changes both.
     */
    private List<Node> nodes;
    /**
     * One saved mark per open node scope: the mk of the enclosing scope, restored when this scope
     * closes or is popped through.
     */
    private List<Integer> marks;

    /** number of nodes on stack */
    private int sp;
    /** current mark */
    private int mk;
    private boolean node_created;

    public JJTCFMLParserState()
    {
        nodes = new ArrayList<Node>();
        marks = new ArrayList<Integer>();
        sp = 0;
        mk = 0;
    }

    /**
     * Determines whether the current node was actually closed and pushed.
     */
    public boolean nodeCreated()
    {
        return node_created;
    }

    /** Call this to reinitialize the node stack. */
    public void reset()
    {
        nodes.clear();
        marks.clear();
        sp = 0;
        mk = 0;
    }

    /** Returns the root node of the AST, the bottom of the stack. */
    public Node rootNode()
    {
        return nodes.get(0);
    }

    public void pushNode(Node n)
    {
        nodes.add(n);
        ++sp;
    }

    /** Pops the top node; the scope of the current node ends when its mark is passed. */
    public Node popNode()
    {
        // Popping below the mark leaves the current scope, so the enclosing mark comes back: with
        // mk 3 and sp 3, the pop gives sp 2 and restores the saved mark.
        if (--sp < mk) {
            mk = marks.remove(marks.size() - 1);
        }
        return nodes.remove(nodes.size() - 1);
    }

    /**
     * popNode(false) is popNode(); popNode(true) pops the top node and leaves the marks as they
     * are, so a node popped to be rebuilt never ends the scope it was pushed in.
     */
    public Node popNode(boolean keepMarks)
    {
        if (!keepMarks) {
            return popNode();
        }
        --sp;
        return nodes.remove(nodes.size() - 1);
    }

    /** Returns the top node, or null on an empty stack. */
    public Node peekNode()
    {
        if (nodes.isEmpty()) {
            return null;
        }
        return nodes.get(nodes.size() - 1);
    }

    /** Returns the node depth places below the top; past the bottom it throws. */
    public Node peekNode(int depth)
    {
        // With 5 nodes, depth 0 is index 4 and depth 4 the root; depth 5 gives index -1 and
        // throws.
        int i = nodes.size() - 1 - depth;
        if (i < 0) {
            throw new ArrayIndexOutOfBoundsException(i);
        }
        return nodes.get(i);
    }

    /** Returns the number of children on the stack in the current node scope. */
    public int nodeArity()
    {
        return sp - mk;
    }

    public void clearNodeScope(Node n)
    {
        while (sp > mk) {
            popNode();
        }
        mk = marks.remove(marks.size() - 1);
    }

    public void openNodeScope(Node n)
    {
        // The new scope starts at the current height, so its children are exactly the nodes pushed
        // from here on.
        marks.add(mk);
        mk = sp;
        n.jjtOpen();
    }

    /**
     * A definite node is constructed from a specified number of children. That number of nodes
     * are popped from the stack and made the children of the definite node. Then the definite
     * node is pushed on to the stack.
     */
    public void closeNodeScope(Node n, int num)
    {
        mk = marks.remove(marks.size() - 1);
        // The top of the stack is the last child, so children are added from index num-1 down to
        // 0.
        while (num-- > 0) {
            Node c = popNode();
            c.jjtSetParent(n);
            n.jjtAddChild(c, num);
        }
        n.jjtClose();
        pushNode(n);
        node_created = true;
    }

    /**
     * A conditional node is constructed if its condition is true. All the nodes that have been
     * pushed since the node was opened are made children of the conditional node, which is then
     * pushed on to the stack. If the condition is false the node is not constructed and they are
     * left on the stack.
     */
    public void closeNodeScope(Node n, boolean condition)
    {
        if (condition) {
            // Arity is taken before the mark is restored, since it is measured from this scope's
            // mark.
            int a = nodeArity();
            mk = marks.remove(marks.size() - 1);
            while (a-- > 0) {
                Node c = popNode();
                c.jjtSetParent(n);
                n.jjtAddChild(c, a);
            }
            n.jjtClose();
            pushNode(n);
            node_created = true;
        } else {
            // The children stay on the stack and now count in the enclosing scope.
            mk = marks.remove(marks.size() - 1);
            node_created = false;
        }
    }
}
