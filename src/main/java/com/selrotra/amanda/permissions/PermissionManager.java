/*
 * Checks the WRITE_EXTERNAL_STORAGE runtime permission, and can also request it.
 * AskForWriteExternalPermission prompts the user when the permission is missing, while
 * HasWriteExternalPermission only reports the current state.
 */
package com.selrotra.amanda.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

public class PermissionManager  {

    /**
     * Returns true only if access was already granted. Otherwise it starts a request with code 179
     * and returns false at once; the user's answer arrives later through the activity's
     * permission-result callback, so this return value never reflects it.
     */
    public static boolean AskForWriteExternalPermission(final Activity activity){
        boolean result = false;
        // Request permission to 'Write External Storage'
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When the system says a rationale should be shown, a toast is posted on the UI thread
            // first. Both branches then send the same request.
            if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity,"This permission is a must", Toast.LENGTH_LONG).show();
                    }
                });
                android.support.v4.app.ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 179);
            }
            else
            {
                android.support.v4.app.ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 179);
            }

        }else{
            // We already have permission, so handle as normal
            result = true;
        }
        return result;
    }


    /**
     * Never prompts the user, so it is safe to call repeatedly to check the current state.
     */
    public static boolean HasWriteExternalPermission(final Activity activity){
        boolean result = false;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                result = false;
        }else{
            // We already have permission, so handle as normal
            result = true;
        }
        return result;
    }

}
