package com.adobe.ide.coldfusion.common.util;

import java.security.SecureRandom;

import com.adobe.coldfusion.server.password.utils.ServerCryptoException;
import com.adobe.coldfusion.server.password.utils.ServerCryptoUtils;

/**
 * Encrypts and decrypts stored passwords with a key set beforehand. The key is kept next to the
 * encrypted text, so both are plain letters, digits and Base64 characters that an XML file can
 * hold as they are.
 */
public class CFEncryption
{
	private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"; //$NON-NLS-1$

	private static final SecureRandom random = new SecureRandom();

	/**
	 * Null until setKey; encrypt and decrypt use whatever key is set at the call.
	 */
	private String key;

	public void setKey(String key)
	{
		this.key = key;
	}

	/**
	 * Returns null when the text cannot be encrypted, as with no key set.
	 */
	public String encrypt(String plainText)
	{
		try
		{
			return ServerCryptoUtils.encrypt(plainText, key);
		}
		catch (ServerCryptoException e)
		{
			// Any ServerCryptoException becomes null, so callers test for null rather than catch.
			return null;
		}
	}

	/**
	 * Returns null when the text was not encrypted with the current key.
	 */
	public String decrypt(String encryptedText)
	{
		try
		{
			return ServerCryptoUtils.decrypt(encryptedText, key);
		}
		catch (ServerCryptoException e)
		{
			return null;
		}
	}

	public String generateRandomString(int length)
	{
		StringBuilder buf = new StringBuilder(length);
		for (int i = 0; i < length; i++)
		{
			// Each character is one of the 62 letters and digits; length 0 gives an empty string,
			// and a negative length makes the StringBuilder throw.
			buf.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
		}
		return buf.toString();
	}
}
