package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for Google Mobile Ads' RewardedVideoAd: loading posts onRewardedVideoAdLoaded to the
 * main looper and the ad is loaded from then; show plays it to its end and rewards the user, after
 * which it is no longer loaded.
 */
public class RewardedVideoAd {
    private static boolean closeNextEarly;

    private RewardedVideoAdListener listener;
    private boolean loaded;

    /** Makes the next shown ad close before its reward: opened, started, closed, no onRewarded. */
    public static void closeNextBeforeReward() {
        closeNextEarly = true;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onRewardedVideoAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        boolean closeEarly = closeNextEarly;
        closeNextEarly = false;
        if (listener == null) {
            return;
        }
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        if (!closeEarly) {
            listener.onRewarded(new RewardItem());
            listener.onRewardedVideoCompleted();
        }
        listener.onRewardedVideoAdClosed();
    }

    /** Nothing plays in the background, so there is nothing to resume. */
    public void resume(Context context) {
    }

    /** Nothing plays in the background, so there is nothing to pause. */
    public void pause(Context context) {
    }

    public void destroy(Context context) {
        listener = null;
        loaded = false;
    }
}
