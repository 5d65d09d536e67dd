/*
 * Turns JSON answers from the game server into game, player, achievement, leaderboard, room,
 * match, invitation, snapshot, tournament, feed and challenge entities. It also builds JSON bodies
 * for uploading scores, achievements and snapshots. Most readers descend from gamespcfcreq through
 * a game-id key to one section. Parsing changes static state: getGameEntity and the achievement
 * and leaderboard readers cache version strings, which updateAllVersions writes to the SQLite
 * store, and pList maps player ids to players so score, feed, profile and challenge code can
 * attach them, so the players array must be loaded first. Failures are printed and yield null or
 * partial results.
 */
package com.renlavel.android.gms.common.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;

import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.VServerConfig;
import com.renlavel.android.gms.games.Game;
import com.renlavel.android.gms.games.GameBuffer;
import com.renlavel.android.gms.games.GameEntity;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.Player;
import com.renlavel.android.gms.games.PlayerBuffer;
import com.renlavel.android.gms.games.PlayerEntity;
import com.renlavel.android.gms.games.PlayerSocialInfo;
import com.renlavel.android.gms.games.achievement.Achievement;
import com.renlavel.android.gms.games.achievement.AchievementBuffer;
import com.renlavel.android.gms.games.achievement.AchievementEntity;
import com.renlavel.android.gms.games.challenges.Challenge;
import com.renlavel.android.gms.games.challenges.ChallengeBuffer;
import com.renlavel.android.gms.games.challenges.ChallengeEntity;
import com.renlavel.android.gms.games.leaderboard.Leaderboard;
import com.renlavel.android.gms.games.leaderboard.LeaderboardBuffer;
import com.renlavel.android.gms.games.leaderboard.LeaderboardEntity;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScore;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScoreEntity;
import com.renlavel.android.gms.games.leaderboard.ScoreSubmissionData;
import com.renlavel.android.gms.games.multiplayer.Invitation;
import com.renlavel.android.gms.games.multiplayer.InvitationBuffer;
import com.renlavel.android.gms.games.multiplayer.InvitationEntity;
import com.renlavel.android.gms.games.multiplayer.ParticipantEntity;
import com.renlavel.android.gms.games.multiplayer.ParticipantResult;
import com.renlavel.android.gms.games.multiplayer.realtime.RoomEntity;
import com.renlavel.android.gms.games.multiplayer.turnbased.LoadMatchesResponse;
import com.renlavel.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.renlavel.android.gms.games.multiplayer.turnbased.TurnBasedMatchBuffer;
import com.renlavel.android.gms.games.multiplayer.turnbased.TurnBasedMatchEntity;
import com.renlavel.android.gms.games.snapshot.Snapshot;
import com.renlavel.android.gms.games.snapshot.SnapshotContents;
import com.renlavel.android.gms.games.snapshot.SnapshotContentsEntity;
import com.renlavel.android.gms.games.snapshot.SnapshotEntity;
import com.renlavel.android.gms.games.snapshot.SnapshotMetadata;
import com.renlavel.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.renlavel.android.gms.games.snapshot.SnapshotMetadataEntity;
import com.renlavel.android.gms.games.tournament.Reward;
import com.renlavel.android.gms.games.tournament.RewardEntity;
import com.renlavel.android.gms.games.tournament.Tournament;
import com.renlavel.android.gms.games.tournament.TournamentBuffer;
import com.renlavel.android.gms.games.tournament.TournamentEntity;
import com.renlavel.android.gms.games.tournament.TournamentScore;
import com.renlavel.android.gms.games.tournament.TournamentScoreBuffer;
import com.renlavel.android.gms.games.tournament.TournamentScoreEntity;
import com.renlavel.android.gms.games.ui.activities.SocialPlatforms;
import com.renlavel.android.gms.games.ui.adapters.ProfileDetails;
import com.renlavel.android.gms.social.feed.Feed;
import com.renlavel.android.gms.social.feed.FeedBuffer;
import com.renlavel.android.gms.social.feed.FeedEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so all callers share the cached versions, the social platform list and
 * pList. Only getParticipantFrom, getSConfigfromjson and getRealtimeRoom are synchronized, and
 * they lock the class object, not the shared maps or strings.
 */
public class VPraserUtils {

	// HOST [START]
	public static final String TAG_HOST = "ip";
	/**
	 * Keys of the room's server object, read by getSConfigfromjson into the VServerConfig host,
	 * port and client id; optString turns a missing one into an empty string.
	 */
	public static final String TAG_PORT = "port";
	public static final String TAG_CLIENT_ID = "clientid";
	// HOST [END]

	// LOCATIONS[START]
	public static final String TAG_LOCATION = "loc";
	// LOCATIONS[END]

	public static final String TAG_SEREVR = "server";
	/**
	 * Top-level reqQuery object. Many readers call getString on its status only to require it, so
	 * a response without reqQuery.status yields nothing from them. getAchfromjson, the two score
	 * readers and the feed readers also demand the value success, compared ignoring case.
	 */
	public static final String TAG_REQQUERY = "reqQuery";
	public static final String TAG_STATUS = "status";

	/**
	 * Read only by getAchievementEntity, which requires it on every achievement even though the
	 * value is discarded.
	 */
	public static final String TAG_PLAYERID = "playerID";

	/**
	 * Top-level object whose keys are game ids. Each value holds that game's sections, such as
	 * game, achievements, leaderboards, rtm, rtme, tbm, invitations, feed, tournament and
	 * challenges, and most readers go through gamespcfcreq.<gameId> before reading one of them.
	 */
	public static final String TAG_GAMESPEC_REQ = "gamespcfcreq";

	/**
	 * Connection settings text in the room's server object, read with optString and an empty
	 * default.
	 */
	public static final String TAG_CNE = "cne";

	public static final String TAG_ROOM = "room";

	/**
	 * Room keys read by getRealtimeRoom. Strict getters read roomstatus, variant,
	 * creationtimestamp, roomid and roomdesc, so each is required, while automatchwaitseconds
	 * falls back to 0 and creatorid to an empty string.
	 */
	public static final String TAG_ROOMSTATUS = "roomstatus";
	public static final String TAG_AUTOMATCHWAITSECONDS = "automatchwaitseconds";
	public static final String TAG_CREATORID = "creatorid";
	public static final String TAG_VARIANT = "variant";
	public static final String TAG_CREATIONTIMESTAMP = "creationtimestamp";
	public static final String TAG_ROOMID = "roomid";
	public static final String TAG_ROOMDESC = "roomdesc";

	/**
	 * Participant keys read by getParticipantFrom with opt getters, so a missing status, result or
	 * placing becomes 0 and a missing isconnected becomes false; the same object also carries the
	 * participant's player fields.
	 */
	public static final String TAG_PARTICIPANTS = "participants";
	public static final String TAG_PARTICIPANTID = "participantid";
	public static final String TAG_PARTICIPAN_RESULT = "result";
	public static final String TAG_PARTICIPAN_PLACING = "placing";
	/**
	 * Shares the text status with TAG_STATUS but is read from participant objects, not from
	 * reqQuery.
	 */
	public static final String TAG_PARTICIPAN_STATUS = "status";
	public static final String TAG_IS_PARTICIPAN_CONNECTED = "isconnected";

	/**
	 * Keys of the room's automatchcriteria object. The same strings serve as Bundle keys in the
	 * room and turn-based match criteria bundles, so readers of those bundles look values up by
	 * these names.
	 */
	public static final String TAG_AUTOMATCHCRITERIA = "automatchcriteria";
	public static final String TAG_MIN_AUTOMATCH_PLAYERS = "min_automatch_players";
	public static final String TAG_MAX_AUTOMATCH_PLAYERS = "max_automatch_players";
	public static final String TAG_EXCLUSIVE_BIT_MASK = "exclusive_bit_mask";

	public static final String TAG_WAIT_TIME = "waittime";

	/**
	 * Alternative sections of a game entry that hold a realtime room; getSConfigfromjson and
	 * getRealtimeRoom pick rtme when their isRTMe flag is true and rtm otherwise.
	 */
	public static final String TAG_REAL_TIME_ROOM = "rtm";
	public static final String TAG_REAL_TIME_ROOME = "rtme";

	// ACHEIVEMENTS REQUEST[START]
	public static final String TAG_ACHIEVEMENTS = "achievements";
	/**
	 * Key of the array inside the achievements section; the same text names the data arrays of
	 * leaderboards, snapshots, feeds and challenges.
	 */
	public static final String TAG_ACHIEVEMENTS_OBJ_DATA = "data";
	/**
	 * Last achievements version text seen by getAchbufferfromjson; updateAllVersions sends it to
	 * the store as achievementsversion and leaves it out while it is empty.
	 */
	private static String achver = "";
	public static final String TAG_ACHVERSION = "achver";
	/**
	 * Achievement keys. getAchievementEntity reads every one of them with a strict getter, so an
	 * entry missing any of them is dropped.
	 */
	public static final String TAG_ACHTS = "achTS";
	public static final String TAG_ACHDESC = "achDesc";
	public static final String TAG_ACHSTATE = "achState";
	public static final String TAG_ACHID = "achID";
	public static final String TAG_ACHTOTALSTEPS = "achTotalSteps";
	public static final String TAG_ACHUNLOCKIMG = "achUnlockImg";
	public static final String TAG_ACHREVEALIMG = "achRevealImg";
	public static final String TAG_ACHNAME = "achName";
	public static final String TAG_ACHXP = "achXP";
	public static final String TAG_ACHTYPE = "achType";
	public static final String TAG_ACHCURRSTEPS = "achCurrSteps";
	// ACHEIVEMENTS REQUEST[END]

	// LEADERBOARD REQUEST[START]
	public static final String TAG_LEADERBOARD = "leaderboards";
	/**
	 * This and TAG_LEADERBOARD_VERSION hold the same text, leaderver; getbufferfromJsonObject
	 * reads the key under both names.
	 */
	public static final String TAG_LEADERBOARD_VER = "leaderver";
	/**
	 * Last leaderboard version text, set by getbufferfromJsonObject and written by
	 * updateAllVersions as leaderboardsver when not empty.
	 */
	private static String leaderVer = "";
	public static final String TAG_LEADERBOARD_VERSION = "leaderver";
	// LEADERBOARD REQUEST[END]

	// GAME[START]
	public static final String TAG_GAME_OBJ = "game";
	public static final String TAG_GAME_VERSIONs = "gamever";
	/**
	 * Version text of the last game object parsed by getGameEntity; it is written to the store as
	 * gamesversion and also parsed into the entity's version number.
	 */
	private static String gamesVer = "";

	public static final String TAG_GAME_ID = "id";
	/**
	 * Id of the last game object parsed by getGameEntity. Every such parse overwrites it,
	 * including games nested in invitations, matches, snapshots and feeds, and updateAllVersions
	 * prefers it over the id it is given.
	 */
	private static String gameid = "";

	public static final String TAG_GAME_NAME = "name";
	public static final String TAG_GAME_PRIMARY_CATEG = "pricat";
	public static final String TAG_GAME_SECONDARY_CATEG = "seccat";
	public static final String TAG_GAME_DESC = "desc";
	public static final String TAG_GAME_DEV_NAME = "devname";
	public static final String TAG_GAME_ICON = "icon";
	public static final String TAG_GAME_FEATURED_IMG = "featuredimg";
	public static final String TAG_GAME_HIRES_IMAGE = "hiresimage";
	/**
	 * Achievement and leaderboard counts; getGameEntity uses -1 when the key is absent or not a
	 * number.
	 */
	public static final String TAG_GAME_ACEH_COUNT = "achcont";
	public static final String TAG_GAME_LEADERBOARD_COUNT = "leadercount";
	public static final String TAG_GAME_IS_RTM = "isrtm";

	public static final String TAG_GAME_IS_SNAPSHOT = "issnap";

	public static final String TAG_GAME_IS_TURNBASED = "istbm";

	public static final String TAG_GAME_THEME_COL = "tcol";
	public static final String TAG_GAME_IS_GAMEPADSUPPORT = "isgamepad";

	public static final String TAG_GAME_SHARE_URL = "shareurl";

	// GAME[END]

	// SOCIAL PLATFORMS [START]
	public static ArrayList<SocialPlatforms> socialPatforms = new ArrayList<SocialPlatforms>();
	// SOCIAL PLATFORMS [END]

	// PLAYERS[START]
	public static final String TAG_PLAYERS_OBJ = "players";
	/**
	 * Keys of a player object in the top-level players array and in profiles;
	 * getPlayerbufferfromjson loads that array into pList so ids elsewhere in the response resolve
	 * to players.
	 */
	public static final String TAG_PLAYERS_ID = "id";
	public static final String TAG_PLAYERS_BNR_IMG = "bannerimgland";
	public static final String TAG_PLAYERS_PTR_IMG = "bannerimgport";
	public static final String TAG_PLAYERS_NAME = "name";
	public static final String TAG_PLAYERS_ICON = "profileicon";
	public static final String TAG_PLAYERS_PROFILE_IMG = "profilehiresimg";
	public static final String TAG_PLAYERS_LAST_PLAYED_TS = "lastplayedwts";
	public static final String TAG_PLAYERS_LEVEL = "level";
	public static final String TAG_PLAYERS_TITLE = "title";

	/**
	 * Array of profiles read by saveMultipleProfiles to replace the stored player details.
	 */
	private static String TAG_MULTIPLE_PROFILES = "mprofiles";
	// PLAYERS[END]

	// PROFILE
	public static final String TAG_PROFILE_OBJ = "profile";
	/**
	 * Top-level profile object of the connected player, read by the store routine, the achievement
	 * reader and the profile parsers.
	 */
	public static final String TAG_PROFILEID = "id";

	// REAL TIME MATCH[START]
	public static final String TAG_MSGTYPE = "msgtype";
	public static final String TAG_DATA = "data";
	// REAL TIME MATCH[END]

	// LEADERBOARD SUBMIT SCORE [START]
	public static final String TAG_SUBMITSCORE_LEADER_ID = "id";

	public static final String TAG_SUBMITSCORE_RAWSCORE = "rawscore";
	public static final String TAG_SUBMITSCORE_SCORETAG = "scoretag";

	public static final String TAG_SUBMITSCORE_NEWBEST = "newbest";
	public static final String TAG_SUBMITSCORE_FORMATSCORE = "formatscore";
	public static final String TAG_SUBMITSCORE_PLAYER_ID = "playerid";

	// LEADERBOARD SUBMIT SCORE [END]

	// LEADERBOARD LEADERDATA [START]
	public static final String TAG_LEADERBOARD_LEADERDATA_OBJ = "leaderdata";
	/**
	 * Keys of a leaderboard's leaderdata object and its data rows; the row keys are reused for
	 * tournament score rows under tournamentdata.
	 */
	public static final String TAG_LEADERBOARD_LEADERDATA_COLL = "coll";
	public static final String TAG_LEADERBOARD_LEADERDATA_ID = "id";
	public static final String TAG_LEADERBOARD_LEADERDATA_TIMESPAN = "timespan";

	public static final String TAG_LEADERBOARD_LEADERDATA_DATA_OBJ = "data";
	public static final String TAG_LEADERBOARD_LEADERDATA_DATA_PLAYERID = "playerid";
	public static final String TAG_LEADERBOARD_LEADERDATA_DATA_RANK = "rank";
	public static final String TAG_LEADERBOARD_LEADERDATA_DATA_SCORE = "score";
	public static final String TAG_LEADERBOARD_LEADERDATA_DATA_TIMESTAMP = "scorets";
	// LEADERBOARD LEADERDATA [END]

	// LEADERBOARD META[START]
	public static final String TAG_LEADERBOARD_META_OBJ_DAT = "leadermeta";
	/**
	 * Keys of a leaderboard's leadermeta object. getbufferfromJsonObject requires all six, and an
	 * entry missing one is skipped.
	 */
	public static final String TAG_LEADERBOARD_NAME = "name";
	public static final String TAG_LEADERBOARD_ICON = "icon";
	public static final String TAG_LEADERBOARD_ID = "id";
	public static final String TAG_LEADERBOARD_SCORE_ORDER = "scoreorder";
	public static final String TAG_LEADERBOARD_COLL_TYPE = "colltype";
	public static final String TAG_LEADERBOARD_TIMESPAN_TYPE = "timespantype";

	// LEADERBOARD META[END]

	// START- TOURNAMENT RELATED //
	public static final String TAG_TOURNAMENTS = "tournament";
	/**
	 * Tournament keys. The tournament section is keyed by tournament id, and its entries hold
	 * tournamentmeta, tournamentdata and claimreward; the reward and claim keys describe a
	 * RewardEntity.
	 */
	public static final String TAG_TOURNAMENT_VERSION = "tournamentver";
	public static final String TAG_TOURNAMENT_DATA = "tournamentdata";
	public static final String TAG_TOURNAMENT_REWARD = "reward";
	public static final String TAG_TOURNAMENT_ID = "id";
	public static final String TAG_TOURNAMENT_META = "tournamentmeta";
	public static final String TAG_TOURNAMENT_CLAIMED = "claimed";
	public static final String TAG_TOURNAMENT_CLAIM_TYPE = "type";
	public static final String TAG_TOURNAMENT_CLAIM_VALUE = "value";
	public static final String TAG_TOURNAMENT_CLAIM_TEXT = "text";

	// END- TOURNAMENT RELATED //

	// START - CHALLENGES
	public static String TAG_CHALLENGES = "challenges";
	/**
	 * Challenge keys read by getChallengeData through opt getters with defaults; they are not
	 * final, so other code can reassign them at run time.
	 */
	public static String TAG_CHALLENGE_ID = "challengeid";
	public static String TAG_CHALLENGE_LEADERBOARD_ID = "leaderboardid";

	public static String TAG_CHALLENGER_ID = "challenger_id";
	public static String TAG_CHALLENGER_NAME = "challenger_name";
	public static String TAG_CHALLENGER_IMG = "challenger_img";

	public static String TAG_ACCEPTER_ID = "acceptor_id";
	public static String TAG_ACCEPTER_NAME = "acceptor_name";
	public static String TAG_ACCEPTER_IMG = "acceptor_img";

	public static String TAG_CHALLENGE_STATE = "challengestate";
	public static String TAG_CHALLENGE_SCORE = "challengerscore";
	public static String TAG_ACCEPTER_SCORE = "acceptorscore";
	public static String TAG_DEVELOPER_TXT = "developertext";
	public static String TAG_TIMESTAMP = "timestamp";
	public static String TAG__CHA_GAME_NAME = "gamename";
	public static String TAG__CHA_GAME_ID = "gameid";
	public static String TAG__CHA_GAME_ICON = "gameiconurl";

	public static String TAG_CHA_WINNER = "winner";
	public static String TAG_CHALLENGE_TYPE = "challengetype";

	// END - CHALLENGES

	// START - SNAPSHOT
	private static String TAG_SNAP_OBJ = "snapshots";
	/**
	 * Snapshot keys. snapshots.data is an array whose entries hold snapshotmetadata and, for a
	 * full load, snapshotcontent.
	 */
	private static String TAG_SNAP_DATA_OBJ = "data";
	private static String TAG_SNAP_METADATA_OBJ = "snapshotmetadata";
	private static String TAG_SNAP_CONTENT_OBJ = "snapshotcontent";

	private static String TAG_SNAP_ID = "snapshotid";
	private static String TAG_SNAP_COVER_IMG = "snapshotcoverimgurl";
	/**
	 * Aspect ratio key, read as text and parsed to a float.
	 */
	private static String TAG_SNAP_ASPECT_RATIO = "imgaspectration";
	private static String TAG_SNAP_UNIQUE_NAME = "uniquename";
	private static String TAG_SNAP_TITLE = "title";
	private static String TAG_SNAP_DESC = "desc";
	private static String TAG_SNAP_PLAYED_TIME = "lastplayedtime";
	private static String TAG_SNAP_MODIFIED_TS = "lastmodifiedts";
	private static String TAG_SNAP_PROGRESS_VAL = "progressval";
	private static String TAG_SNAP_CHANGE_PENDING = "haschangepending";
	private static String TAG_SNAP_DEVICE_NAME = "devicename";

	private static String TAG_SNAP_CONTENT = "content";
	private static String TAG_SNAP_GAME_OBJ = "game";
	private static String TAG_SNAP_PLAYER_OBJ = "player";

	// END - SNAPSHOT

	// TURN BASED MATCH REQUEST[START]
	private static String TAG_TNB_OBJ = "tbm";
	/**
	 * Turn-based match keys. getTurnbasedMatch reads the numeric and boolean ones as text and
	 * parses them, so both JSON numbers and numeric strings are accepted.
	 */
	private static String TAG_TNB_VER = "version";
	private static String TAG_TNB_GAME = "game";
	private static String TAG_TNB_MATCHID = "matchid";
	private static String TAG_TNB_CREATORID = "creatorid";
	private static String TAG_TNB_CREATION_TS = "creationts";
	private static String TAG_TNB_STATUS = "status";
	private static String TAG_TNB_TURN_STATUS = "turnstatus";
	private static String TAG_TNB_DESC = "desc";
	private static String TAG_TNB_VARIANT = "variant";
	private static String TAG_TNB_LAST_UPDATERID = "lastupdaterid";
	private static String TAG_TNB_LAST_UPDATED_TS = "lastupdatedts";
	private static String TAG_TNB_PEND_PART_ID = "pendingparticipantid";
	private static String TAG_TNB_CURR_MCH_DATA = "currmatchdata";
	private static String TAG_TNB_PARTICIPANTS = "participants";

	private static String TAG_TNB_CAN_REMCH = "canrematch";
	private static String TAG_TNB_REMCHID = "rematchid";
	private static String TAG_TNB_PREV_MCH_DATA = "prevmatchdata";
	private static String TAG_TNB_MATCH_NO = "matchnumber";

	private static String TAG_TNB_MIN_AUTO_PLAYERS = "minautomatchplayers";
	private static String TAG_TNB_MAX_AUTO_PLAYERS = "maxautomatchplayers";
	public static final String TAG_TNB_EXCLUSIVE_BIT_MASK = "exclusivebitmask";
	private static String TAG_TNB_AVIL_AUTO_SLOTS = "availautomatchslots";
	private static String TAG_TNB_DESC_PARTICIPANTID = "descparticipantid";
	private static String TAG_TNB_IS_LOCAL_MODIFY = "islocalmodified";

	// TURN BASED MATCH REQUEST[END]

	// INVITATIONS [START]

	private static String TAG_INV_OBJ = "invitations";
	/**
	 * Invitation keys; each invitation object embeds a game object and an inviting participant
	 * object.
	 */
	private static String TAG_INV_ID = "invitationid";
	private static String TAG_INV_CREATION_TS = "creationtimestamp";
	private static String TAG_INV_TYPE = "invitationtype";
	private static String TAG_INV_AVAIL_AUTO_SLOTS = "availableautomatchslots";
	private static String TAG_INV_VARIANT = "variant";
	private static String TAG_INV_GAME_OBJ = "game";
	private static String TAG_INV_PARTICIPANT_OBJ = "participant";

	// INVITATIONS [END]

	// START- FEED RELATED//
	private static String TAG_FEED = "feed";
	/**
	 * Feed keys. A game entry's feed.data array holds entries whose pp and sp keys name players
	 * from the top-level players array.
	 */
	private static String TAG_FEED_DATA = "data";

	private static String TAG_FEED_PP = "pp";// primary player
	private static String TAG_FEED_TS = "ts"; // timestamp
	private static String TAG_FEED_TYPE = "type";
	private static String TAG_FEED_GAMEID = "gameid";
	private static String TAG_FEED_SP = "sp";
	private static String TAG_FEED_IMAGE1 = "image1";
	private static String TAG_FEED_BG_IMG = "bgUrl";
	private static String TAG_FEED_TEXT1 = "text1";
	private static String TAG_FEED_VIDEO1 = "video1";
	private static String TAG_FEED_SUBTYPE = "subtype";
	private static String TAG_FEED_SUBTYPE_VAL = "subtypeval";
	private static String TAG_FEED_SCORE = "score";

	// END- FEED RELATED//

	static HashMap<String, Player> pList = new HashMap<String, Player>();

	/**
	 * Stores everything the response carries through commonFunToStoreAllData, which catches its
	 * own errors, so the handler here is a second net.
	 */
	public static void parseInitialResponse(String response, String gamerid) {

		try {

			commonFunToStoreAllData(response, gamerid);

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	/**
	 * Sends the cached versions for one game to the store. Example: with gameid empty, the
	 * argument g1, leaderVer 3 and achver empty, the map is {gameId=g1, leaderboardsver=3}.
	 * Nothing is written when neither gameid nor the argument supplies an id.
	 */
	private static void updateAllVersions(String gameIDD) {
		try {

			HashMap<String, String> gameVersionMap = new HashMap<String, String>();
			// The cached id from the last parsed game wins over the argument.
			if (gameid != null && !gameid.equalsIgnoreCase("")) {
				gameVersionMap.put("gameId", gameid);
			} else {
				if (gameIDD != null) {
					gameVersionMap.put("gameId", gameIDD);
				}
			}
			if (leaderVer != null && !leaderVer.equalsIgnoreCase(""))
				gameVersionMap.put("leaderboardsver", leaderVer);
			if (achver != null && !achver.equalsIgnoreCase(""))
				gameVersionMap.put("achievementsversion", achver);
			if (gamesVer != null && !gamesVer.equalsIgnoreCase(""))
				gameVersionMap.put("gamesversion", gamesVer);

			if (gameVersionMap.size() > 0) {
				if (gameVersionMap.containsKey("gameId"))
					VGameUtils.getSqliteInstance().updateVersions(gameVersionMap);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records the profile's player as the connected player of the given game in the store and
	 * returns that player's id. It returns an empty string without touching the store when the
	 * response has no profile, and an empty string on any exception.
	 */
	public static String updateGameData(String gamerId, String response) {

		Player player = null;
		try {

			JSONObject obj = null, profile = null;
			obj = new JSONObject(response);

			if (obj.has("profile")) {
				profile = obj.getJSONObject("profile");
			} else {
				return "";
			}
			// getcurrentPlayerbuffer yields a one-player buffer, so the first element is the
			// profile player.
			PlayerBuffer currentPlayerList = getcurrentPlayerbuffer(profile);

			if ((currentPlayerList != null)) {
				Iterator<Player> iterator = currentPlayerList.iterator();
				if (iterator.hasNext()) {
					player = iterator.next();
				}
			}

			HashMap<String, String> gameMap = new HashMap<String, String>();
			gameMap.put("gameId", gamerId);
			gameMap.put("connectedPlayer", player.getPlayerId());
			VGameUtils.getSqliteInstance().updateGameData(gameMap);

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return player.getPlayerId();
	}

	/**
	 * Stores all data first and ignores a failure there, then requires reqQuery.status and a
	 * profile. It returns a one-player buffer, or null when either is missing or the text is not
	 * JSON.
	 */
	public static PlayerBuffer getcurrentPlayerfromjson(String response,
			String gamerId) {

		PlayerBuffer currentPlayerList = null;

		try {

			try {
				commonFunToStoreAllData(response, gamerId);

			} catch (Exception e) {

				e.printStackTrace();
			}

			JSONObject obj = null, profile = null;
			obj = new JSONObject(response);
			// the request status is required
			obj.getJSONObject(TAG_REQQUERY).getString(TAG_STATUS);
			profile = obj.getJSONObject("profile");
			currentPlayerList = getcurrentPlayerbuffer(profile);
			return currentPlayerList;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Builds a one-player buffer from a profile object with every string defaulting to empty. The
	 * gamertag comes from username, unlike getPlayerFromjson, which reuses the name.
	 */
	public static PlayerBuffer getcurrentPlayerbuffer(JSONObject profile) {

		PlayerBuffer currentPlayerList = null;
		PlayerEntity player = null;

		try {

			ArrayList<Player> profileList = new ArrayList<Player>();

			int status = 1;

			String playerId = profile.optString(TAG_PLAYERS_ID, "");
			String bannerImgLand = profile.optString(TAG_PLAYERS_BNR_IMG, "");
			String bannerImgPort = profile.optString(TAG_PLAYERS_PTR_IMG, "");
			String name = profile.optString(TAG_PLAYERS_NAME, "");
			String icon = profile.optString(TAG_PLAYERS_ICON, "");
			String profileimg = profile.optString(TAG_PLAYERS_PROFILE_IMG, "");
			String location = profile.optString(TAG_LOCATION, "");
			String title = profile.optString(TAG_PLAYERS_TITLE, "");
			String gamertag = profile.optString("username", "");
			String email = profile.optString("email", "");
			String phnumber = profile.optString("phno", "");
			// The profile carries no last-played time, so the current clock is used; the following
			// timestamp argument is 0.
			long lastPlayedWith_timestamp = System.currentTimeMillis();

			player = new PlayerEntity(status, playerId, name, icon, profileimg,
					lastPlayedWith_timestamp, 0L, title, gamertag, null,
					bannerImgLand, bannerImgPort, email, phnumber, location);
			profileList.add(player);
			currentPlayerList = new PlayerBuffer(profileList);

			return currentPlayerList;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns a one-game buffer from gamespcfcreq.<gameId>.game after storing the whole response.
	 * It returns null when the status is missing, gameId is empty or the game section is absent.
	 */
	public static GameBuffer getGamedatafromjson(String response, String gameId) {
		GameBuffer gameList = null;

		try {

			try {
				commonFunToStoreAllData(response, gameId);

			} catch (Exception e) {
				e.printStackTrace();
			}

			JSONObject obj = null, gamesObj = null;
			obj = new JSONObject(response);
			// the request status is required
			obj.getJSONObject(TAG_REQQUERY).getString(TAG_STATUS);
			if (obj.has(TAG_GAMESPEC_REQ)) {
				gamesObj = obj.getJSONObject(TAG_GAMESPEC_REQ);
			}
			if (gamesObj != null && gameId != null
					&& !gameId.equalsIgnoreCase("")) {
				if (gamesObj.has(gameId)) {
					JSONObject obj1 = gamesObj.getJSONObject(gameId);
					if (obj1.has(TAG_GAME_OBJ)) {
						JSONObject gameObj = obj1.getJSONObject(TAG_GAME_OBJ);
						gameList = getGamebuffer(gameObj);
					}
				}

			}

			return gameList;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Wraps getGameEntity's result in a one-element buffer, or returns null when the entity could
	 * not be built.
	 */
	public static GameBuffer getGamebuffer(JSONObject gameObj) {

		GameBuffer gameDataList = null;
		try {

			ArrayList<Game> gamedataList = new ArrayList<Game>();
			GameEntity gameEntity = getGameEntity(gameObj);

			if (gameEntity != null) {

				gamedataList.add(gameEntity);
				gameDataList = new GameBuffer(gamedataList);
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
		return gameDataList;

	}

	/**
	 * Builds a GameEntity from a game object. The version and id go into the shared statics before
	 * anything else, so they stay changed even when a later step fails and null is returned.
	 */
	public static GameEntity getGameEntity(JSONObject gameObj) {

		GameEntity gameEntity = null;

		try {

			gamesVer = gameObj.optString(TAG_GAME_VERSIONs, "");
			gameid = gameObj.optString(TAG_GAME_ID, "");
			String gameUniqueID = gameid;
			String name = gameObj.optString(TAG_GAME_NAME, "");

			String primaryCategory = gameObj.optString(TAG_GAME_PRIMARY_CATEG,
					"");
			String secondaryCategory = gameObj.optString(
					TAG_GAME_SECONDARY_CATEG, "");
			String description = gameObj.optString(TAG_GAME_DESC, "");

			String developerName = gameObj.optString(TAG_GAME_DEV_NAME, "");

			String game_icon_image_uri = gameObj.optString(TAG_GAME_ICON, "");
			String featured_image_uri = gameObj.optString(
					TAG_GAME_FEATURED_IMG, "");
			String gamehiresuri = gameObj.optString(TAG_GAME_HIRES_IMAGE, "");

			// Example: achcont 12 gives 12, and a missing key gives -1.
			int achievement_count = gameObj.optInt(TAG_GAME_ACEH_COUNT, -1);
			int leaderboard_count = gameObj.optInt(
					TAG_GAME_LEADERBOARD_COUNT, -1);
			boolean isRealTimeEnabled = gameObj.optBoolean(TAG_GAME_IS_RTM, false);
			boolean isTurnBasedEnabled = false;
			try {
				isTurnBasedEnabled = gameObj.optBoolean(TAG_GAME_IS_TURNBASED,
						false);
			} catch (Exception e) {

				e.printStackTrace();
			}
			boolean isSnapShotEnabled = gameObj.optBoolean(
					TAG_GAME_IS_SNAPSHOT, false);
			// gamepad support is always reported as enabled
			boolean isGamepadSupportEnabled = true;
			String themeColor = gameObj.optString(TAG_GAME_THEME_COL, "");

			// Version number from the version text: gamever 7 gives 7, while an empty or
			// non-numeric value throws and falls back to 0.
			int verCode;
			try {
				verCode = Integer.parseInt(gamesVer);
			} catch (Exception e) {
				e.printStackTrace();
				verCode = 0;
			}

			String shareURL = gameObj.optString(TAG_GAME_SHARE_URL, "");
			// The answer names no connected player: keep the one cached for this game.
			Game cachedGame = VGameUtils.getSqliteInstance() != null ? VGameUtils.getSqliteInstance().getGameDetails(gameUniqueID) : null;
			String connectedPlayer = cachedGame != null ? cachedGame.getConnectedPlayer() : "";

			gameEntity = new GameEntity(verCode, gameUniqueID, name,
					primaryCategory, secondaryCategory, description,
					developerName, game_icon_image_uri, gamehiresuri,
					featured_image_uri, achievement_count, leaderboard_count,
					isRealTimeEnabled, isTurnBasedEnabled, isSnapShotEnabled,
					isGamepadSupportEnabled, themeColor, connectedPlayer,
					shareURL);

		} catch (Exception e) {
			gameEntity = null;
			e.printStackTrace();
		}

		return gameEntity;
	}

	/**
	 * Builds a ParticipantEntity whose player is read from the same object, so participant keys
	 * and player keys sit side by side; it returns null for null input or on failure.
	 */
	public static synchronized ParticipantEntity getParticipantFrom(
			JSONObject participantObj) {
		ParticipantEntity mParticipant = null;
		if (participantObj == null) {
			return mParticipant;
		}
		try {

			String mParticipantId = participantObj
					.optString(TAG_PARTICIPANTID);
			int mStatus = participantObj.optInt(TAG_PARTICIPAN_STATUS);
			boolean mConnectedToRoom = participantObj
					.optBoolean(TAG_IS_PARTICIPAN_CONNECTED);
			int result = participantObj.optInt(TAG_PARTICIPAN_RESULT);
			int placing = participantObj.optInt(TAG_PARTICIPAN_PLACING);

			PlayerEntity player = getPlayerFromjson(participantObj);
			ParticipantResult pResult = new ParticipantResult(mParticipantId,
					result, placing);
			mParticipant = new ParticipantEntity(0, mParticipantId, mStatus,
					player, pResult, mConnectedToRoom);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mParticipant;
	}

	/**
	 * Builds a PlayerEntity with optString, which turns missing keys into empty strings; the name
	 * also serves as gamertag, and both timestamps are set to now. It returns null on failure, for
	 * example when profile is null.
	 */
	public static PlayerEntity getPlayerFromjson(JSONObject profile) {

		PlayerEntity player = null;
		try {

			int status = 1;
			String playerId = profile.optString(TAG_PLAYERS_ID);

			String bannerImgLand = profile.optString(TAG_PLAYERS_BNR_IMG);

			String bannerImgPort = profile.optString(TAG_PLAYERS_PTR_IMG);

			String name = profile.optString(TAG_PLAYERS_NAME);

			String icon = profile.optString(TAG_PLAYERS_ICON);

			String profileimg = profile.optString(TAG_PLAYERS_PROFILE_IMG);

			String title = profile.optString(TAG_PLAYERS_TITLE);

			String email = profile.optString("email");

			String phnumber = profile.optString("phno");

			String location = profile.optString(TAG_LOCATION);

			String gamertag = name;

			long lastPlayedwith = System.currentTimeMillis();

			player = new PlayerEntity(status, playerId, name, icon, profileimg,
					lastPlayedwith, lastPlayedwith, title, gamertag, null,
					bannerImgLand, bannerImgPort, email, phnumber, location);
			return player;

		} catch (Exception e1) {

			e1.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads gamespcfcreq.<gameId>, then rtme or rtm, then room and its server object, into a
	 * VServerConfig; it returns null when any level is missing.
	 */
	public static synchronized VServerConfig getSConfigfromjson(String response,
			String gameId, boolean isRTMe) {
		VServerConfig sConfig = null;

		try {
			JSONObject obj = null, gamesObj = null, rtmObj = null, roomObj = null, serverObj = null;

			obj = new JSONObject(response);

			if (obj.has(TAG_GAMESPEC_REQ)) {
				gamesObj = obj.getJSONObject(TAG_GAMESPEC_REQ);

				if (gamesObj != null && gameId != null
						&& !gameId.equalsIgnoreCase(""))
					if (gamesObj.has(gameId)) {

						JSONObject obj1 = gamesObj.getJSONObject(gameId);
						// The check accepts either key, but the next step reads only the one the
						// flag picks, so a response holding only the other one throws and yields
						// null.
						if (obj1.has(TAG_REAL_TIME_ROOM)
								|| obj1.has(TAG_REAL_TIME_ROOME)) {
							if (isRTMe) {
								rtmObj = obj1.getJSONObject(TAG_REAL_TIME_ROOME);
							} else {
								rtmObj = obj1.getJSONObject(TAG_REAL_TIME_ROOM);
							}
							roomObj = rtmObj.getJSONObject(TAG_ROOM);
							String creatorID = roomObj.optString(TAG_CREATORID);
							String roomId = roomObj.getString(TAG_ROOMID);
							// optJSONObject leaves serverObj null when the key is absent, and the
							// next read then lands in the catch, so null is returned.
							serverObj = roomObj.optJSONObject(TAG_SEREVR);
							String ip = serverObj.optString(TAG_HOST);
							String port = serverObj.optString(TAG_PORT);
							String clientId = serverObj.optString(TAG_CLIENT_ID);
							String connectionSettings = serverObj.optString(
									TAG_CNE, "");

							sConfig = new VServerConfig(ip, port, clientId,
									roomId, creatorID, connectionSettings);
						}
					}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return sConfig;
	}

	/**
	 * Builds a RoomEntity. With isFirstTime set, the room is found under gamespcfcreq.<gameId> in
	 * rtme or rtm; otherwise the response itself must be the realtime object that holds room.
	 */
	public static synchronized RoomEntity getRealtimeRoom(String response,
			boolean isFirstTime, String gameId, boolean isRTMe) {

		RoomEntity room = null;
		try {

			int roomstatus;
			String creatorid, roomid;
			int automatchwatseconds;
			long roomcreatetime;
			String roomdesc;
			int devices;
			Bundle automatchCriteria;
			Bundle autoMatchCriteriaMax;
			ArrayList<ParticipantEntity> rParticipants = new ArrayList<ParticipantEntity>();

			JSONObject obj = null, gamesObj = null, rtmObj = null, roomObj = null;
			obj = new JSONObject(response);
			if (isFirstTime) {
				if (obj.has(TAG_GAMESPEC_REQ)) {
					gamesObj = obj.getJSONObject(TAG_GAMESPEC_REQ);

					if (gamesObj != null && gameId != null
							&& !gameId.equalsIgnoreCase(""))
						if (gamesObj.has(gameId)) {

							JSONObject obj1 = gamesObj.getJSONObject(gameId);
							if (isRTMe) {
								if (obj1.has(TAG_REAL_TIME_ROOME)) {
									rtmObj = obj1
											.getJSONObject(TAG_REAL_TIME_ROOME);
								}
							} else {
								if (obj1.has(TAG_REAL_TIME_ROOM)) {
									rtmObj = obj1
											.getJSONObject(TAG_REAL_TIME_ROOM);
								}
							}
						}

				}
			} else {
				// Here the response itself must hold the room key.
				rtmObj = obj;
			}

			// When no realtime section was found, rtmObj is still null, so this throws and the
			// method returns null; automatchcriteria is read with a strict getter, so it must be
			// present too.
			roomObj = rtmObj.getJSONObject(TAG_ROOM);
			JSONObject objaMTCH = roomObj
					.getJSONObject(TAG_AUTOMATCHCRITERIA);

			int minautomatch = 0;
			int exclusive_mask = 0;
			int maxautomatch = 0;
			int maxPlayers = 0;
			boolean isAutoMatching = false;
			if (objaMTCH != null) {
				minautomatch = objaMTCH.optInt(TAG_MIN_AUTOMATCH_PLAYERS);
				exclusive_mask = objaMTCH.optInt(TAG_EXCLUSIVE_BIT_MASK);
				maxautomatch = objaMTCH.optInt(TAG_MAX_AUTOMATCH_PLAYERS);
				maxPlayers = roomObj.optInt("maxplayers", 0);
				isAutoMatching = objaMTCH.optBoolean("isautomatch", false);
				// Full criteria bundle. Example: min 1, max 3, mask 0 and maxplayers 4 give
				// min_automatch_players 1, max_automatch_players 3, exclusive_bit_mask 0 and
				// max_players 4; the second bundle below holds the same values without the
				// minimum.
				automatchCriteria = new Bundle();
				automatchCriteria.putInt(TAG_MIN_AUTOMATCH_PLAYERS, minautomatch);
				automatchCriteria.putInt(TAG_MAX_AUTOMATCH_PLAYERS, maxautomatch);
				automatchCriteria.putInt(TAG_EXCLUSIVE_BIT_MASK, exclusive_mask);
				automatchCriteria.putInt("max_players", maxPlayers);

			} else {
				automatchCriteria = null;
			}
			if (objaMTCH != null) {
				exclusive_mask = objaMTCH.optInt(TAG_EXCLUSIVE_BIT_MASK);
				maxautomatch = objaMTCH.optInt(TAG_MAX_AUTOMATCH_PLAYERS);
				maxPlayers = roomObj.optInt("maxplayers", 0);
				isAutoMatching = objaMTCH.optBoolean("isautomatch", false);
				autoMatchCriteriaMax = new Bundle();
				autoMatchCriteriaMax.putInt(TAG_MAX_AUTOMATCH_PLAYERS,
						maxautomatch);
				autoMatchCriteriaMax.putInt(TAG_EXCLUSIVE_BIT_MASK,
						exclusive_mask);
				autoMatchCriteriaMax.putInt("max_players", maxPlayers);

			} else {
				autoMatchCriteriaMax = null;
			}
			// Strict getters: a missing roomstatus, variant, creationtimestamp, roomid or roomdesc
			// aborts the whole room.
			roomstatus = roomObj.getInt(TAG_ROOMSTATUS);
			automatchwatseconds = roomObj.optInt(TAG_AUTOMATCHWAITSECONDS, 0);
			creatorid = roomObj.optString(TAG_CREATORID);
			devices = roomObj.getInt(TAG_VARIANT);
			roomcreatetime = roomObj.getLong(TAG_CREATIONTIMESTAMP);
			roomid = roomObj.getString(TAG_ROOMID);

			roomdesc = roomObj.getString(TAG_ROOMDESC);

			// The participants array is required; getParticipantFrom parses each entry in array
			// order.
			JSONArray participants = roomObj.getJSONArray(TAG_PARTICIPANTS);
			if (participants != null && participants.length() > 0) {
				for (int i = 0; i < participants.length(); i++) {
					JSONObject jobj = participants.getJSONObject(i);
					ParticipantEntity p = getParticipantFrom(jobj);
					rParticipants.add(p);
				}

			}

			room = new RoomEntity(1, roomid, creatorid, roomcreatetime,
					roomstatus, roomdesc, devices, automatchCriteria,
					rParticipants, automatchwatseconds, isAutoMatching,
					autoMatchCriteriaMax);

		} catch (Exception e) {
			e.printStackTrace();
			room = null;
		}
		return room;
	}

	/**
	 * Requires reqQuery.status to equal success, ignoring case, parses the achievements for
	 * gamerId, then stores the whole response. It returns null on any other status or when the
	 * game has no achievements.
	 */
	public static AchievementBuffer getAchfromjson(String response,
			String gamerId) {

		AchievementBuffer achBuffer = null;

		try {

			JSONObject obj = null, reqQueryObj = null;
			String status;
			obj = new JSONObject(response);

			reqQueryObj = obj.getJSONObject(TAG_REQQUERY);
			status = reqQueryObj.getString(TAG_STATUS);
			if (status != null && status.equalsIgnoreCase("success")) {
				achBuffer = getAchbufferfromjson(obj, gamerId);

				// Storing comes after parsing and parses the achievements again, which sets the
				// cached achievements version a second time.
				try {
					commonFunToStoreAllData(response, gamerId);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return achBuffer;
	}

	/**
	 * Returns the achievements at gamespcfcreq.<gamerId>.achievements.data, each tied to the
	 * profile player when the response has a profile and to null otherwise. It returns null when
	 * the game or its achievements are absent.
	 */
	public static AchievementBuffer getAchbufferfromjson(JSONObject obj,
			String gamerId) {

		JSONObject gamesObj = null;
		try {
			PlayerEntity p = null;

			try {

				JSONObject profile = null;

				if (obj.has(TAG_PROFILE_OBJ)) {

					profile = obj.getJSONObject(TAG_PROFILE_OBJ);
				}

				if (profile != null) {

					p = getPlayerFromjson(profile);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (obj.has(TAG_GAMESPEC_REQ)) {
				gamesObj = obj.getJSONObject(TAG_GAMESPEC_REQ);
				if (gamerId != null && !gamerId.equalsIgnoreCase("")
						&& gamesObj.has(gamerId)) {
					JSONObject obj1 = gamesObj.getJSONObject(gamerId);
					if (obj1.has(TAG_ACHIEVEMENTS)) {

						JSONObject achievements = obj1
								.getJSONObject(TAG_ACHIEVEMENTS);

						JSONArray achievement = achievements
								.getJSONArray(TAG_ACHIEVEMENTS_OBJ_DATA);
						// Caches the version text for updateAllVersions; the entities get its
						// numeric form.
						achver = achievements.optString(TAG_ACHVERSION, "");

						// Example: achver 5 gives 5, while an empty or non-numeric version keeps
						// 0.
						int achverPut = 0;
						try {
							achverPut = Integer.parseInt(achver);
						} catch (Exception e) {
							e.printStackTrace();
						}
						ArrayList<Achievement> achArray = new ArrayList<Achievement>();

						// Entries that fail in getAchievementEntity come back as null and are
						// skipped, so the buffer may hold fewer items than the array.
						for (int k = 0; k < achievement.length(); k++) {
							JSONObject objData = achievement.getJSONObject(k);

							AchievementEntity achEntityy = getAchievementEntity(
									objData, p, achverPut);
							if (achEntityy != null) {

								achArray.add(achEntityy);

							}

						}

						return new AchievementBuffer(achArray);
					}
				}
			}
			return null;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Builds one achievement with strict getters, so any missing field returns null, the discarded
	 * playerID included; achverPut becomes the entity's version.
	 */
	public static AchievementEntity getAchievementEntity(JSONObject achievement,
			Player p, int achverPut) {

		AchievementEntity achEntity = null;
		try {
			long achTS = achievement.getLong(TAG_ACHTS);
			String achDesc = achievement.getString(TAG_ACHDESC);
			int achState = achievement.getInt(TAG_ACHSTATE);
			String achID = achievement.getString(TAG_ACHID);
			int achTotalSteps = achievement.getInt(TAG_ACHTOTALSTEPS);
			String achUnlockimg = achievement.getString(TAG_ACHUNLOCKIMG);
			String achRevealImg = achievement.getString(TAG_ACHREVEALIMG);
			String achName = achievement.getString(TAG_ACHNAME);
			int achXp = achievement.getInt(TAG_ACHXP);
			int achType = achievement.getInt(TAG_ACHTYPE);
			int achCurrSteps = achievement.getInt(TAG_ACHCURRSTEPS);
			// the player id is required even though it is not used
			achievement.getString(TAG_PLAYERID);

			achEntity = new AchievementEntity(achverPut, achID, achType,
					achName, achDesc, achUnlockimg, achRevealImg,
					achTotalSteps, p, achState, achCurrSteps, achTS, achXp);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return achEntity;

	}

	/**
	 * The game attached to the entities comes from gamespcfcreq.<gameId>.game. Returns null when
	 * gamespcfcreq, the gameId entry or its leaderboards are missing.
	 */
	public static LeaderboardBuffer getLeadeboardsfromjson(String response,
			String gameId) {
		LeaderboardBuffer lList = null;

		try {

			JSONObject obj = null;
			obj = new JSONObject(response);

			try {

				// the request status is required
				obj.getJSONObject(TAG_REQQUERY).getString(TAG_STATUS);

				JSONObject obj1 = null, gamesObj = null;
				Game game = null;
				if (obj.has(TAG_GAMESPEC_REQ)) {
					gamesObj = obj.getJSONObject(TAG_GAMESPEC_REQ);
				} else {
					return lList;
				}
				if (gameId != null && !gameId.equalsIgnoreCase("")
						&& gamesObj.has(gameId)) {
					obj1 = gamesObj.getJSONObject(gameId);

					try {
						// A game that fails to parse leaves game null, and the leaderboards are
						// still built, just without a game attached.
						if (obj1.has(TAG_GAME_OBJ)) {
							game = getGameEntity(obj1
									.getJSONObject(TAG_GAME_OBJ));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					return lList;
				}
				if (obj1.has(TAG_LEADERBOARD)) {

					try {
						// Passes only the per-game object, so the store routine finds its
						// leaderboards at the top level and caches them.
						commonFunToStoreAllData(obj1.toString(), gameId);

					} catch (Exception e) {
						e.printStackTrace();
					}

					JSONObject leaderboards = obj1
							.getJSONObject(TAG_LEADERBOARD);
					lList = getbufferfromJsonObject(leaderboards, game);
					return lList;

				} else {
					return lList;
				}

			} catch (Exception e) {
				e.printStackTrace();
				return lList;

			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Builds a leaderboard from each key whose value holds leadermeta. It returns null for a null
	 * or empty object; otherwise it returns a buffer, which may be empty.
	 */
	private static LeaderboardBuffer getbufferfromJsonObject(JSONObject leaderobj,
			Game game) {

		LeaderboardBuffer lList = null;
		int leaderboardVersion = 0;

		if (leaderobj != null) {
			try {
				// Example: leaderver 4 gives version 4 for every entity; a non-numeric value
				// throws, leaving 0.
				if (leaderobj.has(TAG_LEADERBOARD_VER)) {
					leaderboardVersion = Integer.parseInt(leaderobj
							.getString(TAG_LEADERBOARD_VER));
					leaderVer = leaderobj.optString(TAG_LEADERBOARD_VER, "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {

			if (leaderobj != null && leaderobj.length() > 0) {

				ArrayList<Leaderboard> lllist = new ArrayList<Leaderboard>();

				// Loop through all of the keys of the JSONObject
				Iterator<?> keys = leaderobj.keys();

				// Set again here from the same key, so the cached text follows the response even
				// when it did not parse as a number.
				leaderVer = leaderobj.optString(TAG_LEADERBOARD_VERSION, "");

				// Keys come in the order keys() gives them, and the leaderver key is visited too.
				while (keys.hasNext()) {

					String key = (String) keys.next();
					LeaderboardEntity lentity = null;

					try {
						// getString returns a nested object as its JSON text, which is parsed
						// back. The leaderver value is plain text, so parsing it throws
						// JSONException, and that key is skipped.
						String s = leaderobj.getString(key);

						JSONObject json = new JSONObject(s);
						// A value that parses but lacks leadermeta is passed over; one with
						// leadermeta but a missing field throws and is skipped.
						if (json.has(TAG_LEADERBOARD_META_OBJ_DAT)) {

							JSONObject leadermetaObj = json
									.getJSONObject(TAG_LEADERBOARD_META_OBJ_DAT);

							String lid = leadermetaObj.getString(TAG_LEADERBOARD_ID);

							String lname = leadermetaObj.getString(TAG_LEADERBOARD_NAME);

							int lscoreorder = leadermetaObj.getInt(TAG_LEADERBOARD_SCORE_ORDER);

							String icon = leadermetaObj.getString(TAG_LEADERBOARD_ICON);

							String collType = leadermetaObj.getString(TAG_LEADERBOARD_COLL_TYPE);

							String timeSpanType = leadermetaObj.getString(TAG_LEADERBOARD_TIMESPAN_TYPE);

							lentity = new LeaderboardEntity(
									leaderboardVersion, lid, lname, icon,
									lscoreorder, collType, timeSpanType, game, null);
							lllist.add(lentity);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				lList = new LeaderboardBuffer(lllist);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lList;

	}

	public static ScoreSubmissionData getSubmitscoreResultjson(String reponse) {

		try {
			JSONObject obj = null, reqQueryObj = null;
			obj = new JSONObject(reponse);
			reqQueryObj = obj.getJSONObject(TAG_REQQUERY);
			String id = reqQueryObj.getString(TAG_SUBMITSCORE_LEADER_ID);
			String playerid = reqQueryObj.getString(TAG_SUBMITSCORE_PLAYER_ID);
			boolean newbest = reqQueryObj.getBoolean(TAG_SUBMITSCORE_NEWBEST);
			long rawscore = reqQueryObj.getLong(TAG_SUBMITSCORE_RAWSCORE);
			String scoretag = reqQueryObj.getString(TAG_SUBMITSCORE_SCORETAG);
			return null;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * Requires the success status, then reads gamespcfcreq.<gamerId>.leaderboards and builds the
	 * scores of leaderId. The whole response is passed along so its players array can be loaded.
	 */
	public static LeaderboardScoreBuffer getLeaderboardscorefronjson(
			String response, String gamerId, String leaderId) {

		LeaderboardScoreBuffer sbuffer = null;

		try {

			JSONObject obj = null;
			obj = new JSONObject(response);
			String status = obj.getJSONObject(TAG_REQQUERY).getString(TAG_STATUS);
			if (status == null || !status.equalsIgnoreCase("success")) {
				return null;
			}

			if (obj.has(TAG_GAMESPEC_REQ)) {

				JSONObject gamespcfReq = obj
						.getJSONObject(TAG_GAMESPEC_REQ);

				if (gamespcfReq != null && gamerId != null
						&& !gamerId.equalsIgnoreCase("")) {
					if (gamespcfReq.has(gamerId)) {
						JSONObject gameObj = gamespcfReq
								.getJSONObject(gamerId);
						if (gameObj.has(TAG_LEADERBOARD)) {
							JSONObject leaderboardObj = gameObj
									.getJSONObject(TAG_LEADERBOARD);
							sbuffer = getScorebufferfromJsonObject(
									leaderboardObj, response, leaderId);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sbuffer;
	}

	/**
	 * Loads the response's players into pList and returns null when there are none. It then turns
	 * the data rows of the leaderboard keyed leaderId into scores; a null leaderId gives an empty
	 * buffer.
	 */
	private static LeaderboardScoreBuffer getScorebufferfromJsonObject(
			JSONObject leaderobj, String response, String leaderId) {

		LeaderboardScoreBuffer sbuffer = null;
		try {

			getPlayerbufferfromjson(response);

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {

			if (pList == null || pList.size() == 0) {
				return null;
			}

			if (leaderobj != null) {

				// Loop through all of the keys of the JSONObject
				Iterator<?> keys = leaderobj.keys();
				ArrayList<LeaderboardScore> glist = new ArrayList<LeaderboardScore>();
				while (keys.hasNext()) {

					String key = (String) keys.next();

					if (leaderId != null) {
						if (key != null && key.equals(leaderId)) {
							try {
								JSONObject json = (JSONObject) leaderobj
										.get(key);

								if (json != null) {

									JSONObject leaderdataObj = json
											.getJSONObject(TAG_LEADERBOARD_LEADERDATA_OBJ);

									String lid = leaderdataObj
											.getString(TAG_LEADERBOARD_LEADERDATA_ID);

									String lcoll = leaderdataObj
											.getString(TAG_LEADERBOARD_LEADERDATA_COLL);

									String timespan = leaderdataObj
											.getString(TAG_LEADERBOARD_LEADERDATA_TIMESPAN);

									JSONArray dataArray = leaderdataObj
											.getJSONArray(TAG_LEADERBOARD_LEADERDATA_DATA_OBJ);

									for (int i = 0; i < dataArray.length(); i++) {

										JSONObject obj2 = dataArray
												.getJSONObject(i);
										String plyaerId = obj2
												.getString(TAG_LEADERBOARD_LEADERDATA_DATA_PLAYERID);
										String rank = obj2
												.getString(TAG_LEADERBOARD_LEADERDATA_DATA_RANK);
										String score = obj2
												.getString(TAG_LEADERBOARD_LEADERDATA_DATA_SCORE);
										String timestamp = obj2
												.getString(TAG_LEADERBOARD_LEADERDATA_DATA_TIMESTAMP);
										Player p = null;

										// Finds the row's player by id in pList, with the same
										// result as pList.get(plyaerId).
										Iterator it = pList.entrySet()
												.iterator();
										while (it.hasNext()) {
											Map.Entry pairs = (Map.Entry) it
													.next();
											if (pairs.getKey().equals(
													plyaerId)) {

												p = pList.get(pairs
														.getKey());
												break;
											}
										}
										// A row whose player is not in pList keeps its id as the
										// display name and a null player. Example: a row with
										// playerid p7, rank 1 and score 900, where p7 is not among
										// the players, gives the name p7.
										LeaderboardScoreEntity gkey = new LeaderboardScoreEntity(
												p != null ? p.getDisplayName() : plyaerId, rank, score,
												timestamp, p, lid, "");
										glist.add(gkey);

									}

								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}

				}
				sbuffer = new LeaderboardScoreBuffer(glist);

			}

		} catch (Exception e) {
			sbuffer = null;
			e.printStackTrace();
		}
		// Drops the loaded players, so code that needs them afterwards must load them again; the
		// feed readers copy pList into their own map before calling here.
		pList.clear();
		return sbuffer;

	}

	/**
	 * Returns a buffer of the response's players in array order and mirrors them into the shared
	 * pList, keyed by id. A later duplicate id replaces the earlier one in pList, but both stay in
	 * the buffer. Score, challenge, feed and profile code read pList after this call.
	 */
	public static PlayerBuffer getPlayerbufferfromjson(String response) {
		// Cleared first so pList holds only this response's players; when there is no players
		// array, it stays empty and null is returned.
		pList.clear();
		JSONArray pdata = null;
		PlayerBuffer buffer = null;
		JSONObject obj = null;
		try {

			obj = new JSONObject(response);

			if (obj.has(TAG_PLAYERS_OBJ)) {
				pdata = obj.getJSONArray(TAG_PLAYERS_OBJ);
			} else {
				return null;
			}

			try {
				ArrayList<Player> plist = new ArrayList<Player>();

				// If an entry fails, the loop stops, the buffer stays null and pList keeps the
				// players added so far.
				for (int i = 0; i < pdata.length(); i++) {

					JSONObject json = pdata.getJSONObject(i);

					PlayerEntity player = getPlayerFromjson(json);
					plist.add(player);

					pList.put(player.getPlayerId(), player);

				}
				buffer = new PlayerBuffer(plist);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buffer;
	}

	/**
	 * Sends the player's social accounts to Games.Players.setCurrentPlayerSocialInfo as a map from
	 * platform to info. With the flag false, the accounts come from profile.social, one object per
	 * platform key; with it true, the response is a single account that names its platform under
	 * socialplat.
	 */
	public static void savePlayerSocialInfos(String response,
			boolean isconnectedPlayer) {

		try {

			if (isconnectedPlayer == false) {
				JSONObject obj = new JSONObject(response);

				if (obj.has(TAG_PROFILE_OBJ)) {

					JSONObject profile = obj.getJSONObject(TAG_PROFILE_OBJ);

					if (profile.has("social")) {

						// Nothing is sent when the profile or its social object is absent.
						JSONObject socialObj = (JSONObject) profile
								.get("social");

						Iterator<?> keys = socialObj.keys();

						HashMap<String, PlayerSocialInfo> socialMap = new HashMap<String, PlayerSocialInfo>();

						while (keys.hasNext()) {

							String key = (String) keys.next();

							try {
								// An entry whose value is not an object throws, is printed and
								// skipped; the rest still go into the map.
								JSONObject json = (JSONObject) socialObj
										.get(key);

								String social_id = json.optString("id", "");
								String social_plat = key;

								String playername = json.optString("name", "");
								String playeremail = json.optString("email", "");
								String playerurl = json.optString("picture", "");
								PlayerSocialInfo pSocialInfo = new PlayerSocialInfo(
										social_plat, social_id, playername,
										playeremail, playerurl, null);
								socialMap.put(social_plat, pSocialInfo);

							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						Games.Players.setCurrentPlayerSocialInfo(null,
								socialMap);

					}

				}
			} else {

				// A response that fails to parse still sends an empty map.
				HashMap<String, PlayerSocialInfo> socialMap = new HashMap<String, PlayerSocialInfo>();
				try {

					JSONObject json = new JSONObject(response);
					String social_plat = json.optString("socialplat", "");
					String social_id = json.optString("id", "");
					String playername = json.optString("name", "");
					String playeremail = json.optString("email", "");
					String playerurl = json.optString("picture", "");

					PlayerSocialInfo pSocialInfo = new PlayerSocialInfo(
							social_plat, social_id, playername,
							playeremail, playerurl, null);
					socialMap.put(social_plat, pSocialInfo);

				} catch (Exception e) {
					e.printStackTrace();
				}

				Games.Players.setCurrentPlayerSocialInfo(null, socialMap);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Replaces the stored player details with the profiles in mprofiles. The store is cleared and
	 * refilled only when at least one profile parsed, so a missing or empty list leaves it
	 * untouched.
	 */
	public static void saveMultipleProfiles(String response) {
		try {

			JSONObject obj = new JSONObject(response);

			if (obj.has(TAG_MULTIPLE_PROFILES)) {

				JSONArray mProfiles = obj.getJSONArray(TAG_MULTIPLE_PROFILES);

				if (mProfiles == null) {
					return;
				}

				ArrayList<Player> listPlayer = new ArrayList<Player>();
				for (int i = 0; i < mProfiles.length(); i++) {
					JSONObject pObj = mProfiles.getJSONObject(i);
					if (pObj != null) {
						PlayerEntity player = getPlayerFromjson(pObj);
						if (player != null) {
							listPlayer.add(player);
						}
					}

				}

				if (listPlayer.size() > 0) {
					PlayerBuffer buffer = new PlayerBuffer(listPlayer);

					VGameUtils.getSqliteInstance().clearPlayerDetails();
					VGameUtils.getSqliteInstance().insertPlayerDetails(buffer);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes one response to the store in steps: game details, the profile player and social
	 * accounts, friends, achievements, top-level leaderboards, social platforms and, last, the
	 * cached versions. Each step has its own try, so a failing one does not stop the next.
	 */
	private static void commonFunToStoreAllData(String response, String gamerId) {

		GameBuffer buffer = null;
		try {

			JSONObject obj = new JSONObject(response);

			try {
				if (obj.has(TAG_GAMESPEC_REQ)) {
					JSONObject gamesObj = obj.getJSONObject(TAG_GAMESPEC_REQ);

					if (gamesObj != null && gamerId != null
							&& !gamerId.equalsIgnoreCase("")) {
						if (gamesObj.has(gamerId)) {
							JSONObject obj1 = gamesObj.getJSONObject(gamerId);
							if (obj1.has(TAG_GAME_OBJ)) {
								JSONObject gameObj = obj1
										.getJSONObject(TAG_GAME_OBJ);
								// Parsing the game through getGameEntity also caches its id and
								// version for updateAllVersions at the end.
								buffer = getGamebuffer(gameObj);
								VGameUtils.getSqliteInstance()
										.insertGameDetails(buffer);
							}
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {

				if (obj.has(TAG_PROFILE_OBJ)) {
					JSONObject profileObjs = obj.getJSONObject(TAG_PROFILE_OBJ);
					PlayerBuffer pBuff = getcurrentPlayerbuffer(profileObjs);

					VGameUtils.getSqliteInstance().insertPlayerDetails(pBuff);

					// Re-reads the whole response for profile.social and hands the accounts on.
					savePlayerSocialInfos(response, false);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			try {

				if (obj.has(TAG_PROFILE_OBJ)) {
					JSONObject profile_f = obj.getJSONObject(TAG_PROFILE_OBJ);
					// The profile id is required here; without it the friends step is skipped.
					String p_id = profile_f.getString("id");

					if (profile_f.has("friends")) {

						JSONArray f_array = profile_f.getJSONArray("friends");

						if (!p_id.equalsIgnoreCase("") && f_array != null
								&& f_array.length() > 0) {
							// Friends are stored as the JSON text of the id array, keyed by the
							// profile id.
							VGameUtils.getSqliteInstance().inserFriends(p_id,
									f_array.toString());
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			try {

				// Also refreshes the cached achievements version.
				AchievementBuffer achBuffer = getAchbufferfromjson(obj, gamerId);

				VGameUtils.getSqliteInstance().insertAllAchievements(achBuffer);

			} catch (Exception e) {
				e.printStackTrace();
			}

			try {

				if (obj.has(TAG_LEADERBOARD)) {
					JSONObject leaderboardses = obj
							.getJSONObject(TAG_LEADERBOARD);
					// Uses the game parsed in the first step, so that step must stay first. When
					// no game was parsed, the leaderboards are stored without one.
					LeaderboardBuffer lbuff = getbufferfromJsonObject(
							leaderboardses, buffer != null ? buffer.get(0) : null);
					VGameUtils.getSqliteInstance().insertAllLeaderboards(lbuff);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			try {

				if (obj.has("platform")) {
					JSONObject platformObj = obj.getJSONObject("platform");
					if (platformObj.has("social")) {
						JSONArray socialArray = platformObj.getJSONArray("social");
						if (socialArray != null && socialArray.length() > 0) {
							// The shared platform list is cleared only when a non-empty array
							// arrives, so a response without one keeps the previous list; missing
							// platform fields become empty strings.
							socialPatforms.clear();
							for (int i = 0; i < socialArray.length(); i++) {
								JSONObject sObj = socialArray.getJSONObject(i);
								SocialPlatforms platforms = new SocialPlatforms();
								platforms.name = sObj.optString("name", "");
								platforms.url = sObj.optString("url", "");
								platforms.icon = sObj.optString("icon", "");
								platforms.game_request_text = sObj.optString("game_request_text", "");
								platforms.invite_text = sObj.optString("invite_text", "");
								platforms.login_text = sObj.optString("login_text", "");
								platforms.color = sObj.optString("color", "");
								socialPatforms.add(platforms);
							}
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// This call sits outside the outer try, so it runs even when the response is not JSON,
		// writing whatever versions earlier calls cached.
		try {
			updateAllVersions(gamerId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds {submitscore: [...]} with one object per score. Example: display score 120, tag t,
	 * tournament T1 and time 5000 give {score: 120, scoretag: t, tournamentid: T1, ts: 5000}.
	 */
	public static JSONObject createsubmitscoreTournamentRequestQuery(
			TournamentScoreBuffer buffer) {

		JSONObject tobj = new JSONObject();

		// Taken before the try, so a null buffer throws to the caller.
		Iterator<TournamentScore> iter = buffer.iterator();

		try {
			JSONArray subscorearray = new JSONArray();

			while (iter.hasNext()) {

				TournamentScore score = iter.next();
				JSONObject sobj = new JSONObject();
				sobj.put("score", score.getDisplayScore());
				sobj.put("scoretag", score.getScoreTag());
				sobj.put("tournamentid", score.getTournamentdId());
				sobj.put("ts", score.getTimestampMillis());
				subscorearray.put(sobj);
			}
			tobj.put("submitscore", subscorearray);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return tobj;
	}

	/**
	 * Uses the same row layout as the tournament request, but keyed by leaderboardid and returned
	 * as a bare array; the iterator is taken outside the try, so the buffer must not be null.
	 */
	public static JSONArray createsubmitscoreRequestQuery(
			LeaderboardScoreBuffer leaderboardScoreBuffer) {

		Iterator<LeaderboardScore> iter = leaderboardScoreBuffer.iterator();
		JSONArray subscorearray = new JSONArray();

		try {

			while (iter.hasNext()) {
				LeaderboardScore score = iter.next();

				JSONObject sobj = new JSONObject();
				sobj.put("score", score.getDisplayScore());
				sobj.put("scoretag", score.getScoreTag());
				sobj.put("leaderboardid", score.getLeaderboardId());
				sobj.put("ts", score.getTimestampMillis());

				subscorearray.put(sobj);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return subscorearray;
	}

	/**
	 * Builds the snapshot request. It always sets the action; when a snapshot is given, it adds
	 * snapshotmetadata with the metadata, the cover image, the conflict id and the full contents
	 * as text.
	 */
	public static JSONObject createSnapshotsRequestQuery(String action,
			Snapshot snapshot, String conflictID) {

		JSONObject snapshotsObj = new JSONObject();

		try {
			snapshotsObj.put("action", action);

			if (snapshot != null) {

				SnapshotMetadata metadata = snapshot.getMetadata();
				SnapshotContents snapshotContent = snapshot
						.getSnapshotContents();

				JSONObject metaDataJson = new JSONObject();

				String snapShotName = metadata.getSnapshotId();
				metaDataJson.put("snapshotId", snapShotName);

				String uniqueName = metadata.getUniqueName();
				metaDataJson.put("uniquename", uniqueName);

				metaDataJson.put("lastmodifiedts", metadata.getLastModifiedTimestamp());

				metaDataJson.put("playedtime", metadata.getPlayedTime());

				// Cover image, as Base64 PNG
				Bitmap cover = getBitmapFromURL(metadata.getCoverImageUrl());
				// The cover above is fetched over the network on the calling thread. On Android
				// the main thread rejects network calls with NetworkOnMainThreadException, which
				// the outer catch absorbs, leaving snapshotmetadata out.
				ByteArrayOutputStream coverPng = new ByteArrayOutputStream();
				// A null cover or a failed compression sends no coverimg. PNG is lossless, so the
				// quality value 100 is ignored, and NO_WRAP keeps the Base64 text on one line.
				if (cover != null && cover.compress(Bitmap.CompressFormat.PNG, 100, coverPng)) {
					metaDataJson.put("coverimg", Base64.encodeToString(coverPng.toByteArray(), Base64.NO_WRAP));
				}
				String desc = metadata.getDescription();
				metaDataJson.put("desc", desc);

				metaDataJson.put("progressval", metadata.getProgressValue());

				metaDataJson.put("conflitid", conflictID);

				// readFully returns the contents as text, sent under snapshotcontent inside the
				// metadata object.
				String content = snapshotContent.readFully();
				metaDataJson.put("snapshotcontent", content);

				snapshotsObj.put("snapshotmetadata", metaDataJson);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return snapshotsObj;

	}

	/**
	 * Downloads and decodes an image. It returns null on an IOException, including the
	 * MalformedURLException thrown for an empty or null URL, and when BitmapFactory cannot decode
	 * the bytes.
	 */
	private static Bitmap getBitmapFromURL(String src) {
		HttpURLConnection connection = null;
		InputStream input = null;
		try {
			URL url = new URL(src);
			connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			input = connection.getInputStream();
			Bitmap myBitmap = BitmapFactory.decodeStream(input);
			return myBitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Closes the stream and the connection on every path, the returns included.
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Sorts achievements into unlock, reveal and increment arrays, each stamped with the current
	 * time as text. Example: A with state 1, type 1 and 4 steps, B with state 0 and type 0, and C
	 * with state 1 and type 0 give increment [A, stepval 4], unlock [B] and reveal [C].
	 */
	public static JSONObject createRequestjson(AchievementBuffer achievementBuffer) {

		Iterator<Achievement> iter;

		try {

			JSONObject acheievementjson = new JSONObject();

			iter = achievementBuffer.iterator();
			JSONArray unlock = new JSONArray();
			JSONArray reveal = new JSONArray();
			JSONArray increment = new JSONArray();

			while (iter.hasNext()) {

				Achievement achievement = iter.next();

				try {
					int achState = achievement.getState();

					// A pairing that matches no branch, such as state 0 with type 1, is left out
					// of all three arrays.
					if (achState == 1 && achievement.getType() == 1) {
						try {
							JSONObject obj = new JSONObject();
							obj.put("achid", achievement.getAchievementId());
							obj.put("stepval", achievement.getCurrentSteps());
							obj.put("ts", "" + System.currentTimeMillis());
							increment.put(obj);

						} catch (Exception e) {
							e.printStackTrace();
						}

					} else if (achievement.getState() == 0
							&& achievement.getType() == 0) {
						try {
							JSONObject obj = new JSONObject();
							obj.put("achid", achievement.getAchievementId());
							obj.put("ts", "" + System.currentTimeMillis());
							unlock.put(obj);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (achievement.getState() == 1) {
						try {
							JSONObject obj = new JSONObject();
							obj.put("achid", achievement.getAchievementId());
							obj.put("ts", "" + System.currentTimeMillis());

							reveal.put(obj);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// Empty arrays are left out, so a buffer with nothing to send gives an empty object; a
			// null buffer gives null.
			if (unlock.length() > 0) {
				acheievementjson.put("unlock", unlock);
			}

			if (reveal.length() > 0) {
				acheievementjson.put("reveal", reveal);
			}

			if (increment.length() > 0) {
				acheievementjson.put("increment", increment);
			}

			return acheievementjson;

		} catch (Exception e) {

			e.printStackTrace();

		}
		return null;

	}

	/**
	 * Reads gamespcfcreq.<current game's application id>.invitations, taking the key from
	 * Games.GamesMetadata.getCurrentGame rather than from an argument. The buffer exists whenever
	 * the invitations key does, even with no entries, and is null otherwise.
	 */
	public static InvitationBuffer getInvitationsfromresponse(String response,
			RenlavelClient client) {
		InvitationBuffer buffer = null;
		try {

			ArrayList<Invitation> invitationList = new ArrayList<Invitation>();
			JSONObject obj = new JSONObject(response);
			if (obj.has(TAG_GAMESPEC_REQ)) {
				JSONObject gameSpecObj = obj
						.getJSONObject(TAG_GAMESPEC_REQ);

				Game game = Games.GamesMetadata.getCurrentGame(client);
				if (gameSpecObj != null && game != null) {

					String gameKey = game.getApplicationId();
					if (gameSpecObj.has(gameKey)) {

						JSONObject gameResp = gameSpecObj.getJSONObject(gameKey);

						if (gameResp != null) {
							if (gameResp.has(TAG_INV_OBJ)) {
								JSONArray invArray = gameResp.getJSONArray(TAG_INV_OBJ);
								if (invArray != null && invArray.length() > 0) {

									for (int i = 0; i < invArray.length(); i++) {
										JSONObject invObj = invArray.getJSONObject(i);

										invitationList.add(getInvitation(invObj, null));

									}
								}

								buffer = new InvitationBuffer(invitationList);
							}
						}

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buffer;
	}

	/**
	 * Builds one invitation from an object or, when invStr is given, from that text instead. The
	 * game and participant objects are required, and the entity keeps the source JSON text.
	 */
	public static InvitationEntity getInvitation(JSONObject invObj, String invStr) {

		InvitationEntity inv = null;

		try {

			if (invStr != null) {
				invObj = new JSONObject(invStr);
			}
			String invId = invObj.optString(TAG_INV_ID, "");
			long creationTime = invObj.optLong(TAG_INV_CREATION_TS, 0);
			int invtype = invObj.optInt(TAG_INV_TYPE, -1);
			int availableSlots = invObj.optInt(TAG_INV_AVAIL_AUTO_SLOTS, -1);
			int variant = invObj.optInt(TAG_INV_VARIANT, -1);
			// Parsing the nested game also replaces the cached game id and version.
			GameEntity game = getGameEntity(invObj.getJSONObject(TAG_INV_GAME_OBJ));
			ParticipantEntity inviter = getParticipantFrom(invObj.getJSONObject(TAG_INV_PARTICIPANT_OBJ));

			inv = new InvitationEntity(1, game, invId, creationTime, invtype, inviter, null, variant,
					availableSlots, invObj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return inv;
	}

	/**
	 * Returns the match at gamespcfcreq.<gameId>.tbm.turnbmatch and records its version in the
	 * store; a store failure does not change the result.
	 */
	public static TurnBasedMatch getTurnBasedDetailsfromjson(String response, String gameId) {

		TurnBasedMatch tbMatch = null;

		try {

			JSONObject obj = new JSONObject(response);
			if (obj.has(TAG_GAMESPEC_REQ)) {
				JSONObject gameSpecObj = obj
						.getJSONObject(TAG_GAMESPEC_REQ);

				if (gameSpecObj != null && gameId != null
						&& !gameId.equalsIgnoreCase("")) {
					if (gameSpecObj.has(gameId)) {

						JSONObject gameResp = gameSpecObj.getJSONObject(gameId);

						if (gameResp != null) {

							if (gameResp.has(TAG_TNB_OBJ)) {
								JSONObject matchObj = gameResp.getJSONObject(TAG_TNB_OBJ);

								if (matchObj != null && matchObj.has("turnbmatch")) {
									matchObj = matchObj.getJSONObject("turnbmatch");
									tbMatch = getTurnbasedMatch(matchObj);

									try {

										ArrayList<TurnBasedMatch> ttbmlist = new ArrayList<TurnBasedMatch>();
										ttbmlist.add(tbMatch);
										TurnBasedMatchBuffer buffer = new TurnBasedMatchBuffer(ttbmlist);
										VGameUtils.getSqliteInstance().insertMatchVersions(buffer);

									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							}

						}
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return tbMatch;

	}

	/**
	 * Builds a TurnBasedMatchEntity in which each numeric field falls back on its own. Example:
	 * status 2, as number or text, gives 2, and status abc keeps -1, while a missing game or
	 * participants array returns null.
	 */
	public static TurnBasedMatchEntity getTurnbasedMatch(JSONObject tmatchObj) {

		TurnBasedMatchEntity tEntity = null;

		try {

			GameEntity game = getGameEntity(tmatchObj
					.getJSONObject(TAG_TNB_GAME));

			String matchId = tmatchObj.optString(TAG_TNB_MATCHID, "");
			String creatorId = tmatchObj.optString(TAG_TNB_CREATORID, "");
			long creationTime = 0;
			try {
				creationTime = Long.parseLong(tmatchObj
						.optString(TAG_TNB_CREATION_TS, "0"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			int status = -1;
			try {
				status = Integer.parseInt(tmatchObj
						.optString(TAG_TNB_STATUS, "-1"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			int turnStatus = -1;
			try {
				turnStatus = Integer.parseInt(tmatchObj
						.optString(TAG_TNB_TURN_STATUS, "-1"));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			String description = tmatchObj.optString(TAG_TNB_DESC, "");
			int variant = -1;
			try {
				variant = Integer.parseInt(tmatchObj
						.optString(TAG_TNB_VARIANT, "-1"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			String lastUpdaterId = tmatchObj.optString(TAG_TNB_LAST_UPDATERID,
					"");
			long lastUpdatedTs = 0;
			try {
				lastUpdatedTs = Long.parseLong(tmatchObj.optString(TAG_TNB_LAST_UPDATED_TS, "0"));

			} catch (Exception e2) {
				e2.printStackTrace();
			}
			String pendingPartId = tmatchObj.optString(TAG_TNB_PEND_PART_ID, "");
			String currMatchedData = tmatchObj.optString(TAG_TNB_CURR_MCH_DATA, "");
			int version = -1;
			try {
				version = Integer.parseInt(tmatchObj
						.optString(TAG_TNB_VER, "-1"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// null until a rematch is made, which is what canRematch() looks for
			String rematchId = tmatchObj.optString(TAG_TNB_REMCHID, null);
			String prevMatchData = tmatchObj.optString(TAG_TNB_PREV_MCH_DATA, "");
			int matchNumber = -1;

			try {
				matchNumber = Integer.parseInt(tmatchObj
						.optString(TAG_TNB_MATCH_NO, "-1"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			int autMatchminPlayers = 0;
			try {
				autMatchminPlayers = Integer.parseInt(tmatchObj
						.optString(TAG_TNB_MIN_AUTO_PLAYERS, "0"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			int autmatchMaxplayers = 0;
			try {
				autmatchMaxplayers = Integer.parseInt(tmatchObj
						.optString(TAG_TNB_MAX_AUTO_PLAYERS, "0"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			int autmatchExMask = 0;
			try {
				autmatchExMask = Integer.parseInt(tmatchObj
						.optString(TAG_TNB_EXCLUSIVE_BIT_MASK, "0"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			int automatchslots = 0;
			try {
				automatchslots = Integer.parseInt(tmatchObj
						.optString(TAG_TNB_AVIL_AUTO_SLOTS, "0"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			boolean isLocallyModified = false;
			try {
				isLocallyModified = Boolean.parseBoolean(tmatchObj
						.optString(TAG_TNB_IS_LOCAL_MODIFY, "false"));

			} catch (Exception e) {
				e.printStackTrace();
			}
			String descParticipantId = tmatchObj.optString(TAG_TNB_DESC_PARTICIPANTID, "");

			ArrayList<ParticipantEntity> rParticipant = new ArrayList<ParticipantEntity>();
			// Strict getter: a match without participants fails as a whole.
			JSONArray participantList = tmatchObj.getJSONArray(TAG_TNB_PARTICIPANTS);

			if (participantList != null && participantList.length() > 0) {
				for (int i = 0; i < participantList.length(); i++) {
					JSONObject pObj = participantList.getJSONObject(i);
					ParticipantEntity p = getParticipantFrom(pObj);
					rParticipant.add(p);
				}
			}

			// Criteria bundle keyed like the room bundles, plus avail_automatch_slots. Example: 1,
			// 3, 0 and 2 slots become min 1, max 3, mask 0 and avail_automatch_slots 2.
			Bundle automacthbundle = new Bundle();
			automacthbundle.putInt(TAG_MIN_AUTOMATCH_PLAYERS, autMatchminPlayers);
			automacthbundle.putInt(TAG_MAX_AUTOMATCH_PLAYERS, autmatchMaxplayers);
			automacthbundle.putInt(TAG_EXCLUSIVE_BIT_MASK, autmatchExMask);
			automacthbundle.putInt("avail_automatch_slots", automatchslots);

			// The previous data is decoded as URL-safe Base64 with no local try, so bad text here
			// ends the whole method with null. Bad current data below only leaves matchData null.
			byte[] data = null;
			if (prevMatchData != null && !prevMatchData.equalsIgnoreCase("")) {
				data = Base64.decode(prevMatchData, Base64.URL_SAFE);
			}
			byte[] matchData = null;
			if (currMatchedData != null && !currMatchedData.equalsIgnoreCase("")) {

				try {
					matchData = Base64.decode(currMatchedData, Base64.URL_SAFE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// version is passed in both the first and the eleventh position; the last argument
			// keeps the source JSON text.
			tEntity = new TurnBasedMatchEntity(version, game, matchId, creatorId, creationTime, lastUpdaterId, lastUpdatedTs,
					pendingPartId, status, variant, version, matchData, rParticipant, rematchId, data, matchNumber,
					automacthbundle, turnStatus, isLocallyModified, description, descParticipantId, tmatchObj.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return tEntity;

	}

	/**
	 * Groups a game's matches into my-turn, their-turn and completed buffers plus invitations,
	 * storing the versions of each non-empty match group. It returns null when all four are empty
	 * or gameId is not in the response.
	 */
	public static LoadMatchesResponse getMatchesResponsefromjson(String response, String gameId) {

		LoadMatchesResponse matchesResponse = null;

		try {
			JSONObject obj = new JSONObject(response);
			JSONObject tbObj = null;

			if (obj.has(TAG_GAMESPEC_REQ)) {
				JSONObject gameObj = obj
						.getJSONObject(TAG_GAMESPEC_REQ);

				// Here gameId is checked only for null, not for emptiness.
				if (gameObj != null && gameId != null
						&& gameObj.has(gameId)) {
					tbObj = gameObj.getJSONObject(gameId);
				}

			}
			TurnBasedMatchBuffer myTurnMatches = null;
			TurnBasedMatchBuffer theirTurnMatches = null;
			TurnBasedMatchBuffer completedMatches = null;
			InvitationBuffer invitations = null;
			if (tbObj != null) {
				// tbm is read strictly, so a game entry without it fails and returns null.
				JSONObject tbMatchObj = tbObj.getJSONObject(TAG_TNB_OBJ);
				ArrayList<TurnBasedMatch> mylist = new ArrayList<TurnBasedMatch>();
				ArrayList<TurnBasedMatch> theirList = new ArrayList<TurnBasedMatch>();
				ArrayList<TurnBasedMatch> completedList = new ArrayList<TurnBasedMatch>();
				ArrayList<Invitation> invitationList = new ArrayList<Invitation>();

				if (tbMatchObj != null) {
					if (tbMatchObj.has("myturnmatches")) {
						JSONArray mytJson = tbMatchObj.getJSONArray("myturnmatches");

						if (mytJson != null && mytJson.length() > 0) {
							for (int i = 0; i < mytJson.length(); i++) {
								JSONObject obj1 = mytJson.getJSONObject(i);
								mylist.add(getTurnbasedMatch(obj1));
							}

						}

					}

					if (tbMatchObj.has("theirturnmatches")) {
						JSONArray theirtElement = tbMatchObj.getJSONArray("theirturnmatches");
						if (theirtElement != null && theirtElement.length() > 0) {
							for (int i = 0; i < theirtElement.length(); i++) {
								JSONObject obj1 = theirtElement.getJSONObject(i);
								theirList.add(getTurnbasedMatch(obj1));
							}
						}
					}

					if (tbMatchObj.has("completedmatches")) {
						JSONArray completedArray = tbMatchObj.getJSONArray("completedmatches");
						if (completedArray != null && completedArray.length() > 0) {
							for (int i = 0; i < completedArray.length(); i++) {
								JSONObject obj1 = completedArray.getJSONObject(i);
								completedList.add(getTurnbasedMatch(obj1));
							}
						}
					}

					// Invitations are read from the top level of the response, not from the game
					// entry.
					if (obj.has(TAG_INV_OBJ)) {

						JSONArray invArray = obj.getJSONArray(TAG_INV_OBJ);
						if (invArray != null && invArray.length() > 0) {
							for (int i = 0; i < invArray.length(); i++) {
								JSONObject invObj = invArray.getJSONObject(i);
								invitationList.add(getInvitation(invObj, null));
							}
						}

					}
					if (invitationList.size() > 0) {
						invitations = new InvitationBuffer(invitationList);
					}

					if (mylist.size() > 0) {
						myTurnMatches = new TurnBasedMatchBuffer(mylist);
						try {

							VGameUtils.getSqliteInstance().insertMatchVersions(myTurnMatches);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					if (theirList.size() > 0) {

						theirTurnMatches = new TurnBasedMatchBuffer(theirList);

						try {

							VGameUtils.getSqliteInstance().insertMatchVersions(theirTurnMatches);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					if (completedList.size() > 0) {
						completedMatches = new TurnBasedMatchBuffer(completedList);

						try {

							VGameUtils.getSqliteInstance().insertMatchVersions(completedMatches);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}

			}
			boolean isEMpty = true;
			if ((invitations != null && invitations.getCount() > 0)
					|| (myTurnMatches != null && myTurnMatches.getCount() > 0)
					|| (theirTurnMatches != null && theirTurnMatches.getCount() > 0)
					|| (completedMatches != null && completedMatches.getCount() > 0)) {
				isEMpty = false;
			}
			if (!isEMpty) {
				matchesResponse = new LoadMatchesResponse(invitations, myTurnMatches, theirTurnMatches, completedMatches);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return matchesResponse;
	}

	/**
	 * Returns the id at the top-level tbm.turnbmatch, but only when the game entry under
	 * gamespcfcreq.<gameId> also has tbm; otherwise it returns an empty string.
	 */
	public static String getMatchId(String response, String gameId) {

		String macthId = "";
		try {
			JSONObject gameSpecObj;
			JSONObject getObj = new JSONObject(response);
			if (getObj.has(TAG_GAMESPEC_REQ)) {

				gameSpecObj = getObj.getJSONObject(TAG_GAMESPEC_REQ);
				if (gameSpecObj != null && gameId != null
						&& !gameId.equalsIgnoreCase("") && gameSpecObj.has(gameId)) {

					JSONObject gameResp = gameSpecObj.getJSONObject(gameId);

					if (gameResp.has(TAG_TNB_OBJ) && getObj.has(TAG_TNB_OBJ)) {

						JSONObject tbmMObj = getObj.getJSONObject(TAG_TNB_OBJ);

						if (tbmMObj != null && tbmMObj.has("turnbmatch")) {
							JSONObject tObj = tbmMObj.getJSONObject("turnbmatch");

							macthId = tObj.optString(TAG_TNB_MATCHID, "");

						}

					}

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return macthId;

	}

	/**
	 * Returns the metadata of every entry in snapshots.data. An empty array gives an empty buffer,
	 * and a missing snapshots or data key gives null.
	 */
	public static SnapshotMetadataBuffer loadSnapshotBufferfromjson(String response) {

		SnapshotMetadataBuffer buffer = null;

		try {

			JSONObject obj = new JSONObject(response);

			JSONObject snapObj = obj.getJSONObject(TAG_SNAP_OBJ);

			ArrayList<SnapshotMetadata> metaList = new ArrayList<SnapshotMetadata>();
			JSONArray metaArray = snapObj.getJSONArray(TAG_SNAP_DATA_OBJ);
			if (metaArray != null && metaArray.length() > 0) {

				for (int i = 0; i < metaArray.length(); i++) {

					JSONObject mObj = metaArray.getJSONObject(i);
					mObj = mObj.getJSONObject(TAG_SNAP_METADATA_OBJ);

					// A metadata object that fails to parse is added as null.
					metaList.add(getSnapshotMetadataEntity(mObj));

				}

			}

			buffer = new SnapshotMetadataBuffer(metaList);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return buffer;

	}

	/**
	 * Builds snapshot metadata from numbers that arrive as text and are parsed; unlike the match
	 * reader, one bad value drops the whole entity. Game and player objects are required.
	 */
	public static SnapshotMetadataEntity getSnapshotMetadataEntity(
			JSONObject metaObj) {
		SnapshotMetadataEntity snapEntity = null;

		try {

			String snapshotId = metaObj.optString(TAG_SNAP_ID, "");
			String coverImg = metaObj.optString(TAG_SNAP_COVER_IMG, "");

			// Example: imgaspectration 1.5, as number or text, gives 1.5f.
			float aspectRatio = Float.parseFloat(metaObj.optString(TAG_SNAP_ASPECT_RATIO, "0"));

			String name = metaObj.optString(TAG_SNAP_UNIQUE_NAME, "");
			String title = metaObj.optString(TAG_SNAP_TITLE, "");
			String desc = metaObj.optString(TAG_SNAP_DESC, "");

			long mPlayedTime = Long.parseLong(metaObj
					.optString(TAG_SNAP_PLAYED_TIME, "0"));
			long mChangeTimestamp = Long.parseLong(metaObj
					.optString(TAG_SNAP_MODIFIED_TS, "0"));
			long mProgressValue = Long.parseLong(metaObj
					.optString(TAG_SNAP_PROGRESS_VAL, "0"));
			// parseBoolean gives true only for true in any letter case, so the default 0 and any
			// other text give false.
			boolean mHasChangePending = Boolean.parseBoolean(metaObj
					.optString(TAG_SNAP_CHANGE_PENDING, "0"));

			// The nested game parse replaces the cached game id and version.
			JSONObject gameObj = metaObj.getJSONObject(TAG_SNAP_GAME_OBJ);

			JSONObject playerObj = metaObj.getJSONObject(TAG_SNAP_PLAYER_OBJ);

			GameEntity game = getGameEntity(gameObj);
			PlayerEntity player = getPlayerFromjson(playerObj);

			snapEntity = new SnapshotMetadataEntity(game, player, snapshotId, coverImg, aspectRatio, name,
					title, desc, mChangeTimestamp, mPlayedTime, mHasChangePending, mProgressValue);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return snapEntity;
	}

	/**
	 * Wraps the content text as UTF-8 bytes; a missing content key gives an empty array.
	 */
	public static SnapshotContentsEntity getSnapshotContentEntity(
			JSONObject contentObj) {

		SnapshotContentsEntity contentEntity = null;

		try {

			byte[] contentData = contentObj.optString(TAG_SNAP_CONTENT, "").getBytes("UTF-8");

			contentEntity = new SnapshotContentsEntity(contentData);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return contentEntity;

	}

	/**
	 * Each entry of snapshots.data replaces the previous result, so the last entry is returned;
	 * null when the array is empty or a level is missing.
	 */
	public static Snapshot loadSnapshotfromjson(String response) {

		SnapshotEntity snapShot = null;

		try {

			JSONObject obj = new JSONObject(response);

			JSONObject snapObj = obj.getJSONObject(TAG_SNAP_OBJ);

			JSONArray metaArray = snapObj.getJSONArray(TAG_SNAP_DATA_OBJ);
			if (metaArray != null && metaArray.length() > 0) {

				for (int i = 0; i < metaArray.length(); i++) {

					JSONObject mObj = metaArray.getJSONObject(i);

					JSONObject inner = mObj.getJSONObject(TAG_SNAP_METADATA_OBJ);
					JSONObject content = mObj.getJSONObject(TAG_SNAP_CONTENT_OBJ);

					SnapshotMetadataEntity meta = getSnapshotMetadataEntity(inner);
					SnapshotContentsEntity contents = getSnapshotContentEntity(content);

					snapShot = new SnapshotEntity(meta, contents);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return snapShot;

	}

	/**
	 * Fills ProfileDetails from the profile object: the player, recently played games, recent XP
	 * achievements and friends.
	 */
	public static ProfileDetails parseProfileDetails(String response) {
		ProfileDetails profileDetails = null;

		try {

			profileDetails = new ProfileDetails();
			// A null or empty response returns an empty ProfileDetails rather than null.
			if (response != null && !response.equalsIgnoreCase("")) {
				JSONObject obj = new JSONObject(response);

				if (obj.has(TAG_PROFILE_OBJ)) {
					JSONObject proObj = obj.getJSONObject(TAG_PROFILE_OBJ);

					PlayerBuffer pBuffer = getcurrentPlayerbuffer(proObj);

					Iterator<Player> iter = pBuffer.iterator();
					while (iter.hasNext()) {
						profileDetails.currentPlayerData = iter.next();
					}

					// recentlyplayedgames, recentXP and friends are read strictly, so a missing
					// one returns null for the whole profile, even after earlier parts were
					// filled.
					JSONArray recentPlayedGamesArray = proObj.getJSONArray("recentlyplayedgames");
					ArrayList<Game> recentlyPlayedGames = new ArrayList<Game>();
					if (recentPlayedGamesArray != null && recentPlayedGamesArray.length() > 0) {
						for (int i = 0; i < recentPlayedGamesArray.length(); i++) {
							JSONObject game = recentPlayedGamesArray.getJSONObject(i);
							recentlyPlayedGames.add(getGameEntity(game));
						}
					}
					if (recentlyPlayedGames.size() > 0) {
						profileDetails.recentlyPlayedGames = new GameBuffer(recentlyPlayedGames);
					}

					// XP DETAILS
					JSONArray xpDetailsArray = proObj.getJSONArray("recentXP");
					ArrayList<Achievement> achievements = new ArrayList<Achievement>();
					if (xpDetailsArray != null && xpDetailsArray.length() > 0) {
						for (int i = 0; i < xpDetailsArray.length(); i++) {
							JSONObject achi = xpDetailsArray.getJSONObject(i);
							// XP entries use version 0 and the profile player, and any missing
							// achievement field drops the entry.
							Achievement a = getAchievementEntity(achi, profileDetails.currentPlayerData, 0);
							if (a != null) {
								achievements.add(a);
							}
						}
					}
					if (achievements.size() > 0) {
						profileDetails.xpdetails = new AchievementBuffer(achievements);
					}

					// loads the players referenced by the friends list
					getPlayerbufferfromjson(response);

					// friends
					JSONArray fArray = proObj.getJSONArray("friends");
					ArrayList<Player> friends = new ArrayList<Player>();
					if (fArray != null && fArray.length() > 0) {
						for (int i = 0; i < fArray.length(); i++) {
							String f = fArray.getString(i);
							// Friend ids resolve through pList, loaded just above from the players
							// array; an id not found there adds null.
							friends.add(pList.get(f));
						}
					}
					profileDetails.friendsBuffer = new PlayerBuffer(friends);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return profileDetails;
	}

	/**
	 * Returns the players listed under playergroups.recentlyplayed, resolved through pList. The
	 * buffer exists whenever playergroups does, even when it resolves no players.
	 */
	public static PlayerBuffer parseRecentPlayedPlayers(String response) {

		PlayerBuffer pBuffer = null;

		try {
			JSONObject obj = new JSONObject(response);

			// When there is no players array, pList is not reloaded and keeps what an earlier call
			// left.
			if (obj.has(TAG_PLAYERS_OBJ)) {
				getPlayerbufferfromjson(response);
			}

			if (obj.has("playergroups")) {
				JSONObject pGroupsObj = obj.getJSONObject("playergroups");
				ArrayList<Player> playerList = new ArrayList<Player>();
				if (pGroupsObj != null && pGroupsObj.has("recentlyplayed")) {
					JSONArray pArray = pGroupsObj.getJSONArray("recentlyplayed");

					if (pArray != null && pList.size() > 0 && pArray.length() > 0) {
						for (int i = 0; i < pArray.length(); i++) {
							// pArray.get returns an Object. A string id finds its player, while an
							// id the map lacks, or one sent as a number, adds null.
							playerList.add(pList.get(pArray.get(i)));
						}
					}
				}
				pBuffer = new PlayerBuffer(playerList);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return pBuffer;

	}

	/**
	 * Same as parseRecentPlayedPlayers, but reads playergroups.recentlyconnected.
	 */
	public static PlayerBuffer parseConnectedPlayers(String response) {

		PlayerBuffer pBuffer = null;

		try {
			JSONObject obj = new JSONObject(response);

			if (obj.has(TAG_PLAYERS_OBJ)) {
				getPlayerbufferfromjson(response);
			}

			if (obj.has("playergroups")) {
				JSONObject pGroupsObj = obj.getJSONObject("playergroups");
				ArrayList<Player> playerList = new ArrayList<Player>();
				if (pGroupsObj != null && pGroupsObj.has("recentlyconnected")) {
					JSONArray pArray = pGroupsObj.getJSONArray("recentlyconnected");

					if (pArray != null && pList.size() > 0 && pArray.length() > 0) {
						for (int i = 0; i < pArray.length(); i++) {
							playerList.add(pList.get(pArray.get(i)));
						}
					}
				}
				pBuffer = new PlayerBuffer(playerList);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return pBuffer;

	}

	/**
	 * Joins connected players, then recently played ones. The response is parsed twice, and a
	 * player in both groups appears twice; the result is null when both are empty.
	 */
	public static PlayerBuffer parseInvitablePlayers(String response) {

		PlayerBuffer pBuffer = null;

		try {

			ArrayList<Player> invitablePlayers = new ArrayList<Player>();
			PlayerBuffer p = parseConnectedPlayers(response);

			if (p != null && p.getCount() > 0) {
				Iterator<Player> iter = p.iterator();
				while (iter.hasNext()) {
					invitablePlayers.add(iter.next());
				}
			}

			p = parseRecentPlayedPlayers(response);

			if (p != null && p.getCount() > 0) {
				Iterator<Player> iter = p.iterator();
				while (iter.hasNext()) {
					invitablePlayers.add(iter.next());
				}
			}
			if (invitablePlayers.size() > 0) {
				pBuffer = new PlayerBuffer(invitablePlayers);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return pBuffer;

	}

	/**
	 * Returns the reward at gamespcfcreq.<gameId>.tournament.<tournamentID>.claimreward after
	 * requiring reqQuery.status; null when any level is missing.
	 */
	public static Reward getRewardDataFromJson(String response, String gameId, String tournamentID) {

		Reward reward = null;

		JSONObject toObj = null, rObj = null;
		try {
			JSONObject obj = new JSONObject(response);
			try {

				toObj = obj;

				// the request status is required
				toObj.getJSONObject(TAG_REQQUERY).getString(TAG_STATUS);
				JSONObject gamespcObj = null, gamesObj = null;

				if (toObj.has(TAG_GAMESPEC_REQ)) {
					gamespcObj = toObj.getJSONObject(TAG_GAMESPEC_REQ);

					if (gameId != null && !gameId.equalsIgnoreCase("")
							&& gamespcObj.has(gameId)) {
						gamesObj = gamespcObj.getJSONObject(gameId);
						if (gamesObj.has(TAG_TOURNAMENTS)) {

							JSONObject tournamentObj = gamesObj
									.getJSONObject(TAG_TOURNAMENTS);

							if (tournamentObj.has(tournamentID)) {

								rObj = tournamentObj.getJSONObject(tournamentID);

								if (rObj.has("claimreward")) {
									rObj = rObj.getJSONObject("claimreward");

									boolean claimed = rObj.optBoolean(
											TAG_TOURNAMENT_CLAIMED, false);
									String type = rObj.optString(
											TAG_TOURNAMENT_CLAIM_TYPE, "");
									long value = 0;
									// value must be a number or numeric text, and anything else
									// keeps 0; for example, value 50 gives 50.
									try {
										value = Long.parseLong(rObj
												.getString(TAG_TOURNAMENT_CLAIM_VALUE));

									} catch (Exception e) {
										e.printStackTrace();
									}
									String text = rObj.optString(
											TAG_TOURNAMENT_CLAIM_TEXT, "");
									String exturl = rObj.optString("exturl", "");
									reward = new RewardEntity(claimed, type, value, text, exturl);

								}
							}
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return reward;

	}

	/**
	 * Returns the tournaments at gamespcfcreq.<gameId>.tournament after requiring reqQuery.status;
	 * null when the section is absent or no tournament parses.
	 */
	public static TournamentBuffer getTournamentsfromjson(String response, String gameId) {

		TournamentBuffer tBuffer = null;

		try {

			JSONObject obj = null, gamesObj = null;

			obj = new JSONObject(response);
			try {

				JSONObject obj1 = null;
				// the request status is required
				obj.getJSONObject(TAG_REQQUERY).getString(TAG_STATUS);

				if (obj.has(TAG_GAMESPEC_REQ)) {
					gamesObj = obj.getJSONObject(TAG_GAMESPEC_REQ);

					if (gamesObj != null && gameId != null
							&& !gameId.equalsIgnoreCase("")) {
						if (gamesObj.has(gameId)) {
							obj1 = gamesObj.getJSONObject(gameId);

							if (obj1.has(TAG_TOURNAMENTS)) {
								JSONObject tournaments = obj1
										.getJSONObject(TAG_TOURNAMENTS);

								tBuffer = getTournamentbufferfromJson(tournaments);
							}
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return tBuffer;
	}

	/**
	 * Builds one tournament per key whose value holds tournamentmeta; null when none parse.
	 */
	private static TournamentBuffer getTournamentbufferfromJson(JSONObject tournaments) {

		TournamentBuffer tBuffer = null;
		ArrayList<Tournament> tllist = new ArrayList<Tournament>();
		try {

			if (tournaments != null) {
				// Loop through all of the keys of the JSONObject
				Iterator<?> keys = tournaments.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					try {
						// entries that are not objects, such as the version, are skipped
						JSONObject json = tournaments.optJSONObject(key);
						TournamentEntity tournentEntity = null;
						if (json != null) {
							if (json.has(TAG_TOURNAMENT_META)) {
								JSONObject tournamentMetaObj = json
										.getJSONObject(TAG_TOURNAMENT_META);
								tournentEntity = getTournament(tournamentMetaObj);
								if (tournentEntity != null) {
									tllist.add(tournentEntity);
								}
							}

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (tllist.size() > 0) {
					tBuffer = new TournamentBuffer(tllist);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return tBuffer;
	}

	/**
	 * Builds a tournament. id, name, icon, largeimg, sdesc, ldesc and jstatus are required, expdt
	 * defaults to 0 and tstatus to -1, and a bad prize list or reward loses only that part.
	 */
	public static TournamentEntity getTournament(JSONObject json) {
		TournamentEntity tournentEntity = null;
		try {

			ArrayList<String> prizeList = new ArrayList<String>();

			String id = json.getString("id");
			String name = json.getString("name");
			String iconpath = json.getString("icon");
			String bannerpath = json.getString("largeimg");

			String sdesc = json.getString("sdesc");
			String desc = json.getString("ldesc");
			long expdate = 0;
			if (json.has("expdt")) {
				expdate = json.getLong("expdt");
			}
			int tstatus = -1;
			if (json.has("tstatus")) {

				tstatus = json.getInt("tstatus");
			}
			int jstatus = json.getInt("jstatus");

			try {
				JSONArray p = json.getJSONArray("tournamentprize");
				if (p != null) {
					for (int i = 0; i < p.length(); i++) {
						prizeList.add(p.getString(i));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			RewardEntity reward = null;
			try {
				JSONObject rObj = json.optJSONObject(TAG_TOURNAMENT_REWARD);
				if (rObj != null) {
					boolean claimed = rObj.optBoolean(TAG_TOURNAMENT_CLAIMED, false);
					String type = rObj.optString(TAG_TOURNAMENT_CLAIM_TYPE, "");
					long value = 0;
					try {
						value = Long.parseLong(rObj
								.getString(TAG_TOURNAMENT_CLAIM_VALUE));

					} catch (Exception e) {
						e.printStackTrace();
					}
					String text = rObj.optString(TAG_TOURNAMENT_CLAIM_TEXT, "");
					String exturl = rObj.optString("exturl", "");
					reward = new RewardEntity(claimed, type, value, text, exturl);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// ldesc goes in as the description and sdesc as the short description.
			tournentEntity = new TournamentEntity(id, name, desc, sdesc, iconpath, bannerpath, tstatus, expdate,
					prizeList, jstatus, reward);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tournentEntity;
	}

	/**
	 * Requires the success status and builds the scores of tournamentID from
	 * gamespcfcreq.<gamerId>.tournament; the whole response is passed on so its players can be
	 * loaded.
	 */
	public static TournamentScoreBuffer getTournamentscorefronjson(String response,
			String gamerId, String tournamentID) {
		TournamentScoreBuffer sbuffer = null;

		try {

			JSONObject obj = null, reqQueryObj = null;
			String status;
			obj = new JSONObject(response);
			reqQueryObj = obj.getJSONObject(TAG_REQQUERY);
			status = reqQueryObj.getString(TAG_STATUS);

			if (status != null && status.equalsIgnoreCase("success")) {
				if (obj.has(TAG_GAMESPEC_REQ)) {

					JSONObject gamespcfReq = obj
							.getJSONObject(TAG_GAMESPEC_REQ);

					if (gamespcfReq != null && gamerId != null
							&& !gamerId.equalsIgnoreCase("")) {
						if (gamespcfReq.has(gamerId)) {
							JSONObject gameObj = gamespcfReq
									.getJSONObject(gamerId);
							if (gameObj.has(TAG_TOURNAMENTS)) {
								JSONObject tournamentObj = gameObj
										.getJSONObject(TAG_TOURNAMENTS);
								sbuffer = getTournamentScorebufferJson(tournamentObj,
										response, tournamentID);
							}
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return sbuffer;
	}

	/**
	 * Follows the same flow as the leaderboard score builder: it loads players, returns null
	 * without any, reads the data rows under tournamentdata of the matching key and clears pList
	 * at the end.
	 */
	private static TournamentScoreBuffer getTournamentScorebufferJson(
			JSONObject tournamentObj, String response, String tournamentID) {

		TournamentScoreBuffer sbuffer = null;
		try {
			getPlayerbufferfromjson(response);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {

			if (pList == null || pList.size() == 0) {
				return null;
			}

			if (tournamentObj != null) {

				// Loop through all of the keys of the JSONObject
				Iterator<?> keys = tournamentObj.keys();
				ArrayList<TournamentScore> slist = new ArrayList<TournamentScore>();
				while (keys.hasNext()) {

					String key = (String) keys.next();
					if (tournamentID != null && key.equals(tournamentID)) {
						try {
							JSONObject json = (JSONObject) tournamentObj
									.get(key);

							if (json != null) {
								JSONObject tournamentdataObj = json
										.getJSONObject(TAG_TOURNAMENT_DATA);

								String lid = tournamentdataObj
										.getString(TAG_TOURNAMENT_ID);
								JSONArray dataArray = tournamentdataObj.getJSONArray(TAG_LEADERBOARD_LEADERDATA_DATA_OBJ);

								for (int i = 0; i < dataArray.length(); i++) {

									JSONObject obj2 = dataArray
											.getJSONObject(i);
									String plyaerId = obj2
											.getString(TAG_LEADERBOARD_LEADERDATA_DATA_PLAYERID);
									String rank = obj2
											.getString(TAG_LEADERBOARD_LEADERDATA_DATA_RANK);
									String score = obj2
											.getString(TAG_LEADERBOARD_LEADERDATA_DATA_SCORE);
									String timestamp = obj2
											.getString(TAG_LEADERBOARD_LEADERDATA_DATA_TIMESTAMP);
									Player p = null;

									Iterator it = pList.entrySet()
											.iterator();
									while (it.hasNext()) {
										Map.Entry pairs = (Map.Entry) it
												.next();
										if (pairs.getKey().equals(
												plyaerId)) {

											p = pList.get(pairs.getKey());
											break;
										}
									}
									// A row whose player is not loaded shows its id as the name
									// and has a null player.
									TournamentScoreEntity gkey = new TournamentScoreEntity(
											p != null ? p.getDisplayName() : plyaerId, rank, score,
											timestamp, p, lid, "");
									slist.add(gkey);
								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
				sbuffer = new TournamentScoreBuffer(slist);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		pList.clear();
		return sbuffer;
	}

	// FEED START
	public static HashMap<Integer, Feed> getFeedBufferFromJson(String response,
			ArrayList<Integer> timeStamps, ArrayList<String> currentQueryString) {

		// Builds feed entries for each queried game and keys them by timeStamps.get(k) for the
		// k-th game id, so timeStamps needs at least as many items as currentQueryString. A
		// non-success status returns null, while a parse failure, a missing gamespcfcreq or an
		// empty query list returns an empty map.
		HashMap<Integer, Feed> feeBuffers = new HashMap<Integer, Feed>();

		JSONObject obj;
		HashMap<String, Player> playerMap;
		try {

			playerMap = new HashMap<String, Player>();
			obj = new JSONObject(response);
			String status = obj.getJSONObject(TAG_REQQUERY).getString(TAG_STATUS);
			if (status == null || !(status.equalsIgnoreCase("success"))) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return feeBuffers;
		}

		try {

			// Players are copied into a local map because the score builders called below clear
			// pList.
			getPlayerbufferfromjson(response);
			if (pList != null && pList.size() > 0) {
				playerMap.putAll(pList);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			if (!obj.has(TAG_GAMESPEC_REQ)) {
				return feeBuffers;
			}

			JSONObject gamesObj = obj.getJSONObject(TAG_GAMESPEC_REQ);

			if (currentQueryString == null || currentQueryString.size() <= 0) {
				return feeBuffers;
			}

			for (int k = 0; k < currentQueryString.size(); k++) {

				String queryGameId = currentQueryString.get(k);
				// Queried games without an entry in the response are skipped.
				if (gamesObj == null || queryGameId == null
						|| queryGameId.equalsIgnoreCase("")
						|| !gamesObj.has(queryGameId)) {
					continue;
				}
				JSONObject obj1 = gamesObj.getJSONObject(queryGameId);

				try {
					if (obj1.has(TAG_GAME_OBJ)) {
						// refreshes the cached game id and version
						getGameEntity(obj1.getJSONObject(TAG_GAME_OBJ));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if (!obj1.has(TAG_FEED)) {
						continue;
					}
					JSONObject feedObj = obj1.getJSONObject(TAG_FEED);
					if (!feedObj.has(TAG_FEED_DATA)) {
						continue;
					}
					JSONArray feedArry = feedObj.getJSONArray(TAG_FEED_DATA);
					if (feedArry == null || feedArry.length() <= 0) {
						continue;
					}

					for (int i1 = 0; i1 < feedArry.length(); i1++) {

						JSONObject feedJObj = (JSONObject) feedArry.get(i1);
						if (feedJObj == null) {
							continue;
						}
						// A missing type gives -1.
						int type = feedJObj.optInt(TAG_FEED_TYPE, -1);

						String pp = feedJObj.optString(TAG_FEED_PP, "");
						// The player named by pp, or null when the players array lacks it.
						Player player = playerMap.containsKey(pp) ? playerMap.get(pp) : null;

						ArrayList<Player> spl = new ArrayList<Player>();
						PlayerBuffer sp = null;

						JSONArray spArray = null;
						if (feedJObj.has(TAG_FEED_SP)) {
							spArray = feedJObj.getJSONArray(TAG_FEED_SP);
						}

						// Only ids found in the players array are kept; the buffer stays null when
						// none are.
						if (spArray != null && spArray.length() > 0) {
							for (int s = 0; s < spArray.length(); s++) {

								if (playerMap.containsKey(spArray.get(s))) {
									spl.add(playerMap.get(spArray.get(s)));
								}

							}

							if (spl.size() > 0) {
								sp = new PlayerBuffer(spl);
							}
						}

						// optLong also accepts numeric text. A missing ts gives the current time,
						// and a missing score gives 0.
						long ts = feedJObj.optLong(TAG_FEED_TS, System.currentTimeMillis());
						long score = feedJObj.optLong(TAG_FEED_SCORE, 0L);
						String text = feedJObj.optString(TAG_FEED_TEXT1, "");
						String image = feedJObj.optString(TAG_FEED_IMAGE1, "");
						String video = feedJObj.optString(TAG_FEED_VIDEO1, "");
						String subtpe = feedJObj.optString(TAG_FEED_SUBTYPE, "");
						String subtypeVal = feedJObj.optString(TAG_FEED_SUBTYPE_VAL, "");
						String leaderboardId = feedJObj.optString("leaderboardid", "");

						// Each size value is parsed from text. The first non-numeric one stops the
						// rest, and the catch zeroes wtratio, htratio and ht.
						int wt = 0, ht = 0, wtratio = 0, htratio = 0;
						try {

							wtratio = Integer.parseInt(feedJObj.optString("wtratio", "0"));

							htratio = Integer.parseInt(feedJObj.optString("htratio", "0"));

							wt = Integer.parseInt(feedJObj.optString("wt", "0"));

							ht = Integer.parseInt(feedJObj.optString("ht", "0"));

						} catch (Exception e) {
							e.printStackTrace();
							wtratio = 0;
							htratio = 0;
							ht = 0;
						}

						String bg = feedJObj.optString(TAG_FEED_BG_IMG, "");

						// The entry's game comes from the game object under the entry's own gameid
						// in the response, or is null when the response lacks it.
						String pgameId = feedJObj.optString(TAG_FEED_GAMEID, "");
						GameEntity leadGame = null;
						if (gamesObj.has(pgameId)) {
							JSONObject gObj = gamesObj.getJSONObject(pgameId);
							if (gObj != null && gObj.has(TAG_GAME_OBJ)) {
								leadGame = getGameEntity(gObj.getJSONObject(TAG_GAME_OBJ));
							}
						}

						Leaderboard tLead = null;
						LeaderboardScoreBuffer leadScoreBuffer = null;

						// Leaderboards come from the queried game's entry. All are built, the one
						// whose id matches is attached, and its scores are built, which reloads
						// and then clears pList.
						if (!leaderboardId.equals("") && obj1.has(TAG_LEADERBOARD)) {
							try {
								JSONObject leaderboards = obj1.getJSONObject(TAG_LEADERBOARD);

								// Building them also updates the cached leaderboard version text.
								LeaderboardBuffer lList = getbufferfromJsonObject(leaderboards, leadGame);

								if (lList != null && lList.getCount() > 0) {

									for (int s = 0; s < lList.getCount(); s++) {

										Leaderboard l = lList.get(s);
										if (l != null && l.getLeaderboardId().equals(leaderboardId)) {
											tLead = l;
											leadScoreBuffer = getScorebufferfromJsonObject(
													leaderboards, response, leaderboardId);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						String tournamentId = feedJObj.optString("tournamentid", "");
						Tournament tournament = null;
						TournamentScoreBuffer tournamentScoreBuffer = null;

						// The tournament lookup mirrors the leaderboard one, using the queried
						// game's tournament section.
						if (!tournamentId.equals("") && obj1.has(TAG_TOURNAMENTS)) {
							try {
								JSONObject tObj = obj1.getJSONObject(TAG_TOURNAMENTS);

								TournamentBuffer tBuffer = getTournamentbufferfromJson(tObj);

								if (tBuffer != null && tBuffer.getCount() > 0) {

									for (int s = 0; s < tBuffer.getCount(); s++) {

										Tournament t = tBuffer.get(s);
										if (t != null && t.getTournamentId().equals(tournamentId)) {
											tournament = t;
											tournamentScoreBuffer = getTournamentScorebufferJson(
													tObj, response, tournamentId);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						FeedEntity fEntity = new FeedEntity(type, player, sp, leadGame, ts, score, text, image, video,
								subtpe, subtypeVal, tLead, leadScoreBuffer, tournament, tournamentScoreBuffer, bg,
								wtratio, htratio, wt, ht);

						// every entry of a queried game is stored under that game's index
						feeBuffers.put(timeStamps.get(k), fEntity);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return feeBuffers;

	}

	/**
	 * Builds a flat list of feed entries for the queried games. It returns null on a non-success
	 * status, a missing gamespcfcreq, a null query list, a failure outside an entry loop, or when
	 * no entry was built.
	 */
	public static FeedBuffer getFeedBufferFromJson(String response, ArrayList<String> currentQueryString) {

		ArrayList<Feed> feedList = new ArrayList<Feed>();

		try {

			HashMap<String, Player> playerMap = new HashMap<String, Player>();
			JSONObject obj = new JSONObject(response);
			String status = obj.getJSONObject(TAG_REQQUERY).getString(TAG_STATUS);
			if (status == null || !(status.equalsIgnoreCase("success"))) {
				return null;
			}

			try {

				getPlayerbufferfromjson(response);
				if (pList != null && pList.size() > 0) {
					playerMap.putAll(pList);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			if (!obj.has(TAG_GAMESPEC_REQ)) {
				return null;
			}
			JSONObject gamesObj = obj.getJSONObject(TAG_GAMESPEC_REQ);

			if (currentQueryString == null) {
				return null;
			}

			for (int k = 0; k < currentQueryString.size(); k++) {

				String queryGameId = currentQueryString.get(k);
				if (gamesObj == null || queryGameId == null
						|| queryGameId.equalsIgnoreCase("")
						|| !gamesObj.has(queryGameId)) {
					continue;
				}
				JSONObject obj1 = gamesObj.getJSONObject(queryGameId);

				try {
					if (obj1.has(TAG_GAME_OBJ)) {
						// refreshes the cached game id and version
						getGameEntity(obj1.getJSONObject(TAG_GAME_OBJ));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if (!obj1.has(TAG_FEED)) {
						continue;
					}
					JSONObject feedObj = obj1.getJSONObject(TAG_FEED);
					if (!feedObj.has(TAG_FEED_DATA)) {
						continue;
					}
					JSONArray feedArry = feedObj.getJSONArray(TAG_FEED_DATA);
					if (feedArry == null || feedArry.length() <= 0) {
						continue;
					}

					for (int i1 = 0; i1 < feedArry.length(); i1++) {

						JSONObject feedJObj = (JSONObject) feedArry.get(i1);
						if (feedJObj == null) {
							continue;
						}
						int type = feedJObj.optInt(TAG_FEED_TYPE, -1);

						String pp = feedJObj.optString(TAG_FEED_PP, "");
						Player player = playerMap.containsKey(pp) ? playerMap.get(pp) : null;

						ArrayList<Player> spl = new ArrayList<Player>();
						PlayerBuffer sp = null;

						JSONArray spArray = null;
						if (feedJObj.has(TAG_FEED_SP)) {
							spArray = feedJObj.getJSONArray(TAG_FEED_SP);
						}

						if (spArray != null && spArray.length() > 0) {
							for (int s = 0; s < spArray.length(); s++) {

								if (playerMap.containsKey(spArray.get(s))) {
									spl.add(playerMap.get(spArray.get(s)));
								}

							}

							if (spl.size() > 0) {
								sp = new PlayerBuffer(spl);
							}
						}

						long ts = feedJObj.optLong(TAG_FEED_TS, System.currentTimeMillis());
						long score = feedJObj.optLong(TAG_FEED_SCORE, 0L);
						String text = feedJObj.optString(TAG_FEED_TEXT1, "");
						String image = feedJObj.optString(TAG_FEED_IMAGE1, "");
						String video = feedJObj.optString(TAG_FEED_VIDEO1, "");
						String subtpe = feedJObj.optString(TAG_FEED_SUBTYPE, "");
						String subtypeVal = feedJObj.optString(TAG_FEED_SUBTYPE_VAL, "");
						String leaderboardId = feedJObj.optString("leaderboardid", "");
						String bg = feedJObj.optString(TAG_FEED_BG_IMG, "");

						int wt = 0, ht = 0, wtratio = 0, htratio = 0;
						try {

							wtratio = Integer.parseInt(feedJObj.optString("wtratio", "0"));

							htratio = Integer.parseInt(feedJObj.optString("htratio", "0"));

							wt = Integer.parseInt(feedJObj.optString("wt", "0"));

							ht = Integer.parseInt(feedJObj.optString("ht", "0"));

						} catch (Exception e) {
							e.printStackTrace();
							wtratio = 0;
							htratio = 0;
							ht = 0;
						}

						String pgameId = feedJObj.optString(TAG_FEED_GAMEID, "");
						JSONObject gObj = null;
						GameEntity leadGame = null;
						if (gamesObj.has(pgameId)) {
							gObj = gamesObj.getJSONObject(pgameId);
							if (gObj != null && gObj.has(TAG_GAME_OBJ)) {
								leadGame = getGameEntity(gObj.getJSONObject(TAG_GAME_OBJ));
							}
						}

						Leaderboard tLead = null;
						LeaderboardScoreBuffer leadScoreBuffer = null;

						// Unlike the map version, leaderboards and tournaments come from the
						// section of the entry's own game, so both need that section in the
						// response.
						if (!leaderboardId.equals("") && gObj != null && gObj.has(TAG_LEADERBOARD)) {
							try {
								JSONObject leaderboards = gObj.getJSONObject(TAG_LEADERBOARD);

								LeaderboardBuffer lList = getbufferfromJsonObject(leaderboards, leadGame);

								if (lList != null && lList.getCount() > 0) {

									for (int s = 0; s < lList.getCount(); s++) {

										Leaderboard l = lList.get(s);
										if (l != null && l.getLeaderboardId().equals(leaderboardId)) {
											tLead = l;
											leadScoreBuffer = getScorebufferfromJsonObject(
													leaderboards, response, leaderboardId);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						String tournamentId = feedJObj.optString("tournamentid", "");
						Tournament tournament = null;
						TournamentScoreBuffer tournamentScoreBuffer = null;

						if (!tournamentId.equals("") && gObj != null && gObj.has(TAG_TOURNAMENTS)) {
							try {
								JSONObject tObj = gObj.getJSONObject(TAG_TOURNAMENTS);

								TournamentBuffer tBuffer = getTournamentbufferfromJson(tObj);

								if (tBuffer != null && tBuffer.getCount() > 0) {

									for (int s = 0; s < tBuffer.getCount(); s++) {

										Tournament t = tBuffer.get(s);
										if (t != null && t.getTournamentId().equals(tournamentId)) {
											tournament = t;
											tournamentScoreBuffer = getTournamentScorebufferJson(
													tObj, response, tournamentId);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						FeedEntity fEntity = new FeedEntity(type,
								player, sp, leadGame,
								ts, score, text, image,
								video, subtpe,
								subtypeVal, tLead,
								leadScoreBuffer,
								tournament,
								tournamentScoreBuffer,
								bg, wtratio, htratio,
								wt, ht);
						feedList.add(fEntity);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		if (feedList.size() > 0) {

			FeedBuffer fBuffer = new FeedBuffer(feedList);
			return fBuffer;
		}
		return null;

	}

	/**
	 * Builds feed entries from an object's data array, using players in pList and a given game.
	 * Entries without pp are skipped, and a malformed entry ends the loop, keeping the entries
	 * built so far.
	 */
	private static ArrayList<Feed> getFeedBuffer(JSONObject obj, Game gameObj) {

		ArrayList<Feed> feedList = new ArrayList<Feed>();

		if (obj != null) {

			try {

				if (obj.has(TAG_FEED_DATA)) {

					JSONArray feedArry = obj.getJSONArray(TAG_FEED_DATA);
					if (feedArry != null && feedArry.length() > 0) {

						for (int i = 0; i < feedArry.length(); i++) {

							JSONObject feedJObj = (JSONObject) feedArry
									.get(i);
							if (feedJObj != null && feedJObj.has(TAG_FEED_PP)) {
								// optInt without a fallback gives 0 for a missing type, where the
								// other feed readers use -1.
								int type = feedJObj.optInt(TAG_FEED_TYPE);

								String pp = feedJObj.optString(TAG_FEED_PP);
								Player player = null;

								if (pList != null && pList.containsKey(pp)) {
									player = pList.get(pp);
								}

								ArrayList<Player> spl = new ArrayList<Player>();
								PlayerBuffer sp = null;

								JSONArray spArray = null;
								if (feedJObj.has(TAG_FEED_SP)) {
									spArray = feedJObj
											.getJSONArray(TAG_FEED_SP);
								}

								if (spArray != null && spArray.length() > 0) {
									for (int s = 0; s < spArray.length(); s++) {

										if (pList.containsKey(spArray
												.get(s))) {
											spl.add(pList.get(spArray
													.get(s)));
										}

									}

									if (spl.size() > 0) {
										sp = new PlayerBuffer(spl);
									}
								}
								// ts, score and the text keys are read strictly when present, so
								// each must hold the expected type.
								long ts = System.currentTimeMillis();

								if (feedJObj.has(TAG_FEED_TS)) {
									ts = feedJObj.getLong(TAG_FEED_TS);
								}

								long score = 0;
								if (feedJObj.has(TAG_FEED_SCORE)) {
									score = feedJObj.getLong(TAG_FEED_SCORE);
								}

								String text = "";
								if (feedJObj.has(TAG_FEED_TEXT1)) {
									text = feedJObj.getString(TAG_FEED_TEXT1);
								}
								String bg = "";
								if (feedJObj.has(TAG_FEED_BG_IMG)) {
									bg = feedJObj.getString(TAG_FEED_BG_IMG);
								}

								String image = "";
								if (feedJObj.has(TAG_FEED_IMAGE1)) {
									image = feedJObj
											.getString(TAG_FEED_IMAGE1);
								}

								String video = "";
								if (feedJObj.has(TAG_FEED_VIDEO1)) {
									video = feedJObj
											.getString(TAG_FEED_VIDEO1);
								}

								int wtratio, htratio, wt, ht;
								wtratio = htratio = wt = ht = 0;
								try {

									if (feedJObj.has("wtratio")) {
										wtratio = Integer.parseInt(feedJObj.getString("wtratio"));
									}

									if (feedJObj.has("wt")) {
										wt = Integer.parseInt(feedJObj.getString("wt"));
									}

									if (feedJObj.has("ht")) {
										ht = Integer.parseInt(feedJObj.getString("ht"));
									}

									if (feedJObj.has("htratio")) {
										htratio = Integer.parseInt(feedJObj.getString("htratio"));
									}

								} catch (Exception e) {
									e.printStackTrace();
								}

								// Subtypes are empty, and no leaderboard, scores or tournament are
								// attached.
								FeedEntity fEntity = new FeedEntity(type,
										player, sp, gameObj, ts, score,
										text, image, video, "",
										"", null,
										null, null,
										null, bg, wtratio,
										htratio, wt, ht);
								feedList.add(fEntity);

							}
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return feedList;

	}

	// FEED END

	// CHALLENGES
	public static ChallengeBuffer getChallengesFromJson(String response, String gameId) {
		// Returns the challenges at gamespcfcreq.<gameId>.challenges.data with their players
		// attached. It returns null when the response is empty, the game or its challenges are
		// missing, or none parse.
		ChallengeBuffer cBuff = null;

		try {
			// loads the players shown with the challenges
			getPlayerbufferfromjson(response);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			if (response == null || response.equals("")) {
				return null;
			}
			JSONObject obj = new JSONObject(response);

			if (obj.has(TAG_GAMESPEC_REQ)) {

				JSONObject gamesObj = obj.getJSONObject(TAG_GAMESPEC_REQ);
				if (gamesObj != null && gameId != null
						&& !gameId.equals("") && gamesObj.has(gameId)) {
					JSONObject gObj = gamesObj.getJSONObject(gameId);
					if (gObj != null && gObj.has(TAG_CHALLENGES)) {
						JSONObject cObj = gObj.getJSONObject(TAG_CHALLENGES);

						if (cObj != null && cObj.has("data")) {
							JSONArray cArray = cObj.getJSONArray("data");

							ArrayList<Challenge> cList = new ArrayList<>();

							for (int i = 0; i < cArray.length(); i++) {
								JSONObject c = cArray.getJSONObject(i);
								if (cArray != null) {
									Challenge cEntity = getChallengeData(c);
									if (cEntity != null) {
										cList.add(cEntity);
									}
								}
							}

							if (cList.size() > 0) {
								cBuff = new ChallengeBuffer(cList);
							}
						}

					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cBuff;
	}

	/**
	 * Builds a challenge through opt getters, so missing strings are empty, the scores and
	 * timestamp are 0, and the state, type and winner are -1. The challenger and acceptor players
	 * come from pList and are null when it is empty or lacks them.
	 */
	public static Challenge getChallengeData(JSONObject cObj) {

		Challenge challenge = null;

		try {

			String challengeId = cObj.optString(TAG_CHALLENGE_ID, "");

			String leaderBoardId = cObj.optString(TAG_CHALLENGE_LEADERBOARD_ID,
					"");

			String challengerId = cObj.optString(TAG_CHALLENGER_ID, "");

			String challengerName = cObj.optString(TAG_CHALLENGER_NAME, "");

			String challengerIconUrl = cObj.optString(TAG_CHALLENGER_IMG, "");

			String accepterId = cObj.optString(TAG_ACCEPTER_ID, "");
			String acceptorname = cObj.optString(TAG_ACCEPTER_NAME, "");
			String acceptorImgUrl = cObj.optString(TAG_ACCEPTER_IMG, "");

			int challengeState = cObj.optInt(TAG_CHALLENGE_STATE, -1);
			long challengerscore = cObj.optLong(TAG_CHALLENGE_SCORE, 0);
			long acceptorscore = cObj.optLong(TAG_ACCEPTER_SCORE, 0);

			String devtext = cObj.optString(TAG_DEVELOPER_TXT, "");

			long timestamp = cObj.optLong(TAG_TIMESTAMP, 0);

			int challengeType = cObj.optInt(TAG_CHALLENGE_TYPE, -1);

			int winner = cObj.optInt(TAG_CHA_WINNER, -1);

			String gameName = cObj.optString(TAG__CHA_GAME_NAME, "");

			String challengeGameId = cObj.optString(TAG__CHA_GAME_ID, "");

			String game_iconurl = cObj.optString(TAG__CHA_GAME_ICON, "");

			// pList holds whatever the last loader filled; getChallengesFromJson loads it from the
			// same response first.
			Player fromPlayer = null;
			Player toPlayer = null;
			if (pList != null && pList.size() > 0) {
				toPlayer = pList.get(accepterId);
				fromPlayer = pList.get(challengerId);
			}

			challenge = new ChallengeEntity(challengeId, leaderBoardId,
					challengerId, challengerName, challengerIconUrl, accepterId,
					acceptorname, acceptorImgUrl, challengeState,
					challengerscore, acceptorscore, devtext, timestamp,
					challengeType, fromPlayer, toPlayer, gameName,
					challengeGameId, game_iconurl, winner);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return challenge;

	}

	/**
	 * Merges supportedlanguages into VGameUtils.supportedLanguages; a matching key replaces the
	 * old value, and other entries stay.
	 */
	public static void inflateSupportedlangs(String response) {

		try {

			// The text check skips parsing responses that cannot hold the key.
			if (response != null && !response.equalsIgnoreCase("")
					&& response.contains("supportedlanguages")) {
				JSONObject resp = new JSONObject(response);

				JSONObject lObj = resp.getJSONObject("supportedlanguages");

				if (lObj != null && lObj.length() > 0) {

					VGameUtils.supportedLanguages.putAll(jsonToMap(lObj));
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static Map<String, String> jsonToMap(JSONObject json)
			throws JSONException {
		HashMap<String, String> retMap = new HashMap<String, String>();

		// Compared by reference with the JSON null marker; only that marker returns an empty map.
		if (json != JSONObject.NULL) {
			retMap = toMap(json);
		}
		return retMap;
	}

	/**
	 * Each value is kept as its text; a nested object as the text of its map.
	 */
	public static HashMap<String, String> toMap(JSONObject object)
			throws JSONException {
		HashMap<String, String> map = new HashMap<String, String>();

		Iterator<?> keysItr = object.keys();
		while (keysItr.hasNext()) {
			String key = (String) keysItr.next();
			Object value = object.get(key);

			if (value instanceof JSONObject) {
				// A nested object becomes a map, so its stored text is the map's toString. For
				// example, {a: 1} is stored as {a=1}, an array keeps its JSON text, and a JSON
				// null becomes the text null.
				value = toMap((JSONObject) value);
			}
			map.put(key, String.valueOf(value));
		}
		return map;
	}

}
