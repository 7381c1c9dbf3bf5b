package com.adobe.editor.cfml.parser.generated;

import java.util.Vector;

/**
 * Pcdata is unprocessed string data that makes up the bulk of the body of a tag.
 *
 */
public
class ASTpcdata extends StatementNode
{

    /**
     * Holds the current chunk of text. It is null until the first append and again right after a
     * full chunk is moved to overflowData.
     */
    StringBuffer buffer = null;
    /**
     * Full chunks are kept in the order they were filled. The text still in buffer comes after all
     * of them.
     */
    Vector overflowData = null;     // There is a size limit for the StringBuffer, so the data is chopped into chunks.
                                    // Pcdata is just text.  If the text is too long we will break it into a bunch of strings.


    public ASTpcdata(int id)
    {
        super(id);
    }

    public ASTpcdata(CFMLParser p, int id)
    {
        super(p, id);
    }

    /**
     * Used by the production set to append the string goodies to the content that
     * makes up the pcdata.
     *
     * @param goodies The additional characters to add to the Pcdata
     */
    void appendText(String goodies)
    {
        // In order to avoid adding a bunch of 'if' checks to the generated parser code after every appendText()
        // we will check for a buffer overflow condition within appendText() itself.
        //
        int pos = 0;
        // This is a do-while, so the body always runs once. An empty string still creates an empty
        // buffer when none exists.
        do
        // we'll allow a zero length goodies to go through
        {
            // Check for buffer overflow.
            //
            int len = goodies.length() - pos;

            // A full buffer is moved out before appending. Otherwise this append would push the
            // buffer past STRING_MAX_SIZE.
            if ((buffer != null) && (buffer.length() + len) > STRING_MAX_SIZE)
            {
                // Store the full buffer as an overflow chunk, then nuke the buffer and start a new one after that.
                //
                if (overflowData == null)
                {
                    overflowData = new Vector();
                }

                overflowData.add(buffer.toString());
                buffer = null;
            }

            // Caps a single append so that one long string is split across several chunks.
            if (len > STRING_MAX_SIZE)
            {
                len = STRING_MAX_SIZE;
            }

            if (buffer == null)
            {
                buffer = new StringBuffer(len);
            }
            buffer.append(goodies.substring(pos, pos + len));

            // Example: appending 20000 chars to an empty node gives chunks of 8191, 8191 and 3618.
            // The first two end up in overflowData and 3618 stays in buffer.
            pos += len;
        }
        while (pos < goodies.length());

    }


    /**
     * This is the largest number of characters any one chunk holds.
     */
    static final int STRING_MAX_SIZE = 8191; // 0x1FFF
}
