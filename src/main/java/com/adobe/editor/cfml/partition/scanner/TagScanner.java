/*
 * Scans non-CFML markup tags on top of CFBTagScanner, defaulting to the __HTML_TAGS partition
 * type. Tag names starting with cf are refused here. Opening script, cfscript, style and cfquery
 * tags push a block type onto the CFMLPartitionScanner, while their end tags pop it.
 */
package com.adobe.editor.cfml.partition.scanner;

import com.adobe.editor.common.partition.scanner.CFBTagScanner;
import com.adobe.editor.common.partition.scanner.TagProcessResult;

import org.eclipse.jface.text.rules.ICharacterScanner;

public class TagScanner extends CFBTagScanner 
{	
    public TagScanner()
    {
        super("__HTML_TAGS");
    }
    
    public TagScanner(String tagType)
    {
        super(tagType);
    }

    @Override
    protected boolean isValidTagName(String tagName) 
    {    	
    	// The check ignores case, so cfset and CFOutput are both refused; quoted text never yields
    	// a tag name.
    	if(tagName.length() == 0 || tagName.toLowerCase().startsWith("cf") || isInQuotes())
        	return false;
    	return true;
    }
    
    @Override
    protected void processScriptTags(String tagName, boolean isEndTag , ICharacterScanner scanner) 
    {	
    	CFMLPartitionScanner cfmlScanner = null;
    	if(scanner instanceof CFMLPartitionScanner)
    	{
    		cfmlScanner = (CFMLPartitionScanner)scanner;
    	}
    	else
    		return;
    	
        // An opening tag inside quotes pushes nothing, but any end tag of these four pops whatever
        // block is on top.
        if(tagName.equalsIgnoreCase("script") || tagName.equalsIgnoreCase("cfscript") || tagName.equalsIgnoreCase("style") || tagName.equalsIgnoreCase("cfquery"))
        {
            if(!isEndTag)
            {
                if(tagName.equalsIgnoreCase("script") && ! isInQuotes())
                	cfmlScanner.pushScriptBlock("JS_SCRIPT");
                else if(tagName.equalsIgnoreCase("cfscript") && ! isInQuotes())
                	cfmlScanner.pushScriptBlock("__CFML_SCRIPT");
                else if(tagName.equalsIgnoreCase("style") && ! isInQuotes())
                	cfmlScanner.pushScriptBlock("CSS_SCRIPT");
                else if(tagName.equalsIgnoreCase("cfquery") && ! isInQuotes())
                	cfmlScanner.pushScriptBlock("SQL_SCRIPT");
            }
            else
            	cfmlScanner.popScriptBlock();
        }    	
    }
    
    @Override
    protected boolean isValidCharInPartition(char ch, ICharacterScanner scanner)
    {
    	// An unquoted '<' that starts <!-- ends the tag partition before the comment.
    	if(ch == '<'  && !isInQuotes() && matchString("!--", true))
        {
            return false;
        }
    	return true;
    }
    
    @Override
    protected TagProcessResult processNonTagStart(ICharacterScanner scanner) throws Exception
    {
    	TagProcessResult result = new TagProcessResult();
        CFMLPartitionScanner cfmlScanner = null;
        
        if(scanner instanceof CFMLPartitionScanner)
        	cfmlScanner = (CFMLPartitionScanner)scanner;
        else
        {
        	result.success = true;
        	return result;
        }
        
    	Object lastTokenData = cfmlScanner.getLastTokenData();
        // Reading on to the tag's closing happens only when the previous token carries this rule's
        // token data, that is, a tag of the same type was just scanned.
        if(lastTokenData != null && lastTokenData.equals(successToken.getData()))
        {
            readTillTagClosing(scanner, result);
        }        
        return result;
    }
}
