/*
 * Click handler that opens the all-leaderboards screen via the static GooglePlayGames.instance, so
 * GooglePlayGames.initialize has to run before any click, then confirms with a short toast.
 */
package com.selrotra.amanda.activities;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.selrotra.amanda.gps.GooglePlayGames;

public class ShowLeaderboardsListener implements View.OnClickListener {

    private final Activity activity;

    public ShowLeaderboardsListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        GooglePlayGames.instance.showLeaderboards();
        Toast.makeText(activity, "Showing leaderboards", Toast.LENGTH_SHORT).show();
    }
}
