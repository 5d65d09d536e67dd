/*
 * Turns a game inbox into one flat list of rows for a list view: section headers, invitations and
 * turn-based matches. The constructor builds the whole list once, in this order: an Invitations
 * header, invitations from the buffer, invitations from the load response, then My Turn, Their
 * Turn and Completed Matches sections. Each section header is added only before its first matching
 * match. getView inflates one of three layouts by row type and binds it. Accept, Ignore and
 * Rematch clicks go to the inbox activity's handleClickEvents, together with the invitation or
 * match stored in the clicked view's tag.
 */
package com.renlavel.android.gms.games.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.multiplayer.Invitation;
import com.renlavel.android.gms.games.multiplayer.InvitationBuffer;
import com.renlavel.android.gms.games.multiplayer.turnbased.LoadMatchesResponse;
import com.renlavel.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.renlavel.android.gms.games.multiplayer.turnbased.TurnBasedMatchBuffer;
import com.renlavel.android.gms.games.ui.activities.VClientInboxActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class DummyAdapter extends BaseAdapter
{
	private VClientInboxActivity activity;
	/**
	 * Backing list in display order; a row's index here is both its position and its item id. Rows
	 * are removed only by the Ignore click.
	 */
	private ArrayList<NotificationListItem> mListItems = new ArrayList<NotificationListItem>();
	/**
	 * Scratch field reused by the constructor. Every add uses a newly created item, so no two rows
	 * share an instance.
	 */
	private NotificationListItem listItem = null;

	public DummyAdapter(VClientInboxActivity dedicatedInboxActivity, InvitationBuffer mBufferInvitations, LoadMatchesResponse invResponse)
	{
		activity = dedicatedInboxActivity;
		listItem = new NotificationListItem();
		// The Invitations header is added even when both sources hold no invitations, so an empty
		// inbox still shows one header row.
		mListItems.clear();
		
		listItem.ITEM_TYPE = TYPE_HEADER;
		listItem.strHeadertext = "Invitations";
		mListItems.add(listItem);
		
		if (mBufferInvitations != null && mBufferInvitations.getCount() > 0)
		{
			Invitation inv = null;
			Iterator<Invitation> it = mBufferInvitations.iterator();
			while (it.hasNext())
			{
				listItem = new NotificationListItem();
				listItem.ITEM_TYPE = TYPE_INVITATION;
				inv = it.next();
				listItem.mInvitation = inv;
				listItem.mTurnbasedMatch = null;
				mListItems.add(listItem);
			}
		}
		// Invitations from the response are appended after those from mBufferInvitations, with no
		// check for duplicates between the two sources.
		if (invResponse != null)
		{
			InvitationBuffer invBuff = invResponse.getInvitations();
			for (int i = 0; invBuff != null && i < invBuff.getCount(); i++)
			{
				listItem = new NotificationListItem();
				listItem.ITEM_TYPE = TYPE_INVITATION;
				listItem.mInvitation = invBuff.get(i);
				listItem.mTurnbasedMatch = null;
				mListItems.add(listItem);
			}
			TurnBasedMatchBuffer completedmatches = invResponse.getCompletedMatches();
			TurnBasedMatchBuffer myturnmatches = invResponse.getMyTurnMatches();
			TurnBasedMatchBuffer theirturnmatches = invResponse.getTheirTurnMatches();
			// Each match buffer is filtered by turn status, and matches whose status does not
			// belong to that buffer's section are skipped. The header flag makes the section title
			// appear once, just before the first kept match, and not at all when no match is kept.
			// Example: a buffer with statuses 1, 2, 1 yields one My Turn header followed by two
			// match rows.
			if (myturnmatches != null && myturnmatches.getCount() > 0)
			{
				TurnBasedMatch match = null;
				Iterator<TurnBasedMatch> it = myturnmatches.iterator();
				boolean header = false;
				while (it.hasNext())
				{
					match = it.next();
					// my turn
					if(match.getTurnStatus() == 1)
					{
						if(header == false)
						{
							listItem = new NotificationListItem();
							listItem.ITEM_TYPE = TYPE_HEADER;
							listItem.strHeadertext = "My Turn";
							mListItems.add(listItem);
							header = true;
						}
						listItem = new NotificationListItem();
						listItem.ITEM_TYPE = TYPE_TURN_BASED;
						listItem.mTurnbasedMatch = match;
						listItem.mInvitation = null;
						mListItems.add(listItem);
					}
				}
			}
			if (theirturnmatches != null && theirturnmatches.getCount() > 0)
			{
				TurnBasedMatch match = null;
				Iterator<TurnBasedMatch> it = theirturnmatches.iterator();
				boolean header = false;
				while (it.hasNext())
				{
					match = it.next();
					// their turn
					if(match.getTurnStatus() == 2)
					{
						if(header == false)
						{
							listItem = new NotificationListItem();
							listItem.ITEM_TYPE = TYPE_HEADER;
							listItem.strHeadertext = "Their Turn";
							mListItems.add(listItem);
							header = true;
						}
						listItem = new NotificationListItem();
						listItem.ITEM_TYPE = TYPE_TURN_BASED;
						listItem.mTurnbasedMatch = match;
						listItem.mInvitation = null;
						mListItems.add(listItem);
					}
				}
			}
			
			if (completedmatches != null && completedmatches.getCount() > 0)
			{
				TurnBasedMatch match = null;
				Iterator<TurnBasedMatch> it = completedmatches.iterator();
				boolean header = false;
				while (it.hasNext())
				{
					match = it.next();
					// completed
					if(match.getTurnStatus() == 3)
					{
						if(header == false)
						{
							listItem = new NotificationListItem();
							listItem.ITEM_TYPE = TYPE_HEADER;
							listItem.strHeadertext = "Completed Matches";
							mListItems.add(listItem);
							header = true;
						}
						listItem = new NotificationListItem();
						listItem.ITEM_TYPE = TYPE_TURN_BASED;
						listItem.mTurnbasedMatch = match;
						listItem.mInvitation = null;
						mListItems.add(listItem);
					}
				}
			}
		}
		
	}
	
	/**
	 * Row type values also serve as view type ids, so they must stay between 0 and
	 * getViewTypeCount() - 1 for view recycling to work.
	 */
	final static int TYPE_INVITATION = 1;
	final static int TYPE_TURN_BASED = 2;
	final static int TYPE_HEADER = 0;
	
	

	@Override
	public int getCount()
	{
		return mListItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mListItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		
		// Returns -1 only when the list is empty, and then getCount is 0.
		if (mListItems.size() > 0) 
		{
			return mListItems.get(position).ITEM_TYPE;
		}
		return -1;
	}
	
	public static class ViewHolder
	{
		public ImageView imgParticipanticon;
		public TextView txtInvitationtext;
		public TextView txtGameName;
		public TextView txtAccept;
		public TextView txtIgnore;
		public TextView txtNotificationDate;
		public TextView canrematch_btn;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		LayoutInflater inflater = activity.getLayoutInflater();
		int type = getItemViewType(position);
		final NotificationListItem listItem = mListItems.get(position);

		// A recycled view comes back with the same view type as this position, so the holder
		// cached in its tag has exactly the fields its layout filled. Fields belonging to the
		// other layouts stay null.
		if (convertView == null)
		{
			holder = new ViewHolder();
			if(type == TYPE_INVITATION)
			{
				convertView = inflater.inflate(R.layout.n_vg_layout_inbox_item, null);
				holder.imgParticipanticon = (ImageView)convertView.findViewById(R.id.n_vg_inbox_participant_icon);
				holder.txtInvitationtext = (TextView)convertView.findViewById(R.id.n_vg_inbox_invitation_txt);
				holder.txtGameName = (TextView)convertView.findViewById(R.id.n_vg_inbox_game_name);
				holder.txtAccept = (TextView)convertView.findViewById(R.id.n_vg_inbox_accept_btn);
				holder.txtIgnore = (TextView)convertView.findViewById(R.id.n_vg_inbox_ignore_btn);
				holder.txtNotificationDate = (TextView)convertView.findViewById(R.id.n_vg_inbox_timestamp);
			}
			else if (type == TYPE_TURN_BASED)
			{
				convertView = inflater.inflate(R.layout.n_vg_layout_canrematch_item, null);
				holder.imgParticipanticon = (ImageView)convertView.findViewById(R.id.n_vg_inbox_participant_icon);
				holder.canrematch_btn = (TextView)convertView.findViewById(R.id.n_vg_inbox_canrematch_btn);
				holder.txtInvitationtext = (TextView)convertView.findViewById(R.id.n_vg_inbox_invitation_txt);
				holder.txtGameName = (TextView)convertView.findViewById(R.id.n_vg_inbox_game_name);
				
			}
			else if (type == TYPE_HEADER)
			{
				convertView = inflater.inflate(R.layout.n_vg_layout_inbox_header, null);
				holder.txtInvitationtext = (TextView)convertView.findViewById(R.id.n_vg_inbox_invitation_txt);
			}
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Header text is written only when it is set. For invitation and match rows, the blocks
		// below overwrite txtInvitationtext anyway.
		if (!listItem.strHeadertext.equalsIgnoreCase("") && holder.txtInvitationtext != null)
		{
			holder.txtInvitationtext.setText(listItem.strHeadertext);
		}
		if(listItem.mInvitation != null)
		{
			
			holder.imgParticipanticon.setImageResource(R.drawable.ic_launcher);
			// The creation timestamp is shown as its raw number, joined into a string.
			holder.txtNotificationDate.setText(""+listItem.mInvitation.getCreationTimestamp());
			holder.txtInvitationtext.setText(listItem.mInvitation.getInviter().getDisplayName()+" "+listItem.mInvitation.getInviter().getStatus());
			holder.txtGameName.setText(listItem.mInvitation.getGame().getDisplayName());
			// The invitation is stored in the button tags on every bind, so a recycled view's
			// listeners act on the row now shown, not the row the view was inflated for.
			holder.txtAccept.setTag(listItem.mInvitation);	
			holder.txtIgnore.setTag(listItem.mInvitation);	
			holder.txtAccept.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Invitation mInv = (Invitation)v.getTag();
					DummyAdapter.this.activity.handleClickEvents("accept", mInv, null); 					
				}
			});
			holder.txtIgnore.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Invitation mInv = (Invitation)v.getTag();
					// Removes every row whose invitation id matches, ignoring case. The i-- makes
					// the loop re-check the index that the next item shifts into. Example: matches
					// at 1 and 2 are both removed, because after index 1 is removed the second
					// match moves to index 1.
					for (int i = 0; i < mListItems.size(); i++)
					{
						NotificationListItem mItem = mListItems.get(i);
						Invitation mInvitationObj = mItem.mInvitation;
						if(mInvitationObj != null)
						{
							if(mInvitationObj.getInvitationId().equalsIgnoreCase(mInv.getInvitationId()))
							{
								mListItems.remove(i--);
								DummyAdapter.this.notifyDataSetChanged();
							}
						}
					}
					// Unlike Accept, Ignore removes the row from the list before notifying the
					// activity.
					DummyAdapter.this.activity.handleClickEvents("ignore", mInv, null); 					
				}
			});
		
		}
		
		if(listItem.mTurnbasedMatch != null)
		{
			holder.imgParticipanticon.setImageResource(R.drawable.ic_launcher);
			// Match rows show the creator id as their text, not a display name.
			holder.txtInvitationtext.setText(listItem.mTurnbasedMatch.getCreatorId());
			holder.txtGameName.setText(listItem.mTurnbasedMatch.getGame().getDisplayName());
			holder.canrematch_btn.setTag(listItem.mTurnbasedMatch);
			// Visibility is set in both directions because a recycled view may still carry the
			// state of an earlier match.
			if (!listItem.mTurnbasedMatch.canRematch())
			{
				holder.canrematch_btn.setVisibility(View.GONE);
			}
			else
			{
				holder.canrematch_btn.setVisibility(View.VISIBLE);
			}
			holder.canrematch_btn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					TurnBasedMatch mInv = (TurnBasedMatch)v.getTag();
					DummyAdapter.this.activity.handleClickEvents("rematch", null, mInv); 					
				}
			});
		
		}
			
		
		
		return convertView;
	}
}
