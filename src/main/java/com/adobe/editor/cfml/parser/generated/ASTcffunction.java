package com.adobe.editor.cfml.parser.generated;

import com.adobe.editor.cfml.model.CFMLDOMUtils;
import com.adobe.editor.cfml.parser.ITag;
import com.adobe.editor.cfml.parser.Utils;
import com.adobe.ide.coldfusion.common.util.CaseInsensitiveHashtable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

public class ASTcffunction extends ASTfunctionDefinition implements ITag
{
//<cffunction name="functionName"

	public static final String PRIVATE = "PRIVATE";
	/**
	 * Together with PRIVATE, PACKAGE and REMOTE, these are the accepted access values; setAttrList
	 * upper-cases the attribute token before comparing, so "remote" matches REMOTE.
	 */
	public static final String PUBLIC = "PUBLIC";
	public static final String PACKAGE = "PACKAGE";
	public static final String REMOTE = "REMOTE";

	/**
	 * The attribute expression list last given to setAttrList, or extended by
	 * processCommentBeforeTag; setAttrList re-parents it to this node.
	 */
	ASTexprlist attrList;
    /**
     * A case-insensitive map from attribute name to expression node, rebuilt on every setAttrList
     * call; it is null until the first call, which getHint and getReturnType check for.
     */
    Hashtable attrMap;
	/**
	 * True only when the output attribute evaluated to true; jjtClose reads it to decide whether
	 * to pop the body tag that setAttrList pushed.
	 */
	boolean output;

	/**
	 * The access attribute's string value as written, not upper-cased, so access="" is stored as
	 * an empty string; it stays null when the attribute is absent.
	 */
	String accessModifier = null;

	/**
	 * closeBraceToken is read by fixCommentChildrenInScriptSyntax, and only a "}" image there
	 * triggers moving trailing comments out of this node.
	 */
	public Token openBraceToken = null;
	public Token closeBraceToken = null;

	/**
	 * Shared by all instances, so each anonymous closure gets a distinct name: the first becomes
	 * _CF_ANONYMOUSCLOSURE_1, the next _CF_ANONYMOUSCLOSURE_2, and so on.
	 */
	private static int closureCount = 0;

	/**
	 * For closures, this builds a synthetic name token and sets both closure flags before
	 * delegating, because the token overload reports a missing name attribute only when closure is
	 * false.
	 */
	final void setAttrList(String cfClosureName, ASTexprlist e)
	{
		Token anonymousClosureToken = Token.newToken(0);
		anonymousClosureToken.image = "_CF_ANONYMOUSCLOSURE_"+(++closureCount);
		anonymousClosure = true;
		closure = true;
		setAttrList(anonymousClosureToken, e);
	}
	

	/**
	 * Attributes from any previous list are loaded into the new map first, then overwritten by
	 * this list's entries with the same name, so the later value wins. keys starts with every
	 * attribute name, and each specifically handled one is removed, leaving the rest for the
	 * generic pass at the end. A ParseException thrown inside the checks is reported and skips the
	 * remaining checks, but addUDF still runs.
	 */
	final void setAttrList(Token cffunctionToken, ASTexprlist e)
	{
		ASTexprlist oldExprList = attrList;
		attrList = e;
		e.jjtSetParent(this);
		
		attrMap = new CaseInsensitiveHashtable();
		if(oldExprList != null)
			oldExprList.populateMap(attrMap);
		e.populateMap(attrMap);
		HashSet keys = new HashSet(attrMap.keySet());
		
		ExprNode node = (ExprNode)attrMap.get("name");
		if (node != null) {
			// The name attribute becomes the function's name; a missing name is an error only for
			// functions that are not closures.
			super.setName(extractToken(node, cffunctionToken, "name"));
			keys.remove("name");
		} else {
			if (!closure) {
				ParseException pex = new com.adobe.editor.cfml.parser.generated.ParseException("Attribute name is required.");
				parser.setError(pex, this, false);
			}
		}

		String attrName = "";
		try
		{
			attrName="output"; //$NON-NLS-1$
			node = (ExprNode)attrMap.get(attrName); 
			if(node != null)
			{
				String s = EvaluateEngine._String(node);
				output = CFMLDOMUtils.parseCFBoolean(s, false);
				// Only a true output value ("true" or "yes") pushes a body tag; jjtClose pops it again on the same flag,
				// so the two must stay in step.
				if(output)
					parser.pushBodyTag(cffunctionToken);
				keys.remove(attrName);
			}
			
			//::BEGIN::access
			attrName="access"; //$NON-NLS-1$
	        // access is fetched as an Object and type-checked rather than cast, so a value that is
	        // not an ExprNode is skipped without validation and accessModifier keeps its previous
	        // value.
	        Object attrNode = attrMap.get(attrName);
	        if (attrNode instanceof ExprNode) {
	            node = (ExprNode)attrNode;
				String value = EvaluateEngine._String(node);
				// An empty value skips both checks but is still stored below.
				if (!"".equals(value)) { //$NON-NLS-1$
	            	String accessValue = extractToken(node,cffunctionToken,attrName).image.toString().toUpperCase();
					if (!accessValue.equals(PRIVATE) && !accessValue.equals(PACKAGE) && !accessValue.equals(PUBLIC) && !accessValue.equals(REMOTE))
					{ 
						ParseException pex = new com.adobe.editor.cfml.parser.generated.ParseException("Invalid attribute value."); 
						parser.setError(pex, this, false); 
					}
					// Interfaces allow only public methods: access="private" reports "Invalid
					// method accessor", and access="foo" in an interface reports both errors.
					if (parser.isInterface() && !accessValue.equals(PUBLIC))
					{
						ParseException pex = new com.adobe.editor.cfml.parser.generated.ParseException("Invalid method accessor."); 
						parser.setError(pex, this, false); 
					}
				}
				keys.remove(attrName);
				this.accessModifier = value;
			}
			//::END::access

			//::BEGIN::roles
			attrName="roles"; //$NON-NLS-1$
			node = (ExprNode)attrMap.get(attrName); 
			if(node != null) {
				// Inside an interface, having a roles attribute at all is an error, even when its
				// value is empty.
				if(parser.isInterface()){
					ParseException pex = new com.adobe.editor.cfml.parser.generated.ParseException("Functions in interfaces cannot have roles."); //$NON-NLS-1$
					parser.setError(pex, this, false);
				}
				String value = EvaluateEngine._String(node);
				if ( !"".equals(value) ) {//$NON-NLS-1$
					Token t = extractToken(node,cffunctionToken,attrName);
					if(t != null) {
						t.image.toString();
					} else {
						ParseException pex = new com.adobe.editor.cfml.parser.generated.ParseException("Invalid attribute value "+attrName); 
						parser.setError(pex, this, false); 
					}
				}
				keys.remove(attrName);
			}
			//::END::roles
			//::BEGIN::returnType
			attrName="returnType"; //$NON-NLS-1$
			// returnType must be read before returnFormat because the PLAIN check below compares
			// against it; it stays null when the attribute is absent or empty, which skips that
			// check.
			String returnType = null;
			node = (ExprNode)attrMap.get(attrName);
			if(node != null) {
				String value = EvaluateEngine._String(node);
				if ( !"".equals(value) ) {//$NON-NLS-1$
					Token t = extractToken(node,cffunctionToken,attrName);
					if(t != null) {
						returnType = t.image.trim().toUpperCase();
					} else {
						ParseException pex = new com.adobe.editor.cfml.parser.generated.ParseException("Invalid attribute value "+attrName); 
						parser.setError(pex, this, false); 
					}
				}
				keys.remove(attrName);
			}
			//::END::returnType
			//::BEGIN::returnFormat
			attrName="returnFormat"; //$NON-NLS-1$
			String returnFormat;
			node = (ExprNode)attrMap.get(attrName); 
			if(node != null) {
				String value = EvaluateEngine._String(node);
				if ( !"".equals(value) ) 
				{
					returnFormat = extractToken(node, cffunctionToken, attrName).image.toUpperCase();
					// Matching ignores case. With PLAIN, the return type must be one of the listed
					// simple types, so returnFormat="plain" with returnType="query" reports an
					// error while returnType="string" passes.
					if (!returnFormat.equals("WDDX") && !returnFormat.equals("JSON") && !returnFormat.equals("PLAIN")){
						ParseException pex = new com.adobe.editor.cfml.parser.generated.ParseException("Invalid attribute value "+attrName); parser.setError(pex, this, false);
					}
					if (returnFormat.equals("PLAIN") && returnType != null){
						if(!returnType.equals("ANY") && !returnType.equals("BOOLEAN") && !returnType.equals("DATE") && !returnType.equals("GUID") &&
						   !returnType.equals("NUMERIC") && !returnType.equals("STRING") && !returnType.equals("UUID") && 
						   !returnType.equals("VARIABLENAME") && !returnType.equals("XML")){
							ParseException pex = new com.adobe.editor.cfml.parser.generated.ParseException("Invalid attribute value "+attrName); parser.setError(pex, this, false);
						}
					}
				}
				keys.remove(attrName);
			}
			//::END::returnFormat
			
			//::BEGIN::secureJSON
			attrName="securejson"; //$NON-NLS-1$
			// The lower-case key still matches secureJSON as written, because the map ignores
			// case.
			node = (ExprNode)attrMap.get(attrName); 
			if(node != null) {
				
				String value = EvaluateEngine._String(node);
				if ( !"".equals(value) ) //$NON-NLS-1$
				{
					Token t = extractToken(node, cffunctionToken, attrName);
					if(t == null){
						ParseException pex = new com.adobe.editor.cfml.parser.generated.ParseException("Invalid attribute value "+attrName); 
						parser.setError(pex, this, false);
					}
				}
				keys.remove(attrName);
			}
			//::END::secureJSON
			
			
			//::BEGIN::verifyClient
			attrName="verifyclient"; //$NON-NLS-1$
			node = (ExprNode)attrMap.get(attrName); 
			if(node != null) {
				
				String value = EvaluateEngine._String(node);
				if ( !"".equals(value) ) //$NON-NLS-1$
				{
					Token t = extractToken(node, cffunctionToken, attrName);
					if(t == null){
						ParseException pex = new com.adobe.editor.cfml.parser.generated.ParseException("Invalid attribute value "+attrName); 
						parser.setError(pex, this, false);
					} else {
						try {
							Boolean.parseBoolean(t.image);
						} catch (Exception ex) {
							ParseException pex = new com.adobe.editor.cfml.parser.generated.ParseException("Invalid attribute value "+attrName); 
							parser.setError(pex, this, false);
						}
					}
				}
				keys.remove(attrName);
			}
			//::END::verifyClient
			
			
			//GENERIC VALIDATION...
			Iterator it = keys.iterator();
			while(it.hasNext())
			{
				attrName=it.next().toString();

				Object attrVal = attrMap.get(attrName);
				if(attrVal!=null && attrVal instanceof ExprNode)
				{
					node = (ExprNode)attrVal;
					EvaluateEngine._String(node);
				}
			}
		}
		catch (ParseException ex) 
		{ 
			parser.setError(ex, this, false); 
		}

		// Registration happens even when errors were reported, so a function with a missing or
		// invalid name is still listed as a user-defined function.
		parser.addUDF(this);
	}

  public ASTexprlist getAttributeList() {
    return attrList;
  }

  /**
   * Returns the hint attribute's expression node, or null before setAttrList has run or when there
   * is no hint.
   */
  public SimpleNode getHint() {
    if (attrMap == null)
      return null;
    return (SimpleNode) attrMap.get("hint"); //$NON-NLS-1$
  }


  public Hashtable getAttributeMap() {
    return attrMap;
  }

  public String getAccessModifier() {
    return accessModifier;
  }

  public void setAccessModifier(String accessModifier) {
    this.accessModifier = accessModifier;
  }


  public ASTcffunction(int id)
  {
    super(id);
  }


  public ASTcffunction(CFMLParser p, int id)
  {
    super(p, id);
  }

  /**
   * Pops only when output is true, mirroring the push in setAttrList, and does so before the
   * superclass closes the node.
   */
  public void jjtClose()
  {
	if(output)
		parser.popBodyTag();
    super.jjtClose();
  }

  public String getTagName() {
    return "cffunction"; //$NON-NLS-1$
  }



  /**
   * When a script-syntax function closes with "}", any comment child that starts after that brace
   * is opened and closed as a node in the parser's current scope and dropped from this node. All
   * other children keep their order. Nothing changes when the parser has no open node.
   */
  void fixCommentChildrenInScriptSyntax() {
	  // fix the comment children if scriptsyntax && closed with "}"
	  if (closeBraceToken != null && closeBraceToken.image.equals("}")) { //$NON-NLS-1$
		  SimpleNode parentNode = ((CFMLParser)getParser()).getOpenNode();
		  if (parentNode == null)
			  return;
		  ArrayList<SimpleNode> modifiedChildren = new ArrayList<SimpleNode>();
		  for (int i=0; i< this.jjtGetNumChildren(); i++) {
			  SimpleNode child = (SimpleNode) jjtGetChild(i);
			  if ( !(child instanceof ASTcfcomment))
				  modifiedChildren.add(child);
			  else {
				  // comment
				  Token commentEndTok = child.getStartToken();
				  if (commentEndTok.compareTo(closeBraceToken) > 0) {
					  // this comment (child) lies beyond the close brace of the function,
					  // so attach it to the currently open node instead.
					  ((CFMLParser)getParser()).getParserState().openNodeScope(child);
					  ((CFMLParser)getParser()).getParserState().closeNodeScope(child, true);
				  }
				  else
					  modifiedChildren.add(child);
			  }
			  
		  }
		  // The children array is replaced as a whole, so the kept nodes are copied into a new
		  // array of exactly their count.
		  SimpleNode[] modifiedChildrenArray = new SimpleNode[modifiedChildren.size()];
		  for (int i=0; i< modifiedChildren.size(); i++) {
			  modifiedChildrenArray[i] = modifiedChildren.get(i);
		  }
		  this.children = modifiedChildrenArray;
	  }
	  
  }

  
  /**
	 * The overridden method processes this AST node's comment and add the attributes to the attrList
	 * 
	 */
	public void processCommentBeforeTag(ASTcfcomment comment) {
		// Appends attributes taken from a comment before the tag, creating the list if none exists
		// yet; a null result means there is nothing to add. Because setAttrList merges the
		// previous list into the map, these attributes reach attrMap, and the tag's own attributes
		// override any duplicates.
		ArrayList<ASTtagAttribute> attributes = getAttributesFromComment(comment);
		if (attributes == null)
			return;
		if (attrList == null)
			attrList = new ASTexprlist((CFMLParser) comment.getParser(), JJTEXPRLIST);
		for (int i=0; i< attributes.size(); i++) {
			attrList.jjtAddChild(attributes.get(i), attrList.jjtGetNumChildren());
		}		
	
	}
	
	/**
	 * If the attrMap and hence the returnType is not known then return null.
	 * else return the returnType.
	 * 
	 */
	public String getReturnType() {
		// The lower-case key finds returnType as written, because the map ignores case.
		if (attrMap == null)
			return null;
		SimpleNode retTypeNode = (SimpleNode)attrMap.get("returntype"); //$NON-NLS-1$
		if (retTypeNode != null) {
			// return the text value
			return Utils.getNodeText(retTypeNode);
		}
		
		return null;
	}

	/**
	 * Stores if this function is auto generated for getters/setters ( property tag for cf9 ORM ).
	 */
	private boolean autoGetterSetter = false;

	/**
	 * Whether this function is generated as a getter or a setter method.
	 */
	public boolean isAutoGetterSetter() {
		return autoGetterSetter;
	}

	/**
	 * Called from cfproperty nodes to set this function as a getter or setter method.
	 * @param autoGetterSetter
	 */
	public void setAutoGetterSetter(boolean autoGetterSetter) {
		this.autoGetterSetter = autoGetterSetter;
	}
	
	
	
}
