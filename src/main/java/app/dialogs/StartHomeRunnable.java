/*
 * Does the same handoff for a HomeLauncher owner: it starts HomeActivity from the owner's
 * activity, then finishes that activity to drop it from the back stack.
 */
package app.dialogs;

import android.content.Intent;

import belvolor.mhtmhtmlviewer.mhtmhtmlpdfconverter.HomeActivity;
import belvolor.mhtmhtmlviewer.mhtmhtmlpdfconverter.MainActivity;

public class StartHomeRunnable implements Runnable{

    public final MainActivity.HomeLauncher owner;

    public StartHomeRunnable(MainActivity.HomeLauncher owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.startActivity(new Intent(owner.activity, HomeActivity.class));
        owner.activity.finish();
    }
}
