/*
 * Click handler that submits a fixed score of 100 to leaderboard_highscore via
 * GooglePlayGames.instance and toasts success at once; the submit returns nothing, so no result is
 * checked.
 */
package com.selrotra.amanda.activities;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.selrotra.amanda.gps.GooglePlayGames;

public class SubmitScoreListener implements View.OnClickListener {

    private final Activity activity;

    public SubmitScoreListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        GooglePlayGames.instance.submitScore("leaderboard_highscore", 100);
        Toast.makeText(activity, "Score 100 submitted to leaderboard_highscore", Toast.LENGTH_SHORT).show();
    }
}
