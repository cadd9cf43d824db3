/*
 * Checks the chat screen against the one shared database: each test starts with no messages or
 * tokens stored, opens ChatActivity, drives it through its views or writes entries as the admin
 * side would, then reads stored paths or views back. Helpers idle the main looper after each
 * action so queued UI work has run before the asserts. The database instance and
 * ChatActivity.USERID are static and outlive any one activity, so tests depend on setUp clearing
 * the two top nodes.
 */
package com.brirovo.brirovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Before
    public void setUp() {
        // PhoenixMessagingServiceTest calls the same helper, since leftover entries from an
        // earlier test would break counts such as the single presence entry expected on resume.
        emptyTheDatabase();
    }

    static void emptyTheDatabase() {
        // Both top nodes go in one write: a null value deletes the key, and listeners at or under
        // either node are told of the now empty data.
        Map<String, Object> nodes = new HashMap<>();
        nodes.put("messages", null);
        nodes.put("tokens", null);
        FirebaseDB.getDatabaseInstanace().getReference("/").updateChildren(nodes);
    }

    /** The entries stored under path, in key order, read as type. */
    static <T> List<T> read(String path, Class<T> type) {
        // The database calls a listener at once when it is attached, with the current data, so the
        // list is already filled when it is returned.
        List<T> values = new ArrayList<>();
        FirebaseDB.getDatabaseInstanace().getReference(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The listener is never removed, so without this guard each later write at, above
                // or under the path would append a second copy of all children to a list the test
                // still holds.
                if (!values.isEmpty()) return;
                // Children come out in key order; push keys are zero-padded times, so this is also
                // the order they were written.
                for (DataSnapshot child : snapshot.getChildren()) values.add(child.getValue(type));
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Empty when nothing is stored at the path, or when the path holds a plain value that has
        // no children.
        return values;
    }

    /** Writes as the admin side does: one value under a new key of path. */
    static void adminWrites(String path, Object value) {
        Map<String, Object> update = new HashMap<>();
        // value must be a Message or a MyToken, otherwise the cast throws ClassCastException. push
        // makes keys that increase even within one millisecond, so this entry sorts after every
        // earlier push.
        update.put(FirebaseDB.getDatabaseInstanace().getReference(path).push().getKey(),
                value instanceof Message ? ((Message) value).toMap() : ((MyToken) value).toMap());
        FirebaseDB.getDatabaseInstanace().getReference(path).updateChildren(update);
        // Lets whatever the activity posted in response run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ChatActivity open() {
        // setupActivity runs create, start and resume, so work done on resume, such as the
        // presence entry, has already been written.
        ChatActivity chat = Robolectric.setupActivity(ChatActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.edittext_chatbox)).setText(text);
        // Clicks the real button so the activity's own checks and writes run.
        chat.findViewById(R.id.button_chatbox_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String seen(ChatActivity chat) {
        return ((TextView) chat.findViewById(R.id.lastSeen)).getText().toString();
    }

    /**
     * name is what the last-seen label is expected to show; time is a timestamp in milliseconds,
     * stored as a string.
     */
    private static MyToken admin(String name, long time) {
        return new MyToken("t", String.valueOf(time), "Admin", "Admin", name, "reading messages", "true");
    }

    @Test
    public void userIdIsCreatedOnceAndKept() {
        open();
        String first = ChatActivity.USERID;
        // Throws unless the id parses as a UUID, which makes this line the format check.
        UUID.fromString(first);
        assertEquals(first, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("USERID", null));
        // A second open must reuse the stored id rather than make a new one.
        open();
        assertEquals(first, ChatActivity.USERID);
    }

    @Test
    public void sendWritesBothCopiesAndClearsTheBox() {
        ChatActivity chat = open();
        // An empty message must write nothing: the whole messages node stays without children.
        send(chat, "");
        assertTrue(read("messages", Object.class).isEmpty());

        send(chat, "Bonjour");
        List<Message> global = read("messages/messages", Message.class);
        // A sent message is expected twice, in the global list and in the sender's own list under
        // its id, with identical fields.
        List<Message> own = read("messages/user-messages/" + ChatActivity.USERID, Message.class);
        assertEquals(1, global.size());
        assertEquals(global.get(0).toMap(), own.get(0).toMap());
        assertEquals("Bonjour", own.get(0).getMessageBody());
        assertEquals("Admin", own.get(0).getMessageDestination());
        assertEquals(ChatActivity.USERID, own.get(0).getMessageSource());
        assertEquals("", ((EditText) chat.findViewById(R.id.edittext_chatbox)).getText().toString());
        List<MyToken> tokens = read("tokens/users", MyToken.class);
        // The newest entry, last by push order, records why it was pushed; the send must add one
        // tagged sent_message after the one written on resume.
        assertEquals("sent_message", tokens.get(tokens.size() - 1).getrefresh());
    }

    @Test
    public void conversationShowsOwnMessagesSentAndAdminMessagesReceivedInOrder() {
        ChatActivity chat = open();
        send(chat, "Question");
        Calendar time = Calendar.getInstance();
        // Fixing hour, minute and second makes the received time checkable exactly: 9, 5 and 7
        // must read 9:05:07, with the hour unpadded and the rest two digits.
        time.set(2026, Calendar.MARCH, 4, 9, 5, 7);
        // The answer goes only into the user's own list, between two of the user's sends, so it
        // must appear as the middle row.
        adminWrites("messages/user-messages/" + ChatActivity.USERID,
                new Message("Réponse", String.valueOf(time.getTimeInMillis()), ChatActivity.USERID, "Admin"));
        send(chat, "Merci");

        ListView list = chat.findViewById(R.id.messages_list_view);
        assertEquals(3, list.getAdapter().getCount());
        String[] bodies = {"Question", "Réponse", "Merci"};
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Row 1 is the admin answer; a received row shows only its received view, a sent row
            // only its sent view.
            boolean received = i == 1;
            assertEquals(received ? View.VISIBLE : View.GONE, row.findViewById(R.id.received_messagesview).getVisibility());
            assertEquals(received ? View.GONE : View.VISIBLE, row.findViewById(R.id.sent_messagesview).getVisibility());
            int body = received ? R.id.text_message_body_received : R.id.text_message_body_sent;
            assertEquals(bodies[i], ((TextView) row.findViewById(body)).getText().toString());
        }
        View answer = list.getAdapter().getView(1, null, list);
        assertEquals("9:05:07", ((TextView) answer.findViewById(R.id.text_message_time_received)).getText().toString());
    }

    @Test
    public void longPressCopiesTheMessage() {
        ChatActivity chat = open();
        send(chat, "Adresse: 3 rue Haute");
        ListView list = chat.findViewById(R.id.messages_list_view);
        // Calls the long-click listener directly with the view for row 0 instead of simulating a
        // touch.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Adresse: 3 rue Haute", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // snackbar_text is the material library's id for the text inside a snackbar.
        TextView snackbar = chat.snackbarNotification.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("'Adresse: 3 rue Haute' copié", snackbar.getText().toString());
    }

    @Test
    public void lastSeenShowsTheNewestAdminEntry() {
        ChatActivity chat = open();
        // With no admin entry stored, the label falls back to Admin Offline.
        assertEquals("Admin Offline", seen(chat));

        long now = System.currentTimeMillis();
        adminWrites("tokens/users", admin("Ancien", now - 60_000));
        adminWrites("tokens/users", admin("Support", now));
        // Written out of time order, so the newest is neither first nor last by key: the label
        // must follow the timestamp, not the push order.
        adminWrites("tokens/users", admin("Plus ancien", now - 120_000));
        assertEquals("Support Online", seen(chat));
    }

    @Test
    public void lastSeenTellsAnEarlierHourAndAnEarlierDay() {
        ChatActivity chat = open();
        Calendar time = Calendar.getInstance();
        // Shifts the hour by 12, wrapping at 24, and keeps today's date; at 14:30 the entry
        // becomes 02:05 today.
        time.set(Calendar.HOUR_OF_DAY, (time.get(Calendar.HOUR_OF_DAY) + 12) % 24);
        time.set(Calendar.MINUTE, 5);
        adminWrites("tokens/users", admin("Support", time.getTimeInMillis()));
        // Same day but not recent: the hour unpadded, the minutes two digits.
        assertEquals("Support vu aujourd'hui à " + time.get(Calendar.HOUR_OF_DAY) + ":05", seen(chat));

        // Clears the first entry so only the older one is left to choose.
        emptyTheDatabase();
        time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_MONTH, -3);
        time.set(Calendar.HOUR_OF_DAY, 8);
        time.set(Calendar.MINUTE, 9);
        adminWrites("tokens/users", admin("Support", time.getTimeInMillis()));
        // Three days back switches the label to the date form; on 7 March at 8:09 it reads Support
        // vu: 07/03 8:09, the month raised by 1 because Calendar counts months from 0.
        assertEquals(String.format("Support vu: %02d/%02d 8:09", time.get(Calendar.DAY_OF_MONTH),
                time.get(Calendar.MONTH) + 1), seen(chat));
    }

    @Test
    public void aClosedChatStopsListening() {
        // A controller keeps the same instance reachable after it is paused, stopped and
        // destroyed.
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ChatActivity closed = controller.get();
        controller.pause().stop().destroy();
        adminWrites("tokens/users", admin("Support", System.currentTimeMillis()));
        adminWrites("messages/user-messages/" + ChatActivity.USERID,
                new Message("Réponse", "1", ChatActivity.USERID, "Admin"));
        // Both writes would change the label and the list of a listening activity, so unchanged
        // views show it no longer receives database changes once destroyed.
        assertEquals("Admin Offline", seen(closed));
        assertEquals(0, ((ListView) closed.findViewById(R.id.messages_list_view)).getAdapter().getCount());
    }

    @Test
    public void resumePushesAPresenceEntryWithTheUsersSettings() {
        // commit writes at once, so the values are in place before the activity opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("Client_name", "Marie").putBoolean("notifications_new_message", false).commit();
        open();
        List<MyToken> tokens = read("tokens/users", MyToken.class);
        // Exactly one entry, because setUp emptied tokens and the open pushed a single one.
        assertEquals(1, tokens.size());
        MyToken entry = tokens.get(0);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), entry.gettoken());
        assertEquals(ChatActivity.USERID, entry.getuserid());
        assertEquals("Client", entry.getusername());
        // username holds the fixed role Client, while displayname carries the Client_name
        // preference.
        assertEquals("Marie", entry.getdisplayname());
        assertEquals("reading messages", entry.getrefresh());
        // The boolean preference is stored as the string false.
        assertEquals("false", entry.getnotification_on());
        // The timestamp must parse as milliseconds within a minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(entry.gettimestamp())) < 60_000);
    }
}
