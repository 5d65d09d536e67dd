/*
 * Lists the game's leaderboards in a one-column grid and opens a leaderboard's own screen when its
 * row is tapped. onCreate shows the loading layout and connects a RenlavelClient. onConnected asks
 * for the leaderboard metadata, and its callback copies the buffer into the leaderboards list.
 * LeaderboardsAdapter and the tap handler both index that list by position. A failed or empty load
 * shows the no-data layout instead of the grid, and onDestroy disconnects the client.
 */
package com.renlavel.android.gms.games.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlavel.android.gms.common.ConnectionResult;
import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.ResultCallback;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.leaderboard.Leaderboard;
import com.renlavel.android.gms.games.leaderboard.LeaderboardBuffer;
import com.renlavel.android.gms.games.leaderboard.Leaderboards;
import com.renlavel.localization.TextConstants;

import java.util.ArrayList;

/**
 * The game's leaderboards; a tap opens that leaderboard's top scores.
 */
public class VClientLeaderboardsListActivity extends VClientBaseActvity implements
        RenlavelClient.ConnectionCallbacks, RenlavelClient.OnConnectionFailedListener {

    /**
     * Built in onCreate and read by the tap handler. Rows only exist after the metadata callback
     * sets an adapter, so the client is connected by the time a tap can happen.
     */
    private RenlavelClient mRenlavelClient = null;
    private GridViewWithHeaderAndFooter mGridView = null;
    private RelativeLayout no_items = null;
    private RelativeLayout progressloading = null;
    /**
     * Filled only in the metadata callback. Grid positions map one to one onto indices here, which
     * is what the tap handler and the adapter rely on.
     */
    private ArrayList<Leaderboard> leaderboards = new ArrayList<Leaderboard>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_vg_act_layout_leaderboards);
        initActionbar(TextConstants.M_ALL_FEEDS_Screen_LEADERBOARD_HEADING, this);

        no_items = (RelativeLayout) findViewById(R.id.n_vg_no_data_layout);
        ((TextView) findViewById(R.id.n_vg_no_data_text)).setText(TextConstants.M_ALL_FEEDS_Screen_NO_DATA_AVAILABLE);
        progressloading = (RelativeLayout) findViewById(R.id.progressloading_layout);
        mGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.n_vg_id_leaderboards_list_grid);
        // One column, so each leaderboard gets a full-width row.
        mGridView.setNumColumns(1);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The tap position indexes leaderboards directly. Any exception from the
                    // lookup or from building the intent is caught and logged, so a failed tap
                    // does nothing.
                    Leaderboard leaderboard = leaderboards.get(position);
                    startActivity(Games.Leaderboards.getLeaderboardIntent(mRenlavelClient, leaderboard.getLeaderboardId()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.people_search_leader).setOnClickListener(new View.OnClickListener() {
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

        // The loading layout stays up until the metadata callback, a connection failure or a
        // suspension hides it.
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
        // This runs on every connection. The callback clears the list before filling it, so a
        // reconnect replaces the rows instead of doubling them.
        Games.Leaderboards.loadLeaderboardMetadata(mRenlavelClient, false).setResultCallback(new ResultCallback<Leaderboards.LeaderboardMetadataResult>() {
            @Override
            public void onResult(Leaderboards.LeaderboardMetadataResult result) {
                progressloading.setVisibility(View.GONE);
                leaderboards.clear();
                // Only status code 0 counts as success. A null result, a null status or any other
                // code leaves the list empty and falls into the no-data branch below.
                if (result != null && result.getStatus() != null && result.getStatus().getStatusCode() == 0) {
                    LeaderboardBuffer buffer = result.getLeaderboards();
                    // A null buffer ends the loop at once, giving zero rows. A buffer holding 3
                    // leaderboards gives 3 rows in buffer order.
                    for (int i = 0; buffer != null && i < buffer.getCount(); i++) {
                        leaderboards.add(buffer.get(i));
                    }
                }
                if (leaderboards.size() > 0) {
                    no_items.setVisibility(View.GONE);
                    mGridView.setVisibility(View.VISIBLE);
                    // A fresh adapter is set each time, so the grid re-reads the list that was
                    // just cleared and refilled.
                    mGridView.setAdapter(new LeaderboardsAdapter());
                } else {
                    mGridView.setVisibility(View.GONE);
                    no_items.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        progressloading.setVisibility(View.GONE);
        // Grid visibility is not touched here, so the no-data layout is shown over whatever state
        // the grid already had.
        no_items.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only the loading layout is hidden; any rows already shown stay on screen.
        progressloading.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        if (mRenlavelClient != null) {
            // The null check covers onCreate stopping before the client was built.
            mRenlavelClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * One row per leaderboard: icon and name.
     */
    public class LeaderboardsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return leaderboards.size();
        }

        @Override
        public Object getItem(int position) {
            return leaderboards.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, which matches the id the click listener receives.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and a row is only inflated when the grid has none to hand
            // back. The title is rewritten on every call, so a reused row never keeps another
            // leaderboard's name.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.n_vg_layout_leaderboards_item, parent, false);
            }
            Leaderboard leaderboard = leaderboards.get(position);
            ((TextView) convertView.findViewById(R.id.n_vg_id_leaderboard_item_txtvw_title)).setText(leaderboard.getDisplayName());
            try {
                // A failure while loading the icon is caught, so the row still shows its name.
                // leaderboard_icon is passed to loadImages along with the URL.
                VGameUtils.loadImages(leaderboard.getIconImageUrl(), (ImageView) convertView.findViewById(R.id.n_vg_id_leaderboard_item_img),
                        getApplicationContext(), R.drawable.leaderboard_icon);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
