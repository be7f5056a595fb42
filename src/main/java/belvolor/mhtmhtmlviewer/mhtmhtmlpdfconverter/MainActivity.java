/*
 * Splash screen that always opens the home screen through a runnable posted on the main looper, at
 * once or after splashDelay. Each launcher holds this activity for the runnable it is passed to.
 */
package belvolor.mhtmhtmlviewer.mhtmhtmlpdfconverter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import app.dialogs.StartHomeDelayedRunnable;
import app.dialogs.StartHomeRunnable;

/**
 * Splash screen: opens the home screen at once while the privacy policy is not yet accepted, so
 * its dialog shows, and after a short delay once it is.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Milliseconds to wait before the home screen when the policy is already accepted.
     */
    public int splashDelay = 1500;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Posting to the main looper lets onCreate finish and the layout show before the home
        // screen starts.
        Handler handler = new Handler(Looper.getMainLooper());
        // A missing key reads as true, so a fresh install takes the immediate path.
        if (getSharedPreferences("privacypolicy", MODE_PRIVATE).getBoolean("isFirstRun", true)) {
            handler.post(new StartHomeRunnable(new HomeLauncher(this)));
        } else {
            handler.postDelayed(new StartHomeDelayedRunnable(new DelayedHomeLauncher(this)), splashDelay);
        }
    }

    public static class HomeLauncher {

        public final MainActivity activity;

        public HomeLauncher(MainActivity activity) {
            this.activity = activity;
        }
    }

    public static class DelayedHomeLauncher {

        public final MainActivity activity;

        public DelayedHomeLauncher(MainActivity activity) {
            this.activity = activity;
        }
    }
}
