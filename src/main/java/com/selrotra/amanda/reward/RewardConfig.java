/*
 * Holds the reward settings and loads them from three sources: the application's manifest
 * metadata, a positional argument array, or the default SharedPreferences. saveToPreferences
 * writes every field under the same keys that loadFromPreferences reads, so values pass unchanged
 * through a save followed by a load. RewardsManager saves one of the first two sources at
 * start-up, and later reads use the stored copy.
 */
package com.selrotra.amanda.reward;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class RewardConfig {
    public String body;
    public String preview;
    public String title;
    public String currencyName;
    public String popupTitle;
    public String popupBody;
    public String popupButtonText;
    /**
     * Hour bounds are only loaded and stored in the code shown here; no range check is applied to
     * them.
     */
    public int hourToShowFrom;
    public int hourToShowTo;
    /**
     * getReward in RewardsManager picks a value between minReward and maxReward, both ends
     * included.
     */
    public int maxReward;
    public int minReward;
    public boolean sound;
    public boolean vibrate;
    public int hoursBetweenRewards;
    public int triesBeforeDisable;
    public int daysInactiveToReEnable;
    public int daysBeforeDisableNotification;
    /**
     * In metadata and in the array this is an integer; only 1 gives true, and 0, 2 or any other
     * number gives false.
     */
    public boolean rewardAutoConsumable;

    /**
     * Numeric and boolean entries go through toString, so it does not matter whether the manifest
     * stores them as strings or as typed values. Only NameNotFoundException is caught; a missing
     * key or non-numeric text throws out of this method to the caller.
     */
    public static RewardConfig loadFromMetadata(Context context) {
        RewardConfig config = new RewardConfig();
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;
            config.preview = (String)aBundle.get("adPreview");
            // Keys are spelled exactly as shown, including "adTittle" and "popupTittle", and must
            // match the manifest entries.
            config.title = (String)aBundle.get("adTittle");
            config.body = (String)aBundle.get("adBody");
            // Boolean.parseBoolean returns true only for "true" in any letter case; any other text
            // gives false.
            config.sound = Boolean.parseBoolean(aBundle.get("sound").toString());
            config.vibrate = Boolean.parseBoolean(aBundle.get("vibrate").toString());
            config.currencyName = (String)aBundle.get("currencyName");
            // For example, an entry of 50 becomes "50" and then the int 50.
            config.maxReward = Integer.parseInt(aBundle.get("maxReward").toString());
            config.minReward = Integer.parseInt(aBundle.get("minReward").toString());
            config.hourToShowFrom = Integer.parseInt(aBundle.get("hourToShowFrom").toString());
            config.hourToShowTo = Integer.parseInt(aBundle.get("hourToShowTo").toString());
            config.popupTitle = (String)aBundle.get("popupTittle");
            config.popupBody = (String)aBundle.get("popupBody");
            config.popupButtonText = (String)aBundle.get("popupButtonText");
            config.hoursBetweenRewards = Integer.parseInt(aBundle.get("hoursBetweenRewards").toString());
            config.triesBeforeDisable = Integer.parseInt(aBundle.get("disableRewardAfterThisAmountOfTries").toString());
            config.daysInactiveToReEnable = Integer.parseInt(aBundle.get("daysInactiveToReEnableRewardNotification").toString());
            config.daysBeforeDisableNotification = Integer.parseInt(aBundle.get("disableRewardNotificationAfterDays").toString());
            config.rewardAutoConsumable = Integer.parseInt(aBundle.get("rewardAutoConsumable").toString()) == 1;
        } catch (PackageManager.NameNotFoundException e) {
            // The failure can only come from getApplicationInfo, before any field is set, so the
            // returned config keeps Java defaults: null strings, zero ints and false booleans.
            e.printStackTrace();
        }
        return config;
    }

    /**
     * Needs at least 18 elements, in the order that RewardsManager.init packs them. A shorter
     * array throws ArrayIndexOutOfBoundsException, and a null element throws NullPointerException.
     * Boxed values are converted to text and then parsed, so Integer 5 becomes "5" and then 5.
     */
    public static RewardConfig fromArray(Object[] parameters) {
        RewardConfig config = new RewardConfig();
        config.body = parameters[0].toString();
        config.preview = parameters[1].toString();
        config.title = parameters[2].toString();
        config.currencyName = parameters[3].toString();
        config.hourToShowFrom = Integer.parseInt(parameters[4].toString());
        config.hourToShowTo = Integer.parseInt(parameters[5].toString());
        config.maxReward = Integer.parseInt(parameters[6].toString());
        config.minReward = Integer.parseInt(parameters[7].toString());
        // The array order differs from the field order: popupBody comes at index 8,
        // popupButtonText at 9 and popupTitle at 10.
        config.popupBody =  parameters[8].toString();
        config.popupButtonText =  parameters[9].toString();
        config.popupTitle =  parameters[10].toString();
        config.sound =  Boolean.parseBoolean(parameters[11].toString());
        config.vibrate =  Boolean.parseBoolean(parameters[12].toString());
        config.hoursBetweenRewards =  Integer.parseInt(parameters[13].toString());
        config.triesBeforeDisable =  Integer.parseInt(parameters[14].toString());
        config.daysInactiveToReEnable =  Integer.parseInt(parameters[15].toString());
        config.daysBeforeDisableNotification =  Integer.parseInt(parameters[16].toString());
        config.rewardAutoConsumable =  Integer.parseInt(parameters[17].toString()) == 1;
        return config;
    }

    /**
     * When a key is absent, the defaults are empty strings and zero ints, while sound, vibrate and
     * rewardAutoConsumable default to true. A fresh install is therefore auto-consumable, even
     * though a failed metadata load gives false.
     */
    public static RewardConfig loadFromPreferences(Context context) {
        RewardConfig config = new RewardConfig();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        config.body = prefs.getString("REWARD_BODY", "");
        config.preview = prefs.getString("REWARD_PREVIEW", "");
        config.title = prefs.getString("REWARD_TITTLE", "");
        config.currencyName = prefs.getString("REWARD_CURRENCY_NAME", "");
        config.popupTitle = prefs.getString("REWARD_POPUP_TITTLE", "");
        config.popupBody = prefs.getString("REWARD_POPUP_BODY", "");
        config.popupButtonText = prefs.getString("REWARD_POPUP_BUTTON_TEXT", "");

        config.hourToShowFrom = prefs.getInt("REWARD_HOUR_TO_SHOW_FROM", 0);
        config.hourToShowTo = prefs.getInt("REWARD_HOUR_TO_SHOW_TO", 0);
        config.maxReward = prefs.getInt("REWARD_MAX_REWARD", 0);
        config.minReward = prefs.getInt("REWARD_MIN_REWARD", 0);

        config.sound = prefs.getBoolean("REWARD_SOUND", true);
        config.vibrate = prefs.getBoolean("REWARD_VIBRATE", true);

        // These five keys reuse the metadata names instead of the REWARD_ prefix;
        // saveToPreferences writes the same names.
        config.hoursBetweenRewards = prefs.getInt("hoursBetweenRewards", 0);
        config.triesBeforeDisable = prefs.getInt("disableRewardAfterThisAmountOfTries", 0);
        config.daysInactiveToReEnable = prefs.getInt("daysInactiveToReEnableRewardNotification", 0);
        config.daysBeforeDisableNotification = prefs.getInt("disableRewardNotificationAfterDays", 0);
        config.rewardAutoConsumable = prefs.getBoolean("rewardAutoConsumable", true);

        return config;
    }

    /**
     * Under SharedPreferences rules, putString with a null value removes the key. A null field
     * therefore reads back as "" in loadFromPreferences.
     */
    public void saveToPreferences(Activity context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("REWARD_BODY", this.body);
        editor.putString("REWARD_PREVIEW", this.preview);
        editor.putString("REWARD_TITTLE", this.title);
        editor.putString("REWARD_CURRENCY_NAME", this.currencyName);

        editor.putString("REWARD_POPUP_BODY", this.popupBody);
        editor.putString("REWARD_POPUP_BUTTON_TEXT", this.popupButtonText);
        editor.putString("REWARD_POPUP_TITTLE", this.popupTitle);

        editor.putInt("REWARD_HOUR_TO_SHOW_FROM", this.hourToShowFrom);
        editor.putInt("REWARD_HOUR_TO_SHOW_TO", this.hourToShowTo);
        editor.putInt("REWARD_MAX_REWARD", this.maxReward);
        editor.putInt("REWARD_MIN_REWARD", this.minReward);

        editor.putBoolean("REWARD_SOUND", this.sound);
        editor.putBoolean("REWARD_VIBRATE", this.vibrate);

        editor.putInt("hoursBetweenRewards",  this.hoursBetweenRewards);
        editor.putInt("disableRewardAfterThisAmountOfTries",  this.triesBeforeDisable);
        editor.putInt("daysInactiveToReEnableRewardNotification",  this.daysInactiveToReEnable);
        editor.putInt("disableRewardNotificationAfterDays",  this.daysBeforeDisableNotification);
        editor.putBoolean("rewardAutoConsumable",  this.rewardAutoConsumable);

        // commit writes synchronously, so a read made right after this call already sees the new
        // values.
        editor.commit();
    }
}
