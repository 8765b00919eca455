/*
 * Decides on each broadcast whether to post the reward notification, using the saved RewardConfig,
 * the local hour and counters in the default SharedPreferences. When every check passes it picks a
 * coin count and fills the body template. It then posts a notification that relaunches the app
 * with that count. Last it records the post time and bumps the REWARD_SHOW_TIMES_WITHOUT_OPEN
 * counter.
 */
package com.selrotra.amanda.reward;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;

/**
 * Woken by the repeating alarm and by RewardsManager.init. It posts the reward notification only
 * when every rule in the saved config allows it.
 */
public class RewardNotification extends BroadcastReceiver {

    /**
     * A fixed id makes each new post replace the previous one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "reward_channel";

    @Override
    public void onReceive(Context context, Intent intent) {
        RewardConfig config = RewardConfig.loadFromPreferences(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Local hour from 0 to 23; the window is half-open, so from 8 to 22 allows 8:00 through
        // 21:59.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int showTimesWithoutOpen = prefs.getInt("REWARD_SHOW_TIMES_WITHOUT_OPEN", 0);

        // With triesBeforeDisable 3, posting stops once the counter reaches 3 and resumes only
        // when the last reset is at least daysInactiveToReEnable days old. The last clause stops
        // all posts once the last taken reward is daysBeforeDisableNotification days old or more.
        if (RewardsManager.isNotificationEnabled(context)
                && RewardsManager.isRewardEnabled(context)
                && hour >= config.hourToShowFrom && hour < config.hourToShowTo
                && RewardsManager.hoursElapsedSinceLastNotiRewardShowed(context) >= config.hoursBetweenRewards
                && (showTimesWithoutOpen < config.triesBeforeDisable
                    || RewardsManager.daysElapsedSinceLastRewardReset(context) >= config.daysInactiveToReEnable)
                && RewardsManager.daysElapsedSinceLastRewardTaked(context) < config.daysBeforeDisableNotification) {

            int coins = RewardsManager.getReward(context);
            // Same placeholders as the popup: "{0}" is the coin count and "{1}" the currency name.
            String text = config.body.replace("{0}", String.valueOf(coins));
            text = text.replace("{1}", config.currencyName);

            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(RewardsManager.getPackageName(context));
            // These extras carry the open flag and the coin count into the launched activity.
            launchIntent.putExtra("openfromreward", true);
            launchIntent.putExtra("coinsEarned", coins);
            // FLAG_UPDATE_CURRENT replaces the extras of a matching existing pending intent, so a
            // tap delivers the newest coin count.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            int defaults = 0;
            if (config.sound) {
                defaults |= Notification.DEFAULT_SOUND;
            }
            if (config.vibrate) {
                defaults |= Notification.DEFAULT_VIBRATE;
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // From API 26 a notification without a channel is dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Rewards", NotificationManager.IMPORTANCE_DEFAULT);
                // Creating a channel whose id already exists adds no second channel, so repeating
                // this on every post is fine.
                notificationManager.createNotificationChannel(channel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.star_on)
                    .setContentTitle(config.title)
                    .setContentText(text)
                    .setTicker(config.preview)
                    .setDefaults(defaults)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent);

            notificationManager.notify(NOTIFICATION_ID, builder.build());

            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("LAST_REWARD_NOTI_SHOWED", System.currentTimeMillis());
            // Feeds the triesBeforeDisable check above, and the stored time restarts the
            // hoursBetweenRewards wait.
            editor.putInt("REWARD_SHOW_TIMES_WITHOUT_OPEN", showTimesWithoutOpen + 1);
            // commit writes synchronously, so both values are stored before onReceive returns.
            editor.commit();
        }
    }
}
