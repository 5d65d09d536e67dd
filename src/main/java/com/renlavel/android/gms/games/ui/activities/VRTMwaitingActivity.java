/*
 * Shows a waiting room for a real-time multiplayer room and reports back to the activity that
 * started it when the user plays, leaves or goes back. onCreate reads the room and the minimum
 * player count from the intent extras, wires the two buttons and connects the client. onConnected
 * registers this activity as the room listener and builds the participant grid. Most room
 * callbacks pass their room to updateCurrentRoom, which stores it, enables Play once enough
 * participants have joined and refreshes the grid. startGame is the exit path: it puts the current
 * room into the result intent, sets the result code and finishes.
 */
package com.renlavel.android.gms.games.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlavel.android.gms.common.ConnectionResult;
import com.renlavel.android.gms.common.VGamesService;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.RenlavelClientImpl;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.multiplayer.Participant;
import com.renlavel.android.gms.games.multiplayer.realtime.Room;
import com.renlavel.android.gms.games.multiplayer.realtime.RoomEntity;
import com.renlavel.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.renlavel.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.renlavel.android.gms.games.ui.adapters.VRTMwaitingAdapter;
import com.renlavel.localization.TextConstants;

import java.util.ArrayList;
import java.util.List;

public class VRTMwaitingActivity extends VClientBaseActvity 
implements RenlavelClient.ConnectionCallbacks, RenlavelClient.OnConnectionFailedListener,RoomUpdateListener,RoomStatusUpdateListener
{

	/**
	 * Intent extra keys. ROOM is read on start and also written into the result intent by
	 * startGame, so the caller gets the latest room under the same key.
	 */
	private final static String ROOM = "room";
	private final static String MIN_PLAYERS = "min_players";
	private RenlavelClient mRenlavelClient = null;
	private Room currentRoomObj = null;
	/**
	 * Stays 0 when the extra is absent, so Play is then enabled as soon as any room is known,
	 * because 0 joined is at least 0.
	 */
	private int min_required_players = 0;
	private VRTMwaitingAdapter mAdapter = null;
	private GridViewWithHeaderAndFooter mGridview = null;
	/**
	 * Passed to setNumColumns, so the grid shows one column.
	 */
	private int nunmberOfRows = 1;
	Button playtn,dismiss;
	private RelativeLayout no_items = null;
	private RelativeLayout progressloading = null;
	private TextView v_ng_waiting_act_nodata = null;
	private VGamesService mGameService = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_vg_act_layout_waitingroom);
		try
		{
			Bundle bundle = getIntent().getExtras();
			if (bundle != null)
			{
				if (bundle.containsKey(ROOM))
				{
					// The parcel is cast to RoomEntity. Any other Parcelable type throws
					// ClassCastException, which the catch below prints, and currentRoomObj stays
					// null.
					currentRoomObj = (RoomEntity) bundle.getParcelable(ROOM);
				}
				if (bundle.containsKey(MIN_PLAYERS))
				{
					min_required_players = (int) bundle.getInt(MIN_PLAYERS);
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		progressloading = (RelativeLayout) findViewById(R.id.progressloading_layout);
		try
		{
			showProgressBar();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		v_ng_waiting_act_nodata = (TextView) findViewById(R.id.v_ng_waiting_act_nodata);
		v_ng_waiting_act_nodata.setText(TextConstants.M_ALL_FEEDS_Screen_NO_DATA_AVAILABLE);
		
		initActionbar(TextConstants.M_Waititng_Screen_WAIT_PLAYERS, this);
		playtn = (Button) findViewById(R.id.n_vg_id_waitingroom_play_btn);
		playtn.setText(TextConstants.M_Waititng_Screen_PLAY);
		playtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				startGame(Activity.RESULT_OK);		
			}
		});
		dismiss = (Button) findViewById(R.id.n_vg_id_waitingroom_dismiss_btn);
		dismiss.setText(TextConstants.M_Waititng_Screen_LEAVE_ROOM);
		dismiss.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// result code for leaving the room
				startGame(10005);
			}
		});
		
		// The client is built and connected only after the buttons are looked up, because
		// onConnected ends in updateCurrentRoom, which enables or disables playtn.
		mRenlavelClient = new RenlavelClient.Builder(VRTMwaitingActivity.this)
        .addConnectionCallbacks(VRTMwaitingActivity.this)
        .addOnConnectionFailedListener(VRTMwaitingActivity.this)
        .addApi(Games.API)
        .addScope(Games.SCOPE_GAMES).build();
        mRenlavelClient.connect();
		
	}

	private void showProgressBar()
	{
		try
		{
			if (progressloading != null)
			{
				progressloading.setVisibility(View.VISIBLE);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void closeProgressbar()
	{
		try
		{
			if (progressloading != null)
			{
				progressloading.setVisibility(View.GONE);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates a new adapter from the current room's participants each time it is called. With no
	 * room, getParticipants throws before mAdapter is assigned. The catch prints the error and
	 * mAdapter stays null, so the next updateCurrentRoom call tries again.
	 */
	private void processWaitingRoomParticipants()
	{
		try
		{
			mGridview = (GridViewWithHeaderAndFooter) findViewById(R.id.n_vg_id_waitingroom_list_grid);
			mAdapter = new VRTMwaitingAdapter(VRTMwaitingActivity.this,currentRoomObj.getParticipants());
			mGridview.setAdapter(mAdapter);
			mGridview.setNumColumns(nunmberOfRows);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed()
	{
		startGame(Activity.RESULT_CANCELED);
	}

	/**
	 * Called from onConnected and from the room status callbacks with the newest room. Example:
	 * min_required_players is 2 and the participants have statuses 2, 2 and 1, so connect_count is
	 * 2 and Play is enabled; if one joined player leaves, the count drops to 1 and Play is
	 * disabled again. A null room throws inside the try and leaves the button state unchanged.
	 */
	private void updateCurrentRoom(Room currentRoom)
	{
			
		this.currentRoomObj = currentRoom;
		try
		{
			ArrayList<Participant> playersList = new ArrayList<Participant>();
			playersList = currentRoomObj.getParticipants();
			int connect_count = 0;
			for (int i = 0; i < playersList.size(); i++)
			{
				// count participants that have joined
				if(playersList.get(i).getStatus() == 2)
				{
					connect_count++;
				}				
			}
			
			if(connect_count >=min_required_players)
			{
				playtn.setEnabled(true);
			}
			else
			{
				playtn.setEnabled(false);
			}
		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Only a non-empty participant list is pushed to the adapter; an empty one leaves the
		// previous rows on screen. Started without a room, the list is built from the first one.
		if (mAdapter == null)
		{
			processWaitingRoomParticipants();
		}
		else if (currentRoomObj != null && currentRoomObj.getParticipants().size() >0)
		{
			mAdapter.refreshList(currentRoomObj.getParticipants());
		}
	}
	
	/**
	 * Exit path for every button and room event. The caller receives the status code together with
	 * the current room, which may be null: RESULT_OK for Play, RESULT_CANCELED for back, and 10005
	 * for leaving or losing the room.
	 */
	public void startGame(int statusCode)
	{
		Intent intent = new Intent();
        intent.putExtra(ROOM, currentRoomObj);
		setResult(statusCode,intent);
		
		
		finish();
		
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onDestroy()
	{
		if (mRenlavelClient != null)
		{
			// Releases the client connected in onCreate.
			mRenlavelClient.disconnect();
		}
		super.onDestroy();
	}

	@Override
	public void onConnectionSuspended(int arg0)
	{
		
		
	}

	@Override
	public void onConnected(Bundle arg0)
	{
		if (mRenlavelClient != null && mRenlavelClient.isConnected())
		{
			if(mGameService == null)
			{			
				// The games service is fetched once and reused on later connections. The cast
				// requires the builder to have produced a RenlavelClientImpl.
				mGameService = (VGamesService)(((RenlavelClientImpl)mRenlavelClient).getGamesService());
			}
			// Listener registration and view work run on the UI thread. The grid is built first,
			// so updateCurrentRoom only refreshes it and sets the Play button for the room from
			// the intent. The progress overlay is hidden after that.
			runOnUiThread(new Runnable()
			{
				
				@Override
				public void run()
				{
					if(mGameService != null)
					{
						mGameService.initRoomListensers(null, VRTMwaitingActivity.this, VRTMwaitingActivity.this);
						
					}
					
					processWaitingRoomParticipants();
					updateCurrentRoom(currentRoomObj);
					closeProgressbar();
				}
			});
		   
		}	
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0)
	{
	
	}

	@Override
	public void onLeftRoom(int arg0, String arg1)
	{
		
		
	}

	@Override
	public void onRoomConnecting(Room room)
	{
		updateCurrentRoom(room);
		
	}

	@Override
	public void onRoomAutoMatching(Room room)
	{
		
		updateCurrentRoom(room);
	}

	@Override
	public void onPeerInvitedToRoom(Room room, List<String> participants)
	{
		
		updateCurrentRoom(room);
	}

	@Override
	public void onPeerDeclined(Room room, List<String> arg1)
	{
		updateCurrentRoom(room);
	}

	@Override
	public void onPeerJoined(Room room, List<String> arg1)
	{
		updateCurrentRoom(room);
	}

	@Override
	public void onPeerLeft(Room room, List<String> arg1)
	{
		updateCurrentRoom(room);
	}

	@Override
	public void onConnectedToRoom(Room room)
	{
		updateCurrentRoom(room);
	}

	@Override
	public void onDisconnectedFromRoom(Room arg0)
	{
		// The room is cleared first, so the result intent sent by startGame carries no room.
		this.currentRoomObj = null;
		startGame(10005); // if we are disconnected from room, we need to go to previous screen
	}

	@Override
	public void onP2PConnected(String arg0)
	{
		
	}

	@Override
	public void onP2PDisconnected(String arg0)
	{
		
	}

	@Override
	public void onPeersConnected(Room room, List<String> arg1)
	{
		updateCurrentRoom(room);
	}

	@Override
	public void onPeersDisconnected(Room room, List<String> arg1)
	{
		updateCurrentRoom(room);
	}

	@Override
	public void onRoomConnected(int arg0, Room room)
	{
		updateCurrentRoom(room);
	}

	@Override
	public void onRoomCreated(int arg0, Room room)
	{
		updateCurrentRoom(room);
	}

	@Override
	public void onJoinedRoom(int arg0, Room room)
	{
		updateCurrentRoom(room);
	}

}
