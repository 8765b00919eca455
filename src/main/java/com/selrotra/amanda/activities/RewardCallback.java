/*
 * IRewardEvents implementation that keeps one activity for its toasts: addReward shows the granted
 * coin count, so 50 appears as "Reward: 50 coins", and showPopup draws nothing itself.
 */
package com.selrotra.amanda.activities;

import android.app.Activity;
import android.widget.Toast;

import com.selrotra.amanda.reward.IRewardEvents;

public class RewardCallback implements IRewardEvents {

    private final Activity activity;

    public RewardCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void addReward(int coins) {
        Toast.makeText(activity, "Reward: " + coins + " coins", Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean showPopup(String title, String body) {
        // False leaves the popup to RewardsManager's own dialog rules.
        return false;
    }
}
