/*
 * Part of the stand-in game server (see GameServer): the players' lists. Answers the "players" requests other than a
 * player's own profile (Accounts answers that): players by id (loadPlayers, the current player's friends, a profile's
 * friends), the invitable, recently played and connected players, and adding and removing a friend. A player's
 * connected players are his friends; the players he recently played with are those named by playedWith (a test or the
 * example calls it for the players of a match or room). The players and their friends live in Accounts.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class PlayersArea implements GameServer.Area {

    private final GameServer server;
    /** Player id -> the players he was in a match or room with, oldest first. */
    private final Map<String, LinkedHashSet<String>> playedWith = new HashMap<>();

    public PlayersArea(GameServer server) {
        this.server = server;
    }

    /** Records that the two players were in a match or room together. */
    public synchronized void playedWith(String a, String b) {
        recent(a).remove(b);
        recent(a).add(b);
        recent(b).remove(a);
        recent(b).add(a);
    }

    private LinkedHashSet<String> recent(String id) {
        return playedWith.computeIfAbsent(id, k -> new LinkedHashSet<>());
    }

    @Override
    public synchronized boolean answer(JSONObject request, JSONObject answer) throws Exception {
        JSONObject players = request.optJSONObject("players");
        if (players == null) {
            return false;
        }
        String action = players.optString("action");
        Accounts accounts = server.accounts;
        List<String> ids = new ArrayList<>();
        JSONArray idArray = players.optJSONArray("playerid");
        for (int i = 0; idArray != null && i < idArray.length(); i++) {
            ids.add(idArray.getString(i));
        }
        String me = request.optString("playerid");
        switch (action) {
            case "loadplayer":
                answer.put("players", accounts.players(ids));
                return true;
            case "addplayer":
            case "removeplayer":
                if (!accounts.exists(me)) {
                    GameServer.fail(answer, "Please sign in");
                } else if (ids.size() != 1 || !accounts.exists(ids.get(0)) || ids.get(0).equals(me)) {
                    GameServer.fail(answer, "No such player");
                } else {
                    if (action.equals("addplayer")) {
                        accounts.friends(me).add(ids.get(0));
                    } else {
                        accounts.friends(me).remove(ids.get(0));
                    }
                    // the client refreshes its friends from profile.friends
                    answer.put("profile", accounts.profile(me));
                }
                return true;
            case "loadinvitableplayers":
            case "recentlyplayedplayers":
            case "loadconnectedplayers":
                if (!accounts.exists(me)) {
                    GameServer.fail(answer, "Please sign in");
                    return true;
                }
                List<String> connected = new ArrayList<>();
                List<String> played = new ArrayList<>();
                if (!action.equals("recentlyplayedplayers")) {
                    connected.addAll(accounts.friends(me));
                }
                if (!action.equals("loadconnectedplayers")) {
                    for (String id : recent(me)) {
                        played.add(0, id);
                    }
                }
                if (action.equals("loadinvitableplayers")) {
                    // the client lists the connected players, then the recent ones: name each player once
                    played.removeAll(connected);
                }
                int page = players.has("pagesize") ? players.getInt("pagesize") : Integer.MAX_VALUE;
                connected = connected.subList(0, Math.min(connected.size(), page));
                played = played.subList(0, Math.min(played.size(), Math.max(0, page - connected.size())));
                LinkedHashSet<String> all = new LinkedHashSet<>(connected);
                all.addAll(played);
                answer.put("players", accounts.players(all));
                answer.put("playergroups", new JSONObject().put("recentlyconnected", new JSONArray(connected))
                        .put("recentlyplayed", new JSONArray(played)));
                return true;
            default:
                return false;
        }
    }
}
