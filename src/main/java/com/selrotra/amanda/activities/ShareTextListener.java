/*
 * Click handler that shares one fixed greeting through Utils.ShareText and echoes the same
 * greeting in a long toast, without checking any result.
 */
package com.selrotra.amanda.activities;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.selrotra.amanda.share.Utils;

public class ShareTextListener implements View.OnClickListener {

    private final Activity activity;

    public ShareTextListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Utils.ShareText(activity, "Hello from the demo");
        Toast.makeText(activity, "ShareText: Hello from the demo", Toast.LENGTH_LONG).show();
    }
}
