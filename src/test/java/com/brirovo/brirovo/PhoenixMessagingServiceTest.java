/*
 * Checks that the messaging service pushes one presence entry to tokens/users on create and on
 * each callback, in that order. The user id in each entry is read from preferences at the time it
 * is pushed. Entries come back in push-key order, which is their write order.
 */
package com.brirovo.brirovo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoenixMessagingServiceTest {

    @Before
    public void setUp() {
        ChatActivityTest.emptyTheDatabase();
    }

    @Test
    public void eachCallbackPushesAnEntry() {
        PhoenixMessagingService service = Robolectric.buildService(PhoenixMessagingService.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        // USERID is set only after create, so the first entry shows guest and the two later
        // entries show u-42.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("USERID", "u-42").commit();
        service.onNewToken("new-token");
        shadowOf(Looper.getMainLooper()).idle();
        // The message carries no data; only its arrival is tested.
        service.onMessageReceived(new RemoteMessage());
        shadowOf(Looper.getMainLooper()).idle();

        List<MyToken> tokens = ChatActivityTest.read("tokens/users", MyToken.class);
        assertEquals(3, tokens.size());
        String[] reasons = {"process_notified", "refresh", "notified"};
        String[] users = {"guest", "u-42", "u-42"};
        for (int i = 0; i < 3; i++) {
            assertEquals(reasons[i], tokens.get(i).getrefresh());
            assertEquals(users[i], tokens.get(i).getuserid());
            // With no name or notification preference set, every entry is expected to have Guest
            // and true.
            assertEquals("Guest", tokens.get(i).getdisplayname());
            assertEquals("true", tokens.get(i).getnotification_on());
        }
    }
}
