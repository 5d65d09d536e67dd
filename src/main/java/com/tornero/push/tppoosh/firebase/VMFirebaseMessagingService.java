/*
 * Receives Firebase data messages and passes each non-empty "msg" payload first to an optional
 * static listener and then to each registered push adapter. On creation it initialises the adapter
 * helper and tells each adapter that the messaging service started. Each adapter call has its own
 * try/catch, so a failing adapter is logged and the loop goes on to the rest. An outer catch logs
 * any other failure and ends handling of that event.
 */
package com.tornero.push.tppoosh.firebase;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tornero.push.tppoosh.adapters.PCustomAdapter;
import com.tornero.push.tppoosh.adapters.PooshAdapterHelper;
import com.tornero.push.tppoosh.utils.VTPServiceManager;

public class VMFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG="VMFirebaseMsgService";
/**
 * Same provider label as the instance ID service, so adapters see one name for both kinds of
 * Firebase event.
 */
private final String SERVICE_PROVIDER="Firebase";
    @Override
    public void onCreate(){
        super.onCreate();

        Log.d(TAG,"fcmmmfireeeee  onCreate:VMFirebaseMessagingService ");
        try {
            // onMessageReceived reads the adapter list without calling init, so it depends on this
            // call having run first, which Android guarantees for a service.
            PooshAdapterHelper.init(getApplicationContext());
            Log.d(TAG,"fcmmmfireeeee vsdk onCreate: ");
            for (int i = 0; i < PooshAdapterHelper.mAdapterClassnames.size(); i++) {
                // get the class name instance
                Object obj = PooshAdapterHelper.getAdapterInstance(getApplicationContext(), PooshAdapterHelper.mAdapterClassnames.get(i));
                // The instanceof check skips objects of other types rather than casting them and
                // failing.
                if (obj != null && (obj instanceof PCustomAdapter)) {
                    try {
                        ((PCustomAdapter) obj).onMessagingServiceCreated(SERVICE_PROVIDER);
                    } catch (Exception e) {
                        Log.e(TAG, "Adapter failed in onMessagingServiceCreated", e);
                    }
                }
            }
        }catch (Exception e){
            Log.e(TAG, "onCreate failed", e);
        }
    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        try {
            if (remoteMessage != null && remoteMessage.getData() != null){
                // Only the "msg" entry of the data map is forwarded; a message whose data map
                // lacks that key produces no callbacks.
                if (remoteMessage.getData().containsKey("msg")) {
                    Log.d(TAG, "fireeeeeeeee :::: Message data payload: " + remoteMessage.getData().get("msg"));
                    String msg = remoteMessage.getData().get("msg");
                    // A value of null or an empty string is dropped, so a payload of {"msg": ""}
                    // reaches neither the listener nor any adapter.
                    if(msg != null && !msg.equals("")) {

                        // The listener is called outside the per-adapter try, so if it throws, the
                        // outer catch ends handling and no adapter receives the message.
                        if (VTPServiceManager.msglistener != null) {
                                    VTPServiceManager.msglistener.onMessageReceived(SERVICE_PROVIDER,msg);
                        }
                        Log.d(TAG, "fcmmmfireeeee vsdk onCreate: ");
                        for (int i = 0; i < PooshAdapterHelper.mAdapterClassnames.size(); i++) {
                            // get the class name instance
                            Object obj = PooshAdapterHelper.getAdapterInstance(getApplicationContext(), PooshAdapterHelper.mAdapterClassnames.get(i));
                            if (obj != null && (obj instanceof PCustomAdapter)) {
                                try {
                                    ((PCustomAdapter) obj).onMessageReceived(SERVICE_PROVIDER, msg);
                                } catch (Exception e) {
                                    Log.e(TAG, "Adapter failed in onMessageReceived", e);
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            Log.e(TAG, "onMessageReceived failed", e);
        }
    }




}
