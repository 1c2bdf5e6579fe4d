// Stand-in for AppLovin's AppLovinAd (obfuscated com.applovin.c.a_2): one loaded ad.
package com.applovin.c;

public class a_2 {
}
