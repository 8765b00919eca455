/*
 * Click handler that asks RewardsManager.GetTimeNextReward for a time value with the flag set to
 * true and shows the number it returns in a long toast.
 */
package com.selrotra.amanda.activities;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.selrotra.amanda.reward.RewardsManager;

public class GetNextRewardListener implements View.OnClickListener {

    private final Activity activity;

    public GetNextRewardListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        long time = RewardsManager.GetTimeNextReward(activity, true);
        Toast.makeText(activity, "GetTimeNextReward: " + time, Toast.LENGTH_LONG).show();
    }
}
