/*
 * Computes the editor range to select when the user tabs forward or backward through the attribute
 * values of a CFML tag, the arguments of a script function definition, or the parameters of a
 * function call. getAttributeLocation turns the raw document offset into a 1-based line and column
 * and looks up both the enclosing tag and the enclosing runtime call in the cached DOM. It then
 * either hands off to jumpToFunctionParameter or walks the tag's attribute list itself.
 * Token-to-range helpers build LSP Locations from the cached IDocument. Every method reads the
 * shared static cache by uri, and a null result means there is nowhere to move.
 */
package com.adobe.coldfusion.ls.codenavigation;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.editor.cfml.model.CFMLDOMCache;
import com.adobe.editor.cfml.model.CFMLDOMManager;
import com.adobe.editor.cfml.model.CFMLDOMUtils;
import com.adobe.editor.cfml.parser.ITag;
import com.adobe.editor.cfml.parser.generated.ASTcfargument;
import com.adobe.editor.cfml.parser.generated.ASTcffunction;
import com.adobe.editor.cfml.parser.generated.ASTcftag;
import com.adobe.editor.cfml.parser.generated.ASTexprlist;
import com.adobe.editor.cfml.parser.generated.ASTfuncparams;
import com.adobe.editor.cfml.parser.generated.ASToperator;
import com.adobe.editor.cfml.parser.generated.ASTparameterDefinition;
import com.adobe.editor.cfml.parser.generated.ASTruntimeCall;
import com.adobe.editor.cfml.parser.generated.ASTtagAttribute;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.StatementNode;
import com.adobe.editor.cfml.parser.generated.Token;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

public class NavigateToAttribute
{
    /**
     * Fetched once, when the class loads, from the gateway singleton; all lookups of documents and
     * DOM managers go through this cache by uri.
     */
    static CFMLDOMCache cache = CFLanguageServerGateway.getDefault().getCFMLDOMCache();

    /**
     * The incoming lineNum and offsetInLine are overwritten from offset, so only offset, uri and
     * next decide the result; next true means move forward (Tab), false means move backward.
     */
    public static Location getAttributeLocation(int lineNum,int offsetInLine, int offset, String uri, boolean next) throws Exception{
                
        final IDocument doc = cache.getDoc(uri);
        CFMLDOMManager domManager = cache.getDOMManager(uri);        
        if(domManager == null)
            return null ;
        try{
            // Both values are made 1-based for the parser lookups below; if the offset can't be
            // mapped into the document, navigation is abandoned.
            offsetInLine =  CFMLDOMUtils.getActualOffsetInLine(offset, doc)+1;
            lineNum = doc.getLineOfOffset(offset)+1;
        } catch(Exception E){
            return null;
        }
        ITag node = (ITag)CFMLDOMUtils.getNodeAtLocation(domManager.getParser(), lineNum , offsetInLine, ITag.class,null);
        ASTruntimeCall runtimeCall = NavigateToAttribute.getParentRuntimeCall(domManager, lineNum, offsetInLine);
        // Call-parameter navigation is chosen when no tag encloses the cursor, or when compare
        // between the call's parameter list and the tag returns a positive value.
        if(runtimeCall!=null && (node==null || runtimeCall.compare(runtimeCall.getParameters(), (SimpleNode)node)>0))
            return NavigateToAttribute.jumpToFunctionParameter(runtimeCall, offset, lineNum,offsetInLine,domManager, next,uri);

        
        if (node == null)
            return null;
        ASTexprlist attribList = node.getAttributeList();
        // For statement nodes, a cursor past the closing token or before the real start of the tag
        // is treated as outside the tag, so null is returned.
        if(node instanceof StatementNode){
            StatementNode stmtNode = (StatementNode)node;
            Token endtoken = stmtNode.extagcToken;
            Token startToken = stmtNode.getActualStartToken();
            int actualStartOffset = startToken.getActualStartColumnOffset();
            // A tag that is not a script-style invocation and whose start token lacks "<" has its
            // start moved back one column before the bounds check.
            if(node instanceof ASTcftag && !((ASTcftag)node).isTagInvocationInScript() && !((ASTcftag)node).getStartToken().image.startsWith("<"))
                actualStartOffset--;
            if(endtoken != null && endtoken.getActualEndColumnOffset() < offset)
                return null;
            if(startToken != null && actualStartOffset > offset)
                return null;
        }
        if (attribList == null)
            return null;
        SimpleNode[] attribNodes = attribList.getChildren();
        if ( (attribNodes == null ) || (attribNodes.length == 0)){
            return null;
        }
        // For a function in a script block, argument navigation is tried first; only if it finds
        // nothing are the function's own attributes walked, minus any whose name token sits at
        // offsets 0 to 0.
        if(node instanceof ASTcffunction){
            boolean inScript = CFMLDOMUtils.isInScriptBlock((SimpleNode)node,-1,-1);
            if(inScript){
                Location result = NavigateToAttribute.processTabNavigationInScriptFunction((ASTcffunction)node, offset,lineNum,offsetInLine,domManager, next, false,uri);
                if(result != null){
                    return result;
                }
                ArrayList<SimpleNode> tmpNodes = new ArrayList<SimpleNode>();
                for(int i=0;i<attribNodes.length;i++){
                    if(attribNodes[i] instanceof ASTtagAttribute){
                        ASTtagAttribute attrib = (ASTtagAttribute)attribNodes[i];
                        Token nameToken = attrib.getAttributeNameToken();
                        if (nameToken.getActualStartColumnOffset()== 0 && nameToken.getActualEndColumnOffset()== 0){
                            continue;
                        }
                        tmpNodes.add(attrib);
                    }
                }
                attribNodes = tmpNodes.toArray(new SimpleNode[0]);
            }
            SimpleNode lastNode = null ;
            if(attribNodes.length>0){
                lastNode = attribNodes[attribNodes.length-1];
            }
            // When "name" is the last attribute, it is rotated to the front so it is visited
            // first, e.g. [returntype, access, name] becomes [name, returntype, access]; the
            // rotation works on a copy, so the parsed children array keeps its order.
            if((lastNode instanceof ASTtagAttribute) && ((ASTtagAttribute)lastNode).getAttributeName().equalsIgnoreCase("name")){
                attribNodes = Arrays.copyOf(attribNodes, attribNodes.length);
                for(int i = attribNodes.length -1;i>=1;i--){
                    attribNodes[i]  = attribNodes[i-1];
                }
                attribNodes[0] = lastNode;
            }           
        }
        //iterate over the attributes
        ASTtagAttribute selectAttrib = null;
        boolean selectNextAttrib = false;
        boolean tagInvocationInScript = false;
        // Script-style tag invocations locate attributes by their start or value tokens instead of
        // their name tokens, so this flag switches the matching rule in both loops.
        if(node instanceof ASTcftag && ((ASTcftag)node).isTagInvocationInScript()){
            tagInvocationInScript = true;
        }
        // Forward pass: the first attribute that begins after the cursor is chosen, or the one
        // just after the attribute that contains the cursor.
        if (next) {
            for (int i = 0; i < attribNodes.length; i++){
                SimpleNode childNode = attribNodes[i];
                if (childNode instanceof ASTtagAttribute){
                    ASTtagAttribute tagAttrib = (ASTtagAttribute)childNode;
                    // A "name" attribute with no end token is skipped in both directions, so it
                    // can never be selected.
                    if(tagAttrib.getAttributeName().equalsIgnoreCase("name") && tagAttrib.getActualEndToken()== null){
                        continue;
                    }                   
                    Token startToken = tagAttrib.getActualStartToken();
                    if(startToken == null && tagInvocationInScript && tagAttrib.getAttributeValueNode()!= null){
                        startToken = tagAttrib.getAttributeValueNode().getStartToken();
                    }
                    // If the start token is an opening quote, the token after it is used, so
                    // position checks use the first character of the content.
                    if (startToken!= null && (startToken.image.equals("\"") || startToken.image.equals("'"))){
                        startToken = startToken.next;
                    }
                    // Cursor before the first attribute: jump straight to it.
                    if(i == 0 &&  startToken!=null && startToken.getActualStartColumnOffset()> offset){
                        selectAttrib = tagAttrib;
                        break;
                    }

                    Token nameToken = tagInvocationInScript? startToken : tagAttrib.getAttributeNameToken();       
                    if(tagInvocationInScript){
                        if(nameToken != null &&  nameToken.getActualStartColumnOffset() > offset){
                            selectAttrib = tagAttrib;
                            break;
                        }
                    }else if (selectNextAttrib || (nameToken != null && (nameToken.getActualStartColumnOffset() > offset ||  CFMLDOMUtils.isOffsetInToken(nameToken, lineNum, offsetInLine+1)))){
                        selectAttrib = tagAttrib;
                        break;
                    }
                    if (CFMLDOMUtils.isOffsetWithinNode(tagAttrib, lineNum, offsetInLine)){
                        selectNextAttrib = true;
                    }
                }
            }
        } else {
            // Backward pass from the last attribute: it chooses the nearest attribute that ends at
            // or before the cursor, or the one just before the attribute containing the cursor.
            for (int i = attribNodes.length - 1; i >= 0; i--){
                SimpleNode childNode = attribNodes[i];
                if (childNode instanceof ASTtagAttribute){
                    ASTtagAttribute tagAttrib = (ASTtagAttribute)childNode;
                    if(tagAttrib.getAttributeName().equalsIgnoreCase("name") && tagAttrib.getActualEndToken()== null){
                        continue;
                    }                                       
                    Token startToken = tagAttrib.getActualStartToken();
                    // Unlike the forward pass, script-style invocations always take the start
                    // token from the value node here, even when the attribute has its own start
                    // token.
                    if(tagInvocationInScript && tagAttrib.getAttributeValueNode()!= null){
                        startToken = tagAttrib.getAttributeValueNode().getStartToken();
                    }
                    Token endtoken = tagAttrib.getActualEndToken();
                    // An attribute without an end token is measured by its start token instead.
                    if(endtoken==null){
                        endtoken = startToken;
                    }

                    if(selectNextAttrib ||  (endtoken != null && endtoken.getActualEndColumnOffset()<=offset)){
                        selectAttrib = tagAttrib;
                        break;
                    }

                    if (CFMLDOMUtils.isOffsetWithinNode(tagAttrib, lineNum, offsetInLine)){
                        selectNextAttrib = true;
                    }
                }
            }
        }
        if (selectAttrib == null){
            // When no attribute qualifies while moving backward inside a function, the cursor may
            // still be among the arguments, so argument navigation gets a second chance.
            if(!next && node instanceof ASTcffunction){
                return NavigateToAttribute.processTabNavigationInScriptFunction((ASTcffunction)node, offset,lineNum,offsetInLine,domManager, next, false,uri);
            }
            return null;
        }
        //select the value if case it a single line value
        SimpleNode valueNode = selectAttrib.getAttributeValueNode();
        if (valueNode == null)
            return null;
        // A value on one line selects a single token, skipping a leading quote token; a value that
        // spans lines selects the whole node through jumpToNode.
        if (valueNode.getActualStartToken().getBeginLine() == valueNode.getActualEndToken().getBeginLine()){
            Token valueToken = valueNode.getActualStartToken();
            String value = valueToken.image;
            if(( value.startsWith("'") || value.startsWith("\"")) && ( value.endsWith("\"") || value.endsWith("'") )){
                valueToken = valueToken.next;
            }
            return NavigateToAttribute.jumpToToken(valueToken,uri);
        }
        else {
            return NavigateToAttribute.jumpToNode(valueNode, uri);
        }
        
    }

    
    /**
     * Builds a range that begins at the node's first real token (past any quote token) and ends at
     * the token just before the node's end token.
     */
    private static Location jumpToNode(SimpleNode valueNode, String uri){
        final IDocument doc = cache.getDoc(uri);
        try{
            Token token = NavigateToAttribute.adjustToken(valueNode.getActualStartToken());
            Position start = NavigateToAttribute.getPositionFromToken(doc, token, true);
            // The walk follows next links from the start token until the following token is the
            // node's end token, so the range stops one token short of getEndToken.
            while(token.next != valueNode.getEndToken()){
                token = token.next;
            }
            
            Position end =  NavigateToAttribute.getPositionFromToken(doc, token, false);
        
        
            return new Location(uri, new Range(start,end));
        } catch(BadLocationException e){
            return null;
        }
    }
    
    /**
     * Converts a token into an LSP 0-based line and character; the line always comes from the
     * start offset, and an end position gets one extra column so it points after the token.
     * Example: a token spanning document offsets 105 to 109 on a line that starts at 100 gives
     * start character 5 and end character 10.
     */
    private static Position getPositionFromToken(IDocument doc, Token token, boolean startOffset) throws BadLocationException{
        int line  = doc.getLineOfOffset(token.getActualStartColumnOffset());
        int character = (startOffset ? token.getActualStartColumnOffset() : token.getActualEndColumnOffset()) - doc.getLineOffset(line);
        if(!startOffset)
            character = character + 1;
        return new Position(line,character);
    }
    
    /**
     * Collects the name and value tokens of every cfargument attribute in source order, records
     * which one holds the cursor, and picks the neighbour in the requested direction.
     */
    private static Location processTabNavigationInScriptFunction(ASTcffunction node, int offset, int lineNum,int offsetInLine, CFMLDOMManager domManager, boolean next, boolean selectLastArgument,
            String uri){

        ASTparameterDefinition paramDef = null;
        
        SimpleNode [] children = node.getChildren();
        
        if(children == null)
           return null;
           
        for(int i=0;i<children.length;i++){
            if(children[i] instanceof ASTparameterDefinition){
                paramDef = (ASTparameterDefinition)children[i];
                break;
            }
        }
        // Returns null when there are no parameter definitions or when the cursor lies past their
        // end, unless selectLastArgument is set; both calls in this class pass false.
        if(paramDef == null || (!selectLastArgument && paramDef.getActualEndToken().getActualEndColumnOffset()< offset)){
            return null;
        }
        
        SimpleNode[] args = paramDef.getChildren(); // get the parameter attributes
        if(args == null || args.length==0){
            return null;
        }
        //check if the cursor is in the function name
        boolean offsetInName = false;
        
        // When the cursor is on the function name, Tab goes to the first argument token and
        // Shift-Tab does nothing.
        if(CFMLDOMUtils.isOffsetInToken(node.getNameToken(), lineNum, offsetInLine))
            offsetInName = true; 
        
        ArrayList<Token> tokens = new ArrayList<Token>();
        int currTokenIndex = -1;
        for(int i=0;i<args.length;i++){
            if(args[i] instanceof ASTcfargument){
                ASTexprlist exprList = ((ASTcfargument)args[i]).getAttributeList();
                if(exprList == null)
                    continue;
                SimpleNode[] attributes = exprList.getChildren();
                if(attributes == null)
                    continue;
                for(int j=0;j<attributes.length;j++){
                    if(attributes[j] instanceof ASTtagAttribute && ((ASTtagAttribute)attributes[j]).getAttributeValueNode()!=null){
                        Token nameToken = ((ASTtagAttribute)attributes[j]).getAttributeNameToken();
                        Token valueToken = ((ASTtagAttribute)attributes[j]).getAttributeValueNode().getActualStartToken();
                        // Tokens with a start offset of 0 or less are left out, so they can't be
                        // selected or matched.
                        if(nameToken!= null && nameToken.getActualStartColumnOffset()>0){
                            tokens.add(nameToken);
                            if(CFMLDOMUtils.isOffsetInToken(nameToken, lineNum, offsetInLine)){
                                currTokenIndex = tokens.size() - 1;
                            }
                        }
                        if(valueToken != null && valueToken.getActualStartColumnOffset()>0){
                            tokens.add(valueToken);
                            if(((ASTtagAttribute)attributes[j]).getAttributeValueNode()!=null && CFMLDOMUtils.isOffsetWithinNode(((ASTtagAttribute)attributes[j]).getAttributeValueNode(), lineNum, offsetInLine)){
                                currTokenIndex = tokens.size() - 1;
                            }
                        }
                        
                    }
                }
                // On the function name only the first argument that yields tokens is needed, so
                // the scan stops early.
                if(offsetInName && tokens.size()>0){
                    break;
                }
            }
        }
        Token jumpToToken = null;
        
        if(offsetInName){
            if(next  && tokens.size() > 0){
                jumpToToken = tokens.get(0);
            }
            else{
                return null;
            }
        }
        else{
            if(next){
                // With tokens [a, b, c] and the cursor in b (index 1), Tab selects c; if the
                // cursor is in none of them, the index stays -1 and Tab selects a; an empty list
                // also leaves -1, which equals size-1, so null is returned.
                if(currTokenIndex == tokens.size()-1){
                    return null;//End of tokens. Do nothing
                }else{
                    //select the next token.
                    //increament current token index
                    jumpToToken = tokens.get(currTokenIndex + 1);    
                }
            }
            else if(selectLastArgument){
                jumpToToken = tokens.get(tokens.size() - 1);                
            }
            else{//previous case
                // Shift-Tab from the first token, or from outside every token, stays put.
                if(currTokenIndex <= 0){
                    return null; //case when no token / beginning of tokens. Do nothing
                }
                jumpToToken = tokens.get(currTokenIndex-1);
            }
        }
        
        if(jumpToToken == null){
            return null; 
        }
        return jumpToToken(jumpToToken,uri);    
    }
    /**
     * Selects exactly the token's text as a single-line range, from its start column to start plus
     * image length.
     */
    private static Location jumpToToken(Token token, String uri)  {
        final IDocument doc = cache.getDoc(uri);
        
        try{
            int line  = doc.getLineOfOffset(token.getActualStartColumnOffset());
            int character = token.getActualStartColumnOffset() - doc.getLineOffset(line);
            return new Location(uri,new Range(new Position(line,character), new Position(line,character+token.image.length()) ));
        } catch(BadLocationException e){
            return null;
        }
        
    }

    /**
     * Moves between the arguments of a call; at either edge, or when the call has no parameters,
     * it recurses into the enclosing call so Tab can climb out of nested calls such as f(g(x), y).
     */
    private static  Location jumpToFunctionParameter(ASTruntimeCall runtimeCall, int offset,int lineNum, int offsetInLine,CFMLDOMManager domManager, boolean next,
            String uri){
        ASTfuncparams params = runtimeCall.getParameters();
        //if the parameters are not available or if there are no parameters, delegate to the enclosing call
        if(params== null || params.getChildren()==null){
            ASTruntimeCall parentCall = (ASTruntimeCall)CFMLDOMUtils.getParentNodeOfType(runtimeCall, ASTruntimeCall.class);
            if(parentCall != null){
                return NavigateToAttribute.jumpToFunctionParameter(parentCall, offset,lineNum,offsetInLine,domManager,next,uri);            
            }
            return null;
        }
        SimpleNode[] args = params.getChildren();
        SimpleNode selectParam = null;
        boolean selectNextParam = false;
        // Example: three arguments with the cursor inside args[1] gives index 1, so Tab picks
        // args[2] and Shift-Tab picks args[0]; on args[2], Tab goes up to the outer call.
        int currParamIndex = NavigateToAttribute.getCurrentParameterIndex(args, offset,lineNum,offsetInLine);
        //if tab
        if(next){
            if(currParamIndex < args.length -1){
                selectParam = args[currParamIndex+1];
            } else{
                ASTruntimeCall parentRuntimeCall = (ASTruntimeCall)CFMLDOMUtils.getParentNodeOfType(runtimeCall, ASTruntimeCall.class);
                if(parentRuntimeCall != null){
                    return NavigateToAttribute.jumpToFunctionParameter(parentRuntimeCall, offset,lineNum,offsetInLine,domManager,next,uri);
                }
            }
        }else{
            if(currParamIndex > 0){
                selectParam = args[currParamIndex-1];
            }
            else{
                
                ASTruntimeCall parentRuntimeCall = (ASTruntimeCall)CFMLDOMUtils.getParentNodeOfType(runtimeCall, ASTruntimeCall.class);
                if(parentRuntimeCall != null){
                    return NavigateToAttribute.jumpToFunctionParameter(parentRuntimeCall, offset,lineNum,offsetInLine,domManager,next,uri);
                }
            }
        }
        if(selectParam == null){
            return null;
        }
        int startOffset = selectParam.getActualStartToken().getActualStartColumnOffset();
        int len = -1;
        CFMLDOMUtils.getNodeText(selectParam);
        Token endToken = selectParam.getActualEndToken();
        // For an operator expression the end token is taken from its last child, falling back to
        // that child's start token when it has no end.
        if(selectParam instanceof ASToperator){
            
            SimpleNode[] children = selectParam.getChildren();
            if(children != null){
                startOffset = children[0].getActualStartToken().getActualStartColumnOffset();
                endToken = children[children.length -1].getActualEndToken();
                if(endToken == null){
                    endToken = children[children.length -1].getActualStartToken();
                }
            }

        }else if(selectParam instanceof ASTtagAttribute){
            // A named argument selects its name token rather than its value.
            endToken = ((ASTtagAttribute)selectParam).getAttributeNameToken();
            return jumpToToken(endToken, uri);
        }

        if(endToken == null) {
            return null;
        }
        // Only the end token is selected, after skipping a quote token, so the range covers one
        // token rather than the whole parameter.
        endToken = NavigateToAttribute.adjustToken(endToken);
        return jumpToToken(endToken, uri);
    }
    
    /**
     * Any token whose image begins and ends with a quote character, a lone quote included, is
     * replaced by the token after it, so selection lands on the string content.
     */
    private static Token adjustToken(Token endToken){
        String value = endToken.image;
        if(( value.startsWith("'") || value.startsWith("\"")) && ( value.endsWith("\"") || value.endsWith("'") )){
            return endToken.next;
        }
        return endToken;
    }
    
    /**
     * Returns the index of the parameter containing the cursor; otherwise it returns the number of
     * parameters before the cursor minus one, giving -1 when the cursor precedes them all.
     * Example: with the cursor on the comma between args[0] and args[1], args[0] raises the count
     * to 0 and args[1] starts after the cursor, so 0 is returned and Tab lands on args[1].
     */
    private static int getCurrentParameterIndex(SimpleNode []params, int offset,int lineNum, int offsetInLine){
        int currIndex = -1;
        for(int i=0;i<params.length;i++){
            SimpleNode childNode = params[i];
            if(childNode.getActualStartToken().getActualStartColumnOffset() > offset){
                break;
            }
            if(!CFMLDOMUtils.isOffsetWithinNode(childNode, lineNum, offsetInLine)){
                currIndex++;
            }else{
                if(i<params.length){
                    currIndex = i;
                }
                break;
            }
        }
        return currIndex;
    }
    
    /**
     * Prefers a runtime call node at the location; failing that, it finds a parameter list node
     * there and uses the function it belongs to, so a cursor within the parentheses still resolves
     * to the call.
     */
    private static ASTruntimeCall getParentRuntimeCall(CFMLDOMManager domManager, int lineNum, int offsetInLine){

        ASTruntimeCall runtimeCall = (ASTruntimeCall)CFMLDOMUtils.getNodeAtLocation(domManager.getParser(), lineNum, offsetInLine, ASTruntimeCall.class, null);
        if( runtimeCall == null){
            ASTfuncparams params = (ASTfuncparams)CFMLDOMUtils.getNodeAtLocation(domManager.getParser(), lineNum, offsetInLine, ASTfuncparams.class, null);
            if(params != null){
                runtimeCall = params.getFunction();
            }
        }
        return runtimeCall;
    }
}
