package com.adobe.editor.common.partition.scanner;

import com.adobe.editor.common.CFBFastPartitioner;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.Token;

public abstract class CFBPartitionScanner extends RuleBasedPartitionScanner implements ICFBCharacterScanner {
	
	public static final String CFML_TAGS = "__CFML_TAGS";
	public static final String CFML_SCRIPT = "__CFML_SCRIPT";
	public static final String CFML_TAG_COMMENT = "__CFML_TAG_COMMENT";
	
	public static final String CFSCRIPT_SINGLE_COMMENT = "__CFSCRIPT_SINGLE_COMMENT";
	public static final String CFSCRIPT_MULTI_COMMENT = "__CFSCRIPT_MULTI_COMMENT";
	public static final String CFML_CFQUERY = "__CFML_CFQUERY";
	public static final String CFQUERY_SQL_MULTI_COMMENT = "__CFQUERY_SQL_MULTI_COMMENT";
	public static final String HTML_TAGS = "__HTML_TAGS";
	public static final String HTML_COMMENT = "__HTML_COMMENT";
	
	public static final String JS_DEFAULT = "__JS_DEFAULT";
	public static final String JS_COMMENT = "__JS_COMMENT";
	public static final String XML_TAGS = "__XML_TAGS";
	public static final String XML_COMMENT = "__XML_COMMENT";
	public static final String CFSCRIPT_STRING = "__CFSCRIPT_STRING";
	
	//CSS Partition Names
	public static final String CSS_PARTITION_PREFIX = "__CSS_";
	public static final String CSS_DEFAULT = CSS_PARTITION_PREFIX + "DEFAULT";
	public static final String CSS_AT_STMT = CSS_PARTITION_PREFIX + "AT_STMT";
	public static final String CSS_SELECTOR = CSS_PARTITION_PREFIX + "SELECTOR";
	public static final String CSS_COMMENT = CSS_PARTITION_PREFIX + "COMMENT";
	public static final String CSS_BEGIN_BLOCK = CSS_PARTITION_PREFIX + "BEGIN_BLOCK";
	public static final String CSS_END_BLOCK = CSS_PARTITION_PREFIX + "END_BLOCK";
	public static final String CSS_PROPERTY = CSS_PARTITION_PREFIX + "PROPERTY";
	public static final String CSS_PROPERTY_VALUE = CSS_PARTITION_PREFIX + "PROPERTY_VALUE";
	public static final String CSS_PROPERTY_VALUE_SEP = CSS_PARTITION_PREFIX + "PROPERTY_VALUE_SEP"; 
	public static final String CSS_PROPERTY_VALUE_END = CSS_PARTITION_PREFIX + "PROPERTY_VALUE_END";
	public static final String CSS_WHITESPACES = CSS_PARTITION_PREFIX + "WHITESPACES";
	public static final String CSS_STYLE_TAG_ATTRIB = CSS_PARTITION_PREFIX + "STYLE_TAG_ATTRIB"; //Special CSS Partition for style attribute. 
	//In style attribute values, css is directly written without <style> tags
	
	public static final String SCRIPT_JS = "JS_SCRIPT";
	public static final String SCRIPT_CF = "CF_SCRIPT";
	public static final String SCRIPT_CSS = "CSS_SCRIPT";
	public static final String SCRIPT_SQL = "SQL_SCRIPT";
	
	/**This is a generic partition that defines any characters encountered
	 * while processing the document as bad characters
	 */
	public static final String UNKNOWN_TOKEN = "__CFB_UNKNOWN";
	
	protected QuoteStackManager quoteManager = new QuoteStackManager();
	
	private boolean inComments = false;
	
	public static final IToken unknownToken = new Token(UNKNOWN_TOKEN);
	
	private int prevChar = 0; 
	
	protected IPredicateRule[] rules = null;
	private String partitionType = null;
	
	protected Map<String, Object> scanningStateInfo = null;
	
	protected IToken lastToken = null;
	
	//Rule to resume with at the start of the next token, if the previous scan was split.
	protected IPredicateRule resumeLastRule = null; 
	
	//CSS Related data.
	//Style attribute handling needs special handling. Style attribute values are directly written css without <style> tags
	//e.g. style="width:100px;padding:9px;border-color:red", pretty much similar to a CSS rule. 
	//So going to mark attribute values after style attribute as special partition (CSS_STYLE_TAG_ATTRIB)
	protected boolean styleAttributeValueStarted = false; //set to true when style attribute read, accounting for whitespaces b/w attribute name and attribute value
	protected char styleValueQuoteChar = 0; //Attribute value quote char
	protected int styleQuoteCharOffset = 0; //Offset position for attr-value start quote char
	
	public CFBPartitionScanner(String partitionType) {
		this.partitionType = partitionType;
	}
	
	/**
	 * A style attribute value is emitted as one CSS_STYLE_TAG_ATTRIB token when scanning reaches
	 * the offset of its opening quote; otherwise the pending-rule resume is tried before the
	 * normal rules.
	 */
	public IToken nextToken() {
		IToken token = null;
		
		if(styleAttributeValueStarted) {
			if(getCurrentOffset() == styleQuoteCharOffset) {
				char ch;
				ch = (char) read();
				// If the recorded quote char is not at the recorded offset, the character is
				// pushed back and the style state is dropped, so normal rules scan it.
				if(styleValueQuoteChar != ch) { //Check for quote
					unread();
        	        styleValueQuoteChar = 0;
				} else {
					initPartitionOffsets();
					
					int intCh = 0;
					while(((intCh = read()) != -1) && (intCh != styleValueQuoteChar)){}; //go till end quote char or eof
	        	    token = new Token(CSS_STYLE_TAG_ATTRIB);
				}
			}
			if(token != null && token.isUndefined()) { //no need to return the undefined tokens back to parent document scanner.
				token = null;
			}
			styleAttributeValueStarted = false;
    	    styleValueQuoteChar = 0;
		}
		
		if(token == null) {
			// The quote stack and style flag are reset for every token, so quote state never
			// carries from one token into the next.
			emptyQuoteStack();
			setStyleAttributeValueStarted(false); //Initialize at each token read.
			
			if(resumeLastRule != null) {
				initPartitionOffsets();
				// Consumes the resume rule once, so a split partition resumes only on the first
				// token after it.
				token = resumeLastRule.evaluate(this, true);
				resumeLastRule = null;
			}
			if(token == null) {
				token = super.nextToken();
			}
		}
		
		if(token.isEOF()) {
			onEndScanning();
		} else if(!token.isUndefined()) {
			//may be a unknown token. try to combine various.
			boolean isUnknownToken = isUnknownToken(token);
			// Runs of adjacent unknown tokens are merged into one token starting at the first
			// one's offset, to avoid many one-character partitions.
			if(isUnknownToken) {
				IToken tmpToken;
				int unknownTokenOffset = getTokenOffset();
				while((tmpToken = super.nextToken()) != null && !tmpToken.isEOF() && isUnknownToken(tmpToken)) {
					//Do Nothing.
				}
				if(tmpToken != null) {
					if(tmpToken.isEOF()) {
						onEndScanning();
					} else {
						int currTokenOffset = getTokenOffset();
						// Steps back to the start of the first non-unknown token so that it is
						// read again by the next call.
						while(fOffset > currTokenOffset) {
							unread();
						}
					}
					
				}
				// Restores the start offset that super.nextToken calls overwrote, so the merged
				// unknown token spans the whole run.
				fTokenOffset = unknownTokenOffset;
			}
		}
    	lastToken = token;
		return token;
	}
	
	private boolean isUnknownToken(IToken token) {
		// Tokens are compared by the string form of their data, so any token whose data prints as
		// UNKNOWN_TOKEN counts as unknown.
		return token.getData().toString().equals(UNKNOWN_TOKEN);
	}
	
	private void initPartitionOffsets() {
		fTokenOffset = this.fOffset;
	}
	
	protected boolean tokensOfSameType(IToken token1, IToken token2) {
		if(token1 == null || token2 == null) 
			return false;
		Object data1 = token1.getData();
		Object data2 = token2.getData();
		if(data1==null || data2==null)
			return false;
		if (data1.toString().equals(data2.toString())) {
			return true;
		} else {
			return false;
		}
	}
	
	public char getCharAtOffset(int offset) {
		if (offset < 0 || offset >= fDocument.getLength()) {
			return 0;
		}
		try {
			return fDocument.getChar(offset);
		} catch (BadLocationException e) {
			return 0;
		}
	}
	
	public char getCharAtCurrOffset() {
		return getCharAtOffset(fOffset);
	}
	
	public int getCurrentOffset() {
		return fOffset;
	}
	
	public boolean isCurrentOffsetInComment() {
    	// Uses the general partition lookup, not only CFB regions, and returns false when no CFB
    	// partitioner is attached.
    	ITypedRegion region = getRegionAtOffset(getCurrentOffset(), partitionType);
    	if (region == null) return false;
    	String type = region.getType();
    	return type.equals(CFBPartitionScanner.JS_COMMENT) || type.equals(CFBPartitionScanner.CFML_TAG_COMMENT)
    		|| type.equals(CFBPartitionScanner.CFSCRIPT_MULTI_COMMENT) || type.equals(CFBPartitionScanner.CFSCRIPT_SINGLE_COMMENT)
    		|| type.equals(CFBPartitionScanner.HTML_COMMENT);
    }
	
	protected ITypedRegion getRegionAtOffset(int offset, String partitionType) {
    	return getRegionAtOffset(offset, partitionType, false);
    }
    
	public ITypedRegion getRegionAtOffset(int offset) {
		return getRegionAtOffset(offset, this.partitionType, true);
	}
	
	public ITypedRegion getRegionAtCurrentOffset() {
		return getRegionAtOffset(getCurrentOffset(), partitionType);
	}
	
	public CFBFastPartitioner getCFBPartitioner() {
		if(fDocument instanceof IDocumentExtension3) {
			IDocumentExtension3 doc3 = (IDocumentExtension3) fDocument;
			IDocumentPartitioner partitioner = doc3.getDocumentPartitioner(partitionType);
			if(partitioner != null && partitioner instanceof CFBFastPartitioner) {
				return (CFBFastPartitioner) partitioner;
			}
		}
		return null;
	}
	
	public Position[] getPositions() {
		CFBFastPartitioner partitioner = getCFBPartitioner();
		if(partitioner == null)
			return null;
    	return partitioner.getAllPositions();
	}
	
	//Note: 'this.partitionType' is the partition type or content type of the partitioner that is being scanned
	//not the region returned by the partitioner.
	protected ITypedRegion getRegionAtOffset(int offset, String partitionType, boolean getCFBRegionOnly) {
		CFBFastPartitioner cfbParitioner = getCFBPartitioner();
		if(cfbParitioner == null)
			return null;
		
		ITypedRegion region = null;
		if(getCFBRegionOnly) {
			region = cfbParitioner.getCFBPartitionAtOffset(offset);
		} else {
			region = cfbParitioner.getPartition(offset);
		}
		return region;
	}
	
    protected Position[] getPartitionPositions() {
    	CFBFastPartitioner cfbParitioner = getCFBPartitioner();
    	if(cfbParitioner == null)
    		return null;
    	return cfbParitioner.getPartitionPositions();
    }
	
    public void clearCachedPositions() {
    	CFBFastPartitioner partitioner = getCFBPartitioner();
		if(partitioner != null) {
			partitioner.clearCachedPositions();
		}
    }
	
	/**
	 * Every read, including the EOF value -1 cast to a char, goes through the quote stack so quote
	 * tracking follows the scan position.
	 */
	public int read() {
		int ch = super.read();
		updateQuoteStack((char) ch, true);
		return ch;
	}
	
	public void unread() {
		// The character pushed back is the one before the offset; outside the document it is 0 and
		// the quote stack is left as it is.
		char ch = getCharAtOffset(fOffset - 1);
		super.unread();
		if (ch != 0) {
			updateQuoteStack(ch, false);
		}
	}
	
	public void emptyQuoteStack() {
		quoteManager.emptyQuoteStack();
	}
	
	protected void updateQuoteStack(char ch, boolean isRead) {
		quoteManager.updateQuoteStack(ch, prevChar, isRead);
		prevChar = ch;
	}
	
	public boolean isInQuotes() {
		return quoteManager.isInQuotes();
	}
	
	void setInComment(boolean inComments) {
		this.inComments = inComments;
		quoteManager.setInComments(inComments);
	}
	
	boolean isInComment() {
		return this.inComments;
	}
	
	/**
	 * @param rules the rules to set
	 */
	public void setPredicateRules(IPredicateRule[] rules) {
		super.setPredicateRules(rules);
		// Kept so that onEndScanning can notify every rule that implements
		// IPartitionScannerEventHandler.
		this.rules = rules; //for later to check in onEndScanning();
	}
	
	protected void onEndScanning() {
		if(rules != null && rules.length > 0) {
			for(IPredicateRule rule : rules) {
				if(rule instanceof IPartitionScannerEventHandler) {
					((IPartitionScannerEventHandler)rule).onEndScanning();
				}
			}
		}
		prevChar = 0;
		// Clearing this makes getScanningData and putScanningData no-ops until the next
		// setPartialRange.
		this.scanningStateInfo = null;
	}
	protected void onBeginScanning() {
		scanningStateInfo = new HashMap<String, Object>();
		resumeLastRule = null;
		styleValueQuoteChar = 0;
		styleQuoteCharOffset = 0;
		setStyleAttributeValueStarted(false);
		lastToken = null;
	}
	
	/**
	 * @return the value stored for the key, or null if not scanning
	 */
	public Object getScanningData(String key) {
		if(scanningStateInfo == null) return null;
		return scanningStateInfo.get(key);
	}
	
	/**
	 * Returns null without storing anything when no scan is in progress.
	 */
	public Object putScanningData(String key, Object value) {
		if(scanningStateInfo == null) return null;
		scanningStateInfo.put(key, value);
		return value;
	}
	
	public void setPartialRange(IDocument document, int offset, int length, String contentType, int partitionOffset) {
		// Every partial-range scan resets the resume rule, the style state and the scanning map.
		super.setPartialRange(document, offset, length, contentType, partitionOffset);
		//Scanning state is always reset.
		onBeginScanning();
	}
	
	/**
	 * @return the scanningStateInfo
	 */
	public final Map<String, Object> getScanningStateInfo() {
		return scanningStateInfo;
	}
	
	/**
	 * @return the resumeLastRule
	 */
	public final IPredicateRule getResumeLastRule() {
		return resumeLastRule;
	}
	
	/**
	 * @param resumeLastRule the resumeLastRule to set
	 */
	public final void setResumeLastRule(IPredicateRule resumeLastRule) {
		this.resumeLastRule = resumeLastRule;
	}

	/**
	 * @return true if in js partition block, else false
	 */
	public abstract boolean isInJSScriptBlock();
	
	/**
	 * @return true if in css partition block, else false
	 */
	public abstract boolean isInCSSScriptBlock();
	
	/**
	 * Tells the partition scanner whether next rule should be executed in resume mode or not.
	 * @return true if resume, else false
	 */
	public abstract boolean isResumePartition(IPredicateRule last);

	/**
	 * @return the styleAttributeValueStarted
	 */
	public final boolean isStyleAttributeValueStarted() {
		return styleAttributeValueStarted;
	}

	/**
	 * @param styleAttributeValueStarted the styleAttributeValueStarted to set
	 */
	public final void setStyleAttributeValueStarted(boolean styleAttributeValueStarted) {
		this.styleAttributeValueStarted = styleAttributeValueStarted;
	}

	/**
	 * @return the styleValueQuoteChar
	 */
	public final char getStyleValueQuoteChar() {
		return styleValueQuoteChar;
	}

	/**
	 * @param styleValueQuoteChar the styleValueQuoteChar to set
	 */
	public final void setStyleValueQuoteChar(char styleValueQuoteChar) {
		this.styleValueQuoteChar = styleValueQuoteChar;
	}
	
	/**
	 * @return the styleQuoteCharOffset
	 */
	public final int getStyleQuoteCharOffset() {
		return styleQuoteCharOffset;
	}

	/**
	 * @param styleQuoteCharOffset the styleQuoteCharOffset to set
	 */
	public final void setStyleQuoteCharOffset(int styleQuoteCharOffset) {
		this.styleQuoteCharOffset = styleQuoteCharOffset;
	}
	
	public void setTokenOffset(int offset) {
		this.fTokenOffset = offset;
	}
	
}
