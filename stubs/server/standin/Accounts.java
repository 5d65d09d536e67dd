/*
 * Part of the stand-in game server (see GameServer): the game and its players. Keeps every player's record
 * (profile fields, password, friends, social log-ins) and answers the sign-in and profile requests: the game and the
 * accounts used on the asking device (loadgamedata), the chosen player's entry (initalreq), the scores kept while
 * offline (pendtrans, handed to LeaderboardsArea), register, guest, login and profile update, forgot password (a new
 * password, "mailed": record(id) shows it) and a player's own profile (loadplayer). It keeps the game's achievements
 * and who unlocked them (in the chosen player's initalreq answer), and plays the one social platform the game names
 * (platform.social): its log-in page (socialPage, served at /social) calls the app's JS bridge with the platform
 * account, and a log-in that carries that account signs in its player. The other areas read players from here, so
 * that every answer names the same players.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URI;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Accounts implements GameServer.Area {

    /** The name of the game's social platform. */
    public static final String SOCIAL = "Social";

    private static final String[] PLAYER_FIELDS = {"id", "name", "profileicon", "profilehiresimg", "bannerimgland",
            "bannerimgport", "title", "email", "phno", "loc"};

    private final GameServer server;
    /** Player id -> record: the PLAYER fields plus "pwd", "username" and "social". */
    private final Map<String, JSONObject> players = new LinkedHashMap<>();
    private final Map<String, Set<String>> friends = new LinkedHashMap<>();
    /** Device (udaid/ap) -> the accounts used on it, offered at its next start (mprofiles). */
    private final Map<String, Set<String>> devices = new LinkedHashMap<>();
    /** Achievement id -> ACHIEVEMENT of the game, as a player who has not unlocked it sees it. */
    private final Map<String, JSONObject> achievements = new LinkedHashMap<>();
    /** Player id -> achievement id -> when the player unlocked it. */
    private final Map<String, Map<String, Long>> unlocked = new HashMap<>();
    /** The version of the achievements' data (achver), changed by every change. */
    private int achver = 0;
    /** E-mail of an account on the social platform -> its id there. */
    private final Map<String, String> socialIds = new HashMap<>();
    /** The game's own record (GAME of the protocol); its id is the server's app id. */
    public final JSONObject game;

    public Accounts(GameServer server) throws Exception {
        this.server = server;
        game = new JSONObject().put("id", server.appId).put("name", "Example Game").put("pricat", "Arcade")
                .put("seccat", "").put("desc", "").put("devname", "").put("icon", "").put("featuredimg", "")
                .put("hiresimage", "").put("achcont", 0).put("leadercount", 0).put("isrtm", true).put("istbm", true)
                .put("issnap", false).put("tcol", "").put("shareurl", "").put("gamever", "1")
                .put("initprofileview", false);
    }

    /** Adds a player with the given name, e-mail and password, and gives its id. */
    public synchronized String addPlayer(String name, String email, String pwd) throws Exception {
        String id = "p" + (players.size() + 1);
        JSONObject record = new JSONObject().put("pwd", pwd).put("username", email).put("social", new JSONObject());
        for (String field : PLAYER_FIELDS) {
            record.put(field, "");
        }
        record.put("id", id).put("name", name).put("email", email);
        players.put(id, record);
        friends.put(id, new LinkedHashSet<>());
        return id;
    }

    public synchronized boolean exists(String id) {
        return players.containsKey(id);
    }

    /** The whole record of a player (with its password), or null. */
    public synchronized JSONObject record(String id) {
        return players.get(id);
    }

    public synchronized Collection<String> ids() {
        return players.keySet();
    }

    /** PLAYER of the protocol. */
    public synchronized JSONObject player(String id) throws Exception {
        JSONObject record = players.get(id);
        JSONObject player = new JSONObject();
        for (String field : PLAYER_FIELDS) {
            player.put(field, record.optString(field));
        }
        return player;
    }

    /** The PLAYERs of the given ids, unknown ids left out. */
    public synchronized JSONArray players(Collection<String> ids) throws Exception {
        JSONArray list = new JSONArray();
        for (String id : ids) {
            if (players.containsKey(id)) {
                list.put(player(id));
            }
        }
        return list;
    }

    /** PROFILE of the protocol: PLAYER with username, friends and social log-ins. */
    public synchronized JSONObject profile(String id) throws Exception {
        return player(id).put("username", players.get(id).optString("username"))
                .put("friends", new JSONArray(friends.get(id))).put("social", players.get(id).optJSONObject("social"));
    }

    /** The player's friends; changes to the set are kept. */
    public synchronized Set<String> friends(String id) {
        return friends.get(id);
    }

    /** The id of the player with the given e-mail (ignoring case) or phone number, or null. */
    public synchronized String find(String email, String phno) {
        for (JSONObject record : players.values()) {
            if ((!email.equals("") && email.equalsIgnoreCase(record.optString("email")))
                    || (!phno.equals("") && phno.equals(record.optString("phno")))) {
                return record.optString("id");
            }
        }
        return null;
    }

    /**
     * Adds an achievement to the game: type 0 standard, 1 incremental (totalSteps steps); state 1 revealed, 2 hidden
     * until unlocked.
     */
    public synchronized void addAchievement(String id, String name, String desc, int type, int totalSteps, int state)
            throws Exception {
        achievements.put(id, new JSONObject().put("achID", id).put("achName", name).put("achDesc", desc)
                .put("achType", type).put("achState", state).put("achTotalSteps", totalSteps).put("achCurrSteps", 0)
                .put("achUnlockImg", "").put("achRevealImg", "").put("achXP", 100).put("achTS", 0));
        game.put("achcont", achievements.size());
        achver++;
    }

    /** The player unlocks the achievement (state 0, all its steps, now). */
    public synchronized void unlock(String playerId, String achId) {
        unlocked.computeIfAbsent(playerId, k -> new HashMap<>()).put(achId, System.currentTimeMillis());
        achver++;
    }

    /** ACHIEVEMENTS of the protocol as the player stands with them. */
    private JSONObject achievements(String playerId) throws Exception {
        Map<String, Long> mine = unlocked.getOrDefault(playerId, Collections.emptyMap());
        JSONArray data = new JSONArray();
        for (JSONObject achievement : achievements.values()) {
            JSONObject entry = new JSONObject(achievement.toString()).put("playerID", playerId);
            Long ts = mine.get(achievement.getString("achID"));
            if (ts != null) {
                entry.put("achState", 0).put("achCurrSteps", achievement.getInt("achTotalSteps")).put("achTS", ts);
            }
            data.put(entry);
        }
        return new JSONObject().put("achver", String.valueOf(achver)).put("data", data);
    }

    /** platform of the protocol: the game's one social platform, whose log-in page this server serves at /social. */
    private JSONObject platforms() throws Exception {
        return new JSONObject().put("social", new JSONArray().put(new JSONObject().put("name", SOCIAL)
                .put("url", server.url().replace("/api", "/social")).put("icon", "")
                .put("login_text", "Log in with " + SOCIAL)
                .put("game_request_text", "").put("invite_text", "").put("color", "")));
    }

    /** Connects the social platform's account (socialplat, id, name, email, picture) to the player. */
    private void connect(String playerId, JSONObject account) throws Exception {
        players.get(playerId).getJSONObject("social").put(account.getString("socialplat"), new JSONObject()
                .put("id", account.optString("id")).put("name", account.optString("name"))
                .put("email", account.optString("email")).put("picture", account.optString("picture")));
    }

    /**
     * The social platform's log-in page, at platform.url?params=<the app's params, action "login", "connect" or
     * "gameinvite">: a form for the account on the platform (e-mail and name), and, once sent, a page that calls the
     * app's bridge Android.LoginCallback with that account; "connect" also connects it to the player of the params.
     */
    public synchronized String socialPage(URI uri) {
        try {
            Map<String, String> form = new HashMap<>();
            for (String pair : (uri.getRawQuery() == null ? "" : uri.getRawQuery()).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            if (!form.containsKey("email")) {
                // the app's own address carries the form-encoded JSON
                String params = uri.getQuery().substring(uri.getQuery().indexOf("params=") + 7);
                return "<html><body><form action=\"/social\"><input type=\"hidden\" name=\"params\" value=\""
                        + params.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")
                        + "\">E-mail <input name=\"email\"> Name <input name=\"name\">"
                        + " <input type=\"submit\" value=\"Log in\"></form></body></html>";
            }
            JSONObject params = new JSONObject(form.get("params"));
            String email = form.get("email").trim();
            JSONObject account = new JSONObject().put("socialplat", SOCIAL)
                    .put("id", socialIds.computeIfAbsent(email.toLowerCase(), k -> "s" + (socialIds.size() + 1)))
                    .put("name", form.getOrDefault("name", "")).put("email", email).put("picture", "");
            if ("connect".equals(params.optString("action")) && exists(params.optString("playerid"))) {
                connect(params.getString("playerid"), account);
            }
            return "<html><body><script>Android.LoginCallback('"
                    + account.toString().replace("\\", "\\\\").replace("'", "\\'") + "');</script></body></html>";
        } catch (Exception e) {
            e.printStackTrace();
            return "<html><body>Something went wrong</body></html>";
        }
    }

    /** The player who connected this account of the social platform, else the one with its e-mail, else a new one. */
    private String socialAccount(JSONObject account) throws Exception {
        String found = null;
        for (JSONObject record : players.values()) {
            JSONObject known = record.getJSONObject("social").optJSONObject(account.optString("socialplat"));
            if (known != null && known.optString("id").equals(account.optString("id"))) {
                found = record.getString("id");
            }
        }
        if (found == null) {
            found = find(account.optString("email"), "");
        }
        if (found == null) {
            found = addPlayer(account.optString("name"), account.optString("email"), "");
        }
        connect(found, account);
        return found;
    }

    /** The accounts used on the device that sent the request (its ANDROID_ID and package). */
    private Set<String> device(JSONObject request) {
        return devices.computeIfAbsent(request.optString("udaid") + "/" + request.optString("ap"),
                k -> new LinkedHashSet<>());
    }

    /** Answers with the player's PROFILE, and notes that the device has used the account. */
    private void signedIn(JSONObject request, JSONObject answer, String id) throws Exception {
        device(request).add(id);
        answer.put("profile", profile(id));
    }

    /** Keeps a picture sent in Base64 and points the player's pictures at it. */
    private void picture(JSONObject record, String encoded) throws Exception {
        byte[] image = Base64.getMimeDecoder().decode(encoded);
        String url = server.store(record.optString("id") + ".png", image);
        record.put("profileicon", url).put("profilehiresimg", url);
    }

    @Override
    public synchronized boolean answer(JSONObject request, JSONObject answer) throws Exception {
        JSONObject gameRequest = GameServer.part(request, server.appId, "game");
        JSONObject prof = request.optJSONObject("profaction");
        JSONObject load = request.optJSONObject("players");
        String playerId = request.optString("playerid");
        if (gameRequest != null && "loadgamedata".equals(gameRequest.optString("action"))) {
            // G1: the game, and the accounts this device has used to choose from
            answer.put("gamespcfcreq", new JSONObject().put(server.appId, new JSONObject().put("game", game)));
            answer.put("mprofiles", players(device(request))).put("platform", platforms());
        } else if ("initalreq".equals(request.optString("action"))) {
            // I1: the chosen account goes in
            if (!exists(playerId)) {
                GameServer.fail(answer, "No such player");
                return true;
            }
            signedIn(request, answer, playerId);
            answer.put("gamespcfcreq", new JSONObject().put(server.appId, new JSONObject().put("game", game)
                    .put("achievements", achievements(playerId)))).put("platform", platforms());
            LeaderboardsArea leaderboards = server.area(LeaderboardsArea.class);
            if (leaderboards != null) {
                answer.put("leaderboards", leaderboards.leaderboards());
            }
        } else if ("pendtrans".equals(request.optString("reqQuery"))) {
            // I2: the scores kept while offline
            JSONObject leaderboard = request.optJSONObject("leaderboard");
            JSONArray scores = leaderboard == null ? null : leaderboard.optJSONArray("submitscore");
            LeaderboardsArea leaderboards = server.area(LeaderboardsArea.class);
            for (int i = 0; scores != null && leaderboards != null && i < scores.length(); i++) {
                JSONObject score = scores.getJSONObject(i);
                leaderboards.submit(playerId, score.optString("leaderboardid"), Long.parseLong(score.optString("score", "0")),
                        score.optString("scoretag"), score.optLong("ts"));
            }
        } else if (load != null && "loadplayer".equals(load.optString("action")) && load.optJSONArray("playerid") != null
                && load.getJSONArray("playerid").length() == 1 && load.getJSONArray("playerid").optString(0).equals(playerId)) {
            // PL1: a player's own profile (lists of players are PlayersArea's)
            if (!exists(playerId)) {
                GameServer.fail(answer, "No such player");
            } else {
                answer.put("profile", profile(playerId)).put("players", players(java.util.Arrays.asList(playerId)));
            }
        } else if (prof != null) {
            String email = prof.optString("emailid").trim();
            String phno = prof.optString("phno").trim();
            String pwd = prof.optString("pwd");
            String found = find(email, phno);
            switch (prof.optString("action")) {
                case "create":
                    if ("true".equals(prof.optString("isguest"))) {
                        found = addPlayer("Guest " + (players.size() + 1), "", "");
                    } else if (found != null) {
                        GameServer.fail(answer, "An account with this e-mail or phone number exists already");
                        return true;
                    } else {
                        found = addPlayer(prof.optString("name"), email, pwd);
                        players.get(found).put("phno", phno);
                    }
                    if (!prof.optString("profilehiresimg").equals("")) {
                        picture(players.get(found), prof.getString("profilehiresimg"));
                    }
                    signedIn(request, answer, found);
                    break;
                case "login":
                    if (request.optJSONObject("social") != null && email.equals("") && phno.equals("")) {
                        // through the social platform's page: the player of that account
                        signedIn(request, answer, socialAccount(request.getJSONObject("social")));
                    } else if (found == null) {
                        GameServer.fail(answer, "No account with this e-mail or phone number");
                    } else if (!players.get(found).optString("pwd").equals(pwd)) {
                        GameServer.fail(answer, "Wrong password");
                    } else {
                        signedIn(request, answer, found);
                    }
                    break;
                case "update":
                    if (!exists(playerId)) {
                        GameServer.fail(answer, "No such player");
                        return true;
                    }
                    if (found != null && !found.equals(playerId)) {
                        GameServer.fail(answer, "An account with this e-mail or phone number exists already");
                        return true;
                    }
                    JSONObject record = players.get(playerId);
                    for (String[] field : new String[][]{{"name", "name"}, {"emailid", "email"}, {"emailid", "username"},
                            {"phno", "phno"}, {"pwd", "pwd"}, {"gfcmid", "fcm"}}) {
                        if (!prof.optString(field[0]).equals("")) {
                            record.put(field[1], prof.getString(field[0]));
                        }
                    }
                    if (!prof.optString("profilehiresimg").equals("")) {
                        picture(record, prof.getString("profilehiresimg"));
                    }
                    signedIn(request, answer, playerId);
                    break;
                case "forgotpassword":
                    if (found == null) {
                        GameServer.fail(answer, "No account with this e-mail or phone number");
                    } else {
                        players.get(found).put("pwd", Long.toString(new SecureRandom().nextInt(Integer.MAX_VALUE), 36));
                        answer.getJSONObject("reqQuery").put("msg", "A new password has been sent to "
                                + (email.equals("") ? phno : email));
                    }
                    break;
                default:
                    return false;
            }
        } else {
            return false;
        }
        return true;
    }
}
