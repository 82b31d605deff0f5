/*
 * Raised when a thread id is unknown or not live.
 */
package com.belrevik.igotchat.message;

public final class ThreadStateException extends ChatException
{
    public ThreadStateException(String s)
    {
        super(s);
    }
}
