/*
 * Robolectric tests of CreateActivity driven through its own views: create builds it with no
 * extras, go types an address and taps search, and save walks the download, choice and name
 * dialogs. HTML saves are fetched from an HttpServer on a free local port, so they finish on
 * another thread and are awaited with FilesActivityTest.waitFor; PDF saves finish before save
 * returns. Files land in saved, the app-named folder under the storage root, which some tests
 * replace with a plain file to force a write failure.
 */
package belvolor.mhtmhtmlviewer.mhtmhtmlpdfconverter;

import static belvolor.mhtmhtmlviewer.mhtmhtmlpdfconverter.FilesActivityTest.storageRoot;
import static belvolor.mhtmhtmlviewer.mhtmhtmlpdfconverter.FilesActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

/** The Create screen as Home starts it, run from its own buttons. */
@RunWith(RobolectricTestRunner.class)
public class CreateActivityTest {

    Application app;
    /**
     * The app-named folder under the storage root, where every saved file is expected.
     */
    File saved;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        saved = new File(storageRoot(app), app.getString(R.string.app_name));
    }

    CreateActivity create() {
        // setup() runs create, start and resume, so the views the tests click are in place.
        return Robolectric.buildActivity(CreateActivity.class, new Intent(app, CreateActivity.class)).setup().get();
    }

    /** Types the address and searches; the WebView shadow then loads pages as the real one calls back. */
    void go(CreateActivity activity, String address) {
        shadowOf(activity.webView).performSuccessfulPageLoadClientCallbacks();
        activity.input.setText(address);
        activity.search.performClick();
        // Runs the work the search posted to the main looper before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Download, then "Save as html file" (0) or "Save as pdf file" (1), then the name and Save. */
    AlertDialog save(CreateActivity activity, int choice, String name) {
        activity.download.performClick();
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        choices.findViewById(choice == 0 ? R.id.text_buttonID : R.id.web_buttonID).performClick();
        // After the choice the name dialog is the newest dialog, so it is fetched the same way.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.rename_edittextID)).setText(name);
        dialog.findViewById(R.id.rename_buttonID).performClick();
        return dialog;
    }

    @Test
    public void browse() {
        CreateActivity activity = create();
        go(activity, "");
        assertEquals("Input field can't be empty", ShadowToast.getTextOfLatestToast());

        go(activity, "example.com");
        assertEquals("https://example.com", activity.webView.getUrl());
        go(activity, "http://example.org/page");
        assertEquals("http://example.org/page", activity.webView.getUrl());
        // the shadow keeps no history of its own: these are the two pages loaded
        shadowOf(activity.webView).pushEntryToHistory("https://example.com");
        shadowOf(activity.webView).pushEntryToHistory("http://example.org/page");

        activity.back.performClick();
        assertEquals("https://example.com", activity.webView.getUrl());
        activity.forward.performClick();
        assertEquals("http://example.org/page", activity.webView.getUrl());
        activity.home.performClick();
        assertEquals("https://example.com", activity.webView.getUrl());
        activity.refresh.performClick();
        // Refresh reloads the current page once rather than loading a new address.
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());

        // The "url" extra, which FilesAdapter.open passes for a bookmark, is loaded as soon as the
        // screen starts.
        CreateActivity opened = Robolectric.buildActivity(CreateActivity.class, new Intent(app, CreateActivity.class).putExtra("url", "https://example.net/")).setup().get();
        assertEquals("https://example.net/", opened.webView.getUrl());
    }

    @Test
    public void offlineShowsTheSnackbar() {
        HomeActivityTest.goOffline(app);
        CreateActivity activity = create();
        go(activity, "example.com");
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("No internet connection", text.getText().toString());
        // No page load is started when offline, so the WebView still has no URL.
        assertNull(activity.webView.getUrl());
    }

    @Test
    public void bookmarkOnceAndStoreOnBack() {
        CreateActivity activity = create();
        activity.input.setText("https://example.com/");
        activity.bookmark.performClick();
        assertEquals("Added to bookmarks", ShadowToast.getTextOfLatestToast());
        // The button's icon switches to the filled bookmark drawable once the address is stored.
        assertEquals(R.drawable.ic_baseline_bookmark, shadowOf(activity.bookmark.getDrawable()).getCreatedFromResId());
        assertEquals(new HashSet<>(Arrays.asList("https://example.com/")), app.getSharedPreferences("bookmarks", 0).getStringSet("bookmarks", null));

        activity.bookmark.performClick();
        assertEquals("This webpage is already exists in your bookmarks", ShadowToast.getTextOfLatestToast());

        // The stored set is wiped; getting it back after onBackPressed shows the activity writes
        // its own copy of the bookmarks on leaving.
        app.getSharedPreferences("bookmarks", 0).edit().clear().commit();
        activity.onBackPressed();
        assertEquals(new HashSet<>(Arrays.asList("https://example.com/")), app.getSharedPreferences("bookmarks", 0).getStringSet("bookmarks", null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveAsHtml() throws Exception {
        final String page = "<html>\n<body>Hello\nworld</body>\n</html>\n";
        // Port 0 asks for any free port, read back below through getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent, so the client reads the page to its end.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            CreateActivity activity = create();
            go(activity, "http://127.0.0.1:" + server.getAddress().getPort() + "/page.html");
            // An empty name is refused before any download starts.
            AlertDialog dialog = save(activity, 0, "");
            assertEquals("Input field can't be empty", ShadowToast.getTextOfLatestToast());
            ((TextView) dialog.findViewById(R.id.rename_edittextID)).setText("page");
            dialog.findViewById(R.id.rename_buttonID).performClick();
            // The fetch runs off the main thread, so the toast is polled for instead of read at
            // once.
            waitFor(() -> "Downloaded Successfully".equals(ShadowToast.getTextOfLatestToast()));
            // The page is written byte for byte as served, newlines included, under the typed name
            // plus ".html".
            assertEquals(page, new String(Files.readAllBytes(new File(saved, "page.html").toPath()), StandardCharsets.UTF_8));

            // The same name again is refused because page.html now exists.
            save(activity, 0, "page");
            assertEquals("File with this name is already exist", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void htmlThatCannotBeFetchedOrWrittenFails() throws Exception {
        // a server with no pages: every fetch gets 404
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        try {
            CreateActivity activity = create();
            go(activity, "http://127.0.0.1:" + server.getAddress().getPort() + "/gone.html");
            save(activity, 0, "gone");
            waitFor(() -> "Download Failed".equals(ShadowToast.getTextOfLatestToast()));
            // After the failure neither the save dialog nor a partial file is left behind.
            assertFalse(activity.dialog.isShowing() || new File(saved, "gone.html").exists());

            // a plain file where the app's folder should be: nothing can be written in it
            assertTrue(saved.delete() && saved.createNewFile());
            // Clears the earlier "Download Failed", so the wait below can only pass on the new
            // one.
            ShadowToast.reset();
            server.createContext("/", exchange -> {
                // A length of 0 makes HttpServer use chunked encoding; closing at once sends an
                // empty body, so the fetch succeeds and only the write can fail.
                exchange.sendResponseHeaders(200, 0);
                exchange.close();
            });
            save(activity, 0, "page");
            waitFor(() -> "Download Failed".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(activity.dialog.isShowing());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void saveAsPdf() throws Exception {
        CreateActivity activity = create();
        go(activity, "example.com");
        save(activity, 1, "page");
        // No wait is needed: the PDF is written before the click returns.
        assertEquals("Downloaded Successfully", ShadowToast.getTextOfLatestToast());
        byte[] pdf = Files.readAllBytes(new File(saved, "page.pdf").toPath());
        // The file starts with the standard PDF header bytes.
        assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.US_ASCII));

        save(activity, 1, "page");
        assertEquals("File with this name is already exist", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pdfThatCannotBeWrittenFails() throws Exception {
        // a plain file where the app's folder should be: nothing can be written in it
        storageRoot(app).mkdirs();
        assertTrue(saved.createNewFile());
        CreateActivity activity = create();
        go(activity, "example.com");
        save(activity, 1, "page");
        assertEquals("Download Failed", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.dialog.isShowing());
    }

    /**
     * Replaces PrintManager.print for the test that names it: it only records the job name and
     * returns no job, so nothing is printed.
     */
    @Implements(PrintManager.class)
    public static class PrintManagerRecorder {
        static String jobName;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            jobName = printJobName;
            return null;
        }
    }

    @Test
    @Config(shadows = PrintManagerRecorder.class)
    public void printNamesTheJob() {
        CreateActivity activity = create();
        go(activity, "example.com");
        activity.print.performClick();
        // The job is named after the app with "Print" appended.
        assertEquals(app.getString(R.string.app_name) + "Print", PrintManagerRecorder.jobName);
    }
}
