/*
 * Fetches the rewarded video ad instance on a background thread and hands it to the fragment on
 * the main thread. The fragment is held weakly, so a loader that outlives it does not keep it
 * alive. onPostExecute delivers the ad only while the fragment is still added.
 */
package com.jalrotra.URL_Saver;

import android.app.Fragment;
import android.os.AsyncTask;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.lang.ref.WeakReference;

class RewardAdLoader extends AsyncTask<Void, Void, Void> {
    private RewardListener listener;
    private RewardedVideoAd reward;
    private final WeakReference<Fragment> fragmentRef;

    RewardAdLoader(RewardedVideoAd reward, Fragment fragment) {
        this.reward = reward;
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Fragment fragment = fragmentRef.get();
        // The fragment must implement RewardListener. A fragment already collected or detached
        // gets no ad.
        listener = (RewardListener) fragment;

        if (fragment != null && fragment.getActivity() != null) {
            // Without an attached activity, the reward passed to the constructor is kept.
            reward = MobileAds.getRewardedVideoAdInstance(fragment.getActivity().getApplicationContext());
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // isAdded is checked again because the fragment may detach while the background work runs.
        if (listener != null && ((Fragment) listener).isAdded()) {
            listener.onRewardReady(reward);
        }
    }
}
