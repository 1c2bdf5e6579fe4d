// Stand-in for AppLovin's AppLovinAdLoadListener (obfuscated com.applovin.c.d).
package com.applovin.c;

public interface d {
    /** failedToReceiveAd */
    void a(int errorCode);

    /** adReceived */
    void a(a_2 ad);
}
