/*
 * Shows the current game's feed in a grid. onCreate picks a column count from the orientation,
 * shows the loading panel, builds and connects a client for the games API, and sets up a profile
 * avatar that opens the profile screen. When the connection succeeds, onConnected calls
 * getFeedsData; its callback either fills the grid through showFeedsUI or shows the empty panel,
 * then hides the loading panel. A failed or suspended connection shows the empty panel instead,
 * and onDestroy disconnects the client.
 */
package com.renlavel.android.gms.games.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlavel.android.gms.common.ConnectionResult;
import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.PendingResult;
import com.renlavel.android.gms.common.api.ResultCallback;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.Player;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.ui.VImageViewRounded;
import com.renlavel.android.gms.games.ui.adapters.FeedsAdapter;
import com.renlavel.android.gms.social.feed.FeedBuffer;
import com.renlavel.android.gms.social.feed.FeedRequest;
import com.renlavel.android.gms.social.feed.Feeds;

import java.util.ArrayList;

/**
 * Activity class To display the all the FEEDS of the particular game
 *
 */
public class VClientFeedsActivity extends VClientBaseActvity implements RenlavelClient.ConnectionCallbacks, RenlavelClient.OnConnectionFailedListener {

    /**
     * Used as the grid's column count, not a row count: onCreate sets 2 in landscape and 1
     * otherwise, and showFeedsUI applies it; onConfigurationChanged does not recompute it.
     */
    private int nunmberOfRows = 1;
    private FeedsAdapter mAdapter;
    private GridViewWithHeaderAndFooter mGridView;
    private RenlavelClient mRenlavelClient = null;

    public LinearLayout mTotalAchevLayout = null;
    public TextView mTotalAchev = null;
    public TextView mCompletedAchevPercent = null;
    public ProgressBar mCompletedAchevProgress = null;

    private View headerView = null;
    private VImageViewRounded viewMyProfile = null;

    private RelativeLayout progressloading = null;
    private RelativeLayout no_items = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the configuration the activity starts with, so starting in landscape gives two
        // columns.
        Configuration newConfig = getResources().getConfiguration();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            nunmberOfRows = 2;
        } else {
            nunmberOfRows = 1;
        }
        setContentView(R.layout.n_vg_act_layout_feeds);
        initActionbar("Feeds",this);
        // These views are looked up before showProgressBar runs, because it does nothing while
        // progressloading is null.
        no_items = (RelativeLayout) findViewById(R.id.n_vg_no_data_layout);
        progressloading = (RelativeLayout) findViewById(R.id.progressloading_layout);
        try{
            showProgressBar();
        }catch (Exception e){
            e.printStackTrace();
        }

        mGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.n_vg_id_feeds_grid);
        // The activity registers itself for both connection outcomes, so the later callbacks drive
        // what is shown: onConnected loads data, while a failure or suspension shows the empty
        // panel.
        mRenlavelClient = new RenlavelClient.Builder(VClientFeedsActivity.this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .build();
        // connect returns before the connection exists, so the feed request waits for onConnected
        // rather than running here.
        mRenlavelClient.connect();

        viewMyProfile =  (VImageViewRounded) findViewById(R.id.viewmyprofile);
        viewMyProfile.setBorderColor(Color.WHITE);
        viewMyProfile.setBorderWidth(10);
        viewMyProfile.setShadowRadius(5.0f);
        viewMyProfile.setShadowColor(Color.BLACK);
        // The current player is read from the client here, and its icon URL is passed to
        // loadImages together with the default user icon drawable.
        Player layer = Games.Players.getCurrentPlayer(mRenlavelClient);
        try {
            VGameUtils.loadImages(layer.getIconImageUrl(), viewMyProfile,getApplicationContext(), R.drawable.user_default_icon);
        }catch (Exception e){
            e.printStackTrace();
        }
        // The player is stored as the view's tag so the click listener can read it back; when it
        // is null, a tap does nothing.
        viewMyProfile.setTag(layer);
        viewMyProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Player player=(Player)view.getTag();
                if(player!=null){
                    Intent i = new Intent(VClientFeedsActivity.this.getApplicationContext(), VClientMyProfileScreenActivity.class);
                    i.putExtra("playerdata",player);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    VClientFeedsActivity.this.startActivity(i);
                }

            }
        });

    }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy that happens before onCreate has built the client.
        if (mRenlavelClient != null) {
            mRenlavelClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * To Show the progressBar when there is an async operation.
     */
    private void showProgressBar(){
        try{
            if (progressloading!= null)
                progressloading.setVisibility(View.VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * To hide the progress bar when async operation gets completed.
     */
    private void closeProgressbar(){
        try{
            if (progressloading!= null)
                progressloading.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * To display the all feeds related to particular game feeds.
     */
    private void showFeedsUI(FeedBuffer buffer){

        // A new adapter is built on each successful load, which replaces the previous one and
        // re-applies the column count.
        mAdapter = new FeedsAdapter(VClientFeedsActivity.this,mGridView,mRenlavelClient,"",1,true,null);
        mGridView.setTouchDiapatch(false);
        mGridView.setAdapter(mAdapter);

        mGridView.setNumColumns(nunmberOfRows);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        // The adapter receives the new buffer first, and notifyDataSetChanged then redraws the
        // grid from it.
        mAdapter.refreshList(buffer);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Called when there is a error in creating a connection. Shows the empty view instead of the grid.
     */
    @Override
    public void onConnectionFailed(final ConnectionResult result) {
        // runOnUiThread makes the view changes on the main thread, whichever thread delivers this
        // callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGridView.setVisibility(View.GONE);
                no_items.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Called when the connection is successfully established with the server.
     */
    @Override
    public void onConnected(Bundle bundle) {
        getFeedsData();
    }

    /**
     * Async callback to get the Feeds Data in Background thread without blocking the the Main UI thread
     */
    public void getFeedsData(){
        try{
            FeedRequest request = new FeedRequest();
            // An exception while building or sending the request is only printed by the catch
            // below, so the loading panel stays visible.
            request.gameId = Games.GamesMetadata.getCurrentGame(mRenlavelClient).getApplicationId();
            // The request asks for type codes 0, 1, 2, 3, 4, 7 and 8; the fragment version also
            // asks for 5.
            request.feedType.add(0);
            request.feedType.add(1);
            request.feedType.add(2);
            request.feedType.add(3);
            request.feedType.add(4);
            request.feedType.add(7);
            request.feedType.add(8);

            ArrayList<FeedRequest>feedRequestArrayList = new ArrayList<>();
            feedRequestArrayList.add(request);

            // A single request is wrapped in a list and sent with a fixed argument of 10.
            PendingResult<Feeds.FeedsResult> result = Games.Feeds.getFeedsByGameId(mRenlavelClient,feedRequestArrayList,10);
            result.setResultCallback(new ResultCallback<Feeds.FeedsResult>() {
                @Override
                public void onResult(Feeds.FeedsResult feedsResult) {
                    // Success means a non-null result whose status code is 0; a null result or
                    // null status takes the else branch.
                    if(feedsResult != null &&
                            feedsResult.getStatus()!=null && feedsResult.getStatus().getStatusCode()==0){

                        mGridView.setVisibility(View.VISIBLE);
                        final FeedBuffer feedBuffer = feedsResult.getFeedData();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A successful result with zero items shows the empty panel while
                                // leaving the grid visible.
                                if (feedBuffer != null && feedBuffer.getCount() > 0) {
                                    no_items.setVisibility(View.GONE);
                                    showFeedsUI(feedBuffer);
                                }else {
                                    no_items.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }else {
                        mGridView.setVisibility(View.GONE);
                        no_items.setVisibility(View.VISIBLE);
                    }
                    // This runs after both branches, so the loading panel is hidden whether or not
                    // data arrived.
                    closeProgressbar();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Called when the connection is suspended. Shows the empty view instead of the grid.
     */
    @Override
    public void onConnectionSuspended(int i) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same handling as onConnectionFailed: the grid is hidden and the empty panel
                // shown on the main thread.
                mGridView.setVisibility(View.GONE);
                no_items.setVisibility(View.VISIBLE);
            }
        });
    }

}
