/*
 * Part of the stand-in game server (see GameServer): the challenges between players. No request of the library
 * creates one, so a test or the example gives them (addChallenge), and each is published at once to the challenged
 * player's topic "<gameId>/<playerId>" (msgtype 20). Answers getchallenges (the asking player's open challenges of
 * the game on the leaderboards and of the types asked for, with their players) and submitchallengeresult (closes an
 * open challenge of the asking player: played with the score given, or declined; a closed one is listed no more).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ChallengesArea implements GameServer.Area {

    /** Challenge states: open, played, declined. */
    public static final int OPEN = 0, PLAYED = 1, DECLINED = 2;

    private final GameServer server;
    /** Challenge id -> CHALLENGE of the protocol (VPraserUtils' TAG_CHALLENGE* keys). */
    private final Map<String, JSONObject> challenges = new LinkedHashMap<>();

    public ChallengesArea(GameServer server) {
        this.server = server;
    }

    /** The challenger dares the acceptor to beat score on the leaderboard; gives the new challenge's id. */
    public synchronized String addChallenge(String challengerId, String acceptorId, String leaderboardId, int type,
                                            long score) throws Exception {
        String id = "c" + (challenges.size() + 1);
        JSONObject from = server.accounts.player(challengerId);
        JSONObject to = server.accounts.player(acceptorId);
        JSONObject challenge = new JSONObject().put("challengeid", id).put("leaderboardid", leaderboardId)
                .put("challenger_id", challengerId).put("challenger_name", from.optString("name"))
                .put("challenger_img", from.optString("profileicon")).put("acceptor_id", acceptorId)
                .put("acceptor_name", to.optString("name")).put("acceptor_img", to.optString("profileicon"))
                .put("challengestate", OPEN).put("challengerscore", score).put("acceptorscore", 0)
                .put("developertext", "").put("timestamp", System.currentTimeMillis()).put("challengetype", type)
                .put("gamename", server.accounts.game.optString("name")).put("gameid", server.appId)
                .put("gameiconurl", server.accounts.game.optString("icon")).put("winner", -1);
        challenges.put(id, challenge);
        server.publish(server.appId + "/" + acceptorId, new JSONObject().put("msgtype", 20).put("challenge", challenge));
        return id;
    }

    @Override
    public synchronized boolean answer(JSONObject request, JSONObject answer) throws Exception {
        JSONObject gsp = request.optJSONObject("gamespcfcreq");
        for (Iterator<String> keys = gsp == null ? null : gsp.keys(); keys != null && keys.hasNext(); ) {
            String gameId = keys.next();
            JSONObject part = GameServer.part(request, gameId, "challenges");
            if (part == null) {
                continue;
            }
            String playerId = request.optString("playerid");
            if (part.optString("action").equals("getchallenges")) {
                load(gameId, playerId, part, answer);
            } else if (part.optString("action").equals("submitchallengeresult")) {
                JSONObject challenge = challenges.get(part.optString("challengeid"));
                if (challenge == null || challenge.optInt("challengestate") != OPEN
                        || !challenge.optString("acceptor_id").equals(playerId)
                        || !part.optString("acceptorid").equals(playerId)) {
                    GameServer.fail(answer, "No such open challenge");
                } else {
                    boolean played = part.optString("accepted").equals("true");
                    challenge.put("challengestate", played ? PLAYED : DECLINED)
                            .put("acceptorscore", Long.parseLong(part.optString("score", "0")));
                }
            } else {
                GameServer.fail(answer, "unknown challenges action");
            }
            return true;
        }
        return false;
    }

    private void load(String gameId, String playerId, JSONObject part, JSONObject answer) throws Exception {
        Set<String> types = strings(part.optJSONArray("challengetype"));
        Set<String> leaderboards = strings(part.optJSONArray("leaderboardids"));
        JSONArray data = new JSONArray();
        Set<String> players = new LinkedHashSet<>();
        for (JSONObject c : challenges.values()) {
            if (c.optInt("challengestate") == OPEN && c.optString("gameid").equals(gameId)
                    && c.optString("acceptor_id").equals(playerId)
                    && types.contains(c.optString("challengetype"))
                    && leaderboards.contains(c.optString("leaderboardid"))) {
                data.put(c);
                players.add(c.optString("challenger_id"));
                players.add(c.optString("acceptor_id"));
            }
        }
        answer.put("gamespcfcreq", new JSONObject().put(gameId,
                new JSONObject().put("challenges", new JSONObject().put("data", data))));
        answer.put("players", server.accounts.players(players));
    }

    private static Set<String> strings(JSONArray array) {
        Set<String> set = new LinkedHashSet<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            set.add(array.optString(i));
        }
        return set;
    }
}
