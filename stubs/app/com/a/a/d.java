/* Stand-in for the social SDK's service error (see com.social.client.SocialClient). */
package com.a.a;

public class d extends Exception {
    public d(String message) {
        super(message);
    }
}
