package com.belrevik.igotchat.message;

/**
 * Chat exception that carries another exception as its cause.
 */
public final class WrappedChatException extends ChatException
{
    public WrappedChatException(Exception exception)
    {
        super(exception);
    }
}
