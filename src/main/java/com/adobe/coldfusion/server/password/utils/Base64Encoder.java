package com.adobe.coldfusion.server.password.utils;

import java.util.Base64;

/**
 * Base64 text of binary data, for the encrypted passwords and their keys.
 */
public class Base64Encoder
{
	public static String encode(byte[] data)
	{
		// Standard alphabet with padding, and no line breaks in the output.
		return Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Line breaks in the text are skipped.
	 */
	public static byte[] decode(String text)
	{
		// The MIME decoder also ignores any other character outside the Base64 alphabet.
		return Base64.getMimeDecoder().decode(text);
	}
}
