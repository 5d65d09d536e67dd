/*
 * Shows a grid of players loaded for a given profile and lets the user add or remove each one as a
 * friend. onCreate reads the "player", "friends" and "istagged" extras, builds and connects a
 * Games client, fills friendsList for the current player and creates an empty SearchAdapter. The
 * grid has 3 columns in portrait and 4 in landscape. After the client connects, the players loaded
 * for the "friends" value fill the adapter; a failed load shows the no-data view instead.
 * handleCardClickEvents opens a profile screen, and handleItemClickEvents toggles friendship,
 * keeping friendsList and the button image in step after each successful call.
 */
package com.renlavel.android.gms.games.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlavel.android.gms.common.ConnectionResult;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.ResultCallback;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.Player;
import com.renlavel.android.gms.games.PlayerBuffer;
import com.renlavel.android.gms.games.Players;
import com.renlavel.android.gms.games.ProfileOperations;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.ui.adapters.ExpandableHeightGridView;
import com.renlavel.android.gms.games.ui.adapters.SearchAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class VClientUserFriendsManagerActivity extends VClientBaseActvity implements
        RenlavelClient.ConnectionCallbacks, RenlavelClient.OnConnectionFailedListener {

    public interface OnTextChnagedListener {
        public void onChange(String query);
    }

    private HashMap<String, Object> serverParams = new HashMap<String, Object>();
    private RenlavelClient mRenlavelClient = null;
    private SearchAdapter mAdapter = null;
    private RelativeLayout noData = null;
    private LinearLayout progressLoading = null;
    private ExpandableHeightGridView mGridview = null;
    private ImageView ic_action_back = null;
    /**
     * Names of the current player's friends. handleItemClickEvents checks whether a name is in
     * this list to choose between adding and removing, then updates the list after each successful
     * call.
     */
    ArrayList<String> friendsList = new ArrayList<String>();
    private int mScreenheight = 0;
    private int mScreenwidth = 0;
    private Player currentProfileData = null;
    private String currentProfileFriends = null;
    private TextView curreUser = null;
    private boolean istagged = false;
    /**
     * Used as the grid's column count: 3 in portrait and 4 in landscape, set by decideView.
     */
    int nunmberOfRows = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_layout_all_friends);
        Intent intent = getIntent();

        // Without a "player" extra, or when that extra is null, onCreate returns right after
        // setContentView. In that case no views are looked up and no client is built, which is why
        // later methods check for null.
        if (null != intent && intent.hasExtra("player")) {
            currentProfileData = intent.getParcelableExtra("player");
            if (null == currentProfileData) {
                return;
            }

            if (null != intent && intent.hasExtra("friends")) {
                currentProfileFriends = intent.getStringExtra("friends");
            }

            if (null != intent && intent.hasExtra("istagged")) {
                istagged = intent.getBooleanExtra("istagged", false);
            }

            noData = (RelativeLayout) findViewById(R.id.n_vg_no_data_layout);
            progressLoading = (LinearLayout) findViewById(R.id.progressbar_layout);
            mGridview = (ExpandableHeightGridView) findViewById(R.id.n_vg_id_search_list_grid);
            ic_action_back = (ImageView) findViewById(R.id.ic_action_back);
            curreUser = (TextView) findViewById(R.id.n_friends_textview);

            // The title uses the display name from the extra unless "istagged" is true, in which
            // case it becomes "Tagged Players".
            if (null != currentProfileData && !istagged) {
                curreUser.setText(currentProfileData.getDisplayName() + " Friends");
            } else if (istagged) {
                curreUser.setText("Tagged Players");
            }

            mRenlavelClient = new RenlavelClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Games.API)
                    .addScope(Games.SCOPE_GAMES)
                    .build();

            // Connecting is asynchronous. The grid contents are requested in onConnected, not
            // here.
            mRenlavelClient.connect();

            ic_action_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            try {
                // Overwrites the player taken from the extra. friendsList is filled for the player
                // returned here, while the title above still uses the extra's name.
                currentProfileData = Games.Players.getCurrentPlayer(mRenlavelClient);

                if (null != currentProfileData) {
                    getFriends(currentProfileData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The screen width must be read before decideView passes it to the adapter.
                getDeviceResolution();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The adapter starts with no players; rows arrive in onConnected.
            mAdapter = new SearchAdapter(this, new ArrayList<Player>(), friendsList);
            mGridview.setNumColumns(nunmberOfRows);
            mGridview.setAdapter(mAdapter);
            // Runs after the adapter exists, because decideView calls mAdapter.setGridDimension.
            decideView(getResources().getConfiguration().orientation);
        }
    }

    /**
     * Clears friendsList before refilling it, so repeated calls do not add duplicates. A null or
     * empty result, or an exception, leaves the list empty.
     */
    private void getFriends(Player currentProfileData) {
        try {
            friendsList.clear();

            if (null != currentProfileData) {
                ArrayList<String> friends = Games.Players.getFriendsList(mRenlavelClient, currentProfileData.getPlayerId());
                if (null != friends && friends.size() > 0) {
                    friendsList.addAll(friends);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the default display's size in pixels. onConfigurationChanged calls it again, so the
     * width matches the new orientation after a rotation.
     */
    private void getDeviceResolution() {
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            mScreenheight = displayMetrics.heightPixels;
            mScreenwidth = displayMetrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            getDeviceResolution();
        } catch (Exception e) {
            e.printStackTrace();
        }

        decideView(newConfig.orientation);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Landscape uses 4 columns and any other orientation uses 3. The adapter receives the screen
     * width together with the count; for example, a 1920-pixel landscape width is passed with 4
     * columns. The mGridview check skips the update when onCreate returned early.
     */
    private void decideView(int orientation) {
        try {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                nunmberOfRows = 4;
                if (null != mGridview) {
                    mAdapter.setGridDimension(mScreenwidth, nunmberOfRows);
                    mGridview.setNumColumns(nunmberOfRows);
                }
            } else {
                nunmberOfRows = 3;
                if (null != mGridview) {
                    mAdapter.setGridDimension(mScreenwidth, nunmberOfRows);
                    mGridview.setNumColumns(nunmberOfRows);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The client is null when onCreate returned early, because the "player" extra was missing.
        if (null != mRenlavelClient) {
            mRenlavelClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Loads players for the "friends" string from the intent. Only status code 0 shows the
        // grid; any other status, or a missing result, shows the no-data view. A successful result
        // with an empty buffer still hides the no-data view and leaves the grid empty.
        Games.ProfileOperations.loadFriends(mRenlavelClient, currentProfileFriends).setResultCallback(new ResultCallback<ProfileOperations.LoadFriendsResult>() {
            @Override
            public void onResult(final ProfileOperations.LoadFriendsResult loadFriendsResult) {
                if (loadFriendsResult != null && loadFriendsResult.getStatus()
                        != null && loadFriendsResult.getStatus().getStatusCode() == 0) {
                    noData.setVisibility(View.GONE);
                    mGridview.setVisibility(View.VISIBLE);
                    PlayerBuffer buf = loadFriendsResult.getFriends();
                    final ArrayList<Player> players = new ArrayList<Player>();

                    if (null != buf && buf.getCount() > 0) {
                        // Each Player is copied out of the buffer into a plain list before the
                        // adapter is updated.
                        for (Player obj : buf) {
                            players.add(obj);
                        }

                        if (null != mAdapter && players.size() > 0) {
                            mAdapter.updateList(players);
                        }
                    }
                } else {
                    mGridview.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only shows the no-data view; the grid keeps whatever visibility it already had.
        noData.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnectionSuspended(int i) {
        noData.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the profile screen for the given player, passed as the "playerdata" extra, on the UI
     * thread. FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
     * application context, not from an activity.
     */
    public void handleCardClickEvents(final String playerName, final Player player) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(getApplicationContext(), VClientUserProfileScreenActivity.class);
                    intent.putExtra("playerdata", player);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles friendship by name. A name not in friendsList is added with addPlayers, and a name
     * already in it is removed with removePlayers. Only a result with status code 0 updates
     * friendsList and swaps the icon, so a failed call leaves both unchanged. The view passed in
     * must be an ImageView, because the callback casts it to one to change the icon.
     */
    public void handleItemClickEvents(final String playerId, final String playerName,  final View view) {
        try {
            if (!friendsList.contains(playerName)) {
                Games.Players.addPlayers(mRenlavelClient, playerName).setResultCallback(new ResultCallback<Players.AddRemovePlayersResult>() {
                    @Override
                    public void onResult(Players.AddRemovePlayersResult addRemovePlayersResult) {
                        if (addRemovePlayersResult != null && addRemovePlayersResult.getStatus().getStatusCode() == 0) {
                            friendsList.add(playerName);
                            ((ImageView) view).setImageResource(R.drawable.vg_remove_frnd_1);
                        }
                    }
                });

            } else {
                Games.Players.removePlayers(mRenlavelClient, playerName).setResultCallback(new ResultCallback<Players.AddRemovePlayersResult>() {
                    @Override
                    public void onResult(Players.AddRemovePlayersResult addRemovePlayersResult) {
                        if (addRemovePlayersResult != null && addRemovePlayersResult.getStatus().getStatusCode() == 0) {
                            friendsList.remove(playerName);
                            ((ImageView) view).setImageResource(R.drawable.vg_add_frnd_1);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
