/*
 * Click handler that takes a screenshot and passes the path to Utils.ShareImage when it is neither
 * empty nor the permission-not-found message. The returned text is toasted in every case.
 */
package com.selrotra.amanda.activities;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.selrotra.amanda.share.Utils;

public class ShareScreenshotListener implements View.OnClickListener {

    private final Activity activity;

    public ShareScreenshotListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String path = Utils.TakeScreenshot(activity);
        if (!path.equals("") && !path.equals("permission not found")) {
            Utils.ShareImage(activity, path);
        }
        Toast.makeText(activity, "ShareScreenshot: " + path, Toast.LENGTH_LONG).show();
    }
}
