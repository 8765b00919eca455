/*
 * Click handler that calls RewardsManager.ResetReward with the flag set to true and shows the long
 * it returns in a toast labelled ResetReward.
 */
package com.selrotra.amanda.activities;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.selrotra.amanda.reward.RewardsManager;

public class ResetRewardListener implements View.OnClickListener {

    private final Activity activity;

    public ResetRewardListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        long time = RewardsManager.ResetReward(activity, true);
        Toast.makeText(activity, "ResetReward: " + time, Toast.LENGTH_LONG).show();
    }
}
