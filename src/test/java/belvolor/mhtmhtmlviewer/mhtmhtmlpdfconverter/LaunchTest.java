/*
 * Starts MainActivity with the launcher intent from the manifest and checks that it hands off to
 * HomeActivity and finishes itself. With no stored preference, the hand-off happens as soon as the
 * main looper drains its pending work. Once the policy is accepted, the hand-off waits until
 * splashDelay milliseconds of looper time have passed.
 */
package belvolor.mhtmhtmlviewer.mhtmhtmlpdfconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The app's start, and the README's start command: the manifest's launcher opens Home. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensHome() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity splash = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // idle runs only the tasks that are already due; it does not advance the clock.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The forwarded intent is used to build Home, to check that the target actually starts.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        System.out.println("Started " + launch.getComponent().getShortClassName() + ", which opened " + home.getLocalClassName());
    }

    @Test
    public void acceptedPolicyWaitsForTheSplash() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("privacypolicy", 0).edit().putBoolean("isFirstRun", false).commit();
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling without advancing time starts nothing, because the hand-off is still scheduled
        // for later.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Advancing the clock by exactly splashDelay runs the delayed hand-off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(splash.splashDelay));
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
