/*
 * Checks which screen each button starts, without running the started screen: the calling
 * activity's shadow records each started intent, and getNextStartedActivity returns and removes
 * the oldest one, or null when none is left. Home buttons are found by their visible text, bottom
 * bar items by view id.
 */
package com.brirovo.brirovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private static String started(Activity activity) {
        // Throws a NullPointerException if the activity started nothing.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void clickText(Activity activity, int text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, activity.getString(text),
                View.FIND_VIEWS_WITH_TEXT);
        // The text must match exactly one view in the window, so a label shared by two views fails
        // the test rather than clicking the wrong one.
        assertEquals(1, views.size());
        views.get(0).performClick();
    }

    private static <T extends Activity> T tap(Class<T> screen, int item) {
        T activity = Robolectric.setupActivity(screen);
        activity.findViewById(item).performClick();
        return activity;
    }

    @Test
    public void homeButtonsOpenTheServicePages() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        clickText(main, R.string.development);
        assertEquals(DevelopmentActivity.class.getName(), started(main));
        // Each started call consumes one recorded start, so three clicks on one activity can be
        // checked in turn.
        clickText(main, R.string.design);
        assertEquals(DesignActivity.class.getName(), started(main));
        clickText(main, R.string.mobile);
        assertEquals(MobileActivity.class.getName(), started(main));
    }

    @Test
    public void servicePagesGoBackHome() {
        // Each service page is opened fresh, so its single recorded start is the one from Back.
        for (Class<? extends Activity> page : new Class[]{DevelopmentActivity.class,
                DesignActivity.class, MobileActivity.class}) {
            Activity activity = Robolectric.setupActivity(page);
            clickText(activity, R.string.back);
            assertEquals(MainActivity.class.getName(), started(activity));
        }
    }

    @Test
    public void bottomBarOpensTheOtherScreensOnly() {
        assertEquals(ChatActivity.class.getName(), started(tap(MainActivity.class, R.id.navigation_chat)));
        assertEquals(ContactActivity.class.getName(), started(tap(MainActivity.class, R.id.navigation_contact)));
        assertEquals(MainActivity.class.getName(), started(tap(ChatActivity.class, R.id.navigation_home)));
        assertEquals(ContactActivity.class.getName(), started(tap(ChatActivity.class, R.id.navigation_contact)));
        assertEquals(MainActivity.class.getName(), started(tap(ContactActivity.class, R.id.navigation_home)));
        assertEquals(ChatActivity.class.getName(), started(tap(ContactActivity.class, R.id.navigation_chat)));
        // Tapping the current screen's own item must start nothing.
        assertNull(shadowOf(tap(MainActivity.class, R.id.navigation_home)).getNextStartedActivity());
        assertNull(shadowOf(tap(ChatActivity.class, R.id.navigation_chat)).getNextStartedActivity());
        assertNull(shadowOf(tap(ContactActivity.class, R.id.navigation_contact)).getNextStartedActivity());
    }
}
