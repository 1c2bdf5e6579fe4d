package net.vallara.ads.interstitialad.NativeInterstitial.UI;

/** A registered native interstitial view style; none are registered in this app. */
public class NativeInterstitialView {
}
