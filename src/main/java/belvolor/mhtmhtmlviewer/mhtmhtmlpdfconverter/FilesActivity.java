/*
 * Lists files for one of three modes set by the "status" extra. "saved" walks the app-named folder
 * under the part of the external files path before "/Android". "view" walks that root and keeps
 * .html and .mht names. "bookmarks" turns stored path strings into files. onCreate shows a
 * non-cancelable loading dialog and fills the shared files list on a worker thread. It then
 * switches to the UI thread to dismiss the dialog, set the empty-state view and build the
 * FilesAdapter, which the search box and Back then call. A banner ad loads only when a cellular,
 * Wi-Fi or Ethernet network is active; otherwise its container is removed.
 */
package belvolor.mhtmhtmlviewer.mhtmhtmlpdfconverter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.FilesAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;

public class FilesActivity extends AppCompatActivity {
    public RecyclerView recyclerView;
    public FilesAdapter adapter;
    /**
     * Filled by the worker thread in onCreate, then handed to the adapter from the UI-thread
     * callback once the walk has ended.
     */
    public List<File> files;
    /**
     * Mode from the launching intent. A value other than "saved", "view" or "bookmarks" leaves the
     * list empty and changes neither empty-state view.
     */
    public String status;
    public AlertDialog loadingDialog;
    public ImageView emptyImage;
    public TextView emptyText;
    public ConstraintLayout parentLayout;
    /**
     * Private "bookmarks" preferences; the string set under the "bookmarks" key holds the paths
     * listed in bookmarks mode.
     */
    public SharedPreferences bookmarkPrefs;
    public FrameLayout adContainer;
    /**
     * Assigned only when a network was detected, so it stays null when the ad container is hidden.
     */
    public AdView adView;

    @Override
    public void onBackPressed() {
        // The adapter's handler runs first, then the default Back behaviour finishes the activity.
        adapter.handleBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_files);

        // Installs a VM policy built with no checks enabled, replacing whatever VM policy the
        // process had.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // The result is used without a null check, so the activity's theme must provide an action
        // bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Select File");
        bookmarkPrefs = getSharedPreferences("bookmarks", MODE_PRIVATE);

        emptyImage = findViewById(R.id.empty_imageviewID);
        emptyText = findViewById(R.id.empty_textviewID);

        parentLayout = findViewById(R.id.filesparent_layoutID);

        recyclerView = findViewById(R.id.files_recyclerviewID);
        files = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));


        //AdMob ad code
        adContainer = findViewById(R.id.filesadcontainerID);

        //checking network connection
        boolean isConnected;
        // From Android M the active network's capabilities are checked; before that, the older
        // NetworkInfo is used. A missing connectivity service counts as offline.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                // Only cellular, Wi-Fi and Ethernet transports count. A null capabilities object,
                // as when no network is active, means offline.
                isConnected = (networkCapabilities != null) && ((networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) || (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) || (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)));
            } else {
                try {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    isConnected = (activeNetworkInfo != null && activeNetworkInfo.isConnected());
                } catch (Exception e) {
                    e.printStackTrace();
                    isConnected = false;
                }
            }
        } else {
            isConnected=false;
        }
        if(isConnected){
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.banner_ad_id));
            adContainer.addView(adView);
            AdRequest request = new AdRequest.Builder().build();
            // adaptive banner sized to the screen width in dp
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            // Example: 1080 px wide at density 2.625 is 411.4, which the int cast truncates to 411
            // dp.
            int adWidth = (int) (outMetrics.widthPixels / outMetrics.density);
            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
            adView.setAdSize(adSize);
            adView.loadAd(request);
        }else{
            //hiding ads container to remove its space from user screen
            ConstraintSet set = new ConstraintSet();
            set.clone(parentLayout);
            // The constraint set is cloned from the layout first, so its other constraints are
            // kept. The list's bottom is then pinned to the parent's bottom so it fills the space
            // the gone ad container leaves.
            set.connect(R.id.files_recyclerviewID,ConstraintSet.BOTTOM,R.id.filesparent_layoutID,ConstraintSet.BOTTOM,0);
            set.applyTo(parentLayout);
            adContainer.setVisibility(View.GONE);
        }

        // Read once before the worker starts; both the worker and the UI callback compare this
        // value against the three mode literals.
        status = getIntent().getStringExtra("status");

        AlertDialog.Builder loadingDialogBuilder = new AlertDialog.Builder(FilesActivity.this);
        loadingDialogBuilder.setView(getLayoutInflater().inflate(R.layout.loading_layout, null));
        loadingDialog = loadingDialogBuilder.create();
        // Since it can't be cancelled, the dialog stays up until the UI callback dismisses it
        // after the scan, or until onDestroy does.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        // The disk walk runs off the main thread. The list and empty-state views are touched only
        // after it finishes, through runOnUiThread.
        new Thread(new Runnable() {
            @Override public void run() {
                if (status.equals("saved")) {
                    try {
                        String path = null;
                        File f = getExternalFilesDir(null);
                        if (f != null) {
                            path = f.getPath();
                            // Example: "/storage/emulated/0/Android/data/x/files" becomes
                            // "/storage/emulated/0", then "/<app name>/" is added. A null external
                            // dir leaves path null, so new File throws. A path with no "/Android"
                            // makes substring throw. Either failure ends in the catch below with
                            // an empty list.
                            path = path.substring(0, path.indexOf("/Android"));
                            path = path + "/" + getString(R.string.app_name) + "/";
                        }
                        // Breadth-first walk using a queue. listFiles returns null for an
                        // unreadable or missing folder: for the app folder itself requireNonNull
                        // then ends the scan with an empty list, and a subfolder is skipped.
                        Queue<File> fileTree = new LinkedList<>(Arrays.asList(Objects.requireNonNull(new File(path).getAbsoluteFile().listFiles())));

                        // Each regular file found is kept, whatever its extension; folders are
                        // only expanded into the queue.
                        while (!fileTree.isEmpty()) {
                            File fi = fileTree.remove();
                            if (fi.isDirectory()) {
                                File[] children = fi.listFiles();
                                if (children != null) fileTree.addAll(Arrays.asList(children));
                            } else {
                                files.add(fi);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception stops the walk but keeps the files already added, so a
                        // partial list can still be shown.
                        e.printStackTrace();
                    }
                } else if (status.equals("view")) {
                    try {
                        String path = null;
                        File f = getExternalFilesDir(null);
                        if (f != null) {
                            path = f.getPath();
                            // Unlike the saved mode, no app folder is appended, so the walk covers
                            // everything readable under the root.
                            path = path.substring(0, path.indexOf("/Android"));
                        }
                        Queue<File> fileTree = new LinkedList<>(Arrays.asList(Objects.requireNonNull(new File(path).getAbsoluteFile().listFiles())));
                        while (!fileTree.isEmpty()) {
                            File fi = fileTree.remove();
                            if (status.equals("view")) {
                                if (fi.isDirectory()) {
                                    // A folder that can't be listed is skipped and the walk
                                    // goes on.
                                    File[] children = fi.listFiles();
                                    if (children != null) fileTree.addAll(Arrays.asList(children));
                                } else if (fi.getName().endsWith(".html") || fi.getName().endsWith(".mht")) {
                                    files.add(fi);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if(status.equals("bookmarks")){
                    // Each string is wrapped as a File as stored; nothing here checks that the
                    // file still exists.
                    Set<String> set = bookmarkPrefs.getStringSet("bookmarks", null);
                    if(set!=null){
                        for (String s : set) {
                            files.add(new File(s));
                        }
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        // Empty-state text is set only when nothing was found. The adapter is
                        // created either way, so filtering and Back find an adapter after the
                        // scan.
                        if (files.isEmpty()) {
                            if (status.equals("view")) {
                                emptyImage.setImageResource(R.drawable.ic_baseline_file_copy);
                                emptyText.setText("No mht/html files exists");
                            } else if (status.equals("saved")) {
                                emptyImage.setImageResource(R.drawable.ic_baseline_file_copy);
                                emptyText.setText("No saved files exist");
                            } else if(status.equals("bookmarks")) {
                                emptyImage.setImageResource(R.drawable.ic_baseline_bookmarks);
                                emptyText.setText("No bookmarks ");
                            }
                        }

                        adapter = new FilesAdapter(FilesActivity.this, files, status);
                        recyclerView.setAdapter(adapter);
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // A scan still running when the screen goes, e.g. on rotation, must not leave its dialog
        // on a window that is gone; the scan's own dismiss then does nothing.
        loadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up leaves as Back does: the adapter's back handler first, then the screen closes.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        // Each text change goes to the adapter's filter, so the list narrows as the user types;
        // submit is consumed and does nothing more.
        SearchView searchView = (SearchView) menu.findItem(R.id.search_buttonID).getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

}
