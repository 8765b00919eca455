/*
 * Runs a repeating timed reward whose state lives in the default SharedPreferences. The key
 * NEXT_REWARD_TIME holds an epoch-millisecond instant, and the reward is available whenever the
 * current time has reached it. init saves the configuration, schedules a repeating broadcast to
 * RewardNotification, optionally sends one broadcast at once, then offers the popup and refreshes
 * the state; onResume repeats only the last two steps. ConsumeReward, ResetReward, the dialog's OK
 * button and auto-consumption each move NEXT_REWARD_TIME to now plus hoursBetweenRewards. A static
 * IRewardEvents callback set by init receives coin credits and can take over showing the popup.
 */
package com.selrotra.amanda.reward;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class RewardsManager {

    /**
     * Replaced on each init. While it is null, coins are not credited to a listener and only the
     * native dialog can appear.
     */
    private static IRewardEvents rewardEvents;

    /**
     * Works only while the reward is available. It sets the next time to now plus
     * hoursBetweenRewards taken from metadata, not from preferences; with 24 hours that is now
     * plus 86,400,000 ms. Returns that time, adjusted for time zone if asked, or -1 with the state
     * left unchanged.
     */
    public static long ConsumeReward(Activity act,boolean applyTimeZoneOffset){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(act);
        SharedPreferences.Editor editor = prefs.edit();
        if(isRewardEnabled(act)){
            int hoursBetweenRewards = RewardConfig.loadFromMetadata(act).hoursBetweenRewards;
            editor.putLong("NEXT_REWARD_TIME", System.currentTimeMillis()+ TimeUnit.HOURS.toMillis(hoursBetweenRewards));
            editor.commit();
            return GetTimeNextReward(act,applyTimeZoneOffset);
        }else{
            return -1;
        }
    }

    /**
     * Reads a flag from the intent that launched the activity; it is false when the extra is
     * absent.
     */
    public static boolean GameOpenFromRewardNotification(Activity act){
        Intent intent = act.getIntent();
        return intent.getBooleanExtra("openfromreward",false);
    }

    /**
     * Returns 0 when the launching intent carries no coinsEarned extra, as in a normal launch.
     */
    public static int GetCoinsEarned(Activity act){
        Intent intent = act.getIntent();
        int coins = intent.getIntExtra("coinsEarned", 0);
        return coins;
    }

    /**
     * Returns 0 if no time has been stored yet. The offset is the zone's offset at that instant,
     * including daylight saving: in UTC+2 it adds 7,200,000 ms, so the result shows local
     * wall-clock time rather than a true UTC instant.
     */
    public static long GetTimeNextReward(Activity act,boolean applyTimeZoneOffset){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(act);
        long nextRewardTime = prefs.getLong("NEXT_REWARD_TIME",0);
        if(applyTimeZoneOffset){
            int offsetFromUtc = TimeZone.getDefault().getOffset(nextRewardTime);
            nextRewardTime += offsetFromUtc;
        }
        return nextRewardTime;
    }

    /**
     * Stamps all four timestamps with the current time, whether or not the reward is available,
     * and starts a full new wait. Each stamp calls currentTimeMillis separately, so the values can
     * differ by a few milliseconds.
     */
    public static long ResetReward(Activity act,boolean applyTimeZoneOffset){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(act);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("LAST_REWARD_NOTI_SHOWED", System.currentTimeMillis());
        editor.putLong("NEXT_REWARD_TIME", System.currentTimeMillis()+TimeUnit.HOURS.toMillis(RewardConfig.loadFromMetadata(act).hoursBetweenRewards));
        editor.putLong("LAST_REWARD_RESET", System.currentTimeMillis());
        editor.putLong("LAST_REWARD_TAKED", System.currentTimeMillis());
        editor.commit();
        return GetTimeNextReward(act,applyTimeZoneOffset);
    }

    /**
     * The order matters. The config is saved first so that later loadFromPreferences calls see it,
     * and the callback is stored before the popup check so that it gets the credit. The popup
     * check also runs before refreshRewardState, which may push NEXT_REWARD_TIME forward. On a
     * first install the key is absent and reads as 0, so the popup is offered (with 0 coins unless
     * the launching intent carries coinsEarned) and only then does refresh start the first wait.
     */
    private static void initInternal(Activity act,boolean showNotification,IRewardEvents rewardEvents,Object[] parameters){
        System.out.println("Reward init");
        applyConfig(act, parameters);
        RewardsManager.rewardEvents = rewardEvents;
        Context context = act.getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Clears the show-without-open counter every time the game starts.
        editor.putInt("REWARD_SHOW_TIMES_WITHOUT_OPEN", 0);
        editor.commit();
        initRewardNotificationAlarm(context);


        if(showNotification){
            broadcastRewardNotification(context);
        }
        showRewardPopupIfReady(context,act);
        refreshRewardState(context);
    }

    public static void init(Activity act,boolean showNotification,IRewardEvents rewardEvents,String rewardBody,
                            String rewardPreview, String rewardTittle, String currencyName, String popupBody,
                            String popupButtonText, String popupTittle, int hourToShowFrom, int hourToShowTo,
                            int maxReward, int minReward, boolean sound, boolean vibrate, int hoursBetweenRewards,
                            int disableRewardAfterThisAmountOfTries, int daysInactiveToReEnableRewardNotification,
                            int disableRewardNotificationAfterDays,int rewardAutoConsumable){
        // The element order must match the index order in RewardConfig.fromArray;
        // rewardAutoConsumable is passed as an int, where 1 means true.
        Object[] paramatersArray = {rewardBody,rewardPreview,rewardTittle,currencyName,hourToShowFrom,hourToShowTo,
                maxReward,minReward,popupBody,popupButtonText,popupTittle,sound,vibrate,hoursBetweenRewards,
                disableRewardAfterThisAmountOfTries, daysInactiveToReEnableRewardNotification, disableRewardNotificationAfterDays,rewardAutoConsumable};
        initInternal(act,showNotification,rewardEvents,paramatersArray);

    }

    public static void init(Activity act,boolean showNotification,IRewardEvents rewardEvents){
        // Passing null makes applyConfig read the manifest metadata instead of an array.
        initInternal(act,showNotification,rewardEvents,null);
    }

    private static void applyConfig(Activity act,Object[] configValues) {
        RewardConfig rewardConfig = configValues == null?RewardConfig.loadFromMetadata(act):RewardConfig.fromArray(configValues);
        rewardConfig.saveToPreferences(act);
    }


    /**
     * Resumes the cycle without reapplying the config or rescheduling the alarm.
     */
    public static void onResume(Activity act) {
        System.out.println("Reward onResume");
        Context context = act.getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("REWARD_SHOW_TIMES_WITHOUT_OPEN", 0);
        editor.commit();
        showRewardPopupIfReady(context,act);
        refreshRewardState(context);
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent, so AlarmManager
     * replaces the earlier alarm instead of adding another one on each init. The first firing is
     * about one minute from now, and the inexact schedule lets the system batch deliveries.
     */
    public static void initRewardNotificationAlarm(Context context)
    {
        Intent intent = new  Intent(context, RewardNotification.class);
        PendingIntent pendingIntent =PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE,1);
        // Repeats roughly every 55 minutes
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(), 3300000L, pendingIntent);
    }

    /**
     * Credits the coins before showing any popup. A listener whose showPopup returns true
     * suppresses the native dialog, which otherwise appears only for auto-consumable rewards. All
     * "{0}" markers become the coin count and all "{1}" markers the currency: "You got {0} {1}"
     * with 50 and "gems" gives "You got 50 gems".
     */
    private static void showRewardPopupIfReady(Context context,Activity act)
    {
        if(RewardsManager.isRewardEnabled(context)){
            int coinsEarned = RewardsManager.GetCoinsEarned(act);

            if(rewardEvents != null){
                rewardEvents.addReward(coinsEarned);
            }

            RewardConfig config = RewardConfig.loadFromPreferences(context);
            String popupSubject = config.popupTitle;
            String popupBody = config.popupBody.replace("{0}",String.valueOf(coinsEarned));
            popupBody = popupBody.replace("{1}",config.currencyName);

            boolean listenerExist = rewardEvents != null;
            boolean listenerShowedPopup = listenerExist && rewardEvents.showPopup(popupSubject,popupBody);
            if(!listenerShowedPopup){
                if(config.rewardAutoConsumable){
                    showNativeDialog(context, popupSubject, popupBody,act);
                }
            }
        }
    }

    /**
     * The dialog is built on the UI thread, so callers may run on any thread. It is not
     * cancelable, so only OK closes it, and OK starts the next wait using the metadata hours.
     */
    private static void showNativeDialog(final Context context, final String popupTitle, final String popupBody,final Activity act)
 {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(act);
                alertBuilder.setTitle(popupTitle).
						setMessage(popupBody).setCancelable(false).setPositiveButton("OK",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
								SharedPreferences.Editor editor = prefs.edit();
								int hoursBetweenRewards = RewardConfig.loadFromMetadata(act).hoursBetweenRewards;
								editor.putLong("NEXT_REWARD_TIME", System.currentTimeMillis()+TimeUnit.HOURS.toMillis(hoursBetweenRewards));
								editor.commit();
								dialog.dismiss();
							}
						});
                Dialog dialog = alertBuilder.create();
                dialog.show();
            }
        });

    }

    /**
     * If the key exists and the reward is available, LAST_REWARD_RESET is stamped; for an
     * auto-consumable reward it is also consumed by pushing NEXT_REWARD_TIME forward and stamping
     * LAST_REWARD_TAKED. A reward that is not auto-consumable stays available until ConsumeReward
     * runs. If the key is absent, the first wait is started. Returns whether the reward was
     * available.
     */
    private static boolean refreshRewardState(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        boolean rewardEnabled = false;
        if(prefs.contains("NEXT_REWARD_TIME"))
        {
            rewardEnabled = isRewardEnabled(context);
            if(rewardEnabled){
                editor.putLong("LAST_REWARD_RESET", System.currentTimeMillis());
                RewardConfig rewardConfig = RewardConfig.loadFromPreferences(context);
                if(rewardConfig.rewardAutoConsumable){
                    editor.putLong("NEXT_REWARD_TIME", System.currentTimeMillis()+TimeUnit.HOURS.toMillis(RewardConfig.loadFromMetadata(context).hoursBetweenRewards));
                    editor.putLong("LAST_REWARD_TAKED", System.currentTimeMillis());
                }
            }
        }else{
            rewardEnabled = true;
            editor.putLong("LAST_REWARD_NOTI_SHOWED", System.currentTimeMillis());
            editor.putLong("NEXT_REWARD_TIME", System.currentTimeMillis() + TimeUnit.HOURS.toMillis(RewardConfig.loadFromMetadata(context).hoursBetweenRewards));
            editor.putLong("LAST_REWARD_RESET", System.currentTimeMillis());
            editor.putLong("LAST_REWARD_TAKED", System.currentTimeMillis());
        }
        editor.commit();
        return rewardEnabled;
    }

    private static void broadcastRewardNotification(Context context) {
        // Sends an explicit broadcast to RewardNotification right away, independent of the
        // repeating alarm.
        Intent notification_intent = new Intent(context, RewardNotification.class);
        context.sendBroadcast(notification_intent);
    }


    public static boolean setShowNotification(Context context,boolean show) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("NOTIFICATION_ENABLE", show);
        editor.commit();

        // This reads back the value just committed, so it returns show.
        return prefs.getBoolean("NOTIFICATION_ENABLE", true);
    }

    public static boolean isRewardEnabled (Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // An absent key reads as 0, which counts as available.
        return prefs.getLong("NEXT_REWARD_TIME", 0) <= System.currentTimeMillis();
    }

    public static boolean isNotificationEnabled (Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("NOTIFICATION_ENABLE", true);
    }

    public static long hoursElapsedSinceLastNotiRewardShowed (Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long lastNotiRewardShowed = prefs.getLong("LAST_REWARD_NOTI_SHOWED", 0);
        // toHours truncates, so 90 minutes gives 1. An absent key reads as 0, which gives the
        // hours since the epoch.
        return TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - lastNotiRewardShowed);
    }

    public static long daysElapsedSinceLastRewardReset (Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long lastRewardReset = prefs.getLong("LAST_REWARD_RESET", 0);
        // toDays truncates, so 47 hours gives 1 day.
        return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - lastRewardReset);
    }

    public static long daysElapsedSinceLastRewardTaked (Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long lastRewardTaked = prefs.getLong("LAST_REWARD_TAKED", 0);
        return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - lastRewardTaked);
    }


    static Random random =  new Random();


    /**
     * Both ends are included, but rounding gives each end half the weight of an inner value. With
     * min 10 and max 20 the product lies in [0,10), and 20 comes only from products of 9.5 or
     * more.
     */
    public static int getRndInt(int min, int max) {
        return min + (int)Math.round((max - min) * random.nextDouble());
    }

    public static String  getPackageName(Context context)
    {
        String app_package;

        try {
            app_package = context.getPackageName();
        }
        catch (Exception e) {
            // Any exception from the context yields an empty string instead of propagating.
            return "";
        }

        return app_package;

    }


    /**
     * Uses the bounds stored by init; if none were stored, both read as 0, so the reward is 0.
     */
    public static int getReward(Context context) {
        RewardConfig config = RewardConfig.loadFromPreferences(context);
        return getRndInt(config.minReward,config.maxReward);
    }
}
