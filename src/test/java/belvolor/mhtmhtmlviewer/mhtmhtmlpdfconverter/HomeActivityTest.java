/*
 * Drives HomeActivity under Robolectric and judges it only by what it shows and starts: the
 * dialogs it opens, the intents it fires and the views it lays out. The tests cover the first-run
 * privacy dialog, the storage-permission gate in front of the tiles, the interstitial shown on
 * every second opening, the banner that is dropped offline, and the exit dialog. Robolectric gives
 * each test a fresh Application, so preferences, permissions and network state set in one test
 * never reach another. Within a test they persist, so a second home() call sees what the first one
 * left behind.
 */
package belvolor.mhtmhtmlviewer.mhtmhtmlpdfconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The Home screen, its dialogs, its navigation, its ads. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Assigned in setUp before every test; goOffline and the preference checks all go through this
     * instance.
     */
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs a new HomeActivity through create, start, resume and visible, so its dialogs and views
     * already exist. Each call gives a separate instance.
     */
    HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Gives the active network an empty capability set, with no transport, so code that reads the
     * active network's capabilities finds the device offline for the rest of this test.
     */
    static void goOffline(Application app) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        NetworkCapabilities none = ShadowNetworkCapabilities.newInstance();
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), none);
    }

    @Test
    public void privacyPolicyAcceptedOnce() {
        // No preference is stored yet, so isFirstRun reads its default of true and setup shows the
        // privacy dialog.
        HomeActivity home = home();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.privacytextlink).performClick();
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https", link.getData().getScheme());

        dialog.findViewById(R.id.accept_buttonID).performClick();
        assertFalse(dialog.isShowing());
        // The default passed here is true, so this read returns false only if accepting stored
        // false under isFirstRun.
        assertFalse(app.getSharedPreferences("privacypolicy", 0).getBoolean("isFirstRun", true));

        // A second instance is built after acceptance; because no new dialog appears, the latest
        // dialog must still be the same object.
        home();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void privacyPolicyDeclineFinishes() {
        HomeActivity home = home();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.decline_buttonID).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void tilesAskForStorageFirst() {
        HomeActivity home = home();
        // Robolectric grants no storage permission by default, so the tile has to ask for it
        // first.
        home.viewButton.performClick();
        assertEquals(home.viewRequestCode, shadowOf(home).getLastRequestedPermission().requestCode);
        // Robolectric records requestPermissions as a started activity with this action, which is
        // why it comes before any screen.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        assertNull(shadowOf(home).getNextStartedActivity());

        // The permissions array is empty, so only the request code and grantResults reach Home. A
        // denial must start nothing.
        home.onRequestPermissionsResult(home.viewRequestCode, new String[0], new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(home).getNextStartedActivity());

        // Only a grant with the same viewRequestCode leads on to FilesActivity with the "view"
        // status.
        home.onRequestPermissionsResult(home.viewRequestCode, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        Intent files = shadowOf(home).getNextStartedActivity();
        assertEquals(FilesActivity.class.getName(), files.getComponent().getClassName());
        assertEquals("view", files.getStringExtra("status"));
    }

    @Test
    public void everySecondOpeningShowsTheInterstitial() {
        // Both permissions are granted up front, so every tile goes straight to its screen without
        // a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the Application loaded the ad at start; counting its shows tells the ad path
        final int[] shows = {0};
        assertTrue(InterstitialAdLoader.interstitialAd.isLoaded());
        // Replaces the shared static ad with one that counts its shows. super.show() still runs,
        // so the stub's close-and-notify path behaves as before.
        InterstitialAdLoader.interstitialAd = new InterstitialAd(app) {
            @Override
            public void show() {
                shows[0]++;
                super.show();
            }
        };
        // The stub's loadAd loads only when an ad unit id is set, so the id comes first. The cast
        // on the next line expects the test Application to be an InterstitialAdLoader.
        InterstitialAdLoader.interstitialAd.setAdUnitId(app.getString(R.string.interstitial_ad_id));
        ((InterstitialAdLoader) app).loadInterstitialAd();
        HomeActivity home = home();

        // These three arrays run in parallel. The create tile carries no status extra, so its
        // expected value is null.
        View[] tiles = {home.createButton, home.viewButton, home.savedButton, home.bookmarksButton};
        Class<?>[] screens = {CreateActivity.class, FilesActivity.class, FilesActivity.class, FilesActivity.class};
        String[] statuses = {null, "view", "saved", "bookmarks"};
        for (int i = 0; i < tiles.length; i++) {
            tiles[i].performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(statuses[i], next.getStringExtra("status"));
            // With (i + 1) / 2, the four openings give 0, 1, 1, 2 shows, so the ad appears on the
            // second and fourth opening only.
            assertEquals((i + 1) / 2, shows[0]);
            // a shown ad is used up: the Application loads a fresh one when it closes
            assertTrue(InterstitialAdLoader.interstitialAd.isLoaded());
        }
    }

    @Test
    public void bannerOnlineAndHiddenOffline() {
        HomeActivity online = home();
        // While online, the banner is the first child of adContainer.
        assertTrue(online.adContainer.getChildAt(0) instanceof AdView);

        // Every activity built after this call sees no network, including the FilesActivity below.
        goOffline(app);
        HomeActivity offline = home();
        assertEquals(View.GONE, offline.adContainer.getVisibility());
        FilesActivity files = Robolectric.buildActivity(FilesActivity.class, new Intent().putExtra("status", "saved")).setup().get();
        assertEquals(View.GONE, files.adContainer.getVisibility());
        // With the banner gone, the list's bottom is expected to be constrained to the parent
        // layout rather than to the ad container.
        assertEquals(R.id.filesparent_layoutID, ((ConstraintLayout.LayoutParams) files.recyclerView.getLayoutParams()).bottomToBottom);
    }

    @Test
    public void backAsksBeforeLeaving() {
        // Storing acceptance before Home starts keeps the privacy dialog away, so the latest
        // dialog is the exit dialog. commit writes synchronously, before the activity reads the
        // value.
        app.getSharedPreferences("privacypolicy", 0).edit().putBoolean("isFirstRun", false).commit();
        HomeActivity home = home();
        home.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // "No" must close the dialog and leave the activity running, so the same instance can be
        // backed out of again.
        dialog.findViewById(R.id.no_buttonID).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        // Feedback is expected to start a mailto intent; whether the activity finishes is not
        // checked here.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.feedback_buttonID).performClick();
        assertEquals("mailto", shadowOf(home).getNextStartedActivity().getData().getScheme());

        home.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.yesbuttonID).performClick();
        assertTrue(home.isFinishing());
    }
}
