/*
 * Keeps a registration record for this device in the Firebase Realtime Database. On service
 * creation, on each incoming message and on each new token, it fetches the current instance ID
 * token asynchronously. When the fetch succeeds, it writes a new MyToken entry under tokens/users,
 * and the refresh argument records which event caused the write. User id and display name come
 * from the default shared preferences, and the database handle is shared through
 * ChatActivity.database.
 */
package com.brirovo.brirovo;

import android.content.SharedPreferences;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class PhoenixMessagingService extends FirebaseMessagingService {
    private final String LOG_TAG = "Firebase FCM Service";
    /**
     * Every token record gets this value as its username; it is not read from preferences.
     */
    public static final String USERNAME = "Client" ;
    Vibrator vibrator;

    /**
     * The token passed in is not used, because sendRegistrationToServer fetches the current token
     * itself.
     */
    @Override
    public void onNewToken(final String s) {
        sendRegistrationToServer("refresh");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // The message content is never read; receiving a message only triggers another
        // registration write.
        sendRegistrationToServer("notified");

    }

    @Override
    public void onCreate() {
        super.onCreate();
        sendRegistrationToServer("process_notified");

    }

    private void sendRegistrationToServer(final String refresh)
    {
        Log.e(LOG_TAG,"Sendin Registration to Server");

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // If ChatActivity has not set the shared handle yet, it is created here so the write below
        // can still use it.
        if (ChatActivity.database==null) {
            ChatActivity.database = FirebaseDB.getDatabaseInstanace();
         }

         FirebaseInstanceId.getInstance().getInstanceId()
        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                // If the fetch fails or returns no result, the callback ends without writing
                // anything and without retrying.
                if (!task.isSuccessful()) {
                    Log.w(LOG_TAG, "getInstanceId failed", task.getException());
                    return;
                }
                if (task.getResult() == null) {
                    Log.e(LOG_TAG, "error task results is null");
                    return;
                }
                // Get new Instance ID token
                String token = task.getResult().getToken();
                Log.e(LOG_TAG, "Token received");

                long tsLong = System.currentTimeMillis();

                DatabaseReference myRef = ChatActivity.database.getReference("tokens");



                // push() makes a new unique key on every call. Each event therefore adds a new
                // record instead of replacing this device's earlier one.
                String key = myRef.child("users").push().getKey();

                 String notifications_on = "";
                // The preference counts as true when it has never been set.
                if (sharedPreferences.getBoolean("notifications_new_message", true))
                {  notifications_on ="true";  }
                else { notifications_on="false"; }

                // If the preferences are missing, the user id falls back to "guest" and the
                // display name to "Guest".
                MyToken myToken = new MyToken(token,""+tsLong,sharedPreferences.getString("USERID", "guest"),
                                                PhoenixMessagingService.USERNAME,
                                                sharedPreferences.getString("Client_name","Guest"),
                                                refresh,
                                                notifications_on);

                // Firebase rejects null values, so blank out any missing field
                if (myToken.gettoken()==null){myToken.token = ""; }
                if (myToken.gettimestamp()==null){myToken.time_stamp = ""; }
                if (myToken.getuserid()==null){myToken.userid = ""; }
                if (myToken.getrefresh()==null){myToken.refresh = ""; }
                if (myToken.getusername()==null){myToken.username = ""; }
                if (myToken.getdisplayname()==null){myToken.displayname = ""; }
                if (myToken.getnotification_on()==null){myToken.notification_on = ""; }

                Map<String, Object> myTokenValues = myToken.toMap();
                Map<String, Object> childUpdates = new HashMap<>();

                // The slash in the key makes updateChildren write the map at tokens/users/<key>
                // and leave sibling entries unchanged.
                childUpdates.put("users/" + key, myTokenValues);

                myRef.updateChildren(childUpdates);

            }
        });
    }

}
