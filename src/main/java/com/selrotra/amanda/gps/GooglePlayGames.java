/*
 * Holds one process-wide Play Games connection. initialize builds the static instance and
 * GoogleApiClient, and every other method uses them, so initialize must run first. connect,
 * disconnect and the score, leaderboard and achievement calls go straight to that client, while
 * this object receives its connection callbacks. A suspended connection reconnects at once; a
 * failed one sets mResolvingError, which blocks connect.
 */
package com.selrotra.amanda.gps;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Connection to Google Play Games through a GoogleApiClient, plus the demo's score, leaderboard
 * and achievement calls. A failure with a resolution is resolved through request code 1001, whose
 * result MainActivity.onActivityResult handles.
 */
public class GooglePlayGames implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "GooglePlayGames";
    public static final int REQUEST_RESOLVE_ERROR = 1001;
    /**
     * Request code shared by the achievements and leaderboards screens; this class never reads
     * their result.
     */
    private static final int RC_UNUSED = 5001;

    public static GooglePlayGames instance;
    public static GoogleApiClient client;
    /** True while a connection failure is being resolved or was reported; connect() waits. */
    public static boolean mResolvingError;

    private final Activity activity;

    private GooglePlayGames(Activity activity) {
        this.activity = activity;
    }

    public static void initialize(Activity activity) {
        instance = new GooglePlayGames(activity);
        // A second initialize replaces both statics, and later calls use only the new client.
        client = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(instance)
                .addOnConnectionFailedListener(instance)
                .addApi(Games.API)
                .build();
    }

    public void connect() {
        if (!mResolvingError) {
            client.connect();
        }
    }

    public void disconnect() {
        client.disconnect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "onConnected()");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "onConnectionSuspended(): " + cause);
        // Reconnects straight away, skipping the mResolvingError check that connect applies.
        client.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d(TAG, "onConnectionFailed(): " + result);
        // Set before either branch, so connect stays blocked after any failure, with or without a
        // resolution; this class never clears it.
        mResolvingError = true;
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, REQUEST_RESOLVE_ERROR);
            } catch (IntentSender.SendIntentException e) {
                // The resolution intent was cancelled; try again.
                client.connect();
            }
        } else {
            Toast.makeText(activity, "Play Games connection failed: " + result.getErrorCode(), Toast.LENGTH_LONG).show();
        }
    }

    public void submitScore(String leaderboardId, long score) {
        Log.d(TAG, "submitScore(): " + leaderboardId + " " + score);
        // Returns without waiting for the submission to finish.
        Games.Leaderboards.submitScore(client, leaderboardId, score);
    }

    public void showLeaderboards() {
        activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(client), RC_UNUSED);
    }

    public void showAchievements() {
        activity.startActivityForResult(Games.Achievements.getAchievementsIntent(client), RC_UNUSED);
    }

    public void unlockAchievement(String id) {
        Log.d(TAG, "unlockAchievement(): " + id);
        Games.Achievements.unlock(client, id);
    }
}
