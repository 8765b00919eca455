/*
 * Click handler that opens the achievements screen through the static GooglePlayGames.instance,
 * which GooglePlayGames.initialize must have set first, then shows a short toast.
 */
package com.selrotra.amanda.activities;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.selrotra.amanda.gps.GooglePlayGames;

public class ShowAchievementsListener implements View.OnClickListener {

    private final Activity activity;

    public ShowAchievementsListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        GooglePlayGames.instance.showAchievements();
        Toast.makeText(activity, "Showing achievements", Toast.LENGTH_SHORT).show();
    }
}
