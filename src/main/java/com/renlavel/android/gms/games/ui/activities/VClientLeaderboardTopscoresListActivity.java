/*
 * Shows a leaderboard's top scores. Ranks 1 to 3 go into a three-slot header above a grid, and all
 * other scores go to the grid's adapter. onCreate reads the leaderboard id, timespan, feed flag
 * and game id from the intent, loads cached leaderboard details, wires the views and connects the
 * client, and onConnected then makes the first request for up to 25 scores. Later reloads go
 * through processRequest, triggered by the timespan popup or the static onClickListener, and each
 * load rebuilds topRankers and allRankers, then calls showLeaderboardsUI. The "toggle" preference
 * "state" picks the collection type: false gives 1 and true gives 0, and onCreate resets it to
 * false.
 */
package com.renlavel.android.gms.games.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.renlavel.android.gms.games.leaderboard.Leaderboard;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScore;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.renlavel.android.gms.games.leaderboard.Leaderboards;
import com.renlavel.android.gms.games.ui.VImageViewRounded;
import com.renlavel.android.gms.games.ui.adapters.LeaderboardsTopscoresListAdapter;
import com.renlavel.android.gms.games.ui.adapters.SettingsToggle;
import com.renlavel.localization.TextConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class VClientLeaderboardTopscoresListActivity extends VClientBaseActvity implements
		RenlavelClient.ConnectionCallbacks, RenlavelClient.OnConnectionFailedListener {

	private LinearLayout leaderboardColls;
	private ImageView leaderboardIcon;
	private TextView leaderboardName;
	/**
	 * Static, so it holds the callback from the most recently created instance; calling
	 * onClickResult reloads with that instance's current leaderboardId and timespan.
	 */
	public static OnClickCallback onClickListener;
	private RenlavelClient mRenlavelClient = null;
	/**
	 * Filled from the local cache in onCreate and replaced by the leaderboard returned from a
	 * successful load in onConnected; stays null if the intent has no id or the cache lookup
	 * throws.
	 */
	private Leaderboard leadedetails;
	private TextView leaderboardCollsText;
	private String leaderboardId;
	private GridViewWithHeaderAndFooter mGridView;
	private TextView title = null;
	private LeaderboardsTopscoresListAdapter mAdapter;
	/**
	 * Points to the header inflated by the latest showLeaderboardsUI call, as does gridViewHeader;
	 * the next call removes it before adding a new one.
	 */
	private View headerView = null;
	private LinearLayout firstRanker = null, secondRanker = null,
			thirdRanker = null;

	private VImageViewRounded topRanker1Icon, topRanker2Icon, topRanker3Icon;
	private TextView topRanker1Name, topRanker2Name, topRanker3Name;
	private TextView topRanker1Rank, topRanker2Rank, topRanker3Rank;
	private TextView topRanker1Score, topRanker2Score, topRanker3Score;
	/**
	 * Passed to setNumColumns, so the value 1 lays the grid out as a single column.
	 */
	private int nunmberOfRows = 1;
	private SettingsToggle collToggle = null;
	private TextView collToggleLeftText = null, collToggleRightText = null;
	private RelativeLayout no_items = null;
	private RelativeLayout progressloading = null;
	private VImageViewRounded viewMyProfile = null;
	private ImageView people_search = null;
	/**
	 * Scores whose display rank is exactly "1", "2" or "3"; allRankers holds every other score and
	 * is the list the adapter shows. Both are cleared before each refill.
	 */
	private ArrayList<LeaderboardScore> topRankers = new ArrayList<LeaderboardScore>();
	private ArrayList<LeaderboardScore> allRankers = new ArrayList<LeaderboardScore>();

	PopupWindow popupWindow;
	private MCustomTextView n_vg_no_data_text = null;
	/**
	 * Starts as the intent's value (0 if absent) and is overwritten by the last timespan picked in
	 * the popup.
	 */
	private int timespan = 0;
	/**
	 * Empty until set right after connect() in onCreate; it is compared against score holders to
	 * find the user's own score and is passed to the adapter on every refresh.
	 */
	String playerId = "";
	/**
	 * Shared with the adapter; refilled in onCreate and changed in place after each successful add
	 * or remove.
	 */
	ArrayList<String> friendsList = new ArrayList<String>();

	/**
	 * Timespan labels from the leaderboard details; the popup's list adapter is built over this
	 * same list object, so refilling it here changes the popup's source data.
	 */
	final ArrayList<String> colections = new ArrayList<String>();
	private TextView leader_my_score = null;
	/**
	 * Chooses the loadTopScores form that also takes gameId.
	 */
	boolean fromFeed = false;
	String gameId = "";
	View gridViewHeader = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initialize toggle state
		SharedPreferences settings = getSharedPreferences("toggle", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Writing false here means the first load and any reload use collection type 1 until the
		// preference is changed.
		editor.putBoolean("state", false);
		editor.apply();
	
		nunmberOfRows = 1;
		setContentView(R.layout.n_vg_act_layout_leaderboards_topscores);

		Bundle b = getIntent().getExtras();
		if (b != null) {
			if (b.containsKey("leaderboardid")) {
				leaderboardId = b.getString("leaderboardid");
				// Runs before any view is looked up; it only fills leadedetails from the cache,
				// and the views are filled from it further down.
				getLeaerboardData(leaderboardId);
			}
			// The timespan from the intent is used by the first load in onConnected and by reloads.
			if (b.containsKey("timespan")) {
				timespan = b.getInt("timespan");
			}
			if (b.containsKey("fromfeed")) {
				fromFeed  = b.getBoolean("fromfeed");
			}
			if (b.containsKey("gameid")) {
				gameId = b.getString("gameid");
			}
			
		}
		no_items = (RelativeLayout) findViewById(R.id.n_vg_no_data_layout);
		n_vg_no_data_text = (MCustomTextView) findViewById(R.id.n_vg_no_data_text);
		// The no-data layout starts with the no-network text, and the same layout is shown for
		// empty or failed score results.
		n_vg_no_data_text.setText(TextConstants.M_GAME_NO_NETWORK_AVAIL);
		progressloading = (RelativeLayout) findViewById(R.id.progressloading_layout);
		initActionbar(
				TextConstants.M_ALL_FEEDS_Screen_LEADERBOARD_HEADING, this);

		collToggle = (SettingsToggle) findViewById(R.id.n_vg_leaderboard_togle);
		collToggleLeftText = (TextView) findViewById(R.id.n_vg_leaderboard_togle_left);
		collToggleRightText = (TextView) findViewById(R.id.n_vg_leaderboard_togle_right);

		leaderboardIcon = (ImageView) findViewById(R.id.n_vg_leaderboard_icon);
		leaderboardName = (TextView) findViewById(R.id.n_vg_leaderboard_name);
		leaderboardColls = (LinearLayout) findViewById(R.id.n_vg_leaderboard_collType);
		leaderboardCollsText = (TextView) findViewById(R.id.n_vg_leaderboard_collTypetext);
		leaderboardCollsText.setText(TextConstants.M_LEADERBOARD_Screen_TEXT_SELECT);
		// Only set when the cache lookup succeeded; otherwise the name and icon are filled once
		// the first load returns a leaderboard.
		if (leadedetails != null)
			leaderboardName.setText(leadedetails.getDisplayName());
		try {
			if (leadedetails != null)
				VGameUtils.loadImages(
						leadedetails.getIconImageUrl(),
						leaderboardIcon, getApplicationContext());

		} catch (Exception e) {
			e.printStackTrace();
		}
		leader_my_score = (TextView) findViewById(R.id.leader_my_score);
		mGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.n_vg_id_leaderboards_topscores_grid);
		mGridView.setTouchDiapatch(true);
		final LinearLayout vg_id_layout_leadertopheader = (LinearLayout) findViewById(R.id.vg_id_layout_leadertopheader);

		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Only acts while the first adapter position is visible. For example, a first
				// child top of -200 puts the header layout at Y -100.
				if (mGridView.getFirstVisiblePosition() == 0) {
					View firstChild = mGridView.getChildAt(0);
					int topY = 0;
					// With no child views yet, topY stays 0 and the header is placed back at Y 0.
					if (firstChild != null)
						topY = firstChild.getTop();
					vg_id_layout_leadertopheader.getTop();
					// header scrolls at half the speed of the grid
					vg_id_layout_leadertopheader.setY(topY * 0.5f);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});

		// The adapter starts over the empty allRankers list with the playerId known so far; it is
		// set on the grid only inside showLeaderboardsUI.
		mAdapter = new LeaderboardsTopscoresListAdapter(this, allRankers,
				friendsList, playerId);
		mGridView.setNumColumns(nunmberOfRows);

		people_search = (ImageView) findViewById(R.id.people_search_topscores);
		people_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent ontent = new Intent(getApplicationContext(),
							VClientSearchActivity.class);
					ontent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(ontent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		viewMyProfile = (VImageViewRounded) findViewById(R.id.viewmyprofile);

		viewMyProfile.setBorderColor(Color.WHITE);
		viewMyProfile.setBorderWidth(7);
		viewMyProfile.setShadowRadius(5f);
		viewMyProfile.setShadowColor(Color.BLACK);
		Player p = Games.Players.getCurrentPlayer(mRenlavelClient);
		try {
			VGameUtils.loadImages(p.getIconImageUrl(), viewMyProfile,
					getApplicationContext(), R.drawable.user_default_icon);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The player is kept as the view's tag, and the click handler opens the own-profile screen
		// only when that tag is non-null.
		viewMyProfile.setTag(p);
		viewMyProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Player p = (Player) v.getTag();
				if (p != null) {
					Intent i = new Intent(getApplicationContext(),
							VClientMyProfileScreenActivity.class);
					i.putExtra("playerdata", p);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}

			}
		});

		// Fills the toggle labels and the timespan list from the cached details, in the map's
		// iteration order; showLeaderboardsUI repeats this after each load.
		if (leadedetails != null) {
			Iterator it1 = leadedetails.getformattedCollections().entrySet()
					.iterator();
			ArrayList<String> langCollType = new ArrayList<String>();
			while (it1.hasNext()) {
				Map.Entry pairs = (Map.Entry) it1.next();
				langCollType.add(pairs.getKey().toString());

			}

			if (langCollType.size() > 1) {
				collToggleLeftText.setText(langCollType.get(1));
				collToggleRightText.setText(langCollType.get(0));
			}

			Iterator<Map.Entry<String, Integer>> timespans = leadedetails
					.getformattedTimespans().entrySet().iterator();

			colections.clear();
			while (timespans.hasNext()) {
				Map.Entry pairs = (Map.Entry) timespans.next();
				colections.add(pairs.getKey().toString());

			}

		}

		leaderboardColls.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupMenu(v, colections);

			}
		});

		// The reload reads the fields leaderboardId and timespan at the moment it is called, not
		// the values they had when the callback was created.
		onClickListener = new OnClickCallback() {

			@Override
			public void onClickResult() {
				showProgressBar();
				processRequest(leaderboardId, timespan);
			}
		};

		try {
			showProgressBar();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// connect() leads to onConnected, which makes the first score request, or to
		// onConnectionFailed, which shows the no-data layout.
		mRenlavelClient = new RenlavelClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Games.API)
				.addScope(Games.SCOPE_GAMES).build();
		mRenlavelClient.connect();

		// The friends returned for this id are copied into the shared friendsList rather than
		// replacing the list object, because the adapter was given this same list.
		playerId = Games.Players.getCurrentPlayerId(mRenlavelClient);
		ArrayList<String> friendsList1 = Games.Players.getFriendsList(
				mRenlavelClient, playerId);
		friendsList.clear();
		friendsList.addAll(friendsList1);

	}

	/**
	 * Adds or removes the player as a friend, depending on whether
	 * addorRemove is "add" or "remove".
	 */
	public void addorRemoveFriend(final Player pp,
			final View view, final String addorRemove) {
		try {
			if (view != null) {

				// The view is expected to be a row holding itemProgressbar and add_friend; the
				// spinner replaces the button until the result arrives. A value other than "add"
				// or "remove" sends no request.
				final LinearLayout progresslayout = (LinearLayout) view
						.findViewById(R.id.itemProgressbar);
				final TextView addfrnd = (TextView) view
						.findViewById(R.id.add_friend);

				progresslayout.setVisibility(View.VISIBLE);
				addfrnd.setVisibility(View.GONE);

				if (addorRemove.equalsIgnoreCase("add")) {
					Games.Players
							.addPlayers(mRenlavelClient, pp.getPlayerId())
							.setResultCallback(
									new ResultCallback<Players.AddRemovePlayersResult>() {

										@Override
										public void onResult(
												Players.AddRemovePlayersResult p) {

											progresslayout
													.setVisibility(View.GONE);

											addfrnd.setVisibility(View.VISIBLE);

											// Status code 0 counts as success. A success with a
											// non-empty returned id flips the button text, appends
											// the id and shows a toast; a success with an empty id
											// only restores the button.
											if (p != null
													&& p.getStatus()
															.getStatusCode() == 0) {
												String playerId = p
														.getPlayerId();
												if (playerId != null
														&& !playerId
																.equalsIgnoreCase("")) {
													addfrnd.setText(TextConstants.M_PROFILE_REMOVE_FRIEND);

													// ArrayList.add appends without checking, so adding
													// an id already in the list leaves it there twice.
													friendsList.add(playerId);
													mAdapter.updateFriendsList(friendsList);
													Toast.makeText(
															getApplicationContext(),
															TextConstants.M_PROFILE_ADD_FRIEND_SUCCESS,
															Toast.LENGTH_LONG)
															.show();
												}

											} else {
												Toast.makeText(
														getApplicationContext(),
														TextConstants.M_PROFILE_ADD_FRIEND_FAIL,
														Toast.LENGTH_LONG)
														.show();

											}

										}
									});
				} else if (addorRemove.equalsIgnoreCase("remove")) {
					Games.Players
							.removePlayers(mRenlavelClient, pp.getPlayerId())
							.setResultCallback(
									new ResultCallback<Players.AddRemovePlayersResult>() {

										@Override
										public void onResult(
												Players.AddRemovePlayersResult p) {

											progresslayout
													.setVisibility(View.GONE);

											addfrnd.setVisibility(View.VISIBLE);

											if (p != null
													&& p.getStatus()
															.getStatusCode() == 0) {
												String playerId = p
														.getPlayerId();
												if (playerId != null
														&& !playerId
																.equalsIgnoreCase("")) {
													addfrnd.setText(TextConstants.M_PROFILE_ADD_FRIEND);

													// remove(Object) drops only the first entry equal to
													// the returned id.
													friendsList.remove(playerId);
													mAdapter.updateFriendsList(friendsList);
													Toast.makeText(
															getApplicationContext(),
															TextConstants.M_PROFILE_REMOVE_FRIEND_SUCCESS,
															Toast.LENGTH_LONG)
															.show();
												}

											} else {
												Toast.makeText(
														getApplicationContext(),
														TextConstants.M_PROFILE_REMOVE_FRIEND_FAIL,
														Toast.LENGTH_LONG)
														.show();

											}

										}
									});
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The null check covers calls made before progressloading has been looked up.
	 */
	private void showProgressBar() {

		try {
			if (progressloading != null)
				progressloading.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called at the start of every result callback and on connection failure, so the spinner ends
	 * whether a load succeeds or not.
	 */
	private void closeProgressbar() {
		try {
			if (progressloading != null)
				progressloading.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the details from the local SQLite cache through VGameUtils; if that throws,
	 * leadedetails keeps its previous value.
	 */
	private void getLeaerboardData(String leaderboardId) {
		try {
			leadedetails = VGameUtils.getSqliteInstance()
					.getLeaderboardDetails(leaderboardId);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onConnected(Bundle arg0) {
		// Same mapping as processRequest: preference false gives 1, true gives 0.
		int collType;
		SharedPreferences settings = getSharedPreferences("toggle", MODE_PRIVATE);
		if (!settings.getBoolean("state", false)) {
			collType = 1;
		} else {
			collType = 0;
		}
		// The feed entry loads by gameId with collection type 1, which is the toggle's state on
		// opening. Both paths ask for at most 25 scores.
		if (fromFeed) {
			// This form passes gameId, and the collection type argument is the fixed 1, not
			// collType.
			Games.Leaderboards.loadTopScores(mRenlavelClient, gameId,
					leaderboardId, timespan,
					1, 25).setResultCallback(
					new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(Leaderboards.LoadScoresResult p) {
							// The spinner is closed before the status is checked.
							closeProgressbar();
							if (p != null
									&& p.getStatus() != null
									&& p.getStatus().getStatusCode() == 0) {
								LeaderboardScoreBuffer mLeaderBoardScoreBuffer1 = p
										.getScores();
								// The returned leaderboard replaces the cached details. The first
								// showLeaderboardsUI call updates the name, icon and labels, and
								// the second, after sorting, rebuilds the header with the new top
								// three.
								leadedetails = p.getLeaderboard();
								showLeaderboardsUI();
								if (mLeaderBoardScoreBuffer1 != null
										&& mLeaderBoardScoreBuffer1.getCount() > 0) {
									no_items.setVisibility(View.GONE);
									topRankers.clear();
									allRankers.clear();

									Iterator<LeaderboardScore> lbs = mLeaderBoardScoreBuffer1
											.iterator();
									while (lbs.hasNext()) {
										LeaderboardScore ls = lbs.next();
										// When the score holder's id equals the current player's
										// id, the "my score" label shows that score's display
										// rank.
										if (ls != null
												&& ls.getScoreHolder() != null
												&& playerId
														.equals(ls
																.getScoreHolder()
																.getPlayerId())) {
											leader_my_score
													.setVisibility(View.VISIBLE);
											leader_my_score
													.setText(TextConstants.M_LEADERBOARD_Screen_MY_SCORE
															+ ls.getDisplayRank());

										}

										String rankString = ls.getDisplayRank();

										// The rank is matched as a string ignoring case, so only
										// the display ranks "1", "2" and "3" reach the header; for
										// example "4" goes to the grid.
										if (rankString
												.equalsIgnoreCase("1")
												|| rankString
														.equalsIgnoreCase("2")
												|| rankString
														.equalsIgnoreCase("3")) {
											topRankers.add(ls);
										} else {
											allRankers.add(ls);
										}
									}
									showLeaderboardsUI();
									mAdapter.refreshList(allRankers,
											friendsList, playerId);

								} else {
									// An empty result hides the grid. Only processRequest sets the
									// grid visible again.
									mGridView.setVisibility(View.GONE);
									no_items.setVisibility(View.VISIBLE);
								}

							} else {
								// This failure branch posts the visibility change through
								// runOnUiThread, while the non-feed branch below sets it directly.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mGridView.setVisibility(View.GONE);
										no_items.setVisibility(View.VISIBLE);
									}
								});

							}
						}
					});
		} else
			Games.Leaderboards.loadTopScores(mRenlavelClient, leaderboardId,
					timespan, collType, 25)
					.setResultCallback(
							new ResultCallback<Leaderboards.LoadScoresResult>() {

								@Override
								public void onResult(
										Leaderboards.LoadScoresResult p) {
									closeProgressbar();
									// Non-feed first load: uses the collection type from the
									// preference and does not look for the user's own score.
									if (p != null
											&& p.getStatus() != null
											&& p.getStatus().getStatusCode() == 0) {
										LeaderboardScoreBuffer mLeaderBoardScoreBuffer = p
												.getScores();
										leadedetails = p.getLeaderboard();
										showLeaderboardsUI();
										if (mLeaderBoardScoreBuffer != null
												&& mLeaderBoardScoreBuffer
														.getCount() > 0) {
											no_items.setVisibility(View.GONE);
											topRankers.clear();
											allRankers.clear();

											Iterator<LeaderboardScore> lbs = mLeaderBoardScoreBuffer
													.iterator();
											while (lbs.hasNext()) {
												LeaderboardScore ls = lbs.next();
												String rankString = ls
														.getDisplayRank();

												if (rankString
														.equalsIgnoreCase("1")
														|| rankString
																.equalsIgnoreCase("2")
														|| rankString
																.equalsIgnoreCase("3")) {
													topRankers.add(ls);
												} else {
													allRankers.add(ls);
												}
											}
											showLeaderboardsUI();
											mAdapter.refreshList(allRankers,
													friendsList, playerId);

										} else {
											mGridView
													.setVisibility(View.GONE);
											no_items.setVisibility(View.VISIBLE);
										}

									} else {
										mGridView.setVisibility(View.GONE);
										no_items.setVisibility(View.VISIBLE);

									}
								}
							});

	}

	@Override
	public void onConnectionSuspended(int arg0) {

	}

	@Override
	protected void onDestroy() {
		// The client exists only once onCreate has built it, so the check avoids disconnecting a
		// null client.
		if (mRenlavelClient != null)
			mRenlavelClient.disconnect();
		super.onDestroy();
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		// Hides the spinner and shows the no-data layout with its no-network text; the grid's
		// visibility is left as it was.
		closeProgressbar();
		no_items.setVisibility(View.VISIBLE);
	}

	private void showLeaderboardsUI() {
		try {
			// Removing the previous header first keeps a single header on the grid across repeated
			// calls.
			if (gridViewHeader != null) {
				mGridView.removeHeaderView(gridViewHeader);
			}
			if (leadedetails != null)
				leaderboardName.setText(leadedetails.getDisplayName());
			try {
				if (leadedetails != null)
					VGameUtils.loadImages(
							leadedetails.getIconImageUrl(),
							leaderboardIcon, getApplicationContext());

			} catch (Exception e) {
				e.printStackTrace();
			}

			if (leadedetails != null) {
				Iterator it1 = leadedetails.getformattedCollections()
						.entrySet().iterator();
				ArrayList<String> langCollType = new ArrayList<String>();
				while (it1.hasNext()) {
					Map.Entry pairs = (Map.Entry) it1.next();
					langCollType.add(pairs.getKey().toString());

				}
				// With at least two collection entries, entry 1 labels the left side and entry 0
				// the right, in the map's iteration order.
				if (langCollType.size() > 1) {
					collToggleLeftText.setText(langCollType.get(1));
					collToggleRightText.setText(langCollType.get(0));
				}

				Iterator<Map.Entry<String, Integer>> timespans = leadedetails
						.getformattedTimespans().entrySet().iterator();

				colections.clear();
				while (timespans.hasNext()) {
					Map.Entry pairs = (Map.Entry) timespans.next();
					colections.add(pairs.getKey().toString());

				}

				if (colections != null && colections.size() > 0) {
					colections.size();
				}
			}
			// A new header is inflated on every call, so its rank slots start empty and are filled
			// only by processHeaderData below.
			headerView = LayoutInflater.from(this).inflate(
					R.layout.n_vg_layout_leaderboard_topscore_header, null);
			
			gridViewHeader=headerView;
			
			FrameLayout vg_frame_dummy = (FrameLayout) headerView
					.findViewById(R.id.vg_frame_dummy);
			mGridView.addHeaderViewwithempty(headerView, vg_frame_dummy);
			firstRanker = (LinearLayout) headerView
					.findViewById(R.id.firstranker);
			secondRanker = (LinearLayout) headerView
					.findViewById(R.id.secondranker);
			thirdRanker = (LinearLayout) headerView
					.findViewById(R.id.thirdranker);
			topRanker1Name = (TextView) headerView
					.findViewById(R.id.n_vg_rank1_name);
			topRanker1Icon = (VImageViewRounded) headerView
					.findViewById(R.id.n_vg_rank1_icon);
			topRanker1Rank = (TextView) headerView
					.findViewById(R.id.n_vg_rank1_rank);
			topRanker1Score = (TextView) headerView
					.findViewById(R.id.n_vg_rank1_score);
			topRanker2Name = (TextView) headerView
					.findViewById(R.id.n_vg_rank2_name);
			topRanker2Icon = (VImageViewRounded) headerView
					.findViewById(R.id.n_vg_rank2_icon);
			topRanker2Rank = (TextView) headerView
					.findViewById(R.id.n_vg_rank2_rank);
			topRanker2Score = (TextView) headerView
					.findViewById(R.id.n_vg_rank2_score);
			topRanker3Name = (TextView) headerView
					.findViewById(R.id.n_vg_rank3_name);
			topRanker3Icon = (VImageViewRounded) headerView
					.findViewById(R.id.n_vg_rank3_icon);
			topRanker3Rank = (TextView) headerView
					.findViewById(R.id.n_vg_rank3_rank);
			topRanker3Score = (TextView) headerView
					.findViewById(R.id.n_vg_rank3_score);
			topRanker1Icon.setBorderColor(Color.WHITE);
			topRanker1Icon.setBorderWidth(10);
			topRanker1Icon.setShadowRadius(5f);
			topRanker1Icon.setShadowColor(Color.BLACK);
			topRanker2Icon.setBorderColor(Color.WHITE);
			topRanker2Icon.setBorderWidth(10);
			topRanker2Icon.setShadowRadius(5f);
			topRanker2Icon.setShadowColor(Color.BLACK);
			topRanker3Icon.setBorderColor(Color.WHITE);
			topRanker3Icon.setBorderWidth(10);
			topRanker3Icon.setShadowRadius(5f);
			topRanker3Icon.setShadowColor(Color.BLACK);

			// Fills the new header from topRankers; with an empty topRankers the slots keep their
			// inflated content and get no click listeners.
			processHeaderData();

			// The adapter is attached only the first time; later data changes reach it through
			// refreshList.
			if (mGridView.getAdapter() == null) {
				mGridView.setAdapter(mAdapter);
			}
		} catch (Exception e2) {
			// Any exception leaves the header as far as it was built and is only logged.
			e2.printStackTrace();
		}
	}

	private void processHeaderData() {
		try {
			if (topRankers != null && topRankers.size() > 0) {

				// Each score is tested against all three ranks. Rank 2 goes to the left slot
				// (firstRanker and the topRanker1 views) and rank 3 to the right. If two scores
				// share a rank, the later one overwrites the slot.
				for (int i = 0; i < topRankers.size(); i++) {
					Player scopeholder = topRankers.get(i).getScoreHolder();
					// A score without a holder is skipped, so its slot keeps the inflated defaults
					// and gets no tag.
					if (scopeholder != null) {

						// rank 1 is shown in the middle slot of the header
						if (topRankers.get(i).getDisplayRank()
								.equalsIgnoreCase("1")) {
							secondRanker.setTag(scopeholder);
							topRanker2Name.setText(scopeholder.getDisplayName());
							topRanker2Rank
									.setText(topRankers.get(i).getDisplayRank());
							topRanker2Score.setText(topRankers.get(i)
									.getDisplayScore());
							VGameUtils.loadImages(
									scopeholder.getIconImageUrl(),
									topRanker2Icon, getApplicationContext(),
									R.drawable.user_default_icon);
						}

						if (topRankers.get(i).getDisplayRank()
								.equalsIgnoreCase("2")) {
							firstRanker.setTag(scopeholder);
							topRanker1Name.setText(scopeholder.getDisplayName());
							topRanker1Rank
									.setText(topRankers.get(i).getDisplayRank());
							topRanker1Score.setText(topRankers.get(i)
									.getDisplayScore());
							VGameUtils.loadImages(
									scopeholder.getIconImageUrl(),
									topRanker1Icon, getApplicationContext(),
									R.drawable.user_default_icon);
						}

						if (topRankers.get(i).getDisplayRank()
								.equalsIgnoreCase("3")) {
							thirdRanker.setTag(scopeholder);
							topRanker3Name.setText(scopeholder.getDisplayName());
							topRanker3Rank
									.setText(topRankers.get(i).getDisplayRank());
							topRanker3Score.setText(topRankers.get(i)
									.getDisplayScore());
							VGameUtils.loadImages(
									scopeholder.getIconImageUrl(),
									topRanker3Icon, getApplicationContext(),
									R.drawable.user_default_icon);
						}

					}

				}
				// Each listener reads the Player from the slot's tag at click time; a slot without
				// a tag does nothing. Click handlers run on the UI thread, so runOnUiThread runs
				// the Runnable at once.
				firstRanker.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final Player pp = (Player) v.getTag();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (pp != null) {
									openProfileActivity(pp);
								}

							}
						});

					}
				});

				secondRanker.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final Player pp = (Player) v.getTag();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (pp != null) {
									openProfileActivity(pp);
								}

							}
						});

					}
				});

				thirdRanker.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final Player pp = (Player) v.getTag();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (pp != null) {
									openProfileActivity(pp);
								}

							}
						});

					}
				});

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void openProfileActivity(Player otherPlayer) {
		try {
			// Matching player ids open the own-profile screen with the current player; any other
			// case, including a null current player, opens the user profile screen with
			// otherPlayer.
			Player myProfile = Games.Players
					.getCurrentPlayer(mRenlavelClient);
			if (myProfile != null && otherPlayer != null
					&& myProfile.getPlayerId().equals(otherPlayer.getPlayerId())) {
				Intent i = new Intent(getApplicationContext(),
						VClientMyProfileScreenActivity.class);
				i.putExtra("playerdata", myProfile);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			} else {

				Intent i = new Intent(getApplicationContext(),
						VClientUserProfileScreenActivity.class);
				i.putExtra("playerdata", otherPlayer);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Implemented in onCreate and stored in the static onClickListener so that code outside this
	 * activity can ask for a reload.
	 */
	public interface OnClickCallback {
		void onClickResult();
	}

	public void popupMenu(View v, final ArrayList<String> menuList) {
		// The popup is built once and reused, so its list stays bound to the menuList passed on
		// the first call (colections).
		if (popupWindow == null) {
			popupWindow = new PopupWindow(this);
			popupWindow.setBackgroundDrawable(new ColorDrawable(
					getResources().getColor(android.R.color.transparent)));

			View layout = getLayoutInflater().inflate(
					R.layout.n_layout_popup_overflow_leaderboards, null);

			ListView lv1 = (ListView) layout.findViewById(R.id.popup_listvw);

			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
					0, menuList) {
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					LayoutInflater inflater = (LayoutInflater) getApplicationContext()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					View v = inflater.inflate(R.layout.n_vg_menu_textitem, null);
					title = (TextView) v.findViewById(R.id.textMenuitem);
					title.setTextColor(getResources().getColor(R.color.txt_color_black));
					title.setText(menuList.get(position));
					return v;

				}
			};

			// A color drawable of 0 is fully transparent, so rows show no selector highlight.
			lv1.setSelector(new ColorDrawable(0));
			lv1.setAdapter(dataAdapter);

			lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					showProgressBar();
					leaderboardCollsText.setText(menuList.get(position));
					// The label is matched against the timespan keys ignoring case. A match stores
					// its value in timespan and reloads with it, and the popup is dismissed only
					// when leadedetails is non-null.
					if (leadedetails != null) {
						Iterator<Map.Entry<String, Integer>> timespans = leadedetails
								.getformattedTimespans().entrySet().iterator();
						while (timespans.hasNext()) {
							Map.Entry pairs = (Map.Entry) timespans.next();
							int value = ((Integer) pairs.getValue())
									.intValue();

							if (pairs.getKey().toString()
									.equalsIgnoreCase(menuList.get(position))) {
								timespan = value;
								processRequest(leaderboardId, value);
							}
						}

						if (popupWindow != null) {
							popupWindow.dismiss();
						}
					}
				}
			});

			popupWindow.setFocusable(true);
			// The width is 120 passed through pxTodp, which converts it as density-independent
			// units.
			popupWindow.setWidth(pxTodp(120));
			popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			popupWindow.setContentView(layout);

		}

		// Shown anchored below the tapped view every time, whether newly built or reused.
		popupWindow.showAsDropDown(v);

	}

	/**
	 * Treats the argument as dp and returns rounded pixels; for example 120 at density 2.0 gives
	 * 240. If reading resources throws, it returns the input truncated to an int.
	 */
	public int pxTodp(float px) {
		int result = 0;
		try {
			Resources r = getResources();
			result = Math.round(TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, px, r.getDisplayMetrics()));
		} catch (Exception e) {
			e.printStackTrace();
			result = (int) px;
		}
		return result;
	}

	public void processRequest(String leaderboardId2, int timespan2) {
		// Same preference mapping as onConnected: false gives 1, true gives 0.
		int collType = 0;
		try {

			SharedPreferences settings = getSharedPreferences("toggle", MODE_PRIVATE);
			if (!settings.getBoolean("state", false)) {
				collType = 1;
			} else {
				collType = 0;
			}
			
			// Unlike the first load, the feed reload passes the preference's collType and does not
			// replace leadedetails with the returned leaderboard.
			if(fromFeed)
			{
				Games.Leaderboards.loadTopScores(mRenlavelClient,gameId,leaderboardId,timespan2,collType, 25)
				.setResultCallback(
						new ResultCallback<Leaderboards.LoadScoresResult>() {
							
							@Override
							public void onResult(Leaderboards.LoadScoresResult p) {
								closeProgressbar();
								if (p != null &&
										p.getStatus() != null &&
										p.getStatus().getStatusCode() == 0) 
								{
									LeaderboardScoreBuffer mLeaderBoardScoreBuffer = p
											.getScores();
									if (mLeaderBoardScoreBuffer != null
											&& mLeaderBoardScoreBuffer.getCount() > 0) {
										// A non-empty result makes the grid visible again,
										// reversing an earlier empty or failed load.
										no_items.setVisibility(View.GONE);
										mGridView.setVisibility(View.VISIBLE);
										topRankers.clear();
										allRankers.clear();

										Iterator<LeaderboardScore> lbs = mLeaderBoardScoreBuffer
												.iterator();
										while (lbs.hasNext()) {
											LeaderboardScore ls = lbs.next();
											String rankString = ls.getDisplayRank();

											if (rankString.equalsIgnoreCase("1")
													|| rankString
															.equalsIgnoreCase("2")
													|| rankString
															.equalsIgnoreCase("3")) {
												topRankers.add(ls);
											} else {
												allRankers.add(ls);
											}
										}
										// showLeaderboardsUI runs once here, after sorting, so the
										// new header is built from the new top three.
										showLeaderboardsUI();
										if (mAdapter != null && allRankers!=null && allRankers.size()>0) {
											mAdapter.refreshList(allRankers,
													friendsList, playerId);

										} else {
										
											mAdapter.refreshList(allRankers,
													friendsList, playerId);
										}

									} else {
										mGridView.setVisibility(View.GONE);
										no_items.setVisibility(View.VISIBLE);
									}

								} else {

									mGridView.setVisibility(View.GONE);
									no_items.setVisibility(View.VISIBLE);

								}
							}
						});
			}
			else
			Games.Leaderboards.loadTopScores(mRenlavelClient, leaderboardId2,
					timespan2, collType, 25).setResultCallback(
					new ResultCallback<Leaderboards.LoadScoresResult>() {

						@Override
						public void onResult(Leaderboards.LoadScoresResult p) {
							// Non-feed reload: the leaderboard id and timespan come from the
							// arguments and the collection type from the preference.
							closeProgressbar();
							if (p != null &&
									p.getStatus() != null &&
									p.getStatus().getStatusCode() == 0) 
							{
								LeaderboardScoreBuffer mLeaderBoardScoreBuffer = p
										.getScores();
								if (mLeaderBoardScoreBuffer != null
										&& mLeaderBoardScoreBuffer.getCount() > 0) {
									no_items.setVisibility(View.GONE);
									mGridView.setVisibility(View.VISIBLE);
									topRankers.clear();
									allRankers.clear();

									Iterator<LeaderboardScore> lbs = mLeaderBoardScoreBuffer
											.iterator();
									while (lbs.hasNext()) {
										LeaderboardScore ls = lbs.next();
										String rankString = ls.getDisplayRank();

										if (rankString.equalsIgnoreCase("1")
												|| rankString
														.equalsIgnoreCase("2")
												|| rankString
														.equalsIgnoreCase("3")) {
											topRankers.add(ls);
										} else {
											allRankers.add(ls);
										}
									}
									// The header is rebuilt and the adapter receives the new
									// allRankers, with the current friendsList and playerId.
									showLeaderboardsUI();
									if (mAdapter != null && allRankers!=null && allRankers.size()>0) {
										mAdapter.refreshList(allRankers,
												friendsList, playerId);

									} else {
									
										mAdapter.refreshList(allRankers,
												friendsList, playerId);
									}

								} else {
									// An empty result hides the grid and shows the no-data layout,
									// which still carries the no-network text set in onCreate.
									mGridView.setVisibility(View.GONE);
									no_items.setVisibility(View.VISIBLE);
								}

							} else {
								mGridView.setVisibility(View.GONE);
								no_items.setVisibility(View.VISIBLE);

							}
						}
					});
		} catch (Exception e) {
			// A failure while starting the request is only logged, so the spinner shown by the
			// caller stays visible.
			e.printStackTrace();
		}

	}
}
