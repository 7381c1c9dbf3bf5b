/*
 * Parse-tree node for a function call whose name is either a token synthesized from a template
 * token or, in bracket notation, an expression. Its parameter list is attached through
 * setArguments, which also hands the parameters the function's name when a name token exists.
 * Calls named Evaluate or PrecisionEvaluate are recognized by name and count as varadic when given
 * more than one parameter. For object creation, the component name can come from a dynamic
 * expression, from a token spanning that expression, or from a static expression, and
 * getNewArgumentCfc checks them in that order.
 */
package com.adobe.editor.cfml.parser.generated;

import com.adobe.editor.cfml.model.CFMLDOMUtils;

import java.lang.reflect.Method;

public class ASTruntimeCall extends VariableReference implements CFMLParserTreeConstants
{

    /**
     * Compared case-insensitively by isRuntimeEvaluate, so evaluate, EVALUATE and
     * PrecisionEvaluate all match.
     */
    public static final String PRECISIONEVALUATE = "PrecisionEvaluate";
    public static final String EVALUATE = "Evaluate";
    public static final String PRECISION_EVALUATE_VARADIC = "precisionEvaluateVaradic";
    public static final String EVALUATE_VARADIC = "evaluateVaradic";
    public static final String CREATEOBJECTINTERNAL = "_createobject";
    public static final String CREATEOBJECT = "createobject";

    protected ASTruntimeCall(int id)
    {
        super(id);
    }

    private boolean isSafePreHook = false;
    private boolean isSafePostHook = false;

    /**
     * Static component-name expression; its text is used only when neither a dynamic expression
     * nor a component-name token is set.
     */
    private ExprNode newArgumentCfc;

    public void setNewArgumentCfc(ExprNode newArgumentCfc)
    {
        this.newArgumentCfc = newArgumentCfc;
    }

    public ExprNode getDynamicCFCNameExpression()
    {
        return dynamicCFCNameExpression;
    }

    /**
     * Stores the expression and builds a token spanning it, taking the line and columns from the
     * expression's actual start and end tokens. A missing end token falls back to the start token,
     * so a one-token expression spans just that token.
     */
    public void setDynamicCFCNameExpression(ExprNode dynamicCFCNameExpression)
    {
        this.dynamicCFCNameExpression = dynamicCFCNameExpression;
        Token exprToken = new Token();
        Token startToken = dynamicCFCNameExpression.getActualStartToken();
        Token endToken = dynamicCFCNameExpression.getActualEndToken();
        if (endToken == null)
        {
            endToken = startToken;
        }
        exprToken.beginLine = startToken.beginLine;
        // A leading double quote is skipped, so a quote at begin column 10 gives the span a begin
        // column of 11.
        if (startToken.image.equals("\""))
        {
            exprToken.setBeginColumn(startToken.getBeginColumn() + 1);
            exprToken.setActualStartColumnOffset(startToken.getActualStartColumnOffset() + 1);
            exprToken.setActualLineBeginColumn(startToken.getActualLineBeginColumn() + 1);
        }
        else
        {
            exprToken.setBeginColumn(startToken.getBeginColumn());
            exprToken.setActualStartColumnOffset(startToken.getActualStartColumnOffset() + 1);
            exprToken.setActualLineBeginColumn(startToken.getActualLineBeginColumn());
        }
        // A trailing double quote is trimmed the same way, so the span ends on the last character
        // before the quote.
        if (endToken.image.equals("\""))
        {
            exprToken.setEndLine(endToken.getEndLine());
            exprToken.setEndColumn(endToken.getEndColumn() - 1);
            exprToken.setActualEndColumnOffset(endToken.getActualEndColumnOffset() - 1);
        }
        else
        {
            exprToken.setEndLine(endToken.getEndLine());
            exprToken.setEndColumn(endToken.getEndColumn());
            exprToken.setActualEndColumnOffset(endToken.getActualEndColumnOffset());
        }

        // The token's image is the expression's node text, which is also what getNewArgumentCfc
        // returns while the dynamic expression is set.
        exprToken.image = CFMLDOMUtils.getNodeText(dynamicCFCNameExpression, true);
        newArgumentCfcToken = exprToken;
    }

    private ExprNode funcName;

    public ExprNode getFuncName()
    {
        return funcName;
    }

    public void setFuncName(ExprNode funcName)
    {
        this.funcName = funcName;
    }

    public boolean isAssociativeArrayNotation()
    {
        return isAssociativeArrayNotation;
    }

    public void setAssociativeArrayNotation(boolean associativeArrayNotation)
    {
        isAssociativeArrayNotation = associativeArrayNotation;
    }

    private boolean isAssociativeArrayNotation = false;
    String[] parameterShadow;
    Token nameToken;

    /**
     * Name-based call: the name token takes its position from the given start token and its image
     * from functionName.
     */
    ASTruntimeCall(String functionName, Token startToken)
    {
        super(RUNTIME_CALL);
        isLeafReference = false;
        synthesizeFunctionName(startToken, functionName);
    }

    /**
     * Bracket-notation call: no name token is created, so a later setArguments passes no function
     * name to the parameters.
     */
    ASTruntimeCall(ExprNode funcName)
    {
        super(RUNTIME_CALL);
        this.funcName = funcName;
        isAssociativeArrayNotation = true;
    }

    ASTruntimeCall(SimpleNode parent, String functionName, SimpleNode[] args)
    {
        super(RUNTIME_CALL);
        setSimpleReference(true /*Simple function call*/);
        jjtSetParent(parent);
        this.synthesizeFunctionName(parent.getStartToken(), functionName);

        ASTfuncparams newArgs = new ASTfuncparams(JJTFUNCPARAMS);

        // Children are added from last to first, each at its own index, so the child list keeps
        // the order of args.
        for (int i = args.length - 1; i >= 0; --i)
        {
            newArgs.jjtAddChild(args[i], i);
        }

        setArguments(newArgs);
    }

    ASTruntimeCall(SimpleNode parent, Method method, SimpleNode[] args)
    {
        // The delegated constructor has already called setArguments, so arguments exists before
        // the method is bound and the call's type is copied from the parameters.
        this(parent, method.getName(), args);

        arguments.setMethod(method);
        arguments.setVaradic(false);

        setType(arguments.getType());
    }

    public boolean isSafePreHook()
    {
        return isSafePreHook;
    }

    public void setSafePreHook(boolean isSafePreHook)
    {
        this.isSafePreHook = isSafePreHook;
    }

    public boolean isSafePostHook()
    {
        return isSafePostHook;
    }

    public void setSafePostHook(boolean isSafePostHook)
    {
        this.isSafePostHook = isSafePostHook;
    }

    private void synthesizeFunctionName(Token templateToken, String functionName)
    {
        // Token.copyToken supplies the line and column data of the template token; only the image
        // is replaced.
        nameToken = Token.copyToken(templateToken);
        nameToken.image = functionName;
    }

    public void setArguments(ASTfuncparams args)
    {
        // The parameter list is reachable both as the named attribute arguments and through
        // getParameters.
        setNamedAttribute("arguments", args);

        arguments = args;

        if (getNameToken() != null)
            arguments.setFunctionName(getNameToken().image);
    }


    public ASTfuncparams getParameters()
    {
        return this.arguments;
    }

    ASTfuncparams arguments;

    public String getFunctionName()
    {
        return nameToken.image;
    }

    public boolean isVaradic()
    {
        boolean result = false;

        // Example: Evaluate(a, b) has a parameter count of 2, so it is varadic; Evaluate(a) with a
        // count of 1 is not.
        if (isRuntimeEvaluate() && (arguments.getParamCount() > 1))
        {
            result = true;
        }

        return result;
    }

    public boolean isRuntimeEvaluate()
    {
        boolean result = false;
        if (getFunctionName().equalsIgnoreCase(EVALUATE) || getFunctionName().equalsIgnoreCase(PRECISIONEVALUATE))
        {
            result = true;
        }

        return result;
    }

    public Token getNameToken()
    {
        return nameToken;
    }


    private boolean isSimpleReference = false;
    private boolean newOperator = false;
    private Token newArgumentCfcToken = null;
    private ExprNode dynamicCFCNameExpression = null;

    public boolean hasSimpleReference()
    {
        return isSimpleReference;
    }

    void setSimpleReference(boolean isSimpleReference)
    {
        this.isSimpleReference = isSimpleReference;
    }

    public boolean isNew()
    {
        return newOperator;
    }

    public void setNew(boolean newOperator)
    {
        this.newOperator = newOperator;
    }

    public String getNewArgumentCfc()
    {
        // the CFC name comes from the dynamic expression, the token or the static argument, in that order
        if (dynamicCFCNameExpression != null)
        {
            return CFMLDOMUtils.getNodeText(dynamicCFCNameExpression, true);
        }
        else if (newArgumentCfcToken != null)
        {
            return newArgumentCfcToken.image;
        }
        else if (newArgumentCfc != null)
        {
            return CFMLDOMUtils.getNodeText(newArgumentCfc, true);
        }
        return null;
    }

    public Token getNewArgumentCfcToken()
    {
        return newArgumentCfcToken;
    }

    public void setNewArgumentCfcToken(Token newArgumentCfcToken)
    {
        this.newArgumentCfcToken = newArgumentCfcToken;
    }

    /**
     * Unlike the Token overload, this sets the dynamic expression and derives the component-name
     * token from it in one step.
     */
    public void setNewArgumentCfcToken(ExprNode expr)
    {
        setDynamicCFCNameExpression(expr);
    }
}
