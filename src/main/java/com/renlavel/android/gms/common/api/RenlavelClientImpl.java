/*
 * Connects a game to a games service that runs in the same app: it binds to that service, gathers
 * device, locale, game and player values into one parameter map for requests, and reports
 * connection success or failure to registered callbacks on a supplied looper. The constructor
 * reads the game id from manifest metadata, fills the parameter map and starts the bind. connect()
 * then takes one of two routes. For a fixed list of screens it waits for the bind, and
 * onServiceConnected reports the connection. Otherwise it flushes pending achievements and scores
 * and, when not yet connected, opens the profile screen; that screen reports its outcome through
 * the static callbackListener. Connection state is shared through isconnected, and the
 * isProcessingRequest gate blocks a second connect until a callback delivery or a failure clears
 * it; saved parameters, language, invitations and the token live in SharedPreferences files.
 */
package com.renlavel.android.gms.common.api;

import android.Manifest;
import android.accounts.Account;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;

import com.renlavel.android.gms.common.ConnectionResult;
import com.renlavel.android.gms.common.GameServiceBinder;
import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.VGamesService;
import com.renlavel.android.gms.games.Game;
import com.renlavel.android.gms.games.GameBuffer;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.Player;
import com.renlavel.android.gms.games.ProfileOperations;
import com.renlavel.android.gms.games.achievement.AchievementBuffer;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.renlavel.android.gms.games.multiplayer.InvitationEntity;
import com.renlavel.android.gms.games.ui.adapters.UserData;
import com.renlavel.localization.MLanguage;
import com.veniso.exceptionhandler.VErrorHandler;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RenlavelClientImpl implements RenlavelClient {


    private static String playerId = "";
    private static boolean isLoginScreenAccessed = false;

    /**
     * Codes for setPlatform and getPlatform; currentPlatform starts at 0, which is PL_ANDROID.
     */
    public class GPlatform {
        public static final int PL_ANDROID = 0;
        public static final int PL_COCOS = 1;
        public static final int PL_UNITY = 2;

    }


    /**
     * Request types: PENDING_TRANS is sent as "reqQuery" when connect flushes pending records, and
     * setStatus of the pending loader compares its request type against LOAD_DATA.
     */
    private static final String LOAD_DATA = "initalreq";
    private static final String PENDING_TRANS = "pendtrans";
    /**
     * Intent action that connect fires, limited to packageName, to open the profile screen when
     * the client is not yet connected.
     */
    private static final String PROFILE_INTENT_ACTION_VIEW = "com.veniso.android.games.VIEW_PROFILE_SCREEN";
    private final Context mContext;
    /**
     * Set once the service connection delivers the service and cleared on disconnect or service
     * loss; getGamesService returns the service only while it is true.
     */
    private boolean isBound = false;
    /**
     * True once bindService has been called; it keeps connect from binding twice, and disconnect
     * unbinds only when it is set.
     */
    private boolean bindRequested = false;
    private final Map<Api<?>, Api.ApiOptions> apis = new HashMap<Api<?>, Api.ApiOptions>();
    /**
     * Stays -1 until the constructor sets it, and is sent as the "clientid" string.
     */
    private int clientId = -1;
    private int reservedId = -1;
    private String packageName;
    private VGamesService myService = null;
    private final Set<ConnectionCallbacks> apiConnectioncallbacks = new HashSet<ConnectionCallbacks>();
    private final Set<OnConnectionFailedListener> apiConnectionfailedListener = new HashSet<OnConnectionFailedListener>();
    /**
     * Gate for connect: set when a connect starts, and cleared only by getPendingBundle (run for
     * each onConnected delivery) or by the posted failure runnable, so overlapping connect calls
     * do nothing.
     */
    private boolean isProcessingRequest = false;
    /**
     * One map instance, reused: refreshParams overwrites its keys on every call, and
     * getInitialParams hands out this same object.
     */
    private HashMap<String, Object> initialParams = new HashMap<String, Object>();
    /**
     * Looper that connection callbacks are posted to; when it is null the service-connected and
     * failure paths post nothing.
     */
    private Looper mainLooper;
    private OnConnectionFailedListener unresolvedConnectionFailedListener;
    private Account account;
    private String classname;
    public boolean isconnected = false;
    /**
     * Device values start as "" and are filled by vGetmSettings only when the phone-state
     * permission checks pass.
     */
    private String sIMEI = "";
    private String sIMSI = "";
    private String s_IMSI = "";
    private String sMCC = "";
    private String sMNC = "";
    private String GAME_ID = "";
    private String PLAYER_ID = "";
    private int ACHIEVEMENTS_VER = 0;
    /**
     * Static, so a version read by any instance is shared by all of them; it is sent as
     * "leaderver".
     */
    private static int LEADERBOARDS_VER;
    private int GAME_VER = 0;
    private final String API_VER = "4.0";
    private final String API_TYPE = "and";
    private String GAME_META_STRING = "com.renlavel.android.gms.games.APP_ID";
    private UserData cUserData = null;
    /**
     * Static: setPlatform on any instance changes the value every instance reports.
     */
    public static int currentPlatform = 0;

    /**
     * Volatile because the background thread started in getAddress writes it while refreshParams
     * reads it on the caller's thread.
     */
    private volatile String sLocation = "";
    private View viewForPopups;
    private FragmentActivity fragmentActivity;
    /**
     * Receives the bind result for initGamesService; the bind completes asynchronously, after the
     * call that started it has returned.
     */
    private ServiceConnection myConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {

            try {

                // The cast works only when the service returns its in-process binder; any other
                // binder throws and the exception is caught, leaving isBound false.
                GameServiceBinder binder = (GameServiceBinder) service;
                myService = (VGamesService) binder.getService();
                isBound = true;
                // dependconnectonserivce is set by connect for the listed screens; only then does
                // binding itself report the connection to callbacks.
                if(dependconnectonserivce) {
                    if (getLooper() != null) {
                        Runnable r = new Runnable() {
                            public void run() {
                                try {
                                    isconnected = true;
                                    for(final ConnectionCallbacks callbacks:getConnectionCallbacks()) {
                                        callbacks.onConnected(getPendingBundle());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        // Posting through a Handler on the supplied looper makes onConnected run
                        // on that thread rather than on the thread delivering the bind result.
                        Handler ha = new Handler(getLooper());
                        ha.post(r);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Only isBound is cleared; getGamesService then returns null even though myService still
        // holds the old object.
        public void onServiceDisconnected(ComponentName arg0) {
            isBound = false;
        }
    };

    @Override
    public boolean isInBoxAct() {
        if (classname != null && classname.contains("ui.activities.VClientInboxActivity")) {
            return true;
        }
        return false;

    }

    private int popUpGravity;

    /**
     * The order of steps matters: VGameUtils.init comes first, before parameter building reaches
     * its sqlite instance. The location lookup runs on its own thread, so the first parameter
     * build usually sends an empty "loc". The manifest game id is read before refreshParams, which
     * needs it, and the bind starts last.
     */
    public RenlavelClientImpl(Context context, int clientid, String packageName, Set<ConnectionCallbacks> apiConnectioncallbacks,
                              Set<OnConnectionFailedListener> apiConnectionfailedListener, Looper mainExecuteLooper, OnConnectionFailedListener unresolvedConnectionFailedListener,
                              String classname, View viewForPopups, FragmentActivity fragmentACT, int popupGravity, UserData pubData) {

        if (context != null) {
            try {
                VGameUtils.init(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Keeping the application context means mContext never holds the caller's Context; the
        // activity passed as fragmentACT is kept separately.
        mContext = context.getApplicationContext();
        this.clientId = clientid;
        this.packageName = packageName;
        // The sets are copied, so the caller can change its own sets afterwards without touching
        // this client's sets.
        this.apiConnectioncallbacks.addAll(apiConnectioncallbacks);
        this.apiConnectionfailedListener.addAll(apiConnectionfailedListener);
        mainLooper = mainExecuteLooper;
        this.unresolvedConnectionFailedListener = unresolvedConnectionFailedListener;
        this.classname = classname;
        this.viewForPopups = viewForPopups;
        this.fragmentActivity = fragmentACT;
        this.popUpGravity = popupGravity;
        this.cUserData = pubData;
        try {
            getAddress(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        readGameidfromManifest();
        refreshParams();
        initGamesService();
        try {
            VErrorHandler.register(mContext);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public UserData getPubDetails() {
        return cUserData;
    }
    @Override
    public void setPlatform(int platform) {
        this.currentPlatform =platform;
    }

    @Override
    public int getPlatform() {
        return currentPlatform;
    }

    /**
     * Reads the game id from application meta-data. When the meta-data bundle is absent, getString
     * on it throws, and the catch sets GAME_ID to "", which makes refreshParams fall back to the
     * first game stored in the database.
     */
    private void readGameidfromManifest() {
        try {
            ApplicationInfo ai = mContext.getApplicationContext().getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            GAME_ID = bundle.getString(GAME_META_STRING);

        } catch (Exception e) {
            e.printStackTrace();
            GAME_ID = "";
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. bindRequested is set whatever
     * bindService returns and stays false only if the call throws.
     */
    private void initGamesService() {
        try {
            Intent i = new Intent(getContext(), VGamesService.class);
            this.getContext().bindService(i, myConnection, Context.BIND_AUTO_CREATE);
            bindRequested = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private JSONObject externalParams = null;
    /**
     * Static: once the provider class is found missing, every later loadExternalparams call in the
     * process returns at once, and the values already loaded stay as they are.
     */
    public static boolean disableloading = false;

    /**
     * True only when "mautologin" is exactly "1"; a missing key reads as "0", and a missing object
     * gives false.
     */
    public boolean isExternalAutoLoginEnabled() {
        try {
            if (externalParams != null && !externalParams.toString().equalsIgnoreCase("")) {
                if (externalParams.optString("mautologin", "0").equals("1")) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    public String getExternalBrandimg() {
        try {
            if (externalParams != null && !externalParams.toString().equalsIgnoreCase("")) {
                return externalParams.optString("mbrandimg", "");
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Three steps run in this order: saved JSON from the EXT_PARAMS preferences, then the
     * provider's getUniqParams result, which replaces it when non-empty, then a write of whichever
     * won back to the preferences. The provider's values take precedence, and the saved copy still
     * serves when the provider returns nothing.
     */
    private void loadExternalparams(Context ctx) {
        try {
            if (!disableloading) {
                if (ctx != null) {
                    SharedPreferences pref = ctx.getApplicationContext().getSharedPreferences("EXT_PARAMS", Context.MODE_PRIVATE);
                    if (pref != null) {
                        String sVal = pref.getString("extvalues", "");
                        if (sVal != null && !sVal.equalsIgnoreCase("")) {
                            JSONObject exterval = new JSONObject(sVal);
                            if (exterval.length() > 0) {
                                externalParams = exterval;
                            }
                        }
                    }
                }
                Class classloader = null;
                try {
                    classloader = Class.forName("com.external.params.provider.ConfigProvider");
                } catch (ClassNotFoundException e) {
                    // The missing class stops later calls but not this one; values read from
                    // preferences above are still kept and re-saved below.
                    disableloading = true;
                }
                if (classloader != null) {
                    Method method = classloader.getMethod("getUniqParams", String.class);
                    if (method != null) {
                        // A null receiver makes this a static call. A result that is not a HashMap
                        // throws ClassCastException, which the outer catch handles, leaving
                        // externalParams as it was.
                        Object obj = method.invoke(null, "");
                        if (obj != null) {
                            HashMap<String, Object> results = (HashMap<String, Object>) obj;
                            if (results != null && results.size() > 0) {
                                JSONObject exterval = new JSONObject(results);
                                if (exterval.length() > 0) {
                                    externalParams = exterval;
                                }
                            }
                        }
                    }
                }
                if (ctx != null) {
                    if (externalParams != null && externalParams.length() > 0) {
                        if (ctx != null) {
                            SharedPreferences pref = ctx.getApplicationContext().getSharedPreferences("EXT_PARAMS", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("extvalues", externalParams.toString());
                            editor.commit();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Restores the saved language choice into the static MLanguage fields. A missing "shortcode"
     * falls back to the device locale, while each other missing field keeps its current value.
     */
    public static void LoadLanguageConfig(Context ctx) {
        if (ctx != null) {
            try {
                SharedPreferences pref = ctx.getApplicationContext().getSharedPreferences("LANG_CONFIG", Context.MODE_PRIVATE);
                if (pref != null) {
                    String sVal = pref.getString("lang_config", "");
                    if (sVal != null && !sVal.equalsIgnoreCase("")) {
                        JSONObject objval = new JSONObject(sVal);
                        if (objval.length() > 0) {
                            MLanguage.selectedLanguage = objval.optString("shortcode", MLanguage.device_locale);
                            MLanguage.selectedLanguageVersion = objval.optInt("version", MLanguage.selectedLanguageVersion);
                            MLanguage.selectedLanguageFileUrl = objval.optString("file", MLanguage.selectedLanguageFileUrl);
                            MLanguage.selectedLanguageFontFile = objval.optString("font", MLanguage.selectedLanguageFontFile);
                            MLanguage.selectedLanguageShortCodeFile = objval.optString("shortcodes", MLanguage.selectedLanguageShortCodeFile);

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes only shortcode and version; file, font and shortcodes are left out, so after a save
     * and load those three keep whatever values the fields already hold.
     */
    public static void saveLanguageConfig(Context ctx) {
        if (ctx != null) {
            if (ctx != null) {
                try {
                    SharedPreferences sp = ctx.getApplicationContext().getSharedPreferences("LANG_CONFIG", Context.MODE_PRIVATE);
                    JSONObject objval = new JSONObject();
                    objval.put("shortcode", MLanguage.selectedLanguage);
                    objval.put("version", MLanguage.selectedLanguageVersion);
                    SharedPreferences.Editor editor;
                    editor = sp.edit();
                    editor.putString("lang_config", objval.toString());
                    editor.commit();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }



    /**
     * Rebuilds every entry of the shared parameter map. Language and external values are loaded
     * first and telephony values read next, because the puts below copy them. Most values go in as
     * strings through + "", but "sellanguagever" stays an int and "tpparams" a JSONObject.
     */
    private void refreshParams() {

        LoadLanguageConfig(mContext);
        loadExternalparams(mContext);

        try {
            vGetmSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }

        initialParams.put("clientid", clientId + "");
        initialParams.put("ap", packageName);
        initialParams.put("udaid", getAndroidID(mContext));
        initialParams.put("mc", getMacAddress(mContext));
        initialParams.put("loc", sLocation);
        initialParams.put("cc", sMCC);
        initialParams.put("nc", sMNC);
        initialParams.put("im", sIMEI);
        initialParams.put("is", s_IMSI);
        initialParams.put("apiv", API_VER);
        initialParams.put("api", API_TYPE);
        initialParams.put("locale",  MLanguage.device_locale);
        initialParams.put("sellanguage",  MLanguage.selectedLanguage);
        initialParams.put("sellanguagever", MLanguage.selectedLanguageVersion);

        Game cGame = null;
        // "tpparams" is added only when external values exist; once present, the key is
        // overwritten on later calls but never removed here.
        if (externalParams != null && externalParams.length() > 0) {
            initialParams.put("tpparams", externalParams);
        }
        try {
            // With a known game id the versions and current game come from storage. Without one,
            // the first stored game supplies both the id and the versions, but cGame stays null,
            // so "playerid" is sent as "".
            if (GAME_ID != null && !GAME_ID.equalsIgnoreCase("")) {
                getVesrions(GAME_ID);
                cGame = Games.GamesMetadata.getCurrentGame(this);
            } else {
                getGameDatafromDb();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        initialParams.put("achver", ACHIEVEMENTS_VER + "");
        initialParams.put("leaderver", LEADERBOARDS_VER + "");
        initialParams.put("gamever", GAME_VER + "");
        // Milliseconds since the epoch, so each rebuild carries a new timestamp.
        initialParams.put("ts", System.currentTimeMillis() + "");
        initialParams.put("gameid", GAME_ID + "");
        // The player id is chosen in this order: the game's connected player, then the current
        // player id, then PLAYER_ID as it stands (null or empty).
        if (cGame != null) {
            PLAYER_ID = cGame.getConnectedPlayer();
            if (PLAYER_ID != null && !PLAYER_ID.equalsIgnoreCase("")) {
                initialParams.put("playerid", PLAYER_ID);
            } else {
                String playerid = Games.Players.getCurrentPlayerId(this);
                if (playerid != null && !playerid.equalsIgnoreCase("")) {
                    initialParams.put("playerid", playerid);
                } else {
                    initialParams.put("playerid", PLAYER_ID);
                }
            }
        } else {
            initialParams.put("playerid", "");
        }

        // A nested object that holds only the game id; if building it fails, "game" is stored as
        // null.
        JSONObject game = null;
        try {
            game = new JSONObject();

            game.put("gameid", GAME_ID);

        } catch (Exception e) {
            e.printStackTrace();
        }
        initialParams.put("game", game);
    }

    public String getGameId() {
        return GAME_ID;
    }

    /**
     * Expects "gamever", "achver" and "leaderver" in that order. A missing key unboxes null and
     * throws, and the catch keeps the values already assigned; for example, without "achver" only
     * GAME_VER changes.
     */
    private void getVesrions(String gameid) {
        try {
            if (VGameUtils.getSqliteInstance() != null) {
                HashMap<String, Integer> vercodes = VGameUtils.getSqliteInstance().getversions(gameid);
                if (vercodes != null && vercodes.size() > 0) {

                    GAME_VER = vercodes.get("gamever");
                    ACHIEVEMENTS_VER = vercodes.get("achver");
                    LEADERBOARDS_VER = vercodes.get("leaderver");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the first stored game is used; the loop breaks after one item, and versions are then
     * loaded for that game's id.
     */
    private void getGameDatafromDb() {
        try {
            GameBuffer gmbuff = VGameUtils.getSqliteInstance().getGameDetails();
            if (gmbuff != null && gmbuff.getCount() > 0) {
                Iterator<Game> itr = gmbuff.iterator();
                while (itr.hasNext()) {
                    GAME_ID = itr.next().getApplicationId();
                    break;
                }
                getVesrions(GAME_ID);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the live set, not a copy, so callers iterate the same set that register and
     * unregister change.
     */
    public Set<ConnectionCallbacks> getConnectionCallbacks() {
        return apiConnectioncallbacks;
    }

    public Set<OnConnectionFailedListener> getConnectionFailureCallbacks() {
        return apiConnectionfailedListener;
    }

    /**
     * Runs on a new thread and returns at once; the result reaches refreshParams only through
     * sLocation. When no provider has a last known location, the call below throws, the exception
     * is caught, and sLocation stays as it was.
     */
    public void getAddress(final Context ctx) {
        Thread thre = new Thread() {
            public void run() {

                try {

                    LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

                    Location location = getLastKnownLocation(ctx);

                    Geocoder geocoder;
                    List<Address> addresses;
                    geocoder = new Geocoder(ctx, Locale.getDefault());

                    // Up to 100 results may come back, but only the first address is used.
                    addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 100);
                    if (addresses != null && addresses.size() > 0) {
                        Address fetchedAddress = addresses.get(0);

                        // Builds "locality, country"; for example, locality "Pune" and country
                        // "India" give "Pune, India". With no country, the comma is dropped,
                        // leaving "Pune " with its trailing space.
                        String loc = sLocation;
                        if (fetchedAddress.getLocality() != null) {
                            loc = fetchedAddress.getLocality() + ", ";
                        }

                        if (fetchedAddress.getCountryName() != null) {
                            loc += fetchedAddress.getCountryName();
                        } else if (loc.contains(",")) {
                            loc = loc.replace(",", "");
                        }
                        sLocation = loc;

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        thre.start();


    }

    /**
     * Checks only the enabled providers and skips those with no fix; a lower accuracy value means
     * a smaller error radius. For example, gps at 12 m and network at 40 m give the gps fix, and
     * with no fixes it returns null.
     */
    private Location getLastKnownLocation(Context ctx) {
        Location location = null;
        try {

            LocationManager mLocationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

            List<String> providers = mLocationManager.getProviders(true);

            for (String provider : providers) {
                Location l = mLocationManager.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                // keep the most accurate of the last known locations
                if (location == null || l.getAccuracy() < location.getAccuracy()) {
                    location = l;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return location;
    }

    /**
     * Reads the Wi-Fi MAC only when ACCESS_WIFI_STATE is granted, and otherwise returns "", so
     * callers never get null.
     */
    public static String getMacAddress(Context mContext) {

        String macAddress = null;
        if (VGameUtils.checkPermissionGranted(Manifest.permission.ACCESS_WIFI_STATE, mContext)) {
            WifiManager wifiMaMcManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMaMcManager.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();

        }
        if (macAddress == null) {
            macAddress = "";
        }
        return macAddress;
    }

    /**
     * Returns the Settings.Secure ANDROID_ID, or "" when it is null.
     */
    public static String getAndroidID(Context ctx) {
        String macAddress = android.provider.Settings.Secure.getString(ctx.getApplicationContext().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        if (macAddress == null) {
            macAddress = "";
        }
        return macAddress;
    }

    /**
     * True only when the manifest requests the permission and it is also granted; an undeclared
     * permission returns false without a grant check, and any lookup failure returns false.
     */
    public boolean hasPermission(String permission, Context mContext) {
        try {

            String packageName = mContext.getPackageName();
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            if (pInfo.requestedPermissions != null) {
                for (String p : pInfo.requestedPermissions) {
                    if (p.equals(permission))
                        return mContext.checkCallingOrSelfPermission(permission)
                                == PackageManager.PERMISSION_GRANTED;
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
            return false;
        }

        return false;
    }

    /**
     * Both VGameUtils.checkPermissionGranted and hasPermission must pass before the telephony
     * reads run.
     */
    private void vGetmSettings() {
        try {
            if (VGameUtils.checkPermissionGranted(Manifest.permission.READ_PHONE_STATE, mContext)) {
                try {
                    if (hasPermission(Manifest.permission.READ_PHONE_STATE, mContext)) {

                        TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                        sIMSI = telManager.getSubscriberId();
                        sIMEI = telManager.getDeviceId();
                        // The first three IMSI digits become MCC and all the rest becomes MNC; for
                        // example, "404451234567890" gives "404" and "451234567890". An IMSI
                        // shorter than three characters throws and is caught here.
                        if (sIMSI != null && sIMSI.length() > 0) {
                            sMCC = sIMSI.substring(0, 3);
                            sMNC = sIMSI.substring(3);
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();

                } finally {

                    // Whatever happened above, this finally step turns null telephony values into
                    // "", so the parameter map never receives null for these keys.
                    if (sIMEI == null) {
                        sIMEI = "";
                    }

                    if (sMCC == null) {
                        sMCC = "";
                    }
                    if (sMNC == null) {
                        sMNC = "";
                    }
                    if (sIMSI == null) {
                        sIMSI = "";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public boolean isBoundToService() {
        return isBound;
    }

    /**
     * Returns null unless the service is bound, even if a service object is still held.
     */
    public VGamesService getGamesService() {
        VGamesService service = null;
        if (isBoundToService()) {
            service = myService;
        }
        return service;
    }

    /**
     * Builds {"playerinfo": {...}, "playerid": id} for the current player. "level" is always 0,
     * and "friends" is added only when the list is non-empty. Any failure, such as having no
     * current player, returns null rather than a partial object.
     */
    @Override
    public JSONObject getWebviewParams() {
        JSONObject gameData = null;
        try {
            Player player = Games.Players.getCurrentPlayer(this);

            gameData = new JSONObject();
            JSONObject playerObj = new JSONObject();
            playerObj.put("id", player.getPlayerId());
            playerObj.put("bannerimgland", player.getBannerImageLandscapeUrl());
            playerObj.put("bannerimgport", player.getBannerImagePortraitUrl());
            playerObj.put("name", player.getDisplayName());
            playerObj.put("profileicon", player.getIconImageUrl());
            playerObj.put("profilehiresimg", player.getHiResImageUrl());
            playerObj.put("level", 0);
            playerObj.put("title", player.getTitle());

            ArrayList<String> frnds = Games.Players.getFriendsList(this, player.getPlayerId());
            if (frnds.size() > 0) {

                JSONArray frndlist = new JSONArray();
                for (int f = 0; f < frnds.size(); f++) {
                    frndlist.put(frnds.get(f));
                }
                playerObj.put("friends", frndlist);
            }


            gameData.put("playerinfo", playerObj);

            gameData.put("playerid", player.getPlayerId());

        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
        return gameData;
    }


    /**
     * Returns true for any listener, registered or not.
     */
    @Override
    public boolean isConnectionCallbacksRegistered(ConnectionCallbacks listener) {
        return true;
    }

    @Override
    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        if (apiConnectionfailedListener != null) {
            apiConnectionfailedListener.remove(listener);
        }
    }

    @Override
    public void unregisterConnectionCallbacks(ConnectionCallbacks listener) {
        if (apiConnectioncallbacks != null) {
            apiConnectioncallbacks.remove(listener);
        }
    }

    @Override
    public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) {
        return true;
    }

    @Override
    public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        if (apiConnectionfailedListener != null) {
            apiConnectionfailedListener.add(listener);
        }

    }

    /**
     * The callbacks are held in a HashSet, so registering the same listener twice keeps one entry
     * and calls it once.
     */
    @Override
    public void registerConnectionCallbacks(ConnectionCallbacks listener) {
        if (apiConnectioncallbacks != null) {
            apiConnectioncallbacks.add(listener);
        }

    }

    @Override
    public boolean isConnected() {
        return isconnected;
    }

    /**
     * Always false; there is no in-between connecting state in this client.
     */
    @Override
    public boolean isConnecting() {
        return false;
    }

    @Override
    public Looper getLooper() {
        return mainLooper;
    }

    @Override
    public Context getContext() {
        return mContext;
    }


    @Override
    public PendingResult<Status> clearDefaultAccountAndReconnect() {
        return null;
    }

    @Override
    public void reconnect() {

    }

    /**
     * Clears the connection state before unbinding. Because bindRequested is cleared, a repeated
     * disconnect does nothing, and the next connect binds again.
     */
    @Override
    public void disconnect() {
        isconnected = false;
        if (bindRequested) {
            bindRequested = false;
            isBound = false;
            myService = null;
            try {
                getContext().unbindService(myConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Set by connect for the listed screens and read by onServiceConnected; once true it stays
     * true for this instance.
     */
    boolean dependconnectonserivce = false;

    /**
     * Binds again if needed, then runs only when no other request is in progress. Screens on the
     * list wait for the bind; every other screen flushes pending records and, when not connected,
     * opens the profile screen, whose result arrives through callbackListener.
     */
    @Override
    public void connect() {
        if (!bindRequested) {
            initGamesService();
        }
        if (!isProcessingRequest) {
            isProcessingRequest = true;
            try {
                // Replaces the static callback shared by all instances, so the last connect call
                // decides which client handles the screen's result. Status strings are compared
                // ignoring case: "error" posts failure code 8, "success" connects and notifies,
                // and "getapiclient" hands this client back.
                callbackListener = new ActivityResultCallback() {
                    public void onActivityResult(String status, String message, ResultListener listener) {
                        // Kept in a static field so that other code can deliver results to the
                        // listener later.
                        resultListener = listener;
                        if (status.equalsIgnoreCase("error")) {

                            ConnectionResult result = new ConnectionResult(8);
                            sendCooncetionFailResult(result);
                        } else if (status.equalsIgnoreCase("success")) {
                            if (getConnectionCallbacks() != null) {
                                Iterator<ConnectionCallbacks> connectCallbacks = getConnectionCallbacks()
                                        .iterator();
                                // Set before the callbacks run, so a callback that asks
                                // isConnected sees true.
                                isconnected = true;
                                while (connectCallbacks.hasNext()) {
                                    Games.Players.getCurrentPlayerId(RenlavelClientImpl.this);
                                    connectCallbacks.next().onConnected(getPendingBundle());
                                }
                            }
                            try {

                                if (myService != null) {
                                    myService.initClient(RenlavelClientImpl.this, true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs after the callbacks and client init, on its own thread, so
                            // success reporting does not wait for the token upload.
                            updateFCMToken();
                        } else if (status.equalsIgnoreCase("getapiclient")) {
                            listener.deliverresult("apiclient", "", RenlavelClientImpl.this);
                        }

                    }
                };
                // these screens wait for the games service to bind before reporting a connection
                if ( classname != null && (classname.contains("ui.activities.VClientUserFriendsManagerActivity")|| classname.contains("ui.activities.VClientLeaderboardsListActivity") || classname.contains(
                        "ui.activities.VClientProfileEditScreenActivity") || classname
                        .contains("ui.activities.VClientLeaderboardTopscoresListActivity") || classname.contains(
                        "ui.activities.VClientParticipantSelectionActivity") || classname.contains(
                        "ui.activities.VRTMwaitingActivity") || classname.contains("ui.activities.VClientSearchActivity") || classname.contains(
                        "ui.activities.VClientAchievementsListActivity") || classname.contains("ui.activities.VClientUserProfileScreenActivity") || classname.contains(
                        "ui.activities.VClientUserProfileScreenActivity") || classname.contains("ui.activities.VClientTournamentsActivity") || classname.contains(
                        "ui.activities.VClientTournamentScoresActivity") || classname.contains("ui.activities.VClientFeedsActivity") || classname.contains(
                        "ui.activities.VClientMyProfileScreenActivity") || classname.contains("ui.activities.VClientAllGameFeeds") || classname.contains("ui.activities.VClientFeedPostAct") ||
                        classname.contains("obigin.game.ludo.InboxActivity") || classname.contains("ui.activities.VClientChallengesActivity") || classname.contains("veniso.sdk.tournaments.app.ActDetailTournament") ||
                        classname.contains("veniso.sdk.tournaments.app.VclientHtmlGameAct"))) {
                    // The connection is reported later by onServiceConnected. The return skips the
                    // pending flush and the profile screen; initClient runs here only if the
                    // service is already bound.
                    dependconnectonserivce = true;
                    try {
                        if (myService != null) {
                            myService.initClient(RenlavelClientImpl.this, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                // The constructor itself does the work: it reads pending records and sends them if
                // there are any, so the new object is not kept.
                new LoadPendingTransactionsImpl(PENDING_TRANS, RenlavelClientImpl.this);
            } catch (Exception application) {
                application.printStackTrace();
            }
            if (!isconnected) {
                // NEW_TASK is needed because mContext is the application context, not an activity.
                // The extras tell the screen to load and which class asked.
                Intent in = new Intent(PROFILE_INTENT_ACTION_VIEW);
                in.setPackage(packageName);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                in.putExtra("action", "load");
                in.putExtra("currentclass", classname);
                mContext.startActivity(in);
            }
            // For the inbox screen, when already connected, callbacks run at once on the calling
            // thread instead of being posted to the looper.
            if(classname!=null && isconnected && classname.contains("ui.activities.VClientInboxActivity")) {
                for(ConnectionCallbacks call:getConnectionCallbacks()) {
                    call.onConnected(getPendingBundle());
                }
            }
        }
    }
    /**
     * On a background thread, sends the stored token with the current player's id when both are
     * non-empty. The callback then clears the stored token whatever the result holds, so each
     * stored token is sent at most once.
     */
    private void updateFCMToken(){
        try {
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            try{
                                if(mContext!=null) {
                                    SharedPreferences pref = mContext.getApplicationContext().getSharedPreferences("FCM_TOKEN", Context.MODE_PRIVATE);
                                    String mToken = pref.getString("token", "");
                                    if (mToken != null && !mToken.equals("")) {
                                        Player player = Games.Players.getCurrentPlayer(RenlavelClientImpl.this);
                                        if (player != null) {
                                            if (!player.getPlayerId().equals("")) {
                                                Games.ProfileOperations.updateProfile(RenlavelClientImpl.this, "", "", "", "", "", "", player.getPlayerId(), mToken).setResultCallback(new ResultCallback<ProfileOperations.ProfileRequestResult>() {
                                                    @Override
                                                    public void onResult(ProfileOperations.ProfileRequestResult profileRequestResult) {
                                                        try{
                                                            if (mContext != null) {
                                                                SharedPreferences.Editor edit = mContext.getApplicationContext().getSharedPreferences("FCM_TOKEN", Context.MODE_PRIVATE).edit();
                                                                edit.putString("token","");
                                                                edit.commit();
                                                            }
                                                        }catch (Exception ex){
                                                            ex.printStackTrace();
                                                        }

                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    }).start();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Posts failure delivery to the looper: it marks the client disconnected, calls each failure
     * listener, and in finally clears isProcessingRequest so that connect can run again. Without a
     * looper nothing is posted.
     */
    private void sendCooncetionFailResult(final ConnectionResult result) {
        if (getLooper() != null) {
            Runnable r = new Runnable() {
                public void run() {
                    try {
                        if (getConnectionFailureCallbacks() != null) {
                            Iterator<OnConnectionFailedListener> connectCallbacks = getConnectionFailureCallbacks()
                                    .iterator();
                            isconnected = false;
                            while (connectCallbacks.hasNext()) {
                                connectCallbacks.next().onConnectionFailed(result);
                            }
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    } finally {
                        isProcessingRequest = false;
                    }
                }
            };
            Handler ha = new Handler(getLooper());
            ha.post(r);
        }

    }

    @Override
    public boolean hasConnectedApi(Api<?> api) {
        return false;
    }

    @Override
    public ConnectionResult getConnectionResult(Api<?> api) {
        return null;
    }

    @Override
    public ConnectionResult blockingConnect() {
        return null;
    }

    @Override
    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        return null;
    }

    @Override
    public void stopAutoManage(FragmentActivity lifecycleActivity) {

    }

    @Override
    public int getSessionId() {
        return 0;
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {

    }

    /**
     * Receives results for the screen flow; the "getapiclient" status uses it to return this
     * client as "apiclient".
     */
    public interface ResultListener {
        void deliverresult(String message, String error, RenlavelClient client);
    }

    public static interface ActivityResultCallback {
        void onActivityResult(String status, String message, ResultListener listener);
    }

    /**
     * Static and shared by all instances; the last value assigned replaces the earlier one.
     */
    public static ResultListener resultListener;
    public static ActivityResultCallback callbackListener;

    /**
     * Turns a saved invitation or turn-based match from the VGMS preferences into parcelables in
     * the bundle given to onConnected. It removes each entry so the entry is handed over once: the
     * invitation only when it parses to non-null, the match whenever its string is non-empty. The
     * bundle may be empty, and the finally step reopens connect.
     */
    private Bundle getPendingBundle() {
        SharedPreferences pref = null;
        Bundle bl = new Bundle();
        try {
            pref = getContext().getSharedPreferences("VGMS", Context.MODE_PRIVATE);
            if (pref != null) {
                if (pref.contains("invitation")) {
                    String jsonval = pref.getString("invitation", "");
                    if (jsonval != null && !jsonval.equals("")) {
                        InvitationEntity pdata = VPraserUtils.getInvitation(new JSONObject(jsonval), null);
                        bl.putParcelable("invitation", pdata);
                        if(pdata!=null){
                            SharedPreferences.Editor ed = pref.edit();
                            ed.remove("invitation");//clearing data
                            ed.commit();
                        }

                    }
                }
                if(pref.contains("turn_based_match")){
                    String jsonval=pref.getString("turn_based_match", "");
                    if (jsonval != null && !jsonval.equals("")) {
                        Parcelable pdata=VPraserUtils.getTurnbasedMatch(new JSONObject(jsonval));
                        bl.putParcelable("turn_based_match",pdata);
                        if(jsonval!=null){
                            SharedPreferences.Editor ed=pref.edit();
                            ed.remove("turn_based_match");
                            ed.commit();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            isProcessingRequest = false;
        }
        return bl;
    }


    public static void setRsultCallbackListener(ActivityResultCallback callback) {
        callbackListener = callback;
    }


    @Override
    public HashMap<String, Object> getInitialParams() {
        // Every call rebuilds the values, so "ts", versions and player id are current. The same
        // map instance is returned and overwritten each time; the "action" a screen put in it for
        // its own page's address goes, so that no later request carries it ("social" stays for the
        // log-in request that follows a social log-in).
        initialParams.remove("action");
        refreshParams();
        return initialParams;
    }


    /**
     * Flushes achievements and leaderboard scores that are stored as pending. The constructor
     * collects them into serverParams and passes itself to doProcess only when at least one buffer
     * has entries; setStatus then settles the records once.
     */
    private static class LoadPendingTransactionsImpl extends Games.BaseGamesApiMethodImpl<ConnectionCallbacks> {

        private String requestType = "";
        private Status currentstatus;
        private LoadPendingTransactionsImpl mInstace = null;
        AchievementBuffer achbuff = null;
        LeaderboardScoreBuffer leaderbuff = null;

        public LoadPendingTransactionsImpl(String accesstype, RenlavelClientImpl client) {

            requestType = accesstype;
            mInstace = this;
            serverParams = new HashMap<String, Object>();
            serverParams.put("reqQuery", requestType);

            achbuff = VGameUtils.getSqliteInstance().getpendingAchievements();
            if (achbuff != null && achbuff.getCount() > 0) {
                JSONObject ach = VPraserUtils.createRequestjson(achbuff);

                // The request carries "reqQuery" and, when present, "achieviements" and
                // "leaderboard" with a "submitscore" array; these key spellings are what the
                // request sends.
                serverParams.put("achieviements", ach);
            }
            leaderbuff = VGameUtils.getSqliteInstance().getpendingleaderboards();
            if (leaderbuff != null && leaderbuff.getCount() > 0) {
                try {
                    JSONArray pendingscores = null;
                    pendingscores = VPraserUtils.createsubmitscoreRequestQuery(leaderbuff);
                    JSONObject leader = new JSONObject();
                    if (pendingscores != null) {
                        leader.put("submitscore", pendingscores);
                    }
                    // "leaderboard" is added even when no score array was built, in which case it
                    // is an empty object.
                    serverParams.put("leaderboard", leader);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // only contact the server when something is pending
            if ((leaderbuff != null && leaderbuff.getCount() > 0) || (achbuff != null && achbuff.getCount() > 0)) {
                VGameUtils.getinstance().doProcess(client, mInstace);
            }

        }

        @Override
        public HashMap<String, Object> getServerparams() {
            return serverParams;
        }

        @Override
        public Status getStatus() {
            return currentstatus;
        }

        /**
         * Only the first status call with a request type does anything, since the type is cleared
         * afterwards. Code 0 deletes exactly the buffered records that were sent; code 6 and every
         * other code leave them pending for the next connect.
         */
        @Override
        public void setStatus(Status status, String message) {
            try {
                if (status != null && !requestType.equals("")) {
                    int statusCode = status.getStatusCode();
                    switch (statusCode) {
                        case 0:
                            if ((achbuff != null && achbuff.getCount() > 0) || (leaderbuff != null && leaderbuff.getCount() > 0)) {

                                VGameUtils.getSqliteInstance().deleterecordfromPendingAchievements(achbuff);
                                VGameUtils.getSqliteInstance().deleterecordfromPendingleaderboards(leaderbuff);
                            }
                            break;
                        case 6:
                            if (requestType.equals(LOAD_DATA)) {
                                // no action for status 6 on the initial request
                            }
                            break;

                    }
                }
                requestType = "";

            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    }
}
