package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Play Games' Games: hands out the clients and the GoogleApiClient entry points, and
 * records what they send (unlocked achievement ids, best score per leaderboard id).
 */
public final class Games {

    /**
     * Public records extra to the real Games class, which keeps nothing on the device.
     */
    public static final Set<String> unlockedAchievements = new HashSet<>();
    public static final Map<String, Long> bestScores = new HashMap<>();

    public static final Api API = new Api();
    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
    public static final AchievementsApi Achievements = new AchievementsApi();

    private Games() {
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient();
    }

    static void unlock(String id) {
        unlockedAchievements.add(id);
        Log.d("Games", "achievement unlocked: " + id);
    }

    static void submitScore(String leaderboardId, long score) {
        // Keeps the higher score even for leaderboards ranked lower-is-better, which Play Games
        // supports.
        bestScores.merge(leaderboardId, score, Math::max);
        Log.d("Games", "score " + score + " submitted to " + leaderboardId);
    }

    static Intent achievementsIntent() {
        return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
    }

    static Intent leaderboardsIntent() {
        return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
    }

    public static final class LeaderboardsApi {
        LeaderboardsApi() {
        }

        /**
         * Ignores the client, so no connection is needed, unlike the real call.
         */
        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Games.submitScore(leaderboardId, score);
        }

        public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return leaderboardsIntent();
        }
    }

    public static final class AchievementsApi {
        AchievementsApi() {
        }

        public void unlock(GoogleApiClient client, String id) {
            Games.unlock(id);
        }

        public Intent getAchievementsIntent(GoogleApiClient client) {
            return achievementsIntent();
        }
    }
}
