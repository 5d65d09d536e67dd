/*
 * Shows the current player's challenges for one game in a grid. onCreate reads the optional
 * "gameid", "leaderids" and "challengetype" extras, builds and connects a RenlavelClient and sets
 * up the player's avatar. The load waits for onConnected, which queries challenges only when both
 * arrays are non-empty and hands the resulting buffer to showChallengesUI. A failed or suspended
 * connection, an empty result or a nonzero status code switch the screen to the no-data layout
 * instead. hanldeClickEvent either returns an accepted challenge to the caller or submits an
 * ignore, and onDestroy disconnects the client.
 */
package com.renlavel.android.gms.games.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.custom.textView.MCustomTextView;
import com.renlavel.android.gms.common.ConnectionResult;
import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.Result;
import com.renlavel.android.gms.common.api.ResultCallback;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.Player;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.challenges.Challenge;
import com.renlavel.android.gms.games.challenges.ChallengeBuffer;
import com.renlavel.android.gms.games.challenges.Challenges;
import com.renlavel.android.gms.games.ui.VImageViewRounded;
import com.renlavel.android.gms.games.ui.adapters.ChallengesAdapter;
import com.renlavel.localization.TextConstants;

import java.util.ArrayList;
import java.util.Iterator;

public class VClientChallengesActivity extends VClientBaseActvity implements
		RenlavelClient.ConnectionCallbacks, RenlavelClient.OnConnectionFailedListener {

	/**
	 * Passed to setNumColumns in showChallengesUI; onCreate overwrites the default of 2 with 1
	 * before any grid is filled.
	 */
	private int nunmberOfRows = 2;
	private RenlavelClient mRenlavelClient = null;
	private ChallengesAdapter mAdapter;
	private RelativeLayout no_items = null;
	private MCustomTextView n_vg_no_data_chall_text = null;
	private GridViewWithHeaderAndFooter mGridView;
	private VImageViewRounded viewMyProfile = null;
	private RelativeLayout progressLoading = null;
	/**
	 * An empty string means no id was given; it is then filled from the current game's application
	 * id, in onCreate and again in onConnected.
	 */
	private String gameId = "";
	/**
	 * Together with leaderboarIds this is passed to loadChallenges; if either array is null or
	 * empty, onConnected shows the no-data view without loading.
	 */
	private int[] chalengesType;
	private String[] leaderboarIds;
	/**
	 * One list reused for every load: showChallengesUI clears and refills it before wrapping it in
	 * a new adapter.
	 */
	private ArrayList<Challenge> challengeslist = new ArrayList<Challenge>();
	private RelativeLayout data_layout = null;
	/**
	 * Created by showprogress and dismissed only in the ignore-result callback, which checks it
	 * for null first.
	 */
	ProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int orientation = getResources().getConfiguration().orientation;
		nunmberOfRows = 1;

		setContentView(R.layout.n_vg_act_layout_challenges_screen);
		initActionbar(TextConstants.M_CHALLENGES_Screen_CHALLENGES, this);

		// The spinner is shown before connecting so it covers the wait until onConnected or a
		// failure callback hides it.
		try {
			progressLoading = (RelativeLayout) findViewById(R.id.progressloading_layout);
			showProgressBar();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent mIntent = getIntent();
		if (mIntent != null) {
			if (mIntent.hasExtra("gameid")) {
				gameId = mIntent.getStringExtra("gameid");
			}
			if (mIntent.hasExtra("leaderids")) {
				leaderboarIds = mIntent.getStringArrayExtra("leaderids");
			}
			if (mIntent.hasExtra("challengetype")) {
				chalengesType = mIntent.getIntArrayExtra("challengetype");
			}
		}

		mGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.n_vg_id_challenges_list_grid);
		no_items = (RelativeLayout) findViewById(R.id.n_vg_no_data_layout);
		n_vg_no_data_chall_text = (MCustomTextView) findViewById(R.id.n_vg_no_data_chall_text);
		n_vg_no_data_chall_text
				.setText(TextConstants.M_ALL_FEEDS_Screen_NO_DATA_AVAILABLE);
		viewMyProfile = (VImageViewRounded) findViewById(R.id.viewmyprofile);
		data_layout = (RelativeLayout) findViewById(R.id.data_layout);

		// Connecting is asynchronous, so the challenges are requested in onConnected rather than
		// here; this activity receives both the success and failure callbacks.
		mRenlavelClient = new RenlavelClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Games.API)
				.addScope(Games.SCOPE_GAMES).build();
		mRenlavelClient.connect();

		// First attempt to resolve the game id, made right after connect(); if it throws, the
		// outer code keeps going and onConnected tries again while the id is still empty.
		if (gameId == null || gameId.equals("")) {
			gameId = Games.GamesMetadata.getCurrentGame(mRenlavelClient)
					.getApplicationId();
		}

		try {
			viewMyProfile.setBorderColor(Color.WHITE);
			viewMyProfile.setBorderWidth(10);
			viewMyProfile.setShadowRadius(5.0f);
			viewMyProfile.setShadowColor(Color.BLACK);
			// The player is stored as the view's tag so the click listener can read it later; if
			// this lookup throws, the tag stays unset and clicks do nothing.
			Player mPlayer = Games.Players.getCurrentPlayer(mRenlavelClient);

			try {
				VGameUtils.loadImages(mPlayer.getIconImageUrl(), viewMyProfile,
						getApplicationContext(),
						R.drawable.user_default_icon);
			} catch (Exception e) {
				e.printStackTrace();
			}
			viewMyProfile.setTag(mPlayer);
		} catch (Exception e) {
			e.printStackTrace();
		}

		viewMyProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Player mPlayer = (Player) arg0.getTag();
				if (mPlayer != null) {
					viewPlayerProfile(mPlayer);
				}
			}
		});
	}

	/**
	 * Opens the profile screen with the player in the "playerdata" extra; the new-task flag is
	 * needed because the intent is started from the application context.
	 */
	public void viewPlayerProfile(Player mPlayer) {
		if (mPlayer != null) {
			try {
				Intent mIntent = new Intent(getApplicationContext(),
						VClientUserProfileScreenActivity.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mIntent.putExtra("playerdata", mPlayer);
				startActivity(mIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showProgressBar() {
		try {
			progressLoading.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void closeProgressbar() {
		try {
			progressLoading.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		try {
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onBackPressed();
	}

	/**
	 * Builds a non-cancelable dialog whose only content is a black-tinted spinner on a
	 * transparent, centered window; any exception is swallowed, leaving dialog as it was.
	 */
	private void showprogress() {
		try {
			dialog = ProgressDialog.show(this, null, null);
			ProgressBar progressBar = new ProgressBar(this, null,
					android.R.attr.progressBarStyle);
			progressBar.getIndeterminateDrawable().setColorFilter(
					Color.parseColor("#000000"), PorterDuff.Mode.SRC_IN);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.setContentView(progressBar);
			Window window = dialog.getWindow();
			WindowManager.LayoutParams wlp = window.getAttributes();
			wlp.gravity = Gravity.CENTER;
			window.setAttributes(wlp);
			dialog.setCancelable(false);
			dialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * The request type is compared ignoring case; "accept" returns the challenge under "challenge"
	 * with result code -1 (RESULT_OK) and closes, "ignore" submits a result, and any other value
	 * does nothing.
	 */
	public void hanldeClickEvent(String requesttType,
			final Challenge mChallenge2) {
		try {
			if (requesttType.equalsIgnoreCase("accept")) {
				Intent resultData = new Intent();
				resultData.putExtra("challenge", mChallenge2);
				setResult(-1, resultData);
				finish();
			} else if (requesttType.equalsIgnoreCase("ignore")) {
				showprogress();
				// An ignore is sent as a score of 0 with false and an empty string.
				long scoreValue = 0L;
				Games.Challenges.submitResult(mRenlavelClient, gameId,
						mChallenge2.getChallengeid(),
						mChallenge2.getAcceptorId(), scoreValue, false, "")
						.setResultCallback(new ResultCallback<Result>() {
							@Override
							public void onResult(Result mResult) {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
									dialog.cancel();
								}
								// Status code 0 counts as success; the challenge object is then
								// set to state 2 in place and the adapter redraws it without
								// reloading the list.
								if (mResult != null
										&& mResult.getStatus() != null
										&& mResult.getStatus().getStatusCode() == 0) {
									Toast.makeText(getApplicationContext(),
											TextConstants.M_CHALLENGES_Screen_IGNORED,
											Toast.LENGTH_LONG).show();
									mChallenge2.setChallengeState(2);
									mAdapter.notifyDataSetChanged();
								} else {
									Toast.makeText(
											getApplicationContext(),
											TextConstants.M_CHALLENGES_Screen_IGNORE_FAILED,
											Toast.LENGTH_LONG).show();
								}
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies every challenge from the buffer into challengeslist and attaches a fresh adapter; a
	 * null or empty buffer yields an empty grid rather than the no-data view.
	 */
	private void showChallengesUI(ChallengeBuffer challengeBuffer) {
		try {
			challengeslist.clear();
			if (challengeBuffer != null && challengeBuffer.getCount() > 0) {
				Iterator<Challenge> it = challengeBuffer.iterator();
				while (it.hasNext()) {
					Challenge mChallenge = it.next();
					challengeslist.add(mChallenge);
				}
			}
			mAdapter = new ChallengesAdapter(VClientChallengesActivity.this,
					challengeslist);
			mGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.n_vg_id_challenges_list_grid);
			mGridView.setAdapter(mAdapter);
			mGridView.setNumColumns(nunmberOfRows);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		closeProgressbar();
		mGridView.setVisibility(View.GONE);
		data_layout.setVisibility(View.GONE);
		no_items.setVisibility(View.VISIBLE);
	}

	@Override
	public void onConnected(Bundle arg0) {
		try {
			// The connection spinner is hidden first and shown again only if a load actually
			// starts.
			closeProgressbar();
			try {
				if (gameId == null || gameId.equals("")) {
					gameId = Games.GamesMetadata.getCurrentGame(
							mRenlavelClient).getApplicationId();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (chalengesType != null && leaderboarIds != null
					&& chalengesType.length > 0 && leaderboarIds.length > 0) {
				showProgressBar();
				Games.Challenges.loadChallenges(mRenlavelClient, gameId,
						chalengesType, leaderboarIds).setResultCallback(
						new ResultCallback<Challenges.LoadChallengesResult>() {
							@Override
							public void onResult(Challenges.LoadChallengesResult arg0) {
								closeProgressbar();
								// Success needs a non-null result and status, status code 0 and at
								// least one challenge; anything else falls to the no-data layout.
								if (arg0 != null && arg0.getStatus() != null
										&& arg0.getStatus().getStatusCode() == 0
										&& arg0.getChallenges() != null
										&& arg0.getChallenges().getCount() > 0) {
									ChallengeBuffer mChallengeBuffer = arg0
											.getChallenges();
									mGridView.setVisibility(View.VISIBLE);
									no_items.setVisibility(View.GONE);
									data_layout.setVisibility(View.VISIBLE);
									showChallengesUI(mChallengeBuffer);
								} else {
									mGridView.setVisibility(View.GONE);
									data_layout.setVisibility(View.GONE);
									no_items.setVisibility(View.VISIBLE);
								}
							}
						});
			} else {
				mGridView.setVisibility(View.GONE);
				data_layout.setVisibility(View.GONE);
				no_items.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mGridView.setVisibility(View.GONE);
			data_layout.setVisibility(View.GONE);
			no_items.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with connect() in onCreate.
		if (mRenlavelClient != null) {
			mRenlavelClient.disconnect();
		}
		super.onDestroy();
	}

	@Override
	public void onConnectionSuspended(int arg0) {
		closeProgressbar();
		mGridView.setVisibility(View.GONE);
		data_layout.setVisibility(View.GONE);
		no_items.setVisibility(View.VISIBLE);
	}
}
