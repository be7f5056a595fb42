/*
 * Robolectric tests of FilesActivity for each status ("view", "saved", "bookmarks") on files made
 * under the shared storage root. open starts the screen and waits for its background scan to set
 * the adapter; row forces a layout so view holders exist; action taps a row's actions button and
 * picks a list item. waitFor and storageRoot are static so CreateActivityTest reuses them.
 */
package belvolor.mhtmhtmlviewer.mhtmhtmlpdfconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;

import app.dialogs.FilesAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The Files screen as Home starts it, on files that the test makes. */
@RunWith(RobolectricTestRunner.class)
public class FilesActivityTest {

    Application app;
    /**
     * root is the shared storage root that "view" scans; saved is the app-named folder inside it
     * that "saved" lists.
     */
    File root, saved;

    /** Runs the main looper until the condition holds, while background work goes on. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about ten seconds, each letting background threads run and
        // then the main looper deliver what they posted; the assert fails if time runs out.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static File storageRoot(Application app) {
        // Requires a path containing "/Android", else substring gets -1 and throws.
        String path = app.getExternalFilesDir(null).getPath();
        // Cuts the external files path before "/Android": "X/Android/data/pkg/files" gives "X".
        return new File(path.substring(0, path.indexOf("/Android")));
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        root = storageRoot(app);
        saved = new File(root, app.getString(R.string.app_name));
    }

    File make(File folder, String name) throws IOException {
        // Creates missing folders; the assert fails if the file already exists, so each name is
        // made once per test.
        folder.mkdirs();
        File file = new File(folder, name);
        assertTrue(file.createNewFile());
        return file;
    }

    FilesActivity open(String status) throws InterruptedException {
        final FilesActivity activity = Robolectric.buildActivity(FilesActivity.class, new Intent(app, FilesActivity.class).putExtra("status", status)).setup().get();
        // The adapter is set only after the background scan, so the test polls for it.
        waitFor(() -> activity.adapter != null);
        return activity;
    }

    List<String> names(FilesAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (File file : adapter.files) {
            // nameOf gives the stored address for bookmark rows and the file name for the others.
            names.add(adapter.nameOf(file));
        }
        return names;
    }

    FilesAdapter.FileViewHolder row(FilesActivity activity, int position) {
        // RecyclerView creates no view holders until it is measured and laid out; 1000 by 2000
        // pixels gives room for every row these tests make.
        activity.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        activity.recyclerView.layout(0, 0, 1000, 2000);
        return (FilesAdapter.FileViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(position);
    }

    /** Opens the row's actions and picks one: 0 Rename, 1 Delete (bookmarks: 0 Delete). */
    AlertDialog action(FilesActivity activity, int position, int item) {
        row(activity, position).actionsButton.performClick();
        // Picks the item from the actions list that FileActions shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void viewListsHtmlAndMhtInFolders() throws Exception {
        make(root, "page.html");
        // A file two folders deep is still found, while the .txt file is left out.
        make(new File(root, "deep/er"), "old.mht");
        make(root, "notes.txt");
        FilesActivity activity = open("view");
        // Sets are compared because the scan order is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("page.html", "old.mht")), new HashSet<>(names(activity.adapter)));
        // The bound row shows what files holds at that position.
        assertEquals(activity.adapter.files.get(1).getName(), row(activity, 1).name.getText().toString());
    }

    @Test
    public void emptyListsSayWhy() throws Exception {
        assertEquals("No mht/html files exists", open("view").emptyText.getText().toString());
        assertEquals("No saved files exist", open("saved").emptyText.getText().toString());
        assertEquals("No bookmarks ", open("bookmarks").emptyText.getText().toString());
    }

    @Test
    public void leavingDuringTheScanClosesItsDialog() {
        ActivityController<FilesActivity> controller = Robolectric.buildActivity(FilesActivity.class, new Intent(app, FilesActivity.class).putExtra("status", "view")).create();
        FilesActivity activity = controller.get();
        assertTrue(activity.loadingDialog.isShowing());
        // the scan's own dismiss is still queued behind the main looper
        controller.destroy();
        assertFalse(activity.loadingDialog.isShowing());
    }

    @Test
    public void savedListsEverythingInTheAppFolder() throws Exception {
        make(saved, "a.pdf");
        // Every file type in the app folder and its subfolders is listed, but nothing from root
        // outside it.
        make(new File(saved, "sub"), "b.html");
        make(root, "c.html");
        FilesActivity activity = open("saved");
        assertEquals(new HashSet<>(Arrays.asList("a.pdf", "b.html")), new HashSet<>(names(activity.adapter)));
    }

    @Test
    public void searchFiltersByName() throws Exception {
        make(root, "Alpha.html");
        make(root, "beta.mht");
        final FilesActivity activity = open("view");
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.search_buttonID).getActionView();

        // Not submitted, so only the text-change path filters; "ALP" still matches "Alpha.html"
        // because both sides are lowercased.
        search.setQuery("ALP", false);
        // Filtering finishes through a posted publish, hence the wait.
        waitFor(() -> activity.adapter.files.size() == 1);
        assertEquals("Alpha.html", activity.adapter.files.get(0).getName());
        search.setQuery("zzz", false);
        waitFor(() -> activity.adapter.files.isEmpty());
        search.setQuery("", false);
        waitFor(() -> activity.adapter.files.size() == 2);
    }

    @Test
    public void tapOpensFileOrBookmark() throws Exception {
        // Registers the extension mapping that open() looks up, so the view intent gets a type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("html", "text/html");
        File page = make(root, "page.html");
        FilesActivity files = open("view");
        row(files, 0).itemView.performClick();
        Intent view = shadowOf(files).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(page), view.getData());
        assertEquals("text/html", view.getType());

        // commit() writes synchronously, so the stored set is in place before the screen reads it.
        app.getSharedPreferences("bookmarks", 0).edit().putStringSet("bookmarks", new HashSet<>(Arrays.asList("https://example.com/a"))).commit();
        FilesActivity bookmarks = open("bookmarks");
        row(bookmarks, 0).itemView.performClick();
        Intent create = shadowOf(bookmarks).getNextStartedActivity();
        assertEquals(CreateActivity.class.getName(), create.getComponent().getClassName());
        // The stored string is passed, with its double slash, not the folded File path.
        assertEquals("https://example.com/a", create.getStringExtra("url"));
    }

    @Test
    public void renameKeepsTheExtension() throws Exception {
        File page = make(root, "page.html");
        make(saved, "taken.html");
        FilesActivity activity = open("view");
        // The position is looked up by name since the scan order is not fixed.
        int position = names(activity.adapter).indexOf("page.html");
        AlertDialog dialog = action(activity, position, 0);
        EditText input = dialog.findViewById(R.id.rename_edittextID);
        // The field shows the name without its extension.
        assertEquals("page", input.getText().toString());

        input.setText("");
        dialog.findViewById(R.id.rename_buttonID).performClick();
        assertEquals("Input field can't be empty", ShadowToast.getTextOfLatestToast());
        input.setText("taken");
        dialog.findViewById(R.id.rename_buttonID).performClick();
        assertEquals("File with this name is already exist", ShadowToast.getTextOfLatestToast());
        assertTrue(page.exists());

        input.setText("renamed");
        dialog.findViewById(R.id.rename_buttonID).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(page.exists());
        // Only the base name changes; ".html" is kept.
        assertTrue(new File(root, "renamed.html").exists());
        assertEquals("renamed.html", activity.adapter.files.get(position).getName());
        // Two rows: page.html, now renamed, and taken.html, which "view" finds inside the app
        // folder under root.
        assertEquals(2, activity.adapter.files.size());
    }

    @Test
    public void deleteRemovesFromDiskAndList() throws Exception {
        make(saved, "a.html");
        make(saved, "b.html");
        FilesActivity activity = open("saved");
        File first = activity.adapter.files.get(0);
        // Item 1 is Delete for files.
        AlertDialog dialog = action(activity, 0, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(first.exists() || dialog.isShowing());
        assertEquals(1, activity.adapter.files.size());
        // While rows remain, no other screen is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        File last = activity.adapter.files.get(0);
        action(activity, 0, 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(last.exists());
        assertTrue(activity.adapter.files.isEmpty());
        // Deleting the last row starts the home screen and finishes this one.
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteOfAMissingFileIsRefused() throws Exception {
        File gone = make(saved, "gone.html");
        FilesActivity activity = open("saved");
        AlertDialog dialog = action(activity, 0, 1);
        // The file vanishes while the dialog is open, so the confirm meets a missing file.
        gone.delete();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("This file didn't exist.", ShadowToast.getTextOfLatestToast());
        // The refusal keeps both the dialog and the row.
        assertTrue(dialog.isShowing());
        assertEquals(1, activity.adapter.files.size());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void leavingBookmarksStoresWhatRemains() throws Exception {
        app.getSharedPreferences("bookmarks", 0).edit().putStringSet("bookmarks", new HashSet<>(Arrays.asList("https://a.example/", "https://b.example/"))).commit();
        FilesActivity activity = open("bookmarks");
        // Row 1's address is read before row 0 is deleted; it is the one that should remain.
        String kept = activity.adapter.nameOf(activity.adapter.files.get(1));
        // For bookmarks item 0 is Delete.
        action(activity, 0, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1, activity.adapter.files.size());

        // Up leaves the screen the same way back does, writing the remaining bookmarks.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(new HashSet<>(Arrays.asList(kept)), app.getSharedPreferences("bookmarks", 0).getStringSet("bookmarks", null));
        assertTrue(activity.isFinishing());
    }
}
