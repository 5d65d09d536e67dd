/*
 * Handles invitation requests: it builds an inbox intent, hands invitation listeners to the
 * client's games service, and loads invitations or sends player invitations through
 * LoadInvitationsImpl. Each LoadInvitationsImpl builds its JSON request and passes itself to
 * VGameUtils.doProcess inside its constructor, so the request is already sent when the
 * PendingResult is returned. These PendingResults never wait: await returns the loader at once,
 * and its status stays null until setStatus runs. setStatus records the status, parses invitations
 * for a load, and posts the stored callbacks to the client's looper. It acts only on its first
 * call.
 */
package com.renlavel.android.gms.games.internal.api;

import android.content.Intent;
import android.os.Handler;

import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.VGamesService;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.RenlavelClientImpl;
import com.renlavel.android.gms.common.api.PendingResult;
import com.renlavel.android.gms.common.api.Result;
import com.renlavel.android.gms.common.api.ResultCallback;
import com.renlavel.android.gms.common.api.Status;
import com.renlavel.android.gms.common.api.VPraserUtils;
import com.renlavel.android.gms.games.Game;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.GamesStatusCodes;
import com.renlavel.android.gms.games.Player;
import com.renlavel.android.gms.games.multiplayer.InvitationBuffer;
import com.renlavel.android.gms.games.multiplayer.Invitations;
import com.renlavel.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.renlavel.android.gms.games.multiplayer.Participant;
import com.renlavel.android.gms.games.multiplayer.realtime.Room;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public final class InvitationsImpl implements Invitations{

    private static final String LOAD_INVITATIONS = "loadinvitations";
	private static final String INVITATION_INTENT_ACTION_VIEW_INVITATION = "com.veniso.android.games.VIEW_INVITATIONS";
	
	/**
	 * Reset from the given client by every getServiceInstance call; null when that client has no
	 * games service.
	 */
	private VGamesService mGameService;
	
	/**
	 * Listener from the latest register call; unregister removes this one, since it takes no
	 * listener argument.
	 */
	OnInvitationReceivedListener localListener;
	/**
	 * Action names sent for invitation types 0 and 2; INVITE_PLAYERS is also the request type that
	 * invitePlayers passes.
	 */
	private static final String INVITE_PLAYERS = "invitertmplayers";

	private static final String INVITE_PLAYERS_RTME = "invitertmeplayers";



	@Override
	public Intent getInvitationInboxIntent(RenlavelClient client) {
			// setPackage limits resolution of the intent to the calling app's own package.
			Intent localIntent = new Intent(INVITATION_INTENT_ACTION_VIEW_INVITATION);
	        localIntent.setPackage(client.getContext().getPackageName());
	        return localIntent;
	}
	
	/**
	 * Takes the service of the client passed in, and the client must be a RenlavelClientImpl or
	 * the cast throws. Returns whether a service is available.
	 */
	private boolean getServiceInstance(RenlavelClient client){
		mGameService = ((RenlavelClientImpl)client).getGamesService();
		boolean isServiceConnexted = mGameService == null?false:true;
		return isServiceConnexted;
	}
	

	
	@Override
	public void registerInvitationListener(RenlavelClient client,
			OnInvitationReceivedListener listener) {
		// Stored even when no service is available, so a later unregister still refers to it.
		localListener = listener;
		
		boolean isServiceConnected = getServiceInstance(client);
		if(isServiceConnected)
			mGameService.setInvitationListener(listener);
	}
	
	@Override
	public void unregisterInvitationListener(RenlavelClient client) {
		boolean isServiceConnected = getServiceInstance(client);
		// Passes the stored listener, which is null if none was registered.
		if(isServiceConnected)
			mGameService.unregisterInvitationListener(localListener);

	}
	
	@Override
	public PendingResult<LoadInvitationsResult> loadInvitations(
			RenlavelClient client) {
		// Passes -1 as sort order and invitation type, so a plain load with sortorder -1 is built
		// and sent from the constructor.
		final LoadInvitationsImpl  invitationInstance = new LoadInvitationsImpl( LOAD_INVITATIONS, client,-1,null,-1);
		try {
			PendingResult<LoadInvitationsResult> mPendingResult = new PendingResult<LoadInvitationsResult>() {
				@Override
				public LoadInvitationsResult await() {
					// Returns the loader without waiting; before setStatus runs, its status and
					// buffer are null.
					return invitationInstance;
				}

				@Override
				public LoadInvitationsResult await(long time, TimeUnit unit) {
					return invitationInstance;
				}

				@Override
				public boolean isCanceled() {
					return false;
				}

				@Override
				public void setResultCallback(
						final ResultCallback<Invitations.LoadInvitationsResult> callback,
						long time, TimeUnit unit) {
					// Only stored, and the timeout is ignored; the callback fires from the
					// runnable that setStatus posts, and only if it has been set by the time that
					// runnable runs.
					invitationInstance.loadResultObject = callback;
				}

				@Override
				public void setResultCallback(
						ResultCallback<Invitations.LoadInvitationsResult> callback) {
					invitationInstance.loadResultObject = callback;
				}

				@Override
				public void addBatchCallback(BatchCallback callback) {

				}

				@Override
				public void cancel() {

				}

			};
		
			return mPendingResult;
		} catch (Exception localException2) {
			localException2.printStackTrace();
		}
		return null;
	}
	
	@Override
	public PendingResult<LoadInvitationsResult> loadInvitations(
			RenlavelClient client, int sortOrder) {
		// Same as the other overload, except the caller's sort order goes into the request.
		final LoadInvitationsImpl  invitationInstance = new LoadInvitationsImpl( LOAD_INVITATIONS, client,sortOrder,null,-1);
		try {
			PendingResult<LoadInvitationsResult> mPendingResult = new PendingResult<LoadInvitationsResult>() {
				@Override
				public LoadInvitationsResult await() {
					return invitationInstance;
				}

				@Override
				public LoadInvitationsResult await(long time, TimeUnit unit) {
					return invitationInstance;
				}

				@Override
				public boolean isCanceled() {
					return false;
				}

				@Override
				public void setResultCallback(
						final ResultCallback<Invitations.LoadInvitationsResult> callback,
						long time, TimeUnit unit) {
					invitationInstance.loadResultObject = callback;
				}

				@Override
				public void setResultCallback(
						ResultCallback<Invitations.LoadInvitationsResult> callback) {
					invitationInstance.loadResultObject = callback;
				}

				@Override
				public void addBatchCallback(BatchCallback callback) {

				}

				@Override
				public void cancel() {

				}

			};
		
			return mPendingResult;
		} catch (Exception localException2) {
			localException2.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Shared by loads and invites; requestType and invitationType choose the JSON body and how
	 * setStatus treats the reply.
	 */
	private static class LoadInvitationsImpl extends Games.BaseGamesApiMethodImpl<Invitations.LoadInvitationsResult> {

		private Status currentstatus;
		private ResultCallback<Invitations.LoadInvitationsResult> loadResultObject;
		private String requestType = "";
		private InvitationBuffer invitationBuffer = null;
		private LoadInvitationsImpl mInstace = null;
		/**
		 * Holds a copy of the caller's ids, so later changes to the caller's list do not change
		 * the request.
		 */
		private ArrayList<String> invitedPlayers = new ArrayList<String>();
		/**
		 * Callback of invitePlayers, kept apart from loadResultObject; setStatus fires whichever
		 * of the two are set.
		 */
		private ResultCallback<Result> sendInvitationResultObject;
		private int invitationType = -1;
		
		public LoadInvitationsImpl(String request, RenlavelClient client,int sortOrder,ArrayList<String> invitedPlayer,int invitationType) {
			renlavelClient = client;
			requestType = request;
			mInstace = this;
			this.serverParams = new HashMap<String, Object>();
			this.invitedPlayers.clear();
			if(invitedPlayer!=null){
				this.invitedPlayers.addAll(invitedPlayer);
			}
			this.invitationType = invitationType;
			try {
				JSONObject requestObj = new JSONObject();
				
				// invitation type 0 is a realtime room, 2 an RTME room
				if(this.invitationType == 0){
					requestObj.put("action", INVITE_PLAYERS);
				}else if(this.invitationType == 2){
					requestObj.put("action", INVITE_PLAYERS_RTME);
				}else{
					// Any other type, such as the loads' -1, uses the request type as the action;
					// invitePlayers with variant 1 still sends INVITE_PLAYERS.
					requestObj.put("action", requestType);
				}
				
				// Only invitePlayers gives INVITE_PLAYERS as request type; both loads take the
				// else branch, which adds a sortorder field.
				if(requestType.equalsIgnoreCase(INVITE_PLAYERS)){
					if(invitedPlayers!=null&&invitedPlayers.size()>0){
						JSONArray playerIds = new JSONArray();
						for(int i=0;i<this.invitedPlayers.size();i++){
							playerIds.put(this.invitedPlayers.get(i));
						}	
						requestObj.put("invitedplayerids", playerIds);
					}
					// The inviter id is added only when a current player with an id exists.
					Player mPlayer = Games.Players.getCurrentPlayer(renlavelClient);
					if(mPlayer!=null&&mPlayer.getPlayerId()!=null){
						requestObj.put("inviterplayerid", mPlayer.getPlayerId());
					}
					requestObj.put("invitationtype", this.invitationType);
					
					Room currentRoom = Games.RealTimeMultiplayer.getCurrentRoom();
					
					JSONObject roomObject = new JSONObject();
					JSONObject currentParticipantObject = new JSONObject();
					if(currentRoom!=null){
						
						roomObject.put("variant", currentRoom.getVariant()+"");
						roomObject.put("isautomatch", currentRoom.isAutoMatch());
						roomObject.put("roomid", currentRoom.getRoomId());
						roomObject.put("creationtimestamp", currentRoom.getCreationTimestamp());
						// Open slots are the room's max_automatch_players minus joined
						// participants: 4 with 1 joined gives 3; a room that is not automatch, or
						// has no criteria, gives 0.
						int maxAutoMatchPlayers = 0;
						
						int maxjoinedPlayers = 0;
						if(currentRoom.isAutoMatch()){
							if(currentRoom.getAutoMatchCriteria()!=null){
								 maxAutoMatchPlayers = currentRoom.getAutoMatchCriteria().getInt("max_automatch_players",0);
							}
						}
						
						// participant status 2 means joined
						for(int i=0;i<currentRoom.getParticipants().size();i++){
							Participant currentParticipant = currentRoom.getParticipants().get(i);

							if(currentParticipant!=null&&currentParticipant.getStatus() == 2){
								maxjoinedPlayers++;
							}
						}
						roomObject.put("avilautomatchslots",maxAutoMatchPlayers>0?(maxAutoMatchPlayers-maxjoinedPlayers):0);
						// The participant entry is added only when the current player has a
						// non-empty id; it stays empty if the room has no participant with that
						// id.
						if(mPlayer!=null&&mPlayer.getPlayerId()!=null&&!mPlayer.getPlayerId().equalsIgnoreCase("")){
							Participant mParticipant = currentRoom.getParticipant(mPlayer.getPlayerId());
							if(mParticipant!=null){
								currentParticipantObject.put("participantid", mParticipant.getParticipantId());
								currentParticipantObject.put("status", mParticipant.getStatus());
								currentParticipantObject.put("isconnected", mParticipant.isConnectedToRoom());
								if(mParticipant.getResult()!=null){
									currentParticipantObject.put("result", mParticipant.getResult().getResult());
									currentParticipantObject.put("placing", mParticipant.getResult().getPlacing());
								}
								
								
								if(mParticipant.getPlayer()!=null){
									currentParticipantObject.put("id", mParticipant.getPlayer().getPlayerId());
								}
								currentParticipantObject.put("name",mParticipant.getDisplayName());
								currentParticipantObject.put("profileicon", mParticipant.getIconImageUrl());
								currentParticipantObject.put("profilehiresimg", mParticipant.getHiResImageUrl());
								
							}
							roomObject.put("participant", currentParticipantObject);
						}
					}
					// Without a current room, room is sent as an empty object.
					requestObj.put("room", roomObject);
					JSONObject gameObj = new JSONObject();
					gameObj.put("invitations", requestObj);
					JSONObject serverobj = new JSONObject();
					// The body is keyed by the current game's application id; with no current
					// game, gamespcfcreq holds an empty object.
					Game currentObj = Games.GamesMetadata.getCurrentGame(renlavelClient);
					if(currentObj!=null){
						serverobj.put(currentObj.getApplicationId(), gameObj);
					}
					serverParams.put("gamespcfcreq", serverobj);
				}else{
					requestObj.put("sortorder", sortOrder);
					JSONObject requestmainObj = new JSONObject();
					requestmainObj.put("invitations", requestObj);
					JSONObject serverobj = new JSONObject();
					Game currentObj = Games.GamesMetadata.getCurrentGame(renlavelClient);
					if(currentObj!=null){
						serverobj.put(currentObj.getApplicationId(), requestmainObj);
					}
					serverParams.put("gamespcfcreq", serverobj);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}	
			// The request goes out from the constructor, before the caller can attach a callback.
			VGameUtils.getinstance().doProcess(renlavelClient,this);
		}
			

		@Override
		public InvitationBuffer getInvitations() {
			return invitationBuffer;
		}

		@Override
		public void setServerparams(HashMap<String, Object> serverParams) {
			this.serverParams = serverParams;

		}

		@Override
		public HashMap<String, Object> getServerparams() {
			return this.serverParams;
		}



		@Override
		public Status getStatus() {
			return currentstatus;
		}

		@Override
		public void setStatus(Status status, String data) {
			// Runs once: requestType is emptied at the end, and an empty requestType makes later
			// calls do nothing.
			if (status != null&&!this.requestType.equals("")) {
				int code = status.getStatusCode();
				if (code == 0) {
					currentstatus = GamesStatusCodes.createStatusInstance(0);
					// Invites of type 0 or 2 only record the status; only a load parses the body
					// into invitationBuffer.
					if(invitationType==0||invitationType==2){
						
					}else if (this.requestType.equals(LOAD_INVITATIONS)) {
						invitationBuffer =  VPraserUtils.getInvitationsfromresponse(data,renlavelClient);
					}
				}else if (code == 6) {
					currentstatus = GamesStatusCodes.createStatusInstance(4);
					if(invitationType==0||invitationType==2){
						
					}
					else if (this.requestType.equals(LOAD_INVITATIONS)) {
						invitationBuffer = null;
					}
				}else {
					currentstatus = GamesStatusCodes.createStatusInstance(code);
				}

				// Without a looper no callback is called; with one, both stored callbacks run on
				// it.
				if (renlavelClient.getLooper() != null) {
					Runnable runner = new Runnable() {
						public void run() {
							if (loadResultObject != null && mInstace != null) {
								loadResultObject.onResult(mInstace);
							}
							if (sendInvitationResultObject != null && mInstace != null) {
								sendInvitationResultObject.onResult(mInstace);
							}
						}
					};
					new Handler(renlavelClient.getLooper()).post(runner);
				}
			}
			requestType = "";
		}

		
	}

	@Override
	public PendingResult<Result> invitePlayers(RenlavelClient client,
			final ArrayList<String> invitedplayers, int roomVariant) {
		// roomVariant becomes the invitation type and picks the action for 0 or 2; setStatus never
		// parses a body for an invite, whatever the variant.
		final LoadInvitationsImpl  invitationInsta = new LoadInvitationsImpl(INVITE_PLAYERS, client,-1,invitedplayers,roomVariant);
		try {
			PendingResult<Result> mPendingResult = new PendingResult<Result>() {
				@Override
				public Result await() {
					// Returns at once, like the load results, with a null status until setStatus
					// runs.
					return invitationInsta;
				}

				@Override
				public Result await(long time, TimeUnit unit) {
					return invitationInsta;
				}

				@Override
				public boolean isCanceled() {
					return false;
				}

				@Override
				public void setResultCallback(
						final ResultCallback<Result> callback,
						long time, TimeUnit unit) {
					// Stored as sendInvitationResultObject; the timeout arguments are ignored.
					invitationInsta.sendInvitationResultObject = callback;
				}

				@Override
				public void setResultCallback(
						ResultCallback<Result> callback) {
					invitationInsta.sendInvitationResultObject = callback;
				}

				@Override
				public void addBatchCallback(BatchCallback callback) {

				}

				@Override
				public void cancel() {

				}

			};
		
			return mPendingResult;
		} catch (Exception localException2) {
			localException2.printStackTrace();
		}
		return null;
	}


}
