/*
 * Click handler that takes a screenshot and adds the file to the gallery only when a usable path
 * comes back. It toasts the returned path or failure text in either case.
 */
package com.selrotra.amanda.activities;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.selrotra.amanda.share.Utils;

public class ScreenToGalleryListener implements View.OnClickListener {

    private final Activity activity;

    public ScreenToGalleryListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String path = Utils.TakeScreenshot(activity);
        if (!path.equals("") && !path.equals("permission not found")) {
            Utils.AddImageToGallery(path, activity);
        }
        Toast.makeText(activity, "ScreenToGallery: " + path, Toast.LENGTH_LONG).show();
    }
}
