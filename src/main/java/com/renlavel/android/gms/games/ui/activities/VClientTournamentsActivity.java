/*
 * Shows the game's tournaments and turns the player's choice into a result for the calling
 * activity. onConnected puts the current player on the profile image and calls loadTournaments,
 * whose callback hands the TournamentBuffer to a TournamentsListAdapter. The public methods
 * sendPlayResult, sendClaimResult, openCouponRedeemAct and openTournScoresActivity carry out a
 * picked action. The coupon and scores screens are started for a result, and onActivityResult
 * turns an OK answer into this screen's own result. Every path that finishes the screen sets
 * RESULT_OK first.
 */
package com.renlavel.android.gms.games.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavel.android.gms.common.ConnectionResult;
import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.ResultCallback;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.Player;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.tournament.Tournament;
import com.renlavel.android.gms.games.tournament.TournamentBuffer;
import com.renlavel.android.gms.games.tournament.Tournaments;
import com.renlavel.android.gms.games.ui.VImageViewRounded;
import com.renlavel.android.gms.games.ui.adapters.TournamentsListAdapter;
import com.renlavel.localization.TextConstants;

/**
 * The game's tournaments, one TournamentsListAdapter row each with a Play / Claim / View button.
 * What the player picks goes back to the caller as RESULT_OK with Id, Action (0 play, 1 reward
 * claim, 2 coupon claim) and, for a claim, Reward, for a coupon its code (key); a tournament's
 * score screen may answer the same way, and its answer is passed up.
 */
public class VClientTournamentsActivity extends VClientBaseActvity implements
        RenlavelClient.ConnectionCallbacks, RenlavelClient.OnConnectionFailedListener {

    /**
     * The two request codes let onActivityResult tell which child screen answered.
     */
    private static final int REQUEST_SCORES = 1111;
    private static final int REQUEST_COUPON = 2222;
    private RenlavelClient mRenlavelClient = null;
    private TournamentsListAdapter mAdapter = null;
    private GridViewWithHeaderAndFooter mGridView = null;
    private RelativeLayout no_items = null;
    private RelativeLayout progressloading = null;
    private VImageViewRounded viewMyProfile = null;
    /**
     * Set when the coupon screen opens and read when it returns, because that screen's answer
     * carries only the code. It holds the tournament most recently opened.
     */
    private String couponTournamentId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_vg_act_layout_tournaments);
        initActionbar(TextConstants.M_TOURNAMENTS_Screen_HEADING, this);

        no_items = (RelativeLayout) findViewById(R.id.n_vg_no_data_layout);
        ((TextView) findViewById(R.id.n_vg_no_data_tour_text)).setText(TextConstants.M_ALL_FEEDS_Screen_NO_DATA_AVAILABLE);
        progressloading = (RelativeLayout) findViewById(R.id.progressloading_layout);
        mGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.n_vg_id_tournaments_grid);
        mGridView.setNumColumns(1);

        ImageView people_search = (ImageView) findViewById(R.id.people_search_tourn);
        people_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getApplicationContext(), VClientSearchActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The Player tag is set in onConnected. Until then the tag is null and a tap does nothing.
        viewMyProfile = (VImageViewRounded) findViewById(R.id.viewmyprofile_tourn);
        viewMyProfile.setBorderColor(Color.WHITE);
        viewMyProfile.setBorderWidth(7);
        viewMyProfile.setShadowRadius(5f);
        viewMyProfile.setShadowColor(Color.BLACK);
        viewMyProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Player myPlayer = (Player) v.getTag();
                if (myPlayer != null) {
                    Intent intent = new Intent(getApplicationContext(), VClientMyProfileScreenActivity.class);
                    intent.putExtra("playerdata", myPlayer);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

        showProgressBar();
        mRenlavelClient = new RenlavelClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .build();
        mRenlavelClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        try {
            Player currentPlayer = Games.Players.getCurrentPlayer(mRenlavelClient);
            // The tag carries the Player to the click listener. If fetching the player or loading
            // its image throws, the error is logged and the tournaments still load.
            viewMyProfile.setTag(currentPlayer);
            VGameUtils.loadImages(currentPlayer.getIconImageUrl(), viewMyProfile, getApplicationContext(), R.drawable.user_default_icon);
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadTournaments();
    }

    private void loadTournaments() {
        // Shows the spinner again, because this method is also used to reload the list after a
        // failed claim.
        showProgressBar();
        Games.Tournaments.loadTournaments(mRenlavelClient).setResultCallback(new ResultCallback<Tournaments.LoadTournamentsResult>() {
            @Override
            public void onResult(Tournaments.LoadTournamentsResult result) {
                closeProgressbar();
                try {
                    // A non-empty buffer is required as well as status 0. Anything else, including
                    // zero tournaments, shows the no-data layout.
                    if (result != null && result.getStatus() != null && result.getStatus().getStatusCode() == 0
                            && result.getTournaments() != null && result.getTournaments().getCount() > 0) {
                        TournamentBuffer tournaments = result.getTournaments();
                        mAdapter = new TournamentsListAdapter(VClientTournamentsActivity.this, tournaments, mRenlavelClient);
                        mGridView.setAdapter(mAdapter);
                        mGridView.setVisibility(View.VISIBLE);
                        no_items.setVisibility(View.GONE);
                    } else {
                        mGridView.setVisibility(View.GONE);
                        no_items.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Play: hands the tournament to the game (Action 0).
     */
    public void sendPlayResult(int action, String tournamentId) {
        // The action value comes from the caller, and finish() returns straight to the activity
        // that started this screen.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("Action", action);
        returnIntent.putExtra("Id", tournamentId);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Claim: marks the reward claimed on the server, then hands it to the game (Action 1) with
     * the value the server confirms. On failure the list is reloaded, which also restores the
     * row's button.
     */
    public void sendClaimResult(final int action, final String tournamentId, final long reward) {
        // Nothing is returned until the server answers, and the screen stays open while it waits.
        Games.Tournaments.claimReward(mRenlavelClient, tournamentId).setResultCallback(new ResultCallback<Tournaments.TournamentResult>() {
            @Override
            public void onResult(Tournaments.TournamentResult result) {
                if (result != null && result.getStatus() != null && result.getStatus().getStatusCode() == 0) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("Action", action);
                    returnIntent.putExtra("Id", tournamentId);
                    // The server's reward value wins when present. For example, if 50 was passed
                    // in and the server confirms 80, Reward is 80; with no server reward, Reward
                    // is 50.
                    returnIntent.putExtra("Reward", result.getReward() != null ? result.getReward().rewardValue() : reward);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                } else {
                    // On failure the player sees a short toast and the whole list is reloaded from
                    // the server.
                    Toast.makeText(getApplicationContext(), TextConstants.M_TOURNAMENTS_Screen_JOIN_FAILED, Toast.LENGTH_SHORT).show();
                    loadTournaments();
                }
            }
        });
    }

    public void openCouponRedeemAct(Tournament mtournament) {
        try {
            // Stored before the coupon screen starts, so onActivityResult can send this
            // tournament's id with the code.
            couponTournamentId = mtournament.getTournamentId();
            Intent intent = new Intent(this, VClientCouponRedeemWebView.class);
            // The reward's claim URL goes to the coupon screen as CONTENT_URL. Any exception here,
            // such as a missing reward, is logged and nothing opens.
            intent.putExtra("CONTENT_URL", mtournament.getReward().rewardClaimUrl());
            startActivityForResult(intent, REQUEST_COUPON);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openTournScoresActivity(Tournament mtournament) {
        try {
            Intent intent = new Intent(this, VClientTournamentScoresActivity.class);
            // The scores screen is given only the tournament id, under "tournamentid".
            intent.putExtra("tournamentid", mtournament.getTournamentId());
            startActivityForResult(intent, REQUEST_SCORES);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child screen leaves this one open without setting a result.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_COUPON) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("Action", 2);
            returnIntent.putExtra("Id", couponTournamentId);
            // If the coupon screen returns no data, key is sent as "".
            returnIntent.putExtra("key", data != null ? data.getStringExtra("key") : "");
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        } else if (requestCode == REQUEST_SCORES && data != null) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    private void showProgressBar() {
        try {
            progressloading.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeProgressbar() {
        try {
            progressloading.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        closeProgressbar();
        // The grid is not hidden here; the no-data layout is only made visible.
        no_items.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only the spinner is hidden; the list and no-data layout keep their state.
        closeProgressbar();
    }

    @Override
    protected void onDestroy() {
        if (mRenlavelClient != null) {
            mRenlavelClient.disconnect();
        }
        super.onDestroy();
    }
}
