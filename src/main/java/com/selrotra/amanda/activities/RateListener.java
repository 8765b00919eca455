/*
 * Click handler that hands the activity to Utils.RateApp and then shows a fixed toast; the toast
 * appears whatever RateApp did.
 */
package com.selrotra.amanda.activities;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.selrotra.amanda.share.Utils;

public class RateListener implements View.OnClickListener {

    private final Activity activity;

    public RateListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Utils.RateApp(activity);
        Toast.makeText(activity, "RateApp: store page opened", Toast.LENGTH_LONG).show();
    }
}
