/*
 * Click handler that unlocks the hard-coded achievement_zombie_killer_50 id through
 * GooglePlayGames.instance and toasts it as unlocked straight away, without waiting for any reply.
 */
package com.selrotra.amanda.activities;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.selrotra.amanda.gps.GooglePlayGames;

public class SubmitAchievementListener implements View.OnClickListener {

    private final Activity activity;

    public SubmitAchievementListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        GooglePlayGames.instance.unlockAchievement("achievement_zombie_killer_50");
        Toast.makeText(activity, "Achievement achievement_zombie_killer_50 unlocked", Toast.LENGTH_SHORT).show();
    }
}
