/*
 * Static helpers that hand images, text, email and store pages to other apps through intents, and
 * that capture or save screenshots on external storage. The screenshot writers first call
 * PermissionManager.AskForWriteExternalPermission and report failure through strings rather than
 * exceptions: "permission not found" when it is refused, an empty string when file handling
 * throws, and the full path on success. File names get a timestamp from GetDateInFileNameFriendly,
 * and saved screenshots are passed to the media scanner. The share helpers reuse one ACTION_SEND
 * image intent, which can be pinned to a package found by prefix match through
 * resolveActivityForPackage.
 */
package com.selrotra.amanda.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.selrotra.amanda.permissions.PermissionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Utils {

    /**
     * Finds the first default-category activity whose package name starts with the intent's
     * package, so com.example also matches com.example.lite. It makes the original intent explicit
     * and returns it, or returns null when nothing matches. The intent's package must be set,
     * since startsWith(null) throws.
     */
    static Intent resolveActivityForPackage(Intent intent, Activity activity) {
        PackageManager pm = activity.getPackageManager();
        // The query leaves the package out, or it would match that exact package alone.
        final List<ResolveInfo> matches = pm.queryIntentActivities(new Intent(intent).setPackage(null), PackageManager.MATCH_DEFAULT_ONLY);
        for (final ResolveInfo info : matches) {
            if (info.activityInfo.packageName.startsWith(intent.getPackage())) {
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name );
                return intent;
            }
        }
        return null;
    }

    public static void AddImageToGallery(String imageLocation, Activity activity) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File imageFile = new File(imageLocation);
        Uri contentUri = Uri.fromFile(imageFile);
        mediaScanIntent.setData(contentUri);
        activity.sendBroadcast(mediaScanIntent);

        activity.runOnUiThread(new GalleryScanRunnable(activity));
    }

    /**
     * The pattern uses only digits and underscores (year, month, day, 24-hour hour, minute,
     * second), so the result fits in a file name; it follows the device's default time zone. A new
     * formatter per call means no SimpleDateFormat is shared between threads.
     */
    public static String GetDateInFileNameFriendly() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        return df.format(new Date());
    }

    public static String GetExternalSDPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Returns an empty string when the permission call reports false; otherwise it returns
     * <storage root>/<package name>. mkdir suffices because the parent is the storage root itself,
     * and the path is returned even if mkdir fails.
     */
    public static String GetFolderToWrite(Activity activity) {
        if (!PermissionManager.AskForWriteExternalPermission(activity)) {
            return "";
        }

        String storagePath = Utils.GetExternalSDPath();
        String packageName = activity.getApplicationContext().getPackageName();
        File folderToSave = new File(storagePath + "/" + packageName);

        if (!folderToSave.exists()) {
            folderToSave.mkdir();
        }

        return folderToSave.getAbsolutePath();
    }

    public static void OpenImage(File mediaFile, Activity mainActivity) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri fileUri = Uri.fromFile(mediaFile);
        intent.setDataAndType(fileUri, "image/*");
        mainActivity.startActivity(intent);
    }

    public static void RateApp(Activity activity) {
        Uri uri = Uri.parse("market://details?id=" + activity.getApplicationContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // To count with Play market backstack, After pressing back button,
        // to taken back to our application, we need to add following flags to intent.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // The market: scheme needs a store app; without one, the ActivityNotFoundException
        // switches to the store's web page for the same package id.
        try {
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + activity.getApplicationContext().getPackageName())));
        }
    }

    /**
     * The file lands at <storage root>/<screenshotFileName>_<timestamp>.jpg. The bytes are written
     * unchanged, so they should already be JPEG data for the extension to match.
     */
    public static String SaveScreenshot(byte [] bytes, String screenshotFileName, Activity activity) {

        if (!PermissionManager.AskForWriteExternalPermission(activity)) {
            return "permission not found";
        }

        try {
            String path = Environment.getExternalStorageDirectory().toString();

            String dateTime = GetDateInFileNameFriendly();
            String fullPath = path + "/" + screenshotFileName + "_" + dateTime + ".jpg";

            File file = new File(fullPath);

            FileOutputStream fos = new FileOutputStream(file);

            try {
                fos.write(bytes);

                fos.flush();
            } finally {
                // close runs even when write fails; that exception then reaches the outer catch,
                // and the method returns an empty string.
                fos.close();
            }

            // Scanning after close lets the media scanner see the complete file.
            Utils.AddImageToGallery(fullPath, activity);

            return fullPath;

        } catch (Throwable e) {
            // Several errors may come out with file handling
            e.printStackTrace();
        }

        return "";
    }

    /**
     * The recipient travels in the mailto: data. The chooser offers every app that accepts
     * sendIntent, plus one labeled Gmail entry per matching activity.
     */
    public static void SendEmail(Activity activity, String to, String subject, String body) {
        String[] toAddress = {""};

        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        sendIntent.putExtra(Intent.EXTRA_EMAIL, toAddress);

        // Get the package manager for the system
        PackageManager packageManager = activity.getPackageManager();

        // Used only to query the apps that can handle SENDTO
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
        // With no data set, this query intent matches apps by action and type only.
        emailIntent.setType("text/plain");

        // The original intent
        Intent chooserIntent = Intent.createChooser(sendIntent, "Send rate comment");

        // Extra intents
        List<LabeledIntent> labeledIntents = new ArrayList<LabeledIntent>();

        // Get the activities that are able to handle the intent
        List<ResolveInfo> activityList = packageManager.queryIntentActivities(emailIntent, 0);
        for (int i = 0; i < activityList.size(); i++) {
            ResolveInfo app = activityList.get(i);
            String packageName = app.activityInfo.packageName;
            String className = app.activityInfo.name;

            // For email applications that have been tested, set explicitly
            if (packageName.contains("android.email")) {
                // Pins the main intent to that package. With several matches the last one wins,
                // and the chooser then lists only that app's handlers besides the labeled extras.
                sendIntent.setPackage(packageName);
            } else if (packageName.contains("android.gm")) {
                // For gmail

                // Get a handle on the activity
                Intent gmailSendIntent = new Intent();
                // An explicit component targets exactly the activity found by the query.
                ComponentName name = new ComponentName(packageName, className);
                gmailSendIntent.setComponent(name);
                gmailSendIntent.setAction(Intent.ACTION_SENDTO);
                gmailSendIntent.setType("text/plain");

                // Set the mail fields for gmail specifically
                if (packageName.contains("android.gm")) {
                    gmailSendIntent.setData(Uri.parse("mailto:" + to));
                    gmailSendIntent.putExtra(Intent.EXTRA_TEXT, body);
                    gmailSendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    gmailSendIntent.putExtra(Intent.EXTRA_EMAIL, toAddress);
                    gmailSendIntent.setType("message/rfc822");
                }

                // Create the LabeledIntent for gmail using the intent from above
                LabeledIntent labeledIntent = new LabeledIntent(gmailSendIntent, packageName,
                        app.loadLabel(packageManager), app.icon);

                // Add gmail as a possible app to send the email from
                labeledIntents.add(labeledIntent);
            }
        }

        // Transform labeledIntents into a LabeledIntent[] array, to be put as extra into chooserIntent
        LabeledIntent[] extraIntents = labeledIntents.toArray(new LabeledIntent[labeledIntents.size()]);

        // Add the labeled intents as initial choices of the chooser
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

        // Launch the user's chosen email app (via chooser if >1)
        activity.startActivity(chooserIntent);
    }

    public static void ShareImage(Activity activity, String imagePath) {
        activity.startActivity(Intent.createChooser(ImageShareIntent(imagePath), "Share image"));
    }

    private static Intent ImageShareIntent(String imagePath) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        return shareIntent;
    }

    /**
     * Sends the image straight to the app with that package, e.g. "com.instagram.android", or
     * tells the user it is not installed.
     */
    public static void ShareImageToPackage(final Activity activity, String imagePath, final String packageName) {
        Intent shareIntent = ImageShareIntent(imagePath);
        shareIntent.setPackage(packageName);

        Intent appIntent = resolveActivityForPackage(shareIntent, activity);
        if (appIntent == null) {
            // The toast is posted through runOnUiThread so it shows even when the caller is off
            // the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, packageName + " is not installed", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            activity.startActivity(appIntent);
        }
    }

    public static void ShareText(Activity activity, String text) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(shareIntent, "Share text"));
    }

    /**
     * Returns the same outcome strings as SaveScreenshot, but the file is <storage
     * root>/<timestamp>.jpg and no media scan follows. Two calls within one second share a name,
     * and the second overwrites the first.
     */
    public static String TakeScreenshot(Activity activity) {

        if (!PermissionManager.AskForWriteExternalPermission(activity)) {
            return "permission not found";
        }

        try {
            String path = Environment.getExternalStorageDirectory().getPath();
            String dateTime = GetDateInFileNameFriendly();

            String fullPath = path + "/" + dateTime + ".jpg";

            // create bitmap screen capture
            View v = activity.getWindow().getDecorView().getRootView();
            v.setDrawingCacheEnabled(true);
            // The copy must be taken before the cache is disabled, because turning it off discards
            // the cached bitmap. If the view has no size, the cache is null, createBitmap throws,
            // and the catch returns an empty string.
            Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);

            File imageFile = new File(fullPath);

            FileOutputStream outputStream = new FileOutputStream(imageFile);
            try {
                // Quality 100 keeps the most detail at the largest JPEG size.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
            } finally {
                outputStream.close();
            }

            return fullPath;

        } catch (Throwable e) {
            // Several errors may come out with file handling
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Makes the same capture as TakeScreenshot but keeps it in memory, so there is no permission
     * check or file, and it returns null on any failure instead of a string.
     */
    public static byte [] TakeScreenshotAndGetBytes(Activity activity) {

        try {
            // create bitmap screen capture
            View v = activity.getWindow().getDecorView().getRootView();
            v.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

            byte [] bytes = outputStream.toByteArray();

            outputStream.flush();
            outputStream.close();

            return bytes;

        } catch (Throwable e) {
            // Several errors may come out with bitmap or stream handling
            e.printStackTrace();
        }

        return null;
    }
}
