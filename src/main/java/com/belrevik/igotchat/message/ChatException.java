/*
 * Checked exception raised by the chat message and thread code.
 */
package com.belrevik.igotchat.message;

public class ChatException extends Exception
{
    public ChatException(String s)
    {
        super(s);
    }

    public ChatException(Exception exception)
    {
        super(exception);
    }
}
