/* Stand-in for the social SDK's dialog error (see com.social.client.SocialClient). */
package com.a.a;

public class b extends Exception {
    public b(String message) {
        super(message);
    }
}
