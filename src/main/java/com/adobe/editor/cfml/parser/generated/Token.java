package com.adobe.editor.cfml.parser.generated;

public class Token extends BaseToken implements Comparable<Token>
{
    /**
     * An integer that describes the kind of this token.  This numbering
     * system is determined by JavaCCParser, and a table of these numbers is
     * stored in the file ...Constants.java.
     */
    public int kind;

    /** The line number of the first character of this Token. */
    int beginLine;
    /** The column number of the first character of this Token. */
    int beginColumn;
    /** The line number of the last character of this Token. */
    int endLine;
    /** The column number of the last character of this Token. */
    int endColumn;

    /**
     * Not copied by copyToken, so copies start with 0 here.
     */
    int adjustedBeginColumn;
        
    /**
     * The string image of the token.
     */
    public String image;

    /**
     * A reference to the next regular (non-special) token from the input
     * stream.  If this is the last token from the input stream, or if the
     * token manager has not read tokens beyond this one, this field is
     * set to null.  This is true only if this token is also a regular
     * token.  Otherwise, see below for a description of the contents of
     * this field.
     */
    public Token next;

    /**
     * This field is used to access special tokens that occur prior to this
     * token, but after the immediately preceding regular (non-special) token.
     * If there are no such special tokens, this field is set to null.
     * When there are more than one such special token, this field refers
     * to the last of these special tokens, which in turn refers to the next
     * previous special token through its specialToken field, and so on
     * until the first special token (whose specialToken field is null).
     * The next fields of special tokens refer to other special tokens that
     * immediately follow it (without an intervening regular token).  If there
     * is no such token, this field is null.
     */
    public Token specialToken;

    /**
     * Returns the image.
     */
    public String toString()
    {
      return image;
    }

    /**
     * Returns a new Token object, by default. However, if you want, you
     * can create and return subclass objects based on the value of ofKind.
     * Simply add the cases to the switch for all those special cases.
     * For example, if you have a subclass of Token called IDToken that
     * you want to create if ofKind is ID, simply add something like :
     *
     *    case MyParserConstants.ID : return new IDToken();
     *
     * to the following switch statement. Then you can cast matchedToken
     * variable to the appropriate type and use it in your lexical actions.
     */
    public static final Token newToken(int ofKind)
    {
        switch(ofKind)
        {
          // Every kind currently gets a plain Token.
          default : return new Token();
        }
    }

    /**
     * Clone a token duplicating all fields except specialToken (will be null)
     * and adjustedBeginColumn.
     * It seems like a shallow copy but; numbers, dates etc are immutable so safe to copy
     * as is. 
     */
    public static Token copyToken( Token t )
    {
        Token result = new Token();
        result.kind = t.kind;
        // The copy shares the original's next link, so walking forward from it goes on through the
        // original stream.
        result.next = t.next;
        result.image = t.image;
        result.beginLine = t.beginLine;
        result.beginColumn = t.beginColumn;
        result.endLine = t.endLine;
        result.endColumn = t.endColumn;
        result.actualEndColumnOffset = t.actualEndColumnOffset;
        result.actualLineBeginColumn = t.actualLineBeginColumn;
        result.actualStartColumnOffset = t.actualStartColumnOffset;
        return result;
    }
    
    /**
     * Depends on begin position of tokens in a source input stream.
     */
	public int compareTo(Token o) {
		if ( this == o) return 0;
		if ( o == null) return 1;
		
		// Tokens with the same start and end position count as equal even when kind or image
		// differ.
		if ( ( o.beginLine == beginLine && o.endLine == endLine ) &&
			( o.beginColumn == beginColumn && o.endColumn == endColumn ) )
			return 0;
			
		final int CURRENT_STARTS_AFTER = 1;
		final int CURRENT_STARTS_BEFORE = -1;
		// Order is by begin line, then begin column, then end line, then end column.
		if(o.beginLine < beginLine) return CURRENT_STARTS_AFTER ;
		else if( o.beginLine > beginLine ) return CURRENT_STARTS_BEFORE;
		
		if( o.beginLine == beginLine )
		{
			if(o.beginColumn < beginColumn)
				return CURRENT_STARTS_AFTER;
			else if(o.beginColumn > beginColumn)
				return CURRENT_STARTS_BEFORE;
		}
		
			//very possible.. one statement and multi-line comment 
		if ( o.endLine < endLine ) return CURRENT_STARTS_AFTER;
		else if ( o.endLine > endLine ) return CURRENT_STARTS_BEFORE;
		
		if ( o.endLine == endLine )
		{
			if ( o.endColumn < endColumn )
				return CURRENT_STARTS_AFTER;
			else if ( o.endColumn > endColumn)
				return CURRENT_STARTS_BEFORE;
		}
			
		// Only reached when all four positions match, which the check above already returns 0 for.
		return CURRENT_STARTS_BEFORE;
	}

    public int getBeginLine() {
        return beginLine;
    }

    public void setBeginLine(int beginLine) {
        this.beginLine = beginLine;
    }

    public int getBeginColumn() {
        return beginColumn;
    }

    public void setBeginColumn(int beginColumn) {
        this.beginColumn = beginColumn;
    }

    public int getEndLine() {
        return endLine;
    }

    public void setEndLine(int endLine) {
        this.endLine = endLine;
    }

    public int getEndColumn() {
        return endColumn;
    }

    public void setEndColumn(int endColumn) {
        this.endColumn = endColumn;
    }

    public int getActualStartColumnOffset() {
        return actualStartColumnOffset;
    }

    public void setActualStartColumnOffset(int offset) {
        actualStartColumnOffset = offset;
    }

    public int getActualEndColumnOffset() {
        return actualEndColumnOffset;
    }

    public void setActualEndColumnOffset(int offset) {
        actualEndColumnOffset = offset;
    }

    public int getActualLineBeginColumn() {
        return actualLineBeginColumn;
    }

    public void setActualLineBeginColumn(int col) {
        actualLineBeginColumn = col;
    }
    
    public int getAdjustedBeginColumn() {
        return adjustedBeginColumn;
    }

    public void setAdjustedBeginColumn(int adjustedBeginColumn) {
        this.adjustedBeginColumn = adjustedBeginColumn;
    }

}
