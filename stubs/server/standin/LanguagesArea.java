/*
 * Part of the stand-in game server (see GameServer): the language packs. Keeps the languages the game offers, each
 * with a pack (a zip built here, holding the screen texts as a shortcodes JSON file and a copy of a font the machine
 * has, served under /files/ with a Content-Length), and the language each player has chosen. It answers
 * changeLanguage (profaction action "changelanguage": the player's language becomes the request's sellanguage, and the
 * answer carries its pack); and GameServer has name() add to every answer the languages offered and, for a player
 * whose language is set, its pack whenever the asking device says it has another language or version.
 */
package standin;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class LanguagesArea implements GameServer.Area {

    private final GameServer server;
    /** Shortcode -> LANGUAGE of the protocol: {shortcode, version, file, font, shortcodes}. */
    private final Map<String, JSONObject> packs = new HashMap<>();
    /** supportedlanguages of the protocol: shortcode -> name. */
    private final JSONObject names = new JSONObject();
    /** Player id -> the shortcode of the player's language. */
    private final Map<String, String> chosen = new HashMap<>();

    public LanguagesArea(GameServer server) {
        this.server = server;
    }

    /**
     * Offers a language, or a new version of it: its pack holds the texts (JSON text; null leaves the shortcodes file
     * out of the zip) as "<shortcode>-<version>.json" and a font the machine has as "<shortcode>-<version>.ttf".
     */
    public synchronized void addLanguage(String shortcode, String name, int version, String texts) throws Exception {
        String base = shortcode + "-" + version;
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            if (texts != null) {
                out.putNextEntry(new ZipEntry(base + ".json"));
                out.write(texts.getBytes(StandardCharsets.UTF_8));
            }
            out.putNextEntry(new ZipEntry(base + ".ttf"));
            out.write(Files.readAllBytes(font()));
        }
        packs.put(shortcode, new JSONObject().put("shortcode", shortcode).put("version", version)
                .put("file", server.store(base + ".zip", zip.toByteArray())).put("font", base + ".ttf")
                .put("shortcodes", base + ".json"));
        names.put(shortcode, name);
    }

    /** Sets a player's language, as the player does on another device. */
    public synchronized void setLanguage(String playerId, String shortcode) {
        chosen.put(playerId, shortcode);
    }

    @Override
    public synchronized boolean answer(JSONObject request, JSONObject answer) throws Exception {
        JSONObject prof = request.optJSONObject("profaction");
        if (prof == null || !"changelanguage".equals(prof.optString("action"))) {
            return false;
        }
        String shortcode = request.optString("sellanguage");
        if (!packs.containsKey(shortcode)) {
            GameServer.fail(answer, "No such language");
        } else if (!server.accounts.exists(request.optString("playerid"))) {
            GameServer.fail(answer, "No such player");
        } else {
            chosen.put(request.optString("playerid"), shortcode);
            answer.put("language", packs.get(shortcode));
        }
        return true;
    }

    /** Adds to an answer the languages offered and the pack of the player's language when the device lacks it. */
    synchronized void name(JSONObject request, JSONObject answer) throws Exception {
        if (names.length() > 0) {
            answer.put("supportedlanguages", names);
        }
        JSONObject pack = packs.get(chosen.get(request.optString("playerid")));
        if (pack != null && !(pack.getString("shortcode").equals(request.optString("sellanguage"))
                && pack.getInt("version") == request.optInt("sellanguagever"))) {
            answer.put("language", pack);
        }
    }

    /** A TrueType font of the machine's. */
    private static Path font() throws Exception {
        try (Stream<Path> files = Files.walk(Paths.get("/usr/share/fonts"))) {
            return files.filter(p -> p.toString().endsWith(".ttf")).findFirst()
                    .orElseThrow(() -> new IllegalStateException("no .ttf font under /usr/share/fonts"));
        }
    }
}
