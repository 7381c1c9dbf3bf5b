package com.adobe.editor.css.partition.scanner;

import com.adobe.editor.common.partition.scanner.CFBPartitionScanner;
import com.adobe.editor.common.partition.scanner.GenericScanner;
import com.adobe.editor.common.partition.scanner.ScannerEOFException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Since this is a state machine based scanner - the implementations of
 * the child partition scanners (like CSSPropertyScanner) make use of
 * the associated preceding partition to decide if the chars to be made 
 * part of the current partition can be safely read.
 * 
 */
public abstract class GenericCSSScanner extends GenericScanner implements IPredicateRule 
{
	protected IToken successToken = null;
	protected boolean resume = false;
	protected boolean success = false;
	
	protected int charsRead = 0; //total chars scanned.

	protected IToken defaultCSSToken = new Token("__CSS_DEFAULT");
	private static final String partitionStateKey = "CSS";
	
	protected abstract void doEvaluate(CFBPartitionScanner cfbScanner, boolean resume);
	
	public IToken evaluate(ICharacterScanner scanner) {
		return evaluate(scanner, false);
	}

	public IToken getSuccessToken() {
		return successToken;
	}

	/**
	 * Rules that return UNDEFINED are the current offset not being past lastOffset, a fresh
	 * non-CSS block, or a failed match. A matching token other than whitespace is pushed onto the
	 * type history that later rules consult.
	 */
	public IToken evaluate(ICharacterScanner scanner, boolean resume) {
		this.resume = resume;
		charsRead = 0;
		
		if(super.evaluate(scanner, resume) == Token.EOF )
			return Token.EOF;
		
		CFBPartitionScanner cfbScanner = null;
		
		if( scanner instanceof CFBPartitionScanner ) {
			cfbScanner = (CFBPartitionScanner)scanner;
			// Guards against matching twice at an offset already scanned.
			if( lastOffset >= cfbScanner.getCurrentOffset() ) 
				return Token.UNDEFINED;

			if( !resume ) {
				//ask the partition scanner if this rule resumes the last partition
				resume = cfbScanner.isResumePartition(this);
			}
			
			if( !resume && (cfbScanner == null || !cfbScanner.isInCSSScriptBlock()) ) 
				return Token.UNDEFINED;
		
			beforeScanning(scanner);
			
			success = false;
			boolean closingStyleTag = false;
			
			//a closing </style> tag is returned as default CSS content
			setBookmark();

			// A closing style tag is matched, then rewound, so it is returned as default CSS
			// content without being consumed here.
			if( matchString("</", false, false) && matchString("style", false, false) 
				&& matchString(">", false, false) ) 
			{
				goToLastBookMark();
				success = true;
				closingStyleTag = true;
			} else {
				goToLastBookMark();
				int offset = cfbScanner.getCurrentOffset();
				doEvaluate(cfbScanner, resume);
				// Chars consumed by doEvaluate seed the count in readScriptBlock, so a rule that
				// only peeks still needs one valid char.
				charsRead = cfbScanner.getCurrentOffset() - offset;
				if( success ) {
					success = readScriptBlock(cfbScanner);
				}
			}
			
			clearBookmark();
			
			afterScanning(success);
			
			if( success ) {
				IToken token = null;
				if( closingStyleTag ) {
					token = defaultCSSToken;
				} else {
					token = this.successToken;
					// Whitespace is left out of the history, so rules see the last meaningful
					// token type.
					if( token.getData() != "__CSS_WHITESPACES" )
						this.addTokenTypeToPartitionScannerState(cfbScanner, token);
				}
				return token;
			}
			
			
		}
		return Token.UNDEFINED;
	}

	//reads chars as long as they are valid script chars
	protected boolean readScriptBlock(CFBPartitionScanner scanner) 
	{
		boolean success = false;
		int charsRead = this.charsRead; //providing a default value by doEvaluate of the child scanner

		try {
			char ch = 0;
			char prevChar = 0;

			int startOffset = scanner.getCurrentOffset();

			//read while we read valid script chars
			while( true ) {
				ch = read();
				if( this.isValidScriptChar(ch, prevChar, scanner) ) {
					charsRead++;
				} else {
					charsRead--;
					// The count is taken from offsets, since the rejecting call may have unread
					// chars.
					charsRead = scanner.getCurrentOffset() - startOffset;
					break;
				}
				prevChar = ch;
			}
		} catch(ScannerEOFException eofe) {
		}
		
		if( charsRead > 0 || this.resume ) {
			success = true;
		}

		return success;
	}
	
	protected boolean isValidScriptChar(char ch, char prevChar,
			CFBPartitionScanner scanner) throws ScannerEOFException 
	{
		// The quote closing a style attribute value ends the CSS and clears the flag.
		if( scanner.isStyleAttributeValueStarted() 
				&& ch == scanner.getStyleValueQuoteChar() )
		{
			scanner.setStyleAttributeValueStarted(false);
			return false;
		} else if( (ch == '/'
					|| ch == '*'
					|| ch == '<') && !this.isInQuotes() )
		{
			// A '</' followed by an identifier and '>' is an end tag, and both chars are unread.
			if( ch == '/' && prevChar == '<' 
					&& readTillNextNonIdentifier(true) == '>' ) 
			{
				unread(2);
				//check for end tag
				return false;
			} else if( ch == '*' && prevChar == '/' ) {
				unread(2);
				//within comment
				return false;
			} else if( ch == '<' && !this.isInQuotes() ) 
			{
				//check for a cf tag
				String name = readNextIdentifier().toLowerCase();
				// A tag like '<cfx' ends the CSS; the name plus '<' and one more char are unread,
				// name.length()+2 in all.
				if( name.length() != 0 && !name.equalsIgnoreCase("cf") 
						&& name.startsWith("cf") ) 
				{
					//unread the tag name and the chars before it
					unread(name.length()+2);
					return false;
				}
			}
		}		
		return true;
	}
	
	
	/**
	 * Walks back from fromOffset to the nearest region that is not default,
	 * whitespace or comment content.
	 */
	static protected ITypedRegion getPreviousNonDefaultRegion(CFBPartitionScanner cfbScanner, int fromOffset) {
		if( fromOffset < 0 ) 
			fromOffset = cfbScanner.getCurrentOffset();
			
		ITypedRegion region = null; 
		
		int currOffset = fromOffset;
		
		// Types are compared by reference to the literals; a region of another equal string would
		// not be skipped. A null region also ends the walk.
		while( currOffset >= 0 ) {
			region = cfbScanner.getRegionAtOffset(currOffset);
	        if( region != null 
	            && region.getType() != "__CSS_DEFAULT" 
	        	&& region.getType() != "__dftl_partition_content_type"
	        	&& region.getType() != "__CSS_WHITESPACES"
	        	&& region.getType() != "__CSS_COMMENT" )
	        {
	            break;
	        } else if( region == null )
	        	break;
	        region = null;
	        currOffset--;
		}
        return region;
	}
	
	
	public static void addTokenTypeToPartitionScannerState(CFBPartitionScanner cfbScanner,IToken token) {
		Object obj = cfbScanner.getScanningData(GenericCSSScanner.partitionStateKey);
		if( obj == null ) {
			obj = new ArrayList<String>();
			cfbScanner.putScanningData(GenericCSSScanner.partitionStateKey, obj);
		}
		@SuppressWarnings("unchecked")
		List<String> typeList = (List<String>)obj;
		// Newest first, so index 0 is the last token and index 1 the one before it.
		typeList.add(0, token.getData().toString());
	}
	
	/**
	 * @param count 0 for last one. +ve for previous
	 */
	public static String getTokenTypeFromPartitionScannerState(CFBPartitionScanner cfbScanner,int currentOffset,int count) 
	{
		Object obj = cfbScanner.getScanningData(GenericCSSScanner.partitionStateKey);
		if( obj != null ) {
			@SuppressWarnings("unchecked")
			List<String> typeList = (List<String>)obj;
			// Returns null when the history holds count or fewer entries. Without history,
			// recorded positions are walked instead.
			if( typeList.size() <= count ) 
				return null;
			return typeList.get(count);
		} else {
			Position[] positions = cfbScanner.getPositions();
			if( positions != null && positions.length > 0 ) {
				String prevToken = getTokenTypeFromPositions(cfbScanner, currentOffset, count);
				if( prevToken != null )
					return prevToken;
			}
		}
		return null;
	}
	
	/** Get token type by walking back through the regions of this scanner.
	 * Note: Not very efficient, so use with caution.
	 */
	private static String getTokenTypeFromPositions(CFBPartitionScanner cfbScanner,int offset,int depth) {
		int fromOffset = offset;

		if( offset < 0 ) 
			fromOffset = cfbScanner.getCurrentOffset();
		
		ITypedRegion region = getPreviousNonDefaultRegion(cfbScanner, fromOffset);
		
		if( region == null )
			return null;
		if( depth == 0 )
			return region.getType();
		
		// Each step restarts one char before the found region, so depth counts non-default regions
		// back from the last.
		fromOffset = region.getOffset()-1;
		for(int i=0;i<depth;i++) {
			region = getPreviousNonDefaultRegion(cfbScanner, fromOffset);
			if( region == null ) break;
			fromOffset = region.getOffset()-1;
		}
		
		if( region == null )
			return null;
		
		return region.getType();
	}
	
	protected boolean isValidCSSPartition(String type) {
		if( type != null 
				&& type.startsWith("__CSS_") ) //check css only
		{
			return true;
		}
		return false;
	}
	
		
}
