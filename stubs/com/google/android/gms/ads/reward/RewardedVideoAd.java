// Stand-in for Google Mobile Ads (see MobileAds): the rewarded video that the app loads and shows.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {
    void loadAd(String adUnitId, AdRequest request);
    boolean isLoaded();
    void show();
    void setRewardedVideoAdListener(RewardedVideoAdListener listener);
    void resume(Context context);
    void destroy(Context context);
}
