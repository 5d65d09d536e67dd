/*
 * Keeps a growing list of social feed items for one game and shows them in a grid with a header
 * and footer, fetching them page by page. Each item is drawn as one of four kinds of row: a score
 * or post card, a leaderboard or tournament score strip, an inline video, or a promotion banner.
 * When the scroll listener reports the end of the grid, the loading footer is shown and
 * getAppFeedsAsyncTask fills the shared serverParams map and runs GetprofileDetailsTask. That task
 * POSTs the map over HTTPS, then on the UI thread updates CurrentPlayer and appends the parsed
 * feeds through refreshList. getItemViewType folds raw feed types into the view types getView
 * switches on, and getView records the leaderboard and tournament ids it shows so the next request
 * can list them. One SingleVideoPlayerManager plays video, with currentHolder and
 * mCurrentActiveVideoItem marking the playing row, and LocalScrollLlistener stops playback when a
 * user scroll moves that row off screen.
 */
package com.renlavel.android.gms.games.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.custom.textView.MCustomTextView;
import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.VUtils;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.ResultCallback;
import com.renlavel.android.gms.common.api.VPraserUtils;
import com.renlavel.android.gms.games.Game;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.Player;
import com.renlavel.android.gms.games.PlayerBuffer;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.leaderboard.Leaderboard;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScore;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.renlavel.android.gms.games.tournament.Tournament;
import com.renlavel.android.gms.games.tournament.TournamentScore;
import com.renlavel.android.gms.games.tournament.TournamentScoreBuffer;
import com.renlavel.android.gms.games.ui.VImageViewRounded;
import com.renlavel.android.gms.games.ui.activities.GridViewWithHeaderAndFooter;
import com.renlavel.android.gms.games.ui.activities.VClientActWebview;
import com.renlavel.android.gms.games.ui.activities.VClientFullScreenFeedImageActivity;
import com.renlavel.android.gms.games.ui.activities.VClientUserFriendsManagerActivity;
import com.renlavel.android.gms.games.ui.activities.VClientUserProfileScreenActivity;
import com.renlavel.android.gms.games.ui.rectimage.polygonshape.PolygonImageView;
import com.renlavel.android.gms.social.feed.Feed;
import com.renlavel.android.gms.social.feed.FeedBuffer;
import com.renlavel.android.gms.social.feed.FeedRequest;
import com.renlavel.android.gms.social.feed.Feeds;
import com.renlavel.listvideoplay.mvideoplayer.controller.VideoControllerView;
import com.renlavel.listvideoplay.mvideoplayer.manager.SingleVideoPlayerManager;
import com.renlavel.listvideoplay.mvideoplayer.manager.VideoPlayerManager;
import com.renlavel.listvideoplay.mvideoplayer.meta.CurrentItemMetaData;
import com.renlavel.listvideoplay.mvideoplayer.meta.MetaData;
import com.renlavel.listvideoplay.mvideoplayer.ui.MediaPlayerWrapper;
import com.renlavel.listvideoplay.mvideoplayer.ui.VideoPlayerView;
import com.renlavel.localization.TextConstants;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedsAdapter extends CustomGridBaseAdapter {

	/**
	 * Backing list for every row. It is cleared only in the constructor and only grows through
	 * refreshList, so positions of rows already shown never shift.
	 */
	private ArrayList<Feed> mListFeeds = new ArrayList<Feed>();
    private GridViewWithHeaderAndFooter gridView;

	private Activity activity;
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;

	/**
	 * Grid position of the row whose play button was last tapped, or -1 before any tap. The scroll
	 * listener compares it with the visible window to decide when to stop playback.
	 */
	private int mCurrentActiveVideoItem = -1;
	/**
	 * Controller overlay for the video now playing. It is built on the player's first info event
	 * and hidden and replaced when the next info event arrives.
	 */
	private VideoControllerView mCurrentVideoControllerView = null;


	/**
	 * The single manager through which every play and stop call in this adapter goes, so starting
	 * one video goes with stopping the previous one.
	 */
	private VideoPlayerManager<MetaData> mVideoPlayerManager = new SingleVideoPlayerManager(null);

	/**
	 * Last buffering percentage reported by the media player listener, handed back to the
	 * controller through getBufferPercentage.
	 */
	private int mCurrentBuffer;
	/**
	 * True while the user is dragging or flinging the grid and false once it settles. onScroll
	 * ignores scroll events that happen while it is false.
	 */
	private boolean mUserTouchHappened;
	private boolean mCanTriggerStop =true;
	/**
	 * Holder of the row that is playing video, or null. Starting a new video resets this holder's
	 * views first, and stopping clears its isplaying flag without clearing the reference.
	 */
	private ViewHolder currentHolder;

	private LayoutInflater layoutInfalter = null;
	private View loadingView = null;
	private EndlessRecyclerViewScrollListener scrollListener = null;
	private RenlavelClient mRenlavelClient = null;

	/**
	 * Game whose feeds are requested; when null or empty, each request falls back to the client's
	 * current game.
	 */
	private String curregameId = null;
	/**
	 * Sent as "posttype" in the HTTPS request and passed as the feed type argument to
	 * getFeedsByGameId.
	 */
	private int iFeedType = 0;
	/**
	 * When false, video rows are sized for a screen width reduced by 110 pixels; when true, they
	 * use the full width.
	 */
	private boolean isFullScreen = false;
	/**
	 * Player for whom feeds are requested. It is fetched lazily if null, replaced by the profile
	 * in a successful response, and compared by id so that tapping one's own entry does not open a
	 * profile.
	 */
	private Player CurrentPlayer = null;
	/**
	 * Paging offset for getallFeeds, taken from getCount just before each request.
	 */
	int loaded = 0;
	/**
	 * Leaderboard ids already bound by getView, without duplicates; each request sends them as
	 * "loadedldrids".
	 */
	public	ArrayList<String> leaderids = new ArrayList<String>();
	/**
	 * Tournament ids already bound by getView, without duplicates; each request sends them as
	 * "loadedtrnids".
	 */
	public	ArrayList<String> tournids = new ArrayList<String>();
	/**
	 * Instantiates a new feeds adapter.
	 */
	public FeedsAdapter(Activity activity, GridViewWithHeaderAndFooter list, RenlavelClient moitribeclient, String gameId, int feedtype,
						boolean isfullscreen, Player player) {
		this.gridView = list;

		mListFeeds.clear();
		this.activity = activity;
		this.CurrentPlayer = player;
		this.mRenlavelClient = moitribeclient;
		this.curregameId = gameId;
		this.iFeedType = feedtype;
		this.isFullScreen = isfullscreen;
		// Screen metrics are read before any row is built because getView sizes images and score
		// items from mScreenWidth.
		getDeviceMetrics();
		try {
			layoutInfalter = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The loading footer is inflated once and reused for every page request.
			loadingView = layoutInfalter.inflate(R.layout.n_view_loading_progess, null);
			MCustomTextView loadingMsg = loadingView
					.findViewById(R.id.text_loading);
			loadingMsg.setText(TextConstants.M_ALL_FEEDS_Screen_LOADING);
			// The footer is attached to the grid once and then hidden; onEndReached shows it, and
			// both result paths hide it again.
			list.addFooterView(loadingView);
			loadingView.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The scroll listener is installed last because its end callback needs loadingView to
		// exist already.
		initGridscroll();
	}

	/**
	 * Stop any playback.
	 */
	public void stopAnyPlayback() {
		// Hides the playing row's player and its parent frame and clears its flag, so that a later
		// getView for that holder draws the cover and play button instead.
		if (currentHolder != null) {
			currentHolder.isplaying = false;
			currentHolder.videoPlayerView.setVisibility(View.INVISIBLE);
			currentHolder.videoPlayerViewParent.setVisibility(View.GONE);
		}
		mVideoPlayerManager.stopAnyPlayback();
	}

	/**
	 * Connects reaching the end of the grid to a new page request. Each end event shows the footer
	 * and starts one HTTPS request.
	 */
	void initGridscroll() {
		scrollListener = new LocalScrollLlistener();
		scrollListener.setOnReachEndListener(new EndlessRecyclerViewScrollListener.OnReachEndListener() {
			@Override
			public void onEndReached() {
					loadingView.setVisibility(View.VISIBLE);
					getAppFeedsAsyncTask();
			}
		});
		gridView.setOnScrollListener(scrollListener);
	}
	/**
	 * Runs the paged feed request off the UI thread. doInBackground sends serverParams and keeps
	 * the raw body together with the reqQuery status and msg fields. onPostExecute then uses those
	 * on the UI thread. All three fields start empty, so any failure leaves status empty and
	 * onPostExecute does nothing except hide the footer.
	 */
	private class GetprofileDetailsTask extends AsyncTask<String, Void, String> {

		String response = "";
		String errorMessage = "";
		String status = "";

		@Override
		protected String doInBackground(String... params) {
			SSLSocketFactory SSLSocketfactory = null;
			try {

				// Reads one X.509 certificate from the app assets. It is the only entry in the key
				// store that the trust manager below is built from.
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				AssetManager assetManager = activity.getApplicationContext().getApplicationContext()
						.getAssets();
				InputStream caInput = new BufferedInputStream(
						assetManager.open("admca.pem"));
				Certificate ca;
				try {
					ca = cf.generateCertificate(caInput);
				} finally {
					caInput.close();
				}

				// Create a KeyStore containing our trusted CAs
				String keyStoreType = KeyStore.getDefaultType();
				KeyStore keyStore = KeyStore.getInstance(keyStoreType);
				// A KeyStore has to be loaded before entries can be set; loading with null input
				// gives an empty store.
				keyStore.load(null, null);
				keyStore.setCertificateEntry("ca", ca);

				// Create a TrustManager that trusts the CAs in our KeyStore
				String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
				TrustManagerFactory tmf = TrustManagerFactory
						.getInstance(tmfAlgorithm);
				tmf.init(keyStore);

				// Create an SSLContext that uses our TrustManager
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, tmf.getTrustManagers(), null);
				SSLSocketfactory = context.getSocketFactory();

			} catch (Exception e) {
				// On any certificate or TLS setup failure the error is logged and SSLSocketfactory
				// stays null, so the connection below keeps the platform's default socket factory.
				VUtils.logMessage(null, 3, "Error setting Secure Cert: "+e);
			}
			HttpsURLConnection conn = null;
			try {
				// The cast to HttpsURLConnection requires serverURL to be an https address. Any
				// other scheme throws, is caught below, and the task returns an empty response.
				URL url = new URL(VGameUtils.serverURL);
				conn = (HttpsURLConnection) url
						.openConnection();
				// Both the read and the connect timeout are 15000 milliseconds, so a stalled
				// server ends the task after at most about 15 seconds in each phase.
				conn.setReadTimeout(15000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);

				if (SSLSocketfactory != null) {
					conn.setSSLSocketFactory(SSLSocketfactory);
				}

				OutputStream os = conn.getOutputStream();

				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				// serverParams, filled by getAppFeedsAsyncTask just before execute, is encoded as
				// a form body by VGameUtils.getPostDataString and written as UTF-8.
				writer.write(VGameUtils.getPostDataString(serverParams));

				writer.flush();
				writer.close();
				os.close();
				int responseCode = conn.getResponseCode();

				// For any status other than 200, response, status and errorMessage stay empty,
				// which onPostExecute treats as no data.
				if (responseCode == HttpsURLConnection.HTTP_OK) {
					BufferedReader br = null;
					try {
						br = new BufferedReader(
								new InputStreamReader(conn.getInputStream()));
						StringBuffer responseOutput = new StringBuffer("");
						String line;
						while ((line = br.readLine()) != null) responseOutput.append(line);
						String responses = responseOutput.toString();
						// The raw body is stored before parsing, so it is kept even if the
						// reqQuery fields below are missing.
						response = responses;
						JSONObject rootResponse = new JSONObject(responses);
						JSONObject reqQuery = rootResponse
								.getJSONObject("reqQuery");
						// getString throws when the key is absent; the catch then leaves status
						// empty and onPostExecute skips the body.
						status = reqQuery.getString("status");
						errorMessage = reqQuery.getString("msg");

					} catch (Exception ex) {
						ex.printStackTrace();

					} finally {
						if (br != null) {
							try {
								br.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

				}

			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			return response;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {


			try {
				// The footer is hidden first so that it goes away whatever the outcome.
				if(loadingView!=null){
					loadingView.setVisibility(View.GONE);
				}
				// Only a status equal to "success", in any letter case, goes on to parsing; every
				// other value ends here.
				if (!status.equalsIgnoreCase("success")) {
				}
				else{
					if(status!=null && !status.equalsIgnoreCase("")) {

							try {
								// A "profile" object, when present, replaces CurrentPlayer with
								// the first player parsed from it. Later requests and the
								// own-profile checks then use that player.
								JSONObject jObject = new JSONObject(response);
								if (jObject.has("profile")) {
									JSONObject jObject1 = jObject.getJSONObject("profile");
									PlayerBuffer data = VPraserUtils.getcurrentPlayerbuffer(jObject1);
									if(data!=null && data.getCount()>0)
									{
										CurrentPlayer=data.get(0);
									}

								}
							}
						catch (Exception e){
								e.printStackTrace();
							}
							try {
								FeedBuffer feedBuffer = null;
								ArrayList<String> gameIds = new ArrayList<String>();
								// The same fallback as the request: an empty curregameId means the
								// current game. If no game can be found, feedBuffer stays null and
								// nothing is appended.
								String reqGameId = curregameId;
								if (reqGameId == null || reqGameId.equals("")) {
									Game game = Games.GamesMetadata.getCurrentGame(mRenlavelClient);
									reqGameId = game != null ? game.getApplicationId() : null;
								}
								if(reqGameId !=null && !reqGameId.equals("")) {
									gameIds.add(reqGameId);
									// Feeds are parsed from the whole response, filtered by a list
									// holding just this one game id.
									feedBuffer = VPraserUtils.getFeedBufferFromJson(response,gameIds);
								}
							// An empty page leaves the list unchanged; the grid is made visible
							// only when at least one feed arrives.
							if (feedBuffer!=null && feedBuffer.getCount() > 0 ) {
								gridView.setVisibility(View.VISIBLE);
								refreshList(feedBuffer);
								FeedsAdapter.this.notifyDataSetChanged();
							}
							}
							catch (Exception e){
								e.printStackTrace();
							}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	private HashMap<String, Object> serverParams = new HashMap<String, Object>();

	/**
	 * Alternative paged load through the Games.Feeds API instead of the raw HTTPS request. It asks
	 * for the same feed types, and its result is handled on the UI thread the same way
	 * onPostExecute handles a successful response.
	 */
	private void getallFeeds(){
		try{
			FeedRequest feedReq = new FeedRequest();
			if(curregameId!=null && !curregameId.equals("")) {
				feedReq.gameId = curregameId;
			}else{
				// When curregameId is empty, the current game's application id is used; if
				// getCurrentGame returns null, the exception is caught at the end.
				feedReq.gameId = Games.GamesMetadata.getCurrentGame(mRenlavelClient).getApplicationId();
			}
			// The same feed types, in the same order, as the array built in getAppFeedsAsyncTask.
			feedReq.feedType.add(0);
			feedReq.feedType.add(1);
			feedReq.feedType.add(2);
			feedReq.feedType.add(3);
			feedReq.feedType.add(5);
			feedReq.feedType.add(4);
			feedReq.feedType.add(7);
			feedReq.feedType.add(8);


		ArrayList<FeedRequest> feedRequests = new ArrayList<FeedRequest>();
		feedRequests.add(feedReq);
		// The offset is the number of rows already held. Returning on zero means this path only
		// loads pages after the first one.
		loaded = getCount();
			if (loaded <= 0) {
				return;
			}
		// Requests 10 feeds starting at the offset, for example offset 20 after two full pages,
		// along with the leaderboard and tournament ids already shown.
		Games.Feeds.getFeedsByGameId(mRenlavelClient, feedRequests,iFeedType, 10, loaded,leaderids,tournids,CurrentPlayer).setResultCallback(new ResultCallback<Feeds.FeedsResult>() {

			@Override
			public void onResult(final Feeds.FeedsResult feeds) {

				// The callback may arrive off the UI thread, and everything below touches views.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
					if(loadingView!=null){
						loadingView.setVisibility(View.GONE);
					}
					if(feeds==null || feeds.getStatus()==null){
						return;
					}
					else {
						// Only status code 0 appends data; any other code returns after the footer
						// has already been hidden.
						if (feeds.getStatus().getStatusCode() == 0) {
							FeedBuffer feedBuffer = feeds.getFeedData();
							if (feedBuffer!=null && feedBuffer.getCount() > 0 ) {

								gridView.setVisibility(View.VISIBLE);
								refreshList(feedBuffer);
								FeedsAdapter.this.notifyDataSetChanged();
							}
							}
							else {
								return;

							}
						}
						}
				});

			}
		});
	}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Builds serverParams for the next page and starts a new GetprofileDetailsTask. A new task
	 * object is made on each call because an AsyncTask instance can execute only once.
	 */
	private void getAppFeedsAsyncTask() {
				try {
					// The shared map is cleared so that keys from the previous request do not
					// carry over.
					serverParams.clear();
					if(CurrentPlayer == null){
						// The player is needed for "playerid" below. If it is still null after
						// this call, the exception lands in the catch, which hides the footer.
						CurrentPlayer = Games.Players.getCurrentPlayer(mRenlavelClient);
					}
					// The value is discarded. If getCurrentGame returns null, the exception goes
					// to the catch below and no request is sent.
					Games.GamesMetadata.getCurrentGame(mRenlavelClient).getApplicationId();
					String gameId = null;
					if (curregameId != null && !curregameId.equals("")) {
						gameId = curregameId;
					} else {
						gameId = Games.GamesMetadata.getCurrentGame(mRenlavelClient).getApplicationId();
					}
					JSONObject queryParamsJsonObject = new JSONObject();
					JSONObject feed = new JSONObject();
					feed.put("action", "getfeed");
					// The current time in milliseconds is sent as "ts" with every page request.
					feed.put("ts", System.currentTimeMillis());
					feed.put("count", "10");
					JSONArray feedtypes = new JSONArray();
					feedtypes.put(0);
					feedtypes.put(1);
					feedtypes.put(2);
					feedtypes.put(3);
					feedtypes.put(5);
					feedtypes.put(4);
					feedtypes.put(7);
					feedtypes.put(8);
					feed.put("leaderboardid", "");
					feed.put("tournamentid", "");
					feed.put("type", feedtypes);
					feed.put("posttype", iFeedType);
					// Sends the leaderboard ids already shown. getView adds to this list whenever
					// a leaderboard row is bound.
					if(leaderids!=null && leaderids.size()>0){
						JSONArray leaderParam = new JSONArray();
						for (int i=0;i<leaderids.size();i++){
							leaderParam.put(leaderids.get(i));
						}
						feed.put("loadedldrids",leaderParam);
					}
					if(tournids!=null && tournids.size()>0){
						JSONArray tourParam = new JSONArray();
						for (int i=0;i<tournids.size();i++){
							tourParam.put(tournids.get(i));
						}
						feed.put("loadedtrnids",tourParam);
					}
					// The offset is the current row count; for example, after pages of 10 and 10
					// it sends 20.
					feed.put("loaded",getCount());
					JSONObject gameid = new JSONObject();
					gameid.put("feed", feed);
					// The request is nested by game id, giving gamespcfcreq the shape {gameId:
					// {"feed": {...}}}.
					queryParamsJsonObject.put(gameId, gameid);
					// The client's initial parameters go in first, so "gamespcfcreq" and
					// "playerid" override any keys with the same names.
					serverParams.putAll(mRenlavelClient.getInitialParams());
					serverParams.put("gamespcfcreq", queryParamsJsonObject);
					serverParams.put("playerid", CurrentPlayer.getPlayerId());

					GetprofileDetailsTask getfieldtask = new GetprofileDetailsTask();
					getfieldtask.execute("");
				}catch (Exception e){
					e.printStackTrace();
					// A failure while building the request hides the footer, which onEndReached
					// had just shown.
					if(loadingView!=null){
						loadingView.setVisibility(View.GONE);
					}
				}
	}


	/**
	 * Refresh list.
	 *
	 * @param data the data
	 */
	public void refreshList(FeedBuffer data) {
		try {
			if (data != null && data.getCount() > 0 ) {
				Iterator<Feed> iterator = data.iterator();
				while (iterator.hasNext()) {
					try {
						Feed admin = iterator.next();
						mListFeeds.add(admin);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				notifyDataSetChangedfromindex(gridView, (mListFeeds.size() - 1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Reads the screen size in pixels from the application context's display metrics. If the
	 * activity is null or the read fails, both values stay 0.
	 */
	private void getDeviceMetrics() {
		try {
			if(activity!=null) {
				DisplayMetrics metrics = activity.getApplicationContext().getResources().getDisplayMetrics();
				mScreenWidth = metrics.widthPixels;
				mScreenHeight = metrics.heightPixels;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Six slots let the grid recycle the view types 1 to 5 that getItemViewType produces for known
	 * feed types.
	 */
	@Override
	public int getViewTypeCount() {
		return 6;
	}

	@Override
	public int getItemViewType(int position) {
		int iType = -1;
		if(mListFeeds!=null && mListFeeds.size()>0) {
			Feed feed = (Feed) mListFeeds.get(position);
			iType = feed.getFeedType();
			if(iType ==3 ||
					iType ==1  ||
					iType ==0 ||
					iType ==4
			){
				iType =1;
			}
			else if(iType ==2){
				// A type 2 post with a non-empty video URL is drawn with the video layout, for
				// example a post with an image and no video stays a card.
				if(!feed.getFeedVideo().equals(""))
				iType =5;
				else
				iType =1;
			}
			else if(iType ==7
			){
				iType =2;
			}
			else if(iType ==8){
				iType =3;
			}
			else if(iType ==6){
				iType =4;
			}
			else if(iType ==5 ){
				iType =5;
			}
		}
		return iType;
	}

	@Override
	public int getCount() {
		return mListFeeds.size();
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

    @Override
    public Feed getItem(int position) {
        return (Feed) mListFeeds.get(position);
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = activity.getLayoutInflater();
		int iType = getItemViewType(position);
		View viewRow = convertView;
		final Feed admin = getItem(position);
		// This holder is used only when a new layout is inflated; for a recycled view it is
		// replaced by the one in the view's tag.
		ViewHolder holder = new ViewHolder();
		switch (iType) {
			// Card row for raw feed types 0 to 4, excluding type 2 posts with a video. The shared
			// part draws the avatar, name, optional image and time. The if-chain below then fills
			// the headline and score by raw type.
			case 1: {
			if (convertView == null) {
				viewRow = inflater.inflate(R.layout.n_vg_view_feed_beat, null);

				holder.n_vg_currPlayerImage = (VImageViewRounded) viewRow.findViewById(R.id.n_vg_currPlayer);
				holder.n_vg_currPlayerName = (TextView) viewRow.findViewById(R.id.n_vg_currPlayerName);
				holder.n_vg_postTime = (TextView) viewRow.findViewById(R.id.n_vg_postTime);
				holder.n_vg_postData = (TextView) viewRow.findViewById(R.id.n_vg_postData);
				holder.n_vg_feedtext = (TextView) viewRow.findViewById(R.id.n_vg_feedtext);
				holder.n_vg_score = (TextView) viewRow.findViewById(R.id.n_vg_score);
				holder.n_vg_scoreText = (TextView) viewRow.findViewById(R.id.n_vg_scoreText);
				holder.n_vg_scorecard_layout = (LinearLayout) viewRow.findViewById(R.id.n_vg_scorecard_layout);
				holder.n_vg_imageview_layout = (LinearLayout) viewRow.findViewById(R.id.n_vg_imageview_layout);
				holder.n_vg_feedImage = (ImageView) viewRow.findViewById(R.id.n_vg_feedImage);



				viewRow.setTag(holder);
			} else {
				holder = (ViewHolder) viewRow.getTag();
			}
			try {
				holder.n_vg_currPlayerImage.setBorderColor(Color.WHITE);

				holder.n_vg_currPlayerImage.setBorderWidth(5);
				holder.n_vg_currPlayerImage.setShadowRadius(5.0f);
				holder.n_vg_currPlayerImage.setShadowColor(Color.BLACK);
				// The avatar comes from the author's icon URL, or the default user icon when the
				// feed has no player.
				if (admin != null && admin.getPlayer() != null) {
					VGameUtils.loadImages(admin.getPlayer()
							.getIconImageUrl(), holder.n_vg_currPlayerImage, activity.getApplicationContext());
				} else {
					holder.n_vg_currPlayerImage.setImageResource(R.drawable.user_default_icon);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				try {
					if (admin != null && admin.getPlayer() != null) {
						holder.n_vg_currPlayerName.setText(admin
								.getPlayer().getDisplayName());
						holder.n_vg_currPlayerName.setTag(admin.getPlayer());
						// The player is kept in the tag so that the listener reads the player of
						// the current bind, not of the first one.
						holder.n_vg_currPlayerName.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								try{
									Player player = (Player)view.getTag();
									if(player!=null){
										openAct(player);
									}
								}catch (Exception e){
									e.printStackTrace();
								}

							}
						});
					} else if (holder.n_vg_currPlayerName != null) {
						// Feeds without a player show the localized anonymous label.
						holder.n_vg_currPlayerName.setText(TextConstants.M_ALL_FEEDS_Screen_ANONYMOUS);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}


			try {
				// The image area is given a 16:9 height from the screen width; for example, 1080
				// pixels gives 1080 * 9 / 16 = 607.
				int imageheight = mScreenWidth * 9 / 16;
				if(holder.n_vg_imageview_layout!=null) {
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							imageheight);
					holder.n_vg_imageview_layout.setLayoutParams(layoutParams);
				}
				// A non-empty image URL shows the image and hides the scorecard; an empty one does
				// the reverse. Tapping the image opens the full-screen image screen with the URL
				// in the "imgaeurl" extra.
				if (!admin.getFeedImageUrl().equals("")) {
					holder.n_vg_imageview_layout.setVisibility(View.VISIBLE);
					holder.n_vg_scorecard_layout.setVisibility(View.GONE);
					holder.n_vg_imageview_layout.setTag(admin.getFeedImageUrl());
					holder.n_vg_imageview_layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							try{
								String imageurl = (String)view.getTag();
								if(imageurl!=null && !imageurl.equalsIgnoreCase("")){
									Intent bannerActivitiyIntent = new Intent(activity,
											VClientFullScreenFeedImageActivity.class);
									bannerActivitiyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									bannerActivitiyIntent.putExtra("imgaeurl", imageurl);

									activity.startActivity(bannerActivitiyIntent);
									return;
								}
							}catch (Exception e){
								e.printStackTrace();
							}
						}
					});
					VGameUtils.loadImages(admin.getFeedImageUrl(), holder.n_vg_feedImage, activity.getApplicationContext());
				}
				else {
					holder.n_vg_imageview_layout.setVisibility(View.GONE);
					holder.n_vg_scorecard_layout.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

				// Type 0 names the players who were beaten. With more than one tagged player the
				// text shows their count followed by the people label, and a tap opens the friends
				// manager listing their ids. With one tagged player it shows that player's name,
				// and a tap opens their profile.
				if(admin.getFeedType() ==0){
					try {
						String playerName = "";
						if (admin.getTaggedPlayers() != null && admin.getTaggedPlayers().getCount() > 1) {
							playerName = admin.getTaggedPlayers().getCount()+" "+TextConstants.M_ALL_FEEDS_Screen_PEOPLE + " ";
							holder.n_vg_postData.setTag(admin.getTaggedPlayers());
							holder.n_vg_postData.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									PlayerBuffer buffer = (PlayerBuffer)view.getTag();
									if(buffer!=null){
											Intent inviteIntent = new Intent(activity, VClientUserFriendsManagerActivity.class);
											inviteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											inviteIntent.putExtra("player", Games.Players.getCurrentPlayer(mRenlavelClient));
											try {
												JSONArray friends = new JSONArray();
												// The tagged players' ids are passed as a JSON array
												// string in the "friends" extra, together with
												// "istagged" set to true.
												for(int i=0;i<buffer.getCount();i++){
													friends.put(buffer.get(i).getPlayerId());
												}
												inviteIntent.putExtra("friends",friends.toString());
											}catch (Exception e){
												e.printStackTrace();
											}

											inviteIntent.putExtra("istagged", true);
											activity.startActivity(inviteIntent);
									}

								}
							});
						}
						else if (admin.getTaggedPlayers() != null) {
							Player player = admin.getTaggedPlayers().get(0);
							playerName = player.getDisplayName()+ " ";
							holder.n_vg_postData.setTag(player);
							holder.n_vg_postData.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Player player = (Player)view.getTag();
									// A tagged player's profile opens only when the current player
									// is known and is someone else.
									if(player!=null && CurrentPlayer!=null && !player.getPlayerId().equals(CurrentPlayer.getPlayerId())) {
										Intent intent = new Intent(activity, VClientUserProfileScreenActivity.class);
										intent.putExtra("playerdata", player);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										activity.startActivity(intent);
									}
								}
							});

						}

						// Without a tagged name the headline is the plain beats-high-score text.
						// With one, it becomes the beats text with the name in italic, bold and
						// underline. The headline is set only when the feed has a game, which is
						// then appended in italic bold.
						String textData=TextConstants.M_ALL_FEEDS_Screen_BEATS_HIGHT_SCORE + " ";
						if(playerName!=null && !playerName.equalsIgnoreCase("")){
							textData = TextConstants.M_ALL_FEEDS_Screen_BEATS +" <i><b><u>"+playerName+"</u></b></i>";
						}
						if (admin.getGame() != null) {
							textData += " "+TextConstants.M_ALL_FEEDS_Screen_IN+" <i><b>"+admin.getGame().getDisplayName()+"</b></i>";
							holder.n_vg_postData.setText(Html.fromHtml(textData));
						}

						holder.n_vg_score.setVisibility(View.VISIBLE);
						holder.n_vg_scoreText.setVisibility(View.VISIBLE);

						holder.n_vg_scoreText.setText(TextConstants.M_ALL_FEEDS_Screen_SCORE);
						// The score is shown as its decimal string; the feed-text line is hidden
						// for this type.
						holder.n_vg_score.setText(admin.getScore() + "");

						holder.n_vg_feedtext.setVisibility(View.GONE);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(admin.getFeedType() ==1){
						// Type 1 shows the high-score-in headline with the game name and the
						// score, and hides the post text line.
						if (admin.getGame() != null) {
							String textData =TextConstants.M_ALL_FEEDS_Screen_HIGHT_SCORE_IN+ " <i><b>"+admin.getGame().getDisplayName()+"</b></i>";

							holder.n_vg_feedtext.setVisibility(View.VISIBLE);
							holder.n_vg_feedtext.setText(Html.fromHtml(textData));

						}
						holder.n_vg_score.setVisibility(View.VISIBLE);
						holder.n_vg_scoreText.setVisibility(View.VISIBLE);
						holder.n_vg_postData.setVisibility(View.GONE);

						holder.n_vg_scoreText.setText(TextConstants.M_ALL_FEEDS_Screen_SCORE);
						holder.n_vg_score.setText(admin.getScore() + "");
				}else if(admin.getFeedType() ==2){
					if (admin.getGame() != null) {
						String textData =TextConstants.M_ALL_FEEDS_Screen_POSTED_ON+" <i><b>"+admin.getGame().getDisplayName()+"</b></i>";
						holder.n_vg_feedtext.setVisibility(View.VISIBLE);
						holder.n_vg_feedtext.setText(Html.fromHtml(textData));

					}

					// Type 2 shows the post text line only when there is an image. The scoreText
					// label carries the feed text, and the score number is hidden.
					if(admin.getFeedImageUrl()!=null && !admin.getFeedImageUrl().equals("")) {
						holder.n_vg_postData.setVisibility(View.VISIBLE);
						holder.n_vg_postData.setText(admin.getFeedText());
					} else {
						holder.n_vg_postData.setVisibility(View.GONE);
					}
					holder.n_vg_score.setVisibility(View.GONE);
					holder.n_vg_scoreText.setVisibility(View.VISIBLE);
					holder.n_vg_scoreText.setText(admin.getFeedText());
				}else if(admin.getFeedType() ==3){
					// Type 3 shows the shared-on headline and always shows the feed text.
					if (admin.getGame() != null) {
						String textData =TextConstants.M_ALL_FEEDS_Screen_SHARED_ON+" <i><b>"+admin.getGame().getDisplayName()+"</b></i>";
						holder.n_vg_feedtext.setVisibility(View.VISIBLE);
						holder.n_vg_feedtext.setText(Html.fromHtml(textData));
					}
					holder.n_vg_postData.setVisibility(View.VISIBLE);
					holder.n_vg_postData.setText(admin.getFeedText());

				}
				else if(admin.getFeedType() ==4){
					// Type 4 shows the shared-image-on headline; the feed text is set without
					// changing its visibility.
					if (admin.getGame() != null) {
						String textData =TextConstants.M_ALL_FEEDS_Screen_SHARED_IMAGE_ON+" <i><b>"+admin.getGame().getDisplayName()+"</b></i>";
						holder.n_vg_feedtext.setVisibility(View.VISIBLE);
						holder.n_vg_feedtext.setText(Html.fromHtml(textData));
					}
					holder.n_vg_postData.setText(admin.getFeedText());

				}
				else if(admin.getFeedType() ==5){
					if (admin.getGame() != null) {
						String textData =TextConstants.M_ALL_FEEDS_Screen_SHARED_VIDEO_ON+" <i><b>"+admin.getGame().getDisplayName()+"</b></i>";
						holder.n_vg_feedtext.setVisibility(View.VISIBLE);
						holder.n_vg_feedtext.setText(Html.fromHtml(textData));

					}
					holder.n_vg_postData.setText(admin.getFeedText());
				}
				if (holder.n_vg_postTime != null) {
					// The post time is shown as a day/month/year date through
					// getDateCurrentTimeZone.
					holder.n_vg_postTime.setText(getDateCurrentTimeZone(admin.getLastTimestamp()));
				}

			}
			catch (Exception e){
				e.printStackTrace();
			}
				break;
			}
			// Leaderboard row. It shows the leaderboard icon, the headings and up to four top
			// scores, and a tap on the block opens the leaderboard screen for that leaderboard and
			// game.
			case 2:
				if (convertView == null) {
					viewRow = inflater
							.inflate(R.layout.n_vg_view_feed_leaderboard, null);

					holder.n_vg_leaderboardView = (LinearLayout) viewRow.findViewById(R.id.n_vg_leaderboardView);
					holder.n_vg_currGameIcon = (VImageViewRounded) viewRow.findViewById(R.id.n_vg_currGameIcon);
					holder.n_vg_currGameName= (TextView) viewRow.findViewById(R.id.n_vg_currGameName);
					holder.n_vg_highScoresText = (TextView) viewRow.findViewById(R.id.n_vg_highScoresText);
					holder.n_vg_leaderboardName= (TextView) viewRow.findViewById(R.id.n_vg_leaderboardName);
					holder.n_vg_noScores= (TextView) viewRow.findViewById(R.id.n_vg_noScores);
					holder.n_vg_leaderboardScores= (LinearLayout) viewRow.findViewById(R.id.n_vg_leaderboardScores);
					viewRow.setTag(holder);
				} else {
					holder = (ViewHolder) viewRow.getTag();
				}
				try {
					if (admin != null) {
						Leaderboard leaderboard = admin.getLeaderboard();
						if(leaderboard!=null){
							// The Leaderboard object is kept in the tag; the listener needs both
							// its own id and its game's application id.
							holder.n_vg_leaderboardView.setTag(leaderboard);
							holder.n_vg_leaderboardView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									try{
										Leaderboard leaderboard =(Leaderboard)view.getTag();
										if(leaderboard!=null && leaderboard.getGame()!=null){
											getLeaderboardIntent(leaderboard.getLeaderboardId(),leaderboard.getGame().getApplicationId());
										}
									}catch (Exception e){
										e.printStackTrace();
									}

								}
							});
							holder.n_vg_currGameName.setText(TextConstants.M_ALL_FEEDS_Screen_LEADERBOARD_HEADING);
							holder.n_vg_highScoresText.setText(TextConstants.M_ALL_FEEDS_Screen_HIGHSCORE_HEADING);
							try {
								if (admin.getGame() != null) {
									String textData = TextConstants.M_ALL_FEEDS_Screen_LEADERBOARD__SCORES_IN+ " <i><b>"+admin.getGame().getDisplayName()+"</b></i>";
									holder.n_vg_leaderboardName.setText(Html.fromHtml(textData));
								}
								VGameUtils.loadImages(leaderboard.getIconImageUrl(), holder.n_vg_currGameIcon, activity.getApplicationContext());
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Recording the id here is what fills "loadedldrids" for the next page
							// request.
							if(!leaderids.contains(leaderboard.getLeaderboardId())){
								leaderids.add(leaderboard.getLeaderboardId());
							}
							LeaderboardScoreBuffer scoreBuffers = admin.getLeaderboardScoreBuffer();
							if (scoreBuffers != null && scoreBuffers.getCount() > 0) {
								holder.n_vg_leaderboardScores.setVisibility(View.VISIBLE);
								holder.n_vg_noScores.setVisibility(View.GONE);
								int count = scoreBuffers.getCount();

								// The cap lets count reach maxcount + 1, so at most four score
								// items are drawn; for example, 7 scores draw 4 and 2 scores draw
								// 2.
								int maxcount = 3;
								if (count > maxcount) {
									count = maxcount + 1;
								}
								if(holder!=null && holder.n_vg_leaderboardScores!=null) {
									// Score items from the row's previous bind are removed;
									// without this, a recycled row would keep adding items.
									holder.n_vg_leaderboardScores.removeAllViews();
								}
								for (int k = 0; k < count; k++) {
									final LeaderboardScore scoareBar = scoreBuffers.get(k);
									if(scoareBar!=null && scoareBar.getScoreHolder()!=null) {
										final View view = layoutInfalter.inflate(
												R.layout.n_view_feed_score_item, null);

										PolygonImageView playerIcon = (PolygonImageView) view.findViewById(R.id.n_vg_playerIcon);
										TextView playerName = (TextView) view.findViewById(R.id.n_vg_playerName);
										TextView playerScore = (TextView) view.findViewById(R.id.n_vg_playerScore);
										try {
											// Each score item is a quarter of the screen width;
											// for example, 1080 pixels gives items 270 pixels
											// wide, so four fill the row.
											int width = mScreenWidth * 100 / 100;
											LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
											view.setLayoutParams(lp);

										} catch (Exception e) {
											e.printStackTrace();
										}
										if (playerName != null && scoareBar!=null && scoareBar.getScoreHolder()!=null) {
											playerName.setText(scoareBar.getScoreHolder().getDisplayName());
										}



										if (playerScore != null && scoareBar != null && scoareBar.getScoreHolder() != null) {
											playerScore.setText(scoareBar.getDisplayScore());
										}
										try {
											// Each scorer's icon is loaded with the default user
											// icon as the placeholder.
											VGameUtils.loadImages(scoareBar.getScoreHolder().getIconImageUrl(), playerIcon, activity.getApplicationContext(),R.drawable.user_default_icon);

										} catch (Exception e) {
											e.printStackTrace();
										}
										view.setTag(scoareBar.getScoreHolder());
										view.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												try {
													Player player = (Player) view.getTag();
													// A scorer's profile opens only when the current
													// player is known and the scorer is someone else.
													if (player != null && CurrentPlayer!=null && !player.getPlayerId().equals(CurrentPlayer.getPlayerId())) {
														Intent intent = new Intent(activity, VClientUserProfileScreenActivity.class);
														intent.putExtra("playerdata", player);
														intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
														activity.startActivity(intent);
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										});
										holder.n_vg_leaderboardScores.addView(view);

									}

								}
							} else {
								// With no scores, the list is hidden and the no-scores label is
								// shown.
								holder.n_vg_leaderboardScores.setVisibility(View.GONE);
								holder.n_vg_noScores.setVisibility(View.VISIBLE);
							}

							}

					}
				}
				catch (Exception e){
					e.printStackTrace();
				}
				break;
			// Tournament row. It reuses the leaderboard layout and the same four-item score strip,
			// with tournament headings, and its tap opens the tournament details screen.
			case 3:
				if (convertView == null) {
					viewRow = inflater.inflate(R.layout.n_vg_view_feed_leaderboard, null);

					holder.n_vg_leaderboardView = (LinearLayout) viewRow.findViewById(R.id.n_vg_leaderboardView);
					holder.n_vg_currGameIcon = (VImageViewRounded) viewRow.findViewById(R.id.n_vg_currGameIcon);
					holder.n_vg_currGameName= (TextView) viewRow.findViewById(R.id.n_vg_currGameName);
					holder.n_vg_highScoresText = (TextView) viewRow.findViewById(R.id.n_vg_highScoresText);
					holder.n_vg_leaderboardName= (TextView) viewRow.findViewById(R.id.n_vg_leaderboardName);
					holder.n_vg_noScores= (TextView) viewRow.findViewById(R.id.n_vg_noScores);
					holder.n_vg_leaderboardScores= (LinearLayout) viewRow.findViewById(R.id.n_vg_leaderboardScores);
					viewRow.setTag(holder);
				} else {
					holder = (ViewHolder) viewRow.getTag();
				}
				try {
					if (admin != null) {
						Tournament tournament = admin.getTournament();
						if(tournament!=null){
							// Only the tournament id string is stored in the tag; the listener
							// converts it back with toString.
							holder.n_vg_leaderboardView.setTag(tournament.getTournamentId());
							holder.n_vg_leaderboardView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									try{
										String tournamentId =view.getTag().toString();
										openTournamentDetailsAct(tournamentId);
									}catch (Exception e){
										e.printStackTrace();
									}

								}
							});
							holder.n_vg_currGameName.setText(TextConstants.M_ALL_FEEDS_Screen_TOURNAMENTS_HEADING);
							holder.n_vg_highScoresText.setText(TextConstants.M_ALL_FEEDS_Screen_HIGHSCORE_HEADING);
							try {
								if (admin.getGame() != null) {
									String textData = TextConstants.M_ALL_FEEDS_Screen_TOURNAMENTS_SCORES_IN+ " <i><b>"+admin.getGame().getDisplayName()+"</b></i>";
									holder.n_vg_leaderboardName.setText(Html.fromHtml(textData));
								}
								VGameUtils.loadImages(tournament.getIconImageUrl(), holder.n_vg_currGameIcon, activity.getApplicationContext());
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Recording the id here is what fills "loadedtrnids" for the next page
							// request.
							if(!tournids.contains(tournament.getTournamentId())){
								tournids.add(tournament.getTournamentId());
							}

							TournamentScoreBuffer scoreBuffers = admin.getTournamentScoreBuffer();
							if (scoreBuffers != null && scoreBuffers.getCount() > 0) {
								holder.n_vg_leaderboardScores.setVisibility(View.VISIBLE);
								holder.n_vg_noScores.setVisibility(View.GONE);
								int count = scoreBuffers.getCount();

								int maxcount = 3;
								// Same cap as the leaderboard strip: at most four score items, for
								// example 4 out of 9.
								if (count > maxcount) {
									count = maxcount + 1;
								}
								if(holder!=null && holder.n_vg_leaderboardScores!=null) {
									holder.n_vg_leaderboardScores.removeAllViews();
								}
								for (int k = 0; k < count; k++) {
									final TournamentScore scoareBar = scoreBuffers.get(k);
									if(scoareBar!=null && scoareBar.getScoreHolder()!=null) {
										final View view = layoutInfalter.inflate(
												R.layout.n_view_feed_score_item, null);

										PolygonImageView playerIcon = (PolygonImageView) view.findViewById(R.id.n_vg_playerIcon);
										TextView playerName = (TextView) view.findViewById(R.id.n_vg_playerName);
										TextView playerScore = (TextView) view.findViewById(R.id.n_vg_playerScore);
										try {
											int width = mScreenWidth * 100 / 100;
											LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
											view.setLayoutParams(lp);
										} catch (Exception e) {
											e.printStackTrace();
										}
										if (playerName != null && scoareBar != null && scoareBar.getScoreHolder() != null) {
											playerName.setText(scoareBar.getScoreHolder().getDisplayName());
										}
										if (playerScore != null && scoareBar != null && scoareBar.getScoreHolder() != null) {
											playerScore.setText(scoareBar.getDisplayScore());
										}
										try {
											VGameUtils.loadImages(scoareBar.getScoreHolder().getIconImageUrl(), playerIcon, activity.getApplicationContext(),R.drawable.user_default_icon);

										} catch (Exception e) {
											e.printStackTrace();
										}
										view.setTag(scoareBar.getScoreHolder());
										view.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												try {
													Player player = (Player) view.getTag();

													if (player != null && CurrentPlayer!=null && !player.getPlayerId().equals(CurrentPlayer.getPlayerId())) {
														Intent intent = new Intent(activity, VClientUserProfileScreenActivity.class);
														intent.putExtra("playerdata", player);
														intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
														activity.startActivity(intent);
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										});
										holder.n_vg_leaderboardScores.addView(view);

									}
								}
							} else {
								holder.n_vg_leaderboardScores.setVisibility(View.GONE);
								holder.n_vg_noScores.setVisibility(View.VISIBLE);
							}

						}

					}
				}
				catch (Exception e){
					e.printStackTrace();
				}
				break;
				// Video row, used for raw type 5 and for type 2 posts that carry a video. It shows
				// the author, the headline, the date and a cover image with a play button. A tap
				// on the button starts inline playback through the shared manager.
				case 5:
                if (convertView == null) {
                    viewRow = inflater.inflate(R.layout.n_vg_view_feed_video, null);

                    holder.n_vg_currPlayerImage = (VImageViewRounded) viewRow.findViewById(R.id.n_vg_currPlayer);
                    holder.n_vg_currPlayerName = (TextView) viewRow.findViewById(R.id.n_vg_currPlayerName);
                    holder.n_vg_postTime = (TextView) viewRow.findViewById(R.id.n_vg_postTime);
                    holder.n_vg_postData = (TextView) viewRow.findViewById(R.id.n_vg_postData);
                    holder.n_vg_feedtext = (TextView) viewRow.findViewById(R.id.n_vg_feedtext);

                    holder.videoPlayerView = (VideoPlayerView)viewRow.findViewById(R.id.n_vg_item_video_player_view);
                    holder.videoPlayerViewParent = (FrameLayout)viewRow.findViewById(R.id.n_vg_layout_video_parent);
					holder.videoImgCover = (ImageView)viewRow.findViewById(R.id.n_vg_img_cover);
                    holder.imgPlayVideo = (ImageView)viewRow.findViewById(R.id.n_vg_imgvw_play_video);
                    holder.videoViewMainContainer = (FrameLayout)viewRow.findViewById(R.id.n_vg_layout_video_parent_main);

                    viewRow.setTag(holder);
                }
                else {
                    holder = (ViewHolder) viewRow.getTag();
                }
                try {
					if (admin != null && admin.getPlayer() != null) {
						try {
							if (admin.getPlayer().getDisplayName() != null && !admin.getPlayer().getDisplayName().equals("")) {
								holder.n_vg_currPlayerName.setText(admin.getPlayer().getDisplayName());
							} else {
								// An empty display name falls back to the literal "Anonymous", not
								// the localized label used by the card row.
								holder.n_vg_currPlayerName.setText("Anonymous");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Without a game the headline is the plain posted-video text; with one it
						// becomes posted-video-on plus the game name.
						String textData = TextConstants.M_ALL_FEEDS_Screen_POSTED_VIDEO + " ";
						if (admin.getGame() != null) {
							textData =TextConstants.M_ALL_FEEDS_Screen_POSTED_VIDEO_ON+" <i><b>"+admin.getGame().getDisplayName()+"</b></i>";


						}
						holder.n_vg_feedtext.setText(Html.fromHtml(textData));
						holder.n_vg_postTime.setText(getDateCurrentTimeZone(admin.getLastTimestamp()));

						holder.n_vg_currPlayerName.setTag(admin.getPlayer());
						holder.n_vg_currPlayerName.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								try {
									Player player = (Player) view.getTag();
									if (player != null) {
										openAct(player);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						});

							holder.n_vg_currPlayerImage.setBorderColor(Color.WHITE);
							holder.n_vg_currPlayerImage.setBorderWidth(5);
							holder.n_vg_currPlayerImage.setShadowRadius(5.0f);
							holder.n_vg_currPlayerImage.setShadowColor(Color.BLACK);
						if (admin.getPlayer() != null) {
							VGameUtils.loadImages(admin.getPlayer().getIconImageUrl(), holder.n_vg_currPlayerImage, activity.getApplicationContext());
						} else {
							holder.n_vg_currPlayerImage.setImageResource(R.drawable.user_default_icon);
						}

					// Size the cover and the container from the feed's aspect ratio, 16:9 by default
					int videoWidthRatio = admin.getwidthRatio();
					int videoHeightRatio = admin.getheightRatio();
					int viewHeightRatio =9;
					int viewWidthRatio = 16;
					LinearLayout.LayoutParams layoutParamsFull=null;
					FrameLayout.LayoutParams layoutParams =null;
					int mainWidth = mScreenWidth;
					// Outside full-screen mode, the video width is the screen width less 110
					// pixels; for example, 1080 pixels gives 970.
					if (!isFullScreen) {
						mainWidth = mScreenWidth - 110;
					}
				// A feed with both ratios above zero sets the height as width * heightRatio /
				// widthRatio; for example, 970 at 4:3 gives 727. Otherwise 16:9 is used, giving
				// 970 * 9 / 16 = 545.
				if(videoWidthRatio>0 && videoHeightRatio>0) {
					layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(mainWidth * videoHeightRatio)/videoWidthRatio);
					layoutParamsFull = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(mainWidth * videoHeightRatio)/videoWidthRatio);
				}else {
					layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (mainWidth * viewHeightRatio) / viewWidthRatio);
					layoutParamsFull = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (mainWidth * viewHeightRatio) / viewWidthRatio);
				}
					if(holder.videoImgCover!=null) {
						holder.videoImgCover.setLayoutParams(layoutParams);
					}
					if( holder.videoViewMainContainer!=null) {
						holder.videoViewMainContainer.setLayoutParams(layoutParamsFull);
					}
					// The holder records its position and is stored on the play button, so that
					// the click handler finds the row and its position.
					holder.position = position;
					holder.imgPlayVideo.setTag(holder);

					// isplaying belongs to the holder, which stays with the row view, so a rebind
					// restores the player or the cover from that flag.
					if(holder.isplaying)
					{
						holder.videoPlayerView.setVisibility(View.VISIBLE);
						holder.imgPlayVideo.setVisibility(View.GONE);
						holder.videoPlayerViewParent.setVisibility(View.VISIBLE);
						holder.videoImgCover.setVisibility(View.GONE);
					}
					else
					{
						holder.videoPlayerView.setVisibility(View.GONE);
						holder.imgPlayVideo.setVisibility(View.VISIBLE);
						holder.videoImgCover.setVisibility(View.VISIBLE);
					}

					if(admin.getFeedText()!=null && !admin.getFeedText().equals("")) {
						holder.n_vg_postData.setVisibility(View.VISIBLE);
						holder.n_vg_postData.setText(admin.getFeedText());
					} else {
						holder.n_vg_postData.setVisibility(View.GONE);
					}
					// A cover image URL shows and loads the cover; without one the cover is
					// hidden.
					if (!admin.getFeedImageUrl().equals("")) {
						try {
							holder.videoImgCover.setVisibility(View.VISIBLE);
							VGameUtils.loadImages(admin.getFeedImageUrl(), holder.videoImgCover, activity.getApplicationContext());
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						holder.videoImgCover.setVisibility(View.GONE);
					}

					holder.imgPlayVideo.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View view) {
							// Playback switching touches several views, so it is posted to the UI
							// thread.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
									final ViewHolder holder = (ViewHolder) view.getTag();
										// The previously playing row gets its cover and play
										// button back and has its player made invisible before the
										// manager stops playback. Only one video plays at a time.
										if(currentHolder!=null)
										{
											currentHolder.videoImgCover.setVisibility(View.VISIBLE);
											currentHolder.isplaying = false;
											currentHolder.imgPlayVideo.setVisibility(View.VISIBLE);
											currentHolder.videoPlayerView.setVisibility(View.INVISIBLE);
											mVideoPlayerManager.stopAnyPlayback();
										}
										if(holder!=null){
											holder.videoImgCover.setVisibility(View.GONE);
										}
										currentHolder = holder;

										int pos = holder.position;
										// Recording the position lets LocalScrollLlistener stop
										// this video once it leaves the visible window.
										mCurrentActiveVideoItem = pos;
										holder.isplaying = true;
										holder.videoPlayerView.setVisibility(View.VISIBLE);
										holder.imgPlayVideo.setVisibility(View.GONE);
										holder.videoPlayerViewParent.setVisibility(View.VISIBLE);

										VideoPlayerView mVideoView = holder.videoPlayerView;
										// Plays the video URL of the feed captured when this row
										// was bound, with metadata naming the row's position and
										// player view.
										mVideoPlayerManager.playNewVideo(new CurrentItemMetaData(currentHolder.position, holder.videoPlayerView), holder.videoPlayerView, admin.getFeedVideo());
										// A new listener is added on every tap of this row's play
										// button.
										mVideoView.addMediaPlayerListener(new MediaPlayerWrapper.MainThreadMediaPlayerListener() {
											@Override
											public void onVideoSizeChangedMainThread(int width, int height) {

											}

											@Override
											public void onVideoPreparedMainThread() {

											}

											@Override
											public void onVideoCompletionMainThread() {
											}

											@Override
											public void onErrorMainThread(int what, int extra) {
											}

											@Override
											public void onBufferingUpdateMainThread(int percent) {
												// The buffer percentage is stored in a field so that
												// the controller's getBufferPercentage can report it
												// later.
												mCurrentBuffer = percent;
											}

											@Override
											public void onVideoStoppedMainThread()
											{

											}

											@Override
											public void onInfoMainThread(int what) {
												// Each info event hides and drops the existing
												// controller, then builds a fresh one attached to
												// this row's player parent.
												if (mCurrentVideoControllerView != null) {
													mCurrentVideoControllerView.hide();
													mCurrentVideoControllerView = null;
												}
												holder.videoPlayerView.setVisibility(View.VISIBLE);
												mCurrentVideoControllerView = new VideoControllerView.Builder(activity, new VideoControllerView.MediaPlayerControlListener() {
													@Override
													public void start() {
														// The media player is touched only when the view and
														// its player are both present; otherwise defaults of
														// 0 or false are returned.
														if (checkMediaPlayerInvalid(holder.videoPlayerView)) {
															holder.videoPlayerView.getMediaPlayer().start();
														}
													}

													@Override
													public void pause() {
														holder.videoPlayerView.getMediaPlayer().pause();
													}

													@Override
													public int getDuration() {
														if (checkMediaPlayerInvalid(holder.videoPlayerView)) {
															return holder.videoPlayerView.getMediaPlayer().getDuration();
														}
														return 0;
													}

													@Override
													public int getCurrentPosition() {
														if (checkMediaPlayerInvalid(holder.videoPlayerView)) {
															return holder.videoPlayerView.getMediaPlayer().getCurrentPosition();
														}
														return 0;
													}

													@Override
													public void seekTo(int i) {
														if (checkMediaPlayerInvalid(holder.videoPlayerView)) {
															holder.videoPlayerView.getMediaPlayer().seekToPosition(i);
														}
													}

													@Override
													public boolean isPlaying() {
														if (checkMediaPlayerInvalid(holder.videoPlayerView)) {
															return holder.videoPlayerView.getMediaPlayer().isPlaying();
														}
														return false;
													}

													@Override
													public int getBufferPercentage() {
														return mCurrentBuffer;
													}

													@Override
													public boolean isFullScreen() {

														// Full screen is read from the activity's requested
														// orientation: landscape or sensor landscape counts
														// as full screen.
														return activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
																|| activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
													}


													@Override
													public void toggleFullScreen() {

														if (isFullScreen()) {
															activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
														} else {
															// On API levels below 9 plain landscape is
															// requested, otherwise sensor landscape; for
															// example, API 21 gets sensor landscape.
															int orientation = Build.VERSION.SDK_INT < 9 ?
																	ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
																	ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
															activity.setRequestedOrientation(orientation);
														}
													}

													@Override
													public void exit() {
														// Exiting returns to portrait only if a landscape
														// orientation was requested.
														if (isFullScreen()) {
															activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
														}
													}

													@Override
													public boolean isComplete() {
														return false;
													}
												})
														.withVideoTitle("")
														.withVideoView(holder.videoPlayerView)
														.canControlBrightness(true)
														.canControlVolume(true)
														.canSeekVideo(false)
														.exitIcon(R.drawable.n_vg_video_top_back)
														.pauseIcon(R.drawable.n_vg_ic_media_pause)
														.playIcon(R.drawable.n_vg_ic_media_play)
														.build(holder.videoPlayerViewParent);
											}
										});
									}catch (Exception e){
										e.printStackTrace();
									}
								}
							});

						}

					});
					}

				} catch ( Exception e) {
					e.printStackTrace();
				}
				break;
			// Promotion banner row. It shows a background image sized from the feed's ratios, and
			// a tap acts by promotion type.
			case 4:
				if (convertView == null) {
					viewRow = inflater.inflate(R.layout.n_view_feed_redirect, null);
					holder.feedImage = (ImageView) viewRow.findViewById(R.id.n_vg_id_redirect_img);
					viewRow.setTag(holder);
				} else {
					holder = (ViewHolder) viewRow.getTag();
				}
				if(admin!=null){
					try {

						int videoWidthRatio = admin.getwidthRatio();
						int videoHeightRatio = admin.getheightRatio();

						LinearLayout.LayoutParams layoutParams = null;

						if (videoWidthRatio > 0 && videoHeightRatio > 0) {
							// The height here is screen width * widthRatio / heightRatio; for
							// example, 1080 at ratios 2 and 1 gives 2160.
							layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (mScreenWidth * videoWidthRatio) / videoHeightRatio);
						} else {
							// Without ratios, the values 20 and 65 are used, giving 1080 * 20 / 65
							// = 332 pixels on a 1080-pixel-wide screen.
							videoHeightRatio = 65;
							videoWidthRatio = 20;
							layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (mScreenWidth * videoWidthRatio) / videoHeightRatio);
						}
						holder.feedImage.setLayoutParams(layoutParams);
					}
					catch (Exception e){
						e.printStackTrace();
					}
					try {
						// A non-empty background image URL shows and loads the banner; an empty
						// one hides it.
						if(!admin.getbackgroundImage().equals("")) {
							holder.feedImage.setVisibility(View.VISIBLE);
							VGameUtils.loadImages(admin.getbackgroundImage(), holder.feedImage, activity.getApplicationContext());
						}
						else {
							holder.feedImage.setVisibility(View.GONE);
						}
						// The whole Feed is kept in the tag so the listener can read its promotion
						// type and action.
						holder.feedImage.setTag(admin);
						holder.feedImage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								try {
									final Feed admin =(Feed)view.getTag();
									if(admin!=null){
										// Type "1" opens the action string as a URI with
										// ACTION_VIEW; an empty action does nothing.
										if (admin.getPromotionType().equals("1")) {
											if (!admin.getPromotionAction().equals("")) {
												String applicationId = admin.getPromotionAction();
												Intent appStoreIntent = new Intent(Intent.ACTION_VIEW);
												appStoreIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												appStoreIntent.setData(Uri.parse(applicationId));
												activity.startActivity(appStoreIntent);
											}
										} else if (admin.getPromotionType().equals("2")) {
											if (!admin.getPromotionAction().equals("")) {
												String applicationId = admin.getPromotionAction();
												VGameUtils.openApp(activity, applicationId);
											}
										} else if (admin.getPromotionType().equals("3")) {
											if (!admin.getPromotionAction().equals("")) {
												Intent notificationIntent = new Intent(activity,
														VClientActWebview.class);
												notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												notificationIntent.putExtra("CONTENT_URL", admin.getPromotionAction());
												activity.startActivity(notificationIntent);
											}
										}
									}
								}catch (Exception e){
									e.printStackTrace();
								}

							}
						});

					}catch (Exception e){
							e.printStackTrace();
						}

				}
				break;
		}

		return viewRow;
	}



	/**
	 * Asks Games.Leaderboards for the screen of one leaderboard in the given game and starts it as
	 * a new task. Any failure, including a null intent, is only printed.
	 */
	public void getLeaderboardIntent(String leaderboardID,String gameID) {
		try {
			Intent intent = Games.Leaderboards
					.getLeaderboardIntent(mRenlavelClient, gameID,
							leaderboardID);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Asks Games.Tournaments for the details screen of the given tournament id and starts it as a
	 * new task; failures are only printed.
	 */
	public void openTournamentDetailsAct(String tournmentid) {
		try {
			Intent intent = Games.Tournaments
					.getTournamentIntent(mRenlavelClient,tournmentid);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
			}catch (Exception e){
				e.printStackTrace();
			}
	}

	/**
	 * Opens the profile screen with the player in the "playerdata" extra. It is skipped only when
	 * both players are known and share the same id, so a null player or an unknown current player
	 * still opens it.
	 */
	public void openAct(Player player) {
		try{
			if(player==null || CurrentPlayer==null || !player.getPlayerId().equals(CurrentPlayer.getPlayerId())) {
				Intent intent = new Intent(activity, VClientUserProfileScreenActivity.class);
				intent.putExtra("playerdata", player);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when the view and its media player are both present; the controller callbacks
	 * use it as the guard before touching the player.
	 */
	private boolean checkMediaPlayerInvalid(VideoPlayerView mVideoView) {
		return mVideoView != null && mVideoView.getMediaPlayer() != null;
	}

	/**
	 * Formats a millisecond timestamp as day/month/year in the device's default time zone; if
	 * formatting throws, an empty string is returned.
	 */
	public static String getDateCurrentTimeZone(long timestamp) {
		try{
			Date date = new Date(timestamp);
			SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
			return df.format(date);
		}catch(Exception e){
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * One holder class serves every row layout. Each case in getView fills only the fields of its
	 * own layout and leaves the rest null.
	 */
	public class ViewHolder {
		public VImageViewRounded currPlaterImg;
		public TextView currPllayerName;
		public TextView txtTimeStamp = null;
		public TextView gameName;
		public ImageView feedImage;

		public TextView textType;
		public TextView textConjunction;
		public TextView taggedPlayerName;
		public TextView score;
		public VideoPlayerView videoPlayerView = null;
		public FrameLayout videoPlayerViewParent = null;
		public ImageView videoImgCover = null;
		public FrameLayout videoViewMainContainer= null;
		public ImageView imgPlayVideo = null;
		/**
		 * Set by getView for video rows; it is -1 until the first bind.
		 */
		public int position = -1;
		/**
		 * True while this row's video is playing; it is set by the play tap and cleared by a stop
		 * or by the start of another video.
		 */
		public boolean isplaying =false;
		public VImageViewRounded n_vg_currPlayerImage =null;
		public TextView n_vg_currPlayerName =null;
		public TextView n_vg_postTime=null;
		public TextView n_vg_postData=null;
		public TextView n_vg_feedtext=null;
		public TextView n_vg_score =null;
		public TextView n_vg_scoreText =null;
		public LinearLayout n_vg_scorecard_layout =null;
		public LinearLayout n_vg_imageview_layout =null;
		public ImageView n_vg_feedImage =null;

		public LinearLayout n_vg_leaderboardView =null;
		public VImageViewRounded n_vg_currGameIcon =null;
		public TextView n_vg_currGameName =null;
		public TextView n_vg_highScoresText =null;
		public TextView n_vg_leaderboardName =null;
		public LinearLayout n_vg_leaderboardScores =null;
		public TextView n_vg_noScores =null;
	}

	/**
	 * Adds video handling to the endless scroll listener. It records whether scrolling comes from
	 * the user and stops the playing video once its row leaves the visible window.
	 */
	public class LocalScrollLlistener extends EndlessRecyclerViewScrollListener {


		@Override
		public void onScrollStateChanged(final AbsListView view, int scrollState) {
			switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Idle clears the flag; touch scrolling and flinging set it. Other state
					// changes leave it as it was.
					mUserTouchHappened = false;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					mUserTouchHappened = true;
					break;
			}
			super.onScrollStateChanged(view, scrollState);
		}

		@Override
		public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			// Scroll events outside a user drag or fling return here, so they reach neither the
			// stop check nor the base listener.
			if (!mUserTouchHappened) {
				return;
			}

			// The visible window is firstVisibleItem through firstVisibleItem + visibleItemCount -
			// 1; for example, first 4 and count 3 give rows 4 to 6, so an active row 2 or 8 stops
			// playback. With no video started, the value is -1, which is always outside the
			// window.
			if (mCurrentActiveVideoItem < firstVisibleItem || mCurrentActiveVideoItem > firstVisibleItem + visibleItemCount - 1) {
				if (mCanTriggerStop) {
					mCanTriggerStop = false;
				}
				// The playing row's player view and parent frame are hidden and its flag is
				// cleared before the manager stops, so a later rebind shows the cover.
				if (currentHolder != null) {
					currentHolder.isplaying = false;
					currentHolder.videoPlayerView.setVisibility(View.INVISIBLE);
					currentHolder.videoPlayerViewParent.setVisibility(View.GONE);
				}
				mVideoPlayerManager.stopAnyPlayback();
			}


			super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
