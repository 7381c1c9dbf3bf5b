package com.adobe.editor.cfml.model;

import com.adobe.editor.cfml.codeassist.CAHelperForTagAttribute;
import com.adobe.editor.cfml.parser.generated.ASTcffunction;
import com.adobe.editor.cfml.parser.generated.ASTexprlist;
import com.adobe.editor.cfml.parser.generated.ASTtagAttribute;
import com.adobe.editor.cfml.parser.generated.CFMLParser;
import com.adobe.editor.cfml.parser.generated.ErrorInfo;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.TagNode;
import com.adobe.ide.coldfusion.dictionary.AttributeCombination;
import com.adobe.ide.coldfusion.dictionary.Parameter;
import com.adobe.ide.coldfusion.dictionary.Tag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Validates the attributes of CFML tags: reports duplicate attributes and
 * missing required attributes.
 */
public class CFMLTagValidator
{
    private static final CFMLTagValidator instance = new CFMLTagValidator();

    //To store the attributes for which we do not need to validate whether they are missing. 
    //For example "datasource" of cfquery is not required when "dbtype" is present.
    private static final Map<String, ReqAttributeExceptionInfo[]> reqAttribExceptionInfo = new HashMap<>();
    
    static
    {
    	// For cfquery, datasource is not treated as missing when dbtype is entered. Both arrays
    	// are sorted, because the exception check uses binarySearch.
    	reqAttribExceptionInfo.put("cfquery", new ReqAttributeExceptionInfo[] { 
    			new ReqAttributeExceptionInfo(sortStrings(new String[] {"dbtype" }), 
    					sortStrings(new String[] {"datasource" })) });
    }

    // sorted so that the arrays can be searched with Arrays.binarySearch
    private static String[] sortStrings(String[] toSort)
    {
        Arrays.sort(toSort);
        return toSort;
    }

    private CFMLTagValidator()
    {
        // Following singleton pattern so making the constructor private.
    }

    public static CFMLTagValidator getInstance()
    {
        return instance;
    }

    /**
     * Validates all the tags in the document associated with this parser.
     * Returns an array consisting of all errors encountered during validation.
     * Returns null if the parser has no tag nodes.
     */
    public ArrayList<ErrorInfo> validateTags(CFMLParser parser)
    {
        // Each error list from validateNode is merged into one result; nodes that are not TagNodes
        // contribute nothing.
        ArrayList<SimpleNode> nodes = parser.getTagNodes();
        if (nodes == null)
            return null;

        //We return an arraylist of error infos because duplicate attribute errors 
        //may be returned apart from tag validation errors
        ArrayList<ErrorInfo> result = new ArrayList<>();
        for (int i = 0; i < nodes.size(); i++)
        {
            ArrayList<ErrorInfo> errors = validateNode(nodes.get(i));
            if (errors != null && errors.size() > 0)
            {
                result.addAll(errors);
            }
        }
        return result;
    }

    private ArrayList<ErrorInfo> validateNode(SimpleNode node)
    {
        if (node instanceof TagNode)
            return validateTagNode((TagNode) node);
        return null;
    }

    private ArrayList<ErrorInfo> validateTagNode(TagNode node)
    {
    	if (node instanceof TagNode)
        {
        	TagNode tn = node;
			// Tags written as script function calls skip attribute validation entirely.
			if (tn.isTagInvocationInScript()) {
				// Do not validate the tags called as functions 
				// from script.
				return null;
			}
        }
        String tagName = null;
        tagName = node.getTagName();

        if (tagName == null)
            return null;
        Tag tag = getTagInfo(tagName);
        if (tag == null)
            return null;

        ArrayList<ErrorInfo> result = new ArrayList<>();

        HashMap<String, SimpleNode> attribsEntered = new HashMap<>();

        //Add all attributes to hash map and look for duplicate attribs along the way
        ASTexprlist exprList = node.getAttributeList();
        boolean attributeCollectionPresent = false;
        if (exprList != null && exprList.getChildren() != null && exprList.getChildren().length > 0)
        {
            SimpleNode[] children = exprList.getChildren();
            for (int i = 0; i < children.length; i++)
            {
                // Annotated attributes are left out of both duplicate checking and the
                // required-attribute check.
                if (children[i] instanceof ASTtagAttribute && !((ASTtagAttribute) children[i]).isAnnotatedAttribute())
                {
                    String attribName = ((ASTtagAttribute) children[i]).getAttributeName();
                    if (attribName == null)
                        continue;
                    else if (attribName.equalsIgnoreCase("attributecollection"))
                    {
                        attributeCollectionPresent = true;
                    }

                    // Duplicates are detected case-insensitively; the first occurrence is kept and
                    // each later one is reported at its own node.
                    if (attribsEntered.containsKey(attribName.toLowerCase()))
                    {
                        result.add(createErrorInfo(children[i], "Duplicate attribute '" + attribName + "'"));
                    }
                    else
                    {
                        attribsEntered.put(attribName.toLowerCase(), children[i]);
                    }
                }
            }
        }

        // Duplicate errors already collected are dropped too, because null is returned here rather
        // than result.
        if (attributeCollectionPresent) {
            //If we have the attribute collection attribute in this tag, then no need to check for missing attributes because we dont know what that attribute might hold.
        	return null;
        }

        // Required attributes selected by a switch attribute value take priority; the dictionary's
        // plain required list is used only when no switch rule applies.
        ArrayList<String> requiredAttribs = getRequiredParamatersForSwitchAttribute(node, null, null, false);
        if (requiredAttribs == null)
            requiredAttribs = getRequiredParameters(node, tagName, null);

        // The original case of tagName is tested here, before it is lower-cased for the exception
        // lookup below.
        boolean iscfloop = tagName.equalsIgnoreCase("cfloop");

        tagName = tagName.toLowerCase();

        if (requiredAttribs != null)
        {
            Iterator it = requiredAttribs.iterator();
            while (it.hasNext())
            {
                String paramName = (String) it.next();
                if (isRequiredAttributeException(attribsEntered, paramName.toLowerCase(), tagName))
                    //the attribute is present in the exception list
                    //continue the loop
                    continue;
                
                //checking if cfloop has file attribute
                if (iscfloop && 
                		((paramName.equalsIgnoreCase("from")) || (paramName.equalsIgnoreCase("to"))) && 
                			attribsEntered.containsKey("file"))
                    //the from and to attributes are not required when file is present
                    //continue the loop
                    continue;                
                if (tagName.equalsIgnoreCase("cfexchangefilter") && 
                		((paramName.equalsIgnoreCase("from")) || (paramName.equalsIgnoreCase("to"))) && 
                			attribsEntered.containsKey("value"))
                    //the from and to attributes are not required when value is present
                    //continue the loop
                    continue;
                
                if (tagName.equalsIgnoreCase("cfexchangefilter") && 
                		(paramName.equalsIgnoreCase("value")) && 
                			(attribsEntered.containsKey("to") || attribsEntered.containsKey("from")))
                    //the value attribute is not required when from or to is present
                    //continue the loop
                    continue;
                
                
            	//the required attribute has been entered
                if (attribsEntered.containsKey(paramName.toLowerCase()))
                    continue;
                // Missing-attribute errors are reported on the tag node, not on an attribute.
                result.add(createErrorInfo(node, "Required attribute '" + paramName + "' missing"));
            }
        }
        return result;
    }

    //checks for the required attribute exceptions
    private boolean isRequiredAttributeException(HashMap<String, SimpleNode> attribsEntered,
            String reqAttributeName, String tagName)
    {
        // With no attributes entered, no exception condition can hold.
        if (attribsEntered == null || attribsEntered.size() == 0)
            return false;
        ReqAttributeExceptionInfo[] reqInfos = reqAttribExceptionInfo.get(tagName);
        if (reqInfos == null)
            return false;

        reqAttributeName = reqAttributeName.toLowerCase();
        for (ReqAttributeExceptionInfo reqInfo : reqInfos)
        {
            String conditionAttributes[] = reqInfo.attributesPresent;
            String exceptionAttributes[] = reqInfo.attributesNotRequired;
            if (exceptionAttributes == null)
                continue;
            // binarySearch depends on attributesNotRequired being sorted, which sortStrings
            // guarantees for entries in the static table.
            if (Arrays.binarySearch(exceptionAttributes, reqAttributeName) >= 0)
            {
                boolean conditionSatisfied = true;
                //this reqInfo matches the req attribute name, check that all condition attributes
                //are present
                for (String condAttr : conditionAttributes)
                {
                    if (!attribsEntered.containsKey(condAttr))
                    {
                        conditionSatisfied = false;
                        break;
                    }
                }
                if (conditionSatisfied)
                {
                    return true;
                }
            }
        }
        return false;

    }

    //this function returns the names of the required attributes of the tag
    private static ArrayList<String> getRequiredParameters(SimpleNode tagNode, String tagName, HashMap<String, String> additionalAttributes)
    {
        // An empty search token lists every attribute of the tag.
        ArrayList<Parameter> params = CAHelperForTagAttribute.getTagAttributes(tagNode, tagName, "", true, additionalAttributes);

        if (params == null || params.size() == 0)
            return null;

        if (tagNode instanceof TagNode)
            // This is for the cfexchangefilter tag, because
            // both from/to attributes and value attribute are required
            params = filterRequiredAttributes((TagNode) tagNode, tagName, params, additionalAttributes);

        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < params.size(); i++)
        {
            Parameter param = params.get(i);
            // For cfexchangefilter, every attribute left after filtering counts as required,
            // whatever its required flag says.
            if (param.isRequired() || tagName.equalsIgnoreCase("cfexchangefilter"))
            {
                //every remaining cfexchangefilter attribute counts as required
                result.add(param.getName());
            }
        }

        return result;
    }

    //This routine is required just for the "cfexchangefilter" tag
    public static ArrayList<Parameter> filterRequiredAttributes(TagNode tagNode, String tagName, ArrayList<Parameter> attribs, HashMap<String, String> additionalAttributes)
    {
        if (attribs == null || attribs.size() <= 0)
            return attribs;

        // This is for the cfexchangefilter tag, because
        // both from/to attributes and value attribute are required
        if (tagName.equalsIgnoreCase("cfexchangefilter"))
        {
        	ASTexprlist exprList = tagNode != null ? tagNode.getAttributeList() : null;
            Map<String, String> attributesPresent = new HashMap<>();
	        if (exprList != null && exprList.getChildren() != null && exprList.getChildren().length > 0)
	        {
	            SimpleNode[] children = exprList.getChildren();
	            for (int i = 0; i < children.length; i++)
	            {
	                if (children[i] instanceof ASTtagAttribute && !((ASTtagAttribute) children[i]).isAnnotatedAttribute())
	                {
	                    String attribName = ((ASTtagAttribute) children[i]).getAttributeName();
	                    // Attribute names are keyed in lower case so the from/to/value checks
	                    // below match regardless of case.
	                    if (attribName != null)
	                        attributesPresent.put(attribName.toLowerCase(), attribName);
	                }
	            }
	        }
	        if(additionalAttributes != null)
	            attributesPresent.putAll(additionalAttributes);
	        
        	ArrayList<Parameter> filteredAttribs = new ArrayList<>();
            for (int i = 0; i < attribs.size(); i++)
            {
            	Parameter param = attribs.get(i);
            	String paramName = param.getName().toLowerCase();
            	// With from or to entered, value is dropped; with value entered, from and to are
            	// dropped. When none of them is entered, all three stay.
            	if ( (paramName.equals("value")) && 
            			(attributesPresent.containsKey("from") || attributesPresent.containsKey("to")) )
            	{
            		//the "value" and common usage of attributes "from" and "to" attributes causes a conflict between adv and normal mode of cfexchangefilter
            		continue;
            	}
            	if ( ((paramName.equals("from")) || (paramName.equals("to"))) && 
            			(attributesPresent.containsKey("value")) )
            	{
            		//the "value" and common usage of attributes "from" and "to" attributes causes a conflict between adv and normal mode of cfexchangefilter
            		continue;
            	}
            	
            	
            	filteredAttribs.add(param);
            }
            return filteredAttribs;
        }

        return attribs;

    }
    
    
    //This routine returns the list of required attributes modified by the switch attribute if configured,
    //otherwise the normal required attributes
    public static ArrayList<String> getRequiredAttributes(
			SimpleNode tagNode,
			String tagName,
			HashMap<String, String> additionalAttributes,
			boolean excludeEnteredAttributes) {
    	
    	ArrayList<String> requiredAttributes = getRequiredParamatersForSwitchAttribute (tagNode, tagName, additionalAttributes, excludeEnteredAttributes);
    	if (requiredAttributes == null)
    	{
    		requiredAttributes = getRequiredParameters(tagNode, tagName, additionalAttributes);
    	}
    	
    	return requiredAttributes;
    }
    
    
    //This routine returns the list of required attributes as per the switch attribute value configured
    public static ArrayList<String> getRequiredParamatersForSwitchAttribute (SimpleNode tagNode, String tagName, HashMap<String, String> additionalAttributes, boolean excludeEnteredAttributes) {
                
    	ASTexprlist attribsPresent = null;
		if (tagNode instanceof TagNode)
		{
			attribsPresent = ((TagNode)tagNode).getAttributeList();
			if(tagName == null)
			    tagName = ((TagNode)tagNode).getTagName();
		}
		else if (tagNode instanceof ASTcffunction)
		{
			attribsPresent = ((ASTcffunction)tagNode).getAttributeList();
			if(tagName == null)
			    tagName = "cffunction";
		}
		else
		{
		    if(tagName == null)
		        return null;
		}		
		
    	// The tag's attribute definitions come from the current editor's dictionary, not the
    	// preference one.
    	ArrayList<Parameter> attribs = CFMLDictionaryManager.getDictionaryForCurrentEditor().getTagAttributes (tagName, "");
    	if ((attribs == null) || (attribs.size() == 0))
    	{
    		return null;
    	}
    		
    	// With nothing entered and no additional attributes there is no switch value to read, so
    	// the normal required list applies.
    	if ((attribsPresent == null || attribsPresent.getChildren() == null || attribsPresent.getChildren().length == 0) &&
    	        (additionalAttributes == null || additionalAttributes.size() == 0))
    	{
    		return null;
    	}
    		
    	
		HashMap<String, Parameter> switchAttribMap = new HashMap<>();
		HashMap<String, String> validAttributesMap = new HashMap<>();
		for (int i = 0; i < attribs.size(); i++) {
			String attribName = attribs.get(i).getName();
			if(attribs.get(i).isSwitchattribute())
				switchAttribMap.put(attribName.toLowerCase(), attribs.get(i));
			validAttributesMap.put(attribName.toLowerCase(), attribName);
		}
		// valid attributes entered on the tag
		HashMap<String, String> attribMap = new HashMap<>();
		SimpleNode[] attribArray = null;
		if (attribsPresent != null){
			attribArray = attribsPresent.getChildren();
		}
		else{
			//an empty array stands in when there is no attribute list
			attribArray = new SimpleNode[0];				
		}
		String switchAttribName = null;
		String switchAttribValue = null;
		boolean ignoreSwitchAttribute = false;
		
		//will be a map of the attributes collected during iteration of possible child nodes that are being entered
		//gathered in order to verify if the particular attribute was present or not
		HashMap<String, String> enteredAttributesMap = new HashMap<>();
		
		// integrating the supplied additional attributes with the ones that have been entered
	    if(additionalAttributes != null && additionalAttributes.size() > 0)
	    {
	    	Iterator<Map.Entry<String, String>> it = additionalAttributes.entrySet().iterator();
	        
	        while(it.hasNext())
	        {
	        	Map.Entry<String, String> entry = it.next();
                        
                        String attributeName = entry.getKey();
                        String attributeValue = entry.getValue();
                        
                        enteredAttributesMap.put(attributeName.toLowerCase(), attributeName);
                        
	        	// Finding a second switch attribute disables switch handling, so the caller falls
	        	// back to the normal required list.
	        	if(!ignoreSwitchAttribute && switchAttribMap.containsKey(attributeName.toLowerCase()))
	        	{
	        		if(switchAttribName != null)
	        		{
    				//more than one of the switch attributes occur, we need to ignore the switch attribute
    				ignoreSwitchAttribute = true;
	        		}
	        		else
	        		{
	        			switchAttribName = attributeName;
	        			
	        			switchAttribValue = attributeValue;
	        		}
	        	}
	        }
	    }
	    		
		
		if (attribArray != null)
		{
			for (int i = 0; i < attribArray.length; i++) 
			{
				SimpleNode childNode = attribArray[i];
				if (childNode instanceof ASTtagAttribute) 
				{
					String attribName = ((ASTtagAttribute) childNode).getAttributeName();
					//skip attributes already supplied as additional attributes
					if (attribName == null || (additionalAttributes != null && additionalAttributes.containsKey(attribName.toLowerCase())) ) 
					{
						continue;
					}
					
					enteredAttributesMap.put(attribName.toLowerCase(), attribName);
					
					if(!ignoreSwitchAttribute && attribName != null && switchAttribMap.containsKey(attribName.toLowerCase()))
					{
						if(switchAttribName != null)
						{
							//more than one of the switch attributes occur, we need to ignore the switch attribute
							ignoreSwitchAttribute = true;
						}
						else
						{
							switchAttribName = attribName;
							// The switch value is the attribute's text as written on the tag, read
							// from its value node.
							switchAttribValue = CFMLDOMUtils.getNodeText(((ASTtagAttribute)childNode).getAttributeValueNode(), true);
						}
					}

					if (validAttributesMap.containsKey(attribName.toLowerCase()))
						attribMap.put(attribName.toLowerCase(), attribName);
					
				}
			}
		}
		
		// No rule applies when there is no switch attribute, when more than one is present, or
		// when the value could not be read.
		if(ignoreSwitchAttribute || switchAttribName == null || switchAttribValue == null)
			return null;
		
		Parameter switchParam = switchAttribMap.get( switchAttribName.toLowerCase());
		//switch attribute values are looked up in lower case.
		AttributeCombination optionsForSwitchAttribs = switchParam.getCombinationForSwitchValue(switchAttribValue.toLowerCase());
		if(optionsForSwitchAttribs == null || optionsForSwitchAttribs.getRequired() == null)
			return null;
		
		ArrayList<String> result =  new ArrayList<>(optionsForSwitchAttribs.getRequired());
		
		// When the flag is set, required names already entered are removed, compared ignoring
		// case. For example, with required [a, b] and B entered, the result is [a].
		if(!excludeEnteredAttributes)
		    return result;
		
		//if asked to exclude attributes that have been entered then keep only those
		//not present in the list of gathered entered attributes
		
		ArrayList<String> filteredResult = new ArrayList<>();
		
		for(int i=0; i < result.size(); i++)
		{
		    String name = result.get(i);
		    if(!enteredAttributesMap.containsKey(name.toLowerCase()))
		    {
		        filteredResult.add(name);
		    }
		}
		
		return filteredResult; 
	}

    private ErrorInfo createErrorInfo(SimpleNode node, String errorMessage)
    {
        if (node == null || node.getParser() == null)
            return null;
        // Returns null when there is no parser, and validateTagNode adds that null to its result
        // list as is.
        return node.getParser().createErrorInfo(node, errorMessage, true);
    }

    private Tag getTagInfo(String tagName)
    {
        // getBuiltInTags works from a search token and can return more than one tag, so an exact
        // match ignoring case is picked from the list.
        ArrayList<Tag> tags = CFMLDictionaryManager.getDictionaryForCurrentEditor().getBuiltInTags(tagName);
        if (tags == null)
            return null;
        Tag t;
        Tag matchingTag = null;
        for (int i = 0; i < tags.size(); i++)
        {
            t = tags.get(i);
            if (tagName.equalsIgnoreCase(t.getName()))
            {
                matchingTag = t;
                break;
            }
        }
        return matchingTag;
    }

}
