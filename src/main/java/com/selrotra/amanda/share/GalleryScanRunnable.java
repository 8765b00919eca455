/*
 * Runnable that, when run, shows a long toast on the held activity saying the image was saved; it
 * does no scanning itself.
 */
package com.selrotra.amanda.share;

import android.app.Activity;
import android.widget.Toast;

public class GalleryScanRunnable implements Runnable {

    private final Activity activity;

    public GalleryScanRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(activity, "Image saved to gallery", Toast.LENGTH_LONG).show();
    }
}
