/*
 * Shows one tournament's details and its top scores in a single-column grid, and lets the player
 * join, play or claim the reward, reporting the chosen action back to the caller through
 * setResult. onCreate reads the tournament id, builds the views and an empty adapter, shows the
 * spinner and connects the client. onConnected then loads up to 20 scores, and its callback
 * refills allRankers and calls showLeaderboardsUI, which inflates a fresh header, wires its join
 * button and fills it via processHeaderData. The currTournament, allRankers and friendsList fields
 * are shared across these steps and are also mutated by the join and add/remove-friend callbacks.
 */
package com.renlavel.android.gms.games.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.textView.MCustomTextView;
import com.renlavel.android.gms.common.ConnectionResult;
import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.ResultCallback;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.Player;
import com.renlavel.android.gms.games.Players;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.tournament.Tournament;
import com.renlavel.android.gms.games.tournament.TournamentScore;
import com.renlavel.android.gms.games.tournament.TournamentScoreBuffer;
import com.renlavel.android.gms.games.tournament.Tournaments;
import com.renlavel.android.gms.games.ui.VImageViewRounded;
import com.renlavel.android.gms.games.ui.adapters.ExpandableTextView;
import com.renlavel.android.gms.games.ui.adapters.TournamentDetailsAdapter;
import com.renlavel.localization.TextConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The activity is its own connection and failure listener, so onConnected and onConnectionFailed
 * are driven by the client built at the end of onCreate.
 */
public class VClientTournamentScoresActivity extends VClientBaseActvity implements RenlavelClient.ConnectionCallbacks, RenlavelClient.OnConnectionFailedListener {
    /**
     * Passed to startActivityForResult for the coupon screen and matched again in
     * onActivityResult, so both sides must use this same value.
     */
    private static int REQUEST_CODE = 2222;
    /**
     * Taken from the "tournamentid" extra and stays null when the intent has no extras; it is the
     * id sent with the score request in onConnected.
     */
    private String sTournamentId;
    /**
     * Filled from the score result; read by the header, the join click handler and
     * onActivityResult, and updated in place after a successful join.
     */
    private Tournament currTournament;
    private TournamentDetailsAdapter mAdapter;
    private GridViewWithHeaderAndFooter mGridView;
    /**
     * Column count for the grid, reset to 1 on every onCreate so the list is always one row per
     * score.
     */
    private int nunmberOfRows = 1;
    private RenlavelClient mRenlavelClient = null;
    private TextView title = null;
    private View headerView = null;
    private RelativeLayout no_items = null;
    private MCustomTextView n_vg_no_data_layout_text = null;
    private RelativeLayout progressloading = null;
    private VImageViewRounded viewMyProfile = null;
    private ImageView people_search = null;
    private LinearLayout noScoresLayout = null;

    private ArrayList<TournamentScore> topRankers = new ArrayList<>();
    /**
     * The same list object is handed to the adapter at construction and refilled in place on each
     * load, then passed again through refreshList.
     */
    private ArrayList<TournamentScore> allRankers = new ArrayList<>();
    /**
     * Still empty when the adapter is constructed; the adapter only receives the real id later
     * through refreshList.
     */
    String playerId = "";
    /**
     * Shared with the adapter and kept current by onCreate and by addorRemoveFriend, which
     * re-sends it via updateFriendsList after every change.
     */
    ArrayList<String> friendsList = new ArrayList<>();

    ImageView tournamentIcon = null;
    TextView tournamentName = null;
    TextView tournamentExpDate = null;
    TextView tournamentSDesc = null;
    TextView tournamentJoin = null;
    LinearLayout prizesMainLayout = null;
    LinearLayout prizesLayout = null;
    ExpandableTextView expTextView = null;
    /**
     * Remembers the last header added to the grid so showLeaderboardsUI can remove it before
     * adding a new one, keeping only one header on screen.
     */
    View gridViewHeader = null;
    LinearLayout claimprogress = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nunmberOfRows = 1;
        setContentView(R.layout.n_vg_act_layout_tournament_topscores);

        // Only the "tournamentid" extra is read; any other extras are ignored.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            sTournamentId = bundle.getString("tournamentid");
        }

        no_items = (RelativeLayout) findViewById(R.id.n_vg_no_data_layout);
        n_vg_no_data_layout_text = (MCustomTextView) findViewById(R.id.n_vg_no_data_layout_text);
        // This placeholder is what the screen shows when loading fails or the tournament has no
        // data at all.
        n_vg_no_data_layout_text.setText(TextConstants.M_ALL_FEEDS_Screen_NO_DATA_AVAILABLE);

        progressloading = (RelativeLayout) findViewById(R.id.progressloading_layout);

        initActionbar(TextConstants.M_ALL_FEEDS_Screen_TOURNAMENTS_HEADING, this);

        mGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.n_vg_id_tournaments_topscores);

        LinearLayout topHeader = (LinearLayout) findViewById(R.id.vg_id_layout_leadertopheader);

        // Created before any data arrives, so the grid starts empty until the score callback
        // refreshes it.
        mAdapter = new TournamentDetailsAdapter(this, allRankers,friendsList,playerId);

        mGridView.setNumColumns(nunmberOfRows);

        viewMyProfile = (VImageViewRounded) findViewById(R.id.viewmyprofile);
        viewMyProfile.setBorderColor(Color.WHITE);
        viewMyProfile.setBorderWidth(7);
        viewMyProfile.setShadowRadius(5f);
        viewMyProfile.setShadowColor(Color.BLACK);
        final Player currentPlayer  = Games.Players.getCurrentPlayer(mRenlavelClient);
        try {
            // A load failure is caught here so the rest of onCreate still runs; the default user
            // icon is passed as the fallback image.
            VGameUtils.loadImages(currentPlayer.getIconImageUrl(), viewMyProfile, getApplicationContext(), R.drawable.user_default_icon);
        } catch (Exception e) {
            e.printStackTrace();
        }

        people_search = (ImageView) findViewById(R.id.people_search_ach);
        people_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(VClientTournamentScoresActivity.this.getApplicationContext(), VClientSearchActivity.class);
                    // The intent is started from the application context, which on Android
                    // requires the new-task flag.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The player is stored as the view tag so the click listener can read it back without
        // holding its own reference.
        viewMyProfile.setTag(currentPlayer);
        viewMyProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Player myPlayer = (Player) v.getTag();
                // A null tag means no player was available, and the click then does nothing.
                if (myPlayer != null) {
                    openProfileActivity(myPlayer);
                }
            }
        });
        try {
            // The spinner stays up until the score callback or onConnectionFailed hides it.
            showProgressBar();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The client is built with this activity as both callback listeners, so the connection
        // outcome arrives in onConnected or onConnectionFailed.
        mRenlavelClient = new RenlavelClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .build();

        // The scores are not requested here; the request waits for onConnected.
        mRenlavelClient.connect();

        playerId = Games.Players.getCurrentPlayerId(mRenlavelClient);
        ArrayList<String> list1 =  Games.Players.getFriendsList(mRenlavelClient, playerId);
        // The list is cleared and refilled rather than replaced, so the field keeps pointing at
        // the same object that was given to the adapter.
        friendsList.clear();
        friendsList.addAll(list1);


    }

    /**
     * Shows the row's spinner in place of its friend button, then sends an add or remove request
     * chosen by addorremove (compared ignoring case); each callback restores the button and, on
     * success, flips its label, updates friendsList, notifies the adapter and shows a toast.
     */
    public void addorRemoveFriend(final Player clickedPlayer, final View childView1, final String addorremove) {
        if(childView1 != null) {
            try {
                final LinearLayout progresslayout = (LinearLayout) childView1.findViewById(R.id.itemProgressbar);
                final TextView addfrnd = (TextView) childView1.findViewById(R.id.add_friend);
                progresslayout.setVisibility(View.VISIBLE);
                addfrnd.setVisibility(View.GONE);

                if (addorremove.equalsIgnoreCase("add")) {
                    Games.Players.addPlayers(mRenlavelClient, clickedPlayer.getPlayerId()).setResultCallback(new ResultCallback<Players.AddRemovePlayersResult>() {
                        @Override
                        public void onResult(Players.AddRemovePlayersResult addRemovePlayersResult) {
                            progresslayout.setVisibility(View.GONE);
                            addfrnd.setVisibility(View.VISIBLE);
                            // A status code of 0 is treated as success; any other code, or a null
                            // result, only shows the failure toast.
                            if (addRemovePlayersResult != null && addRemovePlayersResult.getStatus().getStatusCode() == 0) {
                                String clickedplayerid = addRemovePlayersResult.getPlayerId();
                                // A success result with a null or empty player id leaves the label
                                // and list unchanged and shows no toast.
                                if (clickedplayerid != null && !clickedplayerid.equalsIgnoreCase("")) {
                                    addfrnd.setText(TextConstants.M_PROFILE_REMOVE_FRIEND);
                                    friendsList.add(clickedplayerid);
                                    mAdapter.updateFriendsList(friendsList);
                                    Toast.makeText(getApplicationContext(), TextConstants.M_PROFILE_ADD_FRIEND_SUCCESS, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), TextConstants.M_PROFILE_ADD_FRIEND_FAIL, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } else if (addorremove.equalsIgnoreCase("remove")) {
                    Games.Players.removePlayers(mRenlavelClient, clickedPlayer.getPlayerId()).setResultCallback(new ResultCallback<Players.AddRemovePlayersResult>() {
                        @Override
                        public void onResult(Players.AddRemovePlayersResult addRemovePlayersResult) {
                            progresslayout.setVisibility(View.GONE);
                            addfrnd.setVisibility(View.VISIBLE);
                            if (addRemovePlayersResult != null && addRemovePlayersResult.getStatus().getStatusCode() == 0) {
                                String clickedplayerid = addRemovePlayersResult.getPlayerId();
                                if (clickedplayerid != null && !clickedplayerid.equalsIgnoreCase("")) {
                                    addfrnd.setText(TextConstants.M_PROFILE_ADD_FRIEND);
                                    // Removes only the first matching id from the list.
                                    friendsList.remove(clickedplayerid);
                                    mAdapter.updateFriendsList(friendsList);
                                    Toast.makeText(getApplicationContext(), TextConstants.M_PROFILE_REMOVE_FRIEND_SUCCESS, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), TextConstants.M_PROFILE_REMOVE_FRIEND_FAIL, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Guarded against a null layout so it can be called at any point of the lifecycle.
     */
    private void showProgressBar() {
        try {
            if (progressloading != null) {
                progressloading.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when every score-load result has been handled and on connection failure, so the
     * spinner never stays up after a response.
     */
    private void closeProgressbar() {
        try {
            if (progressloading != null) {
                progressloading.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        try {
            // Asks for at most 20 scores of the tournament named by sTournamentId; the callback
            // decides between the list, header only, or the no-data placeholder.
            Games.Tournaments.loadTournamentScore(mRenlavelClient, sTournamentId, 20).setResultCallback(new ResultCallback<Tournaments.TournamentScoreResult>() {
                @Override
                public void onResult(Tournaments.TournamentScoreResult tournamentScoreResult) {
                    if (tournamentScoreResult != null && tournamentScoreResult.getStatus() != null && tournamentScoreResult.getStatus().getStatusCode() == 0) {
                        TournamentScoreBuffer topRankersList = tournamentScoreResult.getTournamentScore();
                        currTournament = tournamentScoreResult.getTournament();
                        // With scores, the list is rebuilt and the header drawn before
                        // refreshList; with no scores but a known tournament, only the header is
                        // drawn; with neither, the grid is hidden and the no-data placeholder
                        // shown.
                        if (topRankersList != null && topRankersList.getCount() > 0) {
                            no_items.setVisibility(View.GONE);
                            topRankers.clear();
                            allRankers.clear();
                            for (TournamentScore leaderboardScore : topRankersList) {
                                leaderboardScore.getDisplayRank();
                                allRankers.add(leaderboardScore);
                            }
                            // The header is rebuilt first so processHeaderData sees the new
                            // allRankers size when it decides whether to show the no-scores note.
                            showLeaderboardsUI();
                            mAdapter.refreshList(allRankers, friendsList,playerId);
                        } else {
                            // allRankers is not cleared on this path, so the no-scores note
                            // depends on what the list held before.
                            if (currTournament != null) {
                                showLeaderboardsUI();
                            } else {
                                mGridView.setVisibility(View.GONE);
                                no_items.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        mGridView.setVisibility(View.GONE);
                        no_items.setVisibility(View.VISIBLE);
                    }
                    // Runs for every result that reaches the callback, success or failure.
                    closeProgressbar();
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }

    }
    @Override
    protected void onDestroy() {
        // Disconnects before the superclass teardown so no callback arrives after the activity is
        // destroyed.
        if (mRenlavelClient != null) {
            mRenlavelClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only the spinner and placeholder change here; the grid's visibility is left as it was.
        closeProgressbar();
        no_items.setVisibility(View.VISIBLE);
    }

    /**
     * Each call replaces the grid header: removes the previous one, inflates a new layout, sets
     * its labels, wires the join button, adds it, fills it from currTournament, and sets the
     * adapter only the first time.
     */
    private void showLeaderboardsUI(){
        try {
            if (gridViewHeader != null) {
                mGridView.removeHeaderView(gridViewHeader);
            }
            headerView = LayoutInflater.from(this).inflate(R.layout.n_vg_layout_tournament_header, null);
            gridViewHeader = headerView;

            MCustomTextView  tourn_prize_text = (MCustomTextView) headerView.findViewById(R.id.tourn_prizes_header_text);
            tourn_prize_text.setText(TextConstants.M_TOURNAMENTS_Screen_PRIXES);
            MCustomTextView  tourn_desc_text = (MCustomTextView) headerView.findViewById(R.id.tourn_desc);
            tourn_desc_text.setText(TextConstants.M_TOURNAMENTS_Screen_DESCRIPTION);

            MCustomTextView  tourn_scores_text = (MCustomTextView) headerView.findViewById(R.id.tourn_scores_text);
            tourn_scores_text.setText(TextConstants.M_TOURNAMENTS_Screen_TOURN_SCORES);

            MCustomTextView  no_scores_text = (MCustomTextView) headerView.findViewById(R.id.no_scores_available);
            no_scores_text.setText(TextConstants.M_TOURNAMENTS_Screen_NO_SCORES);

            tournamentIcon = (ImageView) headerView.findViewById(R.id.n_vg_id_trnmtIcon);
            tournamentName = (TextView) headerView.findViewById(R.id.n_vg_id_trnmtName);
            tournamentExpDate = (TextView) headerView.findViewById(R.id.n_vg_id_trnmtExpiryDate);
            tournamentSDesc = (TextView) headerView.findViewById(R.id.n_vg_id_trnmtShortDesc);
            tournamentJoin = (TextView) headerView.findViewById(R.id.n_vg_id_join);

            expTextView = (ExpandableTextView)headerView.findViewById(R.id.expand_text_view);
            noScoresLayout = (LinearLayout)headerView.findViewById(R.id.n_vg_id_no_score);
            prizesMainLayout = (LinearLayout) headerView.findViewById(R.id.n_vg_id_prizes_layout);
            prizesLayout = (LinearLayout) headerView.findViewById(R.id.n_vg_id_prizes);
            claimprogress  = (LinearLayout) headerView.findViewById(R.id.n_vg_itemProgressbar);
            // Click handling follows state and join status: state 1 and not joined sends a join
            // request; state 1 and joined returns a play result; state 0 and joined with an
            // unclaimed reward claims it; a claimed reward or any other case shows a toast.
            tournamentJoin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(currTournament != null) {
                        if (currTournament.getState() == 1) {
                            if (currTournament.getJoinStatus() != 1) {
                                // The spinner covers the join request and is hidden again whenever
                                // the callback runs.
                                claimprogress.setVisibility(View.VISIBLE);
                                Games.Tournaments.join(mRenlavelClient, currTournament.getTournamentId()).setResultCallback(new ResultCallback<Tournaments.TournamentResult>() {
                                    @Override
                                    public void onResult(Tournaments.TournamentResult tournamentResult) {
                                        claimprogress.setVisibility(View.GONE);
                                        if(tournamentResult != null && tournamentResult.getStatus() != null) {
                                            if (tournamentResult.getStatus().getStatusCode() == 0) {
                                                Toast.makeText(getApplicationContext(), TextConstants.M_TOURNAMENTS_Screen_JOIN_SUCCESS, Toast.LENGTH_SHORT).show();
                                                // Marking the tournament as joined makes the next
                                                // click take the play path instead of joining again.
                                                currTournament.setJoinStatus(1);
                                                tournamentJoin.setText("Play");
                                            } else {
                                                Toast.makeText(getApplicationContext(), TextConstants.M_TOURNAMENTS_Screen_JOIN_FAILED, Toast.LENGTH_SHORT).show();
                                            }
                                        }else{
                                            Toast.makeText(getApplicationContext(), TextConstants.M_TOURNAMENTS_Screen_JOIN_FAILED, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }else{
                                sendPlayIntent(currTournament);
                            }
                        }else if (currTournament.getState() == 0){
                            // Only "currency" and "coupon" reward types lead anywhere; any other
                            // type does nothing on click.
                            if(currTournament.getJoinStatus()==1 && currTournament.getReward()!=null && !currTournament.getReward().isRewardClaimed()){
                                if(currTournament.getReward() != null && (currTournament.getReward().rewardType()).equals("currency")) {
                                    sendClaimIntent(currTournament);
                                }else if ((currTournament.getReward()) != null && (currTournament.getReward().rewardType()).equals("coupon")) {
                                    openCouponRedeemAct(currTournament);
                                }
                            }else if(currTournament.getJoinStatus()==1 && currTournament.getReward()!= null && currTournament.getReward().isRewardClaimed()){
                                Toast.makeText(getApplicationContext(), TextConstants.M_TOURNAMENTS_Screen_REWARD_CLAIMED, Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(getApplicationContext(), TextConstants.M_TOURNAMENTS_Screen_TOURN_EXPIRED, Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(getApplicationContext(), TextConstants.M_TOURNAMENTS_Screen_TOURN_EXPIRED, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            // The header is added before processHeaderData fills it, so the texts are set on views
            // already in the grid.
            mGridView.addHeaderView(headerView);
            processHeaderData();
            if (mGridView.getAdapter() == null) {
                mGridView.setAdapter(mAdapter);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns Action 0 with the tournament Id as RESULT_OK and closes the screen; a null
     * tournament leaves the screen open with no result set.
     */
    private void sendPlayIntent(Tournament currTournament) {
        try {
            Intent returnIntent = new Intent(); //creates an empty intent
            if (currTournament != null) {
                returnIntent.putExtra("Action", 0);
                returnIntent.putExtra("Id", currTournament.getTournamentId());
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens the coupon web view on the reward's claim URL; its outcome comes back in
     * onActivityResult under REQUEST_CODE.
     */
    public void openCouponRedeemAct(Tournament mtournament){
        try {
            Intent intent = new Intent(this, VClientCouponRedeemWebView.class);
            intent.putExtra("CONTENT_URL", mtournament.getReward().rewardClaimUrl());
            startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A redeemed coupon ends this screen with RESULT_OK, Action 2, the tournament Id and the coupon code (key).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled coupon screen, or one that returns without a loaded tournament, leaves this
        // screen open.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && currTournament != null) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("Action", 2);
            returnIntent.putExtra("Id", currTournament.getTournamentId());
            // A missing result intent yields an empty key rather than null.
            returnIntent.putExtra("key", data != null ? data.getStringExtra("key") : "");
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }

    /**
     * Returns Action 1 with the tournament Id and the reward value as RESULT_OK, then closes the
     * screen, for the caller to credit the currency.
     */
    private void sendClaimIntent(Tournament currTournament) {
        try {
            Intent returnIntent = new Intent(); //creates an empty intent
            if (currTournament != null) {
                returnIntent.putExtra("Action", 1);
                returnIntent.putExtra("Id", currTournament.getTournamentId());
                returnIntent.putExtra("Reward", currTournament.getReward().rewardValue());
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Copies the current tournament into the freshly inflated header: each text view is shown only
     * when its text is non-empty, then the button label, prize rows and icon are set. Because all
     * of this sits in one try, a null name or description throws and leaves the later header
     * fields as inflated.
     */
    private void processHeaderData(){
        try {
            if(currTournament != null) {
                if (!currTournament.getTournamentName().equals("")) {
                    tournamentName.setVisibility(View.VISIBLE);
                    tournamentName.setText(currTournament.getTournamentName());
                } else {
                    tournamentName.setVisibility(View.GONE);
                }
                if (!currTournament.getShortDescription().equals("")) {
                    tournamentSDesc.setVisibility(View.VISIBLE);
                    tournamentSDesc.setText(currTournament.getShortDescription());
                } else {
                    tournamentSDesc.setVisibility(View.GONE);
                }
                // The expiry timestamp is turned into a day-month-year string by
                // getDateCurrentTimeZone, which returns "" on failure and so hides the line.
                String expDate = getDateCurrentTimeZone(currTournament.getExpiryDate());
                if (!expDate.equals("") && expDate != null) {
                    tournamentExpDate.setVisibility(View.VISIBLE);
                    tournamentExpDate.setText(TextConstants.M_TOURNAMENTS_Screen_TOURN_ENDS_IN + " : " + expDate);
                } else {
                    tournamentExpDate.setVisibility(View.GONE);
                }
                if (!currTournament.getLongDescription().equals("")) {
                    expTextView.setVisibility(View.VISIBLE);
                    expTextView.setText(currTournament.getLongDescription());
                } else {
                    expTextView.setVisibility(View.GONE);
                }
                // These labels mirror the branches of the join click handler in
                // showLeaderboardsUI; a change to one set of conditions needs the same change in
                // the other.
                if (currTournament != null && currTournament.getState() == 1) {
                    if (currTournament.getJoinStatus() == 1) {
                        tournamentJoin.setText(TextConstants.M_TOURNAMENTS_Screen_TEXT_PLAY);
                    } else {
                        tournamentJoin.setText(TextConstants.M_TOURNAMENTS_Screen_TEXT_JOIN);
                    }
                } else {
                    if (currTournament != null && currTournament.getState() == 0) {
                        if(currTournament.getJoinStatus()==1 &&(currTournament.getReward()!=null && !currTournament.getReward().isRewardClaimed())){
                            tournamentJoin.setText(TextConstants.M_TOURNAMENTS_Screen_TEXT_CLAIM);
                        }else if(currTournament.getJoinStatus()==1 &&(currTournament.getReward()!=null && currTournament.getReward().isRewardClaimed())){
                            tournamentJoin.setText(TextConstants.M_TOURNAMENTS_Screen_TEXT_CLAIMED);
                        }else {
                            tournamentJoin.setText(TextConstants.M_TOURNAMENTS_Screen_TEXT_EXPIRED);
                        }
                    } else {
                        tournamentJoin.setText(TextConstants.M_TOURNAMENTS_Screen_TEXT_EXPIRED);
                    }
                }
                // Each prize string becomes its own white, centred row in prizesLayout; the header
                // is re-inflated on every load, so rows are never appended to the rows of an
                // earlier load.
                ArrayList<String> prizes = currTournament.getPrizes();
                if (prizes != null && prizes.size() > 0) {
                    prizesMainLayout.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    for (int i = 0; i < prizes.size(); i++) {
                        LinearLayout prizeLayout = new LinearLayout(getApplicationContext());
                        LinearLayout.LayoutParams prizeparams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Margins go through pxTodp, so for example 8 at density 2.0 becomes 16
                        // pixels on each side.
                        prizeparams.setMargins(pxTodp(8), pxTodp(2), pxTodp(8), pxTodp(2));
                        prizeLayout.setBackgroundColor(getResources().getColor(R.color.txt_color_white));
                        prizeLayout.setGravity(Gravity.CENTER);
                        TextView prize = new TextView(getApplicationContext());
                        prize.setText(prizes.get(i));
                        lparams.gravity = Gravity.CENTER;

                        prize.setTextSize(16f);
                        prize.setPadding(0, pxTodp(3), 0, pxTodp(3));
                        prize.setTextColor(getResources().getColor(R.color.activity_bg_transparent_bluew));
                        prizeLayout.addView(prize);
                        prizesLayout.addView(prizeLayout, prizeparams);
                    }
                } else {
                    prizesMainLayout.setVisibility(View.GONE);
                }
                try{
                    VGameUtils.loadImages(currTournament.getIconImageUrl(), tournamentIcon, getApplicationContext());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // The no-scores note is evaluated even when currTournament is null, and appears
            // whenever allRankers is empty.
            if (allRankers != null && allRankers.size() <= 0)
                noScoresLayout.setVisibility(View.VISIBLE);
            else
                noScoresLayout.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Formats a millisecond timestamp as day, short month name and four-digit year in the device's
     * default time zone and locale; any exception is logged and an empty string returned.
     */
    public String getDateCurrentTimeZone(long timestamp) {
        try{
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp);
            return sdf.format(calendar.getTime());
        }catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends the current player's own profile to the my-profile screen and any other player to the
     * user-profile screen, comparing by player id; a null current or clicked player takes the
     * second path.
     */
    public void openProfileActivity(Player clickedPlayer){
        try {
            Player currentplayer = Games.Players.getCurrentPlayer(mRenlavelClient);
            if (currentplayer != null && clickedPlayer != null && (currentplayer.getPlayerId()).equals(clickedPlayer.getPlayerId())) {
                Intent intent = new Intent(getApplicationContext(), VClientMyProfileScreenActivity.class);
                intent.putExtra("playerdata", currentplayer);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getApplicationContext(), VClientUserProfileScreenActivity.class);
                intent.putExtra("playerdata", clickedPlayer);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Multiplies the given value by the display density and rounds, e.g. 3 at density 1.5 gives
     * 4.5, rounded to 5; if reading resources fails, the value is returned truncated to an int.
     */
    public int pxTodp(float dps){
        int pixel = 0;
        try{
            Resources r = getResources();
            pixel = Math.round((dps * r.getDisplayMetrics().density));
        }catch (Exception e){
            pixel = (int) dps;
            e.printStackTrace();
        }
        return pixel;
    }
}
