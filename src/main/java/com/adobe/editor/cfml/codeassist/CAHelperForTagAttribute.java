package com.adobe.editor.cfml.codeassist;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.editor.cfml.model.CFMLDOMManager;
import com.adobe.editor.cfml.model.CFMLDOMUtils;
import com.adobe.editor.cfml.model.CFMLDictionaryManager;
import com.adobe.editor.cfml.model.CFMLTagValidator;
import com.adobe.editor.cfml.model.NodeInfo;
import com.adobe.editor.cfml.parser.ITag;
import com.adobe.editor.cfml.parser.generated.ASTcffunction;
import com.adobe.editor.cfml.parser.generated.ASTcftag;
import com.adobe.editor.cfml.parser.generated.ASTcomponent;
import com.adobe.editor.cfml.parser.generated.ASTexprlist;
import com.adobe.editor.cfml.parser.generated.ASTliteral;
import com.adobe.editor.cfml.parser.generated.ASTtagAttribute;
import com.adobe.editor.cfml.parser.generated.ExprNode;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.TagNode;
import com.adobe.editor.cfml.parser.generated.Token;
import com.adobe.editor.cfml.parser.generated.VariableAssignmentInfo;
import com.adobe.editor.cfml.util.orm.ORMUtils;
import com.adobe.editor.common.utils.CommonEditorUtils;
import com.adobe.ide.coldfusion.dictionary.AttributeCombination;
import com.adobe.ide.coldfusion.dictionary.Parameter;
import com.adobe.ide.coldfusion.dictionary.Tag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class CAHelperForTagAttribute 
{
    CFMLDOMManager              domManager  = null;
    ContentAssistHelper         parent      = null;
    CAHelperForDB               dbCAHelper  = null;
    
    public static final Parameter paramSeperator = new Parameter("seperator");

    /**
     * List of tags which can contain the 'bind' attribute. Sorted at class load so it can be binary searched.
     */
    public static String [] tagsWithbindAttribs = new String [] {"cfdiv", "cfgrid", "cfinput", "cfselect", "cfajaxproxy", "cfformitem"};

    static
    {
        // The bind-attribute check uses Arrays.binarySearch, which needs this array sorted; adding
        // an entry without this sort would make lookups miss.
        Arrays.sort(tagsWithbindAttribs);
    }
    
    
    public CAHelperForTagAttribute(CFMLDOMManager domManager, ContentAssistHelper parentCAHelper)
    {
        this.domManager = domManager;
        this.parent     = parentCAHelper;
        dbCAHelper      = new CAHelperForDB(domManager, parentCAHelper);
    }
    
    public void dispose()
    {
        domManager  = null;
        parent      = null;
        dbCAHelper  = null;
    }

    CodeAssistResult processTagAttribute(ASTtagAttribute node, CodeAssistContext ctx)
    {
        SimpleNode          parentTag           = null;
        String              attributeName       = node.getAttributeName();

        if(attributeName == null)
            attributeName = "";
        
        /**
         * Force lowercase
         */
        attributeName = attributeName.toLowerCase();


        // get tag name
        SimpleNode parentNode = CFMLDOMUtils.getParentNodeOfType(node, ITag.class);
        
        boolean isParentFunction = false;
        boolean isTagInvocationInScript = false;
        
        String tagName  = "";
        
        if(parentNode instanceof TagNode)
        {
            parentTag = parentNode;
            
            isTagInvocationInScript = ((TagNode)parentNode).isTagInvocationInScript();
            
            if(((TagNode)parentTag).getTagName() != null)
                tagName = ((TagNode)parentTag).getTagName().toLowerCase();

            if(parentTag instanceof ASTcftag && ((ASTcftag)parentTag).isFunctionAsTag())
            {
                // a function-as-tag whose name does not begin with cf is routed to function handling
                if(!tagName.toLowerCase().startsWith("cf"))
                    return parent.processTagAsFunction((ASTcftag)parentTag, ctx);
            }
            
            /**
             * Map cfscript syntax to the actual tags
             */
            if(tagName.equalsIgnoreCase("component"))
            {
                tagName = "cfcomponent";
            }
            else if (tagName.equalsIgnoreCase("interface"))
            {
                tagName = "cfinterface";
            }
        }
        else if(parentNode instanceof ASTcffunction)
        {
            parentTag = parentNode;
            isParentFunction = true;    
            tagName = "cffunction";
        }
    
        if(parentTag == null)
        {
            return null;
        }
        
        if(attributeName.length() == 0)
        {
            if(isParentFunction)
            {
                return parent.processFunctionArgument((ASTcffunction)parentTag, ctx, attributeName);
            }
            else
            {
                return processTagAttributeName((TagNode)parentTag, ctx, attributeName);
            }
        }
        
        Token actualStartToken = node.getAttributeNameToken();
        if((actualStartToken != null)
                        && (ctx.lineNumber == actualStartToken.getEndLine())
                        && (ctx.lineOffset >= actualStartToken.getBeginColumn())
                        && (ctx.lineOffset <= actualStartToken.getEndColumn()))
        {
            // The substring length is the cursor column minus the token's first column plus one,
            // so only the characters up to and including the cursor are used as the prefix; a name
            // token "datas" with the cursor on its third character gives "dat".
            String tokenImage = node.getActualStartToken().image.substring(0, ctx.lineOffset - actualStartToken.getBeginColumn() + 1);
         
            // only propose names when activation happened on the line of the attribute name
            if(tokenImage.length() > 0 && node.getActualStartToken().getBeginLine() != ctx.lineNumAtActivation)
                return null;

            ArrayList<NodeInfo> result      = null;
            CodeAssistResult    caResult    = null;
            
            if(isParentFunction)
            {
                caResult = parent.processFunctionArgument((ASTcffunction)parentTag, ctx, tokenImage);
            }
            else
            {
                caResult = processTagAttributeName((TagNode)parentTag, ctx, tokenImage);
            }
            
            if(caResult != null)
                result = caResult.getAllNodeInfos();

            // if result contains only one node and name in result node is same as entered text
            // we don't want to show result, so return null
            if((result != null)
                            && (result.size() == 1)
                            && (result.get(0).getName().equalsIgnoreCase(node.getActualStartToken().image)))
            {
                return null;
            }
            
    
            parent.setNodeInfoTokenImage(result, node.getActualStartToken().image);
            return caResult;
        }
        else if((node.getActualEndToken() != null)
                        && ((node.getActualEndToken().getEndColumn() == ctx.lineOffset - 1)) && (node.isErrorNode() | (node.getAttributeValueNode() == null)))
        {
            Token endToken = node.getActualEndToken();
            // An '=' as the last token means the value is being typed, so name completion is
            // skipped and value handling below runs.
            if ((endToken != null) && !endToken.image.equals("="))
            {
                ArrayList<NodeInfo> result      = null;
                CodeAssistResult    caResult    = null;
                
                if(isParentFunction)
                {
                    caResult = parent.processFunctionArgument((ASTcffunction)parentTag, ctx, node.getAttributeName());
                }
                else
                {
                    caResult = processTagAttributeName((TagNode)parentTag, ctx, node.getAttributeName());
                }
                
                if(caResult != null)
                {
                    result = caResult.getAllNodeInfos();
                }
                
                if((result != null) && (result.size() > 0))   // we have some possible completion for current tag name
                {
                    return caResult;
                }
            }
        }

        /*
         * if control reaches here, the cursor is positioned either on the = or in the value expression.
         */
        
        SimpleNode  valueNode       = node.getAttributeValueNode();
        String      startingText    = "";
        int         shiftOffset     = 0;
        String      value           = null;
        String tokenImage = null;
        boolean valueInHash = false; 
        
        if(valueNode != null)
        {
            Token endToken      = valueNode.getEndToken();
            Token startToken    = valueNode.getStartToken();
            
            /*
             * Value starting on another line, e.g. function argument CA for the following case:
             * <cffunction name="testFun( itemId,<cursor here>" description=" mmm" returntype="String" output="No">
             */
            if((startToken.getBeginLine() != ctx.lineNumber))
            {
                // we do nothing
            }
            else if(endToken != null && (endToken.getEndColumn() <= ctx.lineOffset) && !valueNode.isErrorNode())
            {
                /*
                 * The cursor is after the end of the value; propose the next attribute name
                 */
                if(isParentFunction)
                {
                    return parent.processFunctionArgument((ASTcffunction)parentTag, ctx, "");
                }
                else
                {
                    return processTagAttributeName((TagNode)parentTag, ctx, "");
                }
            }
            else if(!(valueNode instanceof ASTliteral))
            {
                /*
                 * The cursor is on or after the start of the tag value and its not a literal.
                 * In this case we simply get the C.A for '=' sign's value
                 */
                
                return parent.getContentAssist(new CodeAssistContext(valueNode, ctx.lineNumber,
                                ctx.lineOffset, ctx.trimmedLineOffset, ctx.lineText, ctx.isAutoActivated,
                                ctx.lineNumAtActivation, ctx.lineOffsetAtActivation,
                                ctx.docOffset));
            }
            else
            {
                /*
                 * The node is an ASTliteral
                 */
                SimpleNode tmpNode = domManager.getElementAt(valueNode, ctx.lineNumber , ctx.lineOffset, ctx.trimmedLineOffset);
                if((tmpNode == null) || (tmpNode == valueNode))
                {
                    value = CFMLDOMUtils.getNodeText(valueNode, ctx.lineText, 0);
                    tokenImage = CommonEditorUtils.trimQuotes(value, false);
                    // Index into the quoted literal up to the cursor; an offset past its end is
                    // clamped to its length.
                    int endIndex = ctx.lineOffset - startToken.getBeginColumn() + 1;
                    
                    if(endIndex > value.length())       // can be the case when lineOffset is not 
                        endIndex = value.length();      // set properly
                    
                    // The quoted text is cut with the index measured on it; the result is
                    // trimmed of its quote below.
                    value = value.substring(0, endIndex);
                    value = CommonEditorUtils.trimQuotes(value, true);
                    if(value.startsWith("#"))           // value is an expression in hashes
                    	valueInHash = true;
                    value = CFMLDOMUtils.trimHashes(value, true);  // remove leading '#'
                    if(value != null)
                        value = value.trim();
                    // value was already dereferenced for startsWith and trimHashes above, so a
                    // null here would fail earlier than this check.
                    if(value.length() != 0)
                    {
                        startingText = value;
                        shiftOffset = startingText.length();
                    }
                }
                else
                {
                    return parent.getContentAssist(new CodeAssistContext(tmpNode, ctx.lineNumber,
                                    ctx.lineOffset, ctx.trimmedLineOffset, ctx.lineText, ctx.isAutoActivated,
                                    ctx.lineNumAtActivation, ctx.lineOffsetAtActivation,
                                    ctx.docOffset));
                }
            }
        }

        else
        {
            String name = node.getAttributeName();
            Token attribNameToken = node.getAttributeNameToken();
            // The attribute has no value node and the cursor is still within the name, so names
            // are proposed instead of values.
            if (attribNameToken.getEndColumn() >= ctx.lineOffset)
            {
                // cursor is in attribute name
                if(isParentFunction)
                {
                    return parent.processFunctionArgument((ASTcffunction)parentTag, ctx, name);
                }
                else
                {
                    return processTagAttributeName((TagNode)parentTag, ctx, name);
                }
            }

            // No value node; take the text after the last '=' as the value
            String nodeText = CFMLDOMUtils.getNodeText(node, ctx.lineText, ctx.trimmedLineOffset);
            int lastIndex = -1;
            // Only an '=' after the first character counts; the text after the last one is taken
            // as the partially typed value.
            if ((nodeText != null) && ((lastIndex = nodeText.lastIndexOf('=')) > 0))
            {
                value = nodeText.substring(lastIndex + 1);
                value = CommonEditorUtils.trimQuotes(value, true);
                
                if(value.startsWith("#"))            // remove leading hash char
                {
                    value = CFMLDOMUtils.trimHashes(value, false);
                    valueInHash = true;
                }
                
            }
            if ((value != null) && (value.length() > 0))
            {
                startingText = value;
                shiftOffset = startingText.length();
            }

        }
        
        CodeAssistResult    caResult    = null;

        /*
         * Nothing to propose when no '=' follows the attribute name before the cursor
         */
        Token nameToken = node.getAttributeNameToken();
        // Outside script invocation, at least one '=' must sit between the end of the name and the
        // cursor; otherwise the user is still after a bare name and nothing is proposed.
        if (!isTagInvocationInScript && (nameToken != null) && (nameToken.getEndColumn() < ctx.lineOffset))
        {
            int equalCount = 0;
            // Scans lineText from the name's end column up to the cursor; both are treated as
            // indexes into the same line string.
            for (int i = nameToken.getEndColumn(); i < ctx.lineOffset; i++)
            {
                if (ctx.lineText.charAt(i) == '=')
                {
                    equalCount++;
                }
            }
            if (equalCount == 0)
            {
                return null;
            }
        }
        
        /*
         * Handle method='' in cfinvoke
         */
        if(tagName.equals("cfinvoke") && attributeName.equals("method"))
        {
            return getContentAssistForCFInvoke(node, (TagNode)parentNode, startingText);
        }
        else if(attributeName.equals("query")
                        && CFMLDictionaryManager.getDictionaryForCurrentEditor().isQueryAttributeType(tagName, attributeName))
        {
            return parent.getQueryVariables(node, parentNode, startingText);
        }
        else if((tagName.equals("cfquery") || tagName.equalsIgnoreCase("cfdbinfo")) && attributeName.equalsIgnoreCase("datasource") && !valueInHash)
        {
            return dbCAHelper.getDataSources(node, parentNode, startingText);
        }
        else if (!valueInHash && (tagName.equalsIgnoreCase("cfdbinfo") && attributeName.equalsIgnoreCase("table")))
        {
            // Here we can only say this is a parent node, we dont know exactly which node
            // It can be statement or body
             if(parentTag instanceof TagNode)
             {
                 String dsName = ((TagNode)parentTag).getAttributeValue("datasource");
                 
                 // Without a datasource attribute on the tag, the ORM datasource of the parsed
                 // file is used.
                 if(dsName == null)
                     dsName = ORMUtils.getDatasourceName(node.getParser());
                 
                 if(dsName != null)
                 {
                     if(dsName.startsWith("\""))
                     {
                         dsName = CommonEditorUtils.trimQuotes(dsName, true);
                     }
    
                     // if datasource is an expression - then we need to find out the data source name
                     if(dsName.startsWith("#"))
                     {
                         dsName = CFMLDOMUtils.trimHashes(dsName, false);
                         
                         VariableAssignmentInfo varInfo =  CFMLDOMUtils.getVariable(dsName, node, domManager, true);
                         if(varInfo != null)
                         {
                             dsName = CFMLDOMUtils.getVariableValue(varInfo);
                         }
                     }
                     
                     return dbCAHelper.getTables(node, startingText, dsName);
                 }
             }
        }
        else if(tagName.equals("cfcomponent"))
        {
            if (attributeName.equalsIgnoreCase("table"))
            {
                String dsName = ORMUtils.getDatasourceName(node.getParser());
                
                return dbCAHelper.getTables(node, startingText, dsName);
            }
            else if (attributeName.equalsIgnoreCase("discriminatorcolumn") || attributeName.equalsIgnoreCase("joincolumn"))
            {
                return dbCAHelper.getORMTableColumns(node, startingText);
            }
            else if(attributeName.equals("extends") || attributeName.equals("implements"))
            {
                // get similar tags in parent cfc
                return parent.processParentCFC(tagName, attributeName, node, startingText);
            }
            else if(attributeName.equalsIgnoreCase("datasource"))
            {
                return dbCAHelper.getDataSources(node, node.getParentNode(), startingText);
            }
        }
        else if (tagName.equals("cfproperty"))  // apply for script too
        {
            ArrayList<NodeInfo> result = null;
            
            caResult = dbCAHelper.processORMProperty(node, attributeName, startingText);
            
            if (caResult != null)
                result = caResult.getAllNodeInfos();
            
            if ((result != null) && (result.size() > 0)) // we have some possible completion for current tag name
            {
                return caResult;
            }
        }
        else if((tagName.equals("cfobject") || tagName.equals("cfinvoke")) && attributeName.equals("component"))
        {
            return CFMLDOMUtils.getContentAssistForComponentName(node, startingText, true, 1);
        }
        else if(attributeName.equals("bind") && Arrays.binarySearch(tagsWithbindAttribs, tagName) >= 0) {
        	return getContnetAssistForBindAttribute(node, startingText);
        }
        else if(tagName.equals("cfinterface") && attributeName.equals("extends"))
        {
            // get similar tags in parent interface
            return parent.processParentCFC(tagName, attributeName, node, startingText);
        }
        else
        {
         	// value is an expression in hashes
        	if(valueInHash)
        	{
        		return parent.getFunctionsAndVariables(value, node, true, getAttributeType(tagName, attributeName), ctx);
        	}
        }
        
        /*
         * this means we have to show dropdown for attributes whose values are in dictionary
         * dropdown could be static or if it contains a 'NULL' attribute, we need to
         * get list of variables in scope. Could be fixed or variable scope
         */
        ArrayList<Parameter> params = CFMLDictionaryManager.getDictionaryForCurrentEditor().getTagAttributeValues(tagName, attributeName, startingText);

        if (params == null)
        {
            boolean canHaveVariable = true;
            
            // cfdump var with a plain literal value gets no variable proposals; inside hashes
            // variables are still offered.
            if (tagName.equalsIgnoreCase("cfdump") && attributeName.equalsIgnoreCase("var"))
            {
            	if(!valueInHash)
            	{
	                canHaveVariable = false;
	                // we donot want variables
            	}
            }

            if (canHaveVariable)
            {
                // check if tag has a attribute which can points to variable name], like name=""
                ArrayList<Parameter> tmpParams = CFMLDictionaryManager.getDictionaryForCurrentEditor().getTagAttributes(tagName, attributeName);
                
                if ((tmpParams != null) && (tmpParams.size() > 0))
                {
                    Parameter param = null;
                    
                    // Several dictionary entries can match a prefix, so the one whose name equals
                    // the attribute exactly is chosen; none equal means no variable or boolean
                    // proposals.
                    if (tmpParams.size() > 1)
                    {
                        // more than one match is possible; e.g. 'name', 'attributeCollection'
                        // chose exact match
                        for (int i = 0; i < tmpParams.size(); i++)
                        {
                            Parameter tmpParam = tmpParams.get(i);
                            if (tmpParam.getName().equalsIgnoreCase(attributeName))
                            {
                                param = tmpParam;
                                break;
                            }
                        }
                    }
                    else
                    {
                        param = tmpParams.get(0);
                    }

                    
                    if (param != null)
                    {
                        // time to get list of variables
                        String paramType = getParamType(tagName, node, param);
                        
                        if(paramType != null && paramType.equalsIgnoreCase("variablename"))
                        {
                            return parent.getVariables(startingText, node, getAttributeDataType(param, node, paramType));
                        }
                        else if(paramType != null && paramType.equalsIgnoreCase("boolean"))
                        {
                            // Only true and false entries that start with the typed text are
                            // returned, so "f" yields just "false".
                            ArrayList<NodeInfo> nodeInfos = createBooleanValueNodes(node, NodeInfo.NODE_TAG_ATTRIBUTE_VALUE, "", shiftOffset, startingText);
                            return new CodeAssistResult(CodeAssistResultCategory.ATTRIBUTE_VALUES, nodeInfos, true, startingText);
                        }
                    }
                }
            }

            if(tagName != null)
            {
                // Type and return-type attributes list both components (kind 1) and interfaces
                // (kind 2); either result may be null and the other is returned alone.
                if((tagName.equalsIgnoreCase("cfargument") && attributeName.equalsIgnoreCase("type"))
                                || (tagName.equalsIgnoreCase("cffunction") && attributeName.equalsIgnoreCase("returntype")))
                {
                    CodeAssistResult components = CFMLDOMUtils.getContentAssistForComponentName(node, startingText, true, 1);
                    CodeAssistResult interfaces = CFMLDOMUtils.getContentAssistForComponentName(node, startingText, true, 2);
                    
                    if(components != null)
                    {
                        if(interfaces != null)
                            components.addAll(interfaces);
                    }
                    else
                        components = interfaces;
                    
                    return components;
                }
            }
            
            // caResult is never assigned before this point on this path, so the HTML attribute
            // fallback always runs when the dictionary has no values.
            if ( caResult == null )
            {
               ICompletionProposal[] htmlAttribs = CAHelperForTag.processHTMLTagAssist(ctx.docOffset, tagName);
               if(htmlAttribs != null && htmlAttribs.length > 0)
               {
                   caResult = new CodeAssistResult();
                   CodeAssistResultCategory cat2 = new CodeAssistResultCategory(CodeAssistResultCategory.TAG_ATTRIBUTES, null, true, tagName);
                   cat2.proposals = htmlAttribs;
                   caResult.resultCategories.add(cat2);
                   return caResult;
               }
            }
            
            
            // no match found return
            return caResult;
        }
        
        // if there is only one file name and that name is same as single parameter
        // we do not return it
        // this handles the case where there is one value "XYZ" and current text is also "XYZ"
        if ((params.size() == 1) && (value != null) && (value.equalsIgnoreCase(params.get(0).getName())))
            return null;

        ArrayList<NodeInfo> nodeInfoArray = new ArrayList<>();

        for (int i = 0; i < params.size(); i++)
        {
            String paramName = params.get(i).getName();
            int type = NodeInfo.NODE_TAG_ATTRIBUTE_VALUE;
            Object extraInfo = null;
            // The "(component name)" placeholder on argument type or function return type becomes
            // an entry that asks for the component list instead of literal text.
            if((tagName != null) && paramName.equalsIgnoreCase("(component name)"))
            {
                if((tagName.equalsIgnoreCase("cfargument") && attributeName.equalsIgnoreCase("type"))
                                || (tagName.equalsIgnoreCase("cffunction") && attributeName.equalsIgnoreCase("returntype")))
                {
                    // we are showing only component names for this value
                    // we might also show interfaces by maintaining interfaces globally
                    // also might want to show 'array' and 'struct'
                    type   = NodeInfo.NODE_TRIGGER_NEXT_CA;
                    HashMap<String, Object> tmpMap = new HashMap<>();
                    tmpMap.put("ACTION", "SHOW_COMPONENT_LIST");
                    extraInfo = tmpMap;
                }
            }
            
            NodeInfo nodeInfo = new NodeInfo(node, type, params.get(i).getName());
            nodeInfo.setHelp(params.get(i).getHelp());
            nodeInfo.setExtraInfo(extraInfo);
            /**
             * Add the NodeInfo at the end of list. This ensure the order 
             * defined in dictionary is preserved.
             */ 
            nodeInfoArray.add(nodeInfo);
            // Every value gets the same shift offset, the length of the typed prefix, so accepting
            // one replaces that prefix.
            nodeInfo.setShiftOffset(shiftOffset);
        }
        
        // Set tokenImage so that first value is automatically selected
        // We can't set tokenImage in all the parameters since this will break existing code
        if(nodeInfoArray != null && tokenImage != null)
        {
        	parent.setNodeInfoTokenImage(nodeInfoArray, tokenImage);
        }
        
        CodeAssistResult result    = new CodeAssistResult(CodeAssistResultCategory.ATTRIBUTE_VALUES, nodeInfoArray, true, startingText);
        
        if (caResult != null)
            result.mergeAll(caResult);

        return result;
    }
    
    private ArrayList<NodeInfo> createBooleanValueNodes(SimpleNode node, int type, String helpString, int shiftOffset, String prefix)
    {
        ArrayList<NodeInfo> nodeInfoArray = new ArrayList<>();
        if(prefix == null)
            prefix = "";
        else
        	prefix = prefix.toLowerCase();
            
        if(prefix.length() == 0 || "true".startsWith(prefix))
        {
            NodeInfo nodeInfo = new NodeInfo(node, type, "true");
            nodeInfo.setHelp(helpString);
            nodeInfoArray.add(nodeInfo);
            nodeInfo.setShiftOffset(shiftOffset);
        }
        
        if(prefix.length() == 0 || "false".startsWith(prefix))
        {
            NodeInfo nodeInfo = new NodeInfo(node, type, "false");
            nodeInfo.setHelp(helpString);
            nodeInfoArray.add(nodeInfo);
            nodeInfo.setShiftOffset(shiftOffset);
        }
        return nodeInfoArray;
    }

    /**
     * Get datatype of given parameter for current attribute node; 
     * uses the type for the value of the tag's switch attribute when the dictionary defines one
     *  @param tagName 
     *  @param attributeNode 
     *  @param param  
     * @return
     */
    private String getParamType(String tagName, ASTtagAttribute attributeNode, Parameter param)
    {
        String type = param.getType();
        
        // Only parameters whose type depends on the switch attribute need the tag lookup; others
        // return the dictionary type directly.
        if(!param.hasTypesForSwitchValues())
            return type;
        
        Tag tag = CFMLDictionaryManager.getDictionaryForCurrentEditor().getBuiltInTag(tagName);
        if(tag == null)
            return type;
        
        Parameter switchParam = tag.getSwitchAttribute();
        if(switchParam == null)
            return type;
        
        // The switch value is read from the enclosing cftag; any missing step falls back to the
        // dictionary type.
        ASTcftag tagNode = (ASTcftag)CFMLDOMUtils.getParentNodeOfType(attributeNode, ASTcftag.class);
        if(tagNode == null)
            return type;
        
        String switchValue = tagNode.getAttributeValue(switchParam.getName());
        if(switchValue == null)
            return type;
        
        String typeForSwitchValue = param.getTypeForSwitchValue(switchValue);
        if(typeForSwitchValue != null)
            return typeForSwitchValue;
        
        return type;
    }

    /* 
     * returns null in case we dont have this attribute in dictionary;
     * with multiple attributes of the same name ('name' case) the first one's type is returned
     */
    private String getAttributeType(String tagName, String attributeName) 
    {
        ArrayList<Parameter> tmpParams = CFMLDictionaryManager.getDictionaryForCurrentEditor().getTagAttributes(tagName, attributeName);
        
        if ((tmpParams != null) && (tmpParams.size() != 0))
        {
            Parameter param = tmpParams.get(0);
            return param.getType();
        }
        return null;
    }

    /**
     * Proposes attribute names for the given tag.
     */
    CodeAssistResult processTagAttributeName(TagNode tagNode, CodeAssistContext ctx, String attribNameStartTxt)
    {
        Token extagcToken = tagNode.extagcToken;
        
        // The cursor is on or past the closing '>' on the same line, so the tag is closed and no
        // attribute names are proposed.
        if(extagcToken != null && extagcToken.getEndColumn() <= ctx.lineOffset && (extagcToken.getEndLine() == ctx.lineNumber))
        {
            // we are after the '>' so donot show auto complete
            return null;
        }

        if(tagNode.getActualEndToken() != null && 
                    (  
                            (tagNode.getActualEndToken().getEndLine() < ctx.lineNumber)
                        || 
                            (      tagNode.getActualEndToken().getEndLine() == ctx.lineNumber 
                                && tagNode.getActualEndToken().getEndColumn() - 1 < ctx.lineOffset )   
                    )
                    && (tagNode instanceof ASTcftag))
        {
            ASTcftag cfTagNode = (ASTcftag)tagNode;
            Token endToken = cfTagNode.getActualEndToken();
        
            // Return null if the cursor is after the end of the tag and the tag is already ended:
            // with ';' for a tag invoked in script, with '>' otherwise
            if(cfTagNode.isTagInvocationInScript() && endToken.image.endsWith(";"))
                return null;     // tag is already ended
        
            if(!cfTagNode.isTagInvocationInScript() && endToken.image.endsWith(">"))
                return null;     // tag is already ended
        }
        
        String tagName = tagNode.getTagName();
        
        if(tagName == null)
            tagName = "";
        
        /**
         * map cfscript syntax to their corresponding tag syntax
         */
        if (tagName.equalsIgnoreCase("component"))
        {
            Token openBraceToken = ((ASTcomponent) tagNode).openBracetoken;
            // In script syntax, once the cursor passes the opening '{' (a later line or past it on
            // the same line) it is in the body, not the attribute list.
            if((openBraceToken != null) && ((ctx.lineNumber > openBraceToken.getBeginLine())
                            || ((openBraceToken.getBeginLine() == ctx.lineNumber) && (openBraceToken.getEndColumn() <= ctx.lineOffset))))
            {
            	// content assist is not supported for cfcomponent attributes if '{' is already present
                return null;
            }

            tagName = "cfcomponent";
        }
        else if (tagName.equalsIgnoreCase("interface"))
        {
            Token openBraceToken = ((ASTcomponent) tagNode).openBracetoken;
            if((openBraceToken != null) && ((ctx.lineNumber > openBraceToken.getBeginLine())
                            || ((openBraceToken.getBeginLine() == ctx.lineNumber) 
                                && (openBraceToken.getEndColumn() <= ctx.lineOffset))))
            {
                // content assist is not supported for cfinterface attributes 
            	// if '{' is already present
                return null;
            }
            
            tagName = "cfinterface";
        }

        ArrayList<Parameter> attribs = getTagAttributes(tagNode, tagName, attribNameStartTxt, true, null);

        // no dictionary attributes; fall back to HTML attribute proposals
        if(attribs == null)
        {
            ICompletionProposal[] htmlAttribs = CAHelperForTag.processHTMLTagAssist(ctx.docOffset, tagName);
            if(htmlAttribs != null && htmlAttribs.length > 0)
            {
                CodeAssistResult caResult = new CodeAssistResult();
                CodeAssistResultCategory cat2 = new CodeAssistResultCategory(CodeAssistResultCategory.TAG_ATTRIBUTES, null, true, tagName);
                cat2.proposals = htmlAttribs;
                caResult.resultCategories.add(cat2);

                return caResult;
            }
        }
    
        
        if(attribs != null && attribs.size() > 0)
        {
			/*
			 * Handle case for cfhttp where either URL attrib or one of the attribs in tag body is required 
			 * (in the example  below url/file/path is required, MethodGet is not)
			 * 		<cfhttp port="8500" method="GET" result="result">
			 * 			<cfhttpparam type="header" name="Accept" value="text/html">
			 * 		</cfhttp>
			 */

            attribs = CFMLTagValidator.filterRequiredAttributes(tagNode, tagNode.getTagName(), attribs, null);

        }
        
        // A single proposal identical to the typed text is suppressed so the popup does not offer
        // what is already there.
        if ( (attribs != null) && (attribs.size() == 1) )
        {
        	if(attribs.get(0).getName().equalsIgnoreCase(attribNameStartTxt))
        		return null;  // user has already entered this text
        }
        
        return parent.createCodeAssistResultFromParameter(tagNode, attribs, attribNameStartTxt);
        
    }
    
    private static ArrayList<Parameter> sortTagAttributeResult(String tagName, ArrayList<Parameter> params, HashMap<String, Parameter> switchAttribMap, String switchAttributeValue, HashMap<String, Collection<AttributeCombination>> attribCombinationMap)
    {
        ArrayList<Parameter> keyAttributes      = new ArrayList<>();
        ArrayList<Parameter> otherAttributes    = new ArrayList<>();
        HashMap<String, String> otherRequiredAttributes = new HashMap<>();
        
        // split the attributes into two lists; key && others
        for (int i = 0; i < params.size(); i++)
        {
            String paramName = params.get(i).getName().toLowerCase();

            if(switchAttribMap.containsKey(paramName) || attribCombinationMap.containsKey(paramName))
            {
                keyAttributes.add(params.get(i));
            }
            else
            {
               otherAttributes.add(params.get(i)); 
            }
        }
        
      //optional attributes can get promoted to required ones if there are other attributes in the same combination
        if((switchAttribMap != null) && (switchAttribMap.size() > 0) && switchAttributeValue != null)    
        {
            // Only the first switch attribute in the map is used to find the combination for the
            // entered switch value.
            Parameter switchParam = switchAttribMap.values().iterator().next();
            // get the corresponding attribute combination.
            AttributeCombination attributeCombo = switchParam.getCombinationForSwitchValue(switchAttributeValue);
            if(attributeCombo != null)
            {
                if(attributeCombo.getRequired() != null)
                {
                	for(String attribName : attributeCombo.getRequired())
                	{
                		attribName = attribName.toLowerCase();
                		otherRequiredAttributes.put(attribName, attribName);
                	}
                }
            }
        }
        
        ArrayList<Parameter> result = new ArrayList<>();
       
        /* If switch attribute is present and nill set then we show all attributes
         * If switch attribute is present and switchAttributeValue is not nill, we show attributes available in the combination
         * specified
         */
        boolean setRequired = true;
        
        // A switch attribute exists but has no value yet, so no attribute is forced to required;
        // all are shown as optional.
        if(switchAttribMap.size() > 0 && switchAttributeValue == null)
        {
        	setRequired = false;
        }
        
        // mark some attributes as required attributes
        for (int i = 0; i < otherAttributes.size(); i++)
        {
            Parameter tmpParam = otherAttributes.get(i);
            
            // For cfhttp the url attribute is always marked required, since it or a body tag
            // supplies the target.
            if(tagName.equalsIgnoreCase("cfhttp") && tmpParam.getName().equalsIgnoreCase("url"))
            {
                tmpParam.setRequired(true);
            }
            else
            {
                if(!setRequired)
                {
                	tmpParam.setRequired(false);
                }
                else if (otherRequiredAttributes.containsKey(tmpParam.getName().toLowerCase()))
                {
                	tmpParam.setRequired(true);
                }
            }
        }

        
        Collections.sort(keyAttributes);
        Collections.sort(otherAttributes);

        // The separator goes between key attributes and the rest only when both groups are
        // non-empty, so a lone group never starts or ends with it.
        boolean addSeperator = ((keyAttributes.size() > 0) && (otherAttributes.size() > 0));
        result.addAll(keyAttributes);
        
        if(addSeperator)
            result.add(paramSeperator);
        
        if(otherAttributes.size() > 0)
        {
            ArrayList<Parameter> tmpReqArray = new ArrayList<>();
            ArrayList<Parameter> tmpOptArray = new ArrayList<>();
            
            for (int i = 0; i < otherAttributes.size(); i++)
            {
            	if(otherAttributes.get(i).isRequired())
            		tmpReqArray.add(otherAttributes.get(i));
            	else
            		tmpOptArray.add(otherAttributes.get(i));
            }
            // Required attributes are moved ahead of optional ones; each group keeps the
            // alphabetical order from the sort above.
            otherAttributes.clear();
            otherAttributes.addAll(tmpReqArray);
            otherAttributes.addAll(tmpOptArray);
        }
        
        result.addAll(otherAttributes);
        return result;
    }

    public static ArrayList<Parameter> getTagAttributes(SimpleNode tagNode, String tagName, String prefix, boolean excludeEnteredParams, HashMap<String, String> additionalAttributes)
    {
    	ArrayList<Parameter>           result                   = null;
        String                         switchAttribValue        = null;
        ArrayList<Parameter>           attribs                  = CodeAssistFilterUtil.getTagAttriutes(tagName, prefix);
        
        if(attribs == null || attribs.size() == 0)
            return null;
        
        ASTexprlist                     attribsPresent           = null;            
        HashMap<String, Parameter>      switchAttribMap          = new HashMap<>();
        
        /* Set of attributeCombinations for example <cfobject> can have following combinations specified for attribute Class=
         * AttribCombination[] {
         *      AttribCombination {
         *          required =""
         *          optional = "class, type, action, name"
         *      }
         *      AttribCombination {
         *          required = "type, operation"
         *          optional = "name, context, server, timeout" 
         *      }
         *      
         * }
         * The map is is indexed by the secondary attribute
         */
        HashMap<String, Collection<AttributeCombination>>   attribCombinationMap         = new HashMap<>();
        
        if (tagNode instanceof TagNode)
        {
            attribsPresent = ((TagNode)tagNode).getAttributeList();   
        }    
        else if (tagNode instanceof ASTcffunction)
        {
            attribsPresent = ((ASTcffunction)tagNode).getAttributeList(); 
        }
        
        ArrayList<Parameter> allAttribs = attribs;
        // With a prefix, the filtered list would miss switch and combination attributes the user
        // already typed, so the unfiltered dictionary list is scanned for them.
        if(prefix != null && prefix.length() > 0)
        	allAttribs =  CFMLDictionaryManager.getDictionaryForCurrentEditor().getTagAttributes(tagName, "");
        
        for(int i = 0; i < allAttribs.size();i++)
        {
            Parameter param = allAttribs.get(i);
            String paramName = param.getName();
                        
            if(param.isSwitchattribute())
            {
                switchAttribMap.put(paramName.toLowerCase(), param);
            }
            
            Collection<AttributeCombination> combinations = param.getAttributeCombinations();
            
            if(combinations != null && isValidAttributeCombo(paramName, tagNode, tagName))
            {
            	attribCombinationMap.put(paramName, combinations);
            }
           
            
        }
        
        // Filtering by entered attributes runs only when the tag has attributes or extra ones are
        // passed in; otherwise the prefix-filtered dictionary list is sorted as is.
        if ((attribsPresent != null) && ((attribsPresent.getChildren() != null) && (attribsPresent.getChildren().length != 0))
                       || ((additionalAttributes != null) && (additionalAttributes.size() != 0)))
        {
            HashMap<String, String> attribMap = new HashMap<>();

            SimpleNode []   attribArray = null;
            
            if(attribsPresent != null)
                attribArray  = attribsPresent.getChildren();
            
            if(attribArray == null)
                attribArray = new SimpleNode[0];
            
            String switchAttribName = null;
            boolean ignoreSwitchAttribute = false;
            
            HashMap<String, Object[]>		  filteredAttribCombinationMap = new HashMap<>();
            boolean categorizeAttributeResult = true;
            
            HashMap<String, String> allAttributesEntered = new HashMap<>();
            
            /*
             * First get all the attributes entered on this tag
             */
            for (int i = 0; i < attribArray.length; i++)
            {
                SimpleNode childNode = attribArray[i];
                // attrib can be null
                if (childNode instanceof ASTtagAttribute)
                {
                	String attribName = ((ASTtagAttribute)childNode).getAttributeName();
                	if(attribName != null)
                	{
                		String attributeValue = CFMLDOMUtils.getNodeText(((ASTtagAttribute) childNode).getAttributeValueNode(), true);
                		allAttributesEntered.put(attribName.toLowerCase(), attributeValue);
                	}
                }
            }
            
            if(additionalAttributes != null && additionalAttributes.size() > 0)
            	allAttributesEntered.putAll(additionalAttributes);
            
            for(Map.Entry<String, String> entry : allAttributesEntered.entrySet())
            {
                String attribName = entry.getKey();
                String attribValue = entry.getValue();
                
                /*
                 * Create list of valid attributes in a switch tag
                 */
                if(!ignoreSwitchAttribute && switchAttribMap.containsKey(attribName.toLowerCase()))
                {
                	categorizeAttributeResult = false;
                    // A second switch attribute on the same tag disables switch filtering entirely
                    // rather than picking one of them.
                    if(switchAttribName != null)
                    	ignoreSwitchAttribute = true;
                    else
                    {
                        switchAttribName = attribName;
                        switchAttribValue = attribValue;
                    }
                }
           
                Collection<AttributeCombination> attribCombo = attribCombinationMap.get(attribName.toLowerCase());
                // Only the first entered attribute that has combinations decides the filter; later
                // ones are ignored because the map is no longer empty.
                if(attribCombo != null && filteredAttribCombinationMap.size() == 0)
                {
                	categorizeAttributeResult = false;
                	for(Iterator<AttributeCombination> combo = attribCombo.iterator(); combo.hasNext();)
                	{
                		AttributeCombination tmpCombo = combo.next();
                		Collection<String> required = tmpCombo.getRequired();
                		Collection<String> optional = tmpCombo.getOptional();
                		
                		if(required != null && required.size() > 0)
                		{
                			for(Iterator<String> iter2 = required.iterator(); iter2.hasNext();)
                    		{
                				String name = iter2.next();
                    			filteredAttribCombinationMap.put(name.toLowerCase(), new Object[] {name, Boolean.TRUE});
                    		}
	                	}
                		
	                	if(optional != null && optional.size() > 0)
                		{
                			for(Iterator<String> iter2 = optional.iterator(); iter2.hasNext();)
                    		{
                				String name = iter2.next();
                    			filteredAttribCombinationMap.put(name.toLowerCase(), new Object[] {name, Boolean.FALSE});
                    		}
	                	}
	                    
	                    if(filteredAttribCombinationMap.size() == 0)
	                    {
	                    	// A combination listing no required or optional names still marks the
	                    	// entered attribute itself, so the filter map is never left empty
	                    	// here.
	                    	filteredAttribCombinationMap.put(attribName.toLowerCase(), new Object[] {attribName, Boolean.FALSE});
	                    }
                	}
                	
                }
                
                attribMap.put(attribName.toLowerCase(), attribName);
            }
 
            HashMap<String, String> validSwitchAttribs = new HashMap<>();
            
            /**
             * Create list of all the valid attributes for the the switch value entered by user
             */
            if(!ignoreSwitchAttribute && switchAttribName != null && switchAttribValue != null)
            {
                Parameter switchParam = switchAttribMap.get(switchAttribName.toLowerCase());
                
                AttributeCombination optionsForSwitchAttribs = switchParam.getCombinationForSwitchValue(switchAttribValue.toLowerCase());
                
                if(optionsForSwitchAttribs != null)
                {
                    Collection<String> requiredAttribs = optionsForSwitchAttribs.getRequired();
                    Collection<String> optionalAttribs = optionsForSwitchAttribs.getOptional();
                    
                    if(requiredAttribs != null && requiredAttribs.size() > 0)
                    {
                    	for(Iterator<String> iter = requiredAttribs.iterator(); iter.hasNext();)
                    	{
                    		String tmpAttribName = iter.next();
                    		validSwitchAttribs.put(tmpAttribName.toLowerCase(), tmpAttribName);
                    	}
                    }
                    
                    if(optionalAttribs != null && optionalAttribs.size() > 0)
                    {
                    	for(Iterator<String> iter = optionalAttribs.iterator(); iter.hasNext();)
                    	{
                    		String tmpAttribName = iter.next();
                    		validSwitchAttribs.put(tmpAttribName.toLowerCase(), tmpAttribName);
                    	}
                    }
                    
                }
            }

            
            result = new ArrayList<>();
            
            if(validSwitchAttribs != null && validSwitchAttribs.size() == 0)
                validSwitchAttribs = null;
            
            if(filteredAttribCombinationMap != null && filteredAttribCombinationMap.size() == 0)
            	filteredAttribCombinationMap = null;
            
            
            for (int i = 0; i < attribs.size(); i++)
            {
            	Parameter param = attribs.get(i);
            	Parameter copyParam = param;
            	
            	// When the entered switch value maps to a combination, only attributes listed in
            	// that combination are kept.
            	if(validSwitchAttribs != null && !validSwitchAttribs.containsKey(param.getName().toLowerCase())){
                    continue;
                }
            	
            	/*
                 * Check if current param is going to be returned or not
                 */
            	if(filteredAttribCombinationMap != null)
            	{
            		// Once an entered attribute has picked a combination, attributes outside it
            		// are dropped; a copy is used so the dictionary's own Parameter keeps its
            		// required flag.
            		if(!filteredAttribCombinationMap.containsKey(param.getName().toLowerCase()))
            			continue;
            		
            		/*
            		 * Create a copy of the original parameter so that we don't change 'required' property  
            		 * of the parameter held by the dictionary.
            		 */
            		copyParam = new Parameter(param.getName(), param.getType(), param.isRequired(),  param.getDefaultValue(),
            				param.getCategory(), param.isDeprecated(), param.isSwitchattribute());
            		copyParam.setHelp(param.getHelp());
            		Object[] paramInfo = filteredAttribCombinationMap.get(param.getName().toLowerCase());
            		if(paramInfo != null && paramInfo.length > 0 && ((Boolean)paramInfo[1]) == Boolean.TRUE)
            			copyParam.setRequired(true);
            		else
            			copyParam.setRequired(false);
            	}
            	
            
            	if(!excludeEnteredParams)
                    result.add(copyParam);
                // select only those whose names are not already in map
                else if (!attribMap.containsKey(param.getName().toLowerCase()))
                    result.add(copyParam);
            }
        }
        else
            result = attribs;
        
        
        result = sortTagAttributeResult(tagName, result, switchAttribMap, switchAttribValue, attribCombinationMap);
        
        return result;
    }
    
    /**
     * Check if the given attribute combination is valid
     * @param paramName
     * @param tagNode
     * @param tagName
     * @return boolean
     */
    private static boolean isValidAttributeCombo(String paramName, SimpleNode tagNode, String tagName)
    {
    	// For cfloop, the index combination applies only when none of array, file or list has been
    	// entered.
    	if(paramName.equalsIgnoreCase("index") && tagName.equalsIgnoreCase("cfloop"))
        {
            // for tag cfloop, the index combination is not used if array, list or file is present
        	boolean arrayAttributePresnet = false;
        	
        	// The cast assumes the node is an ASTcftag whenever the tag name is cfloop.
        	ASTexprlist exprList = ((ASTcftag)tagNode).getAttributeList();
        	
        	if(exprList != null && exprList.getChildren() != null)
        	{
        		SimpleNode[] children = exprList.getChildren();
        		for(int i1 = 0; i1 < children.length; i1++)
        		{
        			if(children[i1] instanceof ASTtagAttribute)
        			{
        				String attributeName = ((ASTtagAttribute)children[i1]).getAttributeName();
        				
        				if((children[i1] instanceof ASTtagAttribute ) && (attributeName != null)
        						&& (attributeName.equalsIgnoreCase("array") || attributeName.equalsIgnoreCase("file") || 
        								attributeName.equalsIgnoreCase("list")))
        				{
        					arrayAttributePresnet = true;
        					break;
        				}
        			}
        		}
        	
        		if(arrayAttributePresnet)
        		{
        			return false;
        		}
        		else
        			return true;
        	}
        	
        }
    	
    	return true;
    }

    private CodeAssistResult getContentAssistForCFInvoke(SimpleNode attrNode, TagNode tagNode, String methodPrefix)
    {
    	/*
    	 * Get the current CFC name from the component attribute
    	 */
    	ExprNode compNode = tagNode.getAttrNode("component");
    	ExprNode webserviceNode = tagNode.getAttrNode("webservice");
    	String componentName = null;
    	
    	try
    	{
    		if(compNode != null)
    		{
    			componentName = CFMLDOMUtils.getComponentNameFromNode(compNode, domManager);
    		}
    	}
    	catch(Throwable t)
    	{
    		// component name could not be resolved
    		return null;
    	}
    	
    	String componentPath = null;
    	
    	// A webservice attribute takes precedence: its URL text is resolved instead of the
    	// component name.
    	if (webserviceNode!= null) {
    		
            String location = CFMLDOMUtils.getNodeText(webserviceNode, true);
            
            componentPath = CFMLDOMUtils.resolveComponentNameFromURL(location);
            
        } else {
            componentPath = CFMLDOMUtils.resolveComponentName(componentName, 1, attrNode, null);
        }
    	
        CFMLDOMManager cfcDomManager = null;
        
        try
        {
            cfcDomManager = CFLanguageServerGateway.getDefault().getCFMLDOMCache().getDOMManager(componentPath);
        
            if(cfcDomManager == null)
                return null;
       
        
            ArrayList<NodeInfo> nodeInfoArray = null;
            CodeAssistResult    caResult      = parent.getUDFNames(methodPrefix, attrNode, cfcDomManager, false, null);
        
            if(caResult != null)
            	nodeInfoArray = caResult.getAllNodeInfos();

            // nodeInfoArray stays null when getUDFNames returns null, so the size() call throws;
            // the surrounding catch turns that into a null result.
            if ((nodeInfoArray.size() == 1) && (nodeInfoArray.get(0).getName().equalsIgnoreCase(methodPrefix)))
            {
            	return null;
            }
            
            return caResult;    
        }
        catch(Exception e)
        {
            return null;
        }
    }

    
    protected CodeAssistResult getContnetAssistForBindAttribute(ASTtagAttribute node, String startingText)
    {
    	/*
    	 * Support cfc:ComponentName, cfc:ComponentName.UDFName and ComponentName.UDFName syntax
    	 * ComponentName may have static segments
    	 */
    	
    	String compName = "";
    	boolean prefixEntered = false;
    	
    	// "cfc:" is four characters, so "cfc:Foo" leaves "Foo" as the component prefix; without
    	// the prefix compName stays empty and all components are listed.
    	if(startingText.toLowerCase().startsWith("cfc:"))
    	{
    		compName = startingText.substring(4);
    		prefixEntered = true;
    	}
    		
    	ArrayList<NodeInfo> proposals = null;
    	CodeAssistResult caResult = CFMLDOMUtils.getContentAssistForComponentName(node, compName, true, 1);
    	
    	if(caResult != null)
    		proposals = caResult.getAllNodeInfos();
    	
    	if(proposals != null && proposals.size() > 0)
    	{
    		// update nodeInfo names by prefixing with 'cfc:' unless prefix is already specified
    		
    		if(!prefixEntered)
    		{
    			// Component proposals get "cfc:" added only when the user has not typed it, so
    			// accepting one gives the full bind form.
    			for(int i = 0; i < proposals.size(); i++)
	    		{
	    			NodeInfo nodeInfo = proposals.get(i);
	    			nodeInfo.setName("cfc:" + nodeInfo.getName());
	    		}
    		}
    		
    		return caResult;
    	}

    	// check if '.' was entered
    	boolean dotTyped = false;
    	
    	// A trailing '.' means the component is complete and a function name follows; it is
    	// stripped before resolving the path.
    	if(compName.endsWith("."))
    	{
    		compName = compName.substring(0, compName.length() - 1);
    		dotTyped = true;
    	}
    	
    	String cfcPath = CFMLDOMUtils.resolveComponentName(compName, 1, node, null);

    	if(cfcPath == null)
    		return null;

    	CFMLDOMManager domManager = null;
    	
    	try
    	{
    		domManager = CFLanguageServerGateway.getDefault().getCFMLDOMCache().getDOMManager(cfcPath);
    	}
    	catch(Exception e)
    	{
    	}
    	
    	if(domManager == null)
    		return null;     // no component file found
    	
    	ArrayList<NodeInfo> udfs = null;
    	caResult = parent.getUDFNames("", node, domManager, false, null);

    	if(caResult != null)
    		udfs = caResult.getAllNodeInfos();
    	
    	// Without a typed '.', each function name is given a leading '.' so it can be appended to
    	// the component name.
    	if(!dotTyped)
    	{
			// udfs is null when getUDFNames returns null; the size() call then throws, and nothing
			// in this method catches it.
			for(int i = 0; i < udfs.size(); i++)
    		{
    			NodeInfo nodeInfo = udfs.get(i);
    			nodeInfo.setName("." + nodeInfo.getName());
    		}
    	}	
    	
    	return caResult;
    }
    
    /**
     * This method returns correct type for variable name type attribute value based on the value of switch attribute
     * For example, cfquery (name attribute values is namename)
     * @param param
     * @param attributeNode
     * @param dictionaryDataType Tenative data type from dictioanry
     * @return Name of correct data type or null
     */
    public static String getAttributeDataType(Parameter param, SimpleNode attributeNode, String dictionaryDataType)
    {
        
        if(dictionaryDataType == null)
            return null;
        // Only "variablename" needs refining by tag; other types pass through unchanged, and null
        // stays null.
        if(!dictionaryDataType.equalsIgnoreCase("variablename"))
            return dictionaryDataType;
        
        /*
         * We may want to optimze the logic to not do the following if conditions if attribute CA is not for a built int tag
         * For user defined tags, the switch attribute may not match a builit in one
         */
        ASTcftag tagNode = (ASTcftag)CFMLDOMUtils.getParentNodeOfType(attributeNode, ASTcftag.class);
        // Attributes outside a cftag have no tag to look up, so no type is returned.
        if(tagNode == null)
            return null;
        
        String tagName = tagNode.getTagName();
        String attributeName = param.getName();
        
        return CFMLDOMUtils.getAttributeDataType(tagName, attributeName);
        
    }

}
