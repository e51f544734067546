/*
 * Callback through which RewardAdLoader delivers the rewarded video ad.
 */
package com.jalrotra.URL_Saver;

import com.google.android.gms.ads.reward.RewardedVideoAd;

interface RewardListener {
    void onRewardReady(RewardedVideoAd reward);
}
