/*
 * Loads players once the client connects and filters them locally as the user types. onConnected
 * first copies the current player's friend ids into friendsList, then loads the players into
 * allPlayers. Every text change, and the load's own callback, goes through onChange, which builds
 * a new SearchAdapter from the matches. handleItemClickEvents adds or removes a friend on the
 * server and keeps friendsList in step. A failed or suspended connection hides the spinner and
 * shows the no-players layout.
 */
package com.renlavel.android.gms.games.ui.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlavel.android.gms.common.ConnectionResult;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.ResultCallback;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.Player;
import com.renlavel.android.gms.games.PlayerBuffer;
import com.renlavel.android.gms.games.Players;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.ui.adapters.SearchAdapter;
import com.renlavel.localization.TextConstants;

import java.util.ArrayList;

/**
 * Player search: the players the library can load (the invitable players) whose name holds the
 * typed text, in a grid of SearchAdapter cells with an add/remove-friend button each. A tap on a
 * cell opens that player's profile (SearchAdapter does it).
 */
public class VClientSearchActivity extends VClientBaseActvity implements
        RenlavelClient.ConnectionCallbacks, RenlavelClient.OnConnectionFailedListener,
        VClientUserFriendsManagerActivity.OnTextChnagedListener {

    private RenlavelClient mRenlavelClient = null;
    private SearchAdapter mAdapter = null;
    private GridViewWithHeaderAndFooter mGridview = null;
    private RelativeLayout noData = null;
    private RelativeLayout progressLoading = null;
    /**
     * Holds every loaded player. onChange filters this list but never changes it.
     */
    private ArrayList<Player> allPlayers = new ArrayList<Player>();
    /**
     * The last text onChange received. The load callback reapplies it, so text typed before the
     * players arrived still filters them.
     */
    private String currentQuery = "";
    /**
     * The same list object is passed to every SearchAdapter. It is refilled on connection and
     * otherwise changed only by handleItemClickEvents after the server reports success.
     */
    ArrayList<String> friendsList = new ArrayList<String>();
    /**
     * Used as the grid's column count.
     */
    int nunmberOfRows = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_layout_search_activity);
        initActionbar(TextConstants.M_Player_Search_Screen_TEXT_SEARCH, this);

        noData = (RelativeLayout) findViewById(R.id.n_vg_no_data_layout);
        progressLoading = (RelativeLayout) findViewById(R.id.progressloading_layout);
        mGridview = (GridViewWithHeaderAndFooter) findViewById(R.id.n_vg_id_search_list_grid);
        ((TextView) findViewById(R.id.n_vg_no_player_text)).setText(TextConstants.M_Player_Search_Screen_NO_PLAYERS_AVAIL);
        mGridview.setNumColumns(nunmberOfRows);

        EditText inputSearch = (EditText) findViewById(R.id.inputSearch);
        inputSearch.setHint(TextConstants.M_Player_Search_Screen_TEXT_SEARCH);
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit refilters at once, with no delay and no minimum length.
                onChange(s.toString());
            }
        });

        // The spinner stays up until the players callback, a connection failure or a suspension
        // hides it.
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
            // The list is cleared first, so a reconnect replaces it rather than appending. If
            // reading the friends throws, the list stays empty and the player load still runs. In
            // that case handleItemClickEvents treats every player as a non-friend.
            friendsList.clear();
            ArrayList<String> friends = Games.Players.getFriendsList(mRenlavelClient, Games.Players.getCurrentPlayerId(mRenlavelClient));
            if (friends != null) {
                friendsList.addAll(friends);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The load starts only after friendsList is filled, so the adapters built from its result
        // see the friends.
        Games.Players.loadInvitablePlayers(mRenlavelClient, 25, false).setResultCallback(new ResultCallback<Players.LoadPlayersResult>() {
            @Override
            public void onResult(Players.LoadPlayersResult loadPlayersResult) {
                closeProgressbar();
                allPlayers.clear();
                // Only status code 0 counts as success. Any other outcome leaves allPlayers empty,
                // and onChange then shows the no-players layout.
                if (loadPlayersResult != null && loadPlayersResult.getStatus() != null && loadPlayersResult.getStatus().getStatusCode() == 0) {
                    PlayerBuffer buf = loadPlayersResult.getPlayers();
                    if (buf != null) {
                        for (Player obj : buf) {
                            allPlayers.add(obj);
                        }
                    }
                }
                // Rebuilds the grid with whatever was typed so far. If nothing was typed,
                // currentQuery is "" and every loaded player is shown.
                onChange(currentQuery);
            }
        });
    }

    /**
     * Shows the loaded players whose display name contains the query, ignoring case; an empty
     * query shows them all. A new adapter takes the friend list as it stands now.
     */
    @Override
    public void onChange(String query) {
        try {
            currentQuery = query;
            ArrayList<Player> matches = new ArrayList<Player>();
            // Matching ignores case and surrounding spaces. For example, " Ann " becomes "ann",
            // which matches "JoAnna" but not "Anders". A player with a null name only matches the
            // empty query.
            String q = query.trim().toLowerCase();
            for (Player player : allPlayers) {
                String name = player.getDisplayName();
                if (q.equals("") || (name != null && name.toLowerCase().contains(q))) {
                    matches.add(player);
                }
            }
            // A new adapter is built on every change, and each one gets the shared friendsList.
            mAdapter = new SearchAdapter(this, matches, friendsList);
            mGridview.setAdapter(mAdapter);
            // The no-data layout and the grid are set from the same count, so exactly one of them
            // is visible.
            noData.setVisibility(matches.size() > 0 ? View.GONE : View.VISIBLE);
            mGridview.setVisibility(matches.size() > 0 ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * SearchAdapter's add/remove button: adds the player to the friend list, or removes a friend,
     * and swaps the button's icon when the server agrees.
     */
    public void handleItemClickEvents(String unused, final String playerId, final View button) {
        try {
            // Whether to add or remove is decided by the local friendsList, not by asking the
            // server.
            if (!friendsList.contains(playerId)) {
                Games.Players.addPlayers(mRenlavelClient, playerId).setResultCallback(new ResultCallback<Players.AddRemovePlayersResult>() {
                    @Override
                    public void onResult(Players.AddRemovePlayersResult addRemovePlayersResult) {
                        if (addRemovePlayersResult != null && addRemovePlayersResult.getStatus() != null && addRemovePlayersResult.getStatus().getStatusCode() == 0) {
                            // The list and the icon change only on status 0. On any other outcome
                            // the button keeps its icon and no message is shown. The view passed
                            // in must be an ImageView.
                            friendsList.add(playerId);
                            ((ImageView) button).setImageResource(R.drawable.vg_remove_frnd_1);
                        }
                    }
                });
            } else {
                Games.Players.removePlayers(mRenlavelClient, playerId).setResultCallback(new ResultCallback<Players.AddRemovePlayersResult>() {
                    @Override
                    public void onResult(Players.AddRemovePlayersResult addRemovePlayersResult) {
                        if (addRemovePlayersResult != null && addRemovePlayersResult.getStatus() != null && addRemovePlayersResult.getStatus().getStatusCode() == 0) {
                            friendsList.remove(playerId);
                            ((ImageView) button).setImageResource(R.drawable.vg_add_frnd_1);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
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
    public void onConnectionFailed(ConnectionResult connectionResult) {
        closeProgressbar();
        // Shown even if a grid was already filled; grid visibility is not changed here.
        noData.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnectionSuspended(int i) {
        closeProgressbar();
        // Handled the same way as a failed connection.
        noData.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        if (mRenlavelClient != null) {
            mRenlavelClient.disconnect();
        }
        super.onDestroy();
    }
}
