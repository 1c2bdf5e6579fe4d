// Stand-in for AppLovin's AppLovinAdClickListener (obfuscated com.applovin.c.b_2).
package com.applovin.c;

public interface b_2 {
    /** adClicked */
    void a(a_2 ad);
}
