/*
 * Serves player lookups, friend lists and add/remove requests for a game client, and keeps the
 * current player, a friend-id list and social info in one PlayersImpl instance. Each request
 * method builds a LoadCurrentPlayerImpl. Its constructor writes the request JSON into
 * serverParams, then either answers from the SQLite cache or hands itself to VGameUtils.doProcess.
 * setStatus takes the response string, parses it, updates the shared player and friends state, and
 * posts the stored callback on the client's looper. The request object goes back to the caller
 * inside a PendingResult whose await returns it at once and whose setResultCallback stores the
 * callback on it.
 */
package com.renlavel.android.gms.games.internal.api;

import android.content.Intent;
import android.os.Handler;

import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.PendingResult;
import com.renlavel.android.gms.common.api.ResultCallback;
import com.renlavel.android.gms.common.api.Status;
import com.renlavel.android.gms.common.api.VPraserUtils;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.GamesStatusCodes;
import com.renlavel.android.gms.games.Player;
import com.renlavel.android.gms.games.PlayerBuffer;
import com.renlavel.android.gms.games.PlayerSocialInfo;
import com.renlavel.android.gms.games.Players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementation of the Players API.
 */
public final class PlayersImpl implements Players {

	/**
	 * These are the action names sent as the request's "action". setStatus and the cache check
	 * compare requestType against the same literal strings, so renaming a value means changing
	 * both places.
	 */
	private static final String ADD_PLAYER = "addplayer";
	private static final String REMOVE_PLAYER = "removeplayer";
	private static final String LOAD_CONNECTED_PLAYERS = "loadconnectedplayers";
	private static final String LOAD_CURRENT_PLAYER = "loadplayer";
	private static final String LOAD_INVITABLE_PLAYERS = "loadinvitableplayers";
	private static final String LOAD_RECENT_PLAYERS = "recentlyplayedplayers";
	private static final String ACHIEVEMENT_INTENT_ACTION_INVITE_PLAYER = "com.veniso.android.games.INVITE_PLAYERS";
	/**
	 * Holds the player last matched from the cache or parsed from a loadplayer response. It is
	 * null before that and after resetcurrentPlayer.
	 */
	private Player currentPlayerObj = null;
	/**
	 * Records the player id that friendsList belongs to; getFriendsList compares against it to
	 * decide whether the list in memory can be reused.
	 */
	private String currentPlayerId = "";
	/**
	 * Shared friend-id list. getFriendsList and the inner getFriends fill it from the database,
	 * setStatus replaces it from a response profile, and callers receive it by reference.
	 */
	private ArrayList<String> friendsList = new ArrayList<String>();
	/**
	 * Social info keyed by string; setCurrentPlayerSocialInfo merges into it and the getter hands
	 * out this live map.
	 */
	private HashMap<String,PlayerSocialInfo> currentPlayerSocialinfo = new HashMap<String, PlayerSocialInfo>();
	/**
	 * Drops only the current player. The friends list and currentPlayerId stay, so getFriendsList
	 * can still answer from memory.
	 */
	public void resetcurrentPlayer(){
		currentPlayerObj = null;
	}

	@Override
	public String getCurrentPlayerId(RenlavelClient renlavelClient) {

		
		// Reads only the cached player and makes no request, so the id stays empty until a
		// loadplayer request has set a player.
		if(currentPlayerObj!=null){
			
			return currentPlayerObj.getPlayerId();
		}
		return "";

				
	}
	@Override
	public void setCurrentPlayerSocialInfo(RenlavelClient renlavelClient,
			HashMap<String, PlayerSocialInfo> currentPlayerSocialinfoList) {
		// putAll merges: keys already present are overwritten, other entries are kept, and nothing
		// is removed.
		currentPlayerSocialinfo.putAll(currentPlayerSocialinfoList);
	}

	@Override
	public HashMap<String, PlayerSocialInfo> getCurrentPlayerSocialInfoList(
			RenlavelClient renlavelClient) {
		return currentPlayerSocialinfo;
	}


	@Override
	public Player getCurrentPlayer(RenlavelClient renlavelClient) {

		return currentPlayerObj;

	}

	@Override
	public ArrayList<String> getFriendsList(RenlavelClient renlavelClient,String playerId) {
		// This returns the shared list itself, so a caller that changes it changes the cache. An
		// empty list, or one cached for another player, is re-read from the database.
		if(friendsList.size()>0 && playerId!=null && playerId.equals(currentPlayerId)){
			return friendsList;
		}
		// The list is cleared and the new id recorded before the read. A failed or empty read
		// therefore leaves an empty list tagged with this id, and because the list is empty the
		// next call reads again.
		friendsList.clear();
		currentPlayerId = playerId;
		String fillist = VGameUtils.getSqliteInstance().getFriends(playerId);
		
		// A null or empty stored value leaves the list empty. A parse error is only printed, and
		// the list is returned as far as it was filled.
		if(fillist!=null && !fillist.equalsIgnoreCase("")){
			try {
				JSONArray jsonfilarray = new JSONArray(fillist);

				for(int i=0;i<jsonfilarray.length();i++){

					friendsList.add(jsonfilarray.getString(i));

				}

				return friendsList;
			} catch (Exception e) {
				e.printStackTrace();
			}
						
		}
	
		
		return friendsList;
	}
	/**
	 * Each call gets its own instance. The constructor builds and dispatches the request, and
	 * setStatus fills playerBuffer, playerId and currentstatus. The same object then reaches the
	 * callback as a LoadPlayersResult or, for add and remove, as an AddRemovePlayersResult. It
	 * writes into the owning PlayersImpl's current player and friends fields.
	 */
	private static class LoadCurrentPlayerImpl extends Games.BaseGamesApiMethodImpl<LoadPlayersResult>{


		/**
		 * The PendingResult wrappers store callbacks here. setStatus calls addRemoveResultObject
		 * for add and remove requests and loadResultObject for all others.
		 */
		private ResultCallback<LoadPlayersResult> loadResultObject;
		private ResultCallback<AddRemovePlayersResult> addRemoveResultObject;
		/**
		 * Cleared to "" at the end of setStatus, so any later setStatus call on this object does
		 * nothing.
		 */
		private String requestType = "";
		private PlayerBuffer playerBuffer = null;
		protected RenlavelClient renlavelClient;
		/**
		 * Self reference read by the posted runnables; it is assigned only in the constructor.
		 */
		private LoadCurrentPlayerImpl mInstace = null;
		private boolean forceReload = false;
		private PlayersImpl playerImplobj = null;
		private String playerId = "";
		/**
		 * Stays null until a status is set by a cache hit, the empty-friends path or setStatus.
		 */
		private Status currentstatus;
		/**
		 * True when an id list is sent. A loadplayer response is then parsed as a player list
		 * instead of as the current player.
		 */
		private  boolean isMorePlayers =false;

		/**
		 * The request starts during construction, before the caller can attach a callback.
		 * Example: loadPlayer with id "p1" builds {"action":"loadplayer","playerid":["p1"]};
		 * loadInvitablePlayers with pageSize 25 also adds "pagesize":"25" as a string.
		 */
		public LoadCurrentPlayerImpl(String request,RenlavelClient renlavelClient,boolean forceReload,PlayersImpl playerImplobj,int pageSize,String playerId,ArrayList<String> playerIdlist,boolean isMyFriends) {
			this.renlavelClient = renlavelClient;
			this.requestType = request;
			this.forceReload = forceReload;
			mInstace = this;
			this.playerImplobj = playerImplobj;
			this.playerId = playerId;
			serverParams = new HashMap<String, Object>();
			// Precondition: the client must have a current game, or this line throws before any
			// request is built.
			currentGameId = Games.GamesMetadata.getCurrentGame(renlavelClient).getApplicationId();
			JSONObject playerrequest = null;
			try {
				playerrequest = new JSONObject();
				playerrequest.put("action",requestType);			

				JSONArray playeidArray = new JSONArray();
				// The ids are copied into the JSON array now. Later changes to the caller's list,
				// which for friends is the shared friendsList, do not alter this request.
				if(playerIdlist!=null && playerIdlist.size()>0){
					isMorePlayers = true;
					for(int i=0;i<playerIdlist.size();i++){
						playeidArray.put(playerIdlist.get(i));
					}
				}
				// A friends request with no known ids sends nothing. It sets status 9001 and
				// returns before serverParams receives the "players" entry.
				if((playerIdlist==null || playerIdlist.size()<=0) && isMyFriends){
								
					currentstatus = GamesStatusCodes.createStatusInstance(9001);
					// Without a looper nothing is delivered on this path, but currentstatus still
					// holds 9001 for callers of await.
					if(renlavelClient.getLooper()!=null){
						Runnable notifier = new Runnable() {
			                      @Override
			                      public void run() {
			                    	  	if(mInstace!=null){
			                    	  		mInstace.deliverLoadResult();
			                    	  	}
			                      }
			              };    
			        	Handler mHandler = new Handler(renlavelClient.getLooper());
			              // Posting to the client's looper, instead of calling back directly, lets
			              // the caller first attach a callback through the returned PendingResult.
			              // The runnable reads loadResultObject only when it runs; if it is still
			              // null, the result is delivered once a callback is attached.
			              mHandler.post(notifier );
					}
					return;

				}else if(this.playerId!=null && !this.playerId.equalsIgnoreCase("")){
					isMorePlayers = false;
					playeidArray.put(this.playerId);
				}

				playerrequest.put("playerid", playeidArray);
				// -1 means no page size is sent. loadMoreInvitablePlayers passes its page token
				// through this same slot.
				if(pageSize!=-1){
					playerrequest.put("pagesize",""+pageSize);
				}


			} catch (Exception e) {
				// A JSON error is only printed; the request still goes out with whatever fields
				// were added before it.
				e.printStackTrace();
			}



			serverParams.put("players", playerrequest);
			// Friends requests always go to the network. Only a single-player loadplayer without
			// forceReload tries the SQLite cache first.
			if(isMyFriends){
				VGameUtils.getinstance().doProcess(this.renlavelClient,this);
			}else if(requestType.equalsIgnoreCase("loadplayer") && !forceReload && !isMorePlayers ){

				// On a hit, playerBuffer keeps every stored player, not just the matched one, so
				// getPlayers returns the whole stored buffer.
				playerBuffer = VGameUtils.getSqliteInstance().getPlayerDetails();
				
				if(playerBuffer!=null && !forceReload){
					// The current player is replaced only on an id match. When no stored player
					// matches, the player is requested from the network instead.
					Iterator<Player> ite = playerBuffer.iterator();
					boolean found = false;
					while (ite.hasNext()) {
						Player player = ite.next();
						// Ids compare case-insensitively; for example, a stored "AbC" matches a
						// requested "abc".
						if(player!=null && player.getPlayerId().equalsIgnoreCase(this.playerId)){
							playerImplobj.currentPlayerObj = player;
							found = true;
							break;
						}
						
					}
					if(!found){
						playerBuffer = null;
						VGameUtils.getinstance().doProcess(this.renlavelClient,this);
						return;
					}
					// Status 0 is set before posting, so both the callback and await see success.
					currentstatus = GamesStatusCodes.createStatusInstance(0);
					// The callback runs only if one is stored by the time this runnable executes
					// on the looper.
					if(this.renlavelClient.getLooper()!=null){
						Runnable notifier = new Runnable() {
			                      @Override
			                      public void run() {
			                    	  	if(loadResultObject!=null && mInstace!=null){
			                    	  		loadResultObject.onResult(mInstace);
			                    	  	}
			                      }
			              };    
			        	Handler mHandler = new Handler(this.renlavelClient.getLooper());
			              mHandler.post(notifier );
					}
				}else{
					// With no stored players at all, the request falls back to the network.
					VGameUtils.getinstance().doProcess(this.renlavelClient,this);	
				}
				
			}else{
				VGameUtils.getinstance().doProcess(this.renlavelClient,this);
			}		
		}

		@Override
		public PlayerBuffer getPlayers() {
			// Null until a cache hit or a parsed response fills it, and set back to null on any
			// failed response.
			return playerBuffer;
		}

		/**
		 * Set when a delivery ran before any callback was attached; attachLoadCallback consumes
		 * it.
		 */
		private boolean pendingDelivery = false;

		/**
		 * The callback is read and tested under the lock but called outside it, so a slow or
		 * re-entrant callback does not hold the monitor. With no callback yet, the missed delivery
		 * is recorded instead of dropped.
		 */
		private void deliverLoadResult(){
			ResultCallback<LoadPlayersResult> callback;
			synchronized(this){
				callback = loadResultObject;
				if(callback==null){
					pendingDelivery = true;
				}
			}
			if(callback!=null){
				callback.onResult(this);
			}
		}

		/**
		 * Stores the callback and, if a delivery was missed, posts a fresh one on the client's
		 * looper instead of calling back on the caller's thread. Clearing pendingDelivery under
		 * the lock means a missed delivery is replayed only once. The looper cannot be null here,
		 * because pendingDelivery is set only from a runnable that was posted on it.
		 */
		private void attachLoadCallback(ResultCallback<LoadPlayersResult> callback){
			boolean repost;
			synchronized(this){
				loadResultObject = callback;
				repost = pendingDelivery && callback!=null;
				if(repost){
					pendingDelivery = false;
				}
			}
			if(repost){
				new Handler(renlavelClient.getLooper()).post(new Runnable() {
					@Override
					public void run() {
						deliverLoadResult();
					}
				});
			}
		}

		/**
		 * Returns the shared list whenever it is non-empty, whichever playerId is asked for.
		 * Otherwise it reads the database and appends to the shared list, without updating
		 * currentPlayerId as getFriendsList does. Returns null if the stored value does not parse.
		 */
		@Override
		public ArrayList<String> getFriends(String playerId) {			
			
			if(playerImplobj.friendsList.size()>0){
				return playerImplobj.friendsList;
			}
			String fillist = VGameUtils.getSqliteInstance().getFriends(playerId);
			
			try {
				JSONArray jsonfilarray = new JSONArray(fillist);

				for(int i=0;i<jsonfilarray.length();i++){

					playerImplobj.friendsList.add(jsonfilarray.getString(i));

				}

				return playerImplobj.friendsList;
			} catch (Exception e) {
				e.printStackTrace();
			}			
			return null;
		}



		@Override
		public String getPlayerId() {
			// Empty after any failed response; otherwise it is the id given to the constructor.
			return playerId;
		}


		@Override
		public HashMap<String, Object> getServerparams() {	

			return serverParams;
		}
		@Override
		public Status getStatus() {
			return currentstatus;
		}


		/**
		 * Processes one response. The guard needs a status, a response string and a non-empty
		 * requestType. The result code starts at 6 and becomes 0 only when the transport status is
		 * 0 and reqQuery reports "success" together with a statuscode of 0.
		 */
		@Override
		public void setStatus(Status status,String responseString) {
			if(status!=null && !requestType.equals("") && responseString!=null){
				int statusCode = 6;
				if(status.getStatusCode()==0){
					try {

						// The outcome fields are read from the nested reqQuery object. The profile
						// used for friends caching is read from the top level of the same
						// response.
						JSONObject json = new JSONObject(responseString);
						json = json.getJSONObject("reqQuery");

						String status1 = json.getString("status").trim();
						String message = json.getString("msg").trim();
						int stausCode = json.optInt("statuscode",0);
						
						
						// The text status and the numeric code must both agree; optInt treats a
						// missing statuscode as 0.
						if(status1.equalsIgnoreCase("success") && (stausCode == 0)){


							if(requestType.equals("loadplayer")){
								
								if(isMorePlayers){
									// list of the requested players
									playerBuffer = VPraserUtils.getPlayerbufferfromjson(responseString);
								}else{
									// get the players details
									playerBuffer = VPraserUtils.getcurrentPlayerfromjson(responseString,currentGameId);
									// Each parsed player is assigned in turn, so when there are
									// several entries the last one becomes the current player.
									if(playerBuffer!=null){
										Iterator<Player> ite = playerBuffer.iterator();
										while (ite.hasNext()) {
											playerImplobj.currentPlayerObj = (Player) ite.next();
										}
										
									}
								}


							}else if(requestType.equalsIgnoreCase("recentlyplayedplayers")){

								// The recent, connected and invitable lists each have their own
								// parser, and none of these branches changes the current player.
								playerBuffer = VPraserUtils.parseRecentPlayedPlayers(responseString);

							}else if(requestType.equalsIgnoreCase("loadconnectedplayers")){

								playerBuffer = VPraserUtils.parseConnectedPlayers(responseString);

							}else if(requestType.equalsIgnoreCase("loadinvitableplayers")){

								playerBuffer = VPraserUtils.parseInvitablePlayers(responseString);

							}else if(requestType.equalsIgnoreCase("addplayer")){
								try{
									if(!status1.equalsIgnoreCase("success")){
										playerId = "";
									}
								}catch(Exception e){
									e.printStackTrace();
								}
							}else if(requestType.equalsIgnoreCase("removeplayer")){
								try{
									if(!status1.equalsIgnoreCase("success")){
									

									for(int i=0;i<playerImplobj.friendsList.size();i++){
									}
										playerId = "";
									
									}
								}catch(Exception e){
									e.printStackTrace();
								}
							}

							// Success is recorded before the friends caching, so an error there is
							// printed but does not change the status.
							statusCode = 0;

							// cache the friends of the returned profile
							try{
								if(!responseString.equals("")){
									JSONObject profileJson = new JSONObject(responseString);
									if(profileJson.has("profile")){
										profileJson = profileJson.getJSONObject("profile");
										
										if(profileJson!=null && profileJson.has("friends")){
											JSONArray friendsarray = profileJson.getJSONArray("friends");
											
											try{
												String pId = profileJson.optString("id", "");
												// The friends array is stored under the profile id,
												// and an empty array as "[]" (inserFriends writes no
												// empty text). Without an id nothing is stored.
												if(!pId.equalsIgnoreCase("") && (friendsarray!=null && friendsarray.length()>0)){
													VGameUtils.getSqliteInstance().inserFriends(pId, friendsarray.toString());
												}else if(!pId.equals("")){
													VGameUtils.getSqliteInstance().inserFriends(pId, "[]");
												}
												
											}catch(Exception e){
												e.printStackTrace();
											}
											try{
												// The shared friendsList is replaced wholesale, so
												// getFriendsList then answers from memory for this
												// profile id without reading the database.
												playerImplobj.friendsList.clear();
												// A profile without an id leaves currentPlayerId
												// empty, so a later getFriendsList call for a real
												// id reads the database again.
												playerImplobj.currentPlayerId = profileJson.optString("id", "");
												for(int i=0;i<friendsarray.length();i++){
													String friendsPlayerId = String.valueOf(friendsarray.getString(i));
													playerImplobj.friendsList.add(friendsPlayerId);

												}
											}catch(Exception e){
												e.printStackTrace();
											}

										}

									}
								}
							}catch(Exception e){
								e.printStackTrace();
							}

						}else{
							// A server-side failure passes its statuscode through as the result
							// code; for example, statuscode 7 yields a Status of 7.
							playerBuffer = null;
							playerId = "";
							statusCode = stausCode;
						}

					}catch(Exception e){
						// A response that does not parse, or lacks reqQuery, status or msg, keeps
						// the failure status 6.
						e.printStackTrace();
					}


				}else{
					// A non-zero transport status skips parsing and keeps result code 6.
					playerBuffer = null;
					playerId = "";
				}
				
				
				currentstatus = GamesStatusCodes.createStatusInstance(statusCode);

				// Add and remove results go to addRemoveResultObject and all other types to
				// loadResultObject, so only the callback field matching the request is ever
				// called.
				if(requestType.equalsIgnoreCase(ADD_PLAYER) || requestType.equalsIgnoreCase(REMOVE_PLAYER)){

					// With no looper the status is stored, but no callback runs.
					if(this.renlavelClient.getLooper()!=null){
						Runnable notifier = new Runnable() {
			                      @Override
			                      public void run() {
			                    	  	if(addRemoveResultObject!=null && mInstace!=null){
			                    	  		addRemoveResultObject.onResult(mInstace);
			                    	  	}
			                      }
			              };    
			        	Handler mHandler = new Handler(this.renlavelClient.getLooper());
			              mHandler.post(notifier );
					}

				}else{

					if(this.renlavelClient.getLooper()!=null){
						Runnable notifier = new Runnable() {
			                      @Override
			                      public void run() {
			                    	  	if(loadResultObject!=null && mInstace!=null){
			                    	  		loadResultObject.onResult(mInstace);
			                    	  	}
			                      }
			              };    
			        	Handler mHandler = new Handler(this.renlavelClient.getLooper());
			              mHandler.post(notifier );
					}




				}


				



			}
			requestType = "";
		}



	}


	@Override
	public Intent getCompareProfileIntent(RenlavelClient renlavelClient,
			Player player) {

		// Always returns null; no intent is built.
		return null;
	}

	@Override
	public Intent getPlayerSearchIntent(RenlavelClient renlavelClient) {
		// Always returns null; no intent is built.
		return null;
	}
	@Override
	public PendingResult<LoadPlayersResult> loadPlayer(final RenlavelClient renlavelClient, String playerId)
	{
		// Answers from the SQLite cache when a stored player matches playerId; otherwise it asks
		// the network.
		final LoadCurrentPlayerImpl inviteinsnace = new LoadCurrentPlayerImpl(LOAD_CURRENT_PLAYER, renlavelClient,false,this,-1,playerId,null,false);

		try{


			// await returns the request object at once without blocking. Its fields hold the
			// answer only after a cache hit or setStatus has run. cancel and addBatchCallback do
			// nothing, and isCanceled is always false.
			PendingResult<LoadPlayersResult>  invitePlayer = new PendingResult<LoadPlayersResult>() {


				@Override
				public void cancel() {

				}

				@Override
				public void addBatchCallback(BatchCallback callback) {

				}

				@Override
				public boolean isCanceled() {
					return false;
				}

				@Override
				public LoadPlayersResult await() {
					return inviteinsnace;
				}

				@Override
				public LoadPlayersResult await(long time, TimeUnit unit) {
					return inviteinsnace;
				}

				@Override
				public void setResultCallback(
						ResultCallback<LoadPlayersResult> callback) {
					// Only stores the callback. If the posted delivery has already run, this
					// callback is not called for it.
					inviteinsnace.loadResultObject = callback;
				}

				@Override
				public void setResultCallback(
						ResultCallback<LoadPlayersResult> callback, long time,
						TimeUnit arg2) {
					// The timeout arguments are ignored.
					inviteinsnace.loadResultObject = callback;
				}


			}; 	
			return invitePlayer;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;

		
	}
	@Override
	public PendingResult<LoadPlayersResult> loadPlayers(final RenlavelClient renlavelClient, ArrayList<String> playerIdList)
	{
		// A non-empty id list sets isMorePlayers, so this always asks the network and the response
		// is parsed as a list. A null or empty list leaves playerId empty and takes the
		// single-player cache path with an empty id.
		final LoadCurrentPlayerImpl inviteinsnace = new LoadCurrentPlayerImpl(LOAD_CURRENT_PLAYER, renlavelClient,false,this,-1,"",playerIdList,false);

		try{


			PendingResult<LoadPlayersResult>  invitePlayer = new PendingResult<LoadPlayersResult>() {


				@Override
				public void cancel() {

				}

				@Override
				public void addBatchCallback(BatchCallback callback) {

				}

				@Override
				public boolean isCanceled() {
					return false;
				}

				@Override
				public LoadPlayersResult await() {
					return inviteinsnace;
				}

				@Override
				public LoadPlayersResult await(long time, TimeUnit unit) {
					return inviteinsnace;
				}

				@Override
				public void setResultCallback(
						ResultCallback<LoadPlayersResult> callback) {
					inviteinsnace.loadResultObject = callback;
				}

				@Override
				public void setResultCallback(
						ResultCallback<LoadPlayersResult> callback, long time,
						TimeUnit arg2) {
					inviteinsnace.loadResultObject = callback;
				}


			}; 	
			return invitePlayer;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
		
	}
	@Override
	public PendingResult<LoadPlayersResult> loadPlayer(final RenlavelClient renlavelClient, String playerId, boolean forceReload)
	{

		// forceReload set to true skips the cache and always asks the network.
		final LoadCurrentPlayerImpl inviteinsnace = new LoadCurrentPlayerImpl(LOAD_CURRENT_PLAYER, renlavelClient,forceReload,this,-1,playerId,null,false);

		try{


			PendingResult<LoadPlayersResult>  invitePlayer = new PendingResult<LoadPlayersResult>() {


				@Override
				public void cancel() {

				}

				@Override
				public void addBatchCallback(BatchCallback callback) {

				}

				@Override
				public boolean isCanceled() {
					return false;
				}

				@Override
				public LoadPlayersResult await() {
					return inviteinsnace;
				}

				@Override
				public LoadPlayersResult await(long time, TimeUnit unit) {
					return inviteinsnace;
				}

				@Override
				public void setResultCallback(
						ResultCallback<LoadPlayersResult> callback) {
					inviteinsnace.loadResultObject = callback;
				}

				@Override
				public void setResultCallback(
						ResultCallback<LoadPlayersResult> callback, long time,
						TimeUnit arg2) {
					inviteinsnace.loadResultObject = callback;
				}


			}; 	
			return invitePlayer;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public PendingResult<LoadPlayersResult> loadInvitablePlayers(
			final RenlavelClient renlavelClient,final int pageSize, boolean forceReload) {
		// pageSize goes out as the "pagesize" string. forceReload is stored, but only the
		// loadplayer path consults it.
		final LoadCurrentPlayerImpl inviteinsnace = new LoadCurrentPlayerImpl(LOAD_INVITABLE_PLAYERS, renlavelClient,forceReload,this,pageSize,"",null,false);

		try{


			PendingResult<LoadPlayersResult>  invitePlayer = new PendingResult<LoadPlayersResult>() {


				@Override
				public void cancel() {

				}

				@Override
				public void addBatchCallback(BatchCallback callback) {

				}

				@Override
				public boolean isCanceled() {
					return false;
				}

				@Override
				public LoadPlayersResult await() {
					return inviteinsnace;
				}

				@Override
				public LoadPlayersResult await(long time, TimeUnit unit) {
					return inviteinsnace;
				}

				@Override
				public void setResultCallback(
						ResultCallback<LoadPlayersResult> callback) {
					inviteinsnace.loadResultObject = callback;
				}

				@Override
				public void setResultCallback(
						ResultCallback<LoadPlayersResult> callback, long time,
						TimeUnit arg2) {
					inviteinsnace.loadResultObject = callback;
				}


			}; 	
			return invitePlayer;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public PendingResult<LoadPlayersResult> loadMoreInvitablePlayers(
			RenlavelClient renlavelClient, final int pageToken) {
		// The page token travels in the "pagesize" field, since the request builder has no other
		// paging field.
		final LoadCurrentPlayerImpl currentplayerinsnace = new LoadCurrentPlayerImpl(LOAD_INVITABLE_PLAYERS, renlavelClient,false,this,pageToken,"",null,false);

		try{


			PendingResult<LoadPlayersResult>  loadmoreplayers = new PendingResult<LoadPlayersResult>() {


				@Override
				public void cancel() {

				}

				@Override
				public void addBatchCallback(BatchCallback callback) {

				}

				@Override
				public boolean isCanceled() {
					return false;
				}

				@Override
				public LoadPlayersResult await() {
					return currentplayerinsnace;
				}

				@Override
				public LoadPlayersResult await(long time, TimeUnit unit) {
					return currentplayerinsnace;
				}

				@Override
				public void setResultCallback(
						ResultCallback<LoadPlayersResult> callback) {
					currentplayerinsnace.loadResultObject = callback;
				}

				@Override
				public void setResultCallback(
						ResultCallback<LoadPlayersResult> callback, long time,
						TimeUnit arg2) {
					currentplayerinsnace.loadResultObject = callback;
				}


			}; 	
			return loadmoreplayers;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public PendingResult<LoadPlayersResult> loadRecentlyPlayedWithPlayers(
			final RenlavelClient renlavelClient, final int pageSize, boolean forceReload) {
		// Sent as "recentlyplayedplayers" and parsed with parseRecentPlayedPlayers.
		final LoadCurrentPlayerImpl currentplayerinsnace = new LoadCurrentPlayerImpl(LOAD_RECENT_PLAYERS, renlavelClient,forceReload,this,pageSize,"",null,false);

		try{


			PendingResult<LoadPlayersResult>  loadmoreplayers = new PendingResult<LoadPlayersResult>() {


				@Override
				public void cancel() {

				}

				@Override
				public void addBatchCallback(BatchCallback callback) {

				}

				@Override
				public boolean isCanceled() {
					return false;
				}

				@Override
				public LoadPlayersResult await() {
					return currentplayerinsnace;
				}

				@Override
				public LoadPlayersResult await(long time, TimeUnit unit) {
					return currentplayerinsnace;
				}

				@Override
				public void setResultCallback(
						ResultCallback<LoadPlayersResult> callback) {
					currentplayerinsnace.loadResultObject = callback;
				}

				@Override
				public void setResultCallback(
						ResultCallback<LoadPlayersResult> callback, long time,
						TimeUnit arg2) {
					currentplayerinsnace.loadResultObject = callback;
				}


			}; 	
			return loadmoreplayers;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public PendingResult<LoadPlayersResult> loadMoreRecentlyPlayedWithPlayers(
			RenlavelClient renlavelClient, final  int pageSize) {

		// Sends the same request as loadRecentlyPlayedWithPlayers, with forceReload false.
		final LoadCurrentPlayerImpl currentplayerinsnace = new LoadCurrentPlayerImpl(LOAD_RECENT_PLAYERS, renlavelClient,false,this,pageSize,"",null,false);

		try{


			PendingResult<LoadPlayersResult>  loadmoreplayers = new PendingResult<LoadPlayersResult>() {


				@Override
				public void cancel() {

				}

				@Override
				public void addBatchCallback(BatchCallback callback) {

				}

				@Override
				public boolean isCanceled() {
					return false;
				}

				@Override
				public LoadPlayersResult await() {
					return currentplayerinsnace;
				}

				@Override
				public LoadPlayersResult await(long time, TimeUnit unit) {
					return currentplayerinsnace;
				}

				@Override
				public void setResultCallback(
						ResultCallback<LoadPlayersResult> callback) {
					currentplayerinsnace.loadResultObject = callback;
				}

				@Override
				public void setResultCallback(
						ResultCallback<LoadPlayersResult> callback, long time,
						TimeUnit arg2) {
					currentplayerinsnace.loadResultObject = callback;
				}


			}; 	
			return loadmoreplayers;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public PendingResult<LoadPlayersResult> loadConnectedPlayers(
			final RenlavelClient renlavelClient, boolean forceReload) {
		// Sends no page size (-1).
		final LoadCurrentPlayerImpl currentplayerinsnace = new LoadCurrentPlayerImpl(LOAD_CONNECTED_PLAYERS, renlavelClient,forceReload,this,-1,"",null,false);

		try{


			PendingResult<LoadPlayersResult>  loadmoreplayers = new PendingResult<LoadPlayersResult>() {


				@Override
				public void cancel() {

				}

				@Override
				public void addBatchCallback(BatchCallback callback) {

				}

				@Override
				public boolean isCanceled() {
					return false;
				}

				@Override
				public LoadPlayersResult await() {
					return currentplayerinsnace;
				}

				@Override
				public LoadPlayersResult await(long time, TimeUnit unit) {
					return currentplayerinsnace;
				}

				@Override
				public void setResultCallback(
						ResultCallback<LoadPlayersResult> callback) {
					currentplayerinsnace.loadResultObject = callback;
				}

				@Override
				public void setResultCallback(
						ResultCallback<LoadPlayersResult> callback, long time,
						TimeUnit arg2) {
					currentplayerinsnace.loadResultObject = callback;
				}


			}; 	
			return loadmoreplayers;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public PendingResult<AddRemovePlayersResult> addPlayers(
			RenlavelClient renlavelClient, String playerId) {
		// The add result is this same request object delivered as an AddRemovePlayersResult; its
		// playerId is emptied when the response fails.
		final LoadCurrentPlayerImpl currentplayerinsnace = new LoadCurrentPlayerImpl(ADD_PLAYER, renlavelClient,false,this,-1,playerId,null,false);

		try{


			PendingResult<AddRemovePlayersResult>  loadmoreplayers = new PendingResult<AddRemovePlayersResult>() {


				@Override
				public void cancel() {

				}

				@Override
				public void addBatchCallback(BatchCallback callback) {

				}

				@Override
				public boolean isCanceled() {
					return false;
				}

				@Override
				public AddRemovePlayersResult await() {
					return currentplayerinsnace;
				}

				@Override
				public AddRemovePlayersResult await(long time, TimeUnit unit) {
					return currentplayerinsnace;
				}

				@Override
				public void setResultCallback(
						ResultCallback<AddRemovePlayersResult> callback) {
					// Add and remove wrappers store into addRemoveResultObject, the field
					// setStatus calls for these two action names.
					currentplayerinsnace.addRemoveResultObject = callback;
				}

				@Override
				public void setResultCallback(
						ResultCallback<AddRemovePlayersResult> callback, long time,
						TimeUnit arg2) {
					currentplayerinsnace.addRemoveResultObject = callback;
				}


			}; 	
			return loadmoreplayers;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public PendingResult<AddRemovePlayersResult> removePlayers(
			RenlavelClient renlavelClient, String playerId) {

		// Works like addPlayers but with the "removeplayer" action, and the result goes to the
		// same addRemoveResultObject field.
		final LoadCurrentPlayerImpl currentplayerinsnace = new LoadCurrentPlayerImpl(REMOVE_PLAYER, renlavelClient,false,this,-1,playerId,null,false);

		try{


			PendingResult<AddRemovePlayersResult>  loadmoreplayers = new PendingResult<AddRemovePlayersResult>() {


				@Override
				public void cancel() {

				}

				@Override
				public void addBatchCallback(BatchCallback callback) {

				}

				@Override
				public boolean isCanceled() {
					return false;
				}

				@Override
				public AddRemovePlayersResult await() {
					return currentplayerinsnace;
				}

				@Override
				public AddRemovePlayersResult await(long time, TimeUnit unit) {
					return currentplayerinsnace;
				}

				@Override
				public void setResultCallback(
						ResultCallback<AddRemovePlayersResult> callback) {
					currentplayerinsnace.addRemoveResultObject = callback;
				}

				@Override
				public void setResultCallback(
						ResultCallback<AddRemovePlayersResult> callback, long time,
						TimeUnit arg2) {
					currentplayerinsnace.addRemoveResultObject = callback;
				}


			}; 	
			return loadmoreplayers;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null for a null client. Otherwise it takes the friend ids cached for the current
	 * player, using an empty id when no player is loaded, and requests those players from the
	 * network.
	 */
	@Override
	public PendingResult<LoadPlayersResult> LoadCurrentPlayerFriends(
			RenlavelClient renlavelClient) {
		if(renlavelClient!=null){
			final ArrayList<String> friendslist = getFriendsList(renlavelClient, getCurrentPlayerId(renlavelClient));
			final LoadCurrentPlayerImpl locadCurrentplfrnds = new LoadCurrentPlayerImpl(LOAD_CURRENT_PLAYER, renlavelClient,false,this,-1,"",friendslist,true);
			
			
			PendingResult<LoadPlayersResult>  loadfriends  = new PendingResult<LoadPlayersResult>() {
				
				
				@Override
				public void cancel() {
					
				}
				
				@Override
				public void addBatchCallback(BatchCallback callback) {
					
				}
				
				@Override
				public boolean isCanceled() {
					return false;
				}
				
				@Override
				public LoadPlayersResult await() {
					return locadCurrentplfrnds;
				}
				
				@Override
				public LoadPlayersResult await(long time, TimeUnit unit) {
					return locadCurrentplfrnds;
				}
				
				@Override
				public void setResultCallback(
						ResultCallback<LoadPlayersResult> callback) {
					// This is the only wrapper that uses attachLoadCallback. The other wrappers
					// assign loadResultObject directly and get no replay of a missed delivery.
					locadCurrentplfrnds.attachLoadCallback(callback);
				}
				
				@Override
				public void setResultCallback(
						ResultCallback<LoadPlayersResult> callback, long time,
						TimeUnit arg2) {
					locadCurrentplfrnds.attachLoadCallback(callback);
				}
			};
			
			return loadfriends;
		}
		return null;
	}

}
