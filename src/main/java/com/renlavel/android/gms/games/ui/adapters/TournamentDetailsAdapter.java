/*
 * Lists tournament scores as leaderboard rows with rank, avatar, player name, display score and an
 * action label. The label depends on the current player id and a list of friend ids: the current
 * player's own row reads VIEW PROFILE, friends read REMOVE FRIEND and everyone else ADD FRIEND.
 * The click handler on the action area reads that label back to choose between adding, removing or
 * opening the profile through the hosting VClientTournamentScoresActivity. The strings set in
 * getView and those checked in the handler must therefore match. refreshList replaces scores and
 * friends together and redraws the list.
 */
package com.renlavel.android.gms.games.ui.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.games.Player;
import com.renlavel.android.gms.games.PlayerEntity;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.tournament.TournamentScore;
import com.renlavel.android.gms.games.tournament.TournamentScoreBuffer;
import com.renlavel.android.gms.games.ui.VImageViewRounded;
import com.renlavel.android.gms.games.ui.activities.VClientTournamentScoresActivity;

import java.util.ArrayList;

/*
 * this class displays all the tournaments details and players score details. 
 */
public class TournamentDetailsAdapter extends BaseAdapter {

	/**
	 * Score rows copied from the caller; getView reads each entry's score holder for the name, id
	 * and icon.
	 */
	private ArrayList<TournamentScore> mListLeaderboards = new ArrayList<TournamentScore>();
	TournamentScoreBuffer leaderboardsBuffer = null;
	private Activity activity = null;
	/**
	 * Id of the player viewing the list; a row whose holder matches it offers VIEW PROFILE instead
	 * of a friend action.
	 */
	String playerid = "";
	ArrayList<String> friendsList = new ArrayList<String>();

	public TournamentDetailsAdapter(Activity ctx, ArrayList<TournamentScore> scores,
			ArrayList<String> playerFriends, String playerid) {
		super();
		// playerFriends must be non-null here; an empty list leaves friendsList empty.
		if (playerFriends.size() > 0) {
			friendsList.clear();
			friendsList.addAll(playerFriends);
		}

		this.playerid = playerid;
		mListLeaderboards.addAll(scores);

		activity = ctx;

	}

	/*
	 * updating friend list
	 */
	public void updateFriendsList(ArrayList<String> playerFriends) {
		// An empty list clears the previous friends. refreshList always clears them.
		friendsList.clear();
		// Like the constructor, this needs a non-null list. It does not call notifyDataSetChanged,
		// so visible labels change only on the next bind.
		if (playerFriends.size() > 0) {
			friendsList.addAll(playerFriends);
		}
	}

	@Override
	public int getCount() {
		return mListLeaderboards.size();
	}

	@Override
	public Object getItem(int position) {
		return mListLeaderboards.get(position);
	}

	/*
	 * refreshing players score list in tournament details
	 */
	public void refreshList(ArrayList<TournamentScore> scores,
			ArrayList<String> playerFriends, String playerid) {
		try {
			mListLeaderboards.clear();
			friendsList.clear();
			// A null or empty id keeps the previously stored one.
			if (playerid != null && !playerid.equalsIgnoreCase("")) {
				this.playerid = playerid;
			}
			if (scores != null && scores.size() > 0) {
				mListLeaderboards.addAll(scores);
			}

			if (playerFriends != null && playerFriends.size() > 0) {
				friendsList.addAll(playerFriends);
			}
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LayoutInflater inflater = activity.getLayoutInflater();
		final TournamentScore tournamentScore = mListLeaderboards.get(position);

		final Player playerItem = tournamentScore.getScoreHolder();
		ViewHolder viewHolder = null;
		View viewToUse = null;

		// check to see if we can use a previously created view
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// inflate a new view and setup the view holder for future use
			viewToUse = inflater.inflate(
					R.layout.n_vg_view_tournaments_score_item, null);
			viewHolder.txtPlayerSno = (TextView) viewToUse
					.findViewById(R.id.n_vg_leaderscore_sno);
			viewHolder.imgPlayerIcon = (VImageViewRounded) viewToUse
					.findViewById(R.id.n_vg_leaderscore_img);
			viewHolder.addfriendlayout = (RelativeLayout) viewToUse.findViewById(R.id.addfriendlayout);
			
			viewHolder.itemProgressbar = (LinearLayout) viewToUse.findViewById(R.id.itemProgressbar);
			
			
			viewHolder.imgPlayerIcon.setBorderColor(Color.WHITE);
			viewHolder.imgPlayerIcon.setBorderWidth(10);
			viewHolder.imgPlayerIcon.setShadowRadius(5f);
			viewHolder.imgPlayerIcon.setShadowColor(Color.BLACK);
			viewHolder.txtPlayerName = (TextView) viewToUse
					.findViewById(R.id.n_vg_leaderscore_name);
			viewHolder.txtPlayerScore = (TextView) viewToUse
					.findViewById(R.id.n_vg_leaderscore_score);
			viewHolder.txtAddfriend = (TextView) viewToUse
					.findViewById(R.id.add_friend);
			
			viewHolder.mainlayout = (LinearLayout) viewToUse
					.findViewById(R.id.mainlayout);

			viewToUse.setTag(viewHolder);
		} else {
			// use a previously created view, avoid calling inflate if possible
			viewToUse = convertView;
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The rank is read from the entry and shown as its string form.
		viewHolder.txtPlayerSno.setText(mListLeaderboards
				.get(position).getDisplayRank() + "");
		
		
		// With no score holder, the name and score views are cleared.
		if (playerItem != null) {
			viewHolder.txtPlayerName
					.setText(playerItem.getDisplayName());
			viewHolder.txtPlayerScore
					.setText(tournamentScore.getDisplayScore());
		} else {
			viewHolder.txtPlayerName.setText("");
			viewHolder.txtPlayerScore.setText("");
		}
		
		// Example: with playerid "p1" and friends ["p2"], row p1 gets VIEW PROFILE, p2 gets REMOVE
		// FRIEND and p3 gets ADD FRIEND. The match against playerid ignores case, while the
		// friends check is exact.
		if (playerItem != null
				&& playerItem.getPlayerId().equalsIgnoreCase(playerid)) {
			viewHolder.txtAddfriend.setText("VIEW PROFILE");
		} else if (friendsList.size() > 0) {
			if (playerItem != null && friendsList.contains(playerItem.getPlayerId())) {
				viewHolder.txtAddfriend.setText("REMOVE FRIEND");
			} else {
				viewHolder.txtAddfriend.setText("ADD FRIEND");
			}
		} else {
			viewHolder.txtAddfriend.setText("ADD FRIEND");
		}

		// The row's player is tagged on the view, so the handler acts on the current bind's player
		// after recycling.
		viewHolder.addfriendlayout.setTag(playerItem);
		viewHolder.addfriendlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					final Player playerItem = (Player) v.getTag();
					if (playerItem == null) {
						return;
					}
					String playerId = playerItem.getPlayerId();
					// The add and remove calls receive an entity carrying only the player id, with
					// every other field empty, zero or null.
					PlayerEntity entity = new PlayerEntity(0, playerId, "", "",
							"", 0L, 0L, "", "", null, "", "", "", "", "");
					// The label is searched for inside the clicked area, so add_friend must be a
					// descendant of addfriendlayout.
					TextView txtadd = (TextView) v
							.findViewById(R.id.add_friend);

					String title = txtadd.getText().toString();
					// The check order works: "ADD FRIEND" contains ADD, "REMOVE FRIEND" contains
					// REMOVE but not ADD, and "VIEW PROFILE" contains neither.
					if (title.contains("ADD")) {
						((VClientTournamentScoresActivity) activity)
								.addorRemoveFriend(entity, v, "add");
					} else if (title.contains("REMOVE")) {
						((VClientTournamentScoresActivity) activity)
								.addorRemoveFriend(entity, v, "remove");
					} else if (title.contains("VIEW PROFILE")) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								((VClientTournamentScoresActivity) activity)
										.openProfileActivity(playerItem);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		viewHolder.mainlayout.setTag(playerItem);
		// Tapping anywhere on the row opens its player's profile; rows without a score holder
		// ignore the tap.
		viewHolder.mainlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Player player = (Player) v.getTag();
				if (player != null) {
					((VClientTournamentScoresActivity) activity)
							.openProfileActivity(player);
				}
			}
		});
		// A null score holder shows the default icon; the load below then throws inside this
		// try, so no other image is loaded for that row.
		if (playerItem == null) {
			viewHolder.imgPlayerIcon.setImageResource(R.drawable.user_default_icon);
		}
		try {
			VGameUtils.loadImages(
					playerItem.getIconImageUrl(),
					viewHolder.imgPlayerIcon,
					activity.getApplicationContext(),
					R.drawable.user_default_icon);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return viewToUse;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds one row's child views, stored in the row's tag so each view is looked up once per
	 * inflation.
	 */
	public static class ViewHolder {
		public LinearLayout mainlayout = null;
		public TextView txtPlayerSno;
		public VImageViewRounded imgPlayerIcon ;
		public TextView txtPlayerName;
		public TextView txtPlayerScore;
		public TextView txtAddfriend;
		public RelativeLayout addfriendlayout;
		public LinearLayout itemProgressbar;
	}

}
