// Stand-in for Chartboost's ChartboostDelegate (obfuscated com.chartboost.sdk.b_2): the rewarded
// video callbacks, keyed by location.
package com.chartboost.sdk;

public abstract class b_2 {
    /** shouldDisplayRewardedVideo */
    public abstract boolean i(String location);

    /** didCacheRewardedVideo */
    public abstract void j(String location);

    /** didFailToLoadRewardedVideo */
    public abstract void c(String location, com.chartboost.sdk.b.a_2.b_2 error);

    /** didDisplayRewardedVideo */
    public abstract void n(String location);

    /** didClickRewardedVideo */
    public abstract void m(String location);

    /** didCompleteRewardedVideo */
    public abstract void a(String location, int reward);

    /** didDismissRewardedVideo */
    public abstract void k(String location);

    /** didCloseRewardedVideo */
    public abstract void l(String location);
}
