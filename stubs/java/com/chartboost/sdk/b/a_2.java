// Stand-in for Chartboost's CBError (obfuscated com.chartboost.sdk.b.a_2); b_2 stands in for
// CBError.CBImpressionError.
package com.chartboost.sdk.b;

public class a_2 {
    public enum b_2 {
        SESSION_NOT_STARTED
    }
}
