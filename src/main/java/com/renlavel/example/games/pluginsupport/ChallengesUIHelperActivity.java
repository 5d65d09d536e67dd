package com.renlavel.example.games.pluginsupport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.challenges.Challenge;

/**
 * An Activity that can be used to launch the challenge list UI
 *
 */
public class ChallengesUIHelperActivity extends Activity {
	
	/**
	 * Called once with the challenge the player picked in the challenges UI.
	 */
	public interface ChallengeAcceptListener {
	    void OnChallengeAccepted(Challenge challenge);
    }

    /**
     * These static fields carry state from launch into the new activity instance. A second launch
     * overwrites whatever the first one set.
     */
    private  static Activity currentact;
	
    private static RenlavelClient  mRenlavelClient;
	
	static ChallengeAcceptListener  sListener;
	
	static int[] challengetypesglobal;
	
	static String[] LeaderboardIDSglobal;

	/**
	 * Call super and launch the Game Services challenges UI.
	 *
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// plain background view for this window
		View view = new View(this);
		view.setBackgroundColor(Color.YELLOW);

		// Locks the window to the orientation it started in, so it does not rotate while the
		// challenges UI is open.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		setContentView(view);

		// launch the Games Services UI
		if (mRenlavelClient != null && mRenlavelClient.isConnected()) {
			// Request code 1000 must match the case in onActivityResult.
			startActivityForResult(getUiIntent(), 1000);
		} else {
			// With no connected client, the alert's OK button drops the listener and closes this
			// activity.
			showAlert("Something went wrong ,try again!");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// that's all we needed to know from this activity
		switch (requestCode) {
			// finish() runs on every outcome. deliverSuccess catches its own exceptions, so they
			// cannot skip it.
			case 1000:
				// we got the result from the challenges UI
				if (resultCode == Activity.RESULT_OK) {
					// success!
					deliverSuccess(data);

				} else {
					// player canceled, sign-out, or some other error
					deliverFailure();

				}
				// we're done with this activity either way
				finish();
				break;
		}
	}

	/**
	 * if there was no error or cancellation, we have the selected challenge.
	 *
	 * @param data the intent from the callback
	 */
	protected void deliverSuccess(Intent data) {
		try{
			if (data != null) {
				if(data.getExtras()!=null) {
					Challenge challenge = null;
					if (data.hasExtra("challenge")) {
						// The extra is cast to Challenge. If it has another type, the cast throws
						// and the catch below absorbs it.
						challenge = (Challenge) data.getExtras().get("challenge");
					}
					if(sListener!=null) {
						if(challenge!=null) {
							sListener.OnChallengeAccepted(challenge);
						}
				}
						// Cleared after delivery, even when no challenge came back, so this
						// listener cannot fire for a later result.
						sListener = null;

				}
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * if there was a failure of some sort, drop the listener.
	 */
	protected void deliverFailure() {
		if (sListener != null) {
			sListener = null;
		}
	}

	/**
	 * Helper to show an alert.
	 *
	 * @param text
	 */
	private void showAlert(String text) {
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setMessage(text);
			alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					// if this button is clicked, close current activity
					deliverFailure();
					finish();
				}
			});
			AlertDialog alertDialog = alertDialogBuilder.create();
			// Not cancelable, so OK is the only way out, and OK always clears the listener and
			// finishes.
			alertDialog.setCancelable(false);
			alertDialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * @param context
	 * @param listener
	 * @param finalRenlavelClient
	 * @param challengetypes challenge types passed on to the challenges UI
	 */
	public static void launch(Activity context, ChallengesUIHelperActivity.ChallengeAcceptListener listener,
	                          RenlavelClient finalRenlavelClient, int[] challengetypes, String [] LeaderboardID) {
        // These must be set before startActivity, because onCreate and getUiIntent read them.
        mRenlavelClient = finalRenlavelClient;
        currentact = context;
		setListener(listener);
		challengetypesglobal = challengetypes;
		LeaderboardIDSglobal = LeaderboardID;
		Intent intent = new Intent(context, ChallengesUIHelperActivity.class);
		context.startActivity(intent);  // Activity.onCreate will launch the UI
		currentact = null;
	}

	public static void setListener(ChallengesUIHelperActivity.ChallengeAcceptListener listener) {
		sListener = listener;
	}

	protected Intent getUiIntent() {
		return Games.Challenges.getAllChallengesIntent(mRenlavelClient,challengetypesglobal,LeaderboardIDSglobal);
	}
}
