/*
 * Shows a one-column grid of feed posts for the current game, topped by a profile header whose
 * post area opens VClientFeedPostAct. setApiClient and isFullScreen must be called before the view
 * is created, because onCreateView uses the client and flag to look up the player, build the
 * FeedsAdapter and send the first feed request. The request runs asynchronously. Its callback
 * moves to the UI thread, hides the progress layout, and either refreshes the adapter or shows the
 * no-data layout. onPause stops any playback the adapter is running.
 */
package com.renlavel.android.gms.games.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.custom.textView.MCustomTextView;
import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.ResultCallback;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.Player;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.ui.VImageViewRounded;
import com.renlavel.android.gms.games.ui.adapters.FeedsAdapter;
import com.renlavel.android.gms.social.feed.FeedBuffer;
import com.renlavel.android.gms.social.feed.FeedRequest;
import com.renlavel.android.gms.social.feed.Feeds;
import com.renlavel.localization.TextConstants;

import java.util.ArrayList;

public class VClientFragMyFeeds extends Fragment {
	private FeedsAdapter mAdapter;
	private GridViewWithHeaderAndFooter mGridView;
	/**
	 * Cached root view: only the first onCreateView inflates it and starts a load, so later calls
	 * return the same hierarchy with the feeds already in the adapter.
	 */
	View convertView = null;
	/**
	 * Passed to setNumColumns, so it is the grid's column count, not a row count; 1 gives a
	 * single-column list.
	 */
	private int nunmberOfRows = 1;
	/**
	 * Read in onCreateView for the player lookup, the adapter and the feed request, so
	 * setApiClient has to run first.
	 */
	private RenlavelClient mRenlavelClient = null ;
	private RelativeLayout progressloading = null;
	private RelativeLayout no_items = null;
	/**
	 * Copied into the adapter when it is built; changing it through isFullScreen after
	 * onCreateView does not reach the existing adapter.
	 */
	private boolean isDialog = false;
	private Player currplayer = null;
	LinearLayout frndHeader = null;
	private LinearLayout uploadLayout = null;
	private ImageView uploadImage = null;
	private TextView uploadBtn = null , uploadText = null;
	private MCustomTextView n_vg_upload_video_btn = null;
	private MCustomTextView n_vg_upload_img_btn = null;
	private MCustomTextView n_vg_post_btn_more = null;
	private MCustomTextView n_vg_user_activities = null;
	private MCustomTextView uploadLayout_text = null;

	/**
	 * Adapter item count taken just before a request is sent; it is the offset for the next page
	 * and decides whether an empty result may hide the grid.
	 */
	int loaded = 0;
	/**
	 * Sent unchanged with every feed request; public so outside code can fill them, the shown code
	 * never adds to either list.
	 */
	public ArrayList<String> leaderids = new ArrayList<>();
	public ArrayList<String> tournids = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.n_vg_view_frag_myfeeds, container, false);
			no_items = (RelativeLayout) convertView.findViewById(R.id.n_vg_no_data_layout);
			progressloading = (RelativeLayout) convertView.findViewById(R.id.progressloading_layout);
			mGridView = (GridViewWithHeaderAndFooter) convertView.findViewById(R.id.n_vg_id_feeds_grid);
			// Stored in a field because addprofileHeader later reads it to load the user's icon.
			currplayer = Games.Players.getCurrentPlayer(mRenlavelClient);
			mAdapter = new FeedsAdapter(getActivity(), mGridView, mRenlavelClient, "", 0, isDialog,currplayer);
			mGridView.setTouchDiapatch(false);
			mGridView.setAdapter(mAdapter);
			mGridView.setNumColumns(nunmberOfRows);
			try{
				// Made visible before the request goes out and hidden only in the result callback,
				// whatever the outcome.
				showProgressBar();
			}catch(Exception ee){
				ee.printStackTrace();
			}
			// Returns at once; the feeds arrive later through the callback while the header is
			// being added.
			getallFeeds();
			addprofileHeader();
		}

		return convertView;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mAdapter != null) {
			mAdapter.stopAnyPlayback();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void addprofileHeader() {
		try{
			LayoutInflater h_inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE );
			View profileheaderview = h_inflater.inflate(R.layout.n_vg_view_friends_frag_header, null);
			// header container
			frndHeader = (LinearLayout) profileheaderview.findViewById(R.id.n_vg_id_friendsheader);
			//upload layout container
			uploadLayout = (LinearLayout) profileheaderview.findViewById(R.id.n_vg_id_uploadlayout);
			// The upload section is forced visible here, whatever visibility the header layout
			// declares.
			uploadLayout.setVisibility(View.VISIBLE);
			//opening post layout
			RelativeLayout upload_layout = (RelativeLayout) profileheaderview.findViewById(R.id.n_vg_id_layout_openpostlayout);
			upload_layout.setClickable(true);
			// Any failure to start the post screen is printed and otherwise ignored, so a tap can
			// do nothing.
			upload_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try{
						Intent postIntent = new Intent(getActivity(), VClientFeedPostAct.class);
						getActivity().startActivity(postIntent);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			});
			n_vg_upload_video_btn =(MCustomTextView) profileheaderview.findViewById(R.id.n_vg_upload_video_btn);
			n_vg_upload_video_btn.setText(TextConstants.M_ALL_FEEDS_Screen_BUTTON_UPLOAD_VIDEO);

			n_vg_upload_img_btn =(MCustomTextView) profileheaderview.findViewById(R.id.n_vg_upload_img_btn);
			n_vg_upload_img_btn.setText(TextConstants.M_ALL_FEEDS_Screen_BUTTON_UPLOAD_POST);

			n_vg_post_btn_more =(MCustomTextView) profileheaderview.findViewById(R.id.n_vg_post_btn_more);
			n_vg_post_btn_more.setText(TextConstants.M_ALL_FEEDS_Screen_TEXT_MORE);

			n_vg_user_activities =(MCustomTextView) profileheaderview.findViewById(R.id.n_vg_user_activities);
			n_vg_user_activities.setText(TextConstants.M_ALL_FEEDS_Screen_TEXT_USER_ACIVITY);
			uploadLayout_text =(MCustomTextView) profileheaderview.findViewById(R.id.n_vg_id_uploadlayout_text);
			uploadLayout_text.setText(TextConstants.M_ALL_FEEDS_Screen_BUTTON_UPLOADNEWPOST);

			//UPload layout image view
			uploadImage = (ImageView) profileheaderview.findViewById(R.id.n_vg_upload_image);
			uploadText = (TextView) profileheaderview.findViewById(R.id.n_vg_upload_text);
			uploadText.setText(TextConstants.M_ALL_FEEDS_Screen_BUTTON_WHATS_ON_MIND);
			//UPload layout button
			uploadBtn = (TextView) profileheaderview.findViewById(R.id.n_vg_post_btn);

//USER profile icon
			VImageViewRounded userIcon = (VImageViewRounded) profileheaderview.findViewById(R.id.n_id_user_profileicon);
			userIcon.setBorderColor(Color.WHITE);
			userIcon.setBorderWidth(5);
			userIcon.setShadowRadius(5.0f);
			userIcon.setShadowColor(Color.BLACK);
			userIcon.setClickable(true);


			// The icon keeps its layout image when there is no player or no icon URL.
			if(currplayer != null && currplayer.getIconImageUrl()!=null && userIcon != null) {
				VGameUtils.loadImages(currplayer.getIconImageUrl(), userIcon, getActivity().getApplicationContext());
			}

			// Added as the grid's header, so the profile block sits above the feed items rather
			// than inside the adapter.
			mGridView.addHeaderView(profileheaderview);

		}catch(Exception ee){
			ee.printStackTrace();
		}
	}


	public void isFullScreen(boolean val){
		this.isDialog = val;
	}
	public void setApiClient(RenlavelClient mClient){
		this.mRenlavelClient = mClient;
	}
	private void showProgressBar() {
		try{
			if(progressloading!=null){
				progressloading.setVisibility(View.VISIBLE);
			}

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	private void closeProgressbar() {
		try{
			if(progressloading!=null){
				progressloading.setVisibility(View.GONE);
			}

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Builds one FeedRequest for the current game's application id with a fixed set of feed type
	 * codes, then asks for feeds using the adapter's current count as the number already shown.
	 */
	private void getallFeeds() {
		try{
			//building Request Object.
			FeedRequest rq1 = new FeedRequest();
			//set gameid
			rq1.gameId = Games.GamesMetadata.getCurrentGame(mRenlavelClient).getApplicationId();
			//set feedtype
			rq1.feedType.add(0);
			// The type codes are sent as listed, in this order, in the request's feedType list.
			rq1.feedType.add(1);
			rq1.feedType.add(2);
			rq1.feedType.add(3);
			rq1.feedType.add(5);
			rq1.feedType.add(4);
			rq1.feedType.add(7);
			rq1.feedType.add(8);

			//set Feedrequest
			ArrayList<FeedRequest> feedsRequest = new ArrayList<>();
			feedsRequest.add(rq1);
			// With an empty adapter loaded stays 0, so the request starts from the beginning and
			// an empty result shows the no-data layout.
			if(mAdapter!=null){
				loaded = mAdapter.getCount();
			}
			//load feeds request
			Games.Feeds.getFeedsByGameId(
					mRenlavelClient,
					feedsRequest,
					0,
					10,
					loaded, // number of feeds already shown
					leaderids,
					tournids
			).setResultCallback(new ResultCallback<Feeds.FeedsResult>() {
				@Override
				public void onResult(final Feeds.FeedsResult feedsResult) {
					try {
						// A detached fragment has no activity, so the result is dropped and only
						// the progress layout is closed.
						if (getActivity() != null) {
							// The callback may run off the main thread, so every view change is
							// posted to the UI thread.
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									closeProgressbar();
									// A status code of 0 counts as success; a null result, a null
									// status or any other code takes the failure branch.
									if (feedsResult != null && feedsResult.getStatus() != null && feedsResult.getStatus().getStatusCode() == 0) {
										FeedBuffer feedBuffer = feedsResult.getFeedData();
										if (feedBuffer != null && feedBuffer.getCount() > 0) {
											mGridView.setVisibility(View.VISIBLE);
											no_items.setVisibility(View.GONE);
											// The adapter takes the whole buffer and is then told
											// to redraw.
											mAdapter.refreshList(feedBuffer); //update your adapter
											mAdapter.notifyDataSetChanged(); //notify your adapter
										} else {
											// When feeds are already shown, an empty page leaves
											// the grid as it is instead of swapping in the no-data
											// layout.
											if(loaded == 0) {
												mGridView.setVisibility(View.GONE);
												no_items.setVisibility(View.VISIBLE);
											}
										}
									}
									//else fail...!
									else {
										if(loaded == 0) {
											mGridView.setVisibility(View.GONE);
											no_items.setVisibility(View.VISIBLE);
										}
									}
								}
							});
						} else {
							closeProgressbar();
						}
					} catch (Exception ee) {
						ee.printStackTrace();
					}
				}
			});
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
