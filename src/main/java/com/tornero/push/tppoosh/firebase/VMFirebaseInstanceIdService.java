/*
 * Relays Firebase instance ID events to each registered push adapter, tagging every call with the
 * provider label "Firebase". On service creation it initialises the shared adapter helper from the
 * application context and notifies each adapter that the token service started. On token refresh
 * it reads the current token and passes it to each adapter. Both paths walk the same static list
 * of adapter class names and skip entries for which no instance is returned.
 */
package com.tornero.push.tppoosh.firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.tornero.push.tppoosh.adapters.PCustomAdapter;
import com.tornero.push.tppoosh.adapters.PooshAdapterHelper;

public class VMFirebaseInstanceIdService extends FirebaseInstanceIdService {

    /**
     * Provider label sent with every adapter callback, so adapters can tell which push service
     * raised the event.
     */
    private final String SERVICE_PROVIDER="Firebase";
    private static final String TAG="VMFirebaseIIDService";

    @Override
    public void onCreate(){
        super.onCreate();
        try {
            // Android runs onCreate before onTokenRefresh, so the helper is initialised here and
            // the refresh handler reads the class-name list without calling init again.
            PooshAdapterHelper.init(getApplicationContext());
            Log.d(TAG,"fcmmmfireeeee vsdk onCreate: :::::::" +PooshAdapterHelper. mAdapterClassnames.size());

            for (int i = 0; i < PooshAdapterHelper.mAdapterClassnames.size(); i++) {
                Object obj = PooshAdapterHelper.getAdapterInstance(getApplicationContext(), PooshAdapterHelper.mAdapterClassnames.get(i));
                Log.d(TAG,"fcmmmfireeeee vsdk looop obhhhhhhhhh: :::::::"+  PooshAdapterHelper. mAdapterClassnames.size()+" :: " +obj);
                if (obj != null) {
                    ((PCustomAdapter) obj).onTokenServiceCreated(SERVICE_PROVIDER);
                }
            }
        }catch (Exception e){
            // One try covers the whole loop, so an exception from any adapter, or from casting an
            // object that is not a PCustomAdapter, ends the loop for the remaining adapters and is
            // only printed.
            e.printStackTrace();
        }
    }

  @Override
  public void onTokenRefresh(){
      try {
          // The token is read once and the same value is handed to every adapter in list order.
          String refreshedToken = FirebaseInstanceId.getInstance().getToken();
          Log.d(TAG, "fcmmmfireeeee vcdk Refreshed token: " + refreshedToken);
          for (int i = 0; i < PooshAdapterHelper.mAdapterClassnames.size(); i++) {
              // get the class name instance
              Object obj = PooshAdapterHelper.getAdapterInstance(getApplicationContext(), PooshAdapterHelper.mAdapterClassnames.get(i));
              if (obj != null) {
                  ((PCustomAdapter) obj).onTokenUpdate(SERVICE_PROVIDER, refreshedToken);
              }
          }
       }catch (Exception e){e.printStackTrace();}
    }
}
