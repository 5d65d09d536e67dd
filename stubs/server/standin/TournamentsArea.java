/*
 * Part of the stand-in game server (see GameServer): the game's tournaments. No request of the library creates one,
 * so a test or the example gives them (addTournament) and the scores their players made (submit). Answers
 * gettournaments (every tournament of the game, as the asking player sees it: joined or not, reward claimed or not),
 * gettournamentscore (one tournament with its best scores, ranked, higher is better, and their players),
 * jointournament (only while it runs), submitscore (only while it runs, from a player who joined; the best score
 * counts) and claimreward (only once it has ended, by a player who joined, once). A
 * tournament runs until its expiry time (tstatus 1) and has ended after it (tstatus 0); every player who joined it
 * may claim its reward.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TournamentsArea implements GameServer.Area {

    private static final class Tournament {
        /** tournamentmeta without the asking player's jstatus and reward. */
        final JSONObject meta;
        /** reward without "claimed", or null. */
        final JSONObject reward;
        final Set<String> joined = new LinkedHashSet<>();
        final Set<String> claimed = new LinkedHashSet<>();
        /** Player id -> best score and its time. */
        final Map<String, long[]> best = new LinkedHashMap<>();

        Tournament(JSONObject meta, JSONObject reward) {
            this.meta = meta;
            this.reward = reward;
        }
    }

    private final GameServer server;
    private final Map<String, Tournament> tournaments = new LinkedHashMap<>();

    public TournamentsArea(GameServer server) {
        this.server = server;
    }

    /**
     * Gives the game a tournament that ends at expiry (ms); rewardType "currency" or "coupon" (null for none) with its
     * value, text and the address of the page that redeems it.
     */
    public synchronized void addTournament(String id, String name, String shortDesc, String longDesc, long expiry,
                                           List<String> prizes, String rewardType, long rewardValue, String rewardText,
                                           String rewardUrl) throws Exception {
        JSONObject meta = new JSONObject().put("id", id).put("name", name).put("icon", "").put("largeimg", "")
                .put("sdesc", shortDesc).put("ldesc", longDesc).put("expdt", expiry)
                .put("tournamentprize", new JSONArray(prizes));
        JSONObject reward = rewardType == null ? null : new JSONObject().put("type", rewardType)
                .put("value", "" + rewardValue).put("text", rewardText).put("exturl", rewardUrl);
        tournaments.put(id, new Tournament(meta, reward));
    }

    /** Keeps a score the player made in the tournament (the player has joined it); the best one counts. */
    public synchronized void submit(String tournamentId, String playerId, long score) {
        Tournament t = tournaments.get(tournamentId);
        t.joined.add(playerId);
        long[] old = t.best.get(playerId);
        if (old == null || score > old[0]) {
            t.best.put(playerId, new long[]{score, System.currentTimeMillis()});
        }
    }

    public synchronized boolean hasJoined(String tournamentId, String playerId) {
        return tournaments.get(tournamentId).joined.contains(playerId);
    }

    public synchronized boolean hasClaimed(String tournamentId, String playerId) {
        return tournaments.get(tournamentId).claimed.contains(playerId);
    }

    /** Every tournament's entry as gettournamentscore gives it to the player, with its best 20 scores (for the feeds). */
    public synchronized JSONObject entries(String playerId) throws Exception {
        JSONObject entries = new JSONObject();
        for (Tournament t : tournaments.values()) {
            entries.put(t.meta.getString("id"), scores(t, playerId, 20, new JSONObject()));
        }
        return entries;
    }

    @Override
    public synchronized boolean answer(JSONObject request, JSONObject answer) throws Exception {
        String gameId = server.appId;
        JSONObject part = GameServer.part(request, gameId, "tournament");
        if (part == null) {
            return false;
        }
        String playerId = request.optString("playerid");
        String action = part.optString("action");
        Tournament t = tournaments.get(part.optString("tournamentid"));
        JSONObject entries = new JSONObject();
        if (action.equals("gettournaments")) {
            for (Tournament each : tournaments.values()) {
                entries.put(each.meta.getString("id"), new JSONObject().put("tournamentmeta", meta(each, playerId)));
            }
        } else if (t == null) {
            GameServer.fail(answer, "No such tournament");
            return true;
        } else if (action.equals("gettournamentscore")) {
            entries.put(t.meta.getString("id"), scores(t, playerId, part.optInt("maxresults", 20), answer));
        } else if (action.equals("jointournament")) {
            if (!running(t)) {
                GameServer.fail(answer, "The tournament has ended");
                return true;
            }
            t.joined.add(playerId);
        } else if (action.equals("submitscore")) {
            if (!running(t) || !t.joined.contains(playerId)) {
                GameServer.fail(answer, "The tournament has ended or the player has not joined it");
                return true;
            }
            JSONArray scores = part.getJSONArray("submitscore");
            for (int i = 0; i < scores.length(); i++) {
                submit(t.meta.getString("id"), playerId, scores.getJSONObject(i).getLong("score"));
            }
        } else if (action.equals("claimreward")) {
            if (running(t) || t.reward == null || !t.joined.contains(playerId) || t.claimed.contains(playerId)) {
                GameServer.fail(answer, "No reward to claim");
                return true;
            }
            t.claimed.add(playerId);
            entries.put(t.meta.getString("id"), new JSONObject().put("claimreward", reward(t, playerId)));
        } else {
            GameServer.fail(answer, "unknown tournament action");
            return true;
        }
        answer.put("gamespcfcreq", new JSONObject().put(gameId, new JSONObject().put("tournament", entries)));
        return true;
    }

    private static boolean running(Tournament t) {
        return t.meta.optLong("expdt") > System.currentTimeMillis();
    }

    /** tournamentmeta as the player sees it. */
    private static JSONObject meta(Tournament t, String playerId) throws Exception {
        JSONObject meta = new JSONObject(t.meta.toString()).put("tstatus", running(t) ? 1 : 0)
                .put("jstatus", t.joined.contains(playerId) ? 1 : 0);
        if (t.reward != null) {
            meta.put("reward", reward(t, playerId));
        }
        return meta;
    }

    private static JSONObject reward(Tournament t, String playerId) throws Exception {
        return new JSONObject(t.reward.toString()).put("claimed", t.claimed.contains(playerId));
    }

    /** The tournament's entry with its best max scores, ranked; their players go into answer.players. */
    private JSONObject scores(Tournament t, String playerId, int max, JSONObject answer) throws Exception {
        List<Map.Entry<String, long[]>> ranked = new ArrayList<>(t.best.entrySet());
        ranked.sort((a, b) -> Long.compare(b.getValue()[0], a.getValue()[0]));
        JSONArray data = new JSONArray();
        Set<String> players = new LinkedHashSet<>();
        for (int i = 0; i < ranked.size() && i < max; i++) {
            Map.Entry<String, long[]> score = ranked.get(i);
            data.put(new JSONObject().put("playerid", score.getKey()).put("rank", "" + (i + 1))
                    .put("score", "" + score.getValue()[0]).put("scorets", "" + score.getValue()[1]));
            players.add(score.getKey());
        }
        answer.put("players", server.accounts.players(players));
        return new JSONObject().put("tournamentmeta", meta(t, playerId))
                .put("tournamentdata", new JSONObject().put("id", t.meta.getString("id")).put("data", data));
    }
}
