package com.adobe.coldfusion.server.password.utils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ServerCryptoUtils
{

	private static final String AES = "AES";
	public static final String CHARSET = "UTF-8";
	private static final String BASEENCODING = "Base64";
	private static final char PADCHAR = '#';
	private static final String AES_CBC_PKCS5_ALGORITHM = "AES/CBC/PKCS5Padding";
	/**
	 * One shared SecureRandom, used only by generateRandom; IVs use a separate instance.
	 */
	private static Random secRandom = new SecureRandom();

	/**
	 * Converts an 8 byte array to a long
	 * 
	 * @param buff
	 *            byte array
	 * @return ret
	 */
	public static long byteToLong(byte[] buff)
	{
		// Enforced only when assertions are enabled. Otherwise shorter arrays throw
		// BufferUnderflowException and extra bytes are ignored.
		assert buff.length == 8;
		ByteBuffer bb = ByteBuffer.wrap(buff);
		long ret = bb.getLong();
		return ret;
	}

	public static long generateRandom()
	{
		return secRandom.nextLong();
	}

	public static String encrypt(String pKey, String seed) throws ServerCryptoException
	{
		byte[] bytes;
		byte[] enc;
		try
		{
			bytes = pKey.getBytes(CHARSET);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new ServerCryptoException();
		}
		// A null or empty seed gives a null key, which fails later during decoding. The output is
		// Base64 of the IV followed by the ciphertext, so each call gives a different string for
		// the same input.
		enc = encrypt(bytes, generateAesKey(seed), AES_CBC_PKCS5_ALGORITHM);

		return binaryEncode(enc, BASEENCODING);
	}

	public static String decrypt(String encryptedPassword, String seedval) throws ServerCryptoException
	{
		try
		{
			byte[] decoded = binaryDecode(encryptedPassword, BASEENCODING);
			// Expects the layout that encrypt produces: a 16-byte IV followed by the ciphertext,
			// decrypted with the same seed.
			byte[] decrypted = decrypt(decoded, generateAesKey(seedval), AES_CBC_PKCS5_ALGORITHM);
			String pass = new String(decrypted, CHARSET);
			return pass;
		}
		catch (UnsupportedEncodingException e)
		{
			throw new ServerCryptoException();
		}
	}

	private static String generateAesKey(String seed)
	{
		// Null and empty seeds both give null, and no exception is thrown here.
		if (seed == null || (seed != null && seed.length() == 0))
		{
			return null;
		}
		byte[] seedBytes = null;
		try
		{
			seedBytes = seed.getBytes(CHARSET);
		}
		catch (UnsupportedEncodingException e)
		{
			seedBytes = seed.getBytes();
		}
		int seedLen = seedBytes.length;
		// Only the first 16 bytes of the UTF-8 seed are kept, so seeds that differ only after byte
		// 16 give the same key. The result is always an AES-128 key.
		seedBytes = Arrays.copyOf(seedBytes, 16);
		// if the length of the seed is less than 16, pad it with # up to 16
		if (seedLen < 16)
		{
			// Example: a 5-byte seed keeps bytes 0-4 and fills bytes 5-15 with '#'.
			for (int i = seedLen; i < 16; i++)
			{
				seedBytes[i] = PADCHAR;
			}
		}
		SecretKey secretKey = new SecretKeySpec(seedBytes, AES);
		// The key generated is byte[] , so it needs to be converted to String.
		String aesKey = Base64Encoder.encode(secretKey.getEncoded());
		return aesKey;
	}

	@SuppressWarnings("unused")
	private static String binaryEncode(byte[] inputbinary, String encoding) throws ServerCryptoException
	{
		// The encoding argument is ignored, and the output is always Base64.
		return Base64Encoder.encode(inputbinary);
	}

	private static byte[] binaryDecode(String string, String encoding) throws ServerCryptoException
	{
		try
		{
			byte decoded[] = Base64Encoder.decode(string);
			return decoded;
		}
		catch (Exception be)
		{
			throw new ServerCryptoException();
		}
	}

	private static byte[] encrypt(byte[] bytes, String key, String algorithm) throws ServerCryptoException
	{
		byte[] enc;
		try
		{
			enc = processCipherWork(bytes, null, key, algorithm, Cipher.ENCRYPT_MODE, null, 0);
		}
		catch (NoSuchAlgorithmException nsae)
		{
			throw new ServerCryptoException();
		}
		return enc;
	}

	private static byte[] decrypt(byte[] bytes, String key, String algorithm) throws ServerCryptoException
	{
		byte[] decrypted;
		try
		{
			decrypted = processCipherWork(null, bytes, key, algorithm, Cipher.DECRYPT_MODE, null, 0);
		}
		catch (NoSuchAlgorithmException nsae)
		{
			throw new ServerCryptoException();
		}
		return decrypted;
	}

	/**
	 * Encrypts original or decrypts decoded; in feedback modes the IV is
	 * stored in front of the encrypted bytes.
	 */
	@SuppressWarnings("unused")
	private static byte[] processCipherWork(byte[] original, byte[] decoded, String key, String algorithm, int CRYPT_MODE, byte[] prefix, int iter)
			throws NoSuchAlgorithmException, ServerCryptoException
	{
		int offset = 0;
		try
		{
			byte[] enc;
			// Get the algorithm mode - after the
			// slash char (e.g. "AES/CBC/PKCS5Padding" )
			// Also determine if feedback mode is required
			int slshIndx = algorithm.indexOf('/');
			String algName = algorithm;
			String mode;
			boolean feedbackMode = false;
			if (slshIndx != -1)
			{
				algName = algorithm.substring(0, slshIndx);
				mode = algorithm.substring(slshIndx + 1);
				// Every mode other than ECB is treated as needing an IV. A bare algorithm name
				// with no slash gets no IV.
				if (!mode.startsWith("ECB")) // if mode is ECB, no feedback
				{
					feedbackMode = true;
				}
			}

			// use a Cipher to do the encryption
			Cipher cipher = Cipher.getInstance(algorithm);

			// Retrieve a SecretKey using the stored encoded privateKey
			String encodedKey = key;
			// Convert key value to secret key
			SecretKey recreatedSecretKey = retrieveSecretKey(encodedKey, algName);
			if (feedbackMode)
			{
				// If needed for cipher by feedback mode (e.g. CBC),
				// Provide iv using ivParameterSpec
				if (prefix == null)
				{
					// The IV is one cipher block long, 16 bytes for AES. The offset records where
					// the IV ends in the combined buffer.
					prefix = new byte[cipher.getBlockSize()];
					offset = prefix.length;
					// random IV when encrypting, stored IV when decrypting
					if (CRYPT_MODE == Cipher.ENCRYPT_MODE)
					{
						new SecureRandom().nextBytes(prefix);
					}
					else
					{
						// When decrypting, the IV is read from the first block of the input. Input
						// shorter than a block fails and is reported as ServerCryptoException.
						System.arraycopy(decoded, 0, prefix, 0, offset);
					}
				}

				IvParameterSpec ivParamSpec = new IvParameterSpec(prefix);
				cipher.init(CRYPT_MODE, recreatedSecretKey, ivParamSpec);
			}
			else
			{
				cipher.init(CRYPT_MODE, recreatedSecretKey);
			}
			// do the encryption or decryption
			if (CRYPT_MODE == Cipher.DECRYPT_MODE)
			{
				// decrypt the decoded bytes
				enc = cipher.doFinal(decoded, offset, decoded.length - offset);
			}
			else
			{
				// realBytes are the original bytes that we encrypt
				byte[] realBytes = original;
				// make room for the prefix in front of the encrypted bytes
				int bufSize = cipher.getOutputSize(realBytes.length);
				// The output buffer is laid out as the IV followed by the ciphertext, so decrypt
				// can get the IV back without storing it anywhere else.
				enc = new byte[bufSize + offset];
				if (offset != 0)
				{
					System.arraycopy(prefix, 0, enc, 0, offset);
				}
				cipher.doFinal(realBytes, 0, realBytes.length, enc, offset);
			}
			return enc;
		}
		catch (NoSuchAlgorithmException nsae)
		{
			// Rethrown on its own, because the caller turns it into ServerCryptoException
			// separately.
			throw nsae;
		}
		catch (InvalidKeyException ike)
		{
			throw new ServerCryptoException();
		}
		catch (Exception e)
		{
			throw new ServerCryptoException();
		}
		catch (ExceptionInInitializerError initerr)
		{
			throw new ServerCryptoException();
		}
		catch (Error err)
		{
			throw new ServerCryptoException();
		}
	}

	/**
	 * Produces a SecretKey from a stored encoded private key using the algorithm
	 * that generated the secret key (e.g. "AES").
	 *
	 * @param keyStr
	 *            - Key string.
	 * @param algorithm
	 *            - Algorithm used to generate the key.
	 * @return SecretKey
	 */
	private static SecretKey retrieveSecretKey(String keyStr, String algorithm) throws ServerCryptoException
	{
		byte[] encodedkey = Base64Encoder.decode(keyStr);
		SecretKeySpec spec = new SecretKeySpec(encodedkey, algorithm);
		return spec;
	}
}
