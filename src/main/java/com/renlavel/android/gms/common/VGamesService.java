/*
 * Keeps one MQTT connection alive inside an Android service for a games SDK, and turns what
 * arrives on it into listener callbacks or system notifications. onStartCommand runs at creation,
 * on every alarm that wakeReceiver catches, and from initClient. When no client is connected, it
 * posts the stored game and player ids to apiURL through PingServerFortopicsTask, and the answer
 * sets the broker host, port and credentials that doConnect uses. After connecting, the player's
 * own topic and any room topics from initSubscription are subscribed, and notifyUser decodes each
 * message for the listener sets, whose callbacks run on the client's looper through updateUI.
 * Outgoing real-time data is queued to PublishHandler on its own thread; initClient must run
 * before initSubscription so the player id is known.
 */
package com.renlavel.android.gms.common;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.RenlavelClientImpl;
import com.renlavel.android.gms.common.api.VPraserUtils;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.challenges.Challenge;
import com.renlavel.android.gms.games.challenges.OnChallengeReceivedListener;
import com.renlavel.android.gms.games.externals.RealtimeMessageNativeHandler;
import com.renlavel.android.gms.games.multiplayer.ConnectionUpdateListener;
import com.renlavel.android.gms.games.multiplayer.Invitation;
import com.renlavel.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.renlavel.android.gms.games.multiplayer.Participant;
import com.renlavel.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.renlavel.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.renlavel.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.renlavel.android.gms.games.multiplayer.realtime.Room;
import com.renlavel.android.gms.games.multiplayer.realtime.RoomConfig;
import com.renlavel.android.gms.games.multiplayer.realtime.RoomEntity;
import com.renlavel.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.renlavel.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.renlavel.android.gms.games.multiplayer.turnbased.OnTurnBasedMatchUpdateReceivedListener;
import com.renlavel.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.renlavel.android.gms.games.multiplayer.turnbased.TurnBasedMatchEntity;
import com.renlavel.localization.TextConstants;
import com.renlavel.processing.VProcess_Req_Res;
import com.tornero.push.tppoosh.adapters.PCustomAdapterRenlavel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs as a sticky started service and is also bound in-process through MyLocalBinder. Bound
 * callers therefore call the public methods directly, while the same listener sets and room fields
 * are touched from MQTT callback threads, the retry Timer thread and the publish HandlerThread.
 */
public class VGamesService extends Service {

    /**
     * Sent as the "av" field of the broker lookup form in PingServerFortopicsTask.
     */
    public static final String API_VERSION = "1.0";
    static final String TAG = "MqttService";
    public static final int MQTT_NOTIFICATION_UPDATE = 2;
    public final static int MAX_MQTT_CLIENTID_LENGTH = 22;
    // the push-broker lookup; a host may point it at its own server, as it does VGameUtils.serverURL
    public static String apiURL = "http://push.example/api/mqttConn.php";
    // the broker used when the push-broker lookup gives none; a host may point it at its own, as it does apiURL
    public static String fallbackBrokerHost = "203.0.113.10";
    /**
     * Paired with fallbackBrokerHost; both are copied into the instance broker fields when the
     * service object is built.
     */
    public static String fallbackBrokerPort = "1883";

    /**
     * Static, so the client outlives a single service instance; doConnect first detaches and
     * closes whatever client is already here, and onDestroy and setShutDownPeriod disconnect it.
     */
    public static MqttAsyncClient client = null;
    MqttCallbackExtended mqttExtendedecallback;
    /**
     * Rebuilt on every doConnect, so a last will or credentials from an earlier connect never
     * carry over.
     */
    MqttConnectOptions options;

    /**
     * Name of the preferences file that holds the sleep flag and the "vcltparams" string written
     * by setClientParams.
     */
    public static final String PREFERENCE_KEY = "pushService";
    /**
     * Alarms set in this class broadcast these four actions, and wakeReceiver handles all of them
     * alike by rerunning onStartCommand.
     */
    public static final String MQTT_WAKE_ACTION = "com.veniso.android.games.mqtt.WAKE.SERVICE";
    public static final String MQTT_SHUT_DWN_WAKE_ACTION = "com.veniso.android.games.mqtt.WAKE.SERVICE_SHUTDOWN";
    public static final String MQTT_PING_ACTION = "com.veniso.android.games.mqtt.PING";
    public static final String MQTT_PING_ACTION_RTM = "com.veniso.android.games.mqtt.PING_RTM";
    public static String MQTT_SHUTDOWN_COMMAND = "com.veniso.android.games.mqtt.shutdown_command";

    //RTM realted vars
    Timer pingTimer;
    boolean useTimerforRtm = true;
    /**
     * Replaced by each room parsed in notifyUser and set to null by both cleanups; while it is
     * non-null, doConnect adds a last will and connectionLost starts the retry countdown.
     */
    private Room currentRoom;
    /**
     * Looked up in initSubscription by the id "<room>_<player>". notifyUser uses it to spot
     * messages about this player, and publishMessageToOthers uses it to leave this player out.
     */
    private Participant currentRealTimeParticipant;
    private RoomConfig currentRoomConfig;
    /**
     * Supplies the room name, broker address and client id, and through isCNE/getCNE whether
     * payloads are encoded; both cleanups set it to null.
     */
    private VServerConfig currentServerConfig;

    /**
     * Seconds until the first wake alarm that onCreate sets through setServiceScheduler.
     */
    private short checkkeepAliveSeconds = 20;
    /**
     * Delay used by scheduleNextPing; pinginRtmSeconds below is the delay for scheduleNextPingRtm.
     */
    private short pinginSeconds = 120;
    private short pinginRtmSeconds = 10;
    /**
     * Set each time onStartCommand finds no connected client; the connected branch compares the
     * current hour against the hour stored here.
     */
    private long lastTimeStamp = 0;
    private long WAIT_FOR_COMPLETITION = 5;
    /**
     * Filled by initClient or read back from the USERINFO preferences; the broker lookup only
     * starts when both this and sCurrentGameID are non-empty.
     */
    private String sCurrentGamesPlayerID = "";
    private String sCurrentGameID = "";

    /**
     * Overwritten by each broker lookup answer (empty when the answer lacks it) and by
     * initSubscription from the server config.
     */
    private String mqttServerClientId="";
    private String mqttServerUserID="";
    private String mqttServerPaswrd="";


    private SharedPreferences sPrefs = null;

    /**
     * Boolean in the PREFERENCE_KEY preferences: set true when the server asks the service to
     * sleep, and false after a lookup without a sleep time.
     */
    protected static final String sleepPrefsKey = "sleep";


    /**
     * HashSets, so adding the same listener twice keeps one entry; notifyUser loops over copies so
     * a set may change while a message is being dispatched.
     */
    private final Set<RealTimeMessageReceivedListener> realTimeMessageReceivedListeners = new HashSet<>();
    private final Set<RoomStatusUpdateListener> roomStatusUpdateListeners = new HashSet<>();
    private final Set<RoomUpdateListener> roomUpdateListeners = new HashSet<>();

    /**
     * While this set is non-empty, invitations go to these listeners instead of to a system
     * notification.
     */
    private final Set<OnInvitationReceivedListener> mInvitationReceivedListener
            = new HashSet<>();

    /**
     * While non-empty, challenges go to these listeners instead of to a system notification.
     */
    private final Set<OnChallengeReceivedListener> mChallengeReceivedListener
            = new HashSet<>();

    /**
     * While non-empty, turn-based match updates go to these listeners instead of to a system
     * notification.
     */
    private final Set<OnTurnBasedMatchUpdateReceivedListener> mMatchUpdateListener
            = new HashSet<>();


    /**
     * One-shot values: each getter below hands its value out once and clears it.
     */
    private Invitation pendingInvitation = null;
    private TurnBasedMatch pendingTurnbasedMtach = null;

    /**
     * Created only when currentPlatform is 2, in initSubscription; fireRoomUpdateListeners passes
     * message data to it for types 2 and 3.
     */
    private RealtimeMessageNativeHandler mNativeMessageHandler = null;


    public Participant getCurrentParticipant() {
        return this.currentRealTimeParticipant;
    }

    /**
     * Returns the stored invitation and clears it, so a second call returns null until a new one
     * is stored.
     */
    public Invitation getPendingInvitation() {
        Invitation currInvite = this.pendingInvitation;
        this.pendingInvitation = null;
        return currInvite;
    }

    /**
     * Same hand-once behavior as getPendingInvitation: the match is cleared as it is returned.
     */
    public TurnBasedMatch getPendingTurnBasedMatch() {
        TurnBasedMatch currMatch = this.pendingTurnbasedMtach;
        this.pendingTurnbasedMtach = null;
        return currMatch;
    }

    public Room getCurrentRoom() {
        return this.currentRoom;
    }

    /**
     * Set by handleRealtimeNotification; the receiver from registerBroadcast cancels every
     * notification through it on any tap.
     */
    NotificationManager manager;

    /**
     * Room topics built by initSubscription; initRoom and the reconnect path subscribe them, and
     * both cleanups unsubscribe them.
     */
    private ArrayList<String> currGameSubscriptions = new ArrayList<>();

    /**
     * Per-player topics of the form "<gameid>/<playerid>", added without duplicates by
     * onStartCommand and subscribed on every connect and reconnect.
     */
    private ArrayList<String> normalMessageSubTopics =  new ArrayList<>();

    /**
     * Device values filled only by vGetmSettings; each is reset to "" when the platform returns
     * null.
     */
    private String sIMEI = "";//mobile imei
    private String sIMSI = "";//mobie imsi;
    private String s_IMSI = "";//sim imsi
    private String sMCC = "";//mobile mcc
    private String sMNC = "";//mobile mnc
    private String sPkg = "";//mobile pkg

    private IBinder localbinder = new MyLocalBinder();

    private boolean isPingProcess = true;

    /**
     * Told onConnectionLostRetrying when the connection drops during a room, and onConnected when
     * a type 22 message arrives.
     */
    private ConnectionUpdateListener connectionUpdateListener = null;

    /**
     * Seconds the retry countdown waits before giving up on the room. The init methods keep it
     * within 5 to 25 or use 12, and connectionLost uses 10 while it is still 0.
     */
    private int connectionRetryTime = 0;

    /**
     * Evaluates to 12, the value used when a requested retry time falls outside 5 to 25.
     */
    private final int REALTIME_ROOM_RECONNECT_TIMEOUT = 10 + 2;
    private final int REALTIME_ROOM_RECONNECT_MAX_TIMEOUT = 25;

    int messageCounter = 1;
    String localBrokerHostName = "";
    String localClientID = "";
    long actualTime = 0;
    int pingFailCounter = 0;


    /**
     * Binding does not start any work; callers get the service through MyLocalBinder and must call
     * initClient themselves.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return this.localbinder;
    }

    /**
     * Creation order matters. The offline alarm comes first, then the publish thread that
     * publishMessage(String, byte[]) needs, then the first wake alarm, and finally the receiver
     * that turns alarm broadcasts into onStartCommand calls.
     */
    @Override
    public void onCreate() {
        // With no network, a wake alarm is set 10 seconds ahead so the check is retried once
        // connectivity may have returned.
        if (!isOnline()) {
            setShutDownPeriod(10 * 1, false);
        }
        // A single looper thread serializes outgoing publishes in arrival order and keeps them off
        // the caller's thread.
        handlerThread = new HandlerThread("MyHandlerThread", Thread.MAX_PRIORITY);
        handlerThread.start();
        publishHandler = new PublishHandler(handlerThread.getLooper());

        // One-shot wake alarm 20 seconds ahead (checkkeepAliveSeconds) under request code 100.
        setServiceScheduler(checkkeepAliveSeconds);
        // the alarms below broadcast these actions: they wake this service while it runs
        IntentFilter wakeActions = new IntentFilter(MQTT_WAKE_ACTION);
        wakeActions.addAction(MQTT_SHUT_DWN_WAKE_ACTION);
        wakeActions.addAction(MQTT_PING_ACTION);
        wakeActions.addAction(MQTT_PING_ACTION_RTM);
        registerReceiver(wakeReceiver, wakeActions);
        super.onCreate();
    }

    /**
     * Ignores which action arrived: each broadcast becomes onStartCommand with flags 0 and startId
     * 1, so shutdown and ping alarms run the same check as a wake.
     */
    private final BroadcastReceiver wakeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onStartCommand(intent, 0, 1);
        }
    };

    /**
     * Replaces, rather than adds to, the room listeners: all three sets are cleared, then refilled
     * from the config's non-null listeners. A null config leaves the sets empty and keeps the old
     * retry time and connection listener.
     */
    public void initRoomListensers(RoomConfig rconfig) {
        try {
            if (this.realTimeMessageReceivedListeners != null) {
                this.realTimeMessageReceivedListeners.clear();
            }
            if (this.roomStatusUpdateListeners != null) {
                this.roomStatusUpdateListeners.clear();
            }
            if (this.roomUpdateListeners != null)
                this.roomUpdateListeners.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }


        this.currentRoomConfig = rconfig;
        if (this.currentRoomConfig != null) {
            this.connectionUpdateListener = this.currentRoomConfig.getConnectionUpdateListener();

            int timer = this.currentRoomConfig.getConnectionretrytimer();
            // The accepted range is 5 to 25 seconds inclusive. For example, 3 or 30 become 12,
            // while 20 stays 20.
            if (timer < 5 || timer > 25) {
                timer = REALTIME_ROOM_RECONNECT_TIMEOUT;
            }
            this.connectionRetryTime = timer;

            if (this.currentRoomConfig.getMessageReceivedListener() != null) {
                this.realTimeMessageReceivedListeners.add(this.currentRoomConfig.getMessageReceivedListener());
            }


            if (this.currentRoomConfig.getRoomStatusUpdateListener() != null)
                this.roomStatusUpdateListeners.add(this.currentRoomConfig.getRoomStatusUpdateListener());

            if (this.currentRoomConfig.getRoomUpdateListener() != null)
                this.roomUpdateListeners.add(this.currentRoomConfig.getRoomUpdateListener());
        }
    }

    /**
     * Adds to the existing sets without clearing them, and leaves the retry time and connection
     * listener as they were.
     */
    public void initRoomListensers(RealTimeMessageReceivedListener msgListener,
                                   RoomStatusUpdateListener roomStatusUpdateListener,
                                   RoomUpdateListener roomUpdateListener) {
        if (msgListener != null)
            this.realTimeMessageReceivedListeners.add(msgListener);

        if (roomStatusUpdateListener != null)
            this.roomStatusUpdateListeners.add(roomStatusUpdateListener);

        if (roomUpdateListener != null)
            this.roomUpdateListeners.add(roomUpdateListener);
    }

    /**
     * Like the overload above, but it also replaces the connection listener (null removes it) and
     * clamps the retry time the same way as the RoomConfig overload.
     */
    public void initRoomListensers(RealTimeMessageReceivedListener msgListener,
                                   RoomStatusUpdateListener roomStatusUpdateListener,
                                   RoomUpdateListener roomUpdateListener, ConnectionUpdateListener connectionListener, int timer) {

        this.connectionUpdateListener = connectionListener;
        if (timer < 5 || timer > 25) {
            timer = REALTIME_ROOM_RECONNECT_TIMEOUT;
        }
        this.connectionRetryTime = timer;

        if (msgListener != null)
            this.realTimeMessageReceivedListeners.add(msgListener);

        if (roomStatusUpdateListener != null)
            this.roomStatusUpdateListeners.add(roomStatusUpdateListener);

        if (roomUpdateListener != null)
            this.roomUpdateListeners.add(roomUpdateListener);
    }

    /**
     * A null listener is stored too; the dispatch loop in hanldeChallengeNotification skips null
     * entries.
     */
    public void setChallengeListener(OnChallengeReceivedListener challengeListener) {
        this.mChallengeReceivedListener.add(challengeListener);
    }

    public void unregisterChallengeListener(OnChallengeReceivedListener challengeListener) {

        try {

            if (this.mChallengeReceivedListener != null && this.mChallengeReceivedListener.size() > 0)
                this.mChallengeReceivedListener.remove(challengeListener);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Registers the listener with the adapter class as well, so invitations arriving through
     * either path reach it.
     */
    public synchronized void setInvitationListener(OnInvitationReceivedListener invitationListener) {

        this.mInvitationReceivedListener.add(invitationListener);

        PCustomAdapterRenlavel.setmInvitationReceivedListener(invitationListener);
    }

    public void setMatchUpdateListener(OnTurnBasedMatchUpdateReceivedListener turnbasedListener) {

        this.mMatchUpdateListener.add(turnbasedListener);
    }

    public void unregisterMatchUpdateListener(OnTurnBasedMatchUpdateReceivedListener turnbasedListener) {
        try {

            if (this.mMatchUpdateListener != null && this.mMatchUpdateListener.size() > 0)
                this.mMatchUpdateListener.remove(turnbasedListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the listener from both places it was registered in setInvitationListener; a failure
     * in one removal does not stop the other.
     */
    public synchronized void unregisterInvitationListener(OnInvitationReceivedListener invitationListener) {

        try {
            if (this.mInvitationReceivedListener != null && this.mInvitationReceivedListener.size() > 0)
                this.mInvitationReceivedListener.remove(invitationListener);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            PCustomAdapterRenlavel.unregisterInvitationListener(invitationListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the game and player ids from the client, stores them, and keeps the client's looper
     * for updateUI. With checkAPI, onStartCommand runs at once instead of waiting for the next
     * alarm. A null client changes nothing, and an exception while reading the ids skips the
     * looper.
     */
    public void initClient(RenlavelClient mClient, boolean checkAPI) {
        if (mClient != null) {
            try {
                this.sCurrentGameID = Games.GamesMetadata.getCurrentGame(mClient).getApplicationId();
                this.sCurrentGamesPlayerID = Games.Players.getCurrentPlayerId(mClient);
                try {
                    // Persisting the ids lets a restarted sticky service rebuild the player topic
                    // and the lookup form without a client.
                    sPrefs = this.getSharedPreferences("USERINFO", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sPrefs.edit();
                    editor.putString("gameid", this.sCurrentGameID);
                    editor.putString("playerid", this.sCurrentGamesPlayerID);
                    editor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Every listener callback is posted to this looper, so callbacks run on the thread
                // the client was built on.
                this.mLooper = mClient.getLooper();
                if (checkAPI)
                    onStartCommand(null, 0, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created on the first updateUI call and reused, so it stays bound to the looper that was
     * current at that call.
     */
    Handler uiupdateHandler = null;

    /**
     * Callbacks that reach updateUI are posted here, and none are posted while mLooper is null,
     * that is, before initClient has run.
     */
    private void updateUI(Runnable task) {

        if (uiupdateHandler == null)
            uiupdateHandler = new Handler(this.mLooper);
        if (this.mLooper != null)
            uiupdateHandler.post(task);
    }

    public void setroomUpdateListener(RoomUpdateListener roomUpdateListener) {

        if (roomUpdateListener != null)
            this.roomUpdateListeners.add(roomUpdateListener);
    }

    private Looper mLooper;

    /**
     * Allows only one broker lookup at a time: set just before the task starts and cleared in its
     * onPostExecute.
     */
    boolean isApiRequestAlive = false;
    int timercount = 0;

    /**
     * Three outcomes. With a connected client, it may force a reconnect after four hours. With no
     * connected client, it starts a broker lookup. When offline or after an error, it sets a wake
     * alarm 10 seconds ahead. START_STICKY asks the system to recreate the service if it is
     * killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            if (isOnline()) {


                if (VGamesService.client != null && VGamesService.client.isConnected()) {

                    // With the pattern dd:HH:mm, splitting on ':' gives day, hour and minute, so
                    // index 1 read below is the hour of day.
                    Date date = new Date(System.currentTimeMillis());
                    SimpleDateFormat sdf = new SimpleDateFormat("dd:HH:mm");
                    String formattedDate = sdf.format(date);

                    int currDifference = 0;
                    int prevDifference = 0;
                    if (formattedDate != null && formattedDate.length() > 0 && formattedDate.contains(":")) {
                        currDifference = Integer.parseInt(formattedDate.split(":")[1]);
                    }

                    Date date2 = new Date(lastTimeStamp);
                    SimpleDateFormat sdf2 = new SimpleDateFormat("dd:HH:mm");
                    String formattedDate2 = sdf2.format(date2);

                    if (formattedDate2 != null && formattedDate2.length() > 0 && formattedDate2.contains(":")) {
                        prevDifference = Integer.parseInt(formattedDate2.split(":")[1]);
                    }

                    // Example: the last connect attempt at 09:40 and now 13:05 gives 13 - 9 = 4. A
                    // wake alarm is set 10 seconds out and the client is force-disconnected, so
                    // the next onStartCommand takes the branch below and looks up the broker
                    // again.
                    if ((currDifference - prevDifference) >= 4) {
                        setShutDownPeriod(10, false);
                    }
                } else {

                    // Records when this disconnected check ran; the connected branch later
                    // measures the hour gap from it.
                    lastTimeStamp = System.currentTimeMillis();

                    if (!isApiRequestAlive) {
                        //retrieve data from prefs
                        try {
                            // Values present in the preferences replace the in-memory ids, so a
                            // restart without initClient still has both.
                            sPrefs = this.getSharedPreferences("USERINFO", MODE_PRIVATE);
                            if (sPrefs != null) {
                                if (sPrefs.contains("gameid"))
                                    this.sCurrentGameID = sPrefs.getString("gameid", "");
                                if (sPrefs.contains("playerid"))
                                    this.sCurrentGamesPlayerID = sPrefs.getString("playerid", "");

                                // Example: game "g1" and player "p9" give the topic "g1/p9", which
                                // is added once no matter how often this runs.
                                if (!this.sCurrentGameID.equalsIgnoreCase("") && !this.sCurrentGamesPlayerID.equalsIgnoreCase("")) {
                                    String sSub = this.sCurrentGameID +
                                            "/" + this.sCurrentGamesPlayerID;
                                    if (sSub != null && !sSub.equals("")) {
                                        if (!this.normalMessageSubTopics.contains(sSub))
                                            this.normalMessageSubTopics.add(sSub);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Both ids are required, because the lookup form sends them as playerid
                        // and gameid.
                        if (this.sCurrentGamesPlayerID != null && !this.sCurrentGamesPlayerID.equals("") && this.sCurrentGameID != null &&
                                !this.sCurrentGameID.equals("")) {
                            isApiRequestAlive = true;
                            new PingServerFortopicsTask().execute("");
                        }
                    }
                }

            } else {
                // Offline: schedule another wake 10 seconds ahead; setShutDownPeriod also
                // force-disconnects any client.
                setShutDownPeriod(10, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            setShutDownPeriod(10, false);
        }
        return Service.START_STICKY;
    }

    /**
     * Cancels any earlier alarm with request code 100 and the wake action, then sets a one-shot
     * RTC wake alarm `time` seconds ahead. Example: time 20 at 12:00:00 fires at 12:00:20.
     */
    private void setServiceScheduler(long time) {
        try {

            PendingIntent pi = PendingIntent.getBroadcast(this, 100, new Intent(MQTT_WAKE_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager.cancel(pi);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int seconds = (int) time;

        Calendar cal = Calendar.getInstance();
        PendingIntent pintent = PendingIntent.getBroadcast(this, 100, new Intent(MQTT_WAKE_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);
        cal.add(Calendar.SECOND, (int) seconds);
        AlarmManager alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);

        if (Build.VERSION.SDK_INT >= 23) {
            // Wakes up the device in Doze Mode
            alarm.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pintent);

        } else if (Build.VERSION.SDK_INT >= 19) {
            // Wakes up the device in Idle Mode
            alarm.setExact(
                    AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pintent);
        } else {
            // Below API 19 only the inexact set is available, so the alarm may fire later than
            // asked.
            alarm.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pintent);
        }
    }

    /**
     * Tears down in a fixed order: receivers, retry timers, the publish thread, then the static
     * client, so no late timer tick or broadcast reaches a half-destroyed service.
     */
    @Override
    public void onDestroy() {
        try {
            unregisterReceiver(wakeReceiver);
            if (this.notificationReceiver != null) {
                // The notification receiver was registered on the application context in
                // registerBroadcast, so it must be unregistered there too.
                getApplicationContext().unregisterReceiver(this.notificationReceiver);
                this.notificationReceiver = null;
            }
            stopConectionRetryingTimer();
            if (this.rtm_network_retry_timer != null) {
                this.rtm_network_retry_timer.cancel();
                this.rtm_network_retry_timer = null;
            }
            if (handlerThread != null)
                handlerThread.quit();
            if (client != null) {
                // Setting client to null afterwards lets a later instance's doConnect start
                // without an old client to close.
                client.disconnectForcibly(/*disconnectTimeout*/0l, /*quiesceTimeout*/5000l);
                client = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Copied from the static fallback values when the instance is built, so later changes to
     * fallbackBrokerHost or fallbackBrokerPort only affect new instances; lookup answers and
     * initSubscription overwrite these fields.
     */
    private String brokerHostName = fallbackBrokerHost;
    private String brokerPortNumber = fallbackBrokerPort;

    /**
     * doConnect records the host, port and client id of the last connect attempt in these fields.
     */
    private String previousBrokerHostName = "";
    private String previousBrokerPortNumber = "";
    private String previousClientId = "";
    /**
     * Seconds to sleep taken from the lookup answer's "toff" field; a value above 0 makes
     * onPostExecute set a shutdown alarm instead of connecting.
     */
    private long sleepTime = 0l;

    /**
     * Connects to the MQTT broker with the current host, port and credentials.
     */
    private void doConnect() {

        // The client id comes from the last lookup answer or from initSubscription; it is read
        // once here so the id recorded below matches the one used to connect.
        String clientID = this.mqttServerClientId;

        try {
            try {
                if (VGamesService.client != null) {
                    // Clearing the callback first means the old client can deliver no more
                    // messages or connection events to this service while it is torn down.
                    VGamesService.client.setCallback(null);
                    // A connected client is disconnected normally and any other client forcibly;
                    // an MqttException is ignored so a broken old client cannot block the new
                    // connection.
                    if (VGamesService.client.isConnected()) {
                        VGamesService.client.disconnect(0);
                    } else {
                        VGamesService.client.disconnectForcibly(0, 0, false);
                    }
                    VGamesService.client.close();
                }
            } catch (MqttException e) {
            }

            VGamesService.client = null;

            this.previousBrokerHostName = this.brokerHostName;
            this.previousBrokerPortNumber = this.brokerPortNumber;
            this.previousClientId = clientID;

            String brokerUrl = "tcp://" + this.brokerHostName + ":" + this.brokerPortNumber;

            // In-flight message state lives only in memory and is lost with the process.
            VGamesService.client = new MqttAsyncClient(brokerUrl, clientID,
                    new MemoryPersistence());


            this.options = new MqttConnectOptions();

            // Credentials come from the lookup answer and are empty strings when the answer lacked
            // them.
            this.options.setUserName(this.mqttServerUserID);
            this.options.setPassword(this.mqttServerPaswrd.toCharArray());
            this.options.setMaxInflight(50000);
            // The 10-second keepalive, 30-second connect timeout and automatic reconnect are set
            // together. With automatic reconnect the library reconnects on its own, and
            // connectComplete is then called with reconnect set to true.
            this.options.setKeepAliveInterval(10);
            this.options.setConnectionTimeout(30);
            this.options.setAutomaticReconnect(true);

            try {
                // A last will is added only inside a room with non-empty room and player ids, so
                // the server hears of this participant if the connection drops without a normal
                // disconnect.
                if (this.currentRoom != null && this.currentRoom.getRoomId() != null && this.sCurrentGamesPlayerID != null
                        && !this.currentRoom.getRoomId().equalsIgnoreCase("") && !this.sCurrentGamesPlayerID.equalsIgnoreCase("")) {
                    // last will: tells the server this participant dropped unexpectedly
                    JSONObject data = new JSONObject();
                    data.put("msgtype", 24);
                    data.put("roomid", this.currentRoom.getRoomId());
                    // Participant ids throughout follow "<roomid>_<playerid>", for example
                    // "r7_p1".
                    data.put("participantid", this.currentRoom.getRoomId() + "_" + this.sCurrentGamesPlayerID);


                    String msg = data.toString();
                    // Encoded the same way as publishRelaibleMessage encodes, so the server reads
                    // every message to it in one format.
                    if (this.currentServerConfig.isCNE()) {
                        msg = VProcess_Req_Res.encode(this.currentServerConfig.getCNE(), "", msg);
                    }

                    // QoS 1 and not retained, sent to the room's "rtm/<room>/server" topic.
                    this.options.setWill("rtm" + "/" + this.currentRoom.getRoomId() + "/" + "server", msg.getBytes("UTF-8"), 1, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            this.mqttExtendedecallback = new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {

                    try {
                        // Runs only after an automatic reconnect; the first connection's
                        // subscriptions are made in the connect listener further down.
                        if (reconnect && VGamesService.client != null) {
                            // the session is new, so the player's own topic is subscribed again too
                            VGamesService.this.subscribetoTopics(VGamesService.this.normalMessageSubTopics, null);
                            // Room topics are subscribed after the per-player ones. On success the
                            // service announces itself to the room with type 21, and on failure
                            // every room status listener is told the room is lost.
                            VGamesService.this.subscribetoTopics(VGamesService.this.currGameSubscriptions, new IMqttActionListener() {
                                @Override
                                public void onSuccess(IMqttToken iMqttToken) {
                                    try {

                                        if (VGamesService.this.currentServerConfig != null && VGamesService.this.currentServerConfig.getRoom() != null && !VGamesService.this.currentServerConfig.getRoom().equals("")) {
                                            if (VGamesService.this.sCurrentGamesPlayerID != null && !VGamesService.this.sCurrentGamesPlayerID.equals("")) {
                                                // Needs a non-empty room in the server config and a
                                                // non-empty player id; otherwise nothing is
                                                // announced.
                                                JSONObject data = new JSONObject();
                                                data.put("msgtype", 21);
                                                data.put("roomid", VGamesService.this.currentServerConfig.getRoom());
                                                data.put("participantid", VGamesService.this.currentServerConfig.getRoom() + "_" + VGamesService.this.sCurrentGamesPlayerID);
                                                String msg = data.toString();

                                                VGamesService.this.publishRelaibleMessage("rtm" +
                                                "/" + VGamesService.this.currentServerConfig.getRoom() + "/" + "server", msg
                                                );
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                                    Runnable task = new Runnable() {
                                        @Override
                                        public void run() {

                                            try {
                                                // Reads currentRoom when the task runs on the
                                                // looper, not when the failure arrived.
                                                if (VGamesService.this.currentRoom != null && VGamesService.this.roomStatusUpdateListeners != null &&
                                                        VGamesService.this.roomStatusUpdateListeners.size() > 0) {
                                                    for (RoomStatusUpdateListener roomStatusUpdateListener : VGamesService.this.roomStatusUpdateListeners) {
                                                        roomStatusUpdateListener.onDisconnectedFromRoom(VGamesService.this.currentRoom);
                                                    }
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    };
                                    VGamesService.this.updateUI(task);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void connectionLost(Throwable throwable) {
                    // A lost connection outside a room, or with no connection listener, only
                    // leaves the library's own reconnect running.
                    if (VGamesService.this.connectionUpdateListener != null && VGamesService.this.currentRoom != null) {

                        VGamesService.this.connectionUpdateListener.onConnectionLostRetrying();
                        // A retry time still at 0, never set by an init method, falls back to 10
                        // seconds.
                        if (connectionRetryTime <= 0) {
                            connectionRetryTime = 10;
                        }
                        startConectionRetryingTimer(connectionRetryTime);
                    }
                }

                @Override
                public void messageArrived(String s, MqttMessage mqttMessage) throws Exception {

                    try {

                        // Decoded text is passed on as UTF-8 bytes; without encoding, the raw
                        // payload is passed unchanged, which keeps binary rtm_um messages intact.
                        String sData = new String(mqttMessage.getPayload());
                        if (VGamesService.this.currentServerConfig != null && VGamesService.this.currentServerConfig.isCNE()) {
                            sData = VProcess_Req_Res.decode(VGamesService.this.currentServerConfig.getCNE(), sData);
                            VGamesService.this.notifyUser(s, sData.getBytes("UTF-8"));
                        } else {
                            VGamesService.this.notifyUser(s, mqttMessage.getPayload());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
                }
            };

            // Set before connect so that events from the very first connection reach this service.
            VGamesService.client.setCallback(this.mqttExtendedecallback);

            // On success, the per-player topics are subscribed first and then initRoom subscribes
            // the room topics. A failed first connect is not retried here; a later onStartCommand
            // that finds no connected client starts a new lookup and connect.
            VGamesService.client.connect(this.options, getApplicationContext(), new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {

                    try {

                        if (VGamesService.this.normalMessageSubTopics != null && VGamesService.this.normalMessageSubTopics.size() > 0) {
                            VGamesService.this.subscribetoTopics(VGamesService.this.normalMessageSubTopics, null);
                        }

                        VGamesService.this.initRoom();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {

                }
            });

        } catch (MqttException e) {
            e.printStackTrace();

            setShutDownPeriod(10, false);
        } catch (Exception e) {
            e.printStackTrace();
            setShutDownPeriod(10, false);
        }
    }

    /**
     * At most one countdown task exists; starting a new one cancels the old one first.
     */
    TimerTask retryTimerTask;
    /**
     * Created on first use and reused for every countdown; cancelling a task leaves this Timer
     * running until onDestroy cancels it.
     */
    Timer rtm_network_retry_timer;

    /**
     * Called when message type 22 or 23 arrives, when a new countdown starts, and when a countdown
     * expires; it cancels only the task, not the Timer.
     */
    private void stopConectionRetryingTimer() {
        try {


            if (this.retryTimerTask != null) {
                this.retryTimerTask.cancel();
                this.retryTimerTask = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Counts seconds on the Timer thread and gives up on the room once the count passes the limit,
     * unless a type 22 or 23 message stops it first.
     */
    private void startConectionRetryingTimer(int timer) {

        try {
            final int timerval = timer;
            // The count restarts at 0 for each new countdown, and any running task is replaced.
            timercount = 0;
            if (this.retryTimerTask != null){
                stopConectionRetryingTimer();
            }
            this.retryTimerTask = new TimerTask() {
                @Override
                public void run() {

                    // Example with timer 12: runs see counts 0 to 12 and do nothing, and the 14th
                    // run sees 13 > 12. That run, about 13 seconds after the start, cleans up and
                    // notifies.
                    if (timercount > timerval) {
                        stopConectionRetryingTimer();
                        try {
                            if (VGamesService.this.currentRoom != null) {
                                // The room is captured before doRoomCleanupTwo sets currentRoom to
                                // null, so listeners still receive the lost room.
                                final Room lostRoom = VGamesService.this.currentRoom;
                                try {
                                    // Unlike doRoomCleanup, this keeps the room status listeners,
                                    // which are exactly the ones notified below.
                                    VGamesService.this.doRoomCleanupTwo();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Runnable task = new Runnable() {
                                    @Override
                                    public void run() {

                                        try {
                                            if (VGamesService.this.roomStatusUpdateListeners != null &&
                                                    VGamesService.this.roomStatusUpdateListeners.size() > 0) {
                                                for (RoomStatusUpdateListener roomStatusUpdateListener : VGamesService.this.roomStatusUpdateListeners) {
                                                    roomStatusUpdateListener.onDisconnectedFromRoom(lostRoom);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                VGamesService.this.updateUI(task);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    timercount = timercount + 1;
                }
            };

            if (this.rtm_network_retry_timer == null)
                this.rtm_network_retry_timer = new Timer();

            try {
                // The first run comes after 1 ms and later runs every 1000 ms.
                this.rtm_network_retry_timer.schedule(this.retryTimerTask, 1, 1 * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subscribes the room topics and, once that succeeds, announces this participant to the room
     * with type 1. When no room topics exist, that is before initSubscription, it does nothing.
     */
    private void initRoom() {

        try {
            if (this.currGameSubscriptions != null && this.currGameSubscriptions.size() > 0) {
                String[] temp = new String[this.currGameSubscriptions.size()];
                temp = this.currGameSubscriptions.toArray(temp);

                subscribetoTopics(this.currGameSubscriptions, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken iMqttToken) {
                        try {

                            if (VGamesService.this.currentServerConfig != null && VGamesService.this.currentServerConfig.getRoom() != null &&
                                    !VGamesService.this.currentServerConfig.getRoom().equalsIgnoreCase("")) {
                                JSONObject data = new JSONObject();
                                data.put("msgtype", 1);
                                data.put("roomid", VGamesService.this.currentServerConfig.getRoom());
                                data.put("participantid", VGamesService.this.currentServerConfig.getRoom() + "_" + VGamesService.this.sCurrentGamesPlayerID);
                                String msg = data.toString();

                                VGamesService.this.publishRelaibleMessage("rtm" +
                                        "/" + VGamesService.this.currentServerConfig.getRoom() + "/" + "server", msg
                                );

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(IMqttToken iMqttToken, Throwable throwable) {

                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Splits a payload laid out as in the rtm_um branch of notifyUser: a length byte, that many
     * header bytes, then the data bytes.
     */
    private void splitdata(byte[] dataval) {
        int a = dataval[0];
        byte[] b = new byte[a];
        for (int i = 0; i < a; i++) {
            b[i] = dataval[i + 1];
        }
        String topicval = new String(b);
        byte[] d = new byte[dataval.length - (a + 1)];
        for (int i = (a + 1), j = 0; i < dataval.length; i++, j++) {
            d[j] = dataval[i];
        }
    }

    /**
     * Sets up a real-time room. It rebuilds the room topic list, finds this player's participant,
     * takes the broker from the config and reconnects, and initRoom then subscribes and announces.
     * The player id must already be set by initClient, and room must be non-null, or the exception
     * is caught before any connect happens.
     */
    public void initSubscription(VServerConfig vConifg, Room room) {

        // The native handler is created once and reused for later rooms.
        if (this.mNativeMessageHandler == null && RenlavelClientImpl.currentPlatform == 2)
            this.mNativeMessageHandler = new RealtimeMessageNativeHandler();

        this.currentServerConfig = vConifg;
        if (this.currentServerConfig != null) {
            try {

                // The list is rebuilt for the new room; the connect below replaces the client, and
                // only topics in the lists are subscribed on the new one.
                this.currGameSubscriptions.clear();

                // Example: room "r7" and player "p1" give rtm/r7/status, rtm/r7/message,
                // rtm/r7/r7_p1, rtm_umr7 and rtm_umr7/r7_p1. "rtm_um" has no slash before the room
                // id, which matches the topics publishMessageToOthers builds.
                this.currGameSubscriptions.add("rtm" + "/" + vConifg.getRoom() + "/" + "status");

                this.currGameSubscriptions.add("rtm" + "/" + vConifg.getRoom() + "/" + "message");

                this.currGameSubscriptions.add("rtm" + "/" + vConifg.getRoom() + "/" + vConifg.getRoom() + "_" + this.sCurrentGamesPlayerID);
                this.currGameSubscriptions.add("rtm_um" + vConifg.getRoom());
                this.currGameSubscriptions.add("rtm_um" + vConifg.getRoom() + "/" + vConifg.getRoom() + "_" + this.sCurrentGamesPlayerID);

                this.currentRoom = room;
                this.currentRealTimeParticipant = this.currentRoom.getParticipant(vConifg.getRoom() + "_" + this.sCurrentGamesPlayerID);

                // The config's address and identifier become the broker host and port for
                // doConnect.
                this.brokerHostName = vConifg.getAddress();
                this.brokerPortNumber = vConifg.getIdentifier();
                this.mqttServerClientId = vConifg.getClientid();
                this.doConnect();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    //subscribes to a list of topics with QoS 0
    private void subscribetoTopics(ArrayList<String> topics, IMqttActionListener listener) {
        // Subscribes every topic at QoS 0 in one call. An empty list makes no call, and an error
        // such as having no client yet is caught and printed.
        try {

            String[] temp = new String[topics.size()];
            temp = topics.toArray(temp);

            if (temp != null && temp.length > 0) {


                int[] qos = new int[temp.length];

                for (int i = 0; i < temp.length; i++)
                    qos[i] = 0;

                VGamesService.client.subscribe(temp, qos, getApplicationContext(), listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Array form of the method above, with the same QoS 0 rule and an optional completion
     * listener.
     */
    private void subscribetoTopics(String[] topics, IMqttActionListener listener) {
        try {
            if (topics != null && topics.length > 0) {
                int[] qos = new int[topics.length];

                for (int i = 0; i < topics.length; i++)
                    qos[i] = 0;

                VGamesService.client.subscribe(topics, qos, getApplicationContext(), listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Array form without a completion listener; an empty or null array makes no call.
     */
    private void subscribetoTopics(String[] topics) {
        try {

            if (topics != null && topics.length > 0) {
                int[] qos = new int[topics.length];

                for (int i = 0; i < topics.length; i++)
                    qos[i] = 0;

                VGamesService.client.subscribe(topics, qos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subscribes one topic at QoS 0; a null or empty topic is ignored.
     */
    private void subscribetoTopic(String topic) {
        try {
            if (topic != null && !topic.equals("")) {
                VGamesService.client.subscribe(topic, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty topic is ignored; any error from the client is caught and printed.
     */
    private void unSubscribetoTopic(String topic) {
        try {
            if (topic != null && !topic.equals("")) {
                VGamesService.client.unsubscribe(topic);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the map as one "key:value,key:value" string under "vcltparams" in the PREFERENCE_KEY
     * preferences.
     */
    public static void setClientParams(Context cxt, HashMap<String, String> params) {
        try {

            String sData = "";
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sData = sData + entry.getKey() + ":" + entry.getValue() + ",";
            }
            // Drops the trailing comma: {a=1, b=2} becomes "a:1,b:2", in HashMap order. An empty
            // map makes substring throw, and the exception is caught with nothing stored.
            sData = sData.substring(0, sData.length() - 1);
            SharedPreferences kPrefs = cxt.getSharedPreferences(PREFERENCE_KEY, MODE_PRIVATE);
            SharedPreferences.Editor kEditor = kPrefs.edit();
            kEditor.putString("vcltparams", sData);
            kEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Decodes one incoming message in two formats chosen by topic prefix. It then decides whether
     * the message concerns this player and routes it to invitation, challenge, match, real-time
     * message or room listeners. Parse errors are caught, and the message is then dropped unless a
     * type and data were already read.
     */
    private void notifyUser(String s, byte[] payload) {

        try {

            byte[] finalData = new byte[0];
            String sData = "";
            int msgType = -1;
            // Set to 1 when the participants list of a room message contains this player's own
            // participant id.
            int isParticipantExists = 0;
            // Filled only for room messages with a participants array and only once this player's
            // own participant is known.
            List<String> participantIds = new ArrayList<>();//will receive the participant id in case type is status

            if (s != null && payload != null && payload.length > 0) {


                Challenge mChallenge = null;
                Invitation mInvitationData = null;
                TurnBasedMatchEntity mTBmatche = null;
                RoomEntity mRoomOne = null;
                RealTimeMessage msgData = null;

                try {

                    // Topics starting with "rtm_um" carry a binary layout: one unsigned length
                    // byte, that many bytes of JSON header, then the raw message bytes.
                    if (s.startsWith("rtm_um")) {
                        // first byte is the header length, followed by a JSON header and the raw message
                        int a = payload[0] & 0xFF;

                        byte[] b = new byte[a];
                        for (int i = 0; i < a; i++) {
                            b[i] = payload[i + 1];
                        }

                        String headerData = new String(b);


                        byte[] d = new byte[payload.length - (a + 1)];
                        for (int i = (a + 1), j = 0; i < payload.length; i++, j++) {
                            d[j] = payload[i];
                        }

                        finalData = d;

                        JSONObject jObj = new JSONObject(headerData);
                        // A header without msgtype throws here, and the catch leaves msgType at
                        // -1, so the message is not dispatched.
                        msgType = jObj.getInt("msgtype");

                        String participantID = jObj.optString("participantid");

                        // Type 3 builds the message with 0 as its third argument and every other
                        // type with 1; fireRoomUpdateListeners passes that value on through
                        // isReliable.
                        if (msgType == 3) {
                            msgData = new RealTimeMessage(participantID, finalData, 0);
                        } else {
                            msgData = new RealTimeMessage(participantID, finalData, 1);
                        }


                    } else {

                        // All other topics carry JSON text; a missing msgtype reads as 0.
                        sData = new String(payload);
                        JSONObject rtmObj = new JSONObject(sData);

                        msgType = rtmObj.optInt("msgtype");


                        // Type 22 ends a pending retry countdown and reports the connection as
                        // restored.
                        if (msgType == 22) {

                            stopConectionRetryingTimer();
                            if (this.connectionUpdateListener != null)
                                this.connectionUpdateListener.onConnected();
                        } else if (msgType == 23) {

                            // Type 23 ends the room at once: the countdown stops and the room is
                            // cleaned up, then the snapshot taken beforehand is told of the
                            // disconnect.
                            stopConectionRetryingTimer();
                            // the cleanup empties these: the listeners hear of the room as it was
                            final Room closedRoom = this.currentRoom;
                            final List<RoomStatusUpdateListener> closedRoomListeners = new ArrayList<>(this.roomStatusUpdateListeners);

                            VGamesService.this.doRoomCleanup();

                            Runnable task = new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        for (RoomStatusUpdateListener roomStatusUpdateListener : closedRoomListeners) {
                                            roomStatusUpdateListener.onDisconnectedFromRoom(closedRoom);
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            };
                            VGamesService.this.updateUI(task);
                        } else if (msgType == 4) {
                            // Type 4 holds the invitation as a string inside the "invitation"
                            // field and is parsed without a client.
                            String invData = rtmObj.optString("invitation");
                            mInvitationData = VPraserUtils.getInvitation(null, invData);
                        } else if (msgType == 20) {
                            // Type 20 holds the challenge as a JSON string in "challenge".
                            String challengedata = rtmObj.optString("challenge");
                            JSONObject jobj = new JSONObject(challengedata);

                            mChallenge = VPraserUtils.getChallengeData(jobj);
                        } else if (msgType == 5) {

                            // Type 5 reads the match from tbm.turnbmatch; when either level is
                            // missing, the match stays null.
                            try {

                                JSONObject jObj = new JSONObject(sData);


                                if (jObj.has("tbm")) {
                                    jObj = jObj.getJSONObject("tbm");
                                    if (jObj != null && jObj.has("turnbmatch")) {
                                        JSONObject objdata = jObj.getJSONObject("turnbmatch");
                                        mTBmatche = VPraserUtils.getTurnbasedMatch(objdata);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        } else {

                            // Every other type is treated as a room update; a room that parses
                            // replaces currentRoom, and one that fails to parse leaves the old
                            // room in place.
                            mRoomOne = VPraserUtils.getRealtimeRoom(sData, false, "", false);
                            if (mRoomOne != null) {
                                this.currentRoom = mRoomOne;
                            }

                            JSONArray partResArray = rtmObj.optJSONArray("participants");
                            if (partResArray != null && partResArray.length() > 0) {
                                if (this.currentRealTimeParticipant != null && this.currentRealTimeParticipant.getParticipantId() != null) {

                                    for (int i = 0; i < partResArray.length(); i++) {
                                        if (partResArray.getString(i) != null && partResArray.getString(i).equalsIgnoreCase(this.currentRealTimeParticipant.getParticipantId()))
                                            isParticipantExists = 1;
                                        participantIds.add(partResArray.getString(i));
                                    }
                                }
                            }
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!sData.equals("") || finalData.length != 0) {

                    // A type of -1 means the message could not be read. Example: a type 12 message
                    // listing this player's own id is dropped, while a type 14 message with the
                    // same list is still dispatched; rtm_um messages never set the flag, so they
                    // always pass.
                    if (msgType != -1) {

                        // messages that concern this participant itself are not dispatched
                        if (isParticipantExists != 1 || (msgType != 2
                                && msgType != 3 && msgType != 12
                                && msgType != 13 && msgType != 16
                                && msgType != 17
                                && msgType != 18 && msgType != 19
                        )) {

                            // Invitation types 0 and 2 get the custom notification with accept and
                            // decline buttons, and other invitation types get the plain one.
                            if (msgType == 4) {

                                if (mInvitationData != null) {

                                    if (mInvitationData.getInvitationType() == 0
                                            || mInvitationData.getInvitationType() == 2) {

                                        handleRealtimeNotification(mInvitationData, msgType);
                                    } else {

                                        showNotification(mInvitationData, null, msgType);
                                    }
                                }


                            } else if (msgType == 5) {
                                // The match may be null if parsing failed; showNotification then
                                // posts a notification without match text.
                                showNotification(null, mTBmatche, msgType);
                            } else if (msgType == 20) {
                                hanldeChallengeNotification(mChallenge, msgType);
                            } else if (msgType == 2 || msgType == 3) {
                                // Real-time data goes only to message listeners;
                                // fireRoomUpdateListeners then picks the native handler or the
                                // listener by platform.
                                if (this.realTimeMessageReceivedListeners != null && this.realTimeMessageReceivedListeners.size() > 0) {
                                    for (RealTimeMessageReceivedListener rtmMsglistener : new ArrayList<>(this.realTimeMessageReceivedListeners)) {

                                        fireRoomUpdateListeners(msgType,
                                                rtmMsglistener, null, null, mRoomOne,
                                                "", participantIds, msgData);
                                    }
                                }
                            } else {
                                // Every other type goes to both status and room update listeners;
                                // types without a case in fireRoomUpdateListeners, such as 22 and
                                // 23, have no effect there.
                                if (this.roomStatusUpdateListeners != null && this.roomStatusUpdateListeners.size() > 0) {
                                    for (RoomStatusUpdateListener statusListener : new ArrayList<>(this.roomStatusUpdateListeners)) {

                                        fireRoomUpdateListeners(msgType,
                                                null, statusListener, null, mRoomOne, "", participantIds, null);
                                    }
                                }
                                if (this.roomUpdateListeners != null && this.roomUpdateListeners.size() > 0) {
                                    for (RoomUpdateListener roomUpdateListener : new ArrayList<>(this.roomUpdateListeners)) {
                                        fireRoomUpdateListeners(msgType,
                                                null, null, roomUpdateListener, mRoomOne, "", participantIds, null);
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
    }

    /**
     * Registered once on the application context by registerBroadcast and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver notificationReceiver = null;

    /**
     * Registers the receiver for the two button actions of the custom invitation notification,
     * reusing an existing receiver on later calls.
     */
    private void registerBroadcast() {

        final Context mContext = this.getApplicationContext();
        if (this.notificationReceiver != null) {
            return; // one receiver serves every invitation notification
        }
        BroadcastReceiver receiver = this.notificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context cxt, Intent intent) {

                // Any button tap clears every notification posted through manager, not just the
                // tapped one.
                if (VGamesService.this.manager != null)
                    VGamesService.this.manager.cancelAll();

                if (mContext != null && intent != null && intent.getAction() != null) {
                    // Accept opens the app through its launcher intent.
                    if (intent.getAction().equals("m_open_game")) {

                        String getpackage = mContext.getApplicationContext().getPackageName();

                        PackageManager pm = mContext.getPackageManager();
                        Intent gameintent = pm.getLaunchIntentForPackage(getpackage);
                        mContext.startActivity(gameintent);
                    } else if (intent.getAction().equals("close_notification")) {

                        // Decline removes the invitation that handleRealtimeNotification stored in
                        // the "VGMS" preferences.
                        SharedPreferences prefs = mContext.getSharedPreferences("VGMS", MODE_PRIVATE);
                        if (prefs != null && prefs.contains("invitation")) {
                            String invitation = prefs.getString("invitation", "");
                            if (invitation != null && !invitation.equals("")) {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.remove("invitation");
                                editor.commit();
                            }
                        }
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("close_notification");
        intentFilter.addAction("m_open_game");
        // Registered on the application context so it keeps working across service restarts until
        // onDestroy unregisters it.
        mContext.registerReceiver(receiver, intentFilter);

    }

    private NotificationManager mNotificationManager;
    Notification.Builder builder;
    PendingIntent contentIntent;
    Intent notificationIntent;
    /**
     * Channel id used for challenge notifications on Android O and later.
     */
    String ChannelID = "poosh_channel_05";

    /**
     * Gives a type 20 challenge to the registered listeners on the looper; with no listeners, it
     * posts a system notification with the challenge's icon, game name and challenger name. A null
     * challenge does nothing.
     */
    private void hanldeChallengeNotification(final Challenge cinfo, int type) {

        try {

            boolean isSelfUpdated = false;
            if (type == 20 &&
                    this.mChallengeReceivedListener != null &&
                    this.mChallengeReceivedListener.size() > 0 &&
                    cinfo != null) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        for (OnChallengeReceivedListener listener : VGamesService.this.mChallengeReceivedListener) {
                            if (listener != null) {
                                listener.onChallengeDataReceived(cinfo);
                            }
                        }
                    }
                };
                VGamesService.this.updateUI(task);
                isSelfUpdated = true;
            }


            // The notification path is taken only when no listener received the challenge.
            if (!isSelfUpdated && cinfo != null) {
                try {

                    String getpackage = this.getApplicationContext().getPackageName();
                    this.notificationIntent =  getPackageManager().getLaunchIntentForPackage(getpackage);
                    // Request code 2 with FLAG_CANCEL_CURRENT replaces any earlier challenge
                    // intent, so a tap opens the app through its launcher intent.
                    this.contentIntent = PendingIntent.getActivity(this, 2, this.notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                    final NotificationManager mNotifyManager =
                            (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        this.builder = new Notification.Builder(this, ChannelID);
                    } else {
                        this.builder = new Notification.Builder(this);
                    }
                    this.builder.setContentIntent(this.contentIntent);
                    this.builder.setSmallIcon(android.R.drawable.ic_dialog_info);

                    Bitmap bmp = null;
                    InputStream iconStream = null;
                    try {
                        // The icon is fetched synchronously on the calling thread, which for
                        // incoming messages is the MQTT callback thread; a failed fetch only
                        // leaves out the large icon.
                        iconStream = (InputStream) new URL(cinfo.getIconUrl()).getContent();
                        bmp = BitmapFactory.decodeStream(iconStream);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (iconStream != null) {
                            try {
                                iconStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (bmp != null)
                        this.builder.setLargeIcon(bmp);
                    this.builder.setAutoCancel(true);
                    this.builder.setContentTitle(cinfo.getGameName());
                    this.builder.setContentText(cinfo.getChallengerName() + " " + TextConstants.M_Notifications_CHALLENGED_YOU + " " + cinfo.getGameName());
                    if (this.builder != null && mNotifyManager != null) {
                        final Notification notification = this.builder.build();
                        // Lights, vibration and sound use the system defaults, and
                        // FLAG_ONLY_ALERT_ONCE keeps an update of the same notification quiet.
                        notification.defaults |= Notification.DEFAULT_LIGHTS;
                        notification.defaults |= Notification.DEFAULT_VIBRATE;
                        notification.defaults |= Notification.DEFAULT_SOUND;
                        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            NotificationChannel mChannel = null;
                            mChannel = new NotificationChannel(ChannelID, "Notification", NotificationManager.IMPORTANCE_HIGH);
                            mChannel.setDescription("games");
                            mChannel.setLightColor(Color.CYAN);
                            mChannel.canShowBadge();
                            mChannel.setShowBadge(true);
                            mNotifyManager.createNotificationChannel(mChannel);

                            // Posted on the main looper with the fixed id 2, so a new challenge
                            // replaces the one shown before.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    mNotifyManager.notify(2, notification);
                                }
                            });

                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    mNotifyManager.notify(2, notification);
                                }
                            });
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives a type 4 invitation to the registered listeners, or stores it and shows a custom
     * notification with accept and decline buttons that the receiver from registerBroadcast
     * handles.
     */
    private void handleRealtimeNotification(final Invitation invitationObj, int type) {

        try {
            registerBroadcast();
            final Context cxt = this.getApplicationContext();

            try {
                boolean isSelfUpdated = false;
                if (type == 4 &&
                        this.mInvitationReceivedListener != null &&
                        this.mInvitationReceivedListener.size() > 0 &&
                        invitationObj != null) {
                    // Counts the non-null listeners; only when at least one exists is the
                    // notification skipped.
                    int count = 0;
                    for (OnInvitationReceivedListener listener : this.mInvitationReceivedListener) {
                        if (listener != null && invitationObj != null) {
                            count = count + 1;
                        }
                    }
                    isSelfUpdated = (count > 0);

                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            for (OnInvitationReceivedListener listener : VGamesService.this.mInvitationReceivedListener) {
                                if (listener != null && invitationObj != null) {
                                    listener.onInvitationReceived(invitationObj);
                                }
                            }
                        }
                    };
                    VGamesService.this.updateUI(task);
                }

                if (!isSelfUpdated) {
                    SharedPreferences prefs = cxt.getApplicationContext().getSharedPreferences("VGMS", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();


                    // Stored as its toString value under "invitation" so the decline button can
                    // remove it later.
                    if (invitationObj != null && invitationObj.toString() != null && !invitationObj.toString().equals(""))
                        editor.putString("invitation", invitationObj.toString());
                    editor.commit();

                    String gname = "";
                    String pname = "";
                    String message = "";

                    gname = invitationObj.getGame().getDisplayName();
                    pname = invitationObj.getInviter().getDisplayName();
                    message = pname + " " + TextConstants.M_Notifications_INVITED_YOU + " " + gname;

                    // The layout's views are filled in below; the built notification uses this
                    // view as its expanded content.
                    final RemoteViews remoteViews = new RemoteViews(cxt.getPackageName(), R.layout.ng_view_rtm_notification);

                    NotificationCompat.Builder builder = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        builder = new NotificationCompat.Builder(cxt, "notif_channel_02");
                    } else {
                        builder = new NotificationCompat.Builder(cxt);
                    }
                    builder.setAutoCancel(true);

                    final Notification notification = builder.setContentTitle(message).
                            setSmallIcon(android.R.drawable.ic_dialog_info).setAutoCancel(true).setColor(Color.BLACK)
                            .build();
                    // remoteViews will have all the objects in xml
                    notification.bigContentView = remoteViews;
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;


                    remoteViews.setTextViewText(R.id.invitername, pname);
                    remoteViews.setTextViewText(R.id.body, " " + TextConstants.M_Notifications_INVITED_YOU + " " + gname);
                    remoteViews.setTextViewText(R.id.n_vg_notif_accept, TextConstants.M_Notifications_ACCEPT);
                    remoteViews.setTextViewText(R.id.n_vg_notif_decline, TextConstants.M_Notifications_DECLINED);


                    Intent active = new Intent("m_open_game");
                    // Both pending intents use request code 0 but different actions, so they stay
                    // distinct, and both reach the receiver registered above.
                    PendingIntent accept = PendingIntent.getBroadcast(cxt, 0,
                            active, PendingIntent.FLAG_UPDATE_CURRENT);
                    remoteViews.setOnClickPendingIntent(R.id.notif_accept, accept);
                    Intent dismissIntent = new Intent("close_notification");
                    PendingIntent decline = PendingIntent.getBroadcast(cxt, 0, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    remoteViews.setOnClickPendingIntent(R.id.notif_decline, decline);
                    this.manager = (NotificationManager) cxt.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

                    Runnable displayNotification = new Runnable() {
                        @Override
                        public void run() {
                            remoteViews.setImageViewResource(R.id.user_image, android.R.drawable.ic_dialog_info);

                            // The id comes from the current time in milliseconds cast to int, so
                            // each invitation gets its own notification instead of replacing the
                            // previous one.
                            int notf_id = (int) System.currentTimeMillis();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                NotificationChannel mChannel = null;
                                String id = "notif_channel_02";
                                mChannel = new NotificationChannel(id, "Notification", NotificationManager.IMPORTANCE_HIGH);
                                mChannel.setDescription("Hello");
                                mChannel.setLightColor(Color.CYAN);
                                mChannel.canShowBadge();
                                mChannel.setShowBadge(true);
                                VGamesService.this.manager.createNotificationChannel(mChannel);
                                VGamesService.this.manager.notify(notf_id, notification);
                            } else {
                                VGamesService.this.manager.notify(notf_id, notification);
                            }
                        }
                    };
                    new Handler(cxt.getApplicationContext().getMainLooper())
                            .post(displayNotification);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads and decodes an image into notiImageBitmap on a new thread, then posts mainRunnable
     * on the main looper even when the download fails, so the runnable must cope with a missing
     * bitmap.
     */
    public void downloadImage(final String url, final Runnable mainRunnable) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;

                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                try {
                    is = getHttpConnection(url);
                    VGamesService.this.notiImageBitmap = BitmapFactory.decodeStream(is, null, options);
                    if (is != null)
                        is.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                } finally {
                    new Handler(VGamesService.this.getApplicationContext().getMainLooper())
                            .post(mainRunnable);
                }
            }
        });
        t.start();
    }

    // Makes HttpURLConnection and returns InputStream
    public static InputStream getHttpConnection(String urlString)
            throws IOException {

        // Returns the response stream only for HTTP 200 and null otherwise or on any error; the
        // caller closes the stream.
        InputStream stream = null;
        URL url = new URL(urlString);
        URLConnection connection = url.openConnection();

        try {
            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            httpConnection.setRequestMethod("GET");
            httpConnection.connect();

            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                stream = httpConnection.getInputStream();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return stream;
    }

    /**
     * Written by the download thread in downloadImage and read by whatever mainRunnable does next.
     */
    private Bitmap notiImageBitmap = null;

    /**
     * Routes an invitation (type 4) or a turn-based match (type 5) to its listeners on the looper
     * when any exist; otherwise it posts one plain notification that opens the app's invitations
     * screen.
     */
    private void showNotification(final Invitation invitationObj, final TurnBasedMatch tbm, int type) {
        try {
            boolean isSelfUpdated = false;
            if (type == 4 &&
                    this.mInvitationReceivedListener != null &&
                    this.mInvitationReceivedListener.size() > 0 &&
                    invitationObj != null) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        for (OnInvitationReceivedListener listener : VGamesService.this.mInvitationReceivedListener) {
                            listener.onInvitationReceived(invitationObj);
                        }
                    }
                };
                VGamesService.this.updateUI(task);
                isSelfUpdated = true;
            } else if (type == 5 &&
                    this.mMatchUpdateListener != null &&
                    this.mMatchUpdateListener.size() > 0 &&
                    tbm != null) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        for (OnTurnBasedMatchUpdateReceivedListener listener : VGamesService.this.mMatchUpdateListener) {
                            listener.onTurnBasedMatchReceived(tbm);
                        }
                    }
                };
                VGamesService.this.updateUI(task);
                isSelfUpdated = true;
            }

            if (!isSelfUpdated) {
                NotificationCompat.Builder mBuilder = null;
                //Build the notification using Notification.Builder
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mBuilder =
                            new NotificationCompat.Builder(this, "poosh_channel_08");
                } else {
                    mBuilder =
                            new NotificationCompat.Builder(this);
                }
                String gname = "";
                String pname = "";
                String message = "";

                // The notification text is set only for a non-null invitation of type 4 or a match
                // of type 5.
                if (invitationObj != null && type == 4) {

                    gname = invitationObj.getGame().getDisplayName();
                    pname = invitationObj.getInviter().getDisplayName();
                    message = pname + " " + TextConstants.M_Notifications_INVITED_YOU + " " + gname;

                    mBuilder.setSmallIcon(android.R.drawable.ic_dialog_info);//Set notification icon
                    mBuilder.setContentTitle(TextConstants.M_Notifications_NEW_NOTIFICATION);//Set notification title
                    mBuilder.setAutoCancel(true); //Dismiss notification on click
                    mBuilder.setContentText(message);
                } else if (tbm != null && type == 5) {
                    if (tbm != null) {
                        gname = tbm.getGame().getDisplayName();

                        ArrayList<Participant> participants = tbm.getParticipants();
                        for (int i = 0; i < participants.size(); i++) {
                            Participant p = participants.get(i);
                            // The inviter is the participant whose player id matches the match's
                            // creator id, ignoring case; when none matches, the name stays empty.
                            if (p.getPlayer().getPlayerId().equalsIgnoreCase(tbm.getCreatorId())) {
                                pname = p.getPlayer().getDisplayName();
                                break;
                            }

                        }

                        message = pname + " " + TextConstants.M_Notifications_INVITED_YOU + " " + gname;

                        mBuilder.setSmallIcon(android.R.drawable.ic_dialog_info);//Set notification icon
                        mBuilder.setContentTitle(TextConstants.M_Notifications_NEW_MATCH_NOTIFICATION);//Set notification title
                        mBuilder.setAutoCancel(true); //Dismiss notification on click
                        mBuilder.setContentText(message);

                    }

                }

                //Create a pending intent that Android will use when the user clicks on our notification
                Intent intent = new Intent("com.veniso.android.games.VIEW_INVITATIONS");

                intent.putExtra("SRC_NOTIF", true);
                intent.setPackage(this.getPackageName());

                // Request code 0; the intent is limited to this app's package and marked with
                // SRC_NOTIF so the screen can tell it came from a notification.
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                        intent, 16);

                mBuilder.setContentIntent(contentIntent);

                //Get an instance of NotificationManager//
                NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                // On Android O and later the channel is created before notifying. The fixed id 0
                // makes each new plain notification replace the previous one.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mNotificationManager.createNotificationChannel(new NotificationChannel("poosh_channel_08", "Notification", NotificationManager.IMPORTANCE_HIGH));
                }
                // Build the notification and issues it with notification manager.
                mNotificationManager.notify(0, mBuilder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns one message type into the matching listener callback. Every callback is posted through
     * updateUI, so it runs on the client's looper and only after initClient. Only one of the three
     * listener parameters is non-null per call, and the others make the posted task do nothing.
     */
    private void fireRoomUpdateListeners(int changeType,
                                         RealTimeMessageReceivedListener msgListener,
                                         RoomStatusUpdateListener roomStatusUpdateListener,
                                         RoomUpdateListener roomUpdateListener,
                                         Room mRoom, String message, List<String> participantIDs,
                                         RealTimeMessage mRtmMssage) {
        switch (changeType) {

            case 13:

                Runnable task = new Runnable() {
                    @Override
                    public void run() {


                        if (roomStatusUpdateListener != null) {
                            roomStatusUpdateListener.onPeerLeft(mRoom, participantIDs);
                        }

                    }
                };
                VGamesService.this.updateUI(task);
                break;
            case 10:
                Runnable task3 = new Runnable() {
                    @Override
                    public void run() {


                        if (roomStatusUpdateListener != null)
                            roomStatusUpdateListener.onPeerInvitedToRoom(mRoom, participantIDs);

                    }
                };

                VGamesService.this.updateUI(task3);
                break;
            case 11:
                Runnable task9 = new Runnable() {
                    @Override
                    public void run() {


                        if (roomStatusUpdateListener != null)
                            roomStatusUpdateListener.onPeerDeclined(mRoom, participantIDs);

                    }
                };

                VGamesService.this.updateUI(task9);

                break;
            case 2:

                // platform 2 delivers through the native handler, platforms 0 and 1 through the listener
                if (RenlavelClientImpl.currentPlatform == 2) {

                    // All three checks must pass; the native handler receives the data, the
                    // reliability flag and the sender id directly, without going through updateUI.
                    if (msgListener != null && mRtmMssage != null && this.mNativeMessageHandler != null) {
                        this.mNativeMessageHandler.sendRealtimemessage(
                                mRtmMssage.getMessageData(), mRtmMssage.isReliable(), mRtmMssage.getSenderParticipantId());
                    }


                } else if (RenlavelClientImpl.currentPlatform == 0 ||
                        RenlavelClientImpl.currentPlatform == 1) {
                    Runnable task2 = new Runnable() {
                        @Override
                        public void run() {

                            if (msgListener != null && mRtmMssage != null) {
                                msgListener.onRealTimeMessageReceived(mRtmMssage);
                            }

                        }
                    };

                    VGamesService.this.updateUI(task2);
                }

                break;


            case 3:

                // Same routing as type 2; the two types differ only in the reliability flag set
                // when the message was parsed.
                if (RenlavelClientImpl.currentPlatform == 2) {

                    if (msgListener != null && mRtmMssage != null && this.mNativeMessageHandler != null) {
                        this.mNativeMessageHandler.sendRealtimemessage(
                                mRtmMssage.getMessageData(), mRtmMssage.isReliable(), mRtmMssage.getSenderParticipantId());
                    }


                } else if (RenlavelClientImpl.currentPlatform == 0 ||
                        RenlavelClientImpl.currentPlatform == 1) {
                    Runnable task2 = new Runnable() {
                        @Override
                        public void run() {

                            if (msgListener != null && mRtmMssage != null) {
                                msgListener.onRealTimeMessageReceived(mRtmMssage);
                            }

                        }
                    };

                    VGamesService.this.updateUI(task2);
                }


                break;
            case 12:
                Runnable task4 = new Runnable() {
                    @Override
                    public void run() {


                        if (roomStatusUpdateListener != null)
                            roomStatusUpdateListener.onPeerJoined(mRoom, participantIDs);

                    }
                };

                VGamesService.this.updateUI(task4);

                break;
            case 14:
                Runnable task6 = new Runnable() {
                    @Override
                    public void run() {


                        if (roomStatusUpdateListener != null)
                            roomStatusUpdateListener.onConnectedToRoom(mRoom);

                    }
                };

                VGamesService.this.updateUI(task6);
                break;
            case 8:
                Runnable task5 = new Runnable() {
                    @Override
                    public void run() {


                        if (roomStatusUpdateListener != null)
                            roomStatusUpdateListener.onRoomConnecting(mRoom);

                    }
                };

                VGamesService.this.updateUI(task5);
                break;
            case 9:
                Runnable task7 = new Runnable() {
                    @Override
                    public void run() {


                        if (roomStatusUpdateListener != null)
                            roomStatusUpdateListener.onRoomAutoMatching(mRoom);

                    }
                };

                VGamesService.this.updateUI(task7);

                break;

            case 7:
                Runnable realTaskRef = new Runnable() {
                    @Override
                    public void run() {


                        // Reports status 0 with the parsed room, which may be null if parsing
                        // failed.
                        if (roomUpdateListener != null)
                            roomUpdateListener.onRoomConnected(0, mRoom);

                    }
                };
                VGamesService.this.updateUI(realTaskRef);
                break;

            case 15:
                //Call clean up

                VGamesService.this.doRoomCleanup();

                Runnable refTask = new Runnable() {
                    @Override
                    public void run() {


                        if (roomStatusUpdateListener != null)
                            roomStatusUpdateListener.onDisconnectedFromRoom(mRoom);

                    }
                };

                VGamesService.this.updateUI(refTask);

                break;

            case 16:
                Runnable refTask1 = new Runnable() {
                    @Override
                    public void run() {


                        if (roomStatusUpdateListener != null)
                            roomStatusUpdateListener.onPeersConnected(mRoom, participantIDs);

                    }
                };

                VGamesService.this.updateUI(refTask1);
                break;

            case 17:
                Runnable refTask2 = new Runnable() {
                    @Override
                    public void run() {


                        if (roomStatusUpdateListener != null)
                            roomStatusUpdateListener.onPeersDisconnected(mRoom, participantIDs);

                    }
                };

                VGamesService.this.updateUI(refTask2);
                break;

            case 18:
                Runnable refTask3 = new Runnable() {
                    @Override
                    public void run() {


                        // Only the first participant id is reported; an empty list reports "".
                        if (roomStatusUpdateListener != null) {
                            String p2pPartID = "";
                            if (participantIDs != null && participantIDs.size() > 0)
                                p2pPartID = participantIDs.get(0);
                            roomStatusUpdateListener.onP2PConnected(p2pPartID);
                        }

                    }
                };

                VGamesService.this.updateUI(refTask3);
                break;
            case 19:
                Runnable refTask4 = new Runnable() {
                    @Override
                    public void run() {


                        if (roomStatusUpdateListener != null) {
                            String p2pPartID = "";
                            if (participantIDs != null && participantIDs.size() > 0)
                                p2pPartID = participantIDs.get(0);
                            roomStatusUpdateListener.onP2PDisconnected(p2pPartID);
                        }

                    }
                };

                VGamesService.this.updateUI(refTask4);
                break;
            default:
                break;
        }
    }

    /**
     * Room teardown used when the retry countdown expires. It clears only the message listeners,
     * so the status and room update listeners stay registered and can be told of the loss. The
     * room, the ping timer, the room subscriptions and the server config are dropped.
     */
    private void doRoomCleanupTwo() {
        try {
            this.currentRoom = null;

            try {
                if (this.realTimeMessageReceivedListeners != null)
                    this.realTimeMessageReceivedListeners.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (this.pingTimer != null) {
                this.pingTimer.cancel();
                this.pingTimer.purge();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String[] subscriptions = new String[this.currGameSubscriptions.size()];
            subscriptions = this.currGameSubscriptions.toArray(subscriptions);
            if (subscriptions != null && subscriptions.length > 0) {
                // The topic list itself is kept, so a later reconnect without initSubscription
                // would subscribe the same topics again.
                VGamesService.client.unsubscribe(subscriptions, getApplicationContext(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            this.currentServerConfig = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Full room teardown used for types 15 and 23: unlike doRoomCleanupTwo, it also clears the
     * status and room update listeners, so later room events reach no one until listeners are
     * registered again.
     */
    private void doRoomCleanup() {

        this.currentRoom = null;

        try {
            if (this.realTimeMessageReceivedListeners != null)
                this.realTimeMessageReceivedListeners.clear();
            if (this.roomStatusUpdateListeners != null)
                this.roomStatusUpdateListeners.clear();
            if (this.roomUpdateListeners != null)
                this.roomUpdateListeners.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (this.pingTimer != null) {
                this.pingTimer.cancel();
                this.pingTimer.purge();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String[] subscriptions = new String[this.currGameSubscriptions.size()];
            subscriptions = this.currGameSubscriptions.toArray(subscriptions);
            if (subscriptions != null && subscriptions.length > 0) {
                VGamesService.client.unsubscribe(subscriptions, getApplicationContext(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            this.currentServerConfig = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the permission is both declared in the manifest and granted to this
     * process or its caller; any lookup error returns false.
     */
    public boolean hasPermission(String permission) {
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_PERMISSIONS);
            if (pi.requestedPermissions != null) {
                for (String p : pi.requestedPermissions) {
                    if (p.equals(permission)) {
                        int result = checkCallingOrSelfPermission(permission);
                        return (result == PackageManager.PERMISSION_GRANTED);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Cancels, then sets, an inexact one-shot alarm with request code 100 and the shutdown action
     * `time` seconds ahead; the different action keeps it apart from the code-100 wake alarm.
     */
    private void scheduleReceiver(long time) {

        try {

            PendingIntent pi = PendingIntent.getBroadcast(this, 100, new Intent(MQTT_SHUT_DWN_WAKE_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager.cancel(pi);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int seconds = (int) time;

        Calendar cal = Calendar.getInstance();
        PendingIntent pintent = PendingIntent.getBroadcast(this, 100, new Intent(MQTT_SHUT_DWN_WAKE_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);
        cal.add(Calendar.SECOND, (int) seconds);
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarm.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pintent);
    }

    /**
     * Sets a one-shot alarm `shutdown` seconds ahead with the shutdown or wake action, under
     * request code 0 so it is separate from the code-100 alarms. Either way the client is then
     * force-disconnected. Example: toff 300 from the lookup schedules a wake-up 300 seconds later
     * and marks the service as sleeping.
     */
    private void setShutDownPeriod(long shutdown, boolean shouldShutDown) {
        int seconds = (int) shutdown;
        try {


            Calendar cal = Calendar.getInstance();
            PendingIntent pintent;

            if (shouldShutDown) {
                pintent = PendingIntent.getBroadcast(this, 0, new Intent(MQTT_SHUT_DWN_WAKE_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pintent = PendingIntent.getBroadcast(this, 0, new Intent(MQTT_WAKE_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);
            }
            cal.add(Calendar.SECOND, seconds);
            AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            if (Build.VERSION.SDK_INT >= 23) {
                // Wakes up the device in Doze Mode
                alarm.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pintent);

            } else if (Build.VERSION.SDK_INT >= 19) {
                // Wakes up the device in Idle Mode
                alarm.setExact(
                        AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pintent);
            } else {
                alarm.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pintent);
            }

            if (shouldShutDown) {
                // mark the service as sleeping
                SharedPreferences myPrefs = this.getSharedPreferences(PREFERENCE_KEY, MODE_PRIVATE);
                SharedPreferences.Editor myEditor = myPrefs.edit();
                myEditor.putBoolean(sleepPrefsKey, true);
                myEditor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The disconnect runs even when setting the alarm failed, so a scheduled shutdown or retry
        // always starts from no connection.
        try {
            if (VGamesService.client != null) {
                VGamesService.client.disconnectForcibly();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts as online only when an active network exists and is both available and connected; any
     * error counts as offline.
     */
    private boolean isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
            if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sets a ping alarm 10 seconds ahead (pinginRtmSeconds) with request code 201, but only while
     * a room server config exists.
     */
    private void scheduleNextPingRtm() {
        if (this.currentServerConfig != null) {
            try {

                PendingIntent pi = PendingIntent.getBroadcast(this, 201, new Intent(MQTT_PING_ACTION_RTM), PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                alarmManager.cancel(pi);
                // Cancelling the pending intent itself, not just the alarm, makes the next
                // getBroadcast create a fresh one.
                pi.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Calendar cal = Calendar.getInstance();
            PendingIntent pintent = PendingIntent.getBroadcast(this, 201, new Intent(MQTT_PING_ACTION_RTM), PendingIntent.FLAG_UPDATE_CURRENT);

            cal.add(Calendar.SECOND, this.pinginRtmSeconds);
            AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            if (Build.VERSION.SDK_INT >= 23) {
                // Wakes up the device in Doze Mode
                alarm.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pintent);

            } else if (Build.VERSION.SDK_INT >= 19) {
                // Wakes up the device in Idle Mode
                alarm.setExact(
                        AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pintent);
            } else {
                alarm.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pintent);
            }
        }
    }

    /**
     * Sets a ping alarm 120 seconds ahead (pinginSeconds) with request code 55, replacing any
     * pending one.
     */
    private void scheduleNextPing() {
        try {

            PendingIntent pi = PendingIntent.getBroadcast(this, 55, new Intent(MQTT_PING_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager.cancel(pi);
            pi.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Calendar cal = Calendar.getInstance();
        PendingIntent pintent = PendingIntent.getBroadcast(this, 55, new Intent(MQTT_PING_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);

        cal.add(Calendar.SECOND, this.pinginSeconds);
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        if (Build.VERSION.SDK_INT >= 23) {
            // Wakes up the device in Doze Mode
            alarm.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pintent);

        } else if (Build.VERSION.SDK_INT >= 19) {
            // Wakes up the device in Idle Mode
            alarm.setExact(
                    AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pintent);
        } else {
            alarm.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pintent);
        }
    }

    /**
     * Fills the device fields from the telephony service only when READ_PHONE_STATE is declared
     * and granted; every field ends as "" rather than null.
     */
    private void vGetmSettings() {
        try {
            try {
                if (hasPermission("android.permission.READ_PHONE_STATE")) {
                    TelephonyManager tm = (TelephonyManager) getApplicationContext()
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    sIMSI = tm.getSubscriberId();
                    sIMEI = tm.getDeviceId();
                    if (sIMSI != null) {
                        // Splits the subscriber id after three digits: a 15-digit id beginning 404
                        // gives sMCC "404" and sMNC the remaining 12 digits.
                        sMCC = sIMSI.substring(0, 3);
                        sMNC = sIMSI.substring(3);
                    }
                    if (sIMSI == null)
                        sIMSI = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (sIMEI == null)
                    sIMEI = "";
                if (sMCC == null)
                    sMCC = "";
                if (sMNC == null)
                    sMNC = "";
                if (sIMSI == null)
                    sIMSI = "";
            }
            sPkg = this.getApplicationInfo().packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets bound callers in the same process reach this instance directly through getService.
     */
    private class MyLocalBinder extends GameServiceBinder {

        @Override
        public Service getService() {
            return VGamesService.this;
        }
    }

    /**
     * Returns "" when ACCESS_WIFI_STATE is not granted or when the platform reports no address.
     */
    public static String getMacAddress(Context cxt) {

        String sData = null;

        if (VGameUtils.checkPermissionGranted("android.permission.ACCESS_WIFI_STATE", cxt)) {
            WifiManager wifiMan;
            wifiMan = (WifiManager) cxt.getSystemService(
                    Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            sData = wifiInf.getMacAddress();

        }

        return sData == null ? "" : sData;
    }

    /**
     * Returns "" instead of null; PingServerFortopicsTask sends this value as "udaid".
     */
    public static String getAndroidID(Context cxt) {
        String idData = Settings.Secure.getString(cxt.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return idData == null ? "" : idData;
    }


    /**
     * Builds an application/x-www-form-urlencoded body: {ap=x, av=1.0} becomes "ap=x&av=1.0", in
     * HashMap order. An entry with a null key or value adds only its "&" separator.
     */
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            if (entry != null && entry.getKey() != null && entry.getValue() != null) {
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        return result.toString();
    }

    /**
     * Publishes a message with QoS 1, encoded first when the server config requires it.
     */
    private void publishRelaibleMessage(String topicName, String message) {

        try {
            // Publishes at QoS 1, not retained, and only while connected; otherwise the message is
            // dropped without an error. It needs currentServerConfig, because the encoding check
            // reads it.
            if (client != null && client.isConnected()) {

                if (this.currentServerConfig.isCNE()) {
                    message = VProcess_Req_Res.encode(this.currentServerConfig.getCNE(), "", message);
                }

                VGamesService.client.publish(topicName, message.getBytes("UTF-8"), 1, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void publishMessage(String roomID, String message) {
        try {
            // Converts with the platform default charset and then queues the bytes through the
            // publish thread.
            this.publishMessage(roomID, message.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each id is used as a complete topic name; publishMessageToOthers passes rtm_um topics built
     * per participant.
     */
    public void publishMessage(List<String> participantIDs, byte[] messageBytes) {
        for (int i = 0; i < participantIDs.size(); i++) {
            this.publishMessage(participantIDs.get(i), messageBytes);
        }
    }

    /**
     * Sends the same bytes to every other participant of the current room, and only when roomID
     * matches the current room ignoring case and the room has participants.
     */
    public void publishMessageToOthers(String roomID, byte[] messageBytes) {

        if (this.currentRealTimeParticipant != null && this.currentRealTimeParticipant.getParticipantId() != null &&
                this.currentRoom != null && this.currentRoom.getRoomId() != null && roomID != null &&
                this.currentRoom.getRoomId().equalsIgnoreCase(roomID) && this.currentRoom.getParticipantIds() != null &&
                this.currentRoom.getParticipantIds().size() > 0) {
            List<String> rtmTopics = new ArrayList<>();
            List<String> participants = this.currentRoom.getParticipantIds();
            for (int i = 0; i < participants.size(); i++) {

                if (!participants.get(i).equalsIgnoreCase(this.currentRealTimeParticipant.getParticipantId())) {
                    // Example: in room "r1" with participants r1_a and r1_b, where this player is
                    // r1_a, the only topic is "rtm_umr1/r1_b".
                    String topic = "rtm_um" + roomID + "/" + participants.get(i);
                    rtmTopics.add(topic);
                }
            }

            try {
                if (rtmTopics.size() > 0)
                    this.publishMessage(rtmTopics, messageBytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    HandlerThread handlerThread;
    PublishHandler publishHandler;

    /**
     * Queues the publish to PublishHandler, so sends leave in call order off the caller's thread;
     * onCreate must have created publishHandler first.
     */
    public void publishMessage(String roomID, byte[] messageBytes) {
        Message handlerMessage = this.publishHandler.obtainMessage();
        Bundle mBundle = new Bundle();
        mBundle.putString("topic", roomID);
        mBundle.putByteArray("data", messageBytes);
        handlerMessage.setData(mBundle);
        this.publishHandler.sendMessage(handlerMessage);
    }

    /**
     * Returns 7004 when a callback is given for a known room and the named participant is missing
     * or its status is not 2. It returns -1 when the client is not connected or the publish fails,
     * and otherwise the MQTT message id. The callback later gets 0 on delivery or 7001 on failure.
     */
    public int publishMessage(final RealTimeMultiplayer.ReliableMessageSentCallback sentCallBack, String roomID, byte[] messageBytes, final String participantID) {
        int messageID = -1;
        try {

            if (sentCallBack != null && this.currentRoom != null) {
                if (participantID != null) {
                    Participant sendParticipant = this.currentRoom.getParticipant(participantID);
                    if (sendParticipant == null || (sendParticipant != null && sendParticipant.getStatus() != 2)) {
                        return 7004;
                    }
                }
            }

            if (client != null && client.isConnected()) {

                try {
                    byte[] message = messageBytes;
                    // Encoded as text when the config requires it, so binary data passes through a
                    // String conversion first.
                    if (this.currentServerConfig != null && this.currentServerConfig.isCNE()) {
                        message = VProcess_Req_Res.encode(this.currentServerConfig.getCNE(), "", new String(messageBytes)).getBytes("UTF-8");
                    }

                    MqttMessage mqttMessage = new MqttMessage(message);

                    IMqttActionListener listener = null;
                    if (sentCallBack != null) {
                        listener = new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken iMqttToken) {
                                if (sentCallBack != null && iMqttToken != null)
                                    sentCallBack.onRealTimeMessageSent(0, iMqttToken.getMessageId(), participantID);
                            }

                            @Override
                            public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                                if (sentCallBack != null && iMqttToken != null)
                                    sentCallBack.onRealTimeMessageSent(7001, iMqttToken.getMessageId(), participantID);
                            }
                        };
                    }
                    IMqttDeliveryToken mToken = VGamesService.client.publish(roomID, mqttMessage, getApplicationContext(), listener);
                    // The message id is taken from the token right away, before delivery
                    // completes.
                    messageID = mToken.getMessageId();
                } catch (MqttException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return messageID;
    }

    public void endSubscription() {


    }

    /**
     * Runs on handlerThread's looper and handles one queued publish per message.
     */
    class PublishHandler extends Handler {

        public PublishHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(android.os.Message msg) {

            Bundle myBundle = msg.getData();

            try {
                // Passes no callback, so the participant check is skipped and only the connection
                // state decides whether the data is sent.
                VGamesService.this.publishMessage(null, myBundle.getString("topic"), myBundle.getByteArray("data"), "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up the broker over HTTP on a background thread. doInBackground posts the player and
     * game ids, reads host, port, credentials and an optional sleep time, and onPostExecute then
     * either schedules sleep or calls doConnect on the main thread.
     */
    private class PingServerFortopicsTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            // Stays empty when the request fails or answers with a status other than 200; the
            // broker fields then keep their previous values.
            String sUdata = "";
            SharedPreferences prefs = getSharedPreferences(PREFERENCE_KEY, MODE_PRIVATE);

            HashMap<String, String> mData = new HashMap<>();

            try {
                // Form fields: package name, Android id, API version, player id and game id.
                mData.put("ap", VGamesService.this.getApplicationInfo().packageName);
                mData.put("udaid", VGamesService.getAndroidID(getApplicationContext()));
                mData.put("av", VGamesService.API_VERSION);
                mData.put("playerid", VGamesService.this.sCurrentGamesPlayerID);
                mData.put("gameid", VGamesService.this.sCurrentGameID);
            } catch (Exception e) {
                e.printStackTrace();
                return sUdata;
            }


            HttpURLConnection conn = null;
            try {
                String urlString = apiURL;
                URL url = new URL(urlString);
                conn = (HttpURLConnection)url.openConnection();
                // Both connect and read time out after 15 seconds, so a lookup finishes well
                // before the 10-second wake alarms pile up indefinitely.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(mData));
                writer.flush();
                writer.close();
                os.close();

                int responseCode=conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line=br.readLine()) != null) {
                        sUdata+=line;
                    }
                    br.close();
                }
                else {
                    sUdata = "";

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null)
                    conn.disconnect();
            }

            try {
                if (sUdata != null && !sUdata.equals("")) {
                    JSONObject renlavelObj = new JSONObject(sUdata);


                    if (renlavelObj != null){
                        // Host and port fall back to their current values when missing, but the
                        // client id and credentials become "" when missing.
                        VGamesService.this.brokerHostName = renlavelObj.optString("ip", VGamesService.this.brokerHostName);
                        VGamesService.this.brokerPortNumber = renlavelObj.optString("port", VGamesService.this.brokerPortNumber);
                        VGamesService.this.mqttServerClientId = renlavelObj.optString("clientid","");
                        VGamesService.this.mqttServerUserID = renlavelObj.optString("u", "");
                        VGamesService.this.mqttServerPaswrd = renlavelObj.optString("p", "");
                    }

                    try {
                        // A missing or non-numeric "toff" gives 0, which means no sleep.
                        VGamesService.this.sleepTime = Long.parseLong(renlavelObj.optString("toff", "0"));
                    } catch (Exception e) {
                        VGamesService.this.sleepTime = 0;
                        e.printStackTrace();
                    }
                    // A positive sleep time skips the connect; otherwise the sleep flag is cleared
                    // so the stored state shows the service as awake.
                    if (VGamesService.this.sleepTime > 0) {
                        return "shutdown";
                    } else {
                        try {
                            SharedPreferences myPrefs = VGamesService.this.getSharedPreferences(PREFERENCE_KEY, MODE_PRIVATE);
                            SharedPreferences.Editor myEditor = myPrefs.edit();
                            myEditor.putBoolean(sleepPrefsKey, false);
                            myEditor.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";

        }

        @Override
        protected void onPreExecute() {
            // Resets localBrokerHostName and localClientID to "" on the main thread before the
            // request starts.
            VGamesService.this.localBrokerHostName = "";
            VGamesService.this.localClientID = "";
        }

        @Override
        protected void onPostExecute(String result) {


            // "shutdown" sets the sleep alarm for sleepTime seconds; any other result calls
            // doConnect, even after a failed lookup, using the previous or fallback broker values.
            if (result != null && result.equalsIgnoreCase("shutdown")) {
                VGamesService.this.setShutDownPeriod(VGamesService.this.sleepTime, true);
            } else {
                VGamesService.this.doConnect();
            }

            // Cleared last, so onStartCommand can start another lookup only after this one has
            // fully finished.
            VGamesService.this.isApiRequestAlive = false;
        }
    }
}
