/*
 * Part of the stand-in game server (see GameServer): turn-based matches and invitations. Answers the tbm requests
 * (creatematch, taketurn, finishmatch, leavematch, leavematchduringturn, cancelmatch, dismissmatch, rematch,
 * acceptinvitation, declineinvitation, dismissinvitation, loadmatch, loadmatchesbystatus) and loadinvitations. It
 * keeps each match's version, who is to play and the results, and each invitation until it is accepted, declined or
 * dismissed; every invitation (msgtype 4) and every change a player makes to a match (msgtype 5) is published to the
 * other players' "<gameId>/<playerId>" topics.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MatchesArea implements GameServer.Area {

    /** Participant status. */
    private static final int INVITED = 1, JOINED = 2, DECLINED = 3, LEFT = 4;
    /** Match status. */
    private static final int ACTIVE = 1, COMPLETE = 2, CANCELED = 4;
    /** Turn status, as one player sees a match. */
    private static final int INVITED_TURN = 0, MY_TURN = 1, THEIR_TURN = 2, COMPLETE_TURN = 3;
    /** Invitation type of a turn-based match (0 and 2 are real-time rooms). */
    public static final int TURN_BASED = 1;

    private static final class Match {
        String id, creatorId, rematchId, pending = "", data = "", previousData = "", lastUpdaterId = "";
        int status = ACTIVE, version = 1, variant, number = 1, minAuto, maxAuto, slots;
        long exclusiveMask, created = System.currentTimeMillis(), updated = created, order;
        /** Player id -> participant status, in the order they came into the match. */
        final Map<String, Integer> players = new LinkedHashMap<>();
        /** Player id -> {result, placing}. */
        final Map<String, int[]> results = new HashMap<>();
        final Set<String> dismissedBy = new HashSet<>();
    }

    private static final class Invitation {
        String id, inviterId, inviteeId, targetId;
        int type, variant, slots;
        long created = System.currentTimeMillis();
    }

    private final GameServer server;
    private final Map<String, Match> matches = new LinkedHashMap<>();
    /** Invitation id -> invitation, oldest first. */
    private final Map<String, Invitation> invitations = new LinkedHashMap<>();
    private long ids;

    public MatchesArea(GameServer server) {
        this.server = server;
    }

    @Override
    public synchronized boolean answer(JSONObject request, JSONObject answer) throws Exception {
        JSONObject tbm = GameServer.part(request, server.appId, "tbm");
        JSONObject inv = GameServer.part(request, server.appId, "invitations");
        String me = request.optString("playerid");
        if (tbm == null) {
            if (inv == null || !"loadinvitations".equals(inv.optString("action"))) {
                return false;
            }
            gameAnswer(answer).put("invitations", invitationsOf(me, inv.optInt("sortorder")));
            return true;
        }
        try {
            if (!server.accounts.exists(me)) {
                throw new IllegalStateException("Sign in first");
            }
            String action = tbm.optString("action");
            if (action.equals("loadmatchesbystatus")) {
                loadByStatus(me, tbm, answer);
                return true;
            }
            Match match = act(action, me, tbm);
            if (match != null) {
                JSONObject result = new JSONObject().put("turnbmatch", json(match, me));
                gameAnswer(answer).put("tbm", result);
                if (action.equals("cancelmatch")) {
                    answer.put("tbm", result);
                }
            }
        } catch (IllegalStateException refused) {
            GameServer.fail(answer, refused.getMessage());
        }
        return true;
    }

    /** Carries out one request and gives the match to answer with; a refusal throws IllegalStateException. */
    private Match act(String action, String me, JSONObject tbm) throws Exception {
        if (action.equals("creatematch")) {
            return create(me, tbm);
        }
        if (action.endsWith("invitation")) {
            String target = consume(tbm.optString("invitationid"), me);
            Match match = target == null ? null : matches.get(target);
            check(match != null, "No such invitation");
            if (action.equals("acceptinvitation")) {
                check(match.status == ACTIVE, "The match is over");
                join(match, me);
                touch(match, me);
            } else if (action.equals("declineinvitation")) {
                match.players.put(me, DECLINED);
                endIfAlone(match);
                touch(match, me);
            }
            return match;
        }
        Match match = matches.get(tbm.optString("matchid"));
        check(match != null && match.players.containsKey(me), "No such match");
        boolean myTurn = match.status == ACTIVE && match.pending.equals(participantId(match, me));
        switch (action) {
            case "loadmatch":
                return match;
            case "dismissmatch":
                match.dismissedBy.add(me);
                return match;
            case "taketurn":
            case "finishmatch":
                check(match.status == ACTIVE, "The match is over");
                check(match.players.get(me) == JOINED, "Accept the invitation first");
                check(myTurn, "It is not your turn");
                if (action.equals("taketurn")) {
                    match.pending = next(match, tbm.optString("pendingparticipantid"));
                } else {
                    match.status = COMPLETE;
                    match.pending = "";
                }
                if (tbm.has("matchdata")) {
                    match.data = tbm.optString("matchdata");
                }
                JSONArray results = tbm.optJSONArray("participantresults");
                for (int i = 0; results != null && i < results.length(); i++) {
                    JSONObject result = results.getJSONObject(i);
                    String player = playerOf(match, result.optString("participantid"));
                    if (player != null) {
                        match.results.put(player, new int[]{result.optInt("result"), result.optInt("placing")});
                    }
                }
                break;
            case "leavematch":
            case "leavematchduringturn":
                check(match.status == ACTIVE, "The match is over");
                if (action.equals("leavematch")) {
                    check(!myTurn, "It is your turn: leave during your turn");
                } else {
                    check(myTurn, "It is not your turn");
                    match.pending = next(match, tbm.optString("pendingparticipantid"));
                    check(!match.pending.equals(participantId(match, me)), "Pass the turn to another player");
                }
                match.players.put(me, LEFT);
                endIfAlone(match);
                break;
            case "cancelmatch":
                check(match.status == ACTIVE, "The match is over");
                match.status = CANCELED;
                match.pending = "";
                invitations.values().removeIf(inv -> inv.targetId.equals(match.id));
                break;
            case "rematch":
                check(match.status == COMPLETE, "The match is not over");
                check(match.rematchId == null, "A rematch was already made");
                Match rematch = newMatch(me, match.variant);
                rematch.number = match.number + 1;
                rematch.previousData = match.data;
                for (Map.Entry<String, Integer> player : match.players.entrySet()) {
                    if (!player.getKey().equals(me) && (player.getValue() == JOINED || player.getValue() == INVITED)) {
                        rematch.players.put(player.getKey(), INVITED);
                        invite(me, player.getKey(), TURN_BASED, rematch.id, rematch.variant, 0);
                    }
                }
                match.rematchId = rematch.id;
                touch(match, me);
                return rematch;
            default:
                throw new IllegalStateException("Unknown action " + action);
        }
        touch(match, me);
        return match;
    }

    /** A new match of the creator with the invited players, or the creator's place in an open auto-match. */
    private Match create(String me, JSONObject tbm) throws Exception {
        JSONArray invited = tbm.optJSONArray("invitedplayerids");
        int maxAuto = tbm.optInt("max_automatch_players");
        int variant = tbm.optInt("variant", -1);
        for (int i = 0; invited != null && i < invited.length(); i++) {
            check(server.accounts.exists(invited.getString(i)) && !invited.getString(i).equals(me),
                    "Unknown player " + invited.getString(i));
        }
        check(maxAuto > 0 || (invited != null && invited.length() > 0), "Invite a player or ask for an auto-match");
        if (invited == null || invited.length() == 0) {
            for (Match open : matches.values()) {
                if (open.status == ACTIVE && open.slots > 0 && open.variant == variant && !open.players.containsKey(me)) {
                    join(open, me);
                    open.slots--;
                    touch(open, me);
                    return open;
                }
            }
        }
        Match match = newMatch(me, variant);
        match.minAuto = tbm.optInt("min_automatch_players");
        match.maxAuto = match.slots = maxAuto;
        match.exclusiveMask = tbm.optLong("exclusive_bit_mask");
        for (int i = 0; invited != null && i < invited.length(); i++) {
            match.players.put(invited.getString(i), INVITED);
            invite(me, invited.getString(i), TURN_BASED, match.id, variant, maxAuto);
        }
        return match;
    }

    private Match newMatch(String creator, int variant) {
        Match match = new Match();
        match.id = "m" + (++ids);
        match.creatorId = creator;
        match.variant = variant;
        match.players.put(creator, JOINED);
        match.pending = participantId(match, creator);
        match.lastUpdaterId = creator;
        match.order = ids;
        matches.put(match.id, match);
        return match;
    }

    /** The player joins the match, and has played with its other players. */
    private void join(Match match, String player) {
        match.players.put(player, JOINED);
        for (String other : match.players.keySet()) {
            if (!other.equals(player)) {
                server.area(PlayersArea.class).playedWith(player, other);
            }
        }
    }

    /** The participant id to pass the turn to, if it is one of the match's players still in it. */
    private String next(Match match, String participantId) {
        String player = playerOf(match, participantId);
        check(player != null && (match.players.get(player) == JOINED || match.players.get(player) == INVITED),
                "No such participant " + participantId);
        return participantId;
    }

    /** A match with fewer than two players left in it is canceled. */
    private void endIfAlone(Match match) {
        int left = 0;
        for (int status : match.players.values()) {
            left += status == JOINED || status == INVITED ? 1 : 0;
        }
        if (left + match.slots < 2) {
            match.status = CANCELED;
            match.pending = "";
        }
    }

    /** A new version of the match, made by the updater, which the other players hear of. */
    private void touch(Match match, String updater) throws Exception {
        match.version++;
        match.updated = System.currentTimeMillis();
        match.order = ++ids;
        match.lastUpdaterId = updater;
        for (Map.Entry<String, Integer> player : match.players.entrySet()) {
            if (!player.getKey().equals(updater) && player.getValue() == JOINED) {
                server.publish(server.appId + "/" + player.getKey(), new JSONObject().put("msgtype", 5)
                        .put("tbm", new JSONObject().put("turnbmatch", json(match, player.getKey()))));
            }
        }
    }

    private void loadByStatus(String me, JSONObject tbm, JSONObject answer) throws Exception {
        JSONArray wanted = tbm.optJSONArray("matchturnstatuses");
        JSONArray[] lists = {new JSONArray(), new JSONArray(), new JSONArray()};
        List<Match> mine = new ArrayList<>();
        for (Match match : matches.values()) {
            if (match.players.get(me) != null && match.players.get(me) == JOINED && !match.dismissedBy.contains(me)) {
                mine.add(match);
            }
        }
        mine.sort(Comparator.comparingLong((Match match) -> match.order).reversed());
        for (Match match : mine) {
            int turn = turnStatus(match, me);
            for (int i = 0; i < (wanted == null ? 1 : wanted.length()); i++) {
                if (wanted == null || wanted.optInt(i) == turn) {
                    lists[turn - 1].put(json(match, me));
                    break;
                }
            }
        }
        gameAnswer(answer).put("tbm", new JSONObject().put("myturnmatches", lists[0])
                .put("theirturnmatches", lists[1]).put("completedmatches", lists[2]));
        answer.put("invitations", invitationsOf(me, tbm.optInt("invitationsortorder")));
    }

    private int turnStatus(Match match, String player) {
        if (match.status != ACTIVE) {
            return COMPLETE_TURN;
        }
        if (match.players.get(player) == INVITED) {
            return INVITED_TURN;
        }
        return match.pending.equals(participantId(match, player)) ? MY_TURN : THEIR_TURN;
    }

    /** MATCH of the protocol, as the given player sees it. */
    private JSONObject json(Match match, String viewer) throws Exception {
        JSONArray participants = new JSONArray();
        for (Map.Entry<String, Integer> player : match.players.entrySet()) {
            participants.put(participant(match.id, player.getKey(), player.getValue(), match.results.get(player.getKey())));
        }
        JSONObject json = new JSONObject().put("game", server.accounts.game).put("participants", participants)
                .put("matchid", match.id).put("creatorid", match.creatorId).put("creationts", match.created)
                .put("status", match.status).put("turnstatus", turnStatus(match, viewer)).put("desc", "")
                .put("variant", match.variant).put("lastupdaterid", match.lastUpdaterId)
                .put("lastupdatedts", match.updated).put("pendingparticipantid", match.pending)
                .put("currmatchdata", match.data).put("prevmatchdata", match.previousData)
                .put("version", match.version).put("matchnumber", match.number)
                .put("minautomatchplayers", match.minAuto).put("maxautomatchplayers", match.maxAuto)
                .put("exclusivebitmask", match.exclusiveMask).put("availautomatchslots", match.slots)
                .put("islocalmodified", "false").put("descparticipantid", participantId(match, match.creatorId));
        return match.rematchId == null ? json : json.put("rematchid", match.rematchId);
    }

    /** PARTICIPANT of the protocol: the player in a match or room, with the id "<matchOrRoomId>_<playerId>". */
    private JSONObject participant(String targetId, String player, int status, int[] result) throws Exception {
        return server.accounts.player(player).put("participantid", targetId + "_" + player).put("status", status)
                .put("isconnected", false).put("result", result == null ? -1 : result[0])
                .put("placing", result == null ? 0 : result[1]);
    }

    private static String participantId(Match match, String player) {
        return match.id + "_" + player;
    }

    private static String playerOf(Match match, String participantId) {
        String prefix = match.id + "_";
        String player = participantId.startsWith(prefix) ? participantId.substring(prefix.length()) : null;
        return match.players.containsKey(player) ? player : null;
    }

    private static void check(boolean condition, String refusal) {
        if (!condition) {
            throw new IllegalStateException(refusal);
        }
    }

    /** The answer's gamespcfcreq.<appId>, made if missing. */
    private JSONObject gameAnswer(JSONObject answer) throws Exception {
        JSONObject gsp = answer.optJSONObject("gamespcfcreq");
        if (gsp == null) {
            answer.put("gamespcfcreq", gsp = new JSONObject());
        }
        JSONObject game = gsp.optJSONObject(server.appId);
        if (game == null) {
            gsp.put(server.appId, game = new JSONObject());
        }
        return game;
    }

    /**
     * Invites a player to a match (type 1) or a room (0, 2) and pushes the invitation to the player's topic; gives the
     * invitation's id.
     */
    public synchronized String invite(String inviter, String invitee, int type, String targetId, int variant, int slots)
            throws Exception {
        Invitation inv = new Invitation();
        inv.id = "i" + (++ids);
        inv.inviterId = inviter;
        inv.inviteeId = invitee;
        inv.type = type;
        inv.targetId = targetId;
        inv.variant = variant;
        inv.slots = slots;
        invitations.put(inv.id, inv);
        server.publish(server.appId + "/" + invitee, new JSONObject().put("msgtype", 4).put("invitation", json(inv)));
        return inv.id;
    }

    /**
     * Takes the player's invitation out of the pending ones (accepted, declined or dismissed) and gives the id of the
     * match or room it was for; null if the player has no such invitation.
     */
    public synchronized String consume(String invitationId, String invitee) {
        Invitation inv = invitations.get(invitationId);
        return inv != null && inv.inviteeId.equals(invitee) ? invitations.remove(invitationId).targetId : null;
    }

    /** The player's pending invitations, newest first; sort order 1 puts those from friends first. */
    private JSONArray invitationsOf(String player, int sortOrder) throws Exception {
        List<Invitation> pending = new ArrayList<>();
        for (Invitation inv : invitations.values()) {
            if (inv.inviteeId.equals(player)) {
                pending.add(0, inv);
            }
        }
        if (sortOrder == 1 && server.accounts.exists(player)) {
            Set<String> friends = server.accounts.friends(player);
            pending.sort(Comparator.comparing((Invitation inv) -> !friends.contains(inv.inviterId)));
        }
        JSONArray list = new JSONArray();
        for (Invitation inv : pending) {
            list.put(json(inv));
        }
        return list;
    }

    /** INVITATION of the protocol. */
    private JSONObject json(Invitation inv) throws Exception {
        return new JSONObject().put("invitationid", inv.id).put("creationtimestamp", inv.created)
                .put("invitationtype", inv.type).put("availableautomatchslots", inv.slots).put("variant", inv.variant)
                .put("game", server.accounts.game).put("participant", participant(inv.targetId, inv.inviterId, JOINED, null));
    }
}
