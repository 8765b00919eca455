/*
 * Robolectric tests that drive ActivityHandlerImpl and related statics through a real test
 * activity. Each test then checks what the SDK classes recorded: intents started for result,
 * toasts, Unity messages, analytics events, unlocked achievements and best scores. setUp clears
 * those static records, builds the activity, activates the SDKs and signs out, so each test begins
 * activated and signed out. Work queued on the main looper runs when a test calls idle.
 */
package com.ralbetec.utilities;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.selrotra.amanda.permissions.PermissionManager;
import com.selrotra.amanda.reward.RewardConfig;
import com.selrotra.amanda.reward.RewardsManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    /**
     * Action expected of the sign-in intent that activateSDKs starts under request code 9001.
     */
    private static final String SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final String APP_ID_KEY = "com.google.android.gms.ads.APPLICATION_ID";
    private Activity activity;
    private ActivityHandlerImpl handler;
    /**
     * Records callbacks in arrival order, so tests can assert both which fired and their sequence.
     */
    private final List<String> calls = new ArrayList<>();
    private final AdCallback callback = new AdCallback() {
        public void OnRewardedEarned() { calls.add("earned"); }
        public void OnRewardedDeclined() { calls.add("declined"); }
        public void OnContinueWithFlow() { calls.add("continue"); }
    };

    @Before
    public void setUp() {
        // The static records are cleared first so entries from earlier tests cannot leak into
        // assertions.
        UnityPlayer.sentMessages.clear();
        FirebaseAnalytics.loggedEvents.clear();
        Games.unlockedAchievements.clear();
        Games.bestScores.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MobileAds.initialize(activity, null);
        // Auto-init and collection are switched off before activation, so a test can check that
        // activateSDKs turns messaging auto-init back on.
        FirebaseMessaging.getInstance().setAutoInitEnabled(false);
        FirebaseAnalytics.getInstance(activity).setAnalyticsCollectionEnabled(false);
        handler = new ActivityHandlerImpl(activity);
        handler.activateSDKs();
        // Runs the work activateSDKs posted to the main looper before signing out.
        idle();
        // Signing out gives each test a signed-out start; the Play Games tests sign in themselves
        // by passing a 9001 result to OnActivityResult.
        GooglePlayServicesUtilities.getInstance().SignOut();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next intent started for result, fails unless its request code matches, and returns
     * it; repeated calls walk the started intents in order.
     */
    private Intent lastStarted(int requestCode) {
        ShadowActivity.IntentForResult last = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, last.requestCode);
        return last.intent;
    }

    @Test
    public void activateSDKsStartsSignInAdsAnalyticsMessagingAndPurchases() throws Exception {
        assertEquals(SIGN_IN, lastStarted(9001).getAction());
        String appId = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString(APP_ID_KEY);
        // The ads app id must be the one from the manifest meta-data under APP_ID_KEY.
        assertEquals(appId, MobileAds.getAppId());
        AnalyticsUtilities.LogError("start");
        assertEquals(1, FirebaseAnalytics.loggedEvents.size());
        assertTrue(FirebaseMessaging.getInstance().isAutoInitEnabled());
        Properties catalog = new Properties();
        // The price catalog is read as a resource beside BillingClient; all 8 SKUs must report
        // that same price through the handler after activation.
        catalog.load(BillingClient.class.getResourceAsStream("catalog.properties"));
        assertEquals(8, catalog.size());
        for (String sku : catalog.stringPropertyNames()) {
            assertEquals(catalog.getProperty(sku), handler.getSkuItemPrice(sku));
        }
    }

    @Test
    public void loadedInterstitialIsShownThenContinuesWithFlow() {
        handler.loadInsterstitial("interstitial");
        idle();
        assertTrue(handler.ads.IsInterstitialLoaded("interstitial"));
        // Showing uses up the loaded ad, and the only callback is continue.
        handler.showInsterstitial("interstitial", callback);
        assertFalse(handler.ads.IsInterstitialLoaded("interstitial"));
        assertEquals(asList("continue"), calls);
    }

    @Test
    public void interstitialShownWithNoneLoadedContinuesAtOnce() {
        // With nothing loaded, the show skips the ad and continues at once.
        handler.showInsterstitial("interstitial", callback);
        assertEquals(asList("continue"), calls);
    }

    @Test
    public void rewardedAdLoadedAvailableShownEarnsThenContinuesAndToastsWhenNoneLoaded() {
        handler.loadRewardedVideoAd("rewarded");
        idle();
        assertTrue(handler.isRewardedAdAvailable("rewarded"));
        handler.showRewardedVideoAd("rewarded", callback);
        // earned comes before continue.
        assertEquals(asList("earned", "continue"), calls);
        assertFalse(handler.isRewardedAdAvailable("rewarded"));
        // The ad was used up, so this show only toasts; no callback is added and calls stays at
        // two.
        handler.showRewardedVideoAd("rewarded", callback);
        assertEquals("We are loading the reward, try in a few seconds again.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, calls.size());
    }

    @Test
    public void rewardedAdClosedBeforeRewardIsDeclinedThenContinues() {
        handler.loadRewardedVideoAd("rewarded");
        idle();
        // The next show closes before any reward, so declined comes first, then continue.
        RewardedVideoAd.closeNextBeforeReward();
        handler.showRewardedVideoAd("rewarded", callback);
        assertEquals(asList("declined", "continue"), calls);
    }

    @Test
    public void adsStayOffWithoutAppIdMetaData() {
        // Without application meta-data there is no app id, so a new handler keeps ads off and a
        // load never makes a rewarded ad available.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = null;
        ActivityHandlerImpl handlerWithoutAds = new ActivityHandlerImpl(activity);
        handlerWithoutAds.activateSDKs();
        handlerWithoutAds.loadRewardedVideoAd("rewarded");
        idle();
        assertFalse(handlerWithoutAds.isRewardedAdAvailable("rewarded"));
    }

    @Test
    public void bannerIsCreatedHiddenThenShownThenHidden() {
        handler.createBanner("banner", false);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is the first child of the last view added to the content root.
        AdView banner = (AdView) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        assertEquals(View.GONE, banner.getVisibility());
        handler.showBanner("banner");
        assertEquals(View.VISIBLE, banner.getVisibility());
        handler.hideBanner();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void playGamesSignInUnlockScoreScreensSilentSignInAndSignOut() {
        // A 9001 result with RESULT_OK counts as signed in, so the first unlock is recorded.
        handler.OnActivityResult(9001, Activity.RESULT_OK, new Intent());
        handler.unlockAchievement("first_blood");
        // After activation, resume and idle, a fresh handler works with the earlier sign-in, so
        // the score and both screens go through.
        ActivityHandlerImpl restarted = new ActivityHandlerImpl(activity);
        restarted.activateSDKs();
        restarted.OnActivityResume();
        idle();
        restarted.sendScoreToLeaderboard("survivors", 42);
        restarted.showAchievements();
        idle();
        // Both Play Games screens are started for result under request code 5001.
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", lastStarted(5001).getAction());
        restarted.showLeaderboards();
        idle();
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", lastStarted(5001).getAction());
        GooglePlayServicesUtilities.getInstance().SignOut();
        idle();
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        // After sign-out this unlock is dropped, so only first_blood remains and the single score
        // is 42.
        restarted.unlockAchievement("after_sign_out");
        assertEquals(Collections.singleton("first_blood"), Games.unlockedAchievements);
        assertEquals(Collections.singletonMap("survivors", 42L), Games.bestScores);
    }

    @Test
    public void failedSignInResultClearsTheClients() {
        handler.OnActivityResult(9001, Activity.RESULT_OK, new Intent());
        // A cancelled result after a good one clears the clients: the unlock is dropped, and
        // showing achievements starts sign-in again.
        handler.OnActivityResult(9001, Activity.RESULT_CANCELED, null);
        handler.unlockAchievement("first_blood");
        assertTrue(Games.unlockedAchievements.isEmpty());
        handler.showAchievements();
        idle();
        assertEquals(SIGN_IN, lastStarted(9001).getAction());
    }

    @Test
    public void levelEndedAndErrorsAreLogged() {
        handler.logLevelEnded(7);
        AnalyticsUtilities.LogError("boom");
        // Events are recorded in call order, so index 0 is the level event and index 1 the error.
        FirebaseAnalytics.LoggedEvent level = FirebaseAnalytics.loggedEvents.get(0);
        FirebaseAnalytics.LoggedEvent error = FirebaseAnalytics.loggedEvents.get(1);
        assertEquals("level_ended", level.name);
        // The level number is stored as a long parameter.
        assertEquals(7L, level.params.getLong("level"));
        assertEquals("log_error", error.name);
        assertEquals("error", error.params.getString("content_type"));
    }

    @Test
    public void onlyPaidPurchaseIsConsumedAndGrantedOnce() {
        handler.startPurchase("coins_2000");
        // Only the purchase started after payNextPurchase is paid; coins_2000 began before it, so
        // only diamonds_100 is consumed and granted, giving one Unity message.
        BillingClient.payNextPurchase();
        handler.startPurchase("diamonds_100");
        assertEquals(asList("IAPImplementation.GrantPurchase:diamonds_100"), UnityPlayer.sentMessages);
    }

    @Test
    public void remoteValueIsDefaultBeforeFetchAndFetchedAfterWithBothNotified() {
        // The server value differs from the default, so the two reads show the state before and
        // after the fetch.
        FirebaseRemoteConfig.putServerValue("bridge_difficulty", "hard");
        HashMap<String, Object> defaults = new HashMap<>();
        defaults.put("bridge_difficulty", "easy");
        handler.initRemoteConfig(defaults);
        assertEquals("easy", handler.getRemoteValue("bridge_difficulty"));
        // Unity is told at init, before the fetch completes, and again once idle lets the fetch
        // finish.
        assertEquals(asList("RemoteConfig.OnRemoteValuesFetched:"), UnityPlayer.sentMessages);
        idle();
        assertEquals("hard", handler.getRemoteValue("bridge_difficulty"));
        assertEquals(2, UnityPlayer.sentMessages.size());
        assertEquals("RemoteConfig.OnRemoteValuesFetched:", UnityPlayer.sentMessages.get(1));
    }

    @Test
    public void nativeBridgeMessagesReachUnity() {
        // Each call sends one Unity message shaped Object.Method:argument; booleans appear as true
        // or false, and calls without an argument end at the colon.
        handler.sendRewardActionCompletedToGame();
        handler.sendRewardActionCanceledToGame();
        handler.continueWithScreenChange();
        handler.showAdInLoading(true);
        handler.adaptUIToShowBanner(false);
        handler.adaptUIToHideBanner();
        assertEquals(asList("NativeBridge.AddCoins:", "NativeBridge.RewardedAdCanceled:",
                "NativeBridge.ContinueWithScreenChange:", "NativeBridge.ShowAdInLoading:true",
                "NativeBridge.AdaptUIToShowBanner:false", "NativeBridge.AdaptUIToHideBanner:"),
                UnityPlayer.sentMessages);
    }

    @Test
    public void sendCommentOpensMailChooserToRecipient() {
        handler.sendComment("support@example.com", "Feedback", "Great game", "");
        // Request code -1 marks a plain startActivity, since Activity.startActivity forwards to
        // startActivityForResult with -1.
        Intent chooser = lastStarted(-1);
        // The chooser wraps the mail intent in EXTRA_INTENT and uses the subject as its title.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Feedback", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Great game", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void writePermissionChecksFollowTheGrant() {
        // The handler and Utils both read the current grant state: false before the grant, true
        // after.
        assertFalse(handler.hasWriteExternalPermission());
        assertFalse(Utils.HasWriteExternalPermission(activity));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(handler.hasWriteExternalPermission());
        assertTrue(Utils.HasWriteExternalPermission(activity));
    }

    @Test
    public void lifecycleReachesAdsAndExitFinishesActivity() {
        handler.loadRewardedVideoAd("rewarded");
        idle();
        // Pause and resume leave the loaded rewarded ad in place, while destroy drops it.
        handler.OnActivityPause();
        handler.OnActivityResume();
        idle();
        assertTrue(handler.isRewardedAdAvailable("rewarded"));
        handler.OnActivityDestroy();
        assertFalse(handler.isRewardedAdAvailable("rewarded"));
        handler.onExit();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rewardsManagerSavesConfigReadsLaunchIntentAndSwitchesNotification() {
        Intent launch = new Intent().putExtra("coinsEarned", 75).putExtra("openfromreward", true);
        // The activity is launched with the extras a reward notification adds, so the
        // launch-intent readers can be checked.
        Activity launched = Robolectric.buildActivity(Activity.class, launch).setup().get();
        // Arguments map in order onto the config fields joined below: 8 and 22 are the hour
        // window, 80 then 60 the max and min reward, 12 the hours between rewards, 3 the tries, 7
        // and 30 the day limits. The final 0 is stored as rewardAutoConsumable false.
        RewardsManager.init(launched, false, null, "body", "preview", "title", "gems", "popup body", "OK",
                "popup title", 8, 22, 80, 60, true, false, 12, 3, 7, 30, 0);
        RewardConfig c = RewardConfig.loadFromPreferences(launched);
        assertEquals("body|preview|title|gems|popup body|OK|popup title|8|22|80|60|true|false|12|3|7|30|false",
                String.join("|", c.body, c.preview, c.title, c.currencyName, c.popupBody, c.popupButtonText,
                        c.popupTitle, "" + c.hourToShowFrom, "" + c.hourToShowTo, "" + c.maxReward, "" + c.minReward,
                        "" + c.sound, "" + c.vibrate, "" + c.hoursBetweenRewards, "" + c.triesBeforeDisable,
                        "" + c.daysInactiveToReEnable, "" + c.daysBeforeDisableNotification,
                        "" + c.rewardAutoConsumable));
        assertEquals(75, RewardsManager.GetCoinsEarned(launched));
        assertTrue(RewardsManager.GameOpenFromRewardNotification(launched));
        RewardsManager.setShowNotification(launched, false);
        // Turning notifications off is read back through isNotificationEnabled.
        assertFalse(RewardsManager.isNotificationEnabled(launched));
        int reward = RewardsManager.getReward(launched);
        // The reward falls within minReward 60 and maxReward 80, both ends included.
        assertTrue(reward >= 60 && reward <= 80);
    }

    @Test
    public void storagePermissionFolderAndRateAppStatics() {
        // Without the storage grant the request is made under code 179 and returns false, and
        // GetFolderToWrite gives an empty path.
        assertFalse(PermissionManager.AskForWriteExternalPermission(activity));
        assertEquals(179, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("", com.selrotra.amanda.share.Utils.GetFolderToWrite(activity));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(PermissionManager.AskForWriteExternalPermission(activity));
        String folder = com.selrotra.amanda.share.Utils.GetFolderToWrite(activity);
        File storage = Environment.getExternalStorageDirectory();
        // With the grant, the folder is the package name under external storage, and it has been
        // created.
        assertEquals(new File(storage, activity.getPackageName()).getPath(), folder);
        assertTrue(new File(folder).isDirectory());
        com.selrotra.amanda.share.Utils.RateApp(activity);
        // RateApp opens the market details URI for this package with a plain startActivity.
        assertEquals("market://details?id=" + activity.getPackageName(), lastStarted(-1).getDataString());
    }
}
