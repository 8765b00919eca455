/*
 * Click handler that opens an email to a fixed demo address with a fixed subject and body through
 * Utils.SendEmail, then toasts the address; it never checks the result.
 */
package com.selrotra.amanda.activities;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.selrotra.amanda.share.Utils;

public class SendEmailListener implements View.OnClickListener {

    private final Activity activity;

    public SendEmailListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Utils.SendEmail(activity, "demo@example.com", "Demo", "Hello from the demo");
        Toast.makeText(activity, "SendEmail: demo@example.com", Toast.LENGTH_LONG).show();
    }
}
