/*
 * Robolectric tests that drive MainActivity through its buttons and check what each one leaves
 * behind: toasts, started or chooser-wrapped intents, broadcasts, alarms, saved JPEG files, reward
 * keys in the default shared preferences, posted notifications, and the static Play Games state
 * imported from GooglePlayGames (client, instance, mResolvingError). setUp builds a fresh activity
 * under a fixed GMT+02:00 zone and empties the recorded achievements and scores, and restoreZone
 * undoes the zone after each test. Small helpers do the repeated work: clicking a view, reading
 * the latest toast, popping the next started intent, unwrapping a chooser, granting storage
 * permission before a save, and seeding preferences before firing the reward receiver directly.
 */
package com.selrotra.amanda;

import static org.junit.Assert.*;
import static com.selrotra.amanda.gps.GooglePlayGames.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.*;
import android.preference.PreferenceManager;
import android.widget.TextView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;
import com.selrotra.amanda.activities.MainActivity;
import com.selrotra.amanda.reward.*;
import com.selrotra.amanda.share.Utils;
import java.io.File;
import java.lang.reflect.Method;
import java.util.*;
import java.util.function.Consumer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.*;

@RunWith(RobolectricTestRunner.class)
public class DemoAppTest {
    /**
     * Matches the date stamp the app puts in text and file names: four digits, then five groups of
     * an underscore and two digits.
     */
    private static final String DATE = "\\d{4}(_\\d\\d){5}";
    /**
     * Millisecond spans used to build preference times relative to now.
     */
    private static final long HOUR = 3600000L, DAY = 24 * HOUR;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Games keeps these as static collections, so they would carry results from one test into
        // the next unless emptied.
        Games.unlockedAchievements.clear();
        Games.bestScores.clear();
        // Fixing the zone fixes the offset the reward toasts add on top of the stored time: two
        // hours, or 7200000 ms.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        // setup() runs create, start, resume and the other lifecycle steps, so the startup work
        // the first test checks has already happened.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Drops intents started during startup, so started() in each test sees only what its own
        // clicks start.
        shadowOf(activity).clearNextStartedActivities();
    }

    @After
    public void restoreZone() {
        // A null zone restores the JVM's original default zone.
        TimeZone.setDefault(null);
    }

    @Test
    public void startSetsUpScreenRewardsAndPlayGames() {
        assertTrue(text(R.id.fecha).matches("GetDateInFileNameFriendly\\(\\) : " + DATE));
        assertEquals("sdPath : " + Environment.getExternalStorageDirectory().getPath(), text(R.id.sdPath));
        assertEquals("Daily reward", prefs.getString("REWARD_TITTLE", null));
        assertEquals(100, prefs.getInt("REWARD_MAX_REWARD", 0));
        // Startup without the reward flag in its intent reports zero coins.
        assertTrue(ShadowToast.showedToast("Reward: 0 coins"));
        ComponentName receiver = new ComponentName(activity, RewardNotification.class);
        // Exactly one repeating alarm must be scheduled at startup, every 3300000 ms, and its
        // PendingIntent must target the RewardNotification receiver.
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(3300000L, alarms.get(0).interval);
        assertEquals(receiver, shadowOf(alarms.get(0).operation).getSavedIntent().getComponent());
        // Startup also sends that receiver one broadcast directly.
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals(1, broadcasts.size());
        assertEquals(receiver, broadcasts.get(0).getComponent());
        // The startup permission request must use request code 179.
        assertEquals(179, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Runs work posted to the main looper before checking that the Play Games client has
        // connected; pausing and stopping the activity must then disconnect it.
        ShadowLooper.idleMainLooper();
        assertTrue(client.isConnected());
        controller.pause().stop();
        assertFalse(client.isConnected());
    }

    @Test
    public void rateOpensStoreOrWebPage() {
        // Without activity checking, Robolectric records any started intent, so the first click
        // opens the store URI.
        click(R.id.btnRate);
        assertEquals("market://details?id=com.selrotra.amanda", started().getDataString());
        assertEquals("RateApp: store page opened", toast());
        // With checking on, an intent that no activity resolves makes startActivity throw, and
        // only the web URI is registered, so the second click must fall back to the web page.
        shadowOf(activity.getApplication()).checkActivities(true);
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.selrotra.amanda");
        register(new Intent(Intent.ACTION_VIEW, web), "com.browser");
        click(R.id.btnRate);
        assertEquals(web, started().getData());
    }

    @Test
    public void shareTextThroughChooser() {
        click(R.id.btnShareText);
        assertEquals("Hello from the demo", chosen().getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("ShareText: Hello from the demo", toast());
    }

    @Test
    public void shareScreenshotOnlyWithPermission() {
        // Kept to show that the refused click makes a new permission request rather than leaving
        // the startup one as the last.
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        click(R.id.btnShareScreenshot);
        assertEquals("ShareScreenshot: permission not found", toast());
        assertNull(started());
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
        // Grants the permission; the second click must then save a JPEG and share it through a
        // chooser with that file as the stream.
        String path = clickForPath(R.id.btnShareScreenshot, "ShareScreenshot: ", "");
        Intent shared = chosen();
        assertEquals("image/jpeg", shared.getType());
        assertEquals(Uri.fromFile(new File(path)), shared.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void screenToGalleryScansSavedImage() {
        String path = clickForPath(R.id.btnScreenToGallery, "ScreenToGallery: ", "");
        Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path)));
        // filterEquals compares action, data, type, class and categories but not extras, so any
        // extras on the app's scan broadcast don't matter.
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream().anyMatch(scan::filterEquals));
        assertTrue(ShadowToast.showedToast("Image saved to gallery"));
    }

    @Test
    public void shareInstagramOrTellMissing() {
        String instagram = "com.instagram.android";
        // No activity handles image sends for that package yet, so the image is still saved (the
        // path toast is the latest), a separate toast names the package as missing, and no
        // activity starts.
        clickForPath(R.id.btnShareInstagram, "ShareInstagram: ", "");
        assertTrue(ShadowToast.showedToast(instagram + " is not installed"));
        assertNull(started());
        // Registering a resolver with class name Main lets the second share go straight to that
        // component with the saved file.
        register(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), instagram);
        String path = clickForPath(R.id.btnShareInstagram, "ShareInstagram: ", "");
        Intent shared = started();
        assertEquals(new ComponentName(instagram, "Main"), shared.getComponent());
        assertEquals(Uri.fromFile(new File(path)), shared.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void saveScreenFromUnityWritesJpeg() {
        // Called directly before any grant, since setUp grants nothing, the save refuses; the
        // button press after the grant must write a file named screenshot_ plus the date stamp.
        assertEquals("permission not found", Utils.SaveScreenshot(new byte[] {1}, "shot", activity));
        clickForPath(R.id.btnSaveScreenFromUnity, "SaveScreenshot: ", "screenshot_");
    }

    @Test
    public void getNextRewardWithZoneOffset() {
        // Worked example: a stored 1000000000000 plus the 7200000 zone offset is the 1000007200000
        // the button shows, while the call with false returns the stored value unchanged.
        prefs.edit().putLong("NEXT_REWARD_TIME", 1000000000000L).commit();
        click(R.id.btnGetNextReward);
        assertEquals("GetTimeNextReward: 1000007200000", toast());
        assertEquals(1000000000000L, RewardsManager.GetTimeNextReward(activity, false));
    }

    @Test
    public void consumeRewardOnlyWhenDue() {
        // Right after startup the reward is not due, and consuming answers -1.
        click(R.id.btnConsumeReward);
        assertEquals("ConsumeReward: -1", toast());
        // Once the next reward time is an hour past, consuming must move it one day past the click
        // and show it with the two-hour offset.
        prefs.edit().putLong("NEXT_REWARD_TIME", System.currentTimeMillis() - HOUR).commit();
        long before = System.currentTimeMillis();
        click(R.id.btnConsumeReward);
        long next = assertStamped(before, "NEXT_REWARD_TIME", DAY);
        assertEquals("ConsumeReward: " + (next + 2 * HOUR), toast());
    }

    @Test
    public void resetRewardStampsTimes() {
        // With no keys saved, reset must stamp the three last-event keys with the current time and
        // put the next reward one day later.
        prefs.edit().clear().commit();
        long before = System.currentTimeMillis();
        click(R.id.btnResetReward);
        assertStamped(before, "LAST_REWARD_NOTI_SHOWED", 0);
        assertStamped(before, "LAST_REWARD_RESET", 0);
        assertStamped(before, "LAST_REWARD_TAKED", 0);
        long next = assertStamped(before, "NEXT_REWARD_TIME", DAY);
        assertEquals("ResetReward: " + (next + 2 * HOUR), toast());
    }

    @Test
    public void rewardConfigDefaultsWhenNothingSaved() {
        prefs.edit().clear().commit();
        RewardConfig config = RewardConfig.loadFromPreferences(activity);
        // The string lists the fields in the order given: seven empty strings, four zero ints,
        // sound and vibrate true, four more zero ints, and auto-consume true.
        assertEquals("[, , , , , , , 0, 0, 0, 0, true, true, 0, 0, 0, 0, true]", Arrays.asList(config.body,
                config.preview, config.title, config.currencyName, config.popupBody, config.popupButtonText,
                config.popupTitle, config.hourToShowFrom, config.hourToShowTo, config.maxReward, config.minReward,
                config.sound, config.vibrate, config.hoursBetweenRewards, config.triesBeforeDisable,
                config.daysInactiveToReEnable, config.daysBeforeDisableNotification,
                config.rewardAutoConsumable).toString());
    }

    @Test
    public void submitScoreRecordsScore() {
        click(R.id.btnSubmitScore);
        assertEquals((Long) 100L, Games.bestScores.get("leaderboard_highscore"));
        assertEquals("Score 100 submitted to leaderboard_highscore", toast());
    }

    @Test
    public void showLeaderboardsForResult() {
        assertForResult(R.id.btnshowLeaderboards, "SHOW_LEADERBOARDS");
    }

    @Test
    public void showAchievementsForResult() {
        assertForResult(R.id.btnShowAchievements, "SHOW_ACHIEVEMENTS");
    }

    @Test
    public void submitAchievementUnlocks() {
        click(R.id.btnSubmitAchievement);
        assertTrue(Games.unlockedAchievements.contains("achievement_zombie_killer_50"));
    }

    @Test
    public void sendEmailThroughChooser() {
        click(R.id.btnSendEmail);
        Intent mail = chosen();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:demo@example.com", mail.getDataString());
        assertEquals("SendEmail: demo@example.com", toast());
    }

    @Test
    public void notificationOpensAppWithReward() {
        // An empty change keeps receive's baseline, which lets the notification through; its
        // content intent must carry the reward flag and a coin count from 50 to 100 that the text
        // repeats.
        Notification notification = receive(editor -> { });
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        int coins = intent.getIntExtra("coinsEarned", -1);
        assertTrue(intent.getBooleanExtra("openfromreward", false) && coins >= 50 && coins <= 100);
        assertEquals("Daily reward", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back and get " + coins + " coins", notification.extras.getString(Notification.EXTRA_TEXT));
        // receive resets the count of unopened shows to 0, so one post raises it to 1.
        assertEquals(1, prefs.getInt("REWARD_SHOW_TIMES_WITHOUT_OPEN", 0));
        // Opening the app with the notification's intent must toast the same coin count.
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertTrue(ShadowToast.showedToast("Reward: " + coins + " coins"));
    }

    @Test
    public void notificationBlockedByEachRule() {
        // Each receive call below starts from the passing baseline and breaks one rule, so a null
        // result pins the block on that rule alone.
        long now = System.currentTimeMillis();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        assertNull(receive(editor -> editor.putBoolean("NOTIFICATION_ENABLE", false)));
        assertNull(receive(editor -> editor.putLong("NEXT_REWARD_TIME", now + HOUR)));
        // The hour is taken in the GMT+02:00 zone; a show-to hour equal to the current hour
        // blocks, so that bound is exclusive, and a show-from hour above it blocks too.
        assertNull(receive(editor -> editor.putInt("REWARD_HOUR_TO_SHOW_TO", hour)));
        assertNull(receive(editor -> editor.putInt("REWARD_HOUR_TO_SHOW_FROM", hour + 1)));
        // The baseline showed the last notification a day and a minute ago; 23 hours is too
        // recent.
        assertNull(receive(editor -> editor.putLong("LAST_REWARD_NOTI_SHOWED", now - 23 * HOUR)));
        // A last take 30 days back blocks, against an hour back in the baseline.
        assertNull(receive(editor -> editor.putLong("LAST_REWARD_TAKED", now - 30 * DAY)));
        // With three shows not opened, a last reset six days ago still blocks, while seven days
        // lets the notification post again.
        assertNull(receive(editor -> editor.putInt("REWARD_SHOW_TIMES_WITHOUT_OPEN", 3)
                .putLong("LAST_REWARD_RESET", now - 6 * DAY)));
        assertNotNull(receive(editor -> editor.putInt("REWARD_SHOW_TIMES_WITHOUT_OPEN", 3)
                .putLong("LAST_REWARD_RESET", now - 7 * DAY)));
    }

    @Test
    public void connectionFailureResolvedOrToast() {
        // A failure that has a resolution must set mResolvingError and start the resolution's
        // IntentSender with request code 1001.
        PendingIntent resolution = PendingIntent.getActivity(activity, 0, new Intent("resolve"), 0);
        instance.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
        assertTrue(mResolvingError);
        IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(1001, request.requestCode);
        assertEquals(resolution.getIntentSender(), request.intentSender);
        // A failure without a resolution must also set the flag and toast the error code, 1 for
        // SERVICE_MISSING.
        mResolvingError = false;
        instance.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
        assertTrue(mResolvingError);
        assertEquals("Play Games connection failed: 1", toast());
    }

    @Test
    public void resolutionResultReconnectsOnlyOnOk() throws Exception {
        // After a connect() made with the flag set, an OK result for request code 5001 and a
        // cancelled 1001 result, the flag must be clear and the client not connecting.
        client.disconnect();
        mResolvingError = true;
        instance.connect();
        result(5001, Activity.RESULT_OK);
        result(1001, Activity.RESULT_CANCELED);
        assertFalse(mResolvingError || client.isConnecting());
        // An OK result for 1001 must both clear the flag and start connecting.
        mResolvingError = true;
        result(1001, Activity.RESULT_OK);
        assertFalse(mResolvingError);
        assertTrue(client.isConnecting());
    }

    @Test
    public void resolvingErrorKeptAcrossRecreation() {
        // The flag must survive a saved-state round trip: the rebuilt activity restores it and,
        // since an error is being resolved, does not start connecting.
        mResolvingError = true;
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        mResolvingError = false;
        Robolectric.buildActivity(MainActivity.class).setup(state);
        assertTrue(mResolvingError);
        assertFalse(client.isConnecting());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Pops the next recorded started intent, or null if none is left, so each call consumes one.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Asserts the next started intent is a chooser and returns the intent it wraps.
     */
    private Intent chosen() {
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Grants storage write permission, clicks, and asserts the latest toast is the prefix plus the
     * external storage path, a slash, namePrefix, the date stamp and .jpg. The \Q and \E quote the
     * path so its dots and slashes match literally. File.length is 0 for a missing file, so the
     * last check also proves the file exists.
     */
    private String clickForPath(int id, String toastPrefix, String namePrefix) {
        shadowOf(activity.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        click(id);
        String folder = Environment.getExternalStorageDirectory().getPath() + "/" + namePrefix;
        assertTrue(toast().matches("\\Q" + toastPrefix + folder + "\\E" + DATE + "\\.jpg"));
        String path = toast().substring(toastPrefix.length());
        assertTrue(new File(path).length() > 0);
        return path;
    }

    /**
     * Makes the package manager resolve intents matching this one to an activity named Main in
     * packageName, with an empty label.
     */
    private void register(Intent intent, String packageName) {
        shadowOf(activity.getPackageManager())
                .addResolveInfoForIntent(intent, ShadowResolveInfo.newResolveInfo("", packageName, "Main"));
    }

    /**
     * Asserts the stored time lies between before+plus and now+plus, that is, it was stamped
     * during the click and shifted by plus. A missing key reads 0 and fails, with the key as the
     * failure message.
     */
    private long assertStamped(long before, String key, long plus) {
        long value = prefs.getLong(key, 0);
        assertTrue(key, value >= before + plus && value <= System.currentTimeMillis() + plus);
        return value;
    }

    /**
     * Play Games screens must start for result with the games action name and request code 5001.
     */
    private void assertForResult(int id, String action) {
        click(id);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games." + action, started.intent.getAction());
        assertEquals(5001, started.requestCode);
    }

    private void result(int requestCode, int resultCode) throws Exception {
        // Reflection reaches onActivityResult, which Activity declares protected; the data intent
        // passed is always null here.
        Method method = MainActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        method.setAccessible(true);
        method.invoke(activity, requestCode, resultCode, null);
    }

    /**
     * Seeds preferences so every rule passes: notifications on, reward due an hour ago, last
     * notification a day and a minute ago, last take an hour ago, no unopened shows, and a 0 to 24
     * hour window. change then overrides some of these before the single commit. Earlier
     * notifications are cancelled and the receiver is run directly, so the result is the first
     * notification this call posted, or null.
     */
    private Notification receive(Consumer<Editor> change) {
        long now = System.currentTimeMillis();
        Editor editor = prefs.edit().putBoolean("NOTIFICATION_ENABLE", true).putLong("NEXT_REWARD_TIME", now - HOUR)
                .putLong("LAST_REWARD_NOTI_SHOWED", now - DAY - 60000).putLong("LAST_REWARD_TAKED", now - HOUR)
                .putInt("REWARD_SHOW_TIMES_WITHOUT_OPEN", 0).putInt("REWARD_HOUR_TO_SHOW_FROM", 0)
                .putInt("REWARD_HOUR_TO_SHOW_TO", 24);
        change.accept(editor);
        editor.commit();
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        manager.cancelAll();
        new RewardNotification().onReceive(activity, new Intent());
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        return posted.isEmpty() ? null : posted.get(0);
    }
}
