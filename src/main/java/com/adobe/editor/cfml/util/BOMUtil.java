package com.adobe.editor.cfml.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;

/**
 *         This class is used to get Encoding type from BOM in the stream.
 *         This is the canonical encoding type as expected by InputStreamReader.
 * 
 */

public class BOMUtil {

    public static final byte[] UTF8_BOM = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };

    public static final byte[] UTF16LE_BOM = { (byte) 0xFF, (byte) 0xFE };

    public static final byte[] UTF16BE_BOM = { (byte) 0xFE, (byte) 0xFF };

    // Canonical encodings
    public static final String UTF8_CANONICAL_ENCODING = "UTF8"; //$NON-NLS-1$

    public static final String UTF16LE_CANONICAL_ENCODING = "UnicodeLittleUnmarked"; //$NON-NLS-1$

    public static final String UTF16BE_CANONICAL_ENCODING = "UnicodeBigUnmarked"; //$NON-NLS-1$

    /**
     * Returns the canonical Java encoding type of a stream if it starts with a
     * Unicode Byte Order Mark (BOM), otherwise <code>null</code>.
     * 
     * @param in
     *            The Inpu tStream containing a byte order marker
     * @return The canonical encoding type of a stream
     * @throws IOException
     *             Error while read InputStream
     */
    private static String getBOMEncoding(InputStream in) throws IOException {
        String encoding = null;

        // Each failed startsWith resets the stream, so the next check reads from the same start. A
        // match leaves the BOM consumed, so the reader never sees it.
        if (startsWith(in, UTF8_BOM)) {
            encoding = UTF8_CANONICAL_ENCODING;
        } else if (startsWith(in, UTF16LE_BOM)) {
            encoding = UTF16LE_CANONICAL_ENCODING;
        } else if (startsWith(in, UTF16BE_BOM)) {
            encoding = UTF16BE_CANONICAL_ENCODING;
        }

        return encoding;
    }

    /**
     * Returns the canonical Java encoding type of a text if it starts with BOM,
     * otherwise <code>null</code>.
     * 
     * @param s
     *            The Input text containing byte oreder marker
     * @return The canonical encoding type of a text
     */

    public static String guessEncodingType(String s) {
        // Every check below encodes the text itself, so a match means the string's first character
        // is U+FEFF.
        try {
            // The text is encoded in each Unicode form in turn and checked for
            // the matching BOM.
            ByteArrayInputStream baos = new ByteArrayInputStream(s.getBytes("UTF-8")); //$NON-NLS-1$
            if (startsWith(baos, UTF8_BOM)) {
                return UTF8_CANONICAL_ENCODING;
            }
            // Big-endian is checked before little-endian here, the reverse of getBOMEncoding. A
            // U+FEFF string gives FE FF in UTF-16BE, so the BE check is the one that matches.
            baos = new ByteArrayInputStream(s.getBytes("UTF-16BE")); //$NON-NLS-1$           
            if (startsWith(baos, UTF16BE_BOM)) {
                return UTF16BE_CANONICAL_ENCODING;
            }
            baos = new ByteArrayInputStream(s.getBytes("UTF-16LE")); //$NON-NLS-1$
            if (startsWith(baos, UTF16LE_BOM)) {
                return UTF16LE_CANONICAL_ENCODING;
            }
        } catch (Exception e) {
            // An unsupported charset or a null string gives null, the same as finding no BOM.
            return null;
        }

        return null;
    }

    /**
     * Returns <code>true</code> if the given InputStream starts with the
     * specified <code>bom</code> byte sequence.
     * 
     * @param in
     *            The InputStream
     * @param bom
     *            The byte order mark sequence where each int is a byte
     * @return <code>true</code> if the InputStream starts with the given BOM
     * @throws IOException
     */
    private static boolean startsWith(InputStream in, byte[] bom) throws IOException {
        int bomLength = bom.length;
        // available() counts only buffered or ready bytes, so a stream that has not filled yet can
        // give false even when a BOM follows.
        if (in.available() < bomLength) {
            return false;
        }
        // The stream must support mark and reset. createReader wraps the input in a
        // BufferedInputStream and uses ByteArrayInputStream, both of which do.
        in.mark(bomLength);
        {

            for (int i = 0; i < bomLength; ++i) {
                if (in.read() != (bom[i] & 0x00ff)) {
                    // reset stream and return false
                    in.reset();
                    return false;
                }
            }
        }
        // On a match the BOM bytes stay consumed and are not pushed back.
        return true;
    }

    /**
     * Create an <code>InputStreamReader</code> on the given <code>input</code>
     * stream with an appropriate canonical encoding type. A byte order mark in
     * the input stream determint the encoding if available; otherwise, UTF-8 is
     * used.
     * 
     * @param input
     *            The input stream to read as characters
     * @return An input stream reader with an appropriate canonical encoding
     *         type
     * @throws IOException
     */
    public static Reader createReader(InputStream input) throws IOException {
        BufferedInputStream in;
        // An existing BufferedInputStream is reused, so the BOM bytes are consumed from the
        // caller's own stream.
        if(input instanceof BufferedInputStream){
            in = (BufferedInputStream) input;
        }else{
            in = new BufferedInputStream(input);
        }
        

        // get encoding
        String encoding = getBOMEncoding(in);

        // construct reader
        if (encoding != null) {
            return new InputStreamReader(in, encoding);
        } else
            return new InputStreamReader(in, UTF8_CANONICAL_ENCODING);
    }

    /**
     * Create an <code>InputStreamReader</code> on the given <code>input</code>
     * stream with an appropriate canonical encoding type. A byte order mark in
     * the input stream determint the encoding if available; otherwise, UTF-8 is
     * used.
     * 
     * @param content
     *            The input string to read as characters
     * @return An input text reader with an appropriate canonical encoding type
     */
    public static Reader createReader(String content) {
        try {
            String encoding = guessEncodingType(content);
            // With no BOM the text is encoded as UTF8, the same charset the reader below decodes
            // with.
            byte[] b = null;
            if (encoding != null)
                b = content.getBytes(encoding);
            else
                b = content.getBytes(UTF8_CANONICAL_ENCODING);
            ByteArrayInputStream baos = new ByteArrayInputStream(b);
            return createReader(baos);
        } catch (Exception e) {
            // If anything fails, the text is read as it is, with no BOM handling.
            return new StringReader(content);
        }
    }

}
