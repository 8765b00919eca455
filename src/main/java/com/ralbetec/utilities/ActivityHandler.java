/*
 * Bridges an Android activity to a Unity game by calling UnityPlayer.UnitySendMessage through
 * reflection, so this class compiles and runs without Unity on the classpath. The constructor
 * looks the method up once and keeps it. Each public notifier then forwards a fixed callback name
 * and a string payload to a named game object. Subclasses supply ads, billing, analytics, remote
 * config, leaderboards and lifecycle behaviour through the abstract methods. Activity-level
 * helpers, such as finishing the activity or checking the storage permission, work on the stored
 * activity.
 */
package com.ralbetec.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public abstract class ActivityHandler {
    /**
     * Stays null when the Unity class or its method can't be found, and every later send then
     * fails quietly in SendMessageToUnity.
     */
    private Method unitySendMessage;
    /**
     * Activity passed at construction; onExit, the permission check and subclasses all act on it.
     */
    public Activity mainActivity;

    protected ActivityHandler(Activity activity) {
        mainActivity = activity;

        try {
            // Reflection keeps a compile-time dependency on Unity out of this class; on failure
            // the stack trace is printed and construction carries on with a null method.
            Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            this.unitySendMessage = unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

    }

    private void SendMessageToUnity(String gameObject, String callback, String message) {
        try {
            // Invoking with a null target works only for a static method. If the lookup failed,
            // the field is null, the call throws NullPointerException and the last catch swallows
            // it, so messages are dropped when Unity is absent.
            this.unitySendMessage.invoke(null, gameObject, callback, message);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // ignore if unity is not present
        }

    }

    /**
     * Sends to the game object named NativeBridge; grantPurchase and onRemoteValuesFetched reach
     * other game objects through the three-argument form.
     */
    private void SendMessageToUnity(String callback, String message) {
        SendMessageToUnity("NativeBridge", callback, message);
    }

    /**
     * Only finishes the stored activity; OnActivityDestroy is not called from here.
     */
    public void onExit() {
        mainActivity.finish();
    }

    public void continueWithScreenChange() {
        SendMessageToUnity("ContinueWithScreenChange", "");
    }

    public void sendRewardActionCompletedToGame() {
        SendMessageToUnity("AddCoins", "");
    }

    public void sendRewardActionCanceledToGame() {
        SendMessageToUnity("RewardedAdCanceled", "");
    }

    public void showAdInLoading(boolean show) {
        // The message channel carries only strings, so the flag goes over as "true" or "false".
        SendMessageToUnity("ShowAdInLoading", Boolean.toString(show));
    }

    public void grantPurchase(String purchaseCode) {
        SendMessageToUnity("IAPImplementation", "GrantPurchase", purchaseCode);
    }

    public void adaptUIToShowBanner(boolean moveUp) {
        SendMessageToUnity("AdaptUIToShowBanner", Boolean.toString(moveUp));
    }

    public void adaptUIToHideBanner() {
        SendMessageToUnity("AdaptUIToHideBanner", "");
    }

    public void sendComment(String to, String subject, String body, String image) {
        Utils.SendEmail(mainActivity, subject, to, subject, body);
    }

    /**
     * Only checks the current grant and never asks the user, so it returns false until the
     * permission has been granted elsewhere.
     */
    public boolean hasWriteExternalPermission() {
        return ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public void onRemoteValuesFetched() { SendMessageToUnity("RemoteConfig", "OnRemoteValuesFetched", ""); };

    public abstract void logLevelEnded(int level);

    public abstract boolean isPopupRateActive();

    public abstract String getSkuItemPrice(String purchaseCode);

    public abstract void startPurchase(String purchaseCode);

    public abstract void showInsterstitial(String adUnitId, AdCallback callback);

    public abstract void loadInsterstitial(String adUnitId);

    public abstract void onScreenChange(String screenName, String screenClass);

    public abstract void sendScoreToLeaderboard(String leaderboardId, long score);

    public abstract void loadRewardedVideoAd(String adUnitId);

    public abstract void showRewardedVideoAd(String adUnitId, AdCallback callback);

    public abstract boolean isRewardedAdAvailable(String adUnitId);

    public abstract boolean shouldIShowGDPRButtonInSettings();

    public abstract void showGDPRPopupInSettings();

    public abstract void createBanner(String adUnitId, boolean top);

    public abstract void showBanner(String adUnitId);

    public abstract void showAchievements();

    public abstract void showLeaderboards();

    public abstract void unlockAchievement(String achievement);

    public abstract void hideBanner();

    public abstract void trackErrorEvent(String eventName, String desc);

    public abstract void trackDesignEvent(String eventName, String value);

    public abstract void trackProgressionEvent(String progressionStatus, String scoreAttempts, String progression01, String progression02, int score);

    public abstract void trackBusinessEvent(String location, String currency, String itemType, int amount, String info);

    public abstract void trackResourceEvent(String flowName, String itemId, String virtualCurrency, int amount, String info);

    public abstract String getRemoteValue(String key);

    public abstract void initRemoteConfig(HashMap<String, Object> defaultValues);

    /**
     * Lifecycle hooks for the host activity; nothing in this class calls them, so they run only if
     * the activity's owner forwards its callbacks.
     */
    public abstract void OnActivityResume();
    public abstract void OnActivityPause();
    public abstract void OnActivityDestroy();

    public abstract void OnActivityResult(int requestCode, int resultCode, Intent data);
}
