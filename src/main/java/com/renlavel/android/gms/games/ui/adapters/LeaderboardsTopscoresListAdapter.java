/*
 * Feeds a list widget with leaderboard score rows. Each row shows rank, player name, score, avatar
 * and one action button, whose label depends on whether the row is the local player, a friend or
 * someone else. The adapter keeps its own copies of the score list and the friend id list, and
 * refreshList or updateFriendsList replace them from outside. getView binds each row from the
 * score at its position and stores the score holder as a tag on the clickable areas, so click
 * handlers read the player at click time. Clicks go to the hosting activity, which must be a
 * VClientLeaderboardTopscoresListActivity: the button's current label chooses between adding a
 * friend, removing one or opening a profile, and tapping the row opens the profile.
 */
package com.renlavel.android.gms.games.ui.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.games.Player;
import com.renlavel.android.gms.games.PlayerEntity;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScore;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.renlavel.android.gms.games.ui.VImageViewRounded;
import com.renlavel.android.gms.games.ui.activities.VClientLeaderboardTopscoresListActivity;

import java.util.ArrayList;

public class LeaderboardsTopscoresListAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * Holds copies of the caller's scores, since the constructor and refreshList use addAll, so
	 * later changes to the caller's list reach the rows only through refreshList.
	 */
	private ArrayList<LeaderboardScore> mListLeaderboards = new ArrayList<LeaderboardScore>();
	LeaderboardScoreBuffer leaderboardsBuffer = null;
	/**
	 * Id of the local player; a row whose holder has this id, compared case-insensitively, gets a
	 * VIEW PROFILE button instead of a friend action.
	 */
	String playerid = "";
	ArrayList<String> friendsList = new ArrayList<String>();
	
	public LeaderboardsTopscoresListAdapter(Activity activity, ArrayList<LeaderboardScore> list,ArrayList<String> friends,String playerid) {
		// friends must be non-null because size() is called on it; an empty list simply adds
		// nothing.
		if(friends.size()>0){
			this.friendsList.clear();
			friendsList.addAll(friends);
		}
		this.playerid = playerid;
		this.mListLeaderboards.addAll(list);
		this.activity = activity;
	}
	
	/**
	 * Replaces the friend ids only when the new list is non-empty, so an empty list cannot clear
	 * existing friends here, while refreshList can. No notifyDataSetChanged is called, so visible
	 * labels change only on the next rebind.
	 */
	public void updateFriendsList(ArrayList<String> friends) {
		if(friends.size()>0){
			this.friendsList.clear();
			friendsList.addAll(friends);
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

	/**
	 * Unlike the constructor, this always clears both lists first, so null or empty arguments
	 * leave them empty. A null or empty pid keeps the previous player id, and any exception is
	 * only logged.
	 */
	public void refreshList(ArrayList<LeaderboardScore> listLeaderboards,ArrayList<String> friendsListref,String pid){
		try{
			mListLeaderboards.clear();
			friendsList.clear();
			
			if(pid!=null && !pid.equalsIgnoreCase(""))
				this.playerid = pid;
			
			if(listLeaderboards!=null && listLeaderboards.size()>0)
				mListLeaderboards.addAll(listLeaderboards);
			
			if(friendsListref!=null && friendsListref.size()>0)
				friendsList.addAll(friendsListref);
			notifyDataSetChanged();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	// ViewHolder for leaderboard score rows
	public static class ViewHolder{
		public TextView txtPlayerSno;
		public TextView txtPlayerName;
		public TextView txtAddfriend;
		public TextView txtPlayerScore;
		public VImageViewRounded imgPlayerIcon;
		public LinearLayout mainlayout;
		public RelativeLayout addfriendlayout;
		public LinearLayout itemProgressbar;
		
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		//---Initialize the view objects.
		LayoutInflater inflater = activity.getLayoutInflater();
		ViewHolder viewHolder = null;
		// The row's score holder may be null; the name, button label and click steps below each
		// handle that case.
		LeaderboardScore lscoreObj = mListLeaderboards.get(position);
		Player playerobj = lscoreObj.getScoreHolder();
		// A recycled row already carries its ViewHolder as a tag, so the findViewById lookups and
		// the avatar border and shadow settings run once per inflated view.
		if (view == null) {
			//---Initialise
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.n_vg_layout_leaderboard_topscore_item, null);
			viewHolder.txtPlayerSno = (TextView) view.findViewById(R.id.n_vg_leaderscore_sno);
			viewHolder.imgPlayerIcon = (VImageViewRounded) view.findViewById(R.id.n_vg_leaderscore_img);
			viewHolder.addfriendlayout = (RelativeLayout) view.findViewById(R.id.addfriendlayout);
			viewHolder.itemProgressbar = (LinearLayout) view.findViewById(R.id.itemProgressbar);
			viewHolder.imgPlayerIcon.setBorderColor(Color.WHITE);
			viewHolder.imgPlayerIcon.setBorderWidth(10);
			viewHolder.imgPlayerIcon.setShadowRadius(5f);
			viewHolder.imgPlayerIcon.setShadowColor(Color.BLACK);
			viewHolder.txtPlayerName = (TextView) view.findViewById(R.id.n_vg_leaderscore_name);
			viewHolder.txtPlayerScore = (TextView) view.findViewById(R.id.n_vg_leaderscore_score);
			viewHolder.txtAddfriend = (TextView) view.findViewById(R.id.add_friend);
			viewHolder.mainlayout = (LinearLayout) view.findViewById(R.id.mainlayout);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		//---Assign the values.
		viewHolder.txtPlayerSno.setText(mListLeaderboards.get(position).getDisplayRank()+"");
		// Without a score holder the name is blanked so a recycled row does not keep the previous
		// player's name; the score is shown either way.
		if(playerobj!=null){
			viewHolder.txtPlayerName.setText(playerobj.getDisplayName());
			viewHolder.txtPlayerScore.setText(lscoreObj.getDisplayScore());	
		}else{
			viewHolder.txtPlayerName.setText("");
			viewHolder.txtPlayerScore.setText(lscoreObj.getDisplayScore());
		}
		
		if(lscoreObj!=null && playerobj!=null){
			String pid = playerobj.getPlayerId();
			// Label choice with local id p1: holder p1 gets VIEW PROFILE, holder p2 in friendsList
			// gets REMOVE FRIEND, and holder p3 not in it, or any holder with an empty list, gets
			// ADD FRIEND. These exact labels are what the click handler below parses.
			if(pid.equalsIgnoreCase(this.playerid)){
				viewHolder.txtAddfriend.setText("VIEW PROFILE");
			}else{
				if(friendsList.size()>0){
					if(friendsList.contains(pid)){
						viewHolder.txtAddfriend.setText("REMOVE FRIEND");
					}else{
						viewHolder.txtAddfriend.setText("ADD FRIEND");
					}	
				}else{
					viewHolder.txtAddfriend.setText("ADD FRIEND");
				}
			}
		}else{
			viewHolder.txtAddfriend.setText("ADD FRIEND");
		}
		
		// The player is stored as a tag rather than captured from position, so the listener acts
		// on the player currently bound to this recycled row; a null tag makes the click do
		// nothing.
		viewHolder.addfriendlayout.setTag(playerobj);
		viewHolder.addfriendlayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(final View view) {
				try{
					final Player player = (Player) view.getTag();
					if(player==null)
						return;
					String friendid = player.getPlayerId();

					// friendid is the only non-empty string passed; the rest are empty strings,
					// zeros or null, so the activity receives an id-only player for the add or
					// remove call.
					PlayerEntity friendObj = new PlayerEntity(0, friendid,"", "", "", 0L, 0L, "", "", null, "",
							"", "","","");
					
					// The button's own text, found under the clicked layout, decides the action.
					// "ADD" is tested first, and the three checks match the labels set in getView:
					// ADD FRIEND, REMOVE FRIEND and VIEW PROFILE.
					TextView txtAddfriend_ref = (TextView)view.findViewById(R.id.add_friend);
					String command = txtAddfriend_ref.getText().toString();
					if(command.contains("ADD")){
						((VClientLeaderboardTopscoresListActivity)activity).addorRemoveFriend(friendObj,view,"add");
					}else if(command.contains("REMOVE")){
						((VClientLeaderboardTopscoresListActivity)activity).addorRemoveFriend(friendObj,view,"remove");
					}else if(command.contains("VIEW PROFILE")){
						
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								((VClientLeaderboardTopscoresListActivity)activity).openProfileActivity(player);		
							}
						});
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		
		viewHolder.mainlayout.setTag(playerobj);
		// Tapping anywhere on the row opens the profile, except on rows without a score holder,
		// whose tag is null.
		viewHolder.mainlayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Player player = (Player) view.getTag();
				if(player!=null){
					((VClientLeaderboardTopscoresListActivity)activity).openProfileActivity(player);		
				}
			}
		});
		// With a null holder getIconImageUrl throws, which lands in the catch and shows the
		// default icon.
		try{
			VGameUtils.loadImages(playerobj.getIconImageUrl(), viewHolder.imgPlayerIcon, activity.getApplicationContext(),R.drawable.user_default_icon);
		}catch(Exception e){
			e.printStackTrace();
			viewHolder.imgPlayerIcon.setImageResource(R.drawable.user_default_icon);
		}
		return view;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
