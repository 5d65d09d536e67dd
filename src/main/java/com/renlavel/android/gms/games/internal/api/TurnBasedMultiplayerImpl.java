/*
 * Turns turn-based multiplayer calls into JSON requests for a game service and turns the replies
 * back into callback results. Each public operation builds one TBMLclientImpl. That object records
 * an operation name, writes a "tbm" payload keyed by the current game's application id into its
 * server parameters, and hands itself to VGameUtils.doProcess. Most operations wrap that same
 * object in a PendingResult, whose setResultCallback stores the caller's callback on it. When
 * setStatus receives the reply body, it parses a match, a match id or a match list, builds the
 * Status, posts the stored callback on the client's looper and clears the operation name. The
 * match version sent with each request lives in one static field shared by every request object.
 */
package com.renlavel.android.gms.games.internal.api;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;

import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.VGamesService;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.RenlavelClientImpl;
import com.renlavel.android.gms.common.api.PendingResult;
import com.renlavel.android.gms.common.api.ResultCallback;
import com.renlavel.android.gms.common.api.Status;
import com.renlavel.android.gms.common.api.VPraserUtils;
import com.renlavel.android.gms.games.Game;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.multiplayer.ParticipantResult;
import com.renlavel.android.gms.games.multiplayer.turnbased.LoadMatchesResponse;
import com.renlavel.android.gms.games.multiplayer.turnbased.OnTurnBasedMatchUpdateReceivedListener;
import com.renlavel.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.renlavel.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;
import com.renlavel.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Across calls the class keeps only the last registered match update listener and the service
 * found by the most recent getServiceInstance call; every other piece of request state lives in a
 * fresh TBMLclientImpl per call.
 */
public final class TurnBasedMultiplayerImpl implements
		TurnBasedMultiplayer {

	private static final String TURN_INTENT_ACTION_SELECT_OPPONENTS = "com.veniso.android.games.SELECT_OPPONENTS";
	private static final String TURNBASED_INTENT_ACTION_VIEW_INVITATION = "com.veniso.android.games.VIEW_INVITATIONS";
	/**
	 * Set on every registerMatchUpdateListener call, even when the client has no service, so a
	 * later unregister call can still pass the same listener.
	 */
	OnTurnBasedMatchUpdateReceivedListener localListener;
	/**
	 * Overwritten by each getServiceInstance call; it is null whenever the last client checked had
	 * no service.
	 */
	private VGamesService mGameService = null;
	/**
	 * Each value below is sent as the request's "action" and is also compared with requestType in
	 * setStatus and setResultCallback, so changing one changes both the wire format and how the
	 * reply is parsed and delivered.
	 */
	private static final String TURNBASED_MP_OPERATION_CREATEMATCH = "creatematch";
	private static final String TURNBASED_MP_OPERATION_REMATCH = "rematch";
	private static final String TURNBASED_MP_OPERATION_ACCEPTINVITATION ="acceptinvitation";
	private static final String TURNBASED_MP_OPERATION_DECLINEINVITATION = "declineinvitation";
	private static final String TURNBASED_MP_OPERATION_DISMISSINVITATION = "dismissinvitation";
	private static final String TURNBASED_MP_OPERATION_TAKETURN = "taketurn";
	private static final String TURNBASED_MP_OPERATION_FINISHMATCH ="finishmatch";
	private static final String TURNBASED_MP_OPERATION_LEAVEMATCH = "leavematch";
	private static final String TURNBASED_MP_OPERATION_LEAVEMATCHDURINGTURN ="leavematchduringturn";
	private static final String TURNBASED_MP_OPERATION_CANCELMATCH = "cancelmatch";
	private static final String TURNBASED_MP_OPERATION_DISMISSMATCH ="dismissmatch";
	/**
	 * Used by both loadMatchesByStatus and loadInboxData; the inbox variant adds an invitations
	 * request to the same payload.
	 */
	private static final String TURNBASED_MP_OPERATION_LOADMATCHBYSTATUS ="loadmatchesbystatus";
	private static final String TURNBASED_MP_OPERATION_LOADMATCH = "loadmatch";

	private static final String REALTIME_INTENT_ACTION_SHOW_WAITING_ROOM = "com.veniso.android.games.SHOW_WAITING_ROOM";

	/**
	 * The service is taken from the client passed in, so a new client with a new service is
	 * heard. The client must be a RenlavelClientImpl or the cast throws. This returns false
	 * when that client has no service.
	 */
	private boolean getServiceInstance(RenlavelClient client) {
		RenlavelClientImpl mImpl = (RenlavelClientImpl)client;
		mGameService = mImpl.getGamesService();	
		return (mGameService != null);
	}

	@Override
	public Intent getInboxIntent(RenlavelClient client) {
		// setPackage limits resolution to components in the calling app's own package, so the
		// activity handling this action must be declared in that app.
		Intent TBMintent = new Intent(TURNBASED_INTENT_ACTION_VIEW_INVITATION);
		TBMintent.setPackage(client.getContext().getPackageName());
		return TBMintent;
	}

	@Override
	public void registerMatchUpdateListener(RenlavelClient mClient,
			OnTurnBasedMatchUpdateReceivedListener listener) {
		// Stored before the service check, so the listener is remembered even when no service is
		// available yet.
		localListener = listener;
		if(getServiceInstance(mClient)){
			mGameService.setMatchUpdateListener(listener);
		}
	}

	@Override
	public void unregisterMatchUpdateListener(RenlavelClient mClient) {
		
		if(getServiceInstance(mClient)){
			// Passes the listener stored at registration rather than one supplied here; if none
			// was ever registered, null is passed.
			mGameService.unregisterMatchUpdateListener(localListener);
		}

	}

	@Override
	public Intent getSelectOpponentsIntent(RenlavelClient client, int minPlayers,
			int maxPlayers) {
		Intent mTurnBasedIntent = new Intent(TURN_INTENT_ACTION_SELECT_OPPONENTS);
		mTurnBasedIntent.setPackage(client.getContext().getPackageName());
		// The player bounds go into the extras unchanged; this overload always sets automatch to
		// true.
		mTurnBasedIntent.putExtra("min_players", minPlayers);
		mTurnBasedIntent.putExtra("max_players", maxPlayers);
		mTurnBasedIntent.putExtra("automatch", true);
		return mTurnBasedIntent;
	}

	@Override
	public Intent getSelectOpponentsIntent(RenlavelClient client, int minPlayers,
			int maxPlayers, boolean allowAutomatch) {
		Intent mTurnBasedIntent = new Intent(TURN_INTENT_ACTION_SELECT_OPPONENTS);
		mTurnBasedIntent.setPackage(client.getContext().getPackageName());
		mTurnBasedIntent.putExtra("min_players", minPlayers);
		mTurnBasedIntent.putExtra("max_players", maxPlayers);
		// Identical to the three-argument overload except that automatch follows the caller's
		// flag.
		mTurnBasedIntent.putExtra("automatch", allowAutomatch);
		return mTurnBasedIntent;
	}

	@Override
	public PendingResult<com.renlavel.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.InitiateMatchResult> createMatch(
			RenlavelClient client, TurnBasedMatchConfig config) {
		// createMatch is the only operation given a config, and it passes empty invitation and
		// match ids; the constructor copies the config's invited players and automatch criteria
		// into the JSON.
		final TBMLclientImpl impl = new TBMLclientImpl(
				TURNBASED_MP_OPERATION_CREATEMATCH, client, config, "", "", this,
				null,null,null);
		// await returns the request object at once without blocking; its getMatch, getMatches and
		// getMatchId return null until setStatus has parsed a reply into it.
		final PendingResult<InitiateMatchResult> result = new PendingResult<TurnBasedMultiplayer.InitiateMatchResult>() {

			@Override
			public TurnBasedMultiplayer.InitiateMatchResult await() {
				return impl;
			}

			@Override
			public InitiateMatchResult await(long timeout, TimeUnit unit) {

				return impl;
			}

			@Override
			public void setResultCallback(
					ResultCallback<InitiateMatchResult> cb) {
				// The callback is only stored here; the runnable posted by
				// TBMLclientImpl.setResultCallback reads this field when it runs, so a callback
				// stored after that runnable has run is never called.
				impl.initiateMatchResult = cb;

			}

			@Override
			public void setResultCallback(
					ResultCallback<InitiateMatchResult> cb, long time,
					TimeUnit unit) {
				// The timeout arguments are ignored; the callback is stored exactly as in the
				// one-argument form.
				impl.initiateMatchResult = cb;
			}

			@Override
			public void cancel() {
			}

			@Override
			public boolean isCanceled() {
				return false;
			}

			@Override
			public void addBatchCallback(BatchCallback callback) {
			}
		};
		// The request is dispatched before the PendingResult is returned, so any callback the
		// caller attaches is attached after doProcess has started.
		impl.process();
		return result;
	}

	@Override
	public PendingResult<InitiateMatchResult> rematch(RenlavelClient client,
			String matchId) {
		// Rematch sends the earlier match's id as matchid; a successful reply is parsed into a
		// match just as for createMatch.
		final TBMLclientImpl impl = new TBMLclientImpl(
				TURNBASED_MP_OPERATION_REMATCH, client, null, "", matchId, this,
				null,null,null);
		final PendingResult<InitiateMatchResult> result = new PendingResult<TurnBasedMultiplayer.InitiateMatchResult>() {

			@Override
			public TurnBasedMultiplayer.InitiateMatchResult await() {
				return impl;
			}

			@Override
			public InitiateMatchResult await(long timeout, TimeUnit unit) {

				return impl;
			}

			@Override
			public void setResultCallback(
					ResultCallback<InitiateMatchResult> cb) {
				impl.initiateMatchResult = cb;

			}

			@Override
			public void setResultCallback(
					ResultCallback<InitiateMatchResult> cb, long time,
					TimeUnit unit) {
				impl.initiateMatchResult = cb;
			}

			@Override
			public void cancel() {
			}

			@Override
			public boolean isCanceled() {
				return false;
			}

			@Override
			public void addBatchCallback(BatchCallback callback) {
			}
		};
		impl.process();
		return result;
	}

	@Override
	public PendingResult<InitiateMatchResult> acceptInvitation(
			RenlavelClient client, String invitationId) {
		// The invitation id travels in the invitation slot with an empty match id, and a
		// successful reply is parsed into a match.
		final TBMLclientImpl impl = new TBMLclientImpl(
				TURNBASED_MP_OPERATION_ACCEPTINVITATION, client, null, invitationId, "",
				this, null,null,null);
		final PendingResult<InitiateMatchResult> result = new PendingResult<TurnBasedMultiplayer.InitiateMatchResult>() {

			@Override
			public TurnBasedMultiplayer.InitiateMatchResult await() {
				return impl;
			}

			@Override
			public InitiateMatchResult await(long timeout, TimeUnit unit) {

				return impl;
			}

			@Override
			public void setResultCallback(
					ResultCallback<InitiateMatchResult> cb) {
				impl.initiateMatchResult = cb;

			}

			@Override
			public void setResultCallback(
					ResultCallback<InitiateMatchResult> cb, long time,
					TimeUnit unit) {
				impl.initiateMatchResult = cb;
			}

			@Override
			public void cancel() {
			}

			@Override
			public boolean isCanceled() {
				return false;
			}

			@Override
			public void addBatchCallback(BatchCallback callback) {
			}
		};
		impl.process();
		return result;
	}

	@Override
	public void declineInvitation(RenlavelClient client, String str) {
		// No PendingResult is returned, and setResultCallback has no branch for declineinvitation,
		// so completion is never reported to the caller; the status stays on the local request
		// object.
		TBMLclientImpl impl = new TBMLclientImpl(
				TURNBASED_MP_OPERATION_DECLINEINVITATION, client, null, str, "",
				this, null,null,null);
		impl.process();
		
	}

	@Override
	public void dismissInvitation(RenlavelClient client, String str) {
		// Sends invitationid with action dismissinvitation; as with decline, no callback branch
		// exists for this operation.
		TBMLclientImpl impl = new TBMLclientImpl(
				TURNBASED_MP_OPERATION_DISMISSINVITATION, client, null, str, "",
				this, null,null,null);
		impl.process();
		
	}

	@Override
	public PendingResult<UpdateMatchResult> takeTurn(
			RenlavelClient client, String str, byte[] bytes,
			String str2) {
		// Here str is the match id and str2 the pending participant id; the constructor encodes
		// bytes as URL-safe Base64 for matchdata.
		final TBMLclientImpl impl = new TBMLclientImpl(
				TURNBASED_MP_OPERATION_TAKETURN, client, null, "", str, this,
				bytes, str2,null);
		final PendingResult<UpdateMatchResult> result = new PendingResult<TurnBasedMultiplayer.UpdateMatchResult>() {

			@Override
			public TurnBasedMultiplayer.UpdateMatchResult await() {
				return impl;
			}

			@Override
			public UpdateMatchResult await(long timeout, TimeUnit unit) {

				return impl;
			}

			@Override
			public void setResultCallback(
					ResultCallback<UpdateMatchResult> cb) {
				impl.UpdateMatchResult = cb;

			}

			@Override
			public void setResultCallback(
					ResultCallback<UpdateMatchResult> cb, long time,
					TimeUnit unit) {
				impl.UpdateMatchResult = cb;
			}

			@Override
			public void cancel() {
			}

			@Override
			public boolean isCanceled() {
				return false;
			}

			@Override
			public void addBatchCallback(BatchCallback callback) {
			}
		};
		impl.process();
		return result;
	}

	@Override
	public PendingResult<UpdateMatchResult> takeTurn(
			RenlavelClient client, String str, byte[] bytes,
			String str2, ParticipantResult... member) {
		// Null or empty varargs give an empty list, which the constructor treats like null, so no
		// participantresults array is sent.
		ArrayList<ParticipantResult> memberList = new ArrayList<ParticipantResult>();
		if(member != null && member.length > 0){
			for(int i =0; i < member.length; i++){
				memberList.add(member[i]);
			}
		}
		final TBMLclientImpl impl = new TBMLclientImpl(
				TURNBASED_MP_OPERATION_TAKETURN, client, null, "", str, this,
				bytes, str2,memberList);
		final PendingResult<UpdateMatchResult> result = new PendingResult<TurnBasedMultiplayer.UpdateMatchResult>() {

			@Override
			public TurnBasedMultiplayer.UpdateMatchResult await() {
				return impl;
			}

			@Override
			public UpdateMatchResult await(long timeout, TimeUnit unit) {

				return impl;
			}

			@Override
			public void setResultCallback(
					ResultCallback<UpdateMatchResult> cb) {
				impl.UpdateMatchResult = cb;

			}

			@Override
			public void setResultCallback(
					ResultCallback<UpdateMatchResult> cb, long time,
					TimeUnit unit) {
				impl.UpdateMatchResult = cb;
			}

			@Override
			public void cancel() {
			}

			@Override
			public boolean isCanceled() {
				return false;
			}

			@Override
			public void addBatchCallback(BatchCallback callback) {
			}
		};
		impl.process();
		return result;
	}

	@Override
	public PendingResult<UpdateMatchResult> takeTurn(
			RenlavelClient client, String str, byte[] bytes,
			String str2, List<ParticipantResult> member) {
		// The list is passed as given; the constructor copies its entries both into
		// participantResult and into the JSON array.
		final TBMLclientImpl impl = new TBMLclientImpl(
				TURNBASED_MP_OPERATION_TAKETURN, client, null, "", str, this,
				bytes, str2,member);
		final PendingResult<UpdateMatchResult> result = new PendingResult<TurnBasedMultiplayer.UpdateMatchResult>() {

			@Override
			public TurnBasedMultiplayer.UpdateMatchResult await() {
				return impl;
			}

			@Override
			public UpdateMatchResult await(long timeout, TimeUnit unit) {

				return impl;
			}

			@Override
			public void setResultCallback(
					ResultCallback<UpdateMatchResult> cb) {
				impl.UpdateMatchResult = cb;

			}

			@Override
			public void setResultCallback(
					ResultCallback<UpdateMatchResult> cb, long time,
					TimeUnit unit) {
				impl.UpdateMatchResult = cb;
			}

			@Override
			public void cancel() {
			}

			@Override
			public boolean isCanceled() {
				return false;
			}

			@Override
			public void addBatchCallback(BatchCallback callback) {
			}
		};
		impl.process();
		return result;
	}

	@Override
	public PendingResult<UpdateMatchResult> finishMatch(RenlavelClient client,
			String matchId) {
		// Without data or results the finishmatch payload carries only action, matchid and
		// version, because a null matchdata drops that key.
		final TBMLclientImpl impl = new TBMLclientImpl(
				TURNBASED_MP_OPERATION_FINISHMATCH, client, null, "", matchId, this,
				null,null,null);
		final PendingResult<UpdateMatchResult> result = new PendingResult<TurnBasedMultiplayer.UpdateMatchResult>() {

			@Override
			public TurnBasedMultiplayer.UpdateMatchResult await() {
				return impl;
			}

			@Override
			public UpdateMatchResult await(long timeout, TimeUnit unit) {

				return impl;
			}

			@Override
			public void setResultCallback(
					ResultCallback<UpdateMatchResult> cb) {
				impl.UpdateMatchResult = cb;

			}

			@Override
			public void setResultCallback(
					ResultCallback<UpdateMatchResult> cb, long time,
					TimeUnit unit) {
				impl.UpdateMatchResult = cb;
			}

			@Override
			public void cancel() {
			}

			@Override
			public boolean isCanceled() {
				return false;
			}

			@Override
			public void addBatchCallback(BatchCallback callback) {
			}
		};
		impl.process();
		return result;
	}

	@Override
	public PendingResult<UpdateMatchResult> finishMatch(RenlavelClient client,
			String matchId, byte[] matchData, ParticipantResult... results) {
		// Results are gathered as in the varargs takeTurn, and matchData goes through the same
		// Base64 encoding; no pending participant is sent when finishing.
		ArrayList<ParticipantResult> memberList = new ArrayList<ParticipantResult>();
		if(results != null && results.length > 0){
			for(int i =0; i < results.length; i++){
				memberList.add(results[i]);
			}
		}
		final TBMLclientImpl impl = new TBMLclientImpl(
				TURNBASED_MP_OPERATION_FINISHMATCH, client, null, "", matchId, this,
				matchData,null,memberList);
		final PendingResult<UpdateMatchResult> result = new PendingResult<TurnBasedMultiplayer.UpdateMatchResult>() {

			@Override
			public TurnBasedMultiplayer.UpdateMatchResult await() {
				return impl;
			}

			@Override
			public UpdateMatchResult await(long timeout, TimeUnit unit) {

				return impl;
			}

			@Override
			public void setResultCallback(
					ResultCallback<UpdateMatchResult> cb) {
				impl.UpdateMatchResult = cb;

			}

			@Override
			public void setResultCallback(
					ResultCallback<UpdateMatchResult> cb, long time,
					TimeUnit unit) {
				impl.UpdateMatchResult = cb;
			}

			@Override
			public void cancel() {
			}

			@Override
			public boolean isCanceled() {
				return false;
			}

			@Override
			public void addBatchCallback(BatchCallback callback) {
			}
		};
		impl.process();
		return result;
	}

	@Override
	public PendingResult<UpdateMatchResult> finishMatch(RenlavelClient client,
			String matchId, byte[] matchData, List<ParticipantResult> results) {
		// The list is passed through unchanged, and a null or empty list sends no
		// participantresults.
		final TBMLclientImpl impl = new TBMLclientImpl(
				TURNBASED_MP_OPERATION_FINISHMATCH, client, null, "", matchId, this,
				matchData,null,results);
		final PendingResult<UpdateMatchResult> result = new PendingResult<TurnBasedMultiplayer.UpdateMatchResult>() {

			@Override
			public TurnBasedMultiplayer.UpdateMatchResult await() {
				return impl;
			}

			@Override
			public UpdateMatchResult await(long timeout, TimeUnit unit) {

				return impl;
			}

			@Override
			public void setResultCallback(
					ResultCallback<UpdateMatchResult> cb) {
				impl.UpdateMatchResult = cb;

			}

			@Override
			public void setResultCallback(
					ResultCallback<UpdateMatchResult> cb, long time,
					TimeUnit unit) {
				impl.UpdateMatchResult = cb;
			}

			@Override
			public void cancel() {
			}

			@Override
			public boolean isCanceled() {
				return false;
			}

			@Override
			public void addBatchCallback(BatchCallback callback) {
			}
		};
		impl.process();
		return result;
	}

	@Override
	public PendingResult<LeaveMatchResult> leaveMatch(RenlavelClient client,
			String matchId) {
		// A successful leave reply is parsed into tbmatch like a turn, and the LeaveMatchResult
		// callback receives this request object.
		final TBMLclientImpl impl = new TBMLclientImpl(
				TURNBASED_MP_OPERATION_LEAVEMATCH, client, null, "", matchId, this,
				null,null,null);
		final PendingResult<LeaveMatchResult> result = new PendingResult<TurnBasedMultiplayer.LeaveMatchResult>() {

			@Override
			public TurnBasedMultiplayer.LeaveMatchResult await() {
				return impl;
			}

			@Override
			public LeaveMatchResult await(long timeout, TimeUnit unit) {

				return impl;
			}

			@Override
			public void setResultCallback(
					ResultCallback<LeaveMatchResult> cb) {
				impl.LeaveMatchResult = cb;

			}

			@Override
			public void setResultCallback(
					ResultCallback<LeaveMatchResult> cb, long time,
					TimeUnit unit) {
				impl.LeaveMatchResult = cb;
			}

			@Override
			public void cancel() {
			}

			@Override
			public boolean isCanceled() {
				return false;
			}

			@Override
			public void addBatchCallback(BatchCallback callback) {
			}
		};
		impl.process();
		return result;
	}

	@Override
	public PendingResult<LeaveMatchResult> leaveMatchDuringTurn(
			RenlavelClient client, String matchId, String pendingParticipantId) {
		// The pending participant id goes in the eighth constructor slot and is sent as
		// pendingparticipantid; a null id is sent as "".
		final TBMLclientImpl impl = new TBMLclientImpl(
				TURNBASED_MP_OPERATION_LEAVEMATCHDURINGTURN, client, null, "", matchId, this,
				null,pendingParticipantId,null);
		final PendingResult<LeaveMatchResult> result = new PendingResult<TurnBasedMultiplayer.LeaveMatchResult>() {

			@Override
			public TurnBasedMultiplayer.LeaveMatchResult await() {
				return impl;
			}

			@Override
			public LeaveMatchResult await(long timeout, TimeUnit unit) {

				return impl;
			}

			@Override
			public void setResultCallback(
					ResultCallback<LeaveMatchResult> cb) {
				impl.LeaveMatchResult = cb;

			}

			@Override
			public void setResultCallback(
					ResultCallback<LeaveMatchResult> cb, long time,
					TimeUnit unit) {
				impl.LeaveMatchResult = cb;
			}

			@Override
			public void cancel() {
			}

			@Override
			public boolean isCanceled() {
				return false;
			}

			@Override
			public void addBatchCallback(BatchCallback callback) {
			}
		};
		impl.process();
		return result;
	}

	@Override
	public PendingResult<CancelMatchResult> cancelMatch(RenlavelClient client,
			String matchId) {
		// cancelmatch is the only operation whose reply is read just for a match id, which
		// getMatchId then returns.
		final TBMLclientImpl impl = new TBMLclientImpl(
				TURNBASED_MP_OPERATION_CANCELMATCH, client, null, "", matchId, this,
				null,null,null);
		final PendingResult<CancelMatchResult> result = new PendingResult<TurnBasedMultiplayer.CancelMatchResult>() {

			@Override
			public TurnBasedMultiplayer.CancelMatchResult await() {
				return impl;
			}

			@Override
			public CancelMatchResult await(long timeout, TimeUnit unit) {

				return impl;
			}

			@Override
			public void setResultCallback(
					ResultCallback<CancelMatchResult> cb) {
				impl.cancelMatchResult = cb;

			}

			@Override
			public void setResultCallback(
					ResultCallback<CancelMatchResult> cb, long time,
					TimeUnit unit) {
				impl.cancelMatchResult = cb;
			}

			@Override
			public void cancel() {
			}

			@Override
			public boolean isCanceled() {
				return false;
			}

			@Override
			public void addBatchCallback(BatchCallback callback) {
			}
		};
		impl.process();
		return result;
	}

	@Override
	public void dismissMatch(RenlavelClient client, String str) {
		// Sends matchid with action dismissmatch; like declineInvitation there is no callback
		// branch, so nothing reports completion.
		TBMLclientImpl impl = new TBMLclientImpl(
				TURNBASED_MP_OPERATION_DISMISSMATCH, client, null, "", str,
				this, null,null,null);
		impl.process();
		
	}

	@Override
	public PendingResult<LoadMatchesResult> loadInboxData(
			RenlavelClient client,int[] turnStatuses) {
		// Built with empty ids; processForInbox then replaces the constructor's payload with one
		// that also asks for invitations, always with sort order 0.
		final TBMLclientImpl impl = new TBMLclientImpl(
				TURNBASED_MP_OPERATION_LOADMATCHBYSTATUS, client, null, "", "", this, null,null,null);
		final PendingResult<LoadMatchesResult> result = new PendingResult<TurnBasedMultiplayer.LoadMatchesResult>() {

			@Override
			public TurnBasedMultiplayer.LoadMatchesResult await() {
				return impl;
			}

			@Override
			public LoadMatchesResult await(long timeout, TimeUnit unit) {
				return impl;
			}

			@Override
			public void setResultCallback(
					ResultCallback<LoadMatchesResult> cb) {
				impl.loadMatchesResult = cb;
			}

			@Override
			public void setResultCallback(
					ResultCallback<LoadMatchesResult> cb, long time,
					TimeUnit unit) {
				impl.loadMatchesResult = cb;
			}

			@Override
			public void cancel() {

			}

			@Override
			public boolean isCanceled() {
				return false;
			}

			@Override
			public void addBatchCallback(BatchCallback callback) {
			}
		};
		impl.processForInbox(turnStatuses,0);
		return result;
	}

	@Override
	public PendingResult<LoadMatchesResult> loadMatchesByStatus(
			RenlavelClient client, int[] turnStatuses) {
		// At construction the turn statuses are not yet known, so the constructor's payload lacks
		// them; process(int[], int) rebuilds and replaces it.
		final TBMLclientImpl impl = new TBMLclientImpl(
				TURNBASED_MP_OPERATION_LOADMATCHBYSTATUS, client, null, "", "",
				this, null,null,null);
		final PendingResult<LoadMatchesResult> result = new PendingResult<TurnBasedMultiplayer.LoadMatchesResult>() {

			@Override
			public TurnBasedMultiplayer.LoadMatchesResult await() {
				return impl;
			}

			@Override
			public LoadMatchesResult await(long timeout, TimeUnit unit) {
				return impl;
			}

			@Override
			public void setResultCallback(
					ResultCallback<LoadMatchesResult> cb) {
				impl.loadMatchesResult = cb;
			}

			@Override
			public void setResultCallback(
					ResultCallback<LoadMatchesResult> cb, long time,
					TimeUnit unit) {
				impl.loadMatchesResult = cb;
			}

			@Override
			public void cancel() {

			}

			@Override
			public boolean isCanceled() {
				return false;
			}

			@Override
			public void addBatchCallback(BatchCallback callback) {
			}
		};
		// Sort order 0 is sent when the caller gives none.
		impl.process(turnStatuses,0);
		return result;
	}

	@Override
	public PendingResult<LoadMatchesResult> loadMatchesByStatus(
			RenlavelClient client, int sortOrder, int[] turnStatuses) {
		final TBMLclientImpl impl = new TBMLclientImpl(
				TURNBASED_MP_OPERATION_LOADMATCHBYSTATUS, client, null, "", "",
				this, null,null,null);
		final PendingResult<LoadMatchesResult> result = new PendingResult<TurnBasedMultiplayer.LoadMatchesResult>() {

			@Override
			public TurnBasedMultiplayer.LoadMatchesResult await() {
				return impl;
			}

			@Override
			public LoadMatchesResult await(long timeout, TimeUnit unit) {
				return impl;
			}

			@Override
			public void setResultCallback(
					ResultCallback<LoadMatchesResult> cb) {
				impl.loadMatchesResult = cb;
			}

			@Override
			public void setResultCallback(
					ResultCallback<LoadMatchesResult> cb, long time,
					TimeUnit unit) {
				impl.loadMatchesResult = cb;
			}

			@Override
			public void cancel() {

			}

			@Override
			public boolean isCanceled() {
				return false;
			}

			@Override
			public void addBatchCallback(BatchCallback callback) {
			}
		};
		// The caller's sort order is sent both as invitationsortorder and, through the shared
		// field, into the rebuilt payload.
		impl.process(turnStatuses,sortOrder);
		return result;
	}

	@Override
	public PendingResult<LoadMatchResult> loadMatch(RenlavelClient client,
			String matchId) {
		// A successful loadmatch reply is parsed into tbmatch and also moves the shared version to
		// the reply's version.
		final TBMLclientImpl impl = new TBMLclientImpl(
				TURNBASED_MP_OPERATION_LOADMATCH, client, null, "", matchId, this,
				null,null,null);
		final PendingResult<LoadMatchResult> result = new PendingResult<TurnBasedMultiplayer.LoadMatchResult>() {

			@Override
			public TurnBasedMultiplayer.LoadMatchResult await() {
				return impl;
			}

			@Override
			public LoadMatchResult await(long timeout, TimeUnit unit) {

				return impl;
			}

			@Override
			public void setResultCallback(
					ResultCallback<LoadMatchResult> cb) {
				impl.loadMatchResult = cb;

			}

			@Override
			public void setResultCallback(
					ResultCallback<LoadMatchResult> cb, long time,
					TimeUnit unit) {
				impl.loadMatchResult = cb;
			}

			@Override
			public void cancel() {
			}

			@Override
			public boolean isCanceled() {
				return false;
			}

			@Override
			public void addBatchCallback(BatchCallback callback) {
			}
		};
		impl.process();
		return result;
	}

	@Override
	public int getMaxMatchDataSize(RenlavelClient client) {

		// A fixed value; the client argument is not consulted.
		return 128000;
	}

	/**
	 * One request object per call builds the payload and also serves as the result: it is returned
	 * as every result type and passed to every callback. The fields renlavelClient, currentGameId,
	 * requestType, serverParams and currentstatus are inherited from the base class. requestType
	 * is set in the constructor and cleared by setStatus, so each object handles a single reply.
	 */
	private static class TBMLclientImpl extends Games.BaseGamesApiMethodImpl<Object> {
		String matchId = "";
		String pendingParticipantId = "";
		/**
		 * URL-safe Base64 of the caller's bytes, or null when none or an empty array were given.
		 */
		String matchData;
		TurnBasedMatchConfig matchConfig;
		/**
		 * Set only by a successful cancelmatch reply; any failed reply resets it to "".
		 */
		String responseMatchId;
		TurnBasedMatch tbmatch;
		LoadMatchesResponse matchesResponse;
		/**
		 * Always this; it is the object handed to every callback.
		 */
		private TBMLclientImpl mInstace;
		/**
		 * Normally only the field matching the PendingResult type returned for the operation gets
		 * set; setResultCallback picks which one to fire from requestType.
		 */
		ResultCallback<TurnBasedMultiplayer.InitiateMatchResult> initiateMatchResult;
		ResultCallback<TurnBasedMultiplayer.UpdateMatchResult> UpdateMatchResult;
		ResultCallback<TurnBasedMultiplayer.LeaveMatchResult> LeaveMatchResult;
		ResultCallback<TurnBasedMultiplayer.CancelMatchResult> cancelMatchResult;
		ResultCallback<TurnBasedMultiplayer.LoadMatchesResult> loadMatchesResult;
		ResultCallback<TurnBasedMultiplayer.LoadMatchResult> loadMatchResult;
		/**
		 * Filled only by process(int[], int) and processForInbox, after the constructor has
		 * already built its payload.
		 */
		int[] matchTurnStatuses;
		int invitationSortOrder;
		/**
		 * Static, so shared by every request object; the constructor's SQLite lookup and
		 * successful match replies in setStatus set it, and a request that sets neither sends the
		 * value left by the previous one.
		 */
		static int currentMatchversion; 
		int operationStatus = 0;
		TurnBasedMultiplayerImpl multiplayerInstance = null;
		/**
		 * A copy of the caller's results; the JSON itself is built from the constructor argument.
		 */
		List<ParticipantResult> participantResult = new ArrayList<ParticipantResult>();
		public TBMLclientImpl(String operation, RenlavelClient client,TurnBasedMatchConfig config,String invitationId, String matchId,
				TurnBasedMultiplayerImpl turnbasedimpl,byte[] bytes,String pendingParticipantId,List<ParticipantResult> resutMembers) {
			try {
				mInstace = this;
				multiplayerInstance = turnbasedimpl;
				renlavelClient = client;
				// If no current game is found, currentGameId keeps its inherited value; setStatus
				// passes it to every parser.
				Game currentGame = Games.GamesMetadata.getCurrentGame(renlavelClient);
				if (currentGame != null) {
					currentGameId = currentGame.getApplicationId();
				}
				matchConfig = config;
				requestType = operation;
				// A fresh map for each request; only the gamespcfcreq key is written in this
				// class.
				serverParams = new HashMap<String, Object>();

				if (this.matchId != null) {
					this.matchId = matchId;
				}
				// Android's Base64 with only URL_SAFE uses - and _ in place of + and / but still
				// pads and breaks long output into lines.
				if(bytes != null && bytes.length > 0){
					matchData = Base64.encodeToString(bytes, Base64.URL_SAFE);
				}
				// A null id leaves the field at "", so taketurn and leavematchduringturn always
				// send a string here.
				if(pendingParticipantId != null){
					this.pendingParticipantId = pendingParticipantId;
				}
				if(resutMembers != null  && resutMembers.size() > 0){
					participantResult.addAll(resutMembers);
				}

				// tbm gathers the operation's own fields; action is always present and version is
				// added after the branches.
				JSONObject tbm = new JSONObject();
				tbm.put("action", requestType);
				if (operation.equals(TURNBASED_MP_OPERATION_CREATEMATCH)) {
					if (matchConfig != null) {
						// A failure while reading invited players is caught here, so the automatch
						// criteria below are still added.
						try {
							String[] invites = matchConfig
									.getInvitedPlayerIds();
							if (invites != null && invites.length > 0) {
								JSONArray invitedArray = new JSONArray();
								for (int i = 0; i < invites.length; i++) {
									invitedArray.put(invites[i]);
								}
								tbm.put("invitedplayerids", invitedArray);
							} 
						} catch (Exception e) {
							e.printStackTrace();
						}

						Bundle autoCriteria = matchConfig.getAutoMatchCriteria();
						// Variant and automatch bounds are sent only when criteria exist; a
						// missing key is sent as 0, so criteria holding only min_automatch_players
						// 2 send max_automatch_players 0 and exclusive_bit_mask 0.
						if (autoCriteria != null && !autoCriteria.isEmpty()) {
							tbm.put("variant", matchConfig.getVariant());

							int valueofMinimumPlayerCount = autoCriteria.getInt(
									"min_automatch_players", 0);
							int valueofMaxPlayerCount = autoCriteria.getInt(
									"max_automatch_players", 0);
							long valueOfExclusiveBitMask = autoCriteria.getLong("exclusive_bit_mask",0L);

							tbm.put("min_automatch_players",valueofMinimumPlayerCount);
							tbm.put("max_automatch_players",valueofMaxPlayerCount);
							tbm.put("exclusive_bit_mask",valueOfExclusiveBitMask);
						}
					}
				}else if (operation
						.equals(TURNBASED_MP_OPERATION_ACCEPTINVITATION)) {
					if (invitationId != null) {
						tbm.put("invitationid", invitationId);
					}
				}else if (operation
						.equals(TURNBASED_MP_OPERATION_DISMISSINVITATION)) {
					if (invitationId != null) {
						tbm.put("invitationid", invitationId);
					}
				}else if (operation
						.equals(TURNBASED_MP_OPERATION_CANCELMATCH)) {
					if (this.matchId != null) {
						tbm.put("matchid", this.matchId);
					}
				} else if (operation.equals(TURNBASED_MP_OPERATION_REMATCH)) {
					if (this.matchId != null) {
						tbm.put("matchid", this.matchId);
					}
				}else if (operation.equals(TURNBASED_MP_OPERATION_DECLINEINVITATION)) {
					if (invitationId != null) {
						tbm.put("invitationid", invitationId);
					}
				}else if (operation.equals(TURNBASED_MP_OPERATION_TAKETURN)) {
					// matchid and matchdata are put unconditionally; org.json removes a key whose
					// value is null, so a null id or absent data drops that key.
					tbm.put("matchid", this.matchId);
					tbm.put("matchdata", matchData);
					tbm.put("pendingparticipantid", this.pendingParticipantId);
					
					// Each result becomes an object with versioncode, participantid, result and
					// placing, kept in list order.
					if(resutMembers != null && resutMembers.size() > 0){
						JSONArray resultParticipants = new JSONArray();
						
						for(int i=0; i< resutMembers.size(); i++){
							JSONObject JOResult = new JSONObject();
							JOResult.put("versioncode", resutMembers.get(i).getVersionCode());
							JOResult.put("participantid", resutMembers.get(i).getParticipantId());
							JOResult.put("result", resutMembers.get(i).getResult());
							JOResult.put("placing", resutMembers.get(i).getPlacing());
							
							resultParticipants.put(JOResult);
						}
					
						tbm.put("participantresults", resultParticipants);
						
					}
				}else if (operation.equals(TURNBASED_MP_OPERATION_FINISHMATCH)) {
					// Same shape as taketurn except that no pendingparticipantid is sent.
					if (this.matchId != null) {
						tbm.put("matchid", this.matchId);
					}
					tbm.put("matchdata", matchData);
					
					if(resutMembers != null && resutMembers.size() > 0){
						JSONArray resultParticipants = new JSONArray();
						
						for(int i=0; i< resutMembers.size(); i++){
							JSONObject JOResult = new JSONObject();
							JOResult.put("versioncode", resutMembers.get(i).getVersionCode());
							JOResult.put("participantid", resutMembers.get(i).getParticipantId());
							JOResult.put("result", resutMembers.get(i).getResult());
							JOResult.put("placing", resutMembers.get(i).getPlacing());
							
							resultParticipants.put(JOResult);
						}
					
						tbm.put("participantresults", resultParticipants);
						
					}
					
				}else if (operation.equals(TURNBASED_MP_OPERATION_LEAVEMATCH)) {
					if (this.matchId != null) {
						tbm.put("matchid", this.matchId);
					}
				}else if (operation.equals(TURNBASED_MP_OPERATION_LEAVEMATCHDURINGTURN)) {
					if (this.matchId != null) {
						tbm.put("matchid", this.matchId);
					}
					tbm.put("pendingparticipantid", this.pendingParticipantId);
				}else if (operation.equals(TURNBASED_MP_OPERATION_DISMISSMATCH)) {
					if (this.matchId != null) {
						tbm.put("matchid", this.matchId);
					}
				}else if (operation.equals(TURNBASED_MP_OPERATION_LOADMATCHBYSTATUS)) {
					// At construction matchTurnStatuses is still null, so only invitationsortorder
					// 0 is added here; the load methods rebuild this payload afterwards.
					if(matchTurnStatuses != null && matchTurnStatuses.length > 0){
						JSONArray jarray = new JSONArray();
						for(int i : matchTurnStatuses){
							jarray.put(i);
						}
						tbm.put("matchturnstatuses", jarray);
					}
					
					tbm.put("invitationsortorder", invitationSortOrder);
				}else if (operation.equals(TURNBASED_MP_OPERATION_LOADMATCH)) {
					if(this.matchId != null){
						tbm.put("matchid", this.matchId);
					}
				}
				
				// The version is looked up in the local SQLite store by match id. Operations
				// without a match id look up "". If the lookup finds nothing for a match id, 0 is
				// sent. Otherwise, or if the lookup throws, the static currentMatchversion keeps
				// whatever the last request or response set.
				try {
					TurnBasedMatch match = VGameUtils.getSqliteInstance().getMatchVersion(this.matchId);
					if(match != null){
						currentMatchversion = match.getVersion();
					} else if (this.matchId != null && this.matchId.length() > 0) {
						currentMatchversion = 0;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				tbm.put("version", currentMatchversion);
				
				try {
					// The request nests as gamespcfcreq, then an object keyed by the game's
					// application id, then tbm; with no current game the middle object stays empty
					// but is still stored.
					JSONObject tbMObject = new JSONObject();
					tbMObject.put("tbm", tbm);
					JSONObject gameObject = new JSONObject();
					
					Game game = Games.GamesMetadata.getCurrentGame(renlavelClient);
					
					if(game != null){
						gameObject.put(game.getApplicationId(), tbMObject);	
					}
					
					serverParams.put("gamespcfcreq", gameObject);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				// Any exception ends construction early and is only printed; serverParams may then
				// be missing or lack gamespcfcreq, while the caller still dispatches the object.
				e.printStackTrace();
			}
		}

		@Override
		public TurnBasedMatch getMatch() {

			// Null until a successful reply to a match-returning operation is parsed; a failed
			// reply sets it back to null.
			if (tbmatch != null) {

				return tbmatch;
			} else {

				return null;
			}
		}

		@Override
		public LoadMatchesResponse getMatches() {
			// Set only by a successful loadmatchesbystatus reply, which covers both
			// loadMatchesByStatus and loadInboxData.
			return matchesResponse;
		}

		@Override
		public String getMatchId() {
			return responseMatchId;
		}

		@Override
		public void setServerparams(HashMap<String, Object> serverParams) {
			this.serverParams = serverParams;
		}

		@Override
		public HashMap<String, Object> getServerparams() {
			return this.serverParams;
		}
		
		/**
		 * Sends the payload the constructor built without changes; every operation except the two
		 * loading-by-status paths uses this.
		 */
		private void process(){
			VGameUtils _instance = VGameUtils.getinstance();
			_instance.doProcess(renlavelClient, this);
		}
		
		/**
		 * Works like process(int[], int) but also adds an invitations object asking for
		 * loadinvitations with the same sort order, so matches and invitations are requested
		 * together.
		 */
		private void processForInbox(int[] turnStatuses, int sortOrder){
			try {
				JSONObject tbmObject = new JSONObject();
				tbmObject.put("action", requestType);
				  
				if (turnStatuses != null && turnStatuses.length > 0) {
					// Arrays.copyOf keeps a private copy, so later changes to the caller's array
					// do not affect this request; null or empty input leaves the field null and
					// sends no matchturnstatuses.
					matchTurnStatuses = new int[turnStatuses.length];
					matchTurnStatuses = Arrays.copyOf(turnStatuses, turnStatuses.length);
				}
				
				invitationSortOrder = sortOrder;

				// Both callers in this class create the request with loadmatchesbystatus, so
				// statuses and sort order are always added on these paths.
				if (requestType.equals(TurnBasedMultiplayerImpl.TURNBASED_MP_OPERATION_LOADMATCHBYSTATUS)) {
					if(matchTurnStatuses != null && matchTurnStatuses.length > 0){
						JSONArray jarray = new JSONArray();
						for(int i : matchTurnStatuses){
							jarray.put(i);
						}
						tbmObject.put("matchturnstatuses", jarray);
					}

					tbmObject.put("invitationsortorder", invitationSortOrder);
				}
				
				if(serverParams != null){
					JSONObject inviteObject = new JSONObject();
					inviteObject.put("action", "loadinvitations");
					inviteObject.put("sortorder", invitationSortOrder);
					// The version is what the constructor's lookup left; that lookup ran with an
					// empty match id, so this is usually the value left by an earlier request.
					tbmObject.put("version", currentMatchversion);
					
					try {
						JSONObject tbMObject = new JSONObject();
						tbMObject.put("tbm", tbmObject);
						tbMObject.put("invitations", inviteObject);
						JSONObject gameObject = new JSONObject();
						
						Game game = Games.GamesMetadata.getCurrentGame(renlavelClient);
						
						if(game != null){
							gameObject.put(game.getApplicationId(), tbMObject);	
						}
						// Replaces the constructor's gamespcfcreq entry, so only this rebuilt
						// payload is sent.
						serverParams.put("gamespcfcreq", gameObject);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				VGameUtils _instance = VGameUtils.getinstance();
				_instance.doProcess(renlavelClient, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Rebuilds the payload with the turn statuses and sort order that were unknown when the
		 * constructor ran, then dispatches through doProcess.
		 */
		private void process(int[] turnStatuses, int sortOrder){
			try {
				JSONObject tbmObject = new JSONObject();
				tbmObject.put("action", requestType);
				  
				if (turnStatuses != null && turnStatuses.length > 0) {
					matchTurnStatuses = new int[turnStatuses.length];
					matchTurnStatuses = Arrays.copyOf(turnStatuses, turnStatuses.length);
				}

				invitationSortOrder = sortOrder;

				if (requestType.equals(TurnBasedMultiplayerImpl.TURNBASED_MP_OPERATION_LOADMATCHBYSTATUS)) {
					if(matchTurnStatuses != null && matchTurnStatuses.length > 0){
						JSONArray jarray = new JSONArray();
						for(int i : matchTurnStatuses){
							jarray.put(i);
						}
						tbmObject.put("matchturnstatuses", jarray);
					}

					tbmObject.put("invitationsortorder", invitationSortOrder);
				}
				
				if(serverParams != null){
					tbmObject.put("version", currentMatchversion);
					
					try {
						JSONObject tbMObject = new JSONObject();
						tbMObject.put("tbm", tbmObject);
						JSONObject gameObject = new JSONObject();
						
						Game game = Games.GamesMetadata.getCurrentGame(renlavelClient);
						
						if(game != null){
							gameObject.put(game.getApplicationId(), tbMObject);	
						}
						// Overwrites the constructor's entry for the same key, discarding its
						// version of this payload.
						serverParams.put("gamespcfcreq", gameObject);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				VGameUtils _instance = VGameUtils.getinstance();
				_instance.doProcess(renlavelClient, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public Status getStatus() {

			return currentstatus;
		}

		@Override
		public void setStatus(Status status, String str) {
			int statuscode = status.getStatusCode();
			statuscode = 4;
			String message = "";
			// Reply handling needs a non-empty body and a pending operation; after one reply
			// requestType is "", so a second call yields status 4 with an empty message and posts
			// no callback.
			if (status != null && str != null
					&& !requestType.equals("") && !str.equalsIgnoreCase("")) {
				if (status.getStatusCode() == 0) {
					try {
							// The reply must look like
							// {"reqQuery":{"status":..,"msg":..,"statuscode":..}}; a missing
							// status or msg throws, the exception is caught, and the result fields
							// keep their earlier values.
							JSONObject mJSONObject = new JSONObject(str)
									.getJSONObject("reqQuery");
							String response = mJSONObject.getString("status").trim();
							message = mJSONObject.getString("msg").trim();
							int STtatusCode = mJSONObject.optInt("statuscode", 0);

							// Success needs status "success" in any case and a statuscode that is
							// 0 or absent; for example status "success" with statuscode 3 takes
							// the failure branch.
							if (response.equalsIgnoreCase("success")
									&& STtatusCode == 0) {
								if (requestType != null
										&& !requestType.equals("")
										&& (requestType
												.equals(TURNBASED_MP_OPERATION_CREATEMATCH)
												|| requestType
														.equals(TURNBASED_MP_OPERATION_REMATCH)
												|| requestType
														.equals(TURNBASED_MP_OPERATION_ACCEPTINVITATION)
												|| requestType
														.equals(TURNBASED_MP_OPERATION_TAKETURN)
												|| requestType
														.equals(TURNBASED_MP_OPERATION_FINISHMATCH)
												|| requestType
														.equals(TURNBASED_MP_OPERATION_LEAVEMATCH)
												|| requestType
														.equals(TURNBASED_MP_OPERATION_LEAVEMATCHDURINGTURN) || requestType
														.equals(TURNBASED_MP_OPERATION_LOADMATCH))) {
									// Match-returning operations also copy the reply's version
									// into the shared currentMatchversion, which later requests
									// send unless their own lookup replaces it.
									tbmatch = VPraserUtils
											.getTurnBasedDetailsfromjson(str,
													currentGameId);
									if(tbmatch != null){
										currentMatchversion = tbmatch.getVersion();
									}
								} else if (requestType != null
										&& !requestType.equals("")
										&& requestType
												.equals(TURNBASED_MP_OPERATION_CANCELMATCH)) {
									responseMatchId = VPraserUtils
											.getMatchId(str,currentGameId);
								} else if (requestType != null
										&& !requestType.equals("")
										&& requestType
												.equals(TURNBASED_MP_OPERATION_LOADMATCHBYSTATUS)) {
									matchesResponse = VPraserUtils
											.getMatchesResponsefromjson(str,currentGameId);
								}
							} else {
								// A failure clears every result field, so the getters never report
								// data from an older reply.
								tbmatch = null;
								responseMatchId = "";
								matchesResponse = null;
							}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// the request itself went through, even if the server reported a failure
					statuscode = 0;
				}
			}
			// The status code is 0 only when the transport status was 0 and the response body was
			// non-empty. Otherwise it is 4. A server-side failure still yields 0, with the result
			// getters left empty and the server's message in the status.
			currentstatus = new Status(statuscode, message);
			 // This call must come before requestType is cleared, because the callback to fire is
			 // chosen from requestType.
			 setResultCallback();
			requestType = "";
		}

		/**
		 * Each branch posts a runnable to the client's looper, so callbacks run on that looper's
		 * thread; with no looper nothing is delivered. Operations without a branch here, such as
		 * declineinvitation, dismissinvitation and dismissmatch, never post.
		 */
		private void setResultCallback() {
			try {
				if (requestType
						.equals(TURNBASED_MP_OPERATION_CREATEMATCH)
						|| requestType
								.equals(TURNBASED_MP_OPERATION_REMATCH)
						|| requestType
								.equals(TURNBASED_MP_OPERATION_ACCEPTINVITATION)) {
					if (renlavelClient.getLooper() != null) {
						Runnable r = new Runnable() {

							@Override
							public void run() {
								// The field is read when the runnable runs, not when it is posted,
								// so a callback set between posting and running is still used.
								if (initiateMatchResult != null	&& mInstace != null) {
									initiateMatchResult
											.onResult(mInstace);
								}
							}
						};

						Handler handler = new Handler(
								renlavelClient.getLooper());
						handler.post(r);
					}

				} else if (requestType
						.equals(TURNBASED_MP_OPERATION_TAKETURN)
						|| requestType
								.equals(TURNBASED_MP_OPERATION_FINISHMATCH)) {

					// taketurn and finishmatch both report through the UpdateMatchResult callback
					// with the parsed match.
					if (renlavelClient.getLooper() != null) {
						Runnable r = new Runnable() {

							@Override
							public void run() {
								if (UpdateMatchResult != null	&& mInstace != null) {
									UpdateMatchResult
											.onResult(mInstace);
								}
							}
						};

						Handler handler = new Handler(
								renlavelClient.getLooper());
						handler.post(r);
					}

				} else if (requestType
						.equals(TURNBASED_MP_OPERATION_LEAVEMATCH)
						|| requestType
								.equals(TURNBASED_MP_OPERATION_LEAVEMATCHDURINGTURN)) {
					// leavematch and leavematchduringturn share the LeaveMatchResult callback.
					if (renlavelClient.getLooper() != null) {
						Runnable r = new Runnable() {

							@Override
							public void run() {
								if (LeaveMatchResult != null	&& mInstace != null) {
									LeaveMatchResult
											.onResult(mInstace);
								}
							}
						};

						Handler handler = new Handler(
								renlavelClient.getLooper());
						handler.post(r);
					}

				}
				else if (requestType
						.equals(TURNBASED_MP_OPERATION_CANCELMATCH)) {
					// Cancel reports through cancelMatchResult; the callback reads the parsed id
					// through getMatchId.
					if (renlavelClient.getLooper() != null) {
						Runnable r = new Runnable() {

							@Override
							public void run() {
								if (cancelMatchResult != null	&& mInstace != null) {
									cancelMatchResult
											.onResult(mInstace);
								}
							}
						};

						Handler handler = new Handler(
								renlavelClient.getLooper());
						handler.post(r);
					}
				}
				else if (requestType
						.equals(TURNBASED_MP_OPERATION_LOADMATCHBYSTATUS)) {
					// Replies for both loadMatchesByStatus and loadInboxData arrive here, since
					// both use loadmatchesbystatus.
					if (renlavelClient.getLooper() != null) {
						Runnable r = new Runnable() {

							@Override
							public void run() {
								if (loadMatchesResult != null	&& mInstace != null) {
									loadMatchesResult
											.onResult(mInstace);
								}
							}
						};

						Handler handler = new Handler(
								renlavelClient.getLooper());
						handler.post(r);
					}
				}
				else if (requestType
						.equals(TURNBASED_MP_OPERATION_LOADMATCH)) {
					// loadmatch alone uses the LoadMatchResult callback.
					if (renlavelClient.getLooper() != null) {
						Runnable r = new Runnable() {

							@Override
							public void run() {
								if (loadMatchResult != null	&& mInstace != null) {
									loadMatchResult
											.onResult(mInstace);
								}
							}
						};

						Handler handler = new Handler(
								renlavelClient.getLooper());
						handler.post(r);
					}
				}
			} catch (Exception e) {
				// Errors while building or posting the runnable are only printed, and requestType
				// is still cleared by setStatus afterwards.
				e.printStackTrace();
			}
		}

	}

}
