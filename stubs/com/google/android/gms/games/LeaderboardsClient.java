package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Stand-in for Play Games' LeaderboardsClient: scores go to Games' records. */
public class LeaderboardsClient {

    LeaderboardsClient() {
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(Games.leaderboardsIntent());
    }

    public void submitScore(String leaderboardId, long score) {
        Games.submitScore(leaderboardId, score);
    }
}
