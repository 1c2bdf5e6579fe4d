// Stand-in for AppLovin's AppLovinAdDisplayListener (obfuscated com.applovin.c.c_2).
package com.applovin.c;

public interface c_2 {
    /** adDisplayed */
    void b(a_2 ad);

    /** adHidden */
    void a_(a_2 ad);
}
