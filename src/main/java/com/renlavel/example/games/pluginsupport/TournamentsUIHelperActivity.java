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

/**
 * An Activity that can be used to get launch tournament list UI
 *
 */
public class TournamentsUIHelperActivity extends Activity {
	
	/**
	 * There is one method per action code in the result: 0 is play, 1 is reward claim, 2 is coupon
	 * claim.
	 */
	public interface TournamentListener {
	    void OnTournamentPlay(String id);
        void OnTournamentRewardClaim(String id,long reward);
        void OnTournamentCouponClaim(String id, String couponCode);
    }

    /**
     * Static state is set by launch and read by the new instance. Every launch shares it, so a
     * later launch replaces it.
     */
    private static Activity currentact;
	
    private static RenlavelClient mRenlavelClient;
	
	static TournamentListener sListener;
	
	/**
	 * Call super and launch the Game Services tournaments UI.
	 *
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentact = null;

		// plain background view for this window
		View view = new View(this);
		view.setBackgroundColor(Color.YELLOW);

		// Locks the window to its starting orientation while the tournaments UI is open.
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
			showAlert("Something went wrong ,try again!");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// that's all we needed to know from this activity
		switch (requestCode) {
			// finish() runs on every outcome, because deliverSuccess catches its own exceptions.
			case 1000:
				// we got the result from the tournaments UI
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
	 * if there was no error or cancellation, we have the selected tournament and action.
	 *
	 * @param data the intent from the callback
	 */
	protected void deliverSuccess(Intent data) {
		try{
			if (data != null) {
				if(data.getExtras()!=null) {
					// A missing extra leaves its default. An empty Id gets no callback, a missing
					// Action (-1) matches no branch, and a missing Reward is reported as 0.
					String id = "";
					int action = -1;
					long reward=0;
					if (data.hasExtra("Id")) {
						id =data.getExtras().getString("Id", "");
					}
					if (data.hasExtra("Action")) {
						action = data.getExtras().getInt("Action", -1);
					}
					if (data.hasExtra("Reward")) {
						reward = data.getExtras().getLong("Reward", 0);
					}
					if(sListener!=null ) {
						// Only a non-empty Id reaches the listener.
						if(id!=null && !id.equals("")) {
                            if(action ==0)
                            {
                                sListener.OnTournamentPlay(id);
                            }else if (action ==1)
							{
						    sListener.OnTournamentRewardClaim(id,reward);
                            }else if (action ==2)
							{
						    // The coupon code is the one the redeem page handed over ("key").
						    sListener.OnTournamentCouponClaim(id,data.hasExtra("key") ? data.getStringExtra("key") : "");
						}
					}
						// Cleared after handling, even when no action matched, so this listener
						// cannot fire for a later result.
						sListener = null;
				}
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
		try{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setMessage(text);
			alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {

					// if this button is clicked, close current activity
					deliverFailure();
					finish();
				}
			});
			AlertDialog alertDialog = alertDialogBuilder.create();
			// Not cancelable, so OK is the only exit, and OK clears the listener and finishes.
			alertDialog.setCancelable(false);
			alertDialog.show();
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	public static void launch(Activity context, TournamentListener listener, boolean reservedForFutureUse, RenlavelClient finalRenlavelClient) {

        // Must be set before startActivity, because onCreate and getUiIntent read this client.
        mRenlavelClient = finalRenlavelClient;
		currentact = context;
		setListener(listener);
		Intent intent = new Intent(context, TournamentsUIHelperActivity.class);
		context.startActivity(intent);  // Activity.onCreate will launch the UI
		
	}

	public static void setListener(TournamentsUIHelperActivity.TournamentListener listener) {
		sListener = listener;
	}

	protected Intent getUiIntent() {
		return Games.Tournaments.getAllTournamentsIntent(mRenlavelClient);
	}
}
