/*
 * Click listener that opens a fixed web address by starting an ACTION_VIEW intent from the home
 * activity, so the system chooses which app shows the page.
 */
package app.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import belvolor.mhtmhtmlviewer.mhtmhtmlpdfconverter.HomeActivity;

public class OpenBlogListener implements View.OnClickListener{

    public final HomeActivity activity;

    public OpenBlogListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent blogIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy-policy.example/"));
        this.activity.startActivity(blogIntent);
    }
}
