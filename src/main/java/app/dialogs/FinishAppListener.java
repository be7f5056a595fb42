/*
 * Ends the app on click: finishAffinity closes the home activity and the activities below it that
 * share its affinity.
 */
package app.dialogs;

import android.view.View;

import belvolor.mhtmhtmlviewer.mhtmhtmlpdfconverter.HomeActivity;

public class FinishAppListener implements View.OnClickListener{

    public final HomeActivity activity;

    public FinishAppListener(HomeActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finishAffinity();
    }
}
