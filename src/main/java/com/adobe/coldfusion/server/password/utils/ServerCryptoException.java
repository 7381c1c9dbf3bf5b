/*
 * Checked exception with no message or cause, thrown by the crypto helpers.
 */
package com.adobe.coldfusion.server.password.utils;

public class ServerCryptoException extends Exception {
	private static final long serialVersionUID = 1L;

}
