package com.adobe.editor.cfml.parser.generated;

import com.adobe.editor.cfml.model.CFMLDOMUtils;
import com.adobe.editor.cfml.parser.ParserThreadLocal;
import com.adobe.editor.cfml.parser.Utils;
import com.adobe.editor.common.utils.CommonEditorUtils;
import com.adobe.ide.coldfusion.common.util.CaseInsensitiveHashtable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Base parse-tree node. Children live in a positional array that may hold null slots; named
 * attribute children are kept apart in a case-insensitive table and are not counted by
 * jjtGetNumChildren.
 */
public class SimpleNode implements Node, CFMLParserTreeConstants, Comparator<SimpleNode>
{
    protected Node parent;

    protected SimpleNode[] children;

    protected int id;

    protected transient CFMLParserBase parser;

    /**
     * token where this node started.
     */
    private Token startToken;

    /**
     * token where this node ended.
     */
    private Token endToken;

    /**
     * Created lazily by setNamedAttribute, so it stays null until the first named attribute is
     * set; callers of getNamedChildren must handle null.
     */
    private CaseInsensitiveHashtable namedChildren;

    private Node defaultVal;

    protected ErrorNode errorNode = null;

    /*
     * counter used by the expression parsing algorithm to keep track of
     * situations where the parser errors out
     */
    private int errorCountAtNode = 0;

    /**
     * tag's closing token.
     */
    protected Token closingToken = null;

    /**
     * Reference to the AST node that form a function definition. This is used to
     * cache the node
     */
    ASTfunctionDefinition functionDef = null;

    /**
     * Flag to determine if the declaring function has been evaluted. We need
     * this flag as it is possible that the AST may not have a function
     * declaration defined or may get a null functionDef
     */
    private boolean functionDefEvaluated = false;

    /**
     * Node Comparator used during insert operations
     */
    private static NodeComparator nodeComparator = new NodeComparator();

    /*
     * This is a cached logical property that tells if the node
     * has a comment node as a child
     */
    private boolean nodeHasComment = false;

    /**
     * Child nodes that start before this node; they are reparented when the
     * parent of this node is closed.
     */
    ArrayList<SimpleNode> spannedNodes = new ArrayList<SimpleNode>();

    /*
     * This property is to ensure that every token is handled by the coloring
     * visitor once and only once. Since the AST is effectively a DAG, multiple
     * paths cause duplicate visits. This property is a flag to ensure that a
     * node is visited once visited
     */
    public boolean colorizerVisited = false;
    
    /**
     * These are tokens that determine the start and the end of a hash exppression #..#
     */
    private Token hashBeginToken = null;
    private Token hashEndToken = null;

    public SimpleNode(int id)
    {
        this.id = id;
    }

    public SimpleNode(CFMLParserBase p, int id)
    {
        this(id);
        parser = p;
    }

    public void jjtOpen()
    {
    }

    public void jjtClose()
    {
        // Spanned-node reparenting only happens while HTML end tokens are tracked; otherwise
        // closing a node leaves the tree as built.
        if (ParserThreadLocal.isTrackHTMLEndTokens())
        {
            final SimpleNode[] children = getChildren();
            if (children == null)
            {
                return;
            }
            for (int i = 0; i < children.length; i++)
            {
                if (children[i] != null)
                {
                    children[i].fixSpanningNodes();
                }
            }
        }
    }

    /**
     * Moves this node under any collected child that starts before it, then swaps that child into
     * this node's old place in the parent. The list is emptied afterwards so a second close does
     * not reparent again.
     */
    void fixSpanningNodes()
    {
        for (int i = 0; i < spannedNodes.size(); i++)
        {
            SimpleNode childNode = spannedNodes.get(i);
            // Both start tokens must be set here; a null actual start token on either side fails
            // in compareTo.
            if (childNode.getActualStartToken().compareTo(getActualStartToken()) < 0)
            {
                childNode.appendChildren(new SimpleNode[] { this });
                if (getParentNode() != null)
                {
                    getParentNode().removeChild(this);
                    getParentNode().appendChildren(new SimpleNode[] { childNode });
                }
                setParentNode(childNode);
            }
        }
        spannedNodes.removeAll(spannedNodes);
    }

    public void jjtSetParent(Node n)
    {
        parent = n;
    }

    public Node jjtGetParent()
    {
        return parent;
    }

    /**
     * Method to determine if a parent node can be the potential parent of a
     * child. This is determined based on a number of rules
     * 
     * @param childNode
     * @param parentNode
     * @return
     */
    public static boolean isValidParent(SimpleNode childNode, SimpleNode parentNode)
    {
        // Operator nodes accept any child regardless of position, so the column check below only
        // applies to other node types.
        if (parentNode instanceof ASToperator)
        {
            return true;
        }
        Token childStartToken = childNode.getActualStartToken();
        Token parentStartToken = parentNode.getActualStartToken();
        // Detect a case where parse tree construct is 'out of sync' with token
        // stream
        if (childStartToken != null && parentStartToken != null)
        {
            // Only the column offsets are compared, not lines, so a child on a later line but at a
            // smaller column is still rejected.
            if (childStartToken.getActualStartColumnOffset() < parentStartToken.getActualStartColumnOffset())
            {
                return false;
            }
        }

        return true;
    }

    public void jjtAddChild(Node n, int i)
    {
        // The comment flag is set before the spanned-node check, so it stays true even when the
        // comment is diverted and never stored in children.
        if (n instanceof ASTcfcomment)
        {
        	setHasCommentNode(true);
        }
        // Nodes with id 30 never collect spanned nodes; their children are always stored directly.
        if (ParserThreadLocal.isTrackHTMLEndTokens() && id != JJTSTART)
        {
            SimpleNode childNode = (SimpleNode) n;
            Token startToken = getActualStartToken();
            // A child that starts before this node is not stored yet; it is kept in spannedNodes
            // and handled when the parent closes.
            if (childNode.getActualStartToken() != null && childNode.getActualStartToken().compareTo(startToken) < 0)
            {
                boolean spannedNode = true;
                // Comment children of these node types are not treated as spanned nodes.
                if ((id == JJTCOMPONENT || id == JJTCFCOMPONENT) && childNode instanceof ASTcfcomment)
                {
                    spannedNode = false;
                } else if (this instanceof ASTcfscriptStatement)
                {
                    // For else, cfelse and cfelseif statements the early child goes back on the
                    // parser's node stack instead, and the method returns without setting its
                    // parent.
                    if (startToken.image.equalsIgnoreCase("else") || startToken.image.equalsIgnoreCase("cfelse") || startToken.image.equalsIgnoreCase("cfelseif"))
                    {
                        ((CFMLParser) this.getParser()).getParserState().pushNode(childNode);
                        return;
                    }
                }

                if (spannedNode)
                {
                    spannedNodes.add(childNode);
                    return;
                }
            }
        }

        // An occupied slot is never overwritten; the new child goes one past the end instead. With
        // three children and i = 1 taken, it lands at index 3.
        if (children != null && i < children.length)
        {
            if (children[i] != null)
            {
                i = children.length;
            }
        }
        if (children == null)
        {
            // The array grows to exactly i + 1, so a gap below i leaves null slots that readers
            // must skip.
            children = new SimpleNode[i + 1];
        } else
        {
            if (i >= children.length)
            {
                SimpleNode c[] = new SimpleNode[i + 1];
                System.arraycopy(children, 0, c, 0, children.length);
                children = c;
            }
        }
        children[i] = (SimpleNode) n;
        if (n != null)
        {
            n.jjtSetParent(this);
        }
    }

    public Node jjtGetChild(int i)
    {
        return children[i];
    }

    public int jjtGetNumChildren()
    {
        return (children == null) ? 0 : children.length;
    }

    /* You can override these two methods in subclasses of SimpleNode to
     customize the way the node appears when the tree is dumped.  If
     your output uses more than one line you should override
     toString(String), otherwise overriding toString() is probably all
     you need to do. */

    public String toString()
    {
        // Ids outside the node-name table print as an empty string instead of throwing.
        if (id < jjtNodeName.length)
        {
            return jjtNodeName[id];
        }
        return "";
    }

    public String toString(String prefix)
    {
        return prefix + toString();
    }

    /**
     * Override this method if you want to customize how the node dumps out its
     * children.
     */
    public void dump(String prefix)
    {
        if (this instanceof ASTcffunction)
        {
            System.out.println(toString(prefix) + ", Name = " + ((ASTcffunction) this).getFunctionName());
        } else
        {
            System.out.println(toString(prefix));
        }
        if (children != null)
        {
            for (int i = 0; i < children.length; ++i)
            {
                SimpleNode n = children[i];
                if (n != null)
                {
                    n.dump(prefix + " ");
                }
            }
        }
    }

    public void setStartToken(Token t)
    {
        startToken = t;
    }

    public Node getDefaultVal()
    {
        return defaultVal;
    }

    public void setDefaultVal(Node defaultVal)
    {
        this.defaultVal = defaultVal;
    }

    /**
     * Use to return wherever the start token was inherited. Use getActualStart
     * Token() to access the start token.
     * 
     * @return
     */
    public Token getStartToken()
    {
        // Walks up to the nearest ancestor with a start token and caches it here, so later calls
        // skip the walk. Throws when no ancestor has one.
        if (startToken == null)
        {
            SimpleNode parent = (SimpleNode) jjtGetParent();
            while (parent != null && parent.startToken == null)
            {
                parent = (SimpleNode) parent.jjtGetParent();
            }
            if (parent == null)
            {
                throw new CompilerInternalException(this);
            }
            startToken = parent.startToken;
        }
        return startToken;
    }

    /**
     * This method should be used in rare cases where you need to access the
     * actual start token and do not rely on the parse tree to access the token
     * for you. Use getStartToken instead.
     * 
     * @return
     */
    public Token getActualStartToken()
    {
        return startToken;
    }

    public void setEndToken(Token t)
    {
        if (t == null)
        {
            endToken = t;
            return;
        }
        // fix for some cases where the token is being set on the node such that
        // getActualStartToken returns a token that is not the first in the
        // sequence
        
        // In some cases, the start token might be null - for an error node for an
        // emtpy sting -> fun(AR, ); in this case, AR is the error token
        if (startToken != null && (startToken.getActualStartColumnOffset() > t.getActualStartColumnOffset()))
        {
            endToken = startToken;
            startToken = t;
        } else
        {
            endToken = t;
        }
    }

    public void setNamedAttribute(String key, Node value)
    {
        if (namedChildren == null)
        {
            namedChildren = new CaseInsensitiveHashtable();
        }
        // A null value removes the key, so setting null is how a named attribute is cleared.
        if (value != null)
        {
            namedChildren.put(key, value);
            value.jjtSetParent(this);
        } else
        {
            namedChildren.remove(key);
        }
    }

    /**
     * Accesor that returns the functionDefinition node in case this statement
     * is used to declare a function This method is different from
     * getEnclosingFunction as that returns any function in scope. This method
     * is only valid for one of: 1. cffunction 2. cfproperty
     * 
     * @return
     */
    public ASTfunctionDefinition getFunctionDef()
    {
        // The result, including null, is cached after the first call; later reparenting is not
        // reflected.
        if (functionDefEvaluated)
        {
            return functionDef;
        }
        Node node = jjtGetParent();
        // The visited map stops the walk if the parent links form a cycle; reaching ASTstart ends
        // the search with no function.
        final Map<Node, Node> processedNodes = new HashMap<Node, Node>();
        while (node != null && !processedNodes.containsKey(node))
        {
            processedNodes.put(node, node);
            if (node instanceof ASTfunctionDefinition)
            {
                functionDef = (ASTfunctionDefinition) node;
                break;
            } else if (node instanceof ASTstart)
            {
                functionDef = null;
                break;
            }
            node = node.jjtGetParent();
        }

        // We have hit a pathological case! Most often happens when we are
        // parsing a closing tag
        // We have to iterate through the parse tree to locate an ASTFunction
        // node that has already been collapsed
        if (functionDef == null && getParser() != null && getActualStartToken() != null)
        {
            SimpleNode tmpNode = CFMLDOMUtils.getNodeAtLocation(this.getParser(), getActualStartToken().getBeginLine(),
                    getActualStartToken().getBeginColumn(), ASTcffunction.class, null);

            try
            {
                // Any failure while comparing tokens is swallowed and leaves functionDef
                // unchanged, so lookup errors read as "no function".
                if (tmpNode != null && (tmpNode instanceof ASTfunctionDefinition)
                        && tmpNode.getClosingOrEndToken().compareTo(this.getClosingOrEndToken()) > 0)
                {
                    functionDef = (ASTfunctionDefinition) tmpNode;
                }
            } catch (Exception e)
            {
            }
        }

        functionDefEvaluated = true;
        return functionDef;
    }

    public Node getNamedAttribute(String key)
    {

        if (namedChildren == null)
        {
            return null;
        }
        return (Node) namedChildren.get(key);
    }

    /**
     * Method to return the error token of this node. The node is either an
     * error node itself or has the errorNode field set to a non-null value.
     * 
     * @return
     */
    public Token getErrorToken()
    {
        SimpleNode target = null;
        if (this instanceof ErrorNode)
        {
            target = this;
        } else if (getErrorNode() != null)
        {
            target = getErrorNode();
        }

        if (target == null)
        {
            return null;
        }

        Throwable thr = ((ErrorNode) target).getError();
        if (thr instanceof ParseException)
        {
            ParseException pe = (ParseException) thr;
            return pe._getErrorToken();
        } else
        {
            return null;
        }

    }

    public Token getEndToken()
    {
        // Like getStartToken, inherits and caches the nearest ancestor's end token, but throws
        // IllegalStateException when none exists.
        if (endToken == null)
        {
            SimpleNode parent = (SimpleNode) jjtGetParent();
            while (parent != null && parent.endToken == null)
            {
                parent = (SimpleNode) parent.jjtGetParent();
            }
            if (parent == null)
            {
                throw new IllegalStateException(
                        "no token or parent associated with this node: "
                                + this.getClass());
            }
            endToken = parent.endToken;
        }
        return endToken;
    }

    public Token getActualEndToken()
    {
        return endToken;
    }

    public boolean isErrorNode()
    {
        return errorNode != null;
    }

    public void setException(Throwable t)
    {
        // Each call replaces the error node, so only the latest error is kept, while the counter
        // records every call.
        errorNode = new ErrorNode((CFMLParser) parser, id);
        errorNode.setError(t);
        errorCountAtNode++;
    }

    public void clearError()
    {
        errorNode = null;
    }

    public SimpleNode getParentNode()
    {
        return (SimpleNode) parent;
    }

    public Hashtable<String, SimpleNode> getNamedChildren()
    {
        return namedChildren;
    }

    public SimpleNode[] getChildren()
    {
        return children;
    }

    public ErrorNode getErrorNode()
    {
        return errorNode;
    }

    /**
     * Removes only the first identical instance, compared by reference; the array is rebuilt only
     * when a match is found.
     */
    public boolean removeChild(SimpleNode childNode)
    {
        if (children == null)
        {
            return false;
        }
        final ArrayList<SimpleNode> tmpChildren = new ArrayList<SimpleNode>();
        boolean childFound = false;
        for (int i = 0; i < children.length; i++)
        {
            if (!childFound && children[i] == childNode)
            {
                childFound = true;
            } else
            {
                tmpChildren.add(children[i]);
            }
        }
        if (childFound)
        {
            children = new SimpleNode[tmpChildren.size()];
            for (int i = 0; i < tmpChildren.size(); i++)
            {
                children[i] = tmpChildren.get(i);
            }
        }
        return childFound;
    }

    public void appendChildren(SimpleNode[] childNodes)
    {
        if (childNodes == null)
        {
            return;
        }
        ArrayList<SimpleNode> tmpChildren = new ArrayList<SimpleNode>();
        if (children != null)
        {
            for (int i = 0; i < children.length; i++)
            {
                tmpChildren.add(children[i]);
            }
        }
        // Null entries in the input are dropped. The parent links of the appended nodes are not
        // changed here.
        for (int i = 0; i < childNodes.length; i++)
        {
            if (childNodes[i] != null)
            {
                tmpChildren.add(childNodes[i]);
            }
        }
        children = new SimpleNode[tmpChildren.size()];
        for (int i = 0; i < tmpChildren.size(); i++)
        {
            children[i] = tmpChildren.get(i);
        }
    }

    /**
     * Method to insert a node at the correct position in the child list. This
     * can become more of an issue for error nodes, since the error rule can
     * introduce an ASTempty which, if the error rule has a block of
     * declarations, statements and ASTempty will form the empty block. In cases
     * involving errors, additional novalidatenode and empty nodes are inserted
     * into the tree depending on the synchromization point. This method will
     * insert a child node at the correct lexical position of the parent.
     * 
     * @param childNode
     *            The child node whose location in the child list is to be
     *            determined
     */
    public void insertChildNode(SimpleNode childNode)
    {
        if (children == null)
        {
            children = new SimpleNode[1];
            children[0] = childNode;
            return;
        }

        final ArrayList<SimpleNode> tmpChildren = new ArrayList<SimpleNode>();
        boolean nodeInserted = false;
        for (int i = 0; i < children.length; i++)
        {
            // Inserts before the first child that starts at the same place or later, so it comes
            // ahead of equal positions. compare needs start tokens, which may be inherited, and
            // throws when none can be found.
            if (!nodeInserted
                    && childNode.compare(childNode, children[i]) <= 0)
            {
                tmpChildren.add(childNode);
                nodeInserted = true;
            }
            tmpChildren.add(children[i]);
        }
        if (!nodeInserted)
        {
            tmpChildren.add(childNode);
        }
        children = new SimpleNode[tmpChildren.size()];
        children = tmpChildren.toArray(children);
    }

    public Token getClosingToken()
    {
        return closingToken;
    }

    public void setClosingToken(Token closingToken)
    {
        this.closingToken = closingToken;
    }

    public void setParentNode(SimpleNode parentNode)
    {
        this.jjtSetParent(parentNode);
    }

    public Token getClosingOrEndToken()
    {
        Token endToken = getClosingToken();
        if (endToken == null)
        {
            endToken = getActualEndToken();
        }
        return endToken;
    }

    /**
     * Get the singleton instance of the node comparator
     * 
     * @return
     */
    public static NodeComparator getNodeComparator()
    {
        return nodeComparator;
    }

    public int compare(SimpleNode arg0, SimpleNode arg1)
    {
        // Nulls sort before any node. Ordering is by begin line, then begin column.
        if (arg0 != null && arg1 == null)
        {
            return 1;
        }
        if (arg0 == null && arg1 != null)
        {
            return -1;
        }
        if (arg0 == null && arg1 == null)
        {
            return 0;
        }
        Token tk1 = arg0.getStartToken();
        Token tk2 = arg1.getStartToken();

        if (tk1.getBeginLine() < tk2.getBeginLine())
        {
            return -1;
        } else if (tk1.getBeginLine() > tk2.getBeginLine())
        {
            return 1;
        } else if (tk1.getBeginColumn() < tk2.getBeginColumn())
        {
            return -1;
        } else if (tk1.getBeginColumn() > tk2.getBeginColumn())
        {
            return 1;
        }
        return 0;
    }

    public int getErrorCountAtNode()
    {
        return errorCountAtNode;
    }

    public void incrementErrorCountAtNode()
    {
        errorCountAtNode++;
    }

    public CFMLParserBase getParser()
    {
        // With no parser of its own, the node asks its parent, recursively up the tree.
        if (parser == null && this.getParentNode() != null)
        {
            return this.getParentNode().getParser();
        } else
        {
            return parser;
        }
    }

    public int getId()
    {
        return id;
    }

    public void setParser(CFMLParserBase parser)
    {
        this.parser = parser;
    }

    void removeAllChildren()
    {
        children = null;
    }

    /**
     * Clears the last parsed comment of the parser that produced the given
     * comment node.
     * 
     * @param comment
     */
    public void processCommentBeforeTag(ASTcfcomment comment)
    {
        if (comment == null)
        {
            return;
        }
        // Only clears the parser's last parsed comment; the comment node itself is left as it is.
        comment.getParser().setLastParsedComment(null);
    }

    /**
     * This method is used to retrive tag attributes from a comment. It is up to
     * the caller to ensure we are passing in a valid comment
     * 
     * @param comment
     * @return
     */
    public ArrayList<ASTtagAttribute> getAttributesFromComment(ASTcfcomment comment)
    {
        if (comment == null)
        {
            return null;
        }
        comment.getParser().setLastParsedComment(null);

        final String commentStr = Utils.getNodeText(comment);

        if (commentStr == null || commentStr.length() == 0)
        {
            return null;
        }
        final StringTokenizer tokenizer = new StringTokenizer(commentStr, "\n\r");
        final ArrayList<ASTtagAttribute> attributes = new ArrayList<ASTtagAttribute>();
        while (tokenizer.hasMoreElements())
        {
            String name, value;
            String commentLine = tokenizer.nextToken();
            commentLine = commentLine.trim();

            int index = commentLine.indexOf('@');
            // If the line doesn't contain @, then it is not
            // interpreted as an annotation attribute
            if (index < 0)
            {
                continue;
            }
            // Lets skip the @ and locate the next space
            commentLine = commentLine.substring(index + 1);
            int spaceIndex = commentLine.indexOf(' ');

            // A line needs "@name value"; a bare "@name" with no space after it is skipped. For
            // "@hint Some text" the name is "hint" and the value is " Some text", with its leading
            // space.
            if (spaceIndex > 0)
            {
                name = commentLine.substring(0, spaceIndex);
                value = commentLine.substring(spaceIndex);
            } else
            {
                continue;
            }

            ASTtagAttribute tagAttrib = createDummyTagAttribute(name, value, comment);

            attributes.add(tagAttrib);
        }
        return attributes;
    }

    /**
     * Creates a tag attribute with the specified name and value
     * 
     * @param name
     * @param value
     * @param baseNode
     * @return
     */
    ASTtagAttribute createDummyTagAttribute(String name, String value, SimpleNode baseNode)
    {
        // The dummy attribute takes the comment's own tokens as its span, so it reports the
        // comment's position.
        ASTtagAttribute tagAttrib = new ASTtagAttribute((CFMLParser) baseNode.getParser(), JJTTAGATTRIBUTE);
        tagAttrib.setAnnotatedAttribute(true);
        tagAttrib.setStartToken(baseNode.getActualStartToken());
        tagAttrib.setEndToken(baseNode.getActualEndToken());

        // Mimic the structure that the tagAttribute rule puts together
        final Token nameToken = new Token();
        nameToken.image = name;
        final Token valueToken = new Token();
        // The value token carries only the image with its quotes trimmed; it has no position or
        // links to other tokens.
        valueToken.image = CommonEditorUtils.trimQuotes(value, true);

        tagAttrib.setName(nameToken);
        tagAttrib.setConstantValue(valueToken);

        return tagAttrib;
    }

    /**
     * This will cache the fact that this node has a CF comment as a child
     * 
     * @param hasComment
     */
    void setHasCommentNode(boolean hasComment)
    {
        nodeHasComment = hasComment;
    }

    /**
     * Returns the cached flag telling whether a comment node has been added as
     * a child of this node.
     * 
     * @return
     */
    public boolean hasCommentNode()
    {
        return nodeHasComment;
    }

    public Token getHashBeginToken()
    {
        return hashBeginToken;
    }

    public void setHashBeginToken(Token hashBeginToken)
    {
        this.hashBeginToken = hashBeginToken;
    }

    public Token getHashEndToken()
    {
        return hashEndToken;
    }

    public void setHashEndToken(Token hashEndToken)
    {
        this.hashEndToken = hashEndToken;
    }

    @SuppressWarnings("unchecked")
	public ArrayList<SimpleNode> getAllChildNodes()
    {
        ArrayList<SimpleNode> allChildren = new ArrayList<SimpleNode>();
        Hashtable<String, SimpleNode> namedChildren = getNamedChildren();
        if (namedChildren != null && namedChildren.size() > 0)
        {
            allChildren.addAll(namedChildren.values());
        }
        SimpleNode[] nodes = getChildren();
        if (nodes != null)
        {
            for (int i = 0; i < nodes.length; i++)
            {
                allChildren.add(nodes[i]);
            }
        }
        // Returns null, not an empty list, when there are no children; named children come first,
        // and null slots from the array are kept.
        return allChildren.size() == 0 ? null : allChildren;
    }

    /**
     * Method that disposes of the node and other resources.
     */
    public synchronized void dispose()
    {
        parent = null;
        children = null;
        closingToken = null;
        endToken = null;
        startToken = null;
        errorNode = null;
        functionDef = null;       
        hashBeginToken = null;
        hashEndToken = null;
        // Only named children are disposed recursively; positional children are just dropped.
        if(namedChildren != null)
        {
            Collection col = namedChildren.values();
            for(Iterator it = col.iterator(); it.hasNext();)
            {
                Object obj = it.next();
                if(obj instanceof SimpleNode)
                {
                    ((SimpleNode)obj).dispose();
                }
            }
            namedChildren.clear();
            namedChildren = null;
        }   
        parser = null;
    }

}
