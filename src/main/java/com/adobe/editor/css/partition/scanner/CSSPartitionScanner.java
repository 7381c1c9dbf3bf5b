/*
 * Partitions CSS text with an ordered list of GenericCSSScanner rules plus a comment rule, each
 * returning a token whose data is a partition type. It always reports being inside a CSS block, so
 * every rule is active. It remembers the last token's data so that a rule whose success token
 * matches can resume that partition. Each new range resets the rules through beforeScanning, and
 * unmatched content is handed out as defaultDocToken.
 */
package com.adobe.editor.css.partition.scanner;

import com.adobe.editor.common.partition.scanner.CFBPartitionScanner;
import com.adobe.editor.common.partition.scanner.GenericScanner;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 *  This is the main CSSPartitionScanner. It simply registers a list of CSS specific rules/scanners.
 */

public class CSSPartitionScanner extends CFBPartitionScanner {
    /**
     * Holds the data of the most recent token with non-null data; isResumePartition compares
     * against it with equals.
     */
    private Object lastTokenData = null;
    

    //Token returned for content that no CSS rule matched
    static public final IToken defaultDocToken = new Token( "__dftl_partition_content_type" );
    /**
     * Partition content types listed for this scanner; the rule tokens below use these same
     * strings as their data.
     */
    static public final String[] PARTITION_TYPES = new String[]{
    			"__CSS_DEFAULT", 
    			"__CSS_AT_STMT",
    			"__CSS_SELECTOR",
    			"__CSS_BEGIN_BLOCK",
    			"__CSS_PROPERTY",
    			"__CSS_PROPERTY_VALUE",
    			"__CSS_END_BLOCK",
    			"__CSS_WHITESPACES",
    			"__CSS_PROPERTY_VALUE_SEP",
    			"__CSS_PROPERTY_VALUE_END",
    			"__CSS_COMMENT",
    			"__CSS_STYLE_TAG_ATTRIB"
    			};
    
    public CSSPartitionScanner(String partitionType){
    	
    	super(partitionType);
    	
        setPredicateRules(getPartitionRules(this));
        
        // Unmatched content yields unknownToken, which nextToken replaces with defaultDocToken.
        setDefaultReturnToken( unknownToken );
    }

    @Override
    public boolean isInJSScriptBlock() {
        return false;
    }

    @Override
    public boolean isInCSSScriptBlock() {
        return true;
    }
    
    @Override
    public boolean isResumePartition(IPredicateRule currentRule) {
    	// Example: after a "__CSS_PROPERTY" token the property rule resumes its partition, while
    	// the value rule starts afresh.
    	if( lastTokenData != null && lastTokenData.equals(currentRule.getSuccessToken().getData()) )
    		return true;
    	return false;
    }

    /**
     * The default-content rule goes last and gets a copy of all earlier rules. The copy is taken
     * before that rule is added, so it never tries itself.
     */
    static IPredicateRule[] getPartitionRules(CFBPartitionScanner scanner){
    	List<IPredicateRule> rules = new ArrayList<IPredicateRule>();

        //IMP: Order might be important
    	rules.add( new CSSWhiteSpaceScanner() );	
    	rules.add( new CSSMultilineCommentRule( "/*", "*/", new Token("__CSS_COMMENT"), scanner) );
    	//add at-rules
    	rules.add( new CSSAtStmtScanner() );
    	rules.add( new CSSSelectorScanner() );
    	rules.add( new CSSSingleCharScanner('{', "__CSS_BEGIN_BLOCK") );
    	rules.add( new CSSPropertyScanner() ); 
    	//property-value separator
    	rules.add( new CSSSingleCharScanner(':', "__CSS_PROPERTY_VALUE_SEP") );
    	//read till semi-colon
    	rules.add( new CSSPropertyValueScanner() ); 
    	rules.add( new CSSSingleCharScanner(';', "__CSS_PROPERTY_VALUE_END") );
    	
    	rules.add( new CSSSingleCharScanner('}', "__CSS_END_BLOCK") );

    	//default content, trying the rules above first
    	List<IPredicateRule> otherRules = new ArrayList<IPredicateRule>(rules);
    	rules.add( new CSSDefaultScriptScanner(otherRules) ); 
        
    	return rules.toArray(new IPredicateRule[]{});
    }
    
    /**
     * Lets every GenericScanner rule reset before a new range is scanned. Both setRange and
     * setPartialRange call this after setting the range.
     */
    private void beforeScanning() {
    	//let all rules prepare for scanning
    	for(IPredicateRule rule:rules) {
    		if( rule instanceof GenericScanner ) {
    			((GenericScanner)rule).beforeScanning();
    		}
    	}
    }
    
	@Override
	public void setPartialRange(IDocument document, int offset, int length,
			String contentType, int partitionOffset) {	
		super.setPartialRange(document, offset, length, contentType, partitionOffset);
		beforeScanning();
	}
	
	@Override
	public int getTokenLength() {
		int len =  super.getTokenLength();
		
		//negative lengths from the parent are clamped to 0
		if( len < 0 ) len = 0; 
		return len;
	}

	@Override
	public IToken nextToken() {
		IToken token =  super.nextToken();
		// Recorded before the unknownToken mapping, so resume decisions see the raw token data.
		if( token.getData() != null )
			lastTokenData = token.getData();
		if( token == unknownToken ) {
			//unmatched content is returned as defaultDocToken
			return defaultDocToken;
		}
		return token;
	}

	@Override
	public void setRange(IDocument document, int offset, int length) {
		super.setRange(document, offset, length);
		beforeScanning();
	}
	
    
}
