/*
 * Runs a support chat screen for one client, backed by the Firebase Realtime Database. On first
 * launch it creates a random user id and keeps it in the default shared preferences. Each sent
 * message is written under two paths in one updateChildren call, and a value listener on the
 * per-user path rebuilds the list that MessageAdapter shows. Each resume and each send also
 * appends a presence entry under tokens/users, and a second listener scans those entries for the
 * newest admin one to show an online or last-seen label. Lifecycle callbacks set the static state
 * flag, and onDestroy detaches both listeners.
 */
package com.brirovo.brirovo;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ChatActivity extends AppCompatActivity {

    /**
     * Written as the username of every presence entry this screen creates, and joined with "_name"
     * to form the preference key for the display name.
     */
    public static final String USERNAME = "Client";
    /**
     * Presence entries whose userid equals this value are the only ones counted for the last-seen
     * label.
     */
    public static final String AdminName = "Admin";
    public static Context ApplicationContext;
    /**
     * Static and created lazily through FirebaseDB; onCreate and sendRegistrationToServer both
     * assign it only while it is still null.
     */
    public static FirebaseDatabase database;
    /**
     * Replaced in onCreate by the persisted id, which names this user's message path and is stored
     * in every presence entry.
     */
    public static String USERID = "";
    /**
     * Set to 1 by onStart and onResume and back to 0 by onPause and onStop.
     */
    public static int state = 0;
    public static boolean USER_NOTIFICATION_ON = true;
    private static final String LOG_TAG = "ChatActivity";
    private static String TOPIC = "Consulting and Informations";
    Intent intent;
    Snackbar snackbarNotification;
    DatabaseReference myRef_messages;
    DatabaseReference myRef_tokens;
    ListView listView;
    ArrayList<Message> _messages;
    ArrayList<MyToken> _tokens;
    MessageAdapter adapter;
    Vibrator vibrator;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor SharedPreferencesEditor;
    /**
     * Holds the newest admin presence entry found by the tokens listener, or the sentinel when no
     * admin entry has a later timestamp.
     */
    MyToken last_token = null;
    /**
     * Kept so that onDestroy can detach the same listener objects that onCreate attached.
     */
    ValueEventListener messagesListener;
    ValueEventListener tokensListener;
    // handle menu click on the menu item
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        // The chat item is this screen, so tapping it opens nothing.
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    // Each tap starts a new activity instance on top of this one.
                    intent = new Intent(ChatActivity.this, MainActivity.class);
                    startActivity(intent);
                    return true;
                case R.id.navigation_chat:
                    return false;
                case R.id.navigation_contact:
                    intent = new Intent(ChatActivity.this, ContactActivity.class);
                    startActivity(intent);
                    return true;
                default:
                    return false;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // --------------- initializing -----------------//
        super.onCreate(savedInstanceState);
        FirebaseApp.initializeApp(this); // need to be called in the first onCreate called activity
        ApplicationContext = getApplicationContext();
        setContentView(R.layout.activity_chat);
        // -------- initializing navigation view -------//
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // The chat item is selected before the listener is attached, so this call opens no other
        // screen.
        navView.setSelectedItemId(R.id.navigation_chat);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // --------------- initialize User Propreties
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        snackbarNotification = Snackbar.make(
                findViewById(R.id.coordinatorLayoutID), "",
                Snackbar.LENGTH_SHORT);
        snackbarNotification.setActionTextColor(Color.BLUE);
        // A missing USERID falls back to "guest", which marks a first launch; a new UUID is then
        // saved so later launches reuse the same id and message path.
        USERID = sharedPreferences.getString("USERID", "guest");
        if (USERID.equals("guest")) {
            USERID = UUID.randomUUID().toString();
            SharedPreferencesEditor = sharedPreferences.edit();
            SharedPreferencesEditor.putString("USERID", USERID);
            SharedPreferencesEditor.apply();
        }
        // --------------- connect to firebase ----------//
        // 1- get a database instance
        if (database == null) {
            database = FirebaseDB.getDatabaseInstanace();
        }
        // 2- initialize a button for sending our messages
        ImageButton sendButton = findViewById(R.id.button_chatbox_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // get timestamp for this message
                long time_stamp = System.currentTimeMillis();
                // get message from edit-text
                EditText chatBoxEditText = findViewById(R.id.edittext_chatbox);
                String text = chatBoxEditText.getText().toString();
                // An empty chat box sends nothing and writes no presence entry.
                if (text.isEmpty()) return;

                // get un unique ID inside messages node
                String key = myRef_messages.child("posts").push().getKey();
                // myRef_messages points at the messages reference, so the two keys below resolve
                // to messages/messages/<key> and messages/user-messages/<USERID>/<key>. The second
                // path is the one this screen listens to, so the new message reaches the list
                // through that listener and is not added here.
                Message message = new Message(text, String.valueOf(time_stamp), AdminName, USERID);
                Map<String, Object> postValues = message.toMap();
                Map<String, Object> childUpdates = new HashMap<>();
                // here you add the message in tow places
                // first add it in the global node messages (messages/key) for the admin
                //   + data : messageBody, messageType, timestamp
                childUpdates.put("/messages/" + key, postValues);
                // then add it in the specific user node (user-messages/USERID/key) for the client part
                //  + data:  messageBody, messageType, timestamp
                childUpdates.put("/user-messages/" + USERID + "/" + key, postValues);
                // Both paths go into a single multi-path update, so they change together or not at
                // all.
                myRef_messages.updateChildren(childUpdates);
                chatBoxEditText.setText(""); // clear the displayed text from the chat-box (edit text)

                FirebaseInstanceId.getInstance().getToken();
                // -- to be able to detect client still online
                sendRegistrationToServer("sent_message");
            }
        });

        // ------------------- message/ ListView ------------------- //

        _messages = new ArrayList<>();
        _tokens = new ArrayList<>();
        listView = findViewById(R.id.messages_list_view);
        // The listeners refill _messages in place and then call notifyDataSetChanged on this
        // adapter.
        adapter = new MessageAdapter(ApplicationContext, R.layout.item_message_layout, _messages);
        listView.setAdapter(adapter);
        // display on screen the snackbar that a text have been copied to the clipboard
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies the long-pressed message body to the clipboard and shows it in the
                // snackbar; returning true consumes the press, so no ordinary click is also
                // delivered.
                String message_clicked = _messages.get(position).getMessageBody();
                ClipboardManager clipBoard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("ClientSupportClipboard", message_clicked);
                clipBoard.setPrimaryClip(clipData);
                snackbarNotification.setText("'" + message_clicked + "' copié");
                snackbarNotification.show();
                Log.e("Firebase", "Long cliking on an item");
                return true;
            }
        });

        // attach a listener, called when we data change
        //   " here add the new message to the message list and notify that the list has changed "
        myRef_messages = database.getReference("messages");
        // Listens on messages/user-messages/<USERID>, the same path the send button writes, and
        // each change delivers the whole node.
        messagesListener = myRef_messages.child("user-messages").child(USERID).addValueEventListener(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // only refresh when this user's node has messages
                        if (dataSnapshot.getChildrenCount() > 0) {
                            // The list is rebuilt from the full snapshot instead of appended to,
                            // so each message appears once; an empty node leaves the previous list
                            // on screen because of the check above.
                            _messages.clear();
                            for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                                // A child with no value maps to null and is skipped.
                                Message message = childSnapshot.getValue(Message.class);
                                if (message != null) {
                                    _messages.add(message);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            // Selecting the position equal to the item count scrolls the list to
                            // its last row.
                            listView.setSelection(listView.getCount());
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        // Failed to read value
                        Log.e("Firebase", "Failed to read value(message).", error.toException());
                    }
                });

        // --------------------------------------------- //

        // attach a listener, called when the tokens data change
        //   " here reload the token list and show when the admin was last seen "
        myRef_tokens = database.getReference("tokens");
        // Every presence entry ever pushed sits under tokens/users, so each change delivers all of
        // them.
        tokensListener = myRef_tokens.child("users").addValueEventListener(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // only refresh when the node has tokens
                        if (dataSnapshot.getChildrenCount() > 0) {
                            _tokens.clear();
                            for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                                MyToken token = childSnapshot.getValue(MyToken.class);
                                if (token != null) {
                                    _tokens.add(token);
                                }
                            }

                            // *** seen last*** //
                            if (_tokens.size() > 0) {
                                // A sentinel with timestamp "0" means any admin entry with a
                                // positive timestamp replaces it. Its empty userid makes the admin
                                // check below fail when no admin entry exists.
                                last_token = new MyToken("", "0", "",
                                        "", "", "", "");
                                // Keeps the entry with the greatest timestamp among those whose
                                // userid is Admin. With entries at 100, 250 (admin) and 300
                                // (client), the result is the entry at 250, because the client
                                // entry passes the time check but fails the admin check.
                                for (MyToken token : _tokens) {
                                    if (Long.parseLong(token.gettimestamp()) > Long.parseLong(last_token.gettimestamp())) {
                                        if (token.getuserid() == null) continue;
                                        if (token.getuserid().equals(AdminName)) {
                                            last_token = token;
                                        }
                                    }
                                }
                                Log.e("Firebase", "last toekn: id= " + last_token.getuserid());
                                TextView seen_textview = findViewById(R.id.lastSeen);
                                // This holds only when some admin entry has replaced the sentinel,
                                // whose userid is empty.
                                if ((last_token.getuserid() != null) && (last_token.getuserid().equals(AdminName))) {
                                    Date seenDate = new Date(Long.parseLong(last_token.gettimestamp()));
                                    Date today = new Date(System.currentTimeMillis());
                                    String isSeen = " Offline";
                                    String seen_str = "";
                                    // show only if seen some where during that day
                                    if ((today.getDate() == seenDate.getDate()) && (today.getMonth() == seenDate.getMonth())) {
                                        // Online means the same hour and a minute no more than one
                                        // below the current minute. At 14:30, a sighting at 14:29
                                        // gives 29 <= 29, so Online; a sighting at 14:28 falls
                                        // through to the today-at label with 14:28.
                                        if ((today.getHours() == seenDate.getHours()) && ((today.getMinutes() - 1) <= seenDate.getMinutes())) {
                                            isSeen = " Online";
                                        } else
                                            isSeen = " vu aujourd'hui à " + String.format("%1$d:%2$02d", seenDate.getHours(), seenDate.getMinutes());
                                    }
                                    // check if seen today
                                    if ((today.getDate() != seenDate.getDate()) || (today.getMonth() != seenDate.getMonth())) {
                                        // add earlier date not this days
                                        seen_str = " vu: " +
                                                String.format("%1$02d/%2$02d %3$d:%4$02d", seenDate.getDate(), seenDate.getMonth() + 1, seenDate.getHours(), seenDate.getMinutes());
                                    } else {
                                        // For another day the label becomes " vu: " plus day/month
                                        // and time, adding 1 to the zero-based month: day 5, month
                                        // index 2, at 9:07 gives 05/03 9:07. On the same day the
                                        // label chosen above is used.
                                        seen_str = isSeen;
                                    }
                                    // put string on te view
                                    seen_textview.setText(last_token.getdisplayname() + seen_str);
                                } else {
                                    // Shown when no entry from the admin exists yet.
                                    seen_textview.setText("Admin Offline");
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        // Failed to read value
                        Log.e("Firebase", "Failed to read value(token).", error.toException());
                    }
                });

    }


    @Override
    protected void onStart() {
        super.onStart();
        state = 1;
    }

    @Override
    protected void onPause() {
        super.onPause();
        state = 0;
    }

    @Override
    protected void onStop() {
        super.onStop();
        state = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        state = 1;
        // Each resume appends a new presence entry tagged "reading messages" with the current
        // time.
        sendRegistrationToServer("reading messages");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches from the same paths the listeners were added on; without this the callbacks
        // keep firing and touch the views of this destroyed screen.
        myRef_messages.child("user-messages").child(USERID).removeEventListener(messagesListener);
        myRef_tokens.child("users").removeEventListener(tokensListener);
    }


    /**
     * Fetches the instance token asynchronously, then appends one presence entry under
     * tokens/users holding the current time, the user id, the Client username, the saved display
     * name, the refresh tag and the notification setting. Each call pushes a new key, so entries
     * build up instead of replacing one another.
     */
    private void sendRegistrationToServer(final String refresh) {

        Log.e(LOG_TAG, "Sendin Registration to Server");
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (database == null) {
            database = FirebaseDB.getDatabaseInstanace();
        }

        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                // A failed or empty token lookup writes nothing.
                if (!task.isSuccessful()) {
                    Log.e(LOG_TAG, "getInstanceId failed", task.getException());
                    return;
                }

                if (task.getResult() == null) {
                    Log.e(LOG_TAG, "error task results is null");
                    return;
                }

                // Get new Instance ID
                String token = task.getResult().getToken();
                Log.e(LOG_TAG, "Token:" + token);
                // get timestamp for this message
                long time_stamp = System.currentTimeMillis();
                // --- add token to the firebase database--- //
                DatabaseReference tokens = database.getReference("tokens");
                // set the message Id (stringId)
                String key = tokens.child("users").push().getKey();
                // The key resolves to Client_name, and Guest is used when no name is saved.
                String display_name = sharedPreferences.getString(ChatActivity.USERNAME + "_name", "Guest");
                // Stored as the string "true" or "false", and defaults to "true" when the
                // preference is unset.
                String notification_on = sharedPreferences.getBoolean("notifications_new_message", true) ? "true" : "false";
                MyToken m_token = new MyToken(token, String.valueOf(time_stamp), USERID,
                        ChatActivity.USERNAME, display_name, refresh, notification_on);
                // Create a new map for new devices (userid, username) and
                // insert the new user into nodes.
                if (m_token.token == null) m_token.token = "";
                if (m_token.time_stamp == null) m_token.time_stamp = "";
                if (m_token.userid == null) m_token.userid = "";
                if (m_token.refresh == null) m_token.refresh = "";
                if (m_token.username == null) m_token.username = "";
                if (m_token.displayname == null) m_token.displayname = "";
                if (m_token.notification_on == null) m_token.notification_on = "";
                Map<String, Object> postValues = m_token.toMap();
                Map<String, Object> childUpdates = new HashMap<>();
                // The path is relative to the tokens reference, so the entry lands at
                // tokens/users/<key>, the node that the tokens listener reads.
                childUpdates.put("users/" + key, postValues);
                tokens.updateChildren(childUpdates);
            }
        });

    }


}
