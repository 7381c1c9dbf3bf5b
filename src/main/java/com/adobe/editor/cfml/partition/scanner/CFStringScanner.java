/*
 * Wraps the shared string-literal rule for CFML partitioning: outside cfscript blocks it consults
 * the existing partitioning and declines when the current offset lies in default content; in every
 * other case it defers to CFBStringScanner.
 */
package com.adobe.editor.cfml.partition.scanner;

import com.adobe.editor.common.CFBFastPartitioner;
import com.adobe.editor.common.partition.scanner.CFBPartitionScanner;
import com.adobe.editor.common.partition.scanner.CFBStringScanner;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class CFStringScanner extends CFBStringScanner
{
	public CFStringScanner(IToken successToken, boolean singleQuoteType)
    {
		super(successToken,singleQuoteType);
	}
	
	public IToken evaluate(ICharacterScanner scanner, boolean resume)
    {
    	
    	if(scanner instanceof CFMLPartitionScanner){

    		CFMLPartitionScanner cfmlScanner = (CFMLPartitionScanner) scanner;
    		if(!cfmlScanner.isInCFScriptBlock()){
    			    			
    			CFBPartitionScanner cfbScanner = (CFBPartitionScanner) scanner;
    			CFBFastPartitioner partitioner =  cfbScanner.getCFBPartitioner();
    			
    			// With no partitioner, or no partition at the offset, the string rule runs as
    			// usual.
    			if(partitioner != null){
    				
    				// a quote inside plain default content does not start a string literal
    				
    				ITypedRegion region = partitioner.getPartition(cfbScanner.getCurrentOffset());
    				if(region != null){
    					String partitionType = region.getType();
	    								
	    				// Only the default content type blocks the rule; a quote at an offset in
	    				// any other partition type is still scanned as a string.
	    				if( partitionType.equals(IDocument.DEFAULT_CONTENT_TYPE) )
	    			  	{
	    					
	    					return Token.UNDEFINED;
	    			  	}
    				}    			
    			}
    		}
    	}
    	
    	return super.evaluate(scanner, resume);
   		
	}
}
