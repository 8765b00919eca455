package com.ralbetec.utilities;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;

public class RemoteConfig 
{
	public static final String TAG = "RemoteConfig";
	private boolean dataFetched;
	private FirebaseRemoteConfig mFirebaseRemoteConfig;
	private Activity activity;
	private ActivityHandler activityHandler;
	
	public RemoteConfig(Activity activity, HashMap<String, Object> defaults, ActivityHandler activityHandler)
	{
		this.activityHandler = activityHandler;
		this.activity = activity;
		
	    this.mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
	    
	    // Developer mode is disabled.
	    // Note: Developer mode is intended for development use only, and should not be enabled in production apps.
	    FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
	            .setDeveloperModeEnabled(false)
	            .build();
	    mFirebaseRemoteConfig.setConfigSettings(configSettings);
	    mFirebaseRemoteConfig.setDefaults(defaults);
	    
	    // Notified right away so the defaults are usable before any fetch. It is notified again
	    // after a successful fetch, so the handler must tolerate two calls.
	    activityHandler.onRemoteValuesFetched();
	    
	    // cacheExpiration is the amount of time we wait in seconds before allowing a new fetch
	 	long cacheExpiration = 3600; // 1 hour in seconds.
	 
	 	// If in developer mode cacheExpiration is set to 0 so each fetch will retrieve values from the server.
	 	if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
	 		cacheExpiration = 0;
	 	}
	    
	    mFirebaseRemoteConfig.fetch(cacheExpiration)
	            .addOnCompleteListener(this.activity, new OnCompleteListener<Void>() {
	                @Override
	                public void onComplete(@NonNull Task<Void> task) {
	                    if (task.isSuccessful()) 
	                    {
	                    	// Stays false on failure, and values then come from the defaults.
	                    	dataFetched = true; 
	                        Log.d(TAG, "Fetch Succeeded");
	                        // After config data is successfully fetched, it must be activated before newly fetched
                            // values are returned.
                            mFirebaseRemoteConfig.activateFetched();
	                        activityHandler.onRemoteValuesFetched();
	                    } 
	                    else 
	                    {
	                        Log.d(TAG, "Fetch Failed");
	                    }
	                }
	            });
	}
	
	public boolean isDataFetched()
	{
		return dataFetched;
	}
	
	public String getValue(String key)
	{
		// Returns the activated fetched value, or the default if nothing was activated.
		String value = this.mFirebaseRemoteConfig.getString(key);
		Log.d(TAG, "getValue key: " + key + " value: " + value);
		return value;
	}
}
