/*
 * Represents one CFML tag in the parse tree and keeps its name token, its attribute expression
 * list, and a map from attribute name to value node that is filled from that list. Attribute
 * lookups go through initAttr, which creates or fills the map on first use. Whenever setAttrList
 * accepts a non-empty list on a component or interface tag, that tag's extends and implements
 * values are registered with the parser. A comment placed before the tag can also add attributes,
 * which are appended to the list through processCommentBeforeTag.
 */
package com.adobe.editor.cfml.parser.generated;

import com.adobe.editor.cfml.model.CFMLDOMUtils;
import com.adobe.editor.cfml.parser.ITag;
import com.adobe.ide.coldfusion.common.util.CaseInsensitiveHashtable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class TagNode extends StatementNode implements CodeAssistEnabled, ITag 
{
    /**
     * Tag names whose name token is the token after the start token rather than the start token
     * itself; setTagName(String) uses this list when no name token exists yet.
     */
    List<String> tagsWithSecondStartToken = Arrays.asList("cfcomponent", "cfinterface");
    
    ASTexprlist attrList;
    /**
     * Filled from attrList by populateMap; it can also gain entries directly through putAttrNode
     * and setNamedAttribute.
     */
    CaseInsensitiveHashtable attrMap;

    // Usually this will be next to startToken, but can differ for tags like
    //   startToken = "cf", tagNameToken = "component"
    Token tagName; 
    String tagVar;

    boolean runtimeValidation;
    boolean calledFromScript;
    String switchAttrList;
    String switchAttrName;

    Token startTagEndToken = null;
    
    int tagCount;
    int slot;
    
    boolean isTagInvocationInScript = false;
    String tagInvocationName = null;
    boolean isFunction = false;

    private boolean isEmpty;

    public TagNode(CFMLParser p, int i) {
        super(p, i);
    }

    public TagNode(int id) {
        super(id);
    }

    /**
     * Naming a tag "script" in either setter switches the parser into JavaScript-tag mode.
     */
    void setTagName( Token name )
    {
        tagName = name;
        if (name.image.equalsIgnoreCase("script"))
        {
            parser.setInJavascriptTag(true);
        }
    }
        
    /**
     * Works on a copy so that changing the image does not alter the token the lexer produced.
     * Position fields come from the copied token, so for "cfcomponent" the name spans the token
     * after the start token.
     */
    void setTagName( String name )
    {
        if ( tagName != null )
            tagName = Token.copyToken(tagName);
        else {
            if (tagsWithSecondStartToken.contains(name.toLowerCase())) {
                tagName = Token.copyToken(getStartToken().next);
            } else
                tagName = Token.copyToken(getStartToken());
        }
        tagName.image = name;        
        
        if(name.equalsIgnoreCase("script")) {
            parser.setInJavascriptTag(true);
        }
    }
    
    /**
     * For example, "ns:mytag" gives "ns"; a name with no colon gives null.
     */
    String getPrefix() {
        int colon = tagName.image.indexOf(':');
        return colon != -1 ? tagName.image.substring(0, colon) : null;
    }
        
    public String getTagName()
    {
        // Returns an empty string when no name is set, so case-insensitive comparisons on the
        // result need no null check.
        return (tagName != null ? tagName.image : ""); //$NON-NLS-1$
    }
    
    String getTagVar()
    {
        return tagVar;
    }        
    
    /**
     * A null or child-less list is ignored and any earlier list and map are kept. On every call
     * that passes this check, the map is populated and extends/implements registration runs again.
     */
    void setAttrList( ASTexprlist e )
    {
        if ( e == null || e.jjtGetNumChildren() == 0 )
            return; 
                
        attrList = e;        
        if ( attrMap == null )
            attrMap = new CaseInsensitiveHashtable();

        if ( attrList != null )
            attrList.populateMap(attrMap);
        
        if (e != null)
            e.jjtSetParent(this);
        
		String tagName = getTagName();
		if ("cfcomponent".equalsIgnoreCase(tagName) ||
            "component".equalsIgnoreCase(tagName) ||	
		    "cfinterface".equalsIgnoreCase(tagName) ||	
            "interface".equalsIgnoreCase(tagName) ||
            this instanceof ASTcomponent ||
            this instanceof ASTcfcomponent
		   ) {
			registerExtendedComponent();
		}
    }
    
    /**
     * Interfaces register only their extends value. For other tags, implements is split on commas
     * and each piece is registered untrimmed, so "a.IFoo,b.IBar" registers "a.IFoo" and "b.IBar".
     */
    private void registerExtendedComponent() {
        boolean isInterface = false;
        if (this instanceof ASTcfinterface) {
        	isInterface = true;
        } else if (this instanceof ASTcomponent) {
        	isInterface = ((ASTcomponent) this).isInterface;
        }
        String extendsValue = getAttributeValue("extends");
        if (extendsValue != null) {
            parser.registerExtendedCFC(extendsValue, this);
        }
        
        if (!isInterface) {
        	String implementsValue = getAttributeValue("implements");
            
            if (implementsValue != null) {
            	StringTokenizer tokenizer = new StringTokenizer(implementsValue, ",");
            	while (tokenizer.hasMoreTokens()) {
            		String interfaze = tokenizer.nextToken();
            		parser.registerImplementedCFC(interfaze, this);
            	}
            }
                
        }
    }

    /**
     * The map is filled from attrList only while it is null or empty, so entries already present
     * are never rebuilt here.
     */
    void initAttr()
        throws ParseException
    {
		if ( attrMap == null || attrMap.size() == 0 ) 
        {
            if ( attrMap == null )
                attrMap = new CaseInsensitiveHashtable();
                
            if ( attrList != null )
                attrList.populateMap(attrMap);
        }           
	}    
    
    /**
     * A missing attribute surfaces as an unchecked RuntimeException, not a ParseException.
     */
    ExprNode getRequiredAttrNode( String attr )
        throws ParseException
    {
        ExprNode e = getAttrNode(attr);
		if ( e != null )
            return e;
            
        throw new RuntimeException( "Attribute " +attr+ " is required." );
    }
    
    /**
     * Initializes the attribute map first, since there may not be any attributes
     * at construction and the lazy init wouldn't be triggered.
     */
	void putAttrNode( String name, ExprNode expr )
        throws ParseException
	{
		initAttr();
		// The key is lowercased here, whereas setNamedAttribute stores its key exactly as given.
		attrMap.put( name.toLowerCase(), expr );
	}
    
    public ExprNode getAttrNode(String attrName) 
        throws ParseException
    {
		initAttr();
		final Object o = attrMap.get(attrName);
        // A stored value that is not an ExprNode, such as one set through setNamedAttribute, is
        // reported as absent.
        if (o instanceof ExprNode) {
            return (ExprNode)o;
        } else {
            return null;
        }
	}
    
    public Node getNamedAttribute(String key) {
        initAttr();
        Object o = attrMap.get(key);
        if (o instanceof Node) {
            return (Node)o;
        } else {
            return null;
        }
    }
    
    /**
     * Put a named attribute in the tag
     */
    public void setNamedAttribute(String key, Node value) {
        initAttr();
        attrMap.put( key, value );
    }
	   
    /**
     * Return an ExprNode for an attr. If the attr is missing from the TagNode
     * a literal is created that duplicates the attributes default value.
     */
    ExprNode getAttrNode( String attr, String defaultVal )
        throws ParseException
    {
        ExprNode n = getAttrNode(attr);
        if ( n == null ) {
            // The literal is built fresh on each call and is not stored in the map.
            n = new ASTliteral(defaultVal,this);
        }
        return n;
    }
    
    /**
     * Remove an attribute of a given name if it is present on this tag node. 
     */
    public void removeAttrNode( String attrName )
    	throws ParseException
    {
    	initAttr();
    	attrMap.remove( attrName );
    }
	
    public Enumeration getAttrNames()
		throws ParseException
	{
	    initAttr();
	    return attrMap.keys();
	}
		
	boolean hasEndTag()
	{
	    // A tag with no child nodes reports false.
	    return children != null && children.length > 0;
	}
    
    public boolean hasParent( String s )
    {
        // Checks only the direct parent; it gives false when there is no parent or the parent is
        // not a tag.
        Node n = jjtGetParent();

        if ( n instanceof TagNode )
            return s.equalsIgnoreCase(((TagNode)n).getTagName());
        else        
            return false;
    }
    
    void setEmpty()
    {
        isEmpty = true;
    }    

    public boolean isEmpty()
    {
        return isEmpty;
    }
    
    public ASTexprlist getAttributeList() {
        return attrList;
    }
    
    public Token getTagNameToken() {
    	return tagName;
    }
    
    public Token getStartTagEndToken()
    {
        return startTagEndToken;
    }

    public void setStartTagEndToken(Token startTagEndToken)
    {
        this.startTagEndToken = startTagEndToken;
    }

	public boolean isCalledFromScript() {
		return calledFromScript;
	}

	public void setCalledFromScript(boolean calledFromScript) {
		this.calledFromScript = calledFromScript;
	}

	/**
	 * Returns null when the attribute is absent. If extractToken throws anything, the node's
	 * source text from CFMLDOMUtils is returned instead.
	 */
	public String getAttributeValue(String attributeName) {
		ExprNode node = getAttrNode(attributeName);
		
		if (node == null) {
			return null;
		}
		
		Token nameToken = null;
		try {
			nameToken = extractToken(node, getTagName(), attributeName);
		} catch (Throwable t) {
			//Could not extract the token, attribute value must be an expression
			return CFMLDOMUtils.getNodeText(node);
		}
		return nameToken.image;
	}

    public Map getAttributeMap() {
        return attrMap;
    }

    /**
     * Attributes parsed from the comment are appended after any existing ones, and then
     * setAttrList runs again so the map and the extends/implements registration pick them up.
     */
    public void processCommentBeforeTag(ASTcfcomment comment) {
        
        ArrayList<ASTtagAttribute> attributes = getAttributesFromComment(comment);
        
        if (attributes == null) {
            return;
        }
        
        if (attrList == null) {
            attrList = new ASTexprlist((CFMLParser)comment.getParser(), JJTEXPRLIST);
        }
        
        for (int i = 0;i < attributes.size() ; i++) {
            attrList.jjtAddChild(attributes.get(i), attrList.jjtGetNumChildren());
        }
        
        setAttrList(attrList);
        
    }

    public boolean isTagInvocationInScript() {
        return isTagInvocationInScript;
    }

    /**
     * Both flags are always set together.
     */
    public void setTagInvocationInScript(boolean isTagInvocationInScript, boolean isFunction) {
        this.isTagInvocationInScript = isTagInvocationInScript;
        this.isFunction = isFunction;
    }
    
    public boolean isFunctionAsTag() {
        return isFunction;
    }

    public String getTagInvocationName() {
        return tagInvocationName;
    }

    public void setTagInvocationName(String tagInvocationName) {
        this.tagInvocationName = tagInvocationName;
    }

    /**
     * A missing attribute gives false. Any other value except "false" or "no" (case ignored) gives
     * true, so "yes" or expression text counts as true.
     */
    public boolean isClientCFC() {
        String clientValue = getAttributeValue("client");
        
        if (clientValue != null && !clientValue.equalsIgnoreCase("false") && !clientValue.equalsIgnoreCase("no")) {//$NON-NLS-1$ //$NON-NLS-2$
            return true;
        }
        return false;
    }
    
}
