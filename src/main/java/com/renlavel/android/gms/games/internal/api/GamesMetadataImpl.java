/*
 * Loads the running game's metadata and keeps the last game found for getCurrentGame. loadGame
 * builds a LoadGameImpl, wraps it in a PendingResult and runs processData at once. A cached game
 * with a connected player finishes the load locally. Otherwise the request goes to
 * VGameUtils.doProcess and completes later, when setStatus receives the server answer. Both paths
 * store the game in the outer object's currentGameObj and release a one-count latch that await
 * blocks on. The callback is posted to the client's looper and delivered at most once, whether
 * setResultCallback or setStatus triggers it last.
 */
package com.renlavel.android.gms.games.internal.api;

import android.content.pm.PackageManager;
import android.os.Handler;

import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.PendingResult;
import com.renlavel.android.gms.common.api.ResultCallback;
import com.renlavel.android.gms.common.api.Status;
import com.renlavel.android.gms.common.api.VPraserUtils;
import com.renlavel.android.gms.games.Game;
import com.renlavel.android.gms.games.GameBuffer;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.GamesMetadata;
import com.renlavel.android.gms.games.GamesStatusCodes;
import com.renlavel.android.gms.games.ui.adapters.UserData;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Games metadata abstraction
 * 
 */
public final class GamesMetadataImpl implements GamesMetadata {
	
	/**
	 * Written by LoadGameImpl on a cache hit or a successful server load; it stays null until some
	 * load has found a game.
	 */
	private Game currentGameObj = null;
	private String GameId = "";
	private static final String LOAD_GAME_DATA = "loadgamedata";

	@Override
	public Game getCurrentGame(RenlavelClient client) {
		// A null client gives null; any other client gets the shared game, whichever client loaded
		// it.
		if(client!=null){
			 return currentGameObj;
		 }
		return null;
	}
	
	@Override
	public PendingResult<LoadGamesResult> loadGame(
			RenlavelClient renlavelClient) {
		// The loader is created before the PendingResult so the anonymous class can reach its
		// latch and callback field.
		final LoadGameImpl  gameinsnace = new LoadGameImpl( LOAD_GAME_DATA, renlavelClient,	this);
		try {
			PendingResult<GamesMetadata.LoadGamesResult> mPendingResult = new PendingResult<GamesMetadata.LoadGamesResult>() {
				@Override
				public GamesMetadata.LoadGamesResult await() {
					// Long.MAX_VALUE milliseconds makes this wait, in practice, until the latch is
					// released.
					return await(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
				}

				// Waits until the cache or the server has given the status.
				@Override
				public GamesMetadata.LoadGamesResult await(long time, TimeUnit unit) {
					try {
						// The boolean from await is ignored, so on timeout or interrupt the loader
						// is returned with whatever status it holds, possibly null.
						gameinsnace.loaded.await(time, unit);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return gameinsnace;
				}

				@Override
				public boolean isCanceled() {
					return false;
				}

				// Stores the callback and delivers a result that is already available from the
				// cache.
				@Override
				public void setResultCallback(	final ResultCallback<LoadGamesResult> callback, long time, TimeUnit unit) {
					gameinsnace.loadResultObject = callback;
					// If the status is still null, sendCallback posts nothing here and delivery is
					// left to setStatus.
					gameinsnace.sendCallback();
				}

				@Override
				public void setResultCallback(ResultCallback<LoadGamesResult> callback) {
					gameinsnace.loadResultObject = callback;
					gameinsnace.sendCallback();
				}

				@Override
				public void addBatchCallback(BatchCallback callback) {

				}

				@Override
				public void cancel() {

				}

			};
			// Runs before the PendingResult is returned, so on a cache hit the latch is already
			// released when the caller first sees the result.
			gameinsnace.processData();
			return mPendingResult;
		} catch (Exception localException2) {
			localException2.printStackTrace();
		}
		return null;
	}
	
	
	
	private static class LoadGameImpl extends
			Games.BaseGamesApiMethodImpl<GamesMetadata.LoadGamesResult> {

		private Status currentstatus;
		private ResultCallback<GamesMetadata.LoadGamesResult> loadResultObject;
		/**
		 * Stops double delivery when both setResultCallback and setStatus have posted a runnable.
		 */
		private boolean resultDelivered = false;
		/**
		 * Counted down once, either on a cache hit in processData or in setStatus.
		 */
		private final CountDownLatch loaded = new CountDownLatch(1);
		/**
		 * Emptied by setStatus, after which further setStatus calls do nothing.
		 */
		private String requestType = LOAD_GAME_DATA;
		private GameBuffer gameBuffer = null;
		private LoadGameImpl mInstace = null;
		private GamesMetadataImpl gameMetaDataimpl = null;
		String GAME_ID = "";
		private RenlavelClient renlavelClient;
		
		public LoadGameImpl(String request, RenlavelClient client,GamesMetadataImpl gameMetaData) {
			renlavelClient = client;
			requestType = request;
			gameMetaDataimpl = gameMetaData;
			mInstace = this;
		}

	

		@Override
		public GameBuffer getGames() {
			return gameBuffer;
		}

		@Override
		public HashMap<String, Object> getServerparams() {
			return this.serverParams;
		}

		private void sendCallback() {

			// Nothing is posted without a looper or before a status exists; a later call from
			// setStatus or setResultCallback tries again.
			if (renlavelClient.getLooper() != null) {
				if (this.getStatus() != null) {
					Runnable runner = new Runnable() {
						public void run() {
							// Posted runnables run one after another on the looper thread, so this
							// flag lets only the first one call the callback.
							if (!resultDelivered && loadResultObject != null && mInstace != null) {
								resultDelivered = true;
								loadResultObject.onResult(mInstace);
							}
						}
					};
					new Handler(renlavelClient.getLooper()).post(runner);
				}
			}
		}


		public void processData() {
			try {
				// Reads the APP_ID entry from the app's manifest meta-data; any failure, including
				// missing meta-data, leaves GAME_ID empty and currentGameId untouched.
				GAME_ID = (renlavelClient.getContext().getPackageManager()
						.getApplicationInfo(renlavelClient.getContext().getPackageName(),
								PackageManager.GET_META_DATA)).metaData
						.getString("com.renlavel.android.gms.games.APP_ID");
				currentGameId = GAME_ID;
			} catch (Exception e) {
				e.printStackTrace();
				GAME_ID = "";
			}
			Game mGame = null;
			try {
				gameBuffer = VGameUtils.getSqliteInstance().getGameDetails();
			} catch (Exception e) {
				e.printStackTrace();
				gameBuffer = null;
			}

			try {
				if (gameBuffer != null && gameBuffer.getCount() > 0) {
					// Keeps the last game in the buffer; with three cached rows, the third is
					// used.
					for (Game current : gameBuffer) {
						mGame = current;
					}
				}
				// The server is asked when there is no cached game or its connected player is null
				// or empty; only a cached game with a player skips the request.
				if (mGame == null || (mGame!=null&&mGame.getConnectedPlayer()==null)||(mGame!=null&&mGame.getConnectedPlayer().equalsIgnoreCase(""))) {
					serverParams = new HashMap<String, Object>();
					try {
						JSONObject requestObj = new JSONObject();
						requestObj.put("action", requestType);
						JSONObject gameObj = new JSONObject();
						gameObj.put("game", requestObj);
						JSONObject serverobj = new JSONObject();
						// Without an app id, gamespcfcreq is sent as an empty JSON object.
						if (currentGameId != null
								&& !currentGameId.equalsIgnoreCase("")) {
							serverobj.put(currentGameId, gameObj);
						}
						serverParams.put("gamespcfcreq", serverobj);
						UserData data = renlavelClient.getPubDetails();
						JSONObject objLoginRequest = new JSONObject();
						// Publisher details go under pubparams only when the client has them;
						// otherwise loginreq is an empty object.
						if (data != null) {
							JSONObject objPublisherDetails = new JSONObject();
							try {
								objPublisherDetails.put("userid",
										data.getUserId());
								objPublisherDetails.put("pubid",
										data.getPublisherId());
								objPublisherDetails.put("username",
										data.getUserName());
								objPublisherDetails.put("email",
										data.getEmailId());
								objPublisherDetails.put("phno",
										data.getPhoneNumber());
								objLoginRequest.put("pubparams",
										objPublisherDetails);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						serverParams.put("loginreq", objLoginRequest);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The request is sent even if building the JSON failed part way; the answer
					// arrives later through setStatus.
					VGameUtils.getinstance().doProcess(renlavelClient, this);
				} else {
					// On a cache hit no request is made; the callback follows only when
					// setResultCallback calls sendCallback.
					gameMetaDataimpl.currentGameObj = mGame;
					currentstatus = GamesStatusCodes.createStatusInstance(0);
					loaded.countDown();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public Status getStatus() {
			return currentstatus;
		}
		
		@Override
		public void setStatus(Status status, String data) {
			// Acts once only, because requestType is emptied at the end.
			if (status != null&&!this.requestType.equals("")) {
				int code = status.getStatusCode();
				if (code == 0) {
					if (this.requestType
							.equals(LOAD_GAME_DATA)) {
						currentstatus = GamesStatusCodes.createStatusInstance(0);
						// A null or empty body on success clears gameBuffer and leaves
						// currentGameObj as it was.
						if (data != null && !data.equals("")) {
							gameBuffer = VPraserUtils.getGamedatafromjson(data,currentGameId);

							if (gameBuffer != null) {
								// As in the cache path, the last parsed game wins.
								for (Game games : gameBuffer) {
									gameMetaDataimpl.currentGameObj = games;
								}
							}
							
							try {
								if (gameMetaDataimpl.currentGameObj != null) {
									String appid = gameMetaDataimpl.currentGameObj.getApplicationId();
									
									// Profiles are saved only when the parsed game has a non-empty
									// application id.
									if (appid != null && !appid.equals("")) {
										VPraserUtils
												.saveMultipleProfiles(data);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							try {
								GameBuffer newgameBufferArray = VGameUtils
										.getSqliteInstance().getGameDetails();

								if (newgameBufferArray != null
										&& newgameBufferArray.getCount() > 0) {

									// After saving, the stored games are read again, and the last
									// one whose application id equals currentGameId replaces the
									// parsed game; with no match the parsed game stays.
									for (int i = 0; i < newgameBufferArray
											.getCount(); i++) {
										Game games = newgameBufferArray.get(i);

										if (games != null && games.getApplicationId() != null && games
												.getApplicationId().equals(currentGameId)) {
									gameMetaDataimpl.currentGameObj= games;
										}
									}
								}
							}catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							gameBuffer = null;
						}
					}
				} 
				// Code 6 is reported as status code 4; any other code, 0 included, ends up as a
				// status with that same code.
				if (code == 6) {
					currentstatus = GamesStatusCodes.createStatusInstance(4);
					if (this.requestType.equals(LOAD_GAME_DATA)) {
						
					}
				} else {
					currentstatus = GamesStatusCodes.createStatusInstance(code);
				}

				// The latch is released before the callback is posted, so a thread in await can
				// see the status before the callback runs.
				loaded.countDown();
				sendCallback();
			}
			requestType = "";
		}



	}
}
