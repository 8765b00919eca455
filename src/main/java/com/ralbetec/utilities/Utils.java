/*
 * Opens an email compose chooser for a given address, subject and body, and checks whether the
 * write-external-storage permission is granted. SendEmail queries the package manager for
 * plain-text send targets, reworks the mail intent for packages whose names contain
 * "android.email", and adds a labeled shortcut for each package whose name contains "android.gm".
 * Both methods are static and keep no state between calls.
 */
package com.ralbetec.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class Utils {

    /**
     * The base mailto intent, with subject and body extras, becomes the chooser's main target
     * under the given chooser title. Matching apps found by the query either pin that intent to
     * their package or are added as extra chooser entries. The chooser is then started from the
     * given activity.
     */
    public static void SendEmail(Activity activity, String subject, String email, String emailSubject, String emailText) {
        final String[] recipients = {""};

        // create mail intent
        Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        mailIntent.putExtra(Intent.EXTRA_TEXT, emailText);
        mailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);

        Intent chooserIntent = null;
        PackageManager pm = activity.getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setType("text/plain");

        // create a chooser
        chooserIntent = Intent.createChooser(mailIntent, subject);
        // The query intent has an action and a MIME type but no data, so the list holds whatever
        // activities answer a bare plain-text ACTION_SENDTO.
        List<ResolveInfo> availableApps = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

        // filter only email applications
        for (int i = 0; i < availableApps.size(); i++) {
            ResolveInfo ri = availableApps.get(i);
            String packageName = ri.activityInfo.packageName;
            if (packageName.contains("android.email")) {
                // setPackage overwrites, so if several packages match "android.email" the last one
                // in the query order wins.
                mailIntent.setPackage(packageName);
            } else if (packageName.contains("android.gm")) {
                Intent intent = new Intent();
                // The entry names the exact resolved activity, so choosing it opens that component
                // directly.
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SENDTO);
                intent.setType("text/plain");

                if (packageName.contains("android.gm")) {
                    intent.setData(Uri.parse("mailto:" + email));
                    intent.putExtra(Intent.EXTRA_TEXT, emailText);
                    intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                    intent.putExtra(Intent.EXTRA_EMAIL, recipients);
                    intent.setType("message/rfc822");
                }
                // The label and icon come from the resolved app, so the chooser shows that app's
                // own name and icon for the entry.
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            }
        }

        // offer the labeled intents as initial chooser entries
        LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
        // These entries are shown alongside the targets resolved for the mail intent; an empty
        // array adds none.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        activity.startActivity(chooserIntent);
    }

    /**
     * Returns true only when the permission is already granted; it never asks the user for it.
     */
    public static boolean HasWriteExternalPermission(Activity activity) {
        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }
}
