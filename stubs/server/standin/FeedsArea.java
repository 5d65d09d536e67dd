/*
 * Part of the stand-in game server (see GameServer): the games' social feeds. Answers getfeed (F1) and submitfeed (F2).
 * A game's feed is, newest first: the posts its players submitted (a text, an image sent in Base64 and kept under
 * /files/, a video uploaded with the post), every score submitted to its leaderboards that was its player's new best
 * (type 1, or type 0 when it passed other players' bests: those players are tagged), a card for each of its
 * leaderboards and tournaments with their best scores (types 7 and 8, dated by their latest score) and the promotions
 * and posts a test or the example gives (addPromotion, type 6; addPost). A load keeps the types asked for, for post
 * type 0 only the asking player's own feeds (and gives that player's profile, for the profile page), and the count
 * asked for after the "loaded" ones; the cards the client says it shows already are not sent again.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FeedsArea implements GameServer.Area {

    private static final int LEADERBOARD = 7, TOURNAMENT = 8;

    private final GameServer server;
    /** Game id -> its posts and promotions, oldest first. */
    private final Map<String, List<JSONObject>> feeds = new HashMap<>();

    public FeedsArea(GameServer server) {
        this.server = server;
    }

    /**
     * Gives the game a promotion: subtype "1" opens the store address given as action, "2" the app of that package,
     * "3" the web page at that address; its banner is the image at backgroundUrl, of the given width and height ratio.
     */
    public synchronized void addPromotion(String gameId, String subtype, String action, String backgroundUrl,
                                          int widthRatio, int heightRatio) throws Exception {
        feeds(gameId).add(new JSONObject().put("type", 6).put("subtype", subtype).put("subtypeval", action)
                .put("bgUrl", backgroundUrl).put("wtratio", widthRatio).put("htratio", heightRatio)
                .put("ts", System.currentTimeMillis()));
    }

    /** Keeps a post of the player, of type 2 to 5, as submitfeed keeps it (for posts a test gives). */
    public synchronized void addPost(String gameId, String playerId, int type, String text) throws Exception {
        feeds(gameId).add(new JSONObject().put("type", type).put("pp", playerId).put("text1", text).put("image1", "")
                .put("video1", "").put("ts", System.currentTimeMillis()));
    }

    private List<JSONObject> feeds(String gameId) {
        return feeds.computeIfAbsent(gameId, k -> new ArrayList<>());
    }

    @Override
    public synchronized boolean answer(JSONObject request, JSONObject answer) throws Exception {
        JSONObject gsp = request.optJSONObject("gamespcfcreq");
        JSONObject games = new JSONObject();
        Set<String> players = new LinkedHashSet<>();
        boolean claimed = false;
        for (Iterator<String> keys = gsp == null ? null : gsp.keys(); keys != null && keys.hasNext(); ) {
            String gameId = keys.next();
            JSONObject part = GameServer.part(request, gameId, "feed");
            if (part == null) {
                continue;
            }
            claimed = true;
            String action = part.optString("action");
            if (action.equals("submitfeed")) {
                if (!submit(request, gameId, part)) {
                    GameServer.fail(answer, "Nothing to post");
                    return true;
                }
            } else if (action.equals("getfeed")) {
                games.put(gameId, load(request, gameId, part, players));
                String playerId = request.optString("playerid");
                if (part.optInt("posttype", 1) == 0 && server.accounts.exists(playerId)) {
                    answer.put("profile", server.accounts.profile(playerId));
                }
            } else {
                GameServer.fail(answer, "unknown feed request");
                return true;
            }
        }
        if (games.length() > 0) {
            answer.put("gamespcfcreq", games).put("players", server.accounts.players(players));
        }
        return claimed;
    }

    /** F2: keeps the asking player's post of type 2 to 5, with its image and its uploaded video served by URL. */
    private boolean submit(JSONObject request, String gameId, JSONObject part) throws Exception {
        String playerId = request.optString("playerid");
        JSONArray types = part.optJSONArray("type");
        int type = types != null && types.length() > 0 ? types.getInt(0) : 2;
        String text = part.optString("text1");
        String image = part.optString("image1");
        String video = request.optString("uploadedurl");
        if (!server.accounts.exists(playerId) || type < 2 || type > 5
                || (text.trim().isEmpty() && image.isEmpty() && video.isEmpty())) {
            return false;
        }
        List<JSONObject> list = feeds(gameId);
        if (!image.isEmpty()) {
            image = server.store(gameId + "-" + list.size() + ".jpg",
                    Base64.getMimeDecoder().decode(image));
        }
        JSONObject feed = new JSONObject().put("type", type).put("pp", playerId).put("text1", text)
                .put("image1", image).put("video1", video).put("ts", System.currentTimeMillis());
        for (String size : new String[]{"wt", "ht", "wtratio", "htratio"}) {
            feed.put(size, part.optInt(size));
        }
        list.add(feed);
        return true;
    }

    /** F1: the game's entry of the answer with one page of its feed; the players it names go into players. */
    private JSONObject load(JSONObject request, String gameId, JSONObject part, Set<String> players) throws Exception {
        String playerId = request.optString("playerid");
        List<JSONObject> all = new ArrayList<>(feeds(gameId));
        JSONObject leaderboards = new JSONObject();
        JSONObject tournaments = new JSONObject();
        JSONObject entry = new JSONObject();
        if (gameId.equals(server.appId)) {
            entry.put("game", server.accounts.game);
            LeaderboardsArea area = server.area(LeaderboardsArea.class);
            leaderboards = area.leaderboards();
            for (Iterator<String> ids = leaderboards.keys(); ids.hasNext(); ) {
                String lbId = ids.next();
                JSONObject board = leaderboards.optJSONObject(lbId);
                if (board != null) {
                    JSONArray scores = area.scores(lbId);
                    board.put("leaderdata", leaderdata(lbId, scores));
                    all.add(card(LEADERBOARD, "leaderboardid", lbId, board.getJSONObject("leaderdata")));
                    all.addAll(scoreFeeds(scores));   // a score comes before the card it changed
                }
            }
            tournaments = server.area(TournamentsArea.class).entries(playerId);
            for (Iterator<String> ids = tournaments.keys(); ids.hasNext(); ) {
                String tId = ids.next();
                all.add(card(TOURNAMENT, "tournamentid", tId,
                        tournaments.getJSONObject(tId).getJSONObject("tournamentdata")));
            }
        }
        Set<Integer> types = ints(part.optJSONArray("type"));
        boolean own = part.optInt("posttype", 1) == 0;
        List<JSONObject> kept = new ArrayList<>();
        for (JSONObject feed : all) {
            if ((types.isEmpty() || types.contains(feed.getInt("type")))
                    && (!own || playerId.equals(feed.optString("pp")))) {
                kept.add(feed);
            }
        }
        Collections.reverse(kept);   // the later of two at the same time first
        kept.sort((a, b) -> Long.compare(b.optLong("ts"), a.optLong("ts")));
        Set<String> shownBoards = strings(part.optJSONArray("loadedldrids"));
        Set<String> shownTournaments = strings(part.optJSONArray("loadedtrnids"));
        JSONArray data = new JSONArray();
        JSONObject usedBoards = new JSONObject().put("leaderver", leaderboards.optString("leaderver", "1"));
        JSONObject usedTournaments = new JSONObject();
        int from = Math.max(0, part.optInt("loaded", -1));
        for (int i = from; i < kept.size() && i < from + part.optInt("count", 10); i++) {
            JSONObject feed = new JSONObject(kept.get(i).toString()).put("gameid", gameId);
            int type = feed.getInt("type");
            String lbId = feed.optString("leaderboardid");
            String tId = feed.optString("tournamentid");
            if ((type == LEADERBOARD && shownBoards.contains(lbId)) || (type == TOURNAMENT && shownTournaments.contains(tId))) {
                continue;
            }
            JSONArray scores = null;
            if (type == LEADERBOARD) {
                usedBoards.put(lbId, leaderboards.get(lbId));
                scores = leaderboards.getJSONObject(lbId).getJSONObject("leaderdata").getJSONArray("data");
            } else if (type == TOURNAMENT) {
                usedTournaments.put(tId, tournaments.get(tId));
                scores = tournaments.getJSONObject(tId).getJSONObject("tournamentdata").getJSONArray("data");
            }
            for (int s = 0; scores != null && s < scores.length(); s++) {
                players.add(scores.getJSONObject(s).getString("playerid"));
            }
            if (!feed.optString("pp").isEmpty()) {
                players.add(feed.getString("pp"));
            }
            players.addAll(strings(feed.optJSONArray("sp")));
            data.put(feed);
        }
        entry.put("feed", new JSONObject().put("data", data));
        if (usedBoards.length() > 1) {
            entry.put("leaderboards", usedBoards);
        }
        if (usedTournaments.length() > 0) {
            entry.put("tournament", usedTournaments);
        }
        return entry;
    }

    /**
     * The feeds of a leaderboard's scores (in the order they came): one for each score that was its player's new best,
     * of type 0 tagging the players whose best it passed, else of type 1.
     */
    private static List<JSONObject> scoreFeeds(JSONArray scores) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        Map<String, Long> best = new HashMap<>();
        for (int i = 0; i < scores.length(); i++) {
            JSONObject score = scores.getJSONObject(i);
            String id = score.getString("playerid");
            long value = score.getLong("score");
            Long old = best.get(id);
            if (old != null && value <= old) {
                continue;
            }
            JSONArray passed = new JSONArray();
            for (Map.Entry<String, Long> other : best.entrySet()) {
                if (!other.getKey().equals(id) && other.getValue() < value && (old == null || other.getValue() >= old)) {
                    passed.put(other.getKey());
                }
            }
            best.put(id, value);
            list.add(new JSONObject().put("type", passed.length() > 0 ? 0 : 1).put("pp", id).put("sp", passed)
                    .put("score", value).put("ts", score.getLong("ts")));
        }
        return list;
    }

    /** leaderdata of the card: each player's best score of all time, ranked (higher first, the earlier first). */
    private static JSONObject leaderdata(String lbId, JSONArray scores) throws Exception {
        Map<String, JSONObject> best = new HashMap<>();
        for (int i = 0; i < scores.length(); i++) {
            JSONObject score = scores.getJSONObject(i);
            JSONObject old = best.get(score.getString("playerid"));
            if (old == null || score.getLong("score") > old.getLong("score")) {
                best.put(score.getString("playerid"), score);
            }
        }
        List<JSONObject> ranked = new ArrayList<>(best.values());
        ranked.sort((a, b) -> a.optLong("score") != b.optLong("score") ? Long.compare(b.optLong("score"), a.optLong("score"))
                : Long.compare(a.optLong("ts"), b.optLong("ts")));
        JSONArray data = new JSONArray();
        for (int i = 0; i < ranked.size() && i < 10; i++) {
            JSONObject s = ranked.get(i);
            data.put(new JSONObject().put("playerid", s.getString("playerid")).put("rank", "" + (i + 1))
                    .put("score", "" + s.getLong("score")).put("scorets", "" + s.getLong("ts")));
        }
        return new JSONObject().put("id", lbId).put("coll", "1").put("timespan", "2").put("data", data);
    }

    /** A leaderboard or tournament card, dated by the latest of its scores. */
    private static JSONObject card(int type, String key, String id, JSONObject scores) throws Exception {
        long ts = 0;
        JSONArray data = scores.getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            ts = Math.max(ts, Long.parseLong(data.getJSONObject(i).getString("scorets")));
        }
        return new JSONObject().put("type", type).put(key, id).put("ts", ts);
    }

    private static Set<Integer> ints(JSONArray array) throws Exception {
        Set<Integer> set = new HashSet<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            set.add(array.getInt(i));
        }
        return set;
    }

    private static Set<String> strings(JSONArray array) throws Exception {
        Set<String> set = new LinkedHashSet<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            set.add(array.getString(i));
        }
        return set;
    }
}
