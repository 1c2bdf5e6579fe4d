/*
 * Stand-in for the Facebook SDK's access token (com.facebook.AccessToken): the token string of the
 * signed-in user, and the current token that a login sets and a logout clears.
 */
package com.facebook;

public final class AccessToken {

    private static volatile AccessToken current;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    /** The token of the signed-in user, or null when nobody is signed in. */
    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
