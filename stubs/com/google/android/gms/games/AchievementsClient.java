package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Stand-in for Play Games' AchievementsClient: unlocks go to Games' records. */
public class AchievementsClient {

    AchievementsClient() {
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(Games.achievementsIntent());
    }

    public void unlock(String id) {
        Games.unlock(id);
    }
}
