/*
 * Sets up a test screen that exercises the reward, permission, sharing and Google Play Games
 * helpers. onCreate starts the reward cycle, restores the resolving-error flag, asks for storage
 * permission, shows two values from Utils and attaches one listener object per button. onStart
 * initializes and connects GooglePlayGames and onStop disconnects it. onSaveInstanceState stores
 * the shared GooglePlayGames.mResolvingError flag under "resolving_error", and onCreate reads it
 * back after a restart; onActivityResult clears it and retries the connection.
 */
package com.selrotra.amanda.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.selrotra.amanda.R;
import com.selrotra.amanda.gps.GooglePlayGames;
import com.selrotra.amanda.permissions.PermissionManager;
import com.selrotra.amanda.reward.RewardsManager;
import com.selrotra.amanda.share.Utils;

public class MainActivity extends Activity {


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the error-resolution request is handled; the flag is cleared whatever the
		// resultCode, so a cancelled resolution also ends the resolving state.
		if (requestCode == GooglePlayGames.REQUEST_RESOLVE_ERROR) {
			// If we've resolved the error, then we can try connecting again.
			GooglePlayGames.mResolvingError = false;
			// Reconnects only on success and only when the client is neither connecting nor
			// connected, so no second connect is started.
			if (resultCode == Activity.RESULT_OK && !GooglePlayGames.client.isConnecting() && !GooglePlayGames.client.isConnected()) {
				GooglePlayGames.client.connect();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The three-argument init loads its settings from manifest metadata, and passing true
		// sends a reward notification broadcast on every creation of this activity.
		RewardsManager.init(this,true,new RewardCallback(this));
		Log.d("MainActivity","!! onCreate called");

		// On a fresh start there is no saved state, so the flag becomes false.
		GooglePlayGames.mResolvingError = savedInstanceState != null && savedInstanceState.getBoolean("resolving_error", false);

		// The return value is ignored; the permission request completes later, and the screen is
		// built whether or not access is granted.
		PermissionManager.AskForWriteExternalPermission(this);

		TextView txt = this.findViewById(R.id.fecha);
		txt.setText("GetDateInFileNameFriendly() : "+ Utils.GetDateInFileNameFriendly());

		txt = this.findViewById(R.id.sdPath);
		txt.setText("sdPath : "+ Utils.GetExternalSDPath());


		// Each listener receives this activity through its constructor.
		Button button = this.findViewById(R.id.btnRate);
		button.setOnClickListener(new RateListener(this));

		button = this.findViewById(R.id.btnShareText);
		button.setOnClickListener(new ShareTextListener(this));

		button = this.findViewById(R.id.btnShareScreenshot);
		button.setOnClickListener(new ShareScreenshotListener(this));

		button = this.findViewById(R.id.btnScreenToGallery);
		button.setOnClickListener(new ScreenToGalleryListener(this));

		button = this.findViewById(R.id.btnShareInstagram);
		button.setOnClickListener(new ShareInstagramListener(this));

		button = this.findViewById(R.id.btnSaveScreenFromUnity);
		button.setOnClickListener(new SaveScreenFromUnityListener(this));

		button = this.findViewById(R.id.btnGetNextReward);
		button.setOnClickListener(new GetNextRewardListener(this));

		button = this.findViewById(R.id.btnConsumeReward);
		button.setOnClickListener(new ConsumeRewardListener(this));

		button = this.findViewById(R.id.btnResetReward);
		button.setOnClickListener(new ResetRewardListener(this));


		button = this.findViewById(R.id.btnSubmitScore);
		button.setOnClickListener(new SubmitScoreListener(this));

		button = this.findViewById(R.id.btnshowLeaderboards);
		button.setOnClickListener(new ShowLeaderboardsListener(this));


		button = this.findViewById(R.id.btnShowAchievements);
		button.setOnClickListener(new ShowAchievementsListener(this));

		button = this.findViewById(R.id.btnSubmitAchievement);
		button.setOnClickListener(new SubmitAchievementListener(this));

		button = this.findViewById(R.id.btnSendEmail);
		button.setOnClickListener(new SendEmailListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();

		RewardsManager.onResume(this);
	}



	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		// You can use "outState" object to store anything that need to be retrieved when your app restart.
		// You can also take advantage of this object for retrieving data when the activity resume.
		outState.putBoolean("resolving_error", GooglePlayGames.mResolvingError);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("GooglePlayGamesActivity", "onStart");

		// initialize must run before instance is used on the next line.
		GooglePlayGames.initialize(this);
		GooglePlayGames.instance.connect();

	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("GooglePlayGamesActivity", "onStop");

		// Pairs with the connect in onStart, so the connection only lasts while the activity is
		// visible.
		GooglePlayGames.instance.disconnect();
	}

}
