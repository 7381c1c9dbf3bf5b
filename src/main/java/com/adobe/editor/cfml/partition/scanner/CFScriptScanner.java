/*
 * Recognizes CFML script text for a CFMLPartitionScanner and returns the __CFML_SCRIPT token, or
 * Token.UNDEFINED for any other scanner. A block starts only when resuming, when inside a cfscript
 * block, or at the identifier component followed by '{'. readScriptBlock consumes characters until
 * isValidScriptChar rejects one, pushing back a quote, a comment opener or a closing cfscript tag.
 * Under CF11, a word recognized as a tag in script sets tagInScript, which lets quotes through
 * until the next unquoted ';' or '{'.
 */
package com.adobe.editor.cfml.partition.scanner;

import com.adobe.editor.cfml.parser.Utils;
import com.adobe.editor.common.partition.scanner.GenericScanner;
import com.adobe.editor.common.partition.scanner.ScannerEOFException;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class CFScriptScanner extends GenericScanner implements IPredicateRule
{	
    IToken successToken = new Token("__CFML_SCRIPT");
    /**
     * Collects the identifier characters read since the last non-identifier character, so each
     * complete word can be tested by Utils.isCFMLTagInScript.
     */
    StringBuilder tmpBufffer = null;
    
    private boolean tagInScriptAllowed = false;
    private boolean tagInScript = false;
    
    public CFScriptScanner()
    {
    	tagInScriptAllowed = Utils.isCF11();
    }
    
    public IToken evaluate(ICharacterScanner scanner) 
    {	    	
    	return evaluate(scanner,false);
    }
    
    public IToken getSuccessToken()
    {
    	return successToken;
    }
    
    public IToken evaluate(ICharacterScanner scanner, boolean resume)
    {
    	CFMLPartitionScanner cfmlScanner = null ;
    	if(scanner instanceof CFMLPartitionScanner)
		{
			cfmlScanner = (CFMLPartitionScanner)scanner;	    		
			// Declines when the inherited lastOffset is at or past the current offset.
			if(lastOffset >= cfmlScanner.getCurrentOffset())
				return Token.UNDEFINED; 
			
			quoteManager.setQuoteEscapeAllowed(false);
			beforeScanning(scanner);

			/*
			* Scanning of a Script block should commence only if
			*    The last read token was successfully scanned by the current scanner (resume = true).
			*	 The current offset is in a script block       
			*    The scanner is beginning to read a component 
			*/
			
			if(! resume && !cfmlScanner.isInCFScriptBlock() && !isScriptComponent(scanner))
			{
				afterScanning(false);
				return Token.UNDEFINED;
			}
				

			if(! readScriptBlock(cfmlScanner, resume))
				return Token.UNDEFINED;		
			return successToken;
		}
		return Token.UNDEFINED;
    }
    
    /**
     * Succeeds only if charsRead stays above zero after the final decrement: for x=1; followed by
     * a quote, four characters are accepted, the quote is pushed back, and charsRead ends at 3.
     */
    private boolean readScriptBlock(CFMLPartitionScanner scanner , boolean resume)
    {    	
    	boolean success = false;
		int charsRead = 0;   		
		// Any exception, such as a ScannerEOFException from isValidScriptChar, leaves the loop
		// through the empty catch with the count reached so far.
		try
		{
			char ch = 0 , prevChar = 0;   			
			tmpBufffer = new StringBuilder(); 			
			while(true)
			{
				ch = read();
				if(isValidScriptChar(ch , prevChar, scanner , resume))
				{
					charsRead++;						
					prevChar = ch;
					
					if(tagInScript && (ch == ';' || ch == '{')  && !isInQuotes())
					{
						tagInScript = false;
					}
					else
					{
						// Words are checked only when a non-identifier character ends them:
						// reading abc( appends a, b and c, then tests abc at the '('.
						if(Character.isJavaIdentifierPart(ch))
						{
							tmpBufffer.append(ch);
						}
						else
						{
							String tmpStr = tmpBufffer.toString();
							
							if(tmpStr.length() > 0)
							{
								if(!tagInScript && tagInScriptAllowed && !isInQuotes())
								{
									tagInScript = Utils.isCFMLTagInScript(tmpStr);
								}
							}
							tmpBufffer.setLength(0);
						}
					}
				}
				else
				{
					charsRead--;
					break;
				}
			}
		}
		catch(Exception e){}
		if(charsRead > 0)
		{
			success = true;
		}
		return success;
    
    }
    
    /**
     * For the identifier component in any case, scans ahead for '{' and marks the scanner as a
     * script-style component; an unquoted '<', any '>' or an exception yields false.
     */
    private boolean isScriptComponent(ICharacterScanner scanner)
    {
    	try
    	{
	    	String identifier = readNextIdentifier();
	    	
	    	if(!identifier.equalsIgnoreCase("component"))
	    		return false;		    	
	    	
	    	char ch = 0;
	    	do
	    	{
	    		ch = read();
	    		if(ch == '{')
	    		{
	    			if(scanner instanceof CFMLPartitionScanner)
	    			{
	    				((CFMLPartitionScanner)scanner).setScriptStyleComponent(true);
	    			}
	    			return true;	    			
	    		}	    			
	    		if(!isInQuotes() && ch == '<' || ch == '>')
	    			break;
	    	}
	    	while(true);	    	
    	}
    	catch(Exception e){}
    	return false;
    }
    
    boolean isValidScriptChar(char ch, char prevChar , CFMLPartitionScanner scanner , boolean resume) throws ScannerEOFException
    {
    	if((ch == '\'' || ch == '"') && !tagInScript) 
    	{
    		unread();
    		return false;
    	}
    	else 
    		if(resume || ch == '/' || ch == '*')
    		{
    			if(ch == '/')
    			{
    				if(prevChar == '/')
    				{
    					unread(2);
    					return false;
    				}
    				else if(prevChar == '<' && matchString("cfscript", true) )
    				{
    					// Unreads '<' and '/' so the block ends before the closing tag, and clears
    					// the scanner's cfscript flag.
    					unread(2);
    					scanner.incfScript = false;
    					
    					if(scanner.isInCFQueryBlock())
    					{
    						scanner.setTagStatusInCFQuery(CFMLPartitionScanner.TAG_END_IN_CFQUERY);
    					}
    					
    					return false;
    				}
    			}
    			if(ch == '*' && prevChar == '/')
    			{
    				unread(2);
    				return false;			
    			}
    		}
    	return true;
    }
}
