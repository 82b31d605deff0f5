/* Stand-in for the social SDK's dialog error (see com.social.client.SocialClient). */
package com.social.client;

public class DialogError extends Exception {
    public DialogError(String message) {
        super(message);
    }
}
