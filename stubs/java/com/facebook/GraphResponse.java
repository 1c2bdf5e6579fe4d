/*
 * Stand-in for the Facebook SDK's Graph API response (com.facebook.GraphResponse).
 */
package com.facebook;

public class GraphResponse {

    private final String graphPath;
    private final String error;

    GraphResponse(String graphPath, String error) {
        this.graphPath = graphPath;
        this.error = error;
    }

    @Override
    public String toString() {
        return "{GraphResponse: path=" + graphPath + ", error=" + error + "}";
    }
}
