/*
 * Click handler that fetches screenshot bytes through Utils.TakeScreenshotAndGetBytes and saves
 * them via Utils.SaveScreenshot under the name screenshot. It then toasts whatever path the save
 * returns.
 */
package com.selrotra.amanda.activities;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.selrotra.amanda.share.Utils;

public class SaveScreenFromUnityListener implements View.OnClickListener {

    private final Activity activity;

    public SaveScreenFromUnityListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Unity hands over its screenshot as JPEG bytes.
        byte[] bytes = Utils.TakeScreenshotAndGetBytes(activity);
        String path = Utils.SaveScreenshot(bytes, "screenshot", activity);
        Toast.makeText(activity, "SaveScreenshot: " + path, Toast.LENGTH_LONG).show();
    }
}
