// Stand-in for Audience Network's AdListener (com.facebook.ads): only the callbacks the app implements.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);
}
