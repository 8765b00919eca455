/*
 * Creates the ads, Play Games, analytics and billing helpers and routes the abstract bridge calls
 * to them. The constructor stores itself in a static field so other code can reach the latest
 * handler through GetInstance. activateSDKs must run before any helper exists. Most delegates skip
 * the call while their helper is still null, but the billing, level-end and rewarded-availability
 * calls use their helper directly. Completed purchases flow back from IAPManager through
 * grantPurchase to the Unity side, while the tracking methods, screen changes and the GDPR popup
 * do nothing beyond, at most, printing a line.
 */
package com.ralbetec.utilities;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.ralbetec.utilities.iap.IAPManager;

import java.util.HashMap;

public class ActivityHandlerImpl extends ActivityHandler {

    /**
     * Overwritten by each constructor call, so it holds the most recently created handler, and it
     * is null before the first one.
     */
    private static ActivityHandlerImpl Instance;
    private static final String TAG = "ActivityHandlerImpl";
    public AdsUtilities ads;
    /**
     * Package-private and false by default; activateSDKs resets it to false, and when it is true
     * isRewardedAdAvailable swaps in a test ad unit.
     */
    boolean isTesting;
    public AnalyticsUtilities analytics;
    public GooglePlayServicesUtilities gps;
    public IAPManager iapManager;
    public RemoteConfig remoteConfig;

    public static ActivityHandlerImpl GetInstance() {
        return Instance;
    }

    public ActivityHandlerImpl(Activity activity) {
        super(activity);
        ActivityHandlerImpl.Instance = this;
    }

    /**
     * Builds every helper from the stored activity; until this runs, ads, gps, analytics and
     * iapManager are null. A second call replaces all of them with new instances.
     */
    public void activateSDKs() {
        isTesting = false;
        gps = new GooglePlayServicesUtilities(mainActivity);
        gps.SignIn();
        ads = new AdsUtilities(mainActivity, isTesting);
        ads.InitAds();

        analytics = new AnalyticsUtilities(mainActivity);

        // Enables automatic Firebase Cloud Messaging initialisation for the app.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        // The listener forwards each granted product id to grantPurchase, which tells the game
        // object IAPImplementation to grant it.
        iapManager = new IAPManager(mainActivity, new IAPManager.IAPEvents() {
            @Override
            public void onPurchaseGranted(String productId) {
                grantPurchase(productId);
            }
        });
    }

    @Override
    public void loadInsterstitial(String adId) {
        // Ad calls made before activateSDKs are dropped rather than queued; the same guard repeats
        // in each ad method below.
        if (ads != null) {
            ads.LoadInterstitial(adId);
        }
    }

    @Override
    public void showInsterstitial(String adId, AdCallback callback) {
        if (ads != null) {
            ads.ShowInterstitial(adId, callback);
        }

    }

    @Override
    public void hideBanner() {
        if (ads != null) {
            ads.HideBanner();
        }
    }

    @Override
    public void createBanner(String adId, boolean top) {
        if (ads != null) {
            ads.CreateBanner(adId, top);
        }
    }

    @Override
    public void showBanner(String adId) {
        if (ads != null) {
            ads.ShowBanner(adId);
        }
    }

    @Override
    public void loadRewardedVideoAd(String adId) {
        if (ads != null) {
            ads.LoadRewardedVideo(adId);
        }
    }

    @Override
    public void showRewardedVideoAd(String adId, AdCallback callback) {
        if (ads != null) {
            ads.ShowRewardedVideo(adId, callback);
        }
    }

    @Override
    public void showGDPRPopupInSettings() {
        System.out.println("showGDPRPopupInSettings");
    }

    @Override
    public String getSkuItemPrice(String purchaseCode) {
        // Requires activateSDKs to have run, since iapManager is used without a null check;
        // startPurchase has the same requirement.
        return iapManager.getPrice(purchaseCode);
    }

    @Override
    public void startPurchase(String purchaseCode) {
        Log.d("BillingManager", "Starting purchase with code: "+purchaseCode);
        iapManager.startPurchase(purchaseCode);
    }

    @Override
    public void initRemoteConfig(HashMap<String, Object> remoteDefaults) {
        // Builds a new RemoteConfig on each call and passes this handler to it; getRemoteValue
        // answers null until the first call.
        remoteConfig = new RemoteConfig(mainActivity, remoteDefaults, this);
    }

    @Override
    public String getRemoteValue(String key) {
        if (remoteConfig != null) {
            return remoteConfig.getValue(key);
        }
        return null;
    }

    @Override
    public void logLevelEnded(int level) {
        // Like the billing calls, this needs activateSDKs first because analytics is not
        // null-checked.
        analytics.LogLevelEnded(level);
    }

    @Override
    public boolean isRewardedAdAvailable(String adId) {
        // When isTesting is set, the caller's id is replaced by the fixed test unit below, so
        // availability is checked against that unit; ads must already exist.
        if (isTesting) {
            adId = "ca-app-pub-3940256099942544/5224354917"; // just to test
        }
        return ads.IsRewardedLoaded(adId);
    }

    @Override
    public void OnActivityResume() {
        // Resume reaches both ads and Play Games, while pause and destroy reach only ads.
        if (ads != null) {
            ads.onResume();
        }
        if (gps != null) {
            gps.onResume();
        }
    }

    @Override
    public void OnActivityPause() {
        if (ads != null) {
            ads.onPause();
        }
    }

    @Override
    public void OnActivityDestroy() {
        if (ads != null) {
            ads.onDestroy();
        }
    }

    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results go to Play Games only; the other helpers never see them.
        if (gps != null) {
            gps.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void unlockAchievement(String achievement) {
        if (gps != null) {
            gps.UnlockAchievement(achievement);
        }
    }

    @Override
    public void showAchievements() {
        if (gps != null) {
            gps.ShowAchievements();
        }
    }

    @Override
    public void showLeaderboards() {
        if (gps != null) {
            gps.ShowLeaderboards();
        }
    }

    @Override
    public void sendScoreToLeaderboard(String leaderboard, long score) {
        if (gps != null) {
            gps.UpdateScore(leaderboard, score);
        }
    }

    @Override
    public boolean isPopupRateActive() {
        // Hard-wired to true with no condition behind it; shouldIShowGDPRButtonInSettings below
        // behaves the same way.
        return true;
    }

    /**
     * Left empty, so screen-change events are ignored.
     */
    @Override
    public void onScreenChange(String screenName, String screenClass) {

    }

    @Override
    public boolean shouldIShowGDPRButtonInSettings() {
        return true;
    }
    /**
     * This and the tracking methods below accept events and discard them; only logLevelEnded
     * reaches analytics.
     */
    @Override
    public void trackErrorEvent(String eventName, String desc) {

    }

    @Override
    public void trackDesignEvent(String eventName, String value) {

    }

    @Override
    public void trackProgressionEvent(String progressionStatus, String scoreAttempts, String progression01, String progression02, int score) {

    }

    @Override
    public void trackBusinessEvent(String location, String currency, String itemType, int amount, String info) {

    }

    @Override
    public void trackResourceEvent(String flowName, String itemId, String virtualCurrency, int amount, String info) {

    }
}
