/*
 * Checks that MainActivity in the store build never shows a dialog and leaves the interruption
 * filter at ALL across pause and resume, even with notification-policy access granted.
 */
package fun.dorbevel.degengrandprix;

import static android.app.NotificationManager.INTERRUPTION_FILTER_ALL;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Runs on the store build's package (pom.xml). */
@RunWith(RobolectricTestRunner.class)
public class StoreBuildTest {
    @Test
    public void neverAsksNorTouchesTheFilter() {
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        // The package name confirms the test is running on the store build, not the full one.
        assertEquals("fun.dorbevel.degengrandprix", game.get().getPackageName());
        NotificationManager nm = game.get().getSystemService(NotificationManager.class);
        // Access is granted only after setup, so the later resume is the first point where the
        // filter could be changed.
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        game.pause().resume();
        assertEquals(INTERRUPTION_FILTER_ALL, nm.getCurrentInterruptionFilter());
        game.pause();
        assertEquals(INTERRUPTION_FILTER_ALL, nm.getCurrentInterruptionFilter());
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }
}
