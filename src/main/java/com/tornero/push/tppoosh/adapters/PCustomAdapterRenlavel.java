/*
 * Turns incoming push messages into game challenge or real-time invitation events, and stores
 * refreshed push tokens. onMessageReceived parses the message text, then passes a parsed challenge
 * to hanldeChallengeNotification and anything else, as an invitation, to
 * handleRealtimeNotification. Listener sets are static, so every adapter instance shares them.
 * When matching listeners exist, the event is posted to them on the main looper and no
 * notification is shown. Otherwise a system notification is built. For invitations, the invitation
 * is also saved in the "VGMS" preferences, and a broadcast receiver handles the accept and decline
 * buttons, which cancels the app's notifications and then either launches the app or clears the
 * saved invitation.
 */
package com.tornero.push.tppoosh.adapters;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.renlavel.android.gms.common.api.VPraserUtils;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.challenges.Challenge;
import com.renlavel.android.gms.games.challenges.OnChallengeReceivedListener;
import com.renlavel.android.gms.games.multiplayer.Invitation;
import com.renlavel.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.renlavel.localization.TextConstants;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class PCustomAdapterRenlavel implements PCustomAdapter {


    private static final String TAG = "PCustomAdapterVesight";

    private Context mContext = null;

    /**
     * The registration methods are synchronized on the class, while the runnables posted by the
     * handlers iterate these sets directly on the main thread. Being HashSets, they keep a
     * listener only once even if it is added twice.
     */
    private static Set<OnInvitationReceivedListener> mInvitationReceivedListener = new HashSet<OnInvitationReceivedListener>();
    private static Set<OnChallengeReceivedListener> mOnchallengeReceivedListener = new HashSet<OnChallengeReceivedListener>();


    /**
     * Created lazily by updateUI on the context's main looper and reused for later posts from the
     * same instance.
     */
    Handler uiupdateHandler = null;

    /**
     * The challenge path writes builder, contentIntent and notificationIntent. The invitation path
     * uses its own local NotificationCompat builder instead.
     */
    Notification.Builder builder = null;
    PendingIntent contentIntent = null;
    Intent notificationIntent = null;
    /**
     * Channel for challenge notifications on Android O and later. Invitation notifications use the
     * separate id "notif_channel_07".
     */
    String ChannelID = "poosh_channel_06";

    private Looper mLooper;

    /**
     * The factory calls this constructor reflectively with a Context. Both notification paths
     * dereference mContext without a null check.
     */
    public PCustomAdapterRenlavel(Context ctx) {
        mContext = ctx;
    }

    /**
     * A null listener can be added; dispatch skips null entries. The set is created in its static
     * initializer, so the null check passes in the shown code.
     */
    public static synchronized void setChallengesListener(
            OnChallengeReceivedListener listener) {

        if (mOnchallengeReceivedListener != null) {
            mOnchallengeReceivedListener.add(listener);
        }
    }

    /**
     * Removing a listener that was never added leaves the set unchanged.
     */
    public static synchronized void unregisterChallengesListener(
            OnChallengeReceivedListener listener) {
        try {
            if (mOnchallengeReceivedListener != null && mOnchallengeReceivedListener.size() > 0) {
                mOnchallengeReceivedListener.remove(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void setmInvitationReceivedListener(
            OnInvitationReceivedListener listener) {

        if (mInvitationReceivedListener != null) {
            mInvitationReceivedListener.add(listener);
        }
    }

    public static synchronized void unregisterInvitationListener(
            OnInvitationReceivedListener listener) {
        try {
            if (mInvitationReceivedListener != null && mInvitationReceivedListener.size() > 0) {
                mInvitationReceivedListener.remove(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Service start events need no work in this adapter.
     */
    @Override
    public void onMessagingServiceCreated(String adapterClassName) {

    }

    @Override
    public void onTokenServiceCreated(String adapterClassName) {

    }

    /**
     * Saves a non-empty token under "token" in the "FCM_TOKEN" preferences. A null or empty token
     * leaves the stored value unchanged.
     */
    @Override
    public void onTokenUpdate(String adapterClassName, String refreshedToken) {

        Log.d(TAG, "fireeeee  Refreshed token: " + refreshedToken);

        try {
            if (mContext != null) {

                if (refreshedToken != null && !refreshedToken.equals("")) {
                    SharedPreferences prefs = mContext.getApplicationContext().getSharedPreferences("FCM_TOKEN", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString("token", refreshedToken);
                    // commit writes synchronously; its boolean result is ignored.
                    edit.commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example traces: {"invitation":"X"} passes "X" on as the invitation. {"challenge":{...}}
     * parses a Challenge and takes the challenge path, even when an "invitation" entry is also
     * present. Text that is not JSON throws inside the inner try, so the whole text is used as the
     * invitation.
     */
    @Override
    public void onMessageReceived(String adapterClassName, String msgstring) {

        try {

            Challenge challengeObj = null;
            // the whole message is used as invitation unless it carries an "invitation" entry
            String invitationObj = msgstring;

            if (msgstring != null && !msgstring.equals("")) {
                try {
                    JSONObject msgjsonObj = new JSONObject(msgstring);
                    if (msgjsonObj.has("invitation")) {

                        invitationObj = msgjsonObj.getString("invitation");
                    }

                    if (msgjsonObj.has("challenge")) {

                        // optString on a nested object returns its JSON text, which is parsed back
                        // into a JSONObject on the next line.
                        String challenge = msgjsonObj.optString("challenge");
                        JSONObject challengejsonObj = new JSONObject(challenge);
                        challengeObj = VPraserUtils.getChallengeData(challengejsonObj);
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }

            Log.d(TAG, "fireeeeeeeee:::Message:::" + invitationObj);

            // Event codes 20 and 4 are the only values the two handlers accept for listener
            // dispatch.
            if (challengeObj != null) {
                hanldeChallengeNotification(challengeObj, 20);
            } else {
                Invitation invitationObj2 = VPraserUtils.getInvitation(null, invitationObj);
                handleRealtimeNotification(invitationObj2, 4);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Binary payloads are ignored.
     */
    @Override
    public void onMessageReceived(String adapterClassName, byte[] arg0) {

    }


    /**
     * Posts the runnable to the main looper. If mContext is null, nothing is posted, yet the
     * challenge caller still counts the event as consumed. In that case neither listeners nor a
     * notification see it.
     */
    private void updateUI(Runnable uiupdateThread) {

        if (mContext != null) {

            if (mLooper == null) {
                mLooper = mContext.getMainLooper();
            }

            if (uiupdateHandler == null && mLooper != null) {
                uiupdateHandler = new Handler(mLooper);
            }

            // Once mLooper is non-null, the handler has already been created above, so the post
            // cannot hit a null handler.
            if (mLooper != null) {
                uiupdateHandler.post(uiupdateThread);
            }
        }
    }

    /** The one receiver of the notification's buttons: a new adapter is made per message, and replaces it. */
    private static BroadcastReceiver notificationReceiver = null;

    /**
     * Registers the receiver on the application context and drops the previous one from the static
     * field first. An unregister failure is caught and printed, and registration continues.
     */
    private void registerBroadcast() {

        String CLOSE_ACTION = "close_notification";
        String OPEN_ACTION = "m_open_game";

        if (notificationReceiver != null) {
            try {
                mContext.getApplicationContext().unregisterReceiver(notificationReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The receiver captures this instance and reads its manager field only when a button is
        // pressed. manager is set only on the invitation notification path. So if listeners
        // consumed the event, manager stays null and cancelAll is skipped.
        BroadcastReceiver receiver = notificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intents) {

                // cancelAll removes every notification this app posted, including challenge
                // notifications, not only the tapped invitation.
                if (manager != null) {
                    manager.cancelAll();
                }

                if (mContext != null) {

                    if (intents != null && intents.getAction() != null) {

                        // Accept launches the app's own launcher activity, found through the
                        // package name.
                        if (intents.getAction().equals(OPEN_ACTION)) {
                            String pckgname = mContext.getApplicationContext().getPackageName();
                            Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(pckgname);
                            mContext.startActivity(intent);
                        } else if (intents.getAction().equals(CLOSE_ACTION)) {
                            // Decline deletes the invitation that handleRealtimeNotification saved
                            // in the "VGMS" preferences. Preferences are looked up by name, so
                            // this is the same file the application context wrote.
                            SharedPreferences prefs = mContext.getSharedPreferences("VGMS", Context.MODE_PRIVATE);
                            if (prefs != null && prefs.contains("invitation")) {
                                String invitationstr = prefs.getString("invitation", "");
                                if (invitationstr != null && !invitationstr.equals("")) {
                                    SharedPreferences.Editor edit = prefs.edit();
                                    edit.remove("invitation");
                                    edit.commit();
                                }
                            }
                        }
                    }
                }
            }
        };

        // One receiver handles both button actions. The action strings must match the intents
        // built for the notification buttons.
        IntentFilter filter = new IntentFilter();
        filter.addAction(CLOSE_ACTION);
        filter.addAction(OPEN_ACTION);
        mContext.getApplicationContext().registerReceiver(receiver, filter);
    }


    /**
     * Dispatches only when event is 20, at least one listener is registered and the challenge is
     * non-null. Otherwise it falls through to a clickable notification that opens the app.
     */
    private void hanldeChallengeNotification(final Challenge challengeObj, int event) {

        try {

            boolean triggerConsumed = false;
            // triggerConsumed becomes true whenever listeners exist, even if every entry is null.
            // In that case no callback runs and no notification is shown.
            if (event == 20 &&
                    mOnchallengeReceivedListener != null &&
                    mOnchallengeReceivedListener.size() > 0 &&
                    challengeObj != null) {

                Runnable uiupdateThread = new Runnable() {
                    @Override
                    public void run() {
                        for (OnChallengeReceivedListener eachcallback : mOnchallengeReceivedListener) {
                            if (eachcallback != null) {
                                eachcallback.onChallengeDataReceived(challengeObj);
                            }
                        }
                    }
                };

                updateUI(uiupdateThread);
                triggerConsumed = true;
            }

            if (!triggerConsumed && challengeObj != null) {
                //Issue a notification that is clickable
                try {

                    String pckgname = mContext.getApplicationContext().getPackageName();
                    notificationIntent = mContext.getPackageManager().getLaunchIntentForPackage(pckgname);

                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across
                    // challenges and refreshes its extras.
                    contentIntent = PendingIntent.getActivity(mContext.getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    final NotificationManager mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        builder = new Notification.Builder(mContext.getApplicationContext(), ChannelID);
                    } else {
                        builder = new Notification.Builder(mContext.getApplicationContext());
                    }

                    builder.setContentIntent(contentIntent);
                    builder.setSmallIcon(android.R.drawable.ic_dialog_info);

                    Bitmap bm = null;

                    // The icon is downloaded synchronously on the calling thread. An IOException
                    // only drops the large icon. Other exceptions reach the enclosing catch, and
                    // then no notification is posted.
                    try {
                        InputStream iconStream = (InputStream) new URL(challengeObj.getIconUrl()).getContent();
                        try {
                            bm = BitmapFactory.decodeStream(iconStream);
                        } finally {
                            iconStream.close();
                        }

                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }

                    if (bm != null) {
                        builder.setLargeIcon(bm);
                    }

                    builder.setAutoCancel(true);
                    builder.setContentTitle(challengeObj.getGameName());

                    builder.setContentText(challengeObj.getChallengerName() + " " + TextConstants.M_Notifications_CHALLENGED_YOU + " " + challengeObj.getGameName());


                    if (builder != null && mNotifyManager != null) {
                        final Notification notification = builder.build();
                        // These defaults apply before Android O. From O onward, the channel's
                        // settings decide sound, vibration and lights.
                        notification.defaults |= Notification.DEFAULT_LIGHTS;
                        notification.defaults |= Notification.DEFAULT_VIBRATE;
                        notification.defaults |= Notification.DEFAULT_SOUND;
                        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // The channel is created on every challenge. Creating an existing id
                            // again does not change its importance.
                            NotificationChannel notificationChannel = new NotificationChannel(ChannelID, "Notification",
                                    NotificationManager.IMPORTANCE_HIGH);
                            notificationChannel.setDescription("renlavel");
                            notificationChannel.setLightColor(Color.CYAN);
                            notificationChannel.canShowBadge();
                            notificationChannel.setShowBadge(true);
                            mNotifyManager.createNotificationChannel(notificationChannel);
                            new Handler(Looper.getMainLooper()).post(new Runnable(){
                                @Override
                                public void run() {
                                    // The fixed id 0 makes each new challenge replace the previous
                                    // challenge notification.
                                    mNotifyManager.notify(0, notification);
                                }
                            });
                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable(){
                                @Override
                                public void run() {
                                    mNotifyManager.notify(0, notification);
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
     * Set in handleRealtimeNotification just before posting, and read later by the broadcast
     * receiver.
     */
    NotificationManager manager;

    private void handleRealtimeNotification(final Invitation invitationObj, int event) {

        try {

            // The receiver is replaced every time an invitation arrives, whether or not a
            // notification follows.
            registerBroadcast();

            try {
                boolean triggerConsumed = false;
                if (event == 4 &&
                        mInvitationReceivedListener != null &&
                        mInvitationReceivedListener.size() > 0 &&
                        invitationObj != null) {

                    // cnt reaches at most 1, and only when some listener is non-null. A set
                    // holding only null marks nothing consumed, so the no-op runnable is still
                    // posted and a notification follows.
                    int cnt = 0;
                    for (OnInvitationReceivedListener eachcallback : mInvitationReceivedListener) {
                        if (eachcallback != null && invitationObj != null) {
                            cnt++;
                            break;
                        }
                    }

                    if (cnt > 0) {
                        triggerConsumed = true;
                    }

                    Runnable uiupdateThread = new Runnable() {
                        @Override
                        public void run() {
                            for (OnInvitationReceivedListener eachcallback : mInvitationReceivedListener) {
                                if (eachcallback != null && invitationObj != null) {
                                    eachcallback.onInvitationReceived(invitationObj);
                                }
                            }
                        }
                    };

                    updateUI(uiupdateThread);
                }

                // Fallback when no non-null listener took the invitation: save it, then build the
                // custom notification.
                if (!triggerConsumed) {

                    SharedPreferences prefs = mContext.getApplicationContext().getSharedPreferences("VGMS", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = prefs.edit();

                    // commit runs even when nothing was put, for example when toString is empty.
                    if (invitationObj != null && invitationObj.toString() != null && !invitationObj.toString().equals("")) {
                        edit.putString("invitation", invitationObj.toString());
                    }

                    edit.commit();

                    // A null invitation throws here. The inner catch prints it and no notification
                    // is shown, but the commit above has already run.
                    final String message = invitationObj.getGame().getDisplayName();
                    final String inviterName = invitationObj.getInviter().getDisplayName();

                    String contentText = inviterName + " " + TextConstants.M_Notifications_INVITED_YOU + " " + message;
                    // Custom layout used as the expanded view. The collapsed view shows only
                    // contentText as the title.
                    final RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.ng_view_rtm_notification);

                    NotificationCompat.Builder builderCompact;
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String CHANNEL_ID = "notif_channel_07";
                        builderCompact = new NotificationCompat.Builder(mContext, CHANNEL_ID);
                    } else
                        builderCompact = new NotificationCompat.Builder(mContext);
                    builderCompact.setAutoCancel(true);
                    final Notification foregroundNote = builderCompact
                            .setContentTitle(contentText)
                            .setSmallIcon(android.R.drawable.ic_dialog_info)
                            .setAutoCancel(true)
                            .setColor(Color.BLACK)
                            .build();
                    // bigContentView is set after build(), so only the expanded form uses
                    // remoteViews.
                    foregroundNote.bigContentView = remoteViews;
                    foregroundNote.flags |= Notification.FLAG_AUTO_CANCEL;

                    remoteViews.setTextViewText(R.id.invitername, inviterName);
                    remoteViews.setTextViewText(R.id.body, " " + TextConstants.M_Notifications_INVITED_YOU + " " + message);

                    remoteViews.setTextViewText(R.id.n_vg_notif_accept, TextConstants.M_Notifications_ACCEPT);
                    remoteViews.setTextViewText(R.id.n_vg_notif_decline, TextConstants.M_Notifications_DECLINED);

                    {
                        Intent openintent = new Intent("m_open_game");
                        // Request code 0 with FLAG_UPDATE_CURRENT means each new invitation
                        // updates the one pending intent for this action. Older
                        // notifications' buttons then fire the new one.
                        PendingIntent pendingIntentopen = PendingIntent.getBroadcast(mContext,
                                0, openintent,
                                PendingIntent.FLAG_UPDATE_CURRENT);

                        // Accept sends "m_open_game", which the receiver registered at the start
                        // of this method handles.
                        remoteViews.setOnClickPendingIntent(R.id.notif_accept, pendingIntentopen);

                    }

                    {
                        Intent cancelintent = new Intent("close_notification");
                        PendingIntent pendingIntentCancel = PendingIntent.getBroadcast(mContext,
                                0, cancelintent,
                                PendingIntent.FLAG_UPDATE_CURRENT);

                        // Decline sends "close_notification", which removes the saved invitation
                        // and cancels all notifications.
                        remoteViews.setOnClickPendingIntent(R.id.notif_decline, pendingIntentCancel);
                    }


                    // Assigned before posting so the receiver's cancelAll has a manager when a
                    // button is pressed.
                    manager = (NotificationManager) mContext.getApplicationContext()
                            .getSystemService(Context.NOTIFICATION_SERVICE);

                    Runnable notificationCallback = new Runnable() {
                        @Override
                        public void run() {

                            remoteViews.setImageViewResource(R.id.user_image, android.R.drawable.ic_dialog_info);
                            // Current millis cast to int give a fresh id, so invitation
                            // notifications stack instead of replacing each other. The receiver's
                            // cancelAll clears them together.
                            int noti = (int) System.currentTimeMillis();
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                String CHANNEL_ID = "notif_channel_07";
                                CharSequence name = "Notification";
                                String Description = "Hello";
                                int importance = NotificationManager.IMPORTANCE_HIGH;
                                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                                mChannel.setDescription(Description);
                                mChannel.setLightColor(Color.CYAN);
                                mChannel.canShowBadge();
                                mChannel.setShowBadge(true);
                                // The channel is created inside the runnable, right before notify,
                                // so it exists by the time the notification is posted even though
                                // the builder named it earlier.
                                manager.createNotificationChannel(mChannel);
                                manager.notify(noti, foregroundNote);
                            } else
                                manager.notify(noti, foregroundNote);
                        }
                    };

                    // Posting and channel setup run on the application's main looper, whatever
                    // thread delivered the message.
                    new Handler(mContext.getApplicationContext().getMainLooper())
                            .post(notificationCallback);
                }
            } catch (Exception e) {
                // Any failure while building or posting, including a null invitation, is printed
                // here, and the method returns without a notification.
                try {
                    e.printStackTrace();
                } catch (Exception exc) {
                    exc.printStackTrace();
                }

            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
