/*
 * Wraps Google Mobile Ads for one activity, covering banner, interstitial and rewarded ads.
 * InitAds reads the app ID from the manifest and sets AdsInit; the show, hide, load and query
 * methods check that flag and return early if init failed. CreateBanner builds a hidden banner,
 * and ShowBanner and HideBanner only toggle its visibility. For interstitial and rewarded ads,
 * Load* requests an ad, and Show* stores the caller's AdCallback in the shared field that the ad
 * listeners call when the ad closes. View and ad calls are posted with runOnUiThread, and the
 * lifecycle methods forward to the rewarded ad and the banner.
 */
package com.ralbetec.utilities;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/** This class is used to manage OUR ADS */
public class AdsUtilities {
	private static final String TAG = "AdsInnerjoy";

	private InterstitialAd mInterstitialAd;
	private RewardedVideoAd mRewardedVideoAd;
	private Activity activity;
	private boolean isTesting;
	/**
	 * Becomes true only after InitAds finds the manifest meta-data and initializes MobileAds.
	 */
	private boolean AdsInit;

	/**
	 * Holds the callback of the last ShowInterstitial or ShowRewardedVideo that reached show().
	 * One field serves both ad types, so the listener of whichever ad closes calls the latest
	 * caller.
	 */
	private AdCallback adCallback;
	AdView adBannerView;

	/**
	 * Set when a rewarded request starts and cleared by the listener on load or load failure, so
	 * calls made while a request is pending do nothing.
	 */
	private boolean isLoadingRewarded;
    
	/**
	 * When isTesting is true, every banner, interstitial and rewarded request adds the same test
	 * device.
	 */
	public AdsUtilities(Activity activity, final boolean isTesting) 
	{
		this.isTesting = isTesting;
		this.activity = activity;
	}
	
	public void InitAds()
	{
		// Reset first, so a repeat call that fails leaves ads disabled.
		AdsInit = false;
		try {
			// If the app has no meta-data bundle, metaData is null and the NullPointerException
			// catch below handles it.
			String appID = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("com.google.android.gms.ads.APPLICATION_ID");
			MobileAds.initialize(activity, appID);

			Log.d(TAG, "InitAds()");
			AdsInit = true;
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
			Log.d(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
		}
	}

	/**
	 * Does not check AdsInit. The banner is created and loaded at once but stays GONE until
	 * ShowBanner.
	 */
	public void CreateBanner(final String adUnitId, final boolean top)
	{

		activity.runOnUiThread(new Runnable() {
			public void run() {
				Log.d(TAG, "ShowBanner() Creating view banner: top=" + top);

				LinearLayout rl = new LinearLayout(activity);

				if (top)
					rl.setGravity(Gravity.TOP);
				else
					rl.setGravity(Gravity.BOTTOM);

				rl.setOrientation(LinearLayout.VERTICAL);

				LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				// Each call adds another full-size layout to the content view; earlier layouts
				// remain.
				activity.addContentView(rl, rlp);

				// The banner it replaces can't be shown or hidden any more, so it is released.
				if (adBannerView != null) adBannerView.destroy();
				adBannerView = new AdView(activity);

				adBannerView.setAdSize(AdSize.SMART_BANNER);
				rl.addView(adBannerView);

				adBannerView.setAdUnitId(adUnitId);

				AdRequest adRequest;
				if (isTesting) 
					adRequest = new AdRequest.Builder().addTestDevice("2C7B1FB2AD037EADD0BA6BDD68F4B212").build();
				else 
					adRequest = new AdRequest.Builder().build();

				adBannerView.loadAd(adRequest);

				adBannerView.setVisibility(View.GONE);
			}
		});
	}

	/** This method is used to show the banner previously built with CreateBanner
	 * @param adUnitId The ad unit to show*/
	public void ShowBanner(final String adUnitId)
	{
		if (!AdsInit) {
			Log.d(TAG, "ShowBanner() return because ads failed to init");
			return;
		}
		Log.d(TAG, "ShowBanner()");


		// The null check runs on the UI thread, where CreateBanner assigns adBannerView.
		activity.runOnUiThread(new Runnable() {
			public void run() {

				if (adBannerView != null) 
				{
					Log.d(TAG, "ShowBanner() building a new banner w/existing view");
					adBannerView.setVisibility(View.VISIBLE);
				} 
				else 
				{
					Log.d(TAG, "ShowBanner() To show a banner first you need to call CreateBanner Method");
				}
			}
		});
	}

	/** This method is used to hide the banner*/
	public void HideBanner()
	{
		if (!AdsInit) {
			Log.d(TAG, "HideBanner() return because ads failed to init");
			return;
		}
		Log.d(TAG, "HideBanner()");

		if (adBannerView != null) 
		{
			activity.runOnUiThread(new Runnable() {
				public void run() {
					adBannerView.setVisibility(View.GONE);
				}
			});
		}
	}


	/**
	 * Does nothing if an interstitial is already loaded, whatever its ad unit. Otherwise
	 * mInterstitialAd is replaced by a new ad bound to placementId.
	 */
	public void LoadInterstitial(final String placementId)
	{
		if (!AdsInit) {
			Log.d(TAG, "LoadInterstitial() return because ads failed to init");
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (!IsInterstitialLoaded(placementId)) 
				{
					Log.d(TAG, "LoadInterstitial " + placementId);
					mInterstitialAd = new InterstitialAd(activity);
					mInterstitialAd.setAdUnitId(placementId);

					mInterstitialAd.setAdListener(new AdListener() 
					{
						@Override
						public void onAdLoaded() {}

						@Override
						public void onAdClosed() 
						{
							// This stays null until a show call stores a callback, so closing an
							// ad before that reports nothing.
							if (adCallback != null) 
							{
								Log.d(TAG, "Event adCallback.OnContinueWithFlow in Instertitial: " + placementId);
								adCallback.OnContinueWithFlow();
							}
						}

						@Override
						public void onAdFailedToLoad(int errorCode) {}

						@Override
						public void onAdLeftApplication() {}

						@Override
						public void onAdOpened() {}
					});

					AdRequest adRequest;
					if (isTesting) 
						adRequest = new AdRequest.Builder().addTestDevice("2C7B1FB2AD037EADD0BA6BDD68F4B212").build();
					else 
						adRequest = new AdRequest.Builder().build();

					mInterstitialAd.loadAd(adRequest);
				}
			}
		});
	}
	
	/**
	 * If ads failed to init or nothing is loaded, OnContinueWithFlow runs right away, so the
	 * caller's flow goes on either way. Otherwise it runs from onAdClosed.
	 */
	public void ShowInterstitial(final String placementId, final AdCallback adCallback)
	{
		if (!AdsInit) {
			Log.d(TAG, "ShowInterstitial() return because ads failed to init");
			adCallback.OnContinueWithFlow();
			return;
		}
		Log.d(TAG, "ShowInterstitial() " + placementId);

		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (IsInterstitialLoaded(placementId)) 
				{
					// Stored before show() so that onAdClosed reaches this caller.
					AdsUtilities.this.adCallback = adCallback;
					mInterstitialAd.show();
				} else {
					adCallback.OnContinueWithFlow();
				}
			}
		});
	}

	/**
	 * Returns true for any loaded interstitial, even one loaded for a different ad unit, which is
	 * only logged.
	 */
	public boolean IsInterstitialLoaded(final String placementId)
	{
		if (!AdsInit) {
			Log.d(TAG, "IsInterstitialLoaded() return because ads failed to init");
			return false;
		}
		
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) 
		{
			if (!mInterstitialAd.getAdUnitId().equals(placementId)) 
			{
				Log.d("TAG", "IsInterstitialLoaded the loaded and displayed ad have different placementId");
			}
			Log.d(TAG, "IsInterstitialLoaded() = true " + placementId);
			return true;
		} 
		else 
		{
            Log.d("TAG", "The interstitial wasn't loaded yet.");
			return false;
		}
	}




	/**
	 * The rewarded instance and its listener are made on the first call only. Later calls reuse
	 * them, so the listener's log lines keep the first placementId. For example, two calls made
	 * before the first load returns: the second finds isLoadingRewarded true and skips.
	 */
	public void LoadRewardedVideo(final String placementId) 
	{
		if (!AdsInit) {
			Log.d(TAG, "LoadRewardedVideo() return because ads failed to init");
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (!IsRewardedLoaded(placementId) && !isLoadingRewarded) 
				{
					isLoadingRewarded = true;
					Log.d(TAG, "LoadRewardedVideo() " + placementId);
					if (mRewardedVideoAd == null) 
					{
						mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
						mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener()
						{

							// Set by onRewarded and read on close to choose earned or declined. It
							// is reset on load, on start, on failure and after close, so a reward
							// never carries over to the next video.
							boolean rewarded = false;

							@Override
							public void onRewardedVideoAdLoaded() {
								rewarded = false;
								isLoadingRewarded = false;
								Log.d(TAG, "onRewardedVideoAdLoaded() " + placementId);
							}

							@Override
							public void onRewardedVideoAdOpened() {}

							@Override
							public void onRewardedVideoStarted() {
								rewarded = false;
							}

							@Override
							public void onRewardedVideoAdClosed() 
							{
								// The reward result is reported before OnContinueWithFlow. For
								// example, closing after onRewarded gives OnRewardedEarned then
								// OnContinueWithFlow, and closing early gives OnRewardedDeclined
								// then OnContinueWithFlow.
								if (adCallback != null) 
								{
									if (rewarded) 
									{
										adCallback.OnRewardedEarned();
									}
									else 
									{
										adCallback.OnRewardedDeclined();
									}

									Log.d(TAG, "Event adCallback.OnContinueWithFlow in Rewarded: " + placementId);
									adCallback.OnContinueWithFlow();
									rewarded = false;
								}
							}

							@Override
							public void onRewarded(RewardItem reward) 
							{
								Log.d(TAG, "Event onRewarded in Rewarded: " + placementId);
								rewarded = true;
							}

							@Override
							public void onRewardedVideoAdLeftApplication() {}
							@Override
							public void onRewardedVideoAdFailedToLoad(int errorCode) {
								rewarded = false;
								// Clearing the flag lets the next LoadRewardedVideo retry.
								isLoadingRewarded = false;
							}

							@Override
							public void onRewardedVideoCompleted() {}
						});
					}

					AdRequest adRequest;
					if (isTesting)
						adRequest = new AdRequest.Builder().addTestDevice("2C7B1FB2AD037EADD0BA6BDD68F4B212").build();
					else 
						adRequest = new AdRequest.Builder().build();

					mRewardedVideoAd.loadAd(placementId, adRequest);
				}
			}
		});
	}

	/**
	 * Unlike ShowInterstitial, no callback runs when nothing is shown: after a failed init it just
	 * returns, and when nothing is loaded it shows a toast. It does not start a load itself.
	 */
	public void ShowRewardedVideo(final String placementId, final AdCallback adCallback)
	{
		if (!AdsInit) {
			Log.d(TAG, "ShowRewardedVideo() return because ads failed to init");
			return;
		}
		Log.d(TAG, "ShowRewardedVideo() " + placementId);

		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (IsRewardedLoaded(placementId)) 
				{
					AdsUtilities.this.adCallback = adCallback;
					mRewardedVideoAd.show();
				} 
				else 
				{
					Toast.makeText(activity, "We are loading the reward, try in a few seconds again.", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Ignores placementId and reports only whether the single rewarded instance has an ad ready.
	 */
	public boolean IsRewardedLoaded(final String placementId) 
	{
		if (!AdsInit) {
			Log.d(TAG, "IsRewardedLoaded() return because ads failed to init");
			return false;
		}
		
		boolean loaded = (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded());
		Log.d(TAG, "IsRewardedLoaded() loaded: " + loaded);
		return loaded; 
	}

	// this one is important to be used from the parent activity of this class
	public void onResume()
	{
		if (mRewardedVideoAd != null) mRewardedVideoAd.resume(activity);
	}

	// this one is important to be used from the parent activity of this class
	public void onPause()
	{
		if (mRewardedVideoAd != null) mRewardedVideoAd.pause(activity);
	}
	
	// this one is important to be used from the parent activity of this class
	public void onDestroy()
	{
		// The null checks cover the case where LoadRewardedVideo or CreateBanner never ran.
		if (mRewardedVideoAd != null) mRewardedVideoAd.destroy(activity);
		if (adBannerView != null) adBannerView.destroy();
	}
}
