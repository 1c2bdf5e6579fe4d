// Stand-in for AppLovin's AppLovinAdVideoPlaybackListener (obfuscated com.applovin.c.j).
package com.applovin.c;

public interface j {
    /** videoPlaybackEnded */
    void a(a_2 ad, double percentViewed, boolean fullyWatched);

    /** videoPlaybackBegan */
    void c(a_2 ad);
}
