/*
 * Sends profile requests (register, log in, update profile, load friends, password reminder,
 * change language) and builds intents to view a profile or share the current game. Each request
 * method builds a LoadImpl, whose constructor assembles the parameters and submits at once through
 * VGameUtils.doProcess. The LoadImpl is then wrapped in a PendingResult whose await methods return
 * that same object without waiting. The server answer later arrives in LoadImpl.setStatus. A
 * callback set on the PendingResult runs only after both it has been stored and a status exists,
 * whichever of the two happens last.
 */
package com.renlavel.android.gms.games.internal.api;

import android.content.Intent;
import android.os.Handler;

import com.renlavel.android.gms.common.VGameUtils;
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
import com.renlavel.android.gms.games.PlayerBuffer;
import com.renlavel.android.gms.games.PlayerEntity;
import com.renlavel.android.gms.games.Players;
import com.renlavel.android.gms.games.ProfileOperations;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileOperationImpl  implements ProfileOperations{
	
	/**
	 * Each request-type constant is sent to the server as "action" and also picks the branch that
	 * setStatus takes when it parses the answer.
	 */
	private static final String PROFILE_OP_CREATE = "create";
	private static final String PROFILE_OP_LOGIN = "login";
	
	boolean langchange = false;
	private static final String PROFILE_OP_UPDATE = "update";
	private static final String LOAD_FRIENDS = "loadplayer";
	private static final String FORGOT_PLAYER_ID = "forgotpassword";
	private static final String CHANGE_LANGUAGE = "changelanguage";
	
	/**
	 * Intent action for the signed-in player's own profile. getProfileViewIntent falls back to the
	 * "others" action below whenever the ids differ.
	 */
	private String PROFILE_INTENT_ACTION_VIEW_PROFILE = "com.veniso.android.games.VIEW_MY_PROFILE";
	
	private String PROFILE_INTENT_ACTION_VIEW_PROFILE_OTHERS = "com.veniso.android.games.VIEW_PROFILE_OTHRES";
	
	@Override
	public PendingResult<ProfileRequestResult> registerUser(
			RenlavelClient renlavelClient, String emailid, String phone,String imageurl, String password,
			String dispname, String accessToken,boolean isAutoCreate) {
		
		// With a null client no request is sent and the caller gets null instead of a
		// PendingResult.
		if(renlavelClient != null){
			// isAutoCreate reaches the server as the "isguest" flag. The player id and gcm id are
			// "" so no top-level "playerid" parameter is added.
			final LoadImpl loadInstane = new LoadImpl(PROFILE_OP_CREATE, renlavelClient,
					emailid, phone, password, imageurl, dispname, accessToken, null,"","",isAutoCreate);
			return new PendingResult<ProfileOperations.ProfileRequestResult>() {
			

				@Override
				public ProfileRequestResult await() {
					// The request already went out in the LoadImpl constructor, so this returns at
					// once, and its status stays null until the server answer has reached
					// setStatus.
					return loadInstane;
				}

				@Override
				public ProfileRequestResult await(long arg0, TimeUnit arg1) {
					return loadInstane;
				}

				@Override
				public void setResultCallback(
						ResultCallback<ProfileRequestResult> arg0) {
					// The callback is stored and delivery is tried at once. If the answer has not
					// arrived yet, sendCallback does nothing and the later setStatus call delivers
					// instead.
					loadInstane.profileResult = arg0;
					loadInstane.sendCallback();
				}

				@Override
				public void setResultCallback(
						ResultCallback<ProfileRequestResult> arg0, long arg1,
						TimeUnit arg2) {
					// The timeout arguments are ignored and this behaves exactly like the
					// one-argument overload.
					loadInstane.profileResult = arg0;
					loadInstane.sendCallback();
				}
	
				@Override
				public void addBatchCallback(BatchCallback stusResult) {
					
				}

				@Override
				public void cancel() {
					
				}

				@Override
				public boolean isCanceled() {
					return false;
				}
			};
		}
		return null;
	}

	@Override
	public void shareGame(RenlavelClient renlavelClient){
		if(renlavelClient != null){
			try {
				Game ginfo = Games.GamesMetadata
						.getCurrentGame(renlavelClient);
				// Sharing happens only when the current game has a non-empty URL. Any exception is
				// printed and nothing is shared.
				if(ginfo != null && ginfo.getGameUrl() != null && !ginfo.getGameUrl().equalsIgnoreCase("")){
					Intent sharingIntent = new Intent();
					sharingIntent.setAction(Intent.ACTION_SEND);
					sharingIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out new Game : "+ginfo.getGameUrl());
					sharingIntent.setType("text/plain");
					renlavelClient.getContext().startActivity(sharingIntent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	@Override
	public PendingResult<ProfileRequestResult> loginUser(RenlavelClient renlavelClient,
			String emailid, String phone, String Pswd) {
		
		if(renlavelClient != null){
			// Login sends only email, phone and password. Image, name and access token go as "",
			// and isguest is "false".
			final LoadImpl loadInstane = new LoadImpl(PROFILE_OP_LOGIN, renlavelClient,
					emailid, phone, Pswd, "", "", "",  null,"","",false);
			return new PendingResult<ProfileOperations.ProfileRequestResult>() {
			

				@Override
				public ProfileRequestResult await() {
					return loadInstane;
				}

				@Override
				public ProfileRequestResult await(long arg0, TimeUnit arg1) {
					return loadInstane;
				}

				@Override
				public void setResultCallback(
						ResultCallback<ProfileRequestResult> arg0) {
					loadInstane.profileResult = arg0;
					loadInstane.sendCallback();
				}

				@Override
				public void setResultCallback(
						ResultCallback<ProfileRequestResult> arg0, long arg1,
						TimeUnit arg2) {
					loadInstane.profileResult = arg0;
					loadInstane.sendCallback();
				}
	
				@Override
				public void addBatchCallback(BatchCallback arg0) {
					
				}

				@Override
				public void cancel() {
					
				}

				@Override
				public boolean isCanceled() {
					return false;
				}
			};
		}
		return null;
	}

	@Override
	public PendingResult<ProfileRequestResult> updateProfile(RenlavelClient renlavelClient,
			String emailid, String phone,String Pswd, String imageurl,
			String dispname, String accessToken,String playerid,String gcmid) {
		// An update is the only request that passes a player id and gcm id. The id becomes the
		// top-level "playerid" parameter, and the gcm id goes inside profaction as "gfcmid".
		final LoadImpl loadInstane = new LoadImpl(PROFILE_OP_UPDATE, renlavelClient,
				emailid, phone, Pswd, imageurl, dispname, accessToken, null,playerid,gcmid,false);
		return new PendingResult<ProfileOperations.ProfileRequestResult>() {
		

			@Override
			public ProfileRequestResult await() {
				return loadInstane;
			}

			@Override
			public ProfileRequestResult await(long arg0, TimeUnit arg1) {
				return loadInstane;
			}

			@Override
			public void setResultCallback(
					ResultCallback<ProfileRequestResult> arg0) {
				loadInstane.profileResult = arg0;
				loadInstane.sendCallback();
			}

			@Override
			public void setResultCallback(
					ResultCallback<ProfileRequestResult> arg0, long arg1,
					TimeUnit arg2) {
				loadInstane.profileResult = arg0;
				loadInstane.sendCallback();
			}

			@Override
			public void addBatchCallback(BatchCallback arg0) {
				
			}

			@Override
			public void cancel() {
				
			}

			@Override
			public boolean isCanceled() {
				return false;
			}
		};
	}

	@Override
	public Intent getProfileViewIntent(RenlavelClient renlavelClient,
			String playerid) {
		Intent intent = null;
		try {
			Player player = Games.Players
					.getCurrentPlayer(renlavelClient);
			// The comparison ignores case. When there is no current player or it has no id, the
			// intent for another player's profile is used.
			if(player != null && player.getPlayerId()!= null && player.getPlayerId().equalsIgnoreCase(playerid)){
				intent = new Intent(PROFILE_INTENT_ACTION_VIEW_PROFILE);
			}else{
				intent = new Intent(PROFILE_INTENT_ACTION_VIEW_PROFILE_OTHERS);
			}
			// Restricting the intent to the host app's package keeps the profile actions from
			// resolving to another app.
			intent.setPackage(renlavelClient.getContext().getPackageName());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Both profile screens read the player as "playerdata": one's own in full, another's by
			// its id (its profile page brings the rest).
			intent.putExtra("playerdata", intent.getAction().equals(PROFILE_INTENT_ACTION_VIEW_PROFILE) ? player
					: new PlayerEntity(0, playerid, "", "", "", 0L, 0L, "", "", null, "", "", "", "", ""));
			
		} catch (Exception e) {
		}
		// Null only if something throws before an intent is created, e.g. in getCurrentPlayer. A
		// failure after that still returns the partly filled intent.
		return intent;
	}

	@Override
	public PendingResult<LoadFriendsResult> loadFriends(
			RenlavelClient renlavelClient, String players) {
		// players must be a JSON array text such as ["p1","p2"]. The constructor parses it into
		// the "playerid" array.
		final LoadImpl loadImpl = new LoadImpl(LOAD_FRIENDS, renlavelClient, "", "", "", "", "", "", players,"","",false);
		return new PendingResult<ProfileOperations.LoadFriendsResult>() {

			@Override
			public LoadFriendsResult await() {
				return loadImpl;
			}

			@Override
			public LoadFriendsResult await(long arg0, TimeUnit arg1) {
				return loadImpl;
			}

			@Override
			public void setResultCallback(ResultCallback<LoadFriendsResult> arg0) {
				loadImpl.loadFriendsResult = arg0;
				loadImpl.sendCallback();
			}

			@Override
			public void setResultCallback(
					ResultCallback<LoadFriendsResult> arg0, long arg1,
					TimeUnit arg2) {
				loadImpl.loadFriendsResult = arg0;
				loadImpl.sendCallback();
			}
			
			@Override
			public void addBatchCallback(BatchCallback arg0) {}
			@Override
			public void cancel(){}
			@Override
			public boolean isCanceled(){
				return false;
			}
		};
	}

	@Override
	public PendingResult<ProfileRequestResult> forgotPassword(RenlavelClient renlavelClient, String emailid,
			String phoneno) {
		// A password reminder sends only the email and phone number, and its success carries no
		// player data.
		final LoadImpl loadImpl = new LoadImpl(FORGOT_PLAYER_ID, renlavelClient, emailid, phoneno, "", "", "", "",  null,"","",false);
		return new PendingResult<ProfileOperations.ProfileRequestResult>() {

			@Override
			public ProfileRequestResult await() {
				return loadImpl;
			}

			@Override
			public ProfileRequestResult await(long arg0, TimeUnit arg1) {
				return loadImpl;
			}

			@Override
			public void setResultCallback(
					ResultCallback<ProfileRequestResult> arg0) {
				loadImpl.profileResult = arg0;
				loadImpl.sendCallback();
			}

			@Override
			public void setResultCallback(
					ResultCallback<ProfileRequestResult> arg0, long arg1,
					TimeUnit arg2) {
				loadImpl.profileResult = arg0;
				loadImpl.sendCallback();
			}

			@Override
			public void addBatchCallback(BatchCallback arg0) {}
			@Override
			public void cancel(){}
			@Override
			public boolean isCanceled(){
				return false;
			}
			
		};
	}

	/**
	 * One LoadImpl serves as the result object for every operation here. It holds the request
	 * parameters, the returned Status, the logged-in player and the friends buffer, and the
	 * pending callback of whichever kind the caller set.
	 */
	@SuppressWarnings("rawtypes")
	private static class LoadImpl extends Games.BaseGamesApiMethodImpl<Object> {

		String userEmailid;
		String phoneNumber;
		String password;
		String imagedData;
		String username;
		String Name;
		String accessToken;
		Player playerIntance;
		boolean isautocreate = false;
		private ResultCallback<ProfileRequestResult> profileResult;
		private ResultCallback<LoadFriendsResult> loadFriendsResult;
		LoadImpl mInstane;
		PlayerBuffer friendsList = null;
		String sPlayerId;
		String sgfcmid;
		
		/**
		 * Builds the request parameters, then submits immediately; without a current game it only
		 * records a failure status. doProcess must stay last so the
		 * server sees the finished serverParams. Unused string fields are passed as "" rather than
		 * null.
		 */
		public LoadImpl(String operationtype, RenlavelClient renlavelClient,
				String useremail, String phoneno, String password, String imdata, String name, String accesstkn, String players,String playerId,String gfcmid, boolean isautocreate) {
			// The fields are assigned before the current-game check. That way the object is
			// complete even on the early return, which sets a failure status, builds no
			// serverParams and never submits.
			this.renlavelClient = renlavelClient;
			this.requestType = operationtype;
			this.sgfcmid = gfcmid;
			this.userEmailid = useremail;
			this.phoneNumber = phoneno;
			this.password = password;
			this.imagedData = imdata;
			this.Name = name;
			this.isautocreate = isautocreate;
			this.accessToken = accesstkn;
			// The self reference lets the posted Runnable in sendCallback hand this object to the
			// callbacks.
			this.mInstane = this;
			this.sPlayerId = playerId;
			Game game = Games.GamesMetadata.getCurrentGame(renlavelClient);
			if (game == null) {
				currentstatus = GamesStatusCodes.createStatusInstance(6, "Something wrong,Please try again!");
				return;
			}
			this.currentGameId = game.getApplicationId();
			 serverParams = new HashMap<String, Object>();
			 // A friends request sends a single "players" parameter, e.g.
			 // {"action":"loadplayer","playerid":["p1","p2"]}. If the text is not a valid array,
			 // the exception is printed and the object carries only "action".
			 if(operationtype.equalsIgnoreCase(LOAD_FRIENDS)){
				 JSONObject json = null;
				 try {
					json = new JSONObject();
					json.put("action", this.requestType);
					if(players != null && !players.equalsIgnoreCase("")){
						JSONArray juserArray = new JSONArray(players);
						json.put("playerid", juserArray);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				serverParams.put("players", json);
			 }else{
					// All other operations send a "profaction" object. With org.json, putting a
					// null value removes the key, so null fields are simply left out.
					try {
						JSONObject innerObject = new JSONObject();
						innerObject.put("action", this.requestType);
						innerObject.put("emailid", this.userEmailid);
						// The request body is form-encoded as a whole, so the image goes as it is. A
						// null image is treated as absent.
						String encodedImage = this.imagedData;
						// The boolean is sent as the string "true" or "false".
						innerObject.put("isguest", ""+this.isautocreate);
						innerObject.put("gfcmid", this.sgfcmid);
						if(encodedImage != null && !encodedImage.equals("")){
							innerObject.put("profilehiresimg", encodedImage);
						}
						innerObject.put("name", Name);
						// The password is added only when non-empty, so an update without a new
						// password doesn't send a blank one.
						if(this.password != null && !this.password.equals("")){
							innerObject.put("pwd", this.password);
						}
						innerObject.put("acctok", this.accessToken);
						innerObject.put("phno", this.phoneNumber);
						serverParams.put("profaction", innerObject);
						// Only a non-empty id adds the top-level "playerid" parameter, and of the
						// calls shown only updateProfile passes one.
						if(!this.sPlayerId.equals("")){
							serverParams.put("playerid", this.sPlayerId);	
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
			 }
		
			// Submission must come last, after serverParams is complete.
			VGameUtils.getinstance().doProcess(renlavelClient, this);
		}

		@Override
		public HashMap<String, Object> getServerparams() {
			return serverParams;
		}

		private Status currentstatus;

		@Override
		public Status getStatus() {
			return currentstatus;
		}

		@Override
		public PlayerBuffer getFriends() {
			return friendsList;
		}

		/**
		 * Maps the transport status and raw answer to this object's Status. For transport code 0
		 * with a body, reqQuery's status "success" with statuscode 0 (a missing statuscode counts
		 * as 0) gives code 0 and the server's msg. Any other reqQuery answer gives code 6 with
		 * that msg. Transport code 6 gives code 4 with "No network", and anything else gives the
		 * generic code 6. E.g. {"reqQuery":{"status":"success","msg":"ok"}} for a login yields
		 * code 0, "ok".
		 */
		@Override
		public void setStatus(Status status, String input) {
			// requestType is cleared at the end, so a second call leaves the status as it is and
			// only retries delivery.
			if(status != null && !this.requestType.equals("")){
				int statusCode = status.getStatusCode();
				String statusMsg = "Something wrong,Please try again!";
				int status_code = 6;
				String sMsg = "";
				String stvalue="";
				
				if (statusCode == 0 && input != null && !input.equals("")) {
					try {
						JSONObject objAucInfo = new JSONObject(input)
								.getJSONObject("reqQuery");
						// getString throws when "status" or "msg" is missing. The catch then
						// leaves the generic code 6 and clears the player.
						stvalue = objAucInfo.getString("status").trim();
						sMsg = objAucInfo.getString("msg").trim();
						int tstatus = objAucInfo.optInt("statuscode", 0);
						if(stvalue.equalsIgnoreCase("success") && tstatus == 0){
							// unknown request types keep the generic failure status
							boolean knownRequest = true;
							// After a successful login, create or update, the connected player is
							// reloaded in the background. The result of that reload is ignored.
							if(this.requestType.equals( PROFILE_OP_LOGIN) || this.requestType.equals(PROFILE_OP_UPDATE) || this.requestType.equals( PROFILE_OP_CREATE)){
								Game ginfo = Games.GamesMetadata
										.getCurrentGame(renlavelClient);
								if(ginfo != null){
									
								try{
									if(ginfo.getConnectedPlayer() != null && !ginfo.getConnectedPlayer().equalsIgnoreCase("")){
										 Games.Players.loadPlayer(renlavelClient, ginfo.getConnectedPlayer(), true).setResultCallback(new ResultCallback<Players.LoadPlayersResult>() {
													
													@Override
													public void onResult(Players.LoadPlayersResult arg0) {
													}
						                        });
										
									}
								}catch (Exception e) {
									e.printStackTrace();
								}
							}	
								// When the buffer holds several players, the loop leaves the last
								// one as the login player.
								PlayerBuffer buffer = VPraserUtils.getcurrentPlayerfromjson(input, this.currentGameId);
								if(buffer != null && buffer.getCount() > 0){
									Iterator<Player> ItrPlayer = buffer.iterator();
									Player mPlayerRef = null;
									while (ItrPlayer.hasNext()) {
										mPlayerRef = ItrPlayer.next();
										this.playerIntance = mPlayerRef;
										
									}
									if(ginfo != null){
										try{
											// Game data for the current application is refreshed
											// from the same answer only when a player was parsed.
											VPraserUtils.updateGameData(ginfo.getApplicationId(),input);
										}catch (Exception e) {
											e.printStackTrace();
										}
									}
								}else{
									this.playerIntance = null; 
								}
								
							}else if(this.requestType.equals( FORGOT_PLAYER_ID ) || this.requestType.equals( CHANGE_LANGUAGE )) {
							}else if(this.requestType.equals( LOAD_FRIENDS )) {
								friendsList = VPraserUtils.getPlayerbufferfromjson(input);
							}else{
								this.playerIntance = null; 
								friendsList = null;
								knownRequest = false;
							}
							// Only request types handled above turn into success. Any other type
							// keeps code 6 even though the server reported success.
							if(knownRequest){
								status_code = 0;
								statusMsg = sMsg;
							}
						}else{
							statusMsg = sMsg;
							this.playerIntance = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
						this.playerIntance = null;
					}
				} else if (statusCode == 6) {
					status_code = 4;
					statusMsg = "No network available,Please try again!";
					playerIntance = null;
				}else{
					playerIntance = null;
				}
				
				currentstatus = GamesStatusCodes.createStatusInstance(
	     				status_code,statusMsg);
			}
			// Delivery is tried even when requestType was already "" and the status is unchanged.
			// The callbacks are cleared once they have run, so each still fires at most once.
			sendCallback();
			this.requestType = "";
		}

		@Override
		public Player getLoginPlayer() {
			return playerIntance;
		}
		
		/**
		 * Posts delivery to the client's looper thread. It does nothing while the looper or the
		 * status is null, which is what makes setResultCallback before the answer wait for
		 * setStatus.
		 */
		private void sendCallback() {

			if (renlavelClient.getLooper() != null && getStatus() != null) {
				Runnable myRunnable = new Runnable() {
					public void run() {
						// The PendingResult sets only one of the two callback fields, so only that
						// one fires. Clearing it keeps a second posted Runnable from calling it
						// again.
						if (loadFriendsResult != null && mInstane != null) {
							loadFriendsResult.onResult(mInstane);
							loadFriendsResult = null;
						}
						
						if (profileResult != null && mInstane != null) {
							profileResult.onResult(mInstane);
							profileResult = null;
						}
						
					}
				};

				Handler myHandler = new Handler(renlavelClient.getLooper());
				myHandler.post(myRunnable);
			}
		}
	}

	/**
	 * Asks the server for the pack of MLanguage.selectedLanguage, which the game has set: the choice is stored, so
	 * that this and every later request names it as sellanguage, and the answer's "language" brings the pack
	 * (VGameUtils.saveLanguageConfig) before the result is delivered.
	 */
	@Override
	public PendingResult<Result> changeLanguage(RenlavelClient renlavelClient) {
		// The language choice is saved before the LoadImpl is built, because its constructor sends
		// the request at once.
		RenlavelClientImpl.saveLanguageConfig(renlavelClient.getContext());
		final LoadImpl loadImpl = new LoadImpl(CHANGE_LANGUAGE, renlavelClient, "", "", "", "", "", "", null,"","",false);
		return new PendingResult<Result>() {

			@Override
			public Result await() {
				return loadImpl;
			}

			@Override
			public Result await(long arg0, TimeUnit arg1) {
				return loadImpl;
			}

			// LoadImpl is the Result; it delivers itself to the profile callback
			@Override
			public void setResultCallback(ResultCallback<Result> arg0) {
				// The raw cast stores a Result callback in the profile-callback field, so it
				// receives this LoadImpl as its Result.
				loadImpl.profileResult = (ResultCallback) arg0;
				loadImpl.sendCallback();
			}

			@Override
			public void setResultCallback(ResultCallback<Result> arg0, long arg1, TimeUnit arg2) {
				loadImpl.profileResult = (ResultCallback) arg0;
				loadImpl.sendCallback();
			}

			@Override
			public void addBatchCallback(BatchCallback arg0) {}
			@Override
			public void cancel(){}
			@Override
			public boolean isCanceled(){
				return false;
			}
		};
	}
	
}
