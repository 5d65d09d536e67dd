/*
 * Part of the stand-in game server (see GameServer): the game's leaderboards and every score submitted to them.
 * Answers getleadermeta (L1), getleaderdata and leaderboardcenteredscore (L2), submitscore (L3) and the submit that
 * asks for the scores around the player (L4); gives Accounts the LEADERBOARDS block of the initalreq answer
 * (leaderboards()) and takes the scores of the pending upload (submit). A player's best score counts, higher is
 * better. Collection 0 is the social one (the player and the player's friends), any other value all players;
 * time span 0 counts the last day's scores, 1 the last week's, any other value all of them.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LeaderboardsArea implements GameServer.Area {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private static final class Score {
        final String playerId;
        final long score;
        final long ts;

        Score(String playerId, long score, long ts) {
            this.playerId = playerId;
            this.score = score;
            this.ts = ts;
        }
    }

    private final GameServer server;
    /** Leaderboard id -> leadermeta. */
    private final Map<String, JSONObject> metas = new LinkedHashMap<>();
    private final Map<String, List<Score>> scores = new HashMap<>();
    private int version = 1;

    public LeaderboardsArea(GameServer server) {
        this.server = server;
    }

    /** Gives the game a leaderboard; collections and timespans map each label to the number the client sends for it. */
    public synchronized void addLeaderboard(String id, String name, int scoreOrder, JSONObject collections,
                                            JSONObject timespans) throws Exception {
        metas.put(id, new JSONObject().put("id", id).put("name", name).put("scoreorder", scoreOrder).put("icon", "")
                .put("colltype", collections).put("timespantype", timespans));
        scores.put(id, new ArrayList<>());
        version++;
    }

    /** Keeps a score of the player; scores for unknown leaderboards are dropped. */
    public synchronized void submit(String playerId, String leaderboardId, long score, String tag, long ts) {
        List<Score> list = scores.get(leaderboardId);
        if (list != null) {
            list.add(new Score(playerId, score, ts > 0 ? ts : System.currentTimeMillis()));
        }
    }

    /** Every score submitted to the leaderboard, in the order they came: {playerid, score, ts} (for the feeds). */
    public synchronized JSONArray scores(String leaderboardId) throws Exception {
        JSONArray all = new JSONArray();
        for (Score s : scores.getOrDefault(leaderboardId, new ArrayList<>())) {
            all.put(new JSONObject().put("playerid", s.playerId).put("score", s.score).put("ts", s.ts));
        }
        return all;
    }

    /** LEADERBOARDS of the protocol with every leaderboard's leadermeta (for initalreq and getleadermeta). */
    public synchronized JSONObject leaderboards() throws Exception {
        JSONObject all = new JSONObject().put("leaderver", "" + version);
        for (Map.Entry<String, JSONObject> meta : metas.entrySet()) {
            all.put(meta.getKey(), new JSONObject().put("leadermeta", meta.getValue()));
        }
        return all;
    }

    @Override
    public synchronized boolean answer(JSONObject request, JSONObject answer) throws Exception {
        JSONObject gsp = request.optJSONObject("gamespcfcreq");
        for (Iterator<String> keys = gsp == null ? null : gsp.keys(); keys != null && keys.hasNext(); ) {
            String gameId = keys.next();
            JSONObject part = GameServer.part(request, gameId, "leaderboard");
            if (part != null) {
                answer(request.optString("playerid"), gameId, part, answer);
                return true;
            }
        }
        return false;
    }

    private void answer(String playerId, String gameId, JSONObject part, JSONObject answer) throws Exception {
        String action = part.optString("action");
        String lbId = part.optString("leaderboardid");
        JSONObject game = new JSONObject().put("game", server.accounts.game);
        if (action.equals("getleadermeta")) {
            answer.put("gamespcfcreq", new JSONObject().put(gameId, game.put("leaderboards", leaderboards())));
            return;
        }
        JSONArray submitted = part.optJSONArray("submitscore");
        for (int i = 0; submitted != null && i < submitted.length(); i++) {
            JSONObject score = submitted.getJSONObject(i);
            if (!server.accounts.exists(playerId) || !scores.containsKey(score.optString("leaderboardid"))) {
                GameServer.fail(answer, "unknown player or leaderboard");
                return;
            }
            submit(playerId, score.optString("leaderboardid"), Long.parseLong(score.getString("score")),
                    score.optString("scoretag"), score.optLong("ts"));
        }
        if (action.equals("getleaderdata") || action.equals("leaderboardcenteredscore")) {
            if (!scores.containsKey(lbId)) {
                GameServer.fail(answer, "unknown leaderboard");
                return;
            }
            Set<String> ids = new LinkedHashSet<>();
            JSONObject data = leaderdata(playerId, lbId, Integer.parseInt(part.getString("leaderboardspan")),
                    Integer.parseInt(part.getString("leaderboardcoll")), Integer.parseInt(part.getString("maxresults")),
                    part.optString("iscentric").equals("true"), ids);
            game.put("leaderboards", new JSONObject().put("leaderver", "" + version)
                    .put(lbId, new JSONObject().put("leadermeta", metas.get(lbId)).put("leaderdata", data)));
            answer.put("gamespcfcreq", new JSONObject().put(gameId, game));
            answer.put("players", server.accounts.players(ids));
        } else if (submitted == null) {
            GameServer.fail(answer, "unknown leaderboard request");
        }
    }

    /** leaderdata: the best score of each counted player, ranked, from the top or in a window around the player. */
    private JSONObject leaderdata(String playerId, String lbId, int span, int coll, int max, boolean centric,
                                  Set<String> ids) throws Exception {
        long since = span == 0 ? System.currentTimeMillis() - DAY
                : span == 1 ? System.currentTimeMillis() - 7 * DAY : Long.MIN_VALUE;
        Set<String> social = null;
        if (coll == 0) {
            social = new LinkedHashSet<>(server.accounts.exists(playerId) ? server.accounts.friends(playerId) : Set.of());
            social.add(playerId);
        }
        Map<String, Score> best = new HashMap<>();
        for (Score s : scores.get(lbId)) {
            Score b = best.get(s.playerId);
            if (s.ts >= since && (social == null || social.contains(s.playerId)) && (b == null || s.score > b.score)) {
                best.put(s.playerId, s);
            }
        }
        List<Score> ranked = new ArrayList<>(best.values());
        ranked.sort((a, b) -> a.score != b.score ? Long.compare(b.score, a.score) : Long.compare(a.ts, b.ts));
        int from = 0;
        if (centric && best.containsKey(playerId)) {
            from = Math.max(0, Math.min(ranked.indexOf(best.get(playerId)) - max / 2, ranked.size() - max));
        }
        JSONArray data = new JSONArray();
        for (int i = from; i < ranked.size() && i < from + max; i++) {
            Score s = ranked.get(i);
            data.put(new JSONObject().put("playerid", s.playerId).put("rank", "" + (i + 1)).put("score", "" + s.score)
                    .put("scorets", "" + s.ts));
            ids.add(s.playerId);
        }
        return new JSONObject().put("id", lbId).put("coll", "" + coll).put("timespan", "" + span).put("data", data);
    }
}
