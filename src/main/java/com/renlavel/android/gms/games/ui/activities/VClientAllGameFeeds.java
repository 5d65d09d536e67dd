/*
 * Lists the feed entries of one game in a grid. onCreate reads the game id from the "GAME_ID"
 * extra, wires the search icon and connects a games client. onConnected then builds a FeedsAdapter
 * over the grid and requests feeds through getallFeeds. The result callback hides the loading view
 * and either gives a non-empty buffer to the adapter or, when nothing was loaded yet, shows the
 * no-data layout. onPause stops adapter playback, and onDestroy detaches the listeners and
 * disconnects the client.
 */
package com.renlavel.android.gms.games.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renlavel.android.gms.common.ConnectionResult;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.ResultCallback;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.ui.adapters.FeedsAdapter;
import com.renlavel.android.gms.social.feed.FeedBuffer;
import com.renlavel.android.gms.social.feed.FeedRequest;
import com.renlavel.android.gms.social.feed.Feeds;

import java.util.ArrayList;

public class VClientAllGameFeeds extends  VClientBaseActvity implements RenlavelClient.OnConnectionFailedListener,RenlavelClient.ConnectionCallbacks{

	private RenlavelClient mRenlavelClient = null;
	private GridViewWithHeaderAndFooter mGridView;
	private FeedsAdapter mAdapter;
	private RelativeLayout progressloading = null;
	private RelativeLayout no_items = null;
	/**
	 * Stays empty without the GAME_ID extra, in which case getallFeeds asks the connected client
	 * for the current game's application id.
	 */
	private String feedGameID = "";
	private ImageView people_search = null;
	
	/**
	 * Adapter item count taken just before each request and passed along with it; 0 marks a first
	 * load, the only case where an empty result shows the no-data layout.
	 */
	int loaded = 0;
    public ArrayList<String> leaderids = new ArrayList<String>();
	public ArrayList<String> tournids = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.n_vg_view_allgame_feeds);
		initActionbar("All Feeds", this);

		Intent mIntent = getIntent();

		if (mIntent != null) {
			if (mIntent.hasExtra("GAME_ID")) {
				feedGameID = mIntent.getStringExtra("GAME_ID");
			}
		}

		no_items = (RelativeLayout)findViewById(R.id.n_vg_no_data_layout);
		progressloading = (RelativeLayout)findViewById(R.id.progressloading_layout);

		mGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.n_vg_id_feeds_grid);
		people_search = (ImageView)findViewById(R.id.people_search);
		people_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					Intent mIntent = new Intent(getApplicationContext(), VClientSearchActivity.class);
					// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
					// application context, not from an Activity.
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(mIntent);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
		mRenlavelClient = new RenlavelClient.Builder(VClientAllGameFeeds.this)
		.addConnectionCallbacks(VClientAllGameFeeds.this)
		.addOnConnectionFailedListener(VClientAllGameFeeds.this)
		.addApi(Games.API).addScope(Games.SCOPE_GAMES)
		.build();
		// Nothing is built or requested until onConnected fires after this connect.
		mRenlavelClient.connect();
	}

	@Override
	public void onConnected(Bundle arg0) {

		try{

			// The adapter needs the connected client, so it is created here and not in onCreate.
			mAdapter = new FeedsAdapter(VClientAllGameFeeds.this,mGridView, mRenlavelClient, feedGameID,1, true,null);

			mGridView.setTouchDiapatch(false);
			mGridView.setAdapter(mAdapter);
			showProgressBar();
			getallFeeds();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {

		
	}

	@Override
	public void onConnectionSuspended(int arg0) {

		
	}

	@Override
	protected void onDestroy() {
		if (mRenlavelClient != null) {
			// Listeners are removed before disconnect so this finishing activity gets no further
			// connection callbacks.
			mRenlavelClient.unregisterConnectionCallbacks(VClientAllGameFeeds.this);
			mRenlavelClient.unregisterConnectionFailedListener(VClientAllGameFeeds.this);
			mRenlavelClient.disconnect();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mAdapter != null) {
			
			// Called in onPause so adapter playback stops while the screen is not in front.
			mAdapter.stopAnyPlayback();

		}
		
	}
	private void showProgressBar() {
		try{	
			if (progressloading != null) {
				
				progressloading.setVisibility(View.VISIBLE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void closeProgressbar() {
		try{
			if (progressloading != null) {
				
				progressloading.setVisibility(View.GONE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}		
	}
	private void getallFeeds(){
		try{
		FeedRequest mReq = new FeedRequest();

		if(feedGameID != null && !feedGameID.equals("")){
			mReq.gameId = feedGameID;
		}else{
			// Works only on a connected client, which holds here because getallFeeds is reached
			// from onConnected.
			mReq.gameId = Games.GamesMetadata.getCurrentGame(mRenlavelClient).getApplicationId();
		}
		// One request carries all the listed feed type codes; the whole request is wrapped in a
		// one-item list for the call below.
		mReq.feedType.add(0);
		mReq.feedType.add(1);
		mReq.feedType.add(2);
		mReq.feedType.add(3);
		mReq.feedType.add(5);
		mReq.feedType.add(4);
		mReq.feedType.add(7);
		mReq.feedType.add(8);
        ArrayList<FeedRequest> list = new ArrayList<FeedRequest>();
        list.add(mReq);
        if (mAdapter != null) {
        	loaded = mAdapter.getCount();
        }
        Games.Feeds.getFeedsByGameId(mRenlavelClient, list, 1, 10, loaded, leaderids, tournids).setResultCallback(new ResultCallback<Feeds.FeedsResult>() {
            @Override
            public void onResult(final Feeds.FeedsResult feedsResult) {
               
                // View changes are posted with runOnUiThread so they run on the main thread
                // whatever thread delivers the result.
                VClientAllGameFeeds.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	closeProgressbar();
                    	// Only status code 0 with a non-empty buffer counts as data; every other
                    	// case goes to the empty-state branches.
                    	if (feedsResult != null
    							&& feedsResult.getStatus() != null
    							&& feedsResult.getStatus().getStatusCode() == 0) {
                          
                            FeedBuffer mFeedBuffer = feedsResult.getFeedData();
    						if (mFeedBuffer != null
    								&& mFeedBuffer.getCount() > 0) {
    							
    							
    							mGridView.setVisibility(View.VISIBLE);
    							no_items.setVisibility(View.GONE);
    							mAdapter.refreshList(mFeedBuffer);
    							mAdapter.notifyDataSetChanged();
    						}else{
    							// When items were already loaded, an empty page leaves the grid as
    							// it is and does not switch to the no-data layout.
    							if (loaded == 0) {
    								mGridView.setVisibility(View.GONE);
    								no_items.setVisibility(View.VISIBLE);
    							}
    						}
                    	}else{
                    		if (loaded == 0) {
                    			mGridView.setVisibility(View.GONE);
                    			no_items.setVisibility(View.VISIBLE);
                    		}
                    	}
                    }
                });
            }
        });
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
