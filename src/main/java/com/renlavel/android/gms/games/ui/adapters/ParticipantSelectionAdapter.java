/*
 * Backs a participant picker list with two row kinds chosen by each Invitee's itemType: type 0 is
 * an automatch row that counts requested automatch slots, and type 1 is a player row that can be
 * selected or deselected. Selections are checked against maxPlayers using the static playerCount
 * of VClientParticipantSelectionActivity. The hosting activity must be that class, and selections
 * reach it through addItemtoLayout and removeItemfromlayout. The automatch count lives in
 * incrementCounter, which decrementCounter lowers from outside, and each change ends in
 * notifyDataSetChanged so rows rebind.
 */
package com.renlavel.android.gms.games.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.ui.activities.VClientParticipantSelectionActivity;

import java.util.ArrayList;

public class ParticipantSelectionAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Shares the caller's list, since the constructor assigns it rather than copying, so outside
	 * changes and the selectionStatus flags set here are seen by both sides.
	 */
	private ArrayList<Invitee> mParticipants = new ArrayList<Invitee>();
	private int mixPlayers=0;
	private int maxPlayers = 0;
	private boolean allowAutomatch = false;
	/**
	 * Number of automatch slots requested; raised by taps on the type 0 row and lowered by
	 * decrementCounter, which never takes it below zero.
	 */
	private  int incrementCounter = 0;
	private int playerCount = 0;
	ArrayList<String> frindsList = new ArrayList<String>();
	
	/**
	 * frindsList is kept by reference too, so updateFriendStatus clears and refills the caller's
	 * own list.
	 */
	public ParticipantSelectionAdapter(Activity activity,
			ArrayList<Invitee> list,int minPlayers,int maxPlayers,boolean bool,ArrayList<String> frindsList) {
		this.mParticipants = list;
		this.frindsList = frindsList;
		this.activity = activity;
		this.mixPlayers = minPlayers;
		this.maxPlayers = maxPlayers;
		this.allowAutomatch = bool;
	}
	
	@Override
	public int getViewTypeCount() {
	    // Must cover the itemType values used. ListView requires getItemViewType to return 0 or 1
	    // here and recycles views only between rows of the same type, so a type 0 view is never
	    // handed to a type 1 row.
	    return 2;
	}
	
	@Override
	public int getCount() {
		return mParticipants.size();
	}

	@Override
	public Object getItem(int position) {
		return mParticipants.get(position);
	}

	// ViewHolder for participant rows
	public static class ViewHolder{
		public ImageView imgViewFlag;
		public TextView txtViewTitle;
		public TextView txtAutoFrndsCount;
		public ImageView itemSelectIndicator;
		public RelativeLayout itemViewAutoMatch;
		public LinearLayout itemView; 
		public TextView addFriend;
	}
	
	public int getItemViewType(int position) {
	    return mParticipants.get(position).itemType;
	}
	
	
	/**
	 * Decrements only when count is 0 and the counter is positive: counter 2 with count 0 becomes
	 * 1, and any other count leaves it. The list is refreshed in every case.
	 */
	public void decrementCounter(int count){
		if(count == 0){
			if(incrementCounter > 0){
				incrementCounter--;
			}
		}
		
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		//---Initialize the view objects.
		LayoutInflater inflater = activity.getLayoutInflater();
		Invitee invitee = mParticipants.get(position);
		int type = getItemViewType(position);
		if(type == 0){
			ViewHolder viewHolder = null;
			if (view == null) {
				//---Initialise
				viewHolder = new ViewHolder();
				view = inflater.inflate(R.layout.n_vg_view_invite_frnds_auto_match, null);
				viewHolder.imgViewFlag = (ImageView) view.findViewById(R.id.n_vg_id_frnd_img);
				viewHolder.txtViewTitle = (TextView) view.findViewById(R.id.n_vg_id_frnd_name);
				viewHolder.txtAutoFrndsCount = (TextView) view.findViewById(R.id.n_vg_id_selected_frnds_count);
				viewHolder.itemViewAutoMatch = (RelativeLayout) view.findViewById(R.id.n_vg_id_frnds_item_layout);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// The count label is visible in both branches; a counter of zero or less shows "0".
			if(incrementCounter > 0){
				viewHolder.txtAutoFrndsCount.setVisibility(View.VISIBLE);
				viewHolder.txtAutoFrndsCount.setText(incrementCounter+"");
			}else{
				viewHolder.txtAutoFrndsCount.setVisibility(View.VISIBLE);
				viewHolder.txtAutoFrndsCount.setText("0");
			}
			
			// The position rides on the view tag so the listener reads the position bound at click
			// time, not one captured when the view was first built.
			viewHolder.itemViewAutoMatch.setTag(position);
			viewHolder.itemViewAutoMatch.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each accepted tap adds one slot and hands the row position to the activity.
					// With maxPlayers 4, a tap while playerCount is 3 is accepted, and at 4 a
					// toast states the maximum instead; playerCount itself is not changed here.
					if(allowAutomatch == true){
						if(VClientParticipantSelectionActivity.playerCount < maxPlayers){
							int itemSelectionPos = (Integer) v.getTag();
							incrementCounter++;
							if(incrementCounter > 0){
								((VClientParticipantSelectionActivity)activity).addItemtoLayout(itemSelectionPos);
							}
							notifyDataSetChanged();
						}else{
							Toast.makeText(activity.getApplicationContext(), "Maximum players should be "+maxPlayers, Toast.LENGTH_LONG).show();
						}
					}else{
						if(allowAutomatch == false){
							Toast.makeText(activity.getApplicationContext(), "No automatch for this game", Toast.LENGTH_LONG).show();
						}
					}
					
				}
			});
			
			//---Assign the values.
			viewHolder.txtViewTitle.setText(invitee.player.getDisplayName());
		}else if(type == 1){
			ViewHolder viewHolder = null;
			if (view == null) {
				//---Initialise
				viewHolder = new ViewHolder();
				view = inflater.inflate(R.layout.n_vg_view_invite_frnds_item, null);
				viewHolder.imgViewFlag = (ImageView) view.findViewById(R.id.n_vg_id_frnd_img);
				viewHolder.txtViewTitle = (TextView) view.findViewById(R.id.n_vg_id_frnd_name);
				viewHolder.itemSelectIndicator =(ImageView) view.findViewById(R.id.n_vg_id_select_indicator);
				viewHolder.itemView = (LinearLayout) view.findViewById(R.id.n_vg_id_frnds_item_layout);
				viewHolder.addFriend = (TextView)view.findViewById(R.id.add_friend);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// The selection indicator shows only for selected invitees; clearing the image for
			// unselected ones stops a recycled row from showing another row's indicator.
			viewHolder.txtViewTitle.setText(invitee.player.getDisplayName());
			
			if(invitee.selectionStatus == true){
				viewHolder.itemSelectIndicator.setVisibility(View.VISIBLE);
				viewHolder.itemSelectIndicator.setImageResource(R.drawable.n_vg_participant_select);
			}else{
				viewHolder.itemSelectIndicator.setVisibility(View.INVISIBLE);
				viewHolder.itemSelectIndicator.setImageResource(0);
			}
			// Fetch the image
			
			try{
				// No fallback image is passed here, and a load failure is only logged.
				VGameUtils.loadImages(invitee.player.getIconImageUrl(), viewHolder.imgViewFlag, activity.getApplicationContext());
				
			}catch(Exception e){
				e.printStackTrace();
			}
			
			viewHolder.addFriend.setTag(position);
			// Despite the field name, this button opens the player's profile through the activity.
			viewHolder.addFriend.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					int itemSelectionPos = (Integer) view.getTag();
					Invitee item = (Invitee)mParticipants.get(itemSelectionPos);
					((VClientParticipantSelectionActivity)activity).viewPlayerProfile(item.player);
				}
			});
			
			viewHolder.itemView.setTag(position);
			viewHolder.itemView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					try {
						int itemSelectionPos = (Integer) view.getTag();
						Invitee item = (Invitee)mParticipants.get(itemSelectionPos);
						
						// Three cases. An unselected invitee is selected only while playerCount is
						// below maxPlayers, and one at or above the limit gets a toast. A selected
						// one is deselected, removed from the activity by player id, and
						// playerCount drops by one. With maxPlayers 4 and playerCount 4, tapping a
						// selected row drops the count to 3, while tapping an unselected one only
						// shows the toast.
						if(VClientParticipantSelectionActivity.playerCount < maxPlayers && item.selectionStatus ==false){
							item.selectionStatus = true;
							((VClientParticipantSelectionActivity)activity).addItemtoLayout(itemSelectionPos);
						}else if(VClientParticipantSelectionActivity.playerCount >= maxPlayers && item.selectionStatus ==false){
							Toast.makeText(activity.getApplicationContext(), "Maximum player should be "+maxPlayers, Toast.LENGTH_LONG).show();
						}else{
							item.selectionStatus = false;
							((VClientParticipantSelectionActivity)activity).removeItemfromlayout(item.player.getPlayerId());
							// Only deselection changes the shared count in this adapter; the
							// selection branch does not touch it.
							VClientParticipantSelectionActivity.playerCount--;
						}
						notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		return view;
	}
	
	/**
	 * Clears before adding, so an empty list removes all friend ids, and a null list throws from
	 * addAll.
	 */
	public void updateFriendStatus(ArrayList<String> frindsId) {
		this.frindsList.clear();
		this.frindsList.addAll(frindsId);
		notifyDataSetChanged();
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
}
