/*
 * Runs MainActivity in Robolectric as the single test of a JUnit run started from main, then plays
 * a console session in which each line from standard input is one command. After each command it
 * prints the newly shown toasts, dialogs, started activities, broadcasts and notifications, and
 * any alarms that changed. Commands tap views by resource name, answer permission requests and
 * activity results, move the clock, reopen the app from the latest notification, or call methods
 * by reflection through a lazily made ActivityHandlerImpl or as static methods found by class
 * name. The fields carry state between commands: the current controller and handler, the request
 * code to answer, and how much of each output list was already printed.
 */
package com.selrotra.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbetec.utilities.ActivityHandlerImpl;
import com.ralbetec.utilities.AdCallback;
import com.selrotra.amanda.activities.MainActivity;
import com.selrotra.amanda.reward.IRewardEvents;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The start (not a test): runs MainActivity under Robolectric and reads one command a line from
 * standard input, playing the device's part and Unity's. See README.md for the commands.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.selrotra.amanda", "com.ralbetec.utilities"})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    // Prefixes tried in order for CLASS.METHOD, and the first class found wins; the empty prefix
    // comes last so a fully qualified class name works too.
    private static final String[] PACKAGES = {"com.selrotra.amanda.reward.", "com.selrotra.amanda.share.",
            "com.selrotra.amanda.permissions.", "com.selrotra.amanda.gps.", "com.ralbetec.utilities.", ""};

    private ActivityController<MainActivity> controller;
    private ActivityHandlerImpl handler;
    // Request code of the newest activity started for result, answered by the next result command.
    private int lastRequestCode;
    // How many toasts, broadcasts and notifications were already printed, so report shows only the
    // new ones.
    private int toasts, broadcasts, notifications;
    // Last dialog printed; the ok command presses its positive button.
    private AlertDialog dialog;
    // Text of the last alarm line printed, so an unchanged alarm is not repeated.
    private String alarm;

    public static void main(String[] args) {
        // Turns off Robolectric's preinstrumented Android jars before the run.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Start.class);
        // Any failure's stack trace goes to standard output, and the exit code is 0 only if the
        // run succeeded.
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Routes android.util.Log output to the console.
        ShadowLog.stream = System.out;
        // Starts the emulated clock at the real time, so reward times the app stores look current
        // and wait moves on from there.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Lets scheduled alarms go off on their own as the clock passes their time.
        ShadowAlarmManager.setAutoSchedule(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        for (String id : new String[] {"fecha", "sdPath"}) {
            System.out.println("screen: " + ((TextView) controller.get().findViewById(id(id))).getText());
        }
        // Prints what startup produced before the first prompt.
        report(null);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.print("> ");
        // The session ends on end of input or a quit line. An exception from one command is
        // printed and the loop goes on. A blank line splits into a single empty word, which fails
        // as an unknown command.
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); System.out.print("> ")) {
            String[] words = line.trim().split("\\s+");
            try {
                report(command(words[0], Arrays.copyOfRange(words, 1, words.length)));
            } catch (Exception e) {
                System.out.println("error: " + e);
                e.printStackTrace(System.out);
            }
        }
    }

    private Object command(String name, String[] args) throws Exception {
        Activity activity = controller.get();
        switch (name) {
            case "tap":
                activity.findViewById(id(args[0])).performClick();
                return null;
            case "ok":
                // Needs a dialog already printed by report; without one this throws, and the error
                // is printed.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                return null;
            case "grant":
            case "deny":
                // Answers the newest permission request. Grant leaves every result at 0, which is
                // PERMISSION_GRANTED, and grants the permissions to the application so later
                // checks pass.
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                int[] results = new int[request.requestedPermissions.length];
                if (name.equals("grant")) {
                    shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
                } else {
                    Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                }
                // As the system does: the request is over before the activity hears the answer.
                Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
                // The who string routes the answer through the activity-result path to the
                // activity's permission-result callback.
                shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
                return null;
            case "result":
                // Any word other than OK counts as cancelled and comes with null data, while OK
                // comes with an empty Intent. The activity, and the handler if one was made, both
                // get the result under lastRequestCode.
                int code = args[0].equals("OK") ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
                Intent data = code == Activity.RESULT_OK ? new Intent() : null;
                shadowOf(activity).callOnActivityResult(lastRequestCode, code, data);
                if (handler != null) {
                    handler.OnActivityResult(lastRequestCode, code, data);
                }
                return null;
            case "wait":
                // Moves the emulated clock forward by whole hours, as in wait 24; with
                // auto-scheduling on, alarms that fall due meanwhile go off.
                ShadowSystemClock.advanceBy(Duration.ofHours(Long.parseLong(args[0])));
                return null;
            case "notification":
                // Takes the newest posted notification's content intent; with none posted, the
                // index is -1 and the command fails.
                List<Notification> all = shadowOf(notificationManager()).getAllNotifications();
                Intent intent = shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
                // Tears down the current activity and handler before launching a new activity with
                // that intent, as a tap on the notification would; the next call command then
                // makes a fresh handler.
                controller.pause().stop().destroy();
                if (handler != null) {
                    handler.OnActivityPause();
                    handler.OnActivityDestroy();
                    handler = null;
                }
                controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
                return null;
            case "call":
                return call(args[0], Arrays.copyOfRange(args, 1, args.length));
            default:
                throw new IllegalArgumentException("unknown command " + name);
        }
    }

    /** Unity's part: a method of the handler made on the activity, or CLASS.METHOD for a static one (none of billing's). */
    private Object call(String target, String[] words) throws Exception {
        // No dot means an instance method of the handler, created on first use with the current
        // activity; a dot means a static method of the class named before it.
        int dot = target.lastIndexOf('.');
        Class<?> type = null;
        if (dot < 0) {
            if (handler == null) {
                handler = new ActivityHandlerImpl(controller.get());
            }
            type = handler.getClass();
        } else {
            for (String pkg : PACKAGES) {
                try {
                    type = Class.forName(pkg + target.substring(0, dot));
                    break;
                } catch (ClassNotFoundException e) {
                    // try the next package
                }
            }
        }
        // Billing client classes are refused even when found.
        if (type == null || type.getName().startsWith("com.android.billingclient.")) {
            throw new ClassNotFoundException(target.substring(0, dot));
        }
        String methodName = target.substring(dot + 1);
        // The first public method with that name, the same count of words and the right
        // static-ness is invoked. For Utils.SaveScreenshot img.bin shot, the parameters (byte[],
        // String, Context) take two words: img.bin is read as the bytes, shot becomes the String,
        // and the activity fills the Context.
        for (Method method : type.getMethods()) {
            if (method.getName().equals(methodName) && wordsTaken(method) == words.length
                    && Modifier.isStatic(method.getModifiers()) == (dot >= 0)) {
                Object result = method.invoke(dot < 0 ? handler : null, arguments(method.getParameterTypes(), words));
                // A void method prints nothing; any other result is printed after the word
                // returned.
                return method.getReturnType() == void.class ? null : "returned " + result;
            }
        }
        throw new NoSuchMethodException(target + " with " + words.length + " words");
    }

    private static boolean takesNoWord(Class<?> type) {
        // Contexts and the two callback interfaces are supplied by arguments rather than typed by
        // the user.
        return Context.class.isAssignableFrom(type) || type == AdCallback.class || type == IRewardEvents.class;
    }

    private static int wordsTaken(Method method) {
        int count = 0;
        for (Class<?> type : method.getParameterTypes()) {
            count += takesNoWord(type) ? 0 : 1;
        }
        return count;
    }

    // Fills parameters in order, taking the next word only for those that need one.
    private Object[] arguments(Class<?>[] types, String[] words) throws Exception {
        Object[] values = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i];
            if (Context.class.isAssignableFrom(type)) {
                values[i] = controller.get();
            } else if (takesNoWord(type)) {
                // A callback gets a proxy that prints each call with its arguments and answers
                // false to boolean methods and null otherwise.
                values[i] = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
                    System.out.println(type.getSimpleName() + "." + method.getName() + (args == null ? "()" : Arrays.toString(args)));
                    return method.getReturnType() == boolean.class ? false : null;
                });
            } else {
                values[i] = convert(type, words[next++]);
            }
        }
        return values;
    }

    // Boolean.parseBoolean gives false for any word but true, in any letter case. A byte[] word is
    // a file path, and the file's contents are passed. A HashMap word is comma-separated key=value
    // pairs with String values; splitting only at the first = keeps any later = in the value, and
    // a pair without = throws. Any other type gets the word as it is.
    private static Object convert(Class<?> type, String word) throws Exception {
        if (type == int.class) return Integer.parseInt(word);
        if (type == long.class) return Long.parseLong(word);
        if (type == boolean.class) return Boolean.parseBoolean(word);
        if (type == byte[].class) return Files.readAllBytes(Paths.get(word));
        if (type == HashMap.class) {
            HashMap<String, Object> map = new HashMap<>();
            for (String pair : word.split(",")) {
                String[] keyValue = pair.split("=", 2);
                map.put(keyValue[0], keyValue[1]);
            }
            return map;
        }
        return word;
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Prints what reached the user or another app since the last command. */
    private void report(Object returned) {
        // Runs pending main-looper work first, so the command's output is complete before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = controller.get();
        if (returned != null) {
            System.out.println(returned);
        }
        List<Toast> shown = shadowOf(activity.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            // Toast text is read from the shadow's text field by reflection.
            System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
        }
        // Only a newer dialog than the last one printed is shown.
        if (ShadowAlertDialog.getLatestAlertDialog() != dialog) {
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
        // Robolectric hands the newest first: print them oldest first, answer the newest.
        List<String> started = new ArrayList<>();
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            // Only the newest start, which is taken first, can set lastRequestCode, and only if it
            // was for result, with a code of 0 or above.
            if (started.isEmpty() && next.requestCode >= 0) {
                lastRequestCode = next.requestCode;
            }
            // Adding at the front reverses the order, so printing runs oldest first.
            started.add(0, "activity started" + (next.requestCode >= 0 ? " for result " + next.requestCode : "") + ": " + describe(next.intent));
        }
        started.forEach(System.out::println);
        if (activity.isFinishing()) {
            System.out.println("activity finishing");
        }
        shadowOf(activity).clearNextStartedActivities();
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        for (; broadcasts < sent.size(); broadcasts++) {
            System.out.println("broadcast: " + describe(sent.get(broadcasts)));
        }
        List<Notification> posted = shadowOf(notificationManager()).getAllNotifications();
        for (; notifications < posted.size(); notifications++) {
            Notification n = posted.get(notifications);
            System.out.println("notification: " + n.extras.get(Notification.EXTRA_TITLE) + " / "
                    + n.extras.get(Notification.EXTRA_TEXT) + " (ticker " + n.tickerText + ")");
        }
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            String text = "alarm every " + alarm.interval + " ms: " + describe(shadowOf(alarm.operation).getSavedIntent());
            // Each alarm line is compared with the last one printed, so only a changed line is
            // printed again.
            if (!text.equals(this.alarm)) {
                System.out.println(this.alarm = text);
            }
        }
    }

    // getIdentifier gives 0 for an unknown name, so tapping one fails on the missing view.
    private int id(String name) {
        return controller.get().getResources().getIdentifier(name, "id", controller.get().getPackageName());
    }

    // One line per intent: action, data, type, then the component's class or else the package,
    // then each extra. An Intent extra is described nested in braces, and an object array is
    // listed element by element.
    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder("action=" + intent.getAction() + " data=" + intent.getData()
                + " type=" + intent.getType() + " target=" + (intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getPackage()));
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                text.append(" ").append(key).append("=").append(value instanceof Intent ? "{" + describe((Intent) value) + "}"
                        : value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
            }
        }
        return text.toString();
    }
}
