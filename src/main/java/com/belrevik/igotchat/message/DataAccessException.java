/*
 * Wraps a caught exception as a ChatException for data access failures.
 */
package com.belrevik.igotchat.message;

public final class DataAccessException extends ChatException
{
	public DataAccessException(Exception ex)
	{
		super(ex);
	}
}
