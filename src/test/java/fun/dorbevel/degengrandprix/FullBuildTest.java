/*
 * Robolectric tests that drive MainActivity through setup, pause and resume against a shadowed
 * NotificationManager. They check when the activity shows its interruptions dialog and how it
 * switches the interruption filter. Each test sets notification-policy access and a starting
 * filter, runs lifecycle steps on the controller, then asserts the filter or the dialogs. JUnit
 * makes a new instance per test, so every test gets its own controller.
 */
package fun.dorbevel.degengrandprix;

import static android.app.NotificationManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.os.Looper;
import android.provider.Settings;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Runs on the full build's package, fun.dorbevel.degengrandprix.full (pom.xml). */
@RunWith(RobolectricTestRunner.class)
public class FullBuildTest {
    private final NotificationManager nm =
        RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    /**
     * buildActivity only creates the controller; the activity is created, started and resumed by
     * the later setup() call.
     */
    private final ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class);

    private void access(boolean granted) {
        shadowOf(nm).setNotificationPolicyAccessGranted(granted);
    }

    /**
     * Grants access before setting the starting filter, so a test that revoked access must call
     * this again to restore both.
     */
    private void filter(int f) {
        access(true);
        nm.setInterruptionFilter(f);
    }

    /**
     * The locale is set before setup so the dialog is built in that language. The main looper is
     * idled after the click so work the click posted, such as dismissal, runs before isShowing is
     * checked.
     */
    private void firstResumeAsks(Locale locale, String title, int button) {
        Locale.setDefault(locale);
        game.setup();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(d).getTitle());
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
    }

    @Test
    public void asksOnceInEnglishAndNotNowOnlyCloses() {
        firstResumeAsks(Locale.US, "Race without interruptions", AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(game.get()).getNextStartedActivity());
        game.pause().resume();
        // One shown dialog after a pause and second resume means the question is asked only on the
        // first resume.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void asksInPortugueseAndAllowOpensAccessSettings() {
        firstResumeAsks(new Locale("pt", "BR"), "Corrida sem interrupções", AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
            shadowOf(game.get()).getNextStartedActivity().getAction());
        game.pause().resume();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void mutesWhilePlayingAndRestoresOnPause() {
        filter(INTERRUPTION_FILTER_ALL);
        game.setup();
        // With ALL as the starting filter, resuming lowers it to PRIORITY, and pausing puts ALL
        // back.
        assertEquals(INTERRUPTION_FILTER_PRIORITY, nm.getCurrentInterruptionFilter());
        game.pause();
        assertEquals(INTERRUPTION_FILTER_ALL, nm.getCurrentInterruptionFilter());
    }

    @Test
    public void leavesAnyOtherFilterAlone() {
        filter(INTERRUPTION_FILTER_ALARMS);
        game.setup();
        assertEquals(INTERRUPTION_FILTER_ALARMS, nm.getCurrentInterruptionFilter());
        game.pause();
        assertEquals(INTERRUPTION_FILTER_ALARMS, nm.getCurrentInterruptionFilter());
    }

    @Test
    public void secondResumeKeepsTheSavedFilter() {
        filter(INTERRUPTION_FILTER_ALL);
        // setup already resumes once, so this is a second resume without a pause between; ALL
        // after the pause shows that the second resume did not overwrite the saved filter with
        // PRIORITY.
        game.setup().resume().pause();
        assertEquals(INTERRUPTION_FILTER_ALL, nm.getCurrentInterruptionFilter());
    }

    @Test
    public void filterThePlayerChangedIsLeftAloneOnPause() {
        filter(INTERRUPTION_FILTER_ALL);
        game.setup();
        nm.setInterruptionFilter(INTERRUPTION_FILTER_NONE);
        game.pause();
        assertEquals(INTERRUPTION_FILTER_NONE, nm.getCurrentInterruptionFilter());
    }

    @Test
    public void accessRevokedDuringTheGameThenBackMutesAgain() {
        filter(INTERRUPTION_FILTER_ALL);
        game.setup();
        // With access revoked, the pause cannot restore, so PRIORITY stays; regranting access and
        // resetting ALL lets the next resume mute again.
        access(false);
        game.pause();
        assertEquals(INTERRUPTION_FILTER_PRIORITY, nm.getCurrentInterruptionFilter());
        filter(INTERRUPTION_FILTER_ALL);
        game.resume();
        assertEquals(INTERRUPTION_FILTER_PRIORITY, nm.getCurrentInterruptionFilter());
    }
}
