package com.renlavel.android.gms.games.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavel.android.gms.common.ConnectionResult;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.ResultCallback;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.multiplayer.Invitation;
import com.renlavel.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.renlavel.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;
import com.renlavel.android.gms.games.ui.adapters.DummyAdapter;
import com.renlavel.localization.TextConstants;

/**
 * The inbox (VIEW_INVITATIONS): invitations, then the my-turn, their-turn and completed
 * turn-based matches, shown by DummyAdapter. Accepting a turn-based invitation or asking for a
 * rematch hands the match back under "turn_based_match"; accepting a real-time invitation hands
 * the Invitation back under "invitation", for the game to join the room.
 */
public class VClientInboxActivity extends VClientBaseActvity implements
        RenlavelClient.ConnectionCallbacks, RenlavelClient.OnConnectionFailedListener {

    private RenlavelClient mRenlavelClient = null;
    private GridViewWithHeaderAndFooter mGridView = null;
    private DummyAdapter mAdapter = null;
    private RelativeLayout no_items = null;
    private TextView no_items_text = null;
    private RelativeLayout progressloading = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_vg_act_layout_inbox);
        initActionbar(TextConstants.M_Inbox_Screen_INBOX, this);

        no_items = (RelativeLayout) findViewById(R.id.n_vg_no_data_layout);
        no_items_text = (TextView) findViewById(R.id.n_vg_no_data_text);
        progressloading = (RelativeLayout) findViewById(R.id.progressloading_layout);
        mGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.n_vg_inbox_grid);
        mGridView.setNumColumns(1);

        progressloading.setVisibility(View.VISIBLE);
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
        progressloading.setVisibility(View.VISIBLE);
        // turn statuses 1 my turn, 2 their turn, 3 completed; the invitations come with them
        Games.TurnBasedMultiplayer.loadInboxData(mRenlavelClient, new int[]{1, 2, 3}).setResultCallback(new ResultCallback<TurnBasedMultiplayer.LoadMatchesResult>() {
            @Override
            public void onResult(TurnBasedMultiplayer.LoadMatchesResult result) {
                progressloading.setVisibility(View.GONE);
                try {
                    if (result != null && result.getStatus() != null && result.getStatus().getStatusCode() == 0 && result.getMatches() != null) {
                        mAdapter = new DummyAdapter(VClientInboxActivity.this, null, result.getMatches());
                        mGridView.setAdapter(mAdapter);
                        mGridView.setVisibility(View.VISIBLE);
                        no_items.setVisibility(View.GONE);
                    } else {
                        showNoData(result != null && result.getStatus() != null && result.getStatus().getStatusCode() == 0
                                ? TextConstants.M_Inbox_Screen_NO_DATA_TRY_AGAIN : TextConstants.M_Inbox_Screen_NO_DATA_SOMETHING_WRONG);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showNoData(TextConstants.M_Inbox_Screen_NO_DATA_SOMETHING_WRONG);
                }
            }
        });
    }

    private void showNoData(String text) {
        progressloading.setVisibility(View.GONE);
        mGridView.setVisibility(View.GONE);
        no_items_text.setText(text);
        no_items.setVisibility(View.VISIBLE);
    }

    /**
     * DummyAdapter's buttons: "accept" and "ignore" for an invitation, "rematch" for a match.
     * Invitation type 1 is turn-based, 0 a real-time room and 2 an endless room.
     */
    public void handleClickEvents(String action, Invitation invitation, TurnBasedMatch match) {
        try {
            if (action.equalsIgnoreCase("accept") && invitation != null) {
                if (invitation.getInvitationType() == 1) {
                    progressloading.setVisibility(View.VISIBLE);
                    Games.TurnBasedMultiplayer.acceptInvitation(mRenlavelClient, invitation.getInvitationId())
                            .setResultCallback(matchCallback);
                } else {
                    Intent data = new Intent();
                    data.putExtra("invitation", (Parcelable) invitation);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            } else if (action.equalsIgnoreCase("ignore") && invitation != null) {
                if (invitation.getInvitationType() == 1) {
                    Games.TurnBasedMultiplayer.declineInvitation(mRenlavelClient, invitation.getInvitationId());
                } else if (invitation.getInvitationType() == 2) {
                    Games.RealTimeMultiplayer.declineEndlessRoomInvitation(mRenlavelClient, invitation.getInvitationId());
                } else {
                    Games.RealTimeMultiplayer.declineInvitation(mRenlavelClient, invitation.getInvitationId());
                }
                // the adapter has already dropped the row
                mAdapter.notifyDataSetChanged();
            } else if (action.equalsIgnoreCase("rematch") && match != null) {
                progressloading.setVisibility(View.VISIBLE);
                Games.TurnBasedMultiplayer.rematch(mRenlavelClient, match.getMatchId()).setResultCallback(matchCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The accepted or rematched match goes back to the caller.
     */
    private final ResultCallback<TurnBasedMultiplayer.InitiateMatchResult> matchCallback = new ResultCallback<TurnBasedMultiplayer.InitiateMatchResult>() {
        @Override
        public void onResult(TurnBasedMultiplayer.InitiateMatchResult result) {
            progressloading.setVisibility(View.GONE);
            if (result != null && result.getStatus() != null && result.getStatus().getStatusCode() == 0 && result.getMatch() != null) {
                Intent data = new Intent();
                data.putExtra("turn_based_match", (Parcelable) result.getMatch());
                setResult(Activity.RESULT_OK, data);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), TextConstants.M_Inbox_Screen_NO_DATA_SOMETHING_WRONG, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        showNoData(TextConstants.M_Inbox_Screen_NO_DATA_SOMETHING_WRONG);
    }

    @Override
    protected void onDestroy() {
        if (mRenlavelClient != null) {
            mRenlavelClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onConnectionSuspended(int i) {
        progressloading.setVisibility(View.GONE);
    }
}
