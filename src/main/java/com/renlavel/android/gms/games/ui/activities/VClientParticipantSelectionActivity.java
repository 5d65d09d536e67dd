/*
 * Lets the user pick participants for a new multiplayer match and returns the choice to the
 * calling activity. onCreate reads the player limits, automatch and endless flags from the
 * launching intent, wires the back and play buttons, then builds and connects the client.
 * onConnected loads invitable players and passes them to showParticipantsUI, which fills the grid
 * adapter. addItemtoLayout and removeItemfromlayout add or drop chips in a flow layout keyed by
 * player id. The static playerCount and the flowlayoutItems map together track the selection that
 * sendResulttoActivity turns into the result intent.
 */
package com.renlavel.android.gms.games.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavel.android.gms.common.ConnectionResult;
import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.Result;
import com.renlavel.android.gms.common.api.ResultCallback;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.Player;
import com.renlavel.android.gms.games.PlayerBuffer;
import com.renlavel.android.gms.games.PlayerEntity;
import com.renlavel.android.gms.games.Players;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.multiplayer.realtime.Room;
import com.renlavel.android.gms.games.ui.VImageViewRounded;
import com.renlavel.android.gms.games.ui.adapters.FlowLayout;
import com.renlavel.android.gms.games.ui.adapters.Invitee;
import com.renlavel.android.gms.games.ui.adapters.ParticipantSelectionAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself as both connection listeners on the client built in onCreate, so onConnected is
 * where loading the player list begins.
 */
public class VClientParticipantSelectionActivity extends VClientBaseActvity implements RenlavelClient.ConnectionCallbacks,
        RenlavelClient.OnConnectionFailedListener {

    /**
     * Passed to setNumColumns in showParticipantsUI; onCreate sets it to 2 in landscape and 1 in
     * portrait.
     */
    private int nunmberOfRows = 2;
    private RenlavelClient mRenlavelClient = null;
    /**
     * Flow layout holding one inflated chip per selected participant; it is hidden whenever the
     * selection becomes empty.
     */
    private FlowLayout genere = null;
    private ArrayList<String> mListFriends = null;

    /**
     * Backing list for the grid adapter. When automatch is allowed, index 0 holds the automatch
     * placeholder and real players follow, so grid positions passed to addItemtoLayout index
     * straight into this list.
     */
    private ArrayList<Invitee> mParticipantsList = new ArrayList<Invitee>();
    /**
     * Maps a player id to its chip view. Keys containing "#automatch#" stand for automatch slots.
     * The map's size decides when the play button shows, and its keys become the returned player
     * list.
     */
    private HashMap<String, View> flowlayoutItems = new HashMap<String, View>();

    private TextView play_button = null;
    private TextView mActionbar = null;
    private TextView mActionbar_subtext = null;
    private TextView noitem_selected_layout = null;
    private ImageView ic_actionbar_back = null;

    /**
     * Both limits stay 0 when the intent lacks the extra; with maxPlayers at 0 every add is
     * refused, since playerCount >= 0 always holds.
     */
    private int minPlayers = 0;
    private int maxPlayers = 0;
    private boolean allowAutomatch = false;
    /**
     * Incremented once per automatch key in sendResulttoActivity and sent back as
     * max_automatch_players.
     */
    private int automatchPlayersCount = 0;
    /**
     * Static, so its value outlives the activity instance; onCreate and every cancel path reset it
     * to 0 before use.
     */
    public static int playerCount = 0;
    private ParticipantSelectionAdapter mAdapter;
    private RelativeLayout no_items = null;
    private GridViewWithHeaderAndFooter mGridView;
    private ArrayList<String> friendsList = new ArrayList<String>();
    private VImageViewRounded viewMyProfile = null;
    private RelativeLayout progressLoading = null;
    private boolean isEndless = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Column count follows orientation once at creation, before the layout is inflated.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            nunmberOfRows = 2;
        } else {
            nunmberOfRows = 1;
        }
        setContentView(R.layout.n_vg_view_friends_list);

        // Clears any count left in the static field by an earlier instance.
        playerCount = 0;
        Intent intent = this.getIntent();
        // Each extra is read only when present, so absent ones keep the field defaults above.
        if (intent != null) {
            if (intent.hasExtra("min_players")) {
                minPlayers = intent.getIntExtra("min_players", 0);
            }

            if (intent.hasExtra("isendless")) {
                isEndless = intent.getBooleanExtra("isendless", false);
            }

            if (intent.hasExtra("max_players")) {
                maxPlayers = intent.getIntExtra("max_players", 0);
            }

            if (intent.hasExtra("automatch"))
                allowAutomatch = intent.getBooleanExtra("automatch", false);
        }


        no_items = (RelativeLayout) findViewById(R.id.n_vg_no_data_layout);
        ic_actionbar_back = (ImageView) findViewById(R.id.ic_action_back);
        mActionbar_subtext = (TextView) findViewById(R.id.ic_actionabr_subtext);
        // Profile image setup is wrapped as a whole so a missing view or player does not stop the
        // rest of onCreate.
        try {
            viewMyProfile = (VImageViewRounded) findViewById(R.id.viewmyprofile);
            viewMyProfile.setBorderColor(Color.WHITE);
            viewMyProfile.setBorderWidth(10);
            viewMyProfile.setShadowRadius(5f);
            viewMyProfile.setShadowColor(Color.BLACK);
            Player mMyPlayer = Games.Players.getCurrentPlayer(mRenlavelClient);
            try {
                VGameUtils.loadImages(mMyPlayer.getIconImageUrl(), viewMyProfile, getApplicationContext(), R.drawable.user_default_icon);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The player is kept as the view's tag; the click listener set at the end of onCreate
            // reads it back to open the profile.
            viewMyProfile.setTag(mMyPlayer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The spinner stays visible until the player-load callback in onConnected closes it.
            progressLoading = (RelativeLayout) findViewById(R.id.progressloading_layout);
            showProgressBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mActionbar = (TextView) findViewById(R.id.ic_actionabr);
        mActionbar.setText("New Match");
        // For example, min 2 and max 4 show the subtitle "2 to 4 players"; when maxPlayers is 0
        // the subtitle is left in its layout state.
        if (minPlayers >= 0 && maxPlayers > 0) {
            mActionbar_subtext.setVisibility(View.VISIBLE);
            mActionbar_subtext.setText(minPlayers + " to " + maxPlayers + " players");
        }
        // The back arrow cancels without result data and resets the shared count, the same as
        // onBackPressed.
        ic_actionbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ArrayList<String> participants = new ArrayList<String>();
                    playerCount = 0;
                    Intent returnIntent = new Intent();
                    returnIntent.putStringArrayListExtra("players", participants);
                    returnIntent.putExtra("max_automatch_players", automatchPlayersCount);
                    returnIntent.putExtra("min_automatch_players", minPlayers);
                    setResult(Activity.RESULT_CANCELED, null);
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        genere = (FlowLayout) findViewById(R.id.n_vg_flow_layout_selected);
        noitem_selected_layout = (TextView) findViewById(R.id.n_vg_flow_no_item_selected);
        play_button = (TextView) findViewById(R.id.n_vg_id_invitation_play_btn);
        play_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starting needs at least minPlayers selections; with min 2 and one chip the user
                // only gets a toast.
                if (playerCount >= minPlayers) {

                    // In endless mode with an open room, the invites are sent from here and the
                    // result is returned only after the call reports success. The automatch keys
                    // are left to sendResulttoActivity, which counts them.
                    if ((Games.RealTimeMultiplayer.getCurrentRoom() != null && isEndless)) {
                        final ArrayList<String> invitedPlayers = new ArrayList<String>();
                        for (Map.Entry<String, View> entry : flowlayoutItems.entrySet()) {
                            if (!entry.getKey().toString().contains("#automatch#")) {
                                invitedPlayers.add(entry.getKey().toString());
                            }

                        }

                        // Invites go out only when real players are selected and the client
                        // exists; an automatch-only selection skips straight to the result.
                        if (invitedPlayers.size() > 0 && mRenlavelClient != null) {
                            showProgressBar();
                            Games.Invitations.invitePlayers(mRenlavelClient,
                                    invitedPlayers, 2).setResultCallback(new ResultCallback<Result>() {
                                @Override
                                public void onResult(Result result) {
                                    try {
                                        closeProgressbar();
                                        // Status code 0 is treated as success and leads to the
                                        // normal result; any other outcome cancels the activity.
                                        if (result != null && result.getStatus().getStatusCode() == 0) {
                                            sendResulttoActivity();
                                        } else {
                                            // On failure the count is reset and the caller
                                            // receives RESULT_CANCELED with no data.
                                            playerCount = 0;
                                            setResult(Activity.RESULT_CANCELED, null);
                                            finish();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        playerCount = 0;
                                        setResult(Activity.RESULT_CANCELED, null);
                                        finish();
                                    }
                                }
                            });
                        } else if (invitedPlayers.size() == 0) {
                            sendResulttoActivity();
                        }
                    } else {
                        sendResulttoActivity();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Minimum players should be " + minPlayers, Toast.LENGTH_SHORT).show();
                }

            }
        });


        // The client is built after the views are wired, and it reports back through this
        // activity's callbacks.
        mRenlavelClient = new RenlavelClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(com.renlavel.android.gms.games.Games.API)
                .addScope(Games.SCOPE_GAMES)
                .build();
        // Connecting triggers onConnected or onConnectionFailed later; the player list is only
        // loaded from onConnected.
        mRenlavelClient.connect();
        viewMyProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is null when the profile setup above failed, and the click is then
                // ignored.
                Player objPlayer = (Player) v.getTag();
                if (objPlayer != null) {
                    viewPlayerProfile(objPlayer);
                }
            }
        });
    }

    /**
     * Opens the profile screen with the given player passed as the "playerdata" extra; a null
     * player does nothing.
     */
    public void viewPlayerProfile(Player entity) {
        if (entity != null) {
            try {
                Intent mIntent = new Intent(getApplicationContext(), VClientMyProfileScreenActivity.class);
                mIntent.putExtra("playerdata", entity);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * requestType is compared without regard to case; any value other than "add" or "remove" does
     * nothing. On a success result with a non-empty id, viewstatus, which must be a TextView,
     * flips its label and friendsList is updated to match.
     */
    public void addorRemoveFriend(Player player, View viewstatus, String requestType) {
        try {
            if (requestType.equalsIgnoreCase("add")) {
                Games.Players.addPlayers(mRenlavelClient, player.getPlayerId()).setResultCallback(new ResultCallback<Players.AddRemovePlayersResult>() {
                    @Override
                    public void onResult(Players.AddRemovePlayersResult addRemovePlayersResult) {
                        if (addRemovePlayersResult != null && addRemovePlayersResult.getStatus().getStatusCode() == 0) {
                            String playerId = addRemovePlayersResult.getPlayerId();
                            if (playerId != null && !playerId.equalsIgnoreCase("")) {
                                TextView text_friendstatus = (TextView) viewstatus;
                                text_friendstatus.setText("- REMOVE");
                                friendsList.add(playerId);
                            }
                        }
                    }
                });
            } else if (requestType.equalsIgnoreCase("remove")) {
                Games.Players.removePlayers(mRenlavelClient, player.getPlayerId()).setResultCallback(new ResultCallback<Players.AddRemovePlayersResult>() {
                    @Override
                    public void onResult(Players.AddRemovePlayersResult addRemovePlayersResult) {
                        if (addRemovePlayersResult != null && addRemovePlayersResult.getStatus().getStatusCode() == 0) {
                            String playerId = addRemovePlayersResult.getPlayerId();
                            if (playerId != null && !playerId.equalsIgnoreCase("")) {
                                TextView text_friendstatus = (TextView) viewstatus;
                                text_friendstatus.setText("- ADD");
                                friendsList.remove(playerId);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * progressLoading is null if its lookup failed; the resulting exception is caught so callers
     * need no check.
     */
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
    public void onConnected(Bundle bundle) {

        // Requests up to 25 invitable players; everything after the status check runs on the
        // result callback.
        Games.Players.loadInvitablePlayers(mRenlavelClient, 25, false).setResultCallback(new ResultCallback<Players.LoadPlayersResult>() {
            @Override
            public void onResult(Players.LoadPlayersResult loadPlayersResult) {
                if (loadPlayersResult != null && loadPlayersResult.getStatus() != null && loadPlayersResult.getStatus().getStatusCode() == 0) {
                    PlayerBuffer playerBuffer = loadPlayersResult.getPlayers();
                    String playerId = Games.Players.getCurrentPlayerId(mRenlavelClient);
                    // friendsList is rebuilt from scratch each time, so a repeated connection does
                    // not duplicate friend ids.
                    friendsList.clear();
                    ArrayList<String> friendsSelectionlist = loadPlayersResult.getFriends(playerId);
                    if (friendsSelectionlist != null && friendsSelectionlist.size() > 0)
                        friendsList.addAll(loadPlayersResult.getFriends(playerId));

                    // The grid is shown when players came back, or when automatch is allowed so
                    // that the placeholder alone can be picked; otherwise the empty-state view
                    // appears.
                    if (playerBuffer != null && playerBuffer.getCount() > 0) {
                        no_items.setVisibility(View.GONE);
                        showParticipantsUI(playerBuffer, friendsList);
                    } else if (allowAutomatch) {
                        no_items.setVisibility(View.GONE);
                        showParticipantsUI(playerBuffer, friendsList);
                    } else {
                        no_items.setVisibility(View.VISIBLE);
                    }
                }
                // The spinner closes even when the status check failed.
                closeProgressbar();
            }
        });

    }

    /**
     * Cancels with no data; the framework's back handling then runs on top of finish().
     */
    @Override
    public void onBackPressed() {
        try {
            ArrayList<String> participants = new ArrayList<String>();
            playerCount = 0;
            Intent returnIntent = new Intent();
            returnIntent.putStringArrayListExtra("players", participants);
            returnIntent.putExtra("max_automatch_players", automatchPlayersCount);
            returnIntent.putExtra("min_automatch_players", minPlayers);
            setResult(Activity.RESULT_CANCELED, null);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    /**
     * Splits the selection into real ids and automatch slots. For example, keys
     * {"#automatch#100010", "#automatch#10001010", "p1"} give players [p1], max_automatch_players
     * 2 and min_automatch_players 1. The order of players follows HashMap iteration, not the order
     * of selection.
     */
    private void sendResulttoActivity() {
        try {
            ArrayList<String> invitedPlayers = new ArrayList<String>();
            Intent returnIntent = new Intent();
            for (Map.Entry<String, View> entry : flowlayoutItems.entrySet()) {
                if (entry.getKey().toString().contains("#automatch#")) {
                    automatchPlayersCount += 1;
                } else {
                    invitedPlayers.add(entry.getKey().toString());
                }
            }
            returnIntent.putStringArrayListExtra("players", invitedPlayers);
            returnIntent.putExtra("min_players", minPlayers);
            returnIntent.putExtra("max_players", maxPlayers);
            returnIntent.putExtra("max_automatch_players", automatchPlayersCount);
            if (automatchPlayersCount >= 1) {
                returnIntent.putExtra("min_automatch_players", 1);
            } else {
                returnIntent.putExtra("min_automatch_players", 0);
            }
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /*ShowParticipants to UI*/
    private void showParticipantsUI(PlayerBuffer playerBuffer, ArrayList<String> friendsSelectionlist) {
        try {
            mParticipantsList.clear();
            if (allowAutomatch) {
                Invitee automatchplayer = new Invitee();
                PlayerEntity playerEntity = new PlayerEntity(1, "#automatch#" + id_2, "Auto match",
                        "", "", 0, 0, "", "", null, "", "", "", "", "");
                automatchplayer.player = playerEntity;
                automatchplayer.itemType = 0;
                automatchplayer.selectionStatus = false;
                mParticipantsList.add(automatchplayer);
            }
            if (playerBuffer != null && playerBuffer.getCount() > 0) {

                // Every player in the buffer becomes its own unselected invitee after the
                // placeholder.
                for (Player aPlayerBuff : playerBuffer) {
                    Invitee invitee = new Invitee();
                    invitee.player = aPlayerBuff;
                    invitee.itemType = 1;
                    invitee.selectionStatus = false;
                    mParticipantsList.add(invitee);
                }
            }
            mGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.n_vg_id_invitation_list_grid);
            Room mCurrentRoom = Games.RealTimeMultiplayer.getCurrentRoom();
            if (mCurrentRoom != null) {
                boolean isAutoMatch = mCurrentRoom.isAutoMatch();
                if (isAutoMatch && allowAutomatch) {
                    allowAutomatch = true;
                }
            }
            mAdapter = new ParticipantSelectionAdapter(VClientParticipantSelectionActivity.this, mParticipantsList, minPlayers, maxPlayers, allowAutomatch, friendsSelectionlist);
            mGridView.setAdapter(mAdapter);
            // Columns are set after the adapter so the grid lays out with the orientation-based
            // count.
            mGridView.setNumColumns(nunmberOfRows);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Disconnects only if a client was built, releasing the connection opened in onCreate.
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

    }


    /**
     * Suffix for automatch placeholder ids; each automatch add appends "10", so "1000" becomes
     * "100010" and then "10001010". This keeps each automatch key distinct in flowlayoutItems.
     */
    String id_2 = "1000";

    /**
     * position indexes mParticipantsList. Position 0 with automatch creates a fresh placeholder
     * rather than reusing the list entry, so several automatch slots can coexist. Both branches
     * refuse once playerCount reaches maxPlayers: with max 4 and 4 selected, a toast shows and
     * nothing is added.
     */
    public void addItemtoLayout(int position) {
        try {
            Invitee invitee = null;
            if (position == 0 && allowAutomatch) {
                if (playerCount >= maxPlayers) {
                    Toast.makeText(getApplicationContext(), "Maximum players should be " + maxPlayers, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    invitee = new Invitee();
                    id_2 = id_2 + "10";
                    if (!mParticipantsList.contains(id_2)) {
                        PlayerEntity playerEntity = new PlayerEntity(1, "#automatch#" + id_2, "Auto match",
                                "", "", 0, 0, "", "", null, "", "", "", "", "");
                        invitee.player = playerEntity;
                    }
                    playerCount += 1;
                }

            } else {
                if (playerCount >= maxPlayers) {
                    Toast.makeText(getApplicationContext(), "Maximum players should be " + maxPlayers, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    invitee = mParticipantsList.get(position);
                    playerCount += 1;
                }
            }
            // Each selection gets its own inflated chip with a name, an icon and a delete button.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(10, 10);
            View rowView = inflater.inflate(R.layout.n_vg_view_participant_selection, null);
            ImageView deleteitem = (ImageView) rowView.findViewById(R.id.n_vg_img_par_selection_delete);
            TextView textName = (TextView) rowView.findViewById(R.id.n_vg_txt_par_selection_name);
            ImageView imageView = (ImageView) rowView.findViewById(R.id.n_vg_img_par_selection_upic);
            noitem_selected_layout.setVisibility(View.GONE);
            genere.setVisibility(View.VISIBLE);
            String playerName = invitee.player.getDisplayName();
            textName.setText(playerName);
            try {
                String photoUrl = invitee.player.getIconImageUrl();
                VGameUtils.loadImages(photoUrl, imageView, getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The delete handler finds its chip through this invitee's player id in
            // flowlayoutItems.
            deleteitem.setTag(invitee);
            deleteitem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes the chip, clears the invitee's selection, asks the adapter to
                    // decrement the counter for its itemType and lowers playerCount. When no chips
                    // remain, the empty label returns and the play button hides.
                    Invitee objInvitee = (Invitee) view.getTag();
                    View viewremoving = flowlayoutItems.get(objInvitee.player.getPlayerId());
                    genere.removeView(viewremoving);
                    objInvitee.selectionStatus = false;
                    mAdapter.decrementCounter(objInvitee.itemType);
                    flowlayoutItems.remove(objInvitee.player.getPlayerId());
                    if (flowlayoutItems.size() > 0) {
                        noitem_selected_layout.setVisibility(View.GONE);
                        genere.setVisibility(View.VISIBLE);
                    } else {
                        noitem_selected_layout.setVisibility(View.VISIBLE);
                        genere.setVisibility(View.GONE);
                        play_button.setVisibility(View.GONE);
                    }
                    playerCount = playerCount - 1;
                }
            });

            genere.addView(rowView, lp);
            // Registering the chip under the player id lets both delete paths and
            // sendResulttoActivity find it.
            flowlayoutItems.put(invitee.player.getPlayerId(), rowView);
            // The play button appears once the chip count reaches minPlayers; with min 2 it shows
            // after the second chip. With min 0 it shows after the first.
            if (flowlayoutItems.size() >= minPlayers) {
                play_button.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Drops the chip for playerId and updates visibility; playerCount is not changed here.
     */
    public void removeItemfromlayout(String playerId) {
        try {
            View rowView = flowlayoutItems.get(playerId);
            genere.removeView(rowView);
            flowlayoutItems.remove(playerId);
            // With at least minPlayers chips left, the play button's state is left as it was.
            if (flowlayoutItems.size() >= minPlayers && flowlayoutItems.size() > 0) {
                noitem_selected_layout.setVisibility(View.GONE);
                genere.setVisibility(View.VISIBLE);
            } else if (flowlayoutItems.size() <= 0) {
                noitem_selected_layout.setVisibility(View.VISIBLE);
                genere.setVisibility(View.GONE);
                play_button.setVisibility(View.GONE);
            } else {
                noitem_selected_layout.setVisibility(View.GONE);
                genere.setVisibility(View.VISIBLE);
                play_button.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a modal message that only the OK button closes, because the dialog is not cancelable.
     */
    private void showAlert(String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
