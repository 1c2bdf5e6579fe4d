/*
 * Stand-in for the Facebook SDK's Graph API method enum (com.facebook.HttpMethod).
 */
package com.facebook;

public enum HttpMethod {
    /**
     * Only GET here; the SDK's enum also has POST and DELETE.
     */
    GET
}
