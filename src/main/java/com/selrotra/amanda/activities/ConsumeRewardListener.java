/*
 * Click handler that calls RewardsManager.ConsumeReward with the flag set to true and shows the
 * returned long in a long toast, so the result can be read on screen.
 */
package com.selrotra.amanda.activities;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.selrotra.amanda.reward.RewardsManager;

public class ConsumeRewardListener implements View.OnClickListener {

    private final Activity activity;

    public ConsumeRewardListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        long time = RewardsManager.ConsumeReward(activity, true);
        Toast.makeText(activity, "ConsumeReward: " + time, Toast.LENGTH_LONG).show();
    }
}
