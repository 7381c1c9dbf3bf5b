package com.adobe.editor.css.parser;

/**
 * Contains information for each comment that is seen in the input stream.
 * Maintains the following information of the comment:
 *         (1) start and end offset in the input stream
 *         (2) begin and end line
 */
public class CSSCommentInfo
{
    /**
     * Both offsets are absolute positions in the input, and the end offset is inclusive.
     */
    public int absoluteStartOffset;
    public int absoluteEndOffset;
    
    public int beginLine;
    public int endLine;
}
