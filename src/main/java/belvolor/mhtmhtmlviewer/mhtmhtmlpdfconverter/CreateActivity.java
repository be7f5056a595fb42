/*
 * Runs an in-app browser screen that loads web addresses, keeps bookmarks, and saves the shown
 * page either as HTML text fetched again from its address or as a PDF. onCreate wires every
 * button, and page loads pass through a WebViewClient that shows a loading dialog, copies the
 * address into the input box and refreshes the bookmark icon. Bookmarks live in an in-memory list
 * mirrored as a string set in shared preferences, written on each add and on back press. Saving
 * goes through a rename dialog that sets the shared fields fileName, file and dialog before the
 * HTML task or the PDF call starts, and those read them to write and to close the saving dialog.
 * After a successful save an interstitial ad is shown if one is loaded, otherwise a toast.
 */
package belvolor.mhtmhtmlviewer.mhtmhtmlpdfconverter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import c.c.b.b.a_2;
import c.f.b_2;

import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds view references and the state that the click handlers and DownloadPageTask share; all of
 * it is used on the main thread except the reader fields that doInBackground uses.
 */
public class CreateActivity extends AppCompatActivity {

    public EditText input;
    public ImageView search, download, back, forward, home, refresh, bookmark, print;
    public WebView webView;
    /**
     * Counts searches started while online; while it is 0, the next such search also stores its
     * address in curr_url for the home button.
     */
    public int searchbtnclickct = 0;
    /**
     * Preferences file whose "bookmarks" key holds the saved set; bookmarkstemp is the list form
     * used for lookups and adds while the screen is open.
     */
    public SharedPreferences bookmarkstempPref;
    /**
     * Filled from the stored set in onCreate, so its order follows the set's iteration order, not
     * the order of adding; a string set also keeps no duplicates.
     */
    public List<String> bookmarkstemp;

    /**
     * tempurl, tempStr, in, br and bu are scratch fields for DownloadPageTask: tempurl is set in
     * onPreExecute, the others in doInBackground, and tempStr ends up holding the whole page text.
     */
    public URL tempurl;
    public String tempStr, curr_url;
    public InputStream in;
    public BufferedReader br;
    public StringBuilder bu;

    /**
     * fileName, file and dialog are set by a save handler just before a save starts and read when
     * it ends; each new save overwrites them.
     */
    public String fileName;
    public File file;
    public AlertDialog dialog;

    public ConstraintLayout parentLayout;
    /**
     * The application object itself, cast in onCreate; used after an ad closes so a later save can
     * show another.
     */
    public InterstitialAdLoader adLoader;

    @Override
    public void onBackPressed() {

        // Writes the list back as a set before leaving, so bookmarks outlast the activity; apply()
        // writes in the background without blocking the back press.
        SharedPreferences.Editor Ed=bookmarkstempPref.edit();
        Set<String> set = new HashSet<>(bookmarkstemp);
        Ed.putStringSet("bookmarks", set);
        Ed.apply();

        super.onBackPressed();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar's up arrow calls the superclass back handling directly, so the write in
        // onBackPressed is skipped on that path; each bookmark is already stored when it is added.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }

        // After the arrow is handled, the call still falls through to the default handling and
        // returns its result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create);

        // The cast only works if the app's Application object is an InterstitialAdLoader;
        // otherwise it throws ClassCastException.
        adLoader = (InterstitialAdLoader) getApplicationContext();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Create");

        input = findViewById(R.id.search_edittextID);
        search = findViewById(R.id.search_buttonID);
        webView = findViewById(R.id.create_webviewID);
        download = findViewById(R.id.download_buttonID);
        back = findViewById(R.id.backward_buttonID);
        forward = findViewById(R.id.forward_buttonID);
        home = findViewById(R.id.home_buttonID);
        refresh = findViewById(R.id.refresh_buttonID);
        bookmark = findViewById(R.id.bookmark_buttonID);
        print = findViewById(R.id.print_buttonID);
        parentLayout = findViewById(R.id.createparent_layoutID);

        // MODE_PRIVATE keeps this preferences file readable only by this app.
        bookmarkstempPref = getSharedPreferences("bookmarks", MODE_PRIVATE);
        bookmarkstemp = new ArrayList<>();
        // getStringSet gives null when the key was never written, as on first run, and the list
        // then starts empty; the returned set is copied element by element into a fresh list
        // rather than kept.
        Set<String> retrievedSet = bookmarkstempPref.getStringSet("bookmarks", null);
        if (retrievedSet != null) {
            for (String str : retrievedSet) {
                bookmarkstemp.add(str);
            }
        }

        webView.getSettings().setBuiltInZoomControls(true);
        // JavaScript is on so pages that build their content with scripts render; built-in zoom
        // lets the user pinch to zoom.
        webView.getSettings().setJavaScriptEnabled(true);

        @SuppressLint("InflateParams") final View dialog_view = getLayoutInflater().inflate(R.layout.loading_layout, null);
        final AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(CreateActivity.this);
        dialogbuilder.setView(dialog_view);

        // One loading dialog is shared by every page load: it is shown in onPageStarted and
        // dismissed in onPageFinished.
        final AlertDialog loadingdialog = dialogbuilder.create();

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // While offline the dialog is not shown, and a snackbar is shown instead.
                if (isNetworkAvailable()) {
                    input.setText(webView.getUrl());
                    loadingdialog.show();
                } else {
                    // The snackbar's Connect action opens the system Wi-Fi settings; the same
                    // snackbar is built at each offline point in this class.
                    Snackbar snackbar = Snackbar.make(parentLayout, "No internet connection", Snackbar.LENGTH_LONG);
                        snackbar.setAction("Connect", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            }
                        });
                    snackbar.show();
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {

                loadingdialog.dismiss();
                // The box shows the address the WebView ended on, so after a redirect it holds the
                // final address, and this string is what the bookmark check and the bookmark
                // button use.
                input.setText(webView.getUrl());

                if (bookmarkstemp.contains(input.getText().toString())) {
                    bookmark.setImageResource(R.drawable.ic_baseline_bookmark);
                } else {
                    bookmark.setImageResource(R.drawable.ic_baseline_bookmark_border);
                }

            }

        });

        // An address passed in the launching intent under "url" is loaded at once if online; it
        // does not set curr_url, so home stays unset until a search.
        if(getIntent().hasExtra("url")) {

            if(isNetworkAvailable()) {
                webView.loadUrl(getIntent().getStringExtra("url"));
            } else {
                Snackbar snackbar = Snackbar.make(parentLayout, "No internet connection", Snackbar.LENGTH_LONG);
                snackbar.setAction("Connect", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                });
                snackbar.show();
            }

        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // canGoBack and canGoForward guard the calls, so the arrows do nothing at either
                // end of the history.
                if (webView.canGoBack()) {
                    webView.goBack();
                }

            }
        });

        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (webView.canGoForward()) {
                    webView.goForward();
                }

            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Empty input is refused before the network is checked.
                if (input.getText().toString().isEmpty()) {
                    Toast.makeText(CreateActivity.this, "Input field can't be empty", Toast.LENGTH_SHORT).show();
                } else {

                    if (isNetworkAvailable()) {
                        // The first search made online sets the home address.
                        if (searchbtnclickct < 1) {

                            curr_url = input.getText().toString();

                            if(curr_url.contains("https://") || curr_url.contains("http://")) {

                                webView.loadUrl(curr_url);

                            } else {

                                // Home loads curr_url again, so it keeps the scheme added here.
                                curr_url = "https://"+curr_url;
                                webView.loadUrl(curr_url);

                            }

                        } else {

                            // Later searches follow the same scheme rule but leave curr_url alone.
                            if(input.getText().toString().contains("https://") || input.getText().toString().contains("http://")) {

                                webView.loadUrl(input.getText().toString());

                            } else {

                                webView.loadUrl("https://"+input.getText().toString());

                            }

                        }

                        // The counter grows only on searches made online, so an offline one
                        // leaves the home address to the next.
                        searchbtnclickct += 1;
                    } else {
                        Snackbar snackbar = Snackbar.make(parentLayout, "No internet connection", Snackbar.LENGTH_LONG);
                        snackbar.setAction("Connect", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            }
                        });
                        snackbar.show();
                    }

                }

            }
        });

        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The choice dialog reuses a layout with two buttons and relabels them: the first
                // saves HTML, the second saves PDF.
                AlertDialog.Builder choiceDialogBuilder = new AlertDialog.Builder(CreateActivity.this);
                @SuppressLint("InflateParams") final View choiceDialogView = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.choice_layout, null);
                Button FileBTN = choiceDialogView.findViewById(R.id.text_buttonID);
                Button PDFBTN = choiceDialogView.findViewById(R.id.web_buttonID);

                FileBTN.setText("Save as html file");
                PDFBTN.setText("Save as pdf file");
                choiceDialogBuilder.setView(choiceDialogView);

                final AlertDialog alertDialog = choiceDialogBuilder.create();
                alertDialog.show();

                FileBTN.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The choice dialog is closed before the rename dialog opens, so only one
                        // of them is on screen.
                        alertDialog.dismiss();

                        AlertDialog.Builder builder = new AlertDialog.Builder(CreateActivity.this);
                        @SuppressLint("InflateParams") final View iview = getLayoutInflater().inflate(R.layout.file_rename_layout, null);

                        final EditText renameinput = iview.findViewById(R.id.rename_edittextID);
                        TextView cancel_btn = iview.findViewById(R.id.cancel_buttonID);
                        TextView save_btn = iview.findViewById(R.id.rename_buttonID);
                        save_btn.setText("Save");

                        builder.setView(iview);
                        final AlertDialog d = builder.create();
                        // Tapping outside or pressing back does not close the rename dialog;
                        // Cancel closes it.
                        d.setCancelable(false);
                        d.show();

                        save_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // An empty name shows a toast and leaves the rename dialog open
                                // for another try.
                                if(renameinput.getText().toString().isEmpty()){

                                    Toast.makeText(CreateActivity.this, "Input field can't be empty", Toast.LENGTH_LONG).show();

                                } else {
                                    // The typed name gets ".html" appended, so typing page gives
                                    // page.html; the name is otherwise used as typed.
                                    fileName = renameinput.getText().toString() + ".html";

                                    File externalFilesDir = getExternalFilesDir(null);
                                    // The storage root is the part of the app's external files
                                    // path before "/Android"; for example
                                    // /storage/emulated/0/Android/data/pkg/files gives
                                    // /storage/emulated/0, and the folder is that root followed by
                                    // the app name.
                                    String myplace = externalFilesDir != null ? externalFilesDir.getPath().substring(0, externalFilesDir.getPath().indexOf("/Android")) : null;
                                    File folder = new File(myplace + "/" + getString(R.string.app_name) + "/");
                                    if (!folder.exists()) {
                                        // mkdirs also creates any missing parent folders.
                                        folder.mkdirs();
                                    }

                                    // listFiles gives null if the folder cannot be read, and the
                                    // name list then stays empty.
                                    File[] list = folder.listFiles();

                                    List<String> files = new ArrayList<>();
                                    if (list != null) {
                                        for (File p : list) {
                                            if (!p.isDirectory()) {
                                                files.add(p.getName());
                                            }
                                        }
                                    }

                                    // Only plain files are compared, by exact name with extension
                                    // and case, so page.html and page.pdf may both exist.
                                    if (!files.contains(fileName)) {
                                        file = new File(folder, fileName);
                                        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CreateActivity.this);
                                        @SuppressLint("InflateParams") final View dialogView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading_layout, null);
                                        TextView loading_text = dialogView.findViewById(R.id.loading_textviewID);

                                        loading_text.setText("Saving...");
                                        dialogBuilder.setView(dialogView);
                                        // The dialog goes into the shared field because
                                        // DownloadPageTask dismisses it from onPostExecute.
                                        dialog = dialogBuilder.create();
                                        dialog.show();

                                        // file and dialog must be set before execute, since the
                                        // task reads both when it finishes.
                                        new DownloadPageTask().execute();

                                    } else {
                                        Toast.makeText(CreateActivity.this, "File with this name is already exist", Toast.LENGTH_LONG).show();
                                    }
                                }

                            }

                        });

                        cancel_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                d.dismiss();
                            }
                        });

                    }
                });

                PDFBTN.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        alertDialog.dismiss();

                        AlertDialog.Builder builder = new AlertDialog.Builder(CreateActivity.this);
                        @SuppressLint("InflateParams") final View iview = getLayoutInflater().inflate(R.layout.file_rename_layout, null);

                        final EditText renameinput = iview.findViewById(R.id.rename_edittextID);
                        TextView cancel_btn = iview.findViewById(R.id.cancel_buttonID);
                        TextView save_btn = iview.findViewById(R.id.rename_buttonID);
                        save_btn.setText("Save");

                        builder.setView(iview);
                        final AlertDialog d = builder.create();
                        d.setCancelable(false);
                        d.show();

                        save_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                if(renameinput.getText().toString().isEmpty()) {
                                    Toast.makeText(CreateActivity.this, "Input field can't be empty", Toast.LENGTH_LONG).show();
                                } else {

                                    // Same flow as the HTML save, but ".pdf" is appended and the
                                    // save is handed to a_2.f instead of DownloadPageTask.
                                    fileName = renameinput.getText().toString() + ".pdf";

                                    File externalFilesDir = getExternalFilesDir(null);
                                    String myplace = externalFilesDir != null ? externalFilesDir.getPath().substring(0, externalFilesDir.getPath().indexOf("/Android")) : null;
                                    File folder = new File(myplace + "/" + getString(R.string.app_name) + "/");
                                    if (!folder.exists()) {
                                        folder.mkdirs();
                                    }

                                    File[] fileslist = folder.listFiles();

                                    List<String> files = new ArrayList<>();
                                    if (fileslist != null) {
                                        for (File p : fileslist) {
                                            if (!p.isDirectory()) {
                                                files.add(p.getName());
                                            }
                                        }
                                    }

                                    if (!files.contains(fileName)) {
                                        file = new File(folder, fileName);
                                        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CreateActivity.this);
                                        @SuppressLint("InflateParams") final View dialogView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading_layout, null);
                                        TextView loading_text = dialogView.findViewById(R.id.loading_textviewID);

                                        loading_text.setText("Saving...");
                                        dialogBuilder.setView(dialogView);
                                        dialog = dialogBuilder.create();
                                        dialog.show();

                                        try {

                                            // The call gets the activity, the WebView, the target
                                            // folder, the file name and a callback whose a method
                                            // closes the saving dialog and reports success, and
                                            // whose b method reports failure and closes it.
                                            a_2.f(CreateActivity.this, webView, folder, fileName, new b_2() {
                                                @Override
                                                public void a(String path) {
                                                    // The shared saving dialog closes before any ad
                                                    // appears.
                                                    dialog.dismiss();

                                                    // In the ad branch the success toast comes from onAdClosed;
                                                    // otherwise it comes from the else branch below.
                                                    // Either way one success message is tied to each
                                                    // save.
                                                    InterstitialAdLoader.interstitialAd.setAdListener(new AdListener() {
                                                        @Override
                                                        public void onAdClosed() {

                                                            Toast.makeText(CreateActivity.this, "Downloaded Successfully", Toast.LENGTH_SHORT).show();
                                                            // Runs only after a shown ad is closed, so a later
                                                            // save can show an ad again; the listener is set
                                                            // afresh on each save, replacing the one before.
                                                            adLoader.loadInterstitialAd();

                                                        }
                                                    });

                                                    // isLoaded() is false until an ad has finished
                                                    // loading, so a save that ends before then gets the
                                                    // direct toast.
                                                    if (InterstitialAdLoader.interstitialAd != null && InterstitialAdLoader.interstitialAd.isLoaded()) {
                                                        InterstitialAdLoader.interstitialAd.show();
                                                    } else {
                                                        Toast.makeText(CreateActivity.this, "Downloaded Successfully", Toast.LENGTH_SHORT).show();
                                                    }

                                                }

                                                @Override
                                                public void b() {
                                                    Toast.makeText(CreateActivity.this, "Download Failed", Toast.LENGTH_SHORT).show();
                                                    dialog.dismiss();
                                                }
                                            });
                                        } catch (Exception e) {
                                            // Anything thrown by the call itself lands here: the
                                            // saving dialog closes with no toast.
                                            e.printStackTrace();
                                            dialog.dismiss();

                                        }
                                    } else {
                                        Toast.makeText(CreateActivity.this, "File with this name is already exist", Toast.LENGTH_LONG).show();
                                    }
                                }

                            }

                        });

                        cancel_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                d.dismiss();
                            }
                        });

                    }

                });

            }

        });

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // curr_url is set by the first search made online. Before that it is null.
                webView.loadUrl(curr_url);

            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the page now shown; onPageStarted and onPageFinished run again, so the
                // loading dialog and bookmark icon update.
                webView.reload();
            }
        });

        bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Empty input is ignored without a message; the button only adds, and this screen
                // has no way to remove a bookmark.
                if (!input.getText().toString().isEmpty()) {

                    if(!bookmarkstemp.contains(input.getText().toString())) {
                        Toast.makeText(CreateActivity.this, "Added to bookmarks", Toast.LENGTH_SHORT).show();
                        bookmarkstemp.add(input.getText().toString());
                        bookmark.setImageResource(R.drawable.ic_baseline_bookmark);

                        // The whole list is written back at once as a new set, not only the new
                        // entry.
                        SharedPreferences.Editor Ed=bookmarkstempPref.edit();
                        Set<String> set = new HashSet<>(bookmarkstemp);
                        Ed.putStringSet("bookmarks", set);
                        Ed.apply();
                    } else Toast.makeText(CreateActivity.this, "This webpage is already exists in your bookmarks", Toast.LENGTH_SHORT).show();

                }
            }
        });

        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PrintManager printManager = (PrintManager) CreateActivity.this.getSystemService(Context.PRINT_SERVICE);
                // The adapter renders the WebView's current content, so what prints is the page as
                // currently rendered.
                PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter("MyPrint");
                // The job name joins the app name and "Print" with no space, so an app named
                // Viewer gives ViewerPrint; no attributes are set on the builder.
                printManager.print(getString(R.string.app_name) + "Print", printAdapter, new PrintAttributes.Builder().build());

            }
        });

    }

    /**
     * Reports whether an active network uses a transport that can carry traffic; it does not test
     * that the internet is reachable, and it gives false when the connectivity service is missing.
     */
    public boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {

            // From API 23 the active network's capabilities are checked: cellular, Wi-Fi or
            // Ethernet give true and any other transport gives false; with no active network the
            // capabilities are null and the result is false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = connectivityManager.getActiveNetwork();
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);

                if (capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    } else return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                }
            }

            else {
                // Older releases use NetworkInfo: a connected active network gives true, and an
                // exception is logged and treated as offline.
                try {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                        return true;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * Fetches the current page's address again over the network and saves the raw text the server
     * returns, not the WebView's rendered content; the target file and the saving dialog come from
     * the activity's fields.
     */
    public class DownloadPageTask extends AsyncTask<Void, Void, Void> {

        // Set when the page could not be read; onPostExecute then writes nothing and reports it.
        public Exception readError;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            in = null;
            // A fresh builder for each run keeps text from an earlier save out of this one.
            bu = new StringBuilder();
            try {
                // The address is read here on the main thread, where WebView methods must be
                // called; doInBackground runs on a worker thread and only uses the stored URL.
                tempurl = new URL(webView.getUrl());
            } catch (Exception e) {
                e.printStackTrace();
                // No address from an earlier save may stand in for this page's.
                tempurl = null;
            }
        }

        @Override
        public Void doInBackground(Void... params) {
            // If onPreExecute could not build a URL, the openStream call throws a
            // NullPointerException, which the catch below records like any read error.
            try {
                in = tempurl.openStream();
                // Decoding here and encoding with getBytes in onPostExecute both use the platform
                // default charset.
                br = new BufferedReader(new InputStreamReader(in));
                while ((tempStr = br.readLine()) != null) {
                    // readLine strips line terminators: each line gets "\n" back, so the saved
                    // page keeps its lines.
                    bu.append(tempStr).append("\n");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The error is kept rather than shown here because toasts must be shown from the
                // main thread, where onPostExecute runs.
                readError = e;
            } finally {
                // The stream is closed whether the read ended or failed.
                try {
                    if (in != null) in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Void has no value, so null is the only possible return.
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The builder's text is taken even after a failed read, but in that case it is not
            // written.
            tempStr = bu.toString();

            try {
                // Rethrowing the stored error sends a failed read to the same catch as a failed
                // write, so no file is created for it.
                if (readError != null) throw readError;
                // FileOutputStream creates the file, or truncates it if it exists; the name was
                // checked against the folder listing just before the task started.
                FileOutputStream out = new FileOutputStream(file);
                out.write(tempStr.getBytes());
                out.close();
                // The saving dialog closes only after the write has finished.
                dialog.dismiss();

                // In the ad branch the success toast comes from onAdClosed; otherwise it comes from the
                // else branch below.
                InterstitialAdLoader.interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {

                        Toast.makeText(CreateActivity.this, "Downloaded Successfully", Toast.LENGTH_SHORT).show();
                        adLoader.loadInterstitialAd();

                    }
                });

                // Same success path as the PDF save's callback: an ad if one is loaded, otherwise
                // the toast at once.
                if (InterstitialAdLoader.interstitialAd != null && InterstitialAdLoader.interstitialAd.isLoaded()) {
                    InterstitialAdLoader.interstitialAd.show();
                } else {
                    Toast.makeText(CreateActivity.this, "Downloaded Successfully", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                // A failed read or write closes the saving dialog and says so.
                e.printStackTrace();
                Toast.makeText(CreateActivity.this, "Download Failed", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        }
    }
}
