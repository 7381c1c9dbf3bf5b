package com.adobe.rds.core;

/**
 * The error of an RDS call. Unchecked: the services throw it without a throws clause. A null
 * message is kept as "", since callers test the message with startsWith.
 */
public class RDSException extends RuntimeException
{
	public RDSException(String message)
	{
		// Only a message is kept; the exception carries no cause.
		super(message == null ? "" : message);
	}
}
