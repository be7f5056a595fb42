/*
 * Handles the privacy dialog's accept button: a click records in the private "privacypolicy"
 * preferences that the first run is over, then closes the dialog.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import belvolor.mhtmhtmlviewer.mhtmhtmlpdfconverter.HomeActivity;

public class AcceptPrivacyListener implements View.OnClickListener {

    public final AlertDialog dialog;
    public final HomeActivity activity;

    public AcceptPrivacyListener(HomeActivity activity, AlertDialog dialog) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SharedPreferences prefs = activity.getSharedPreferences("privacypolicy", Context.MODE_PRIVATE);
        // apply saves the change in the background, so the click is not blocked by the disk write.
        prefs.edit().putBoolean("isFirstRun", false).apply();
        dialog.dismiss();
    }
}
