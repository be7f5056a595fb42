/*
 * Opens HomeActivity from the activity held by its delayed launcher owner, then finishes that
 * activity so pressing Back does not return to it.
 */
package app.dialogs;

import android.content.Intent;

import belvolor.mhtmhtmlviewer.mhtmhtmlpdfconverter.HomeActivity;
import belvolor.mhtmhtmlviewer.mhtmhtmlpdfconverter.MainActivity;

public class StartHomeDelayedRunnable implements Runnable {

    public final MainActivity.DelayedHomeLauncher owner;

    public StartHomeDelayedRunnable(MainActivity.DelayedHomeLauncher owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.startActivity(new Intent(owner.activity, HomeActivity.class));
        owner.activity.finish();
    }
}
