/*
 * Sends Firebase Analytics events. The constructor turns collection on and publishes the object in
 * the static Instance, which the static LogError uses to send "log_error" events. LogLevelEnded
 * records a finished level number. No event is sent until an instance has been constructed.
 */
package com.ralbetec.utilities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsUtilities 
{
	public static AnalyticsUtilities Instance;
	public static final String TAG = "AnalyticsUtilities";
	private Activity activity;
	private FirebaseAnalytics mFirebaseAnalytics;
	

	public AnalyticsUtilities(Activity activity) {	
		this.activity = activity;

		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
		mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
		Instance = this;
	}
		
	public static void LogError(String error)
	{
		if (Instance != null)
		{
			Bundle bundle = new Bundle();
			bundle.putString("content_type", "error");
			bundle.putString("content", error);
			// Errors get their own event name, with content_type "error".
			Instance.mFirebaseAnalytics.logEvent("log_error", bundle);
		}		
	}

	/**
	 * Checks the static Instance but logs through this object's own analytics; the int level is
	 * stored as a long.
	 */
	public void LogLevelEnded(int level)
	{
		if (Instance != null)
		{
			Bundle bundle = new Bundle();
			bundle.putLong("level", level);
			mFirebaseAnalytics.logEvent("level_ended", bundle);
			Log.d(TAG, "LogLevelEnded: " + level);
		}
	}
}
