/* Stand-in for the social SDK's service error (see com.social.client.SocialClient). */
package com.social.client;

public class ServiceError extends Exception {
    public ServiceError(String message) {
        super(message);
    }
}
