package com.ralbetec.utilities;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/** This class is used to manage OUR Google Play Services */
public class GooglePlayServicesUtilities 
{
	public static GooglePlayServicesUtilities getInstance() 
	{
		return instance;
	}

	/**
	 * Set by the constructor to the last created object; null before any is created.
	 */
	public static GooglePlayServicesUtilities instance;
	private static final String TAG = "GPSInnerjoy";
	/**
	 * onActivityResult reacts only to RC_SIGN_IN. Results from the achievements and leaderboards
	 * screens, started with RC_UNUSED, are ignored.
	 */
	private static final int RC_SIGN_IN = 9001;
	private static final int RC_UNUSED = 5001;

	private Activity activity;
	private GoogleSignInClient mGoogleSignInClient;

	// Clients used to interact with the Play Games services
	private LeaderboardsClient mLeaderboardsClient;
	private AchievementsClient mAchievementsClient;

	public GooglePlayServicesUtilities(Activity activity) {
		instance = this;
		this.activity = activity;
	}

	public void onResume() 
	{
		Log.d(TAG, "onResume()");
		// Every resume tries a silent sign-in, which rebuilds or clears both clients.
		signInSilently();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		if (requestCode == RC_SIGN_IN) 
		{
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);

			try 
			{
				// getResult throws ApiException when sign-in failed, and that path clears the
				// clients.
				GoogleSignInAccount account = task.getResult(ApiException.class);
				onConnected(account);
			} 
			catch (ApiException apiException) 
			{
				onDisconnected();
			}
		}
	}



	/* This method is used to handle the Instance of the Google SignIn. We keep the achievements and leaderboards clients*/
	private void onConnected(GoogleSignInAccount account) 
	{
		Log.d(TAG, "onConnected(): connected to Google APIs");	

		// Both clients are bound to this account and are null whenever disconnected, so every
		// caller checks them for null.
		mAchievementsClient = Games.getAchievementsClient(activity, account);
		mLeaderboardsClient = Games.getLeaderboardsClient(activity, account);
	}

	private void onDisconnected() 
	{
		Log.d(TAG, "onDisconnected()");

		mAchievementsClient = null;
		mLeaderboardsClient = null;
	}

	//region SIGN IN AND OUT

	/**This method is used to SignIn to the Google Play Service */
	private void signInSilently() 
	{
		Log.d(TAG, "signInSilently()");


		// The client is created lazily and shared by silent sign-in, interactive sign-in and
		// sign-out.
		if (mGoogleSignInClient == null) {
			mGoogleSignInClient = GoogleSignIn.getClient(activity,
					new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
		}

		// The listener is tied to the activity, so the result is dropped if the activity stops
		// before it arrives.
		mGoogleSignInClient.silentSignIn().addOnCompleteListener(activity,
				new OnCompleteListener<GoogleSignInAccount>() 
				{
					@Override
					public void onComplete(@NonNull Task<GoogleSignInAccount> task) 
					{
						if (task.isSuccessful()) 
						{
							// Sign-in successful!
							Log.d(TAG, "signInSilently(): success");
							onConnected(task.getResult());
						}
						else 
						{
							/* Player will need to sign-in explicitly using via UI. */
							Log.d(TAG, "signInSilently(): failure", task.getException());
							onDisconnected();
						}
					}
				});
	}

	/**This method is used to SignIn to the Google Play Service */
	public void SignIn() 
	{
		Log.d(TAG, "SignIn()");

		if (mGoogleSignInClient == null) {
			mGoogleSignInClient = GoogleSignIn.getClient(activity,
					new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
		}

		Intent intent = mGoogleSignInClient.getSignInIntent();
		activity.startActivityForResult(intent, RC_SIGN_IN);
	}

	/**This method is used to sign out from the gps*/
	public void SignOut() 
	{
		Log.d(TAG, "signOut()");

		// IsSignedIn checks the last signed-in account. It can be true while the clients are still
		// null, for example before silent sign-in completes.
		if (!IsSignedIn()) 
		{
			Log.w(TAG, "signOut() called, but was not signed in!");
			return;
		}

		if (mGoogleSignInClient != null)
			  mGoogleSignInClient.signOut()
		      .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
		            @Override
		            public void onComplete(@NonNull Task<Void> task) 
		            {
		              boolean successful = task.isSuccessful();
		              Log.d(TAG, "signOut(): " + (successful ? "success" : "failed"));
		              onDisconnected();
		            }
		          });
	}

	//endregion



	// region EXTERNAL PUBLIC METHODS
	public boolean IsSignedIn()
	{
		return GoogleSignIn.getLastSignedInAccount(activity) != null;
	}
	


	public void ShowAchievements() 
	{
		// Without a signed-in account, or a client, or if fetching the screen fails, this starts
		// interactive sign-in instead of showing achievements.
		if (!IsSignedIn()) 
		{
			Log.w(TAG, "ShowAchievements() called, but was not signed in!");
			SignIn();
			return;
		}

		if (mAchievementsClient != null) {
			mAchievementsClient.getAchievementsIntent()
					.addOnSuccessListener(new OnSuccessListener<Intent>() {
						@Override
						public void onSuccess(Intent intent) {
							activity.startActivityForResult(intent, RC_UNUSED);
						}
					})
					.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(@NonNull Exception e) 
						{
							Log.w(TAG, "ShowLeaderboards() Faiture: " + e.getMessage());
							SignIn();
						}
					});
		} else {
			SignIn();
		}
	}

	public void ShowLeaderboards()
	{
		// Falls back to interactive sign-in in the same cases as ShowAchievements.
		if (!IsSignedIn()) 
		{
			Log.w(TAG, "ShowLeaderboards() called, but was not signed in!");
			SignIn();
			return;
		}

		// to show the leaderboards UI to the player
		if(mLeaderboardsClient != null) 
		{
			mLeaderboardsClient.getAllLeaderboardsIntent()
			.addOnSuccessListener(new OnSuccessListener<Intent>() 
			{
				@Override
				public void onSuccess(Intent intent) 
				{
					activity.startActivityForResult(intent, RC_UNUSED);
				}
			})
			.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(@NonNull Exception e) 
				{
					Log.w(TAG, "ShowLeaderboards() Faiture: " + e.getMessage());
					SignIn();
				}
			});
		} else {
			SignIn();
		}
	}

	/* This method is used when an Achievement is unlocked.
	 * @param achievementId The Achievement id*/
	public void UnlockAchievement(String achievementId)
	{
		// Unlocks and scores are skipped without retry when not signed in or when the client is
		// null.
		if (!IsSignedIn()) 
		{
			Log.w(TAG, "UnlockAchievement() called, but was not signed in!");
			return;
		}

		if (mAchievementsClient != null)
		{
			mAchievementsClient.unlock(achievementId);
		}
	}

	/* This method is used when we need to update the score (usually when we finalish the game with scores)
	 * @param leaderboardId Our Leaderboard ID
	 * @param score The score value*/
	public void UpdateScore(String leaderboardId, long score)
	{
		if (!IsSignedIn()) 
		{
			Log.w(TAG, "UpdateScore() called, but was not signed in!");
			return;
		}

		if(mLeaderboardsClient != null) 
		{
			// Fire-and-forget; no success or failure is observed.
			mLeaderboardsClient.submitScore(leaderboardId, score);
		}
	}
	// endregion
}
