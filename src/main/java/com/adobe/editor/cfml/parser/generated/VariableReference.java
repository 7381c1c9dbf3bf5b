package com.adobe.editor.cfml.parser.generated;

import com.adobe.editor.cfml.parser.QuickFixNode;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class VariableReference extends ExprNode
{
	public static final int DUMMY_VAR_REFERNCE = 0; // Dummy constant for VarReference 
	
	static final int ARRAY_REFERENCE                = 10000;
	static final int RUNTIME_CALL                   = 10001; 
	static final int VARIABLE_REFERENCE           	= 10002;
	static final int STRUCT_REFERENCE           	= 10003;
	static final int LOCAL_REFERENCE           		= 10004;
	static final int STATIC_REFERENCE        		= 10005;
	static final int FIELD_REFERENCE        		= 10006;
	
	boolean isLeafReference = true;
	
	private VariableReference stem;
	
	private boolean isStatic = false;
	
	private boolean isStaticAccessor = false;
	
	private String accessorReference = ""; 

	private Token newKeywordToken = null;

	public void setAccessModifier(String modifier) {
		accessModifier = AccessModifier.getAccessModifier(modifier);
	}

	/**
	 * Default modifier value used until setAccessModifier is called.
	 */
	private int accessModifier = AccessModifier.DEFAULT;

	// creates a var reference node
    protected VariableReference(int id) 
    {
        super(id);
    }
    
    
    // stem contains the left part of the variable reference.
    // e.g. for form.foo, this node represents the reference "foo"
    // and the stem is the variable "form"
    // this only applies for resolvable references. 
    public VariableReference getStem()
    {
    	return stem;
    }
    
    void setStem(VariableReference stem)
    {
    	this.stem = stem;
    	setNamedAttribute("STEM", stem);   	
    }
    
    /**
     * Marking propagates down the whole stem chain, so every left part of a dotted path is marked
     * too.
     */
    public void markStatic() 
    {
    	isStatic = true;
    	
    	if (stem != null)
    	{
    		stem.markStatic();
    	}
    }
    
    /**
     * The accessor is copied to every stem in the chain, replacing any earlier value.
     */
    public void markStaticAccessor(String accessor) 
    {
    	isStaticAccessor = true;
    	
    	accessorReference = accessor;
    	
    	if (stem != null)
    	{
    		stem.markStaticAccessor(accessor);
    	}
    }
    
    public String getAccessorReference() 
    {
    	return accessorReference;
    }

	public boolean isStaticAccessor() {
		return isStaticAccessor;
	}

	
	static VariableReference createSimpleReference(Token t, VariableReference root, CFMLParserBase parser)
    {
    	return resolveStructOperators(root,t, parser, false, false, false);
    }
    
	static VariableReference createSimpleReference(Token t, VariableReference root, CFMLParserBase parser, boolean isSafePreHook, boolean isSafePostHook)
    {
    	return resolveStructOperators(root,t, parser, false, isSafePreHook, isSafePostHook);
    }

    static ASTarrayReference createArrayReference(Token t, ExprNode index, VariableReference root, CFMLParserBase parser, boolean isSafePreHook, boolean isSafePostHook)
    {
    	
    	return new ASTarrayReference(resolveStructOperators(root,t, parser,
				false, isSafePreHook, isSafePostHook), index,  parser);
    }
    
    static ASTarrayReference createArrayReference(Token t, ExprNode index, VariableReference root,CFMLParser parser)
    {
    	return new ASTarrayReference(resolveStructOperators(root,t,parser,
				false, false, false), index);
    }

    static VariableReference createMethodCall(Token t, ASTfuncparams param, VariableReference root, CFMLParser parser)
    {
    	return createMethodCall(t, param, root, parser, false, false);
    }

    static VariableReference createMethodCall(Token t, ASTfuncparams param, VariableReference root, CFMLParser parser, boolean isSafePreHook, boolean isSafePostHook)
    {
    	ASTruntimeCall result = (ASTruntimeCall) resolveStructOperators(root,t, parser, true, isSafePreHook, isSafePostHook);

		List<String> typedCollectionMethods = new ArrayList<String>();
		typedCollectionMethods.add("arraynew");

		// only the listed functions may be followed by a typed declaration "["
		if (!typedCollectionMethods.contains(result.getStartToken().image.toLowerCase()) && result.getStartToken().next != null && result.getStartToken().next.image.equals("["))
			throw new ParseException("Typed declarations not allowed for functions other than ArrayNew.");


    	result.setArguments(param);
    	// The quick fix type is 2 for createObject calls and 1 for any other call; the "new
    	// Component()" form registers type 3.
    	int quickFixType = QuickFixNode.MISSING_FUNCTION;
    	if(result.getFunctionName().equalsIgnoreCase("createobject")){
    		quickFixType = QuickFixNode.MISSING_CFC_IN_CREATE_OBJ_FUNC;
    	}
		parser.addQuickFixableNode(result, quickFixType);
		
		parser.addNodeOnLine(t.getBeginLine(), result);
    	return result;
    }

	static VariableReference createMethodCall(Token t, Token t1, ASTfuncparams param, CFMLParser parser)
	{
		ASTruntimeCall result = (ASTruntimeCall) resolveStructOperators(null,t,parser, true, false, false);
		// The new keyword token is kept only when the token really reads "new", ignoring case.
		if(t.image.equalsIgnoreCase("new"))
			result.setNewKeywordToken(t);

		result.setArguments(param);
		result.setNew(true);
		result.setNewArgumentCfcToken(t1);

		return result;
	}

	static void createMethodCall(ArrayStructInitializer initializer, ASTfuncparams param, Token token, CFMLParser parser)
	{
		ASTruntimeCall result = new ASTruntimeCall(token.image, token);
		result.jjtSetParent(initializer);
		result.setArguments(param);
		result.setParser(parser);
		initializer.addFunction(result);
	}

    // for anonymous runtime calls x.(request.foo)(1,2)
    static VariableReference createMethodCall(ExprNode expr,ASTfuncparams params, VariableReference root, CFMLParser parser)
    {
    	ASTruntimeCall result = new ASTruntimeCall(expr);
    	result.setParser(parser);
    	result.setArguments(params);

        // Only a simple variable reference expression is reparented to root; other expressions
        // keep their parent.
        if(expr instanceof ASTsimpleVariableReference)
        	expr.jjtSetParent(root);
    	
	  	associateParent(root,result);
		
    	return result;
    }
    
    //for: new Component()
	static VariableReference createMethodCall(ExprNode exp, Token t1, Token newKeywordToken, ASTfuncparams param, CFMLParser parser)
	{
		// The synthetic "_createobject" name is put on a copy so the caller's "new" token keeps
		// its own image and position.
		Token methodNameTok = Token.copyToken(newKeywordToken);
		methodNameTok.image = "_createobject";
		
		ASTruntimeCall result = (ASTruntimeCall) resolveStructOperators(null, methodNameTok, parser, true, false, false);
	
		result.setArguments(param);
		result.setNew(true);
		if (exp != null)
		{
			result.setNamedAttribute("newCfcName", exp);
			result.setNewArgumentCfc(exp);
			exp.jjtSetParent(result);

			exp.setType(Object.class);

			result.setNewArgumentCfcToken(exp);
		}
		else
		{
			ASTliteral fName = new ASTliteral(t1.image);
			fName.setType(Object.class);
			result.setNewArgumentCfc(fName);
			result.setNewArgumentCfcToken(t1);
			// the method node, not the string literal, is registered as quick-fixable
			parser.addQuickFixableNode(result, QuickFixNode.MISSING_CFC_IN_NEW);
		}
		
		result.setNewKeywordToken(newKeywordToken);
		result.setClosingToken(t1);
		return result;
	}

	static VariableReference createMethodCall(ExprNode exp, Token t1, ASTfuncparams param, CFMLParser parser)
	{
		// This form has no source token for the call, so a fresh token carries the synthetic name;
		// no quick fix or closing token is recorded.
		Token methodNameTok = Token.newToken(0);
		methodNameTok.image = "_createobject";
		
		ASTruntimeCall result = (ASTruntimeCall) resolveStructOperators(null, methodNameTok, parser, true, false, false);
	
		result.setArguments(param);
		result.setNew(true);
		if (exp != null)
		{
			result.setNamedAttribute("newCfcName", exp);	
			result.setNewArgumentCfc(exp);
			
			exp.jjtSetParent(result);

			exp.setType(Object.class);
		}
		else
		{
			ASTliteral fName = new ASTliteral(t1.image);
			fName.setType(Object.class);
			result.setNewArgumentCfc(fName);
		}
	
		return result;
	}

	static VariableReference createMethodCallExtended(ExprNode exp, Token name, ASTfuncparams funcParams, CFMLParser parser)
	{
		if (name != null) {
			if (name.image.equalsIgnoreCase("component"))
				return createMethodCall(exp, name, funcParams, parser);
			else {
				Token methodNameTok = Token.newToken(0);
				methodNameTok.image = "createobject";

				ASTruntimeCall result = (ASTruntimeCall) resolveStructOperators(null, methodNameTok, parser, true, false, false);

				// The incoming arguments are moved into a fresh parameter list with the object
				// type literal in front, e.g. (a, b) for "net" becomes (".NET", a, b). The old
				// list's children are cleared so its nodes are owned by only one list.
				Node[] incomingParams = funcParams.children;
				funcParams.children = null;
				funcParams = new ASTfuncparams(JJTFUNCPARAMS);

				int count = 0;
				if (name.image.equalsIgnoreCase("net"))
					name.image = ".NET";

				ASTliteral objectTypeLiteral = new ASTliteral(name.image.trim());
				funcParams.jjtAddChild(objectTypeLiteral, count);

				if (incomingParams != null && incomingParams.length > 0) {
					count++;
					for (Node param: incomingParams) {
						funcParams.jjtAddChild(param, count);
						count++;
					}
				}

				result.setArguments(funcParams);

				return result;
			}
		}
		// A null name yields no node at all.
		return null;
	}
 
    // resolves the left part of the reference into Variable references
    // since cfml's grammar creates "x.b.c" as a single token we need to 
    // tokenize it and find out if we have a simple variable reference case or not.
    // NOTE: pretty complex code, we should reuse this logic for literals if 
    // possible otherwise its easy to break something till all of this is fixed.
    private static VariableReference resolveStructOperators(VariableReference root,Token t, CFMLParserBase parser,
			boolean isMethodCall, boolean isSafePreHook, boolean isSafePostHook)
    {
    	VariableReference result = null;
    	String functionName = null;
    	
    	// The grammar delivers a dotted path such as "x.b.c" as one token, so the dot test decides
    	// whether it must be split. A token ending in a dot is rejected before any node is built.
    	boolean hasNoDots = t.image.indexOf('.') == -1;
    	boolean isSimpleReference = hasNoDots && root == null;
		if(t.image.endsWith("."))
			throw new InvalidEndDotException(t);
    	if(hasNoDots && root == null)  // simple variable reference case
		{
    		ASTsimpleVariableReference resultTemp = new ASTsimpleVariableReference(t, parser);
			// tag for safePreHook
    		if (isSafePreHook) {
    			resultTemp.setSafePreHook(true);
    		}
    		result = resultTemp;
			if(isMethodCall)
				functionName = t.image;
		}
		else
		{
			StringTokenizer tokenizer = new StringTokenizer(t.image,".");

			if(root == null) // if we have a case like <.foo=10>
			{
				Token tPrime = Token.copyToken(t); // copy the token
				tPrime.image = nextToken(tokenizer);
				root = new ASTsimpleVariableReference(tPrime, parser);
			}
			
			// if we have a method calls the last part doesnt need to be an expression reference
			// so we reduce by one, otherwise normal 
			int nStructKeys = isMethodCall? tokenizer.countTokens() - 1 : tokenizer.countTokens();
			
			if(nStructKeys > 0)
			{
				String [] keys = new String[nStructKeys];
				for(int i = 0 ; i < nStructKeys; i++)
					keys[i] = nextToken(tokenizer).toUpperCase();
				
				ASTstructureReference resultTemp = new ASTstructureReference(keys); 

				// tag for safePreHook
	    		if (!isMethodCall && isSafePreHook) {
	    			resultTemp.setSafePreHook(isSafePreHook);
	    		}
		       	if (isSafePostHook) {
		       		resultTemp.setSafePostHook(isSafePostHook);
		       	}
	        	result = resultTemp;
			}

			if(isMethodCall) // remaining is the function case
				functionName = nextToken(tokenizer);
		}
    	
		// we should have a new result in both cases
		if(root != null && result != null)
		{
			// this will be the reference named after the structure, e.g. bar in foo.bar.x
			associateParent(root,result);
		}
		
		// Only a method call may leave result null here, e.g. "foo()" with no dots, where no
		// struct node is created.
		if(!isMethodCall && result == null) // if no method call we should have a new result
			throw new IllegalStateException("Invalid parser state.");
		
		if(isMethodCall)
		{
			ASTruntimeCall resultPrime = new ASTruntimeCall(functionName, t);
			resultPrime.setSimpleReference(isSimpleReference);
			
			// tag for safePreHook, mark function also as safePreHook
			if (isSafePreHook) {
				resultPrime.setSafePreHook(isSafePreHook);
			}
			// tag for safePostHook
	       	if (isSafePostHook && hasNoDots) {
	       		resultPrime.setSafePostHook(isSafePostHook);
	       	}
			// without a root, a safePreHook call is also tagged as safePostHook
	       	if (root == null && isSafePreHook) {
	       		resultPrime.setSafePostHook(true);
	       	}
	       	
			if(result != null)
			{
				associateParent(result,resultPrime);
			}
			else
			{ 	
				// With no root and no struct keys, the call still needs a stem, so a simple
				// reference named after the function is made from a copy of the token.
				if(root == null) // if we dont have a previous root we must create one named after the current function name in the token
				{
					Token tPrime = Token.copyToken(t);
					tPrime.image = functionName;
					ASTsimpleVariableReference rootTemp = new ASTsimpleVariableReference(tPrime, parser);
					rootTemp.setSafePreHook(isSafePreHook);
					root = rootTemp;
				}
					
				associateParent(root,resultPrime);
			}
			
			result = resultPrime;
		}
		
		// Every path reaches here with a non-null result: the non-call case throws above and the
		// call case always assigns resultPrime.
		result.setParser(parser);
		result.setStartToken(t);

		return result;
    }
    
    //override to make sure stem information is passed down to lower levels of parser
    @Override
	public void setParser(CFMLParserBase parser) 
    {
    	if (stem != null)
    	{
    		stem.setParser(parser);
    	}
    	
    	super.setParser(parser);
    }
    
    @Override
	public void setNamedAttribute(String key, Node value)
    {
    	super.setNamedAttribute(key, value);
    	
    	// Keeps the stem field in sync when the attribute is set directly, so getStem matches the
    	// "STEM" attribute.
    	if ("STEM".equals(key) && value instanceof VariableReference)
    	{
    		stem = (VariableReference)value;
    	}
    }
    
    /**
     * Links root under leaf: the leaf takes over root's former parent, root becomes its stem and
     * child, and root is no longer a leaf. Order matters, since root's parent must be read before
     * it is overwritten.
     */
    private static void associateParent(VariableReference root, VariableReference leaf)
    {
    	leaf.jjtSetParent(root.jjtGetParent());
    	leaf.setStem(root);
    	
    	root.jjtSetParent(leaf);
    	root.isLeafReference = false;
    }
    
    
    /**
     * Wraps tokenizer exhaustion (e.g. a token of only dots) as a ParseException so callers see a
     * parse error rather than a runtime exception.
     */
    private static String nextToken(StringTokenizer tokenizer)
    {
    	try
    	{
    		return tokenizer.nextToken();
    	}
    	catch(Exception ex)
    	{
    		 throw new ParseException(ex.getMessage());
    	}
    }

	public static class InvalidEndDotException extends ParseException
	{
		InvalidEndDotException(Token t)
		{
			super(t);
		}
	}

	public Token getNewKeywordToken() {
		return newKeywordToken;
	}

	public void setNewKeywordToken(Token newKeywordToken) {
		this.newKeywordToken = newKeywordToken;
	}

	private boolean isLocalVariable = false;

	public boolean isLocalVariable() {
		return isLocalVariable;
	}

	public void setLocalVariable(boolean localVariable) {
		isLocalVariable = localVariable;
	}
}
