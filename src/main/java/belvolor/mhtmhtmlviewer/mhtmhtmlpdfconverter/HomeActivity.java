/*
 * Home screen with four entry buttons. Create opens CreateActivity; the others open FilesActivity
 * with "view", "saved" or "bookmarks" as the status extra. Each button first needs storage read
 * and write access. If either is missing, the button requests both under its own request code, and
 * onRequestPermissionsResult sends a grant on to the same destination. All navigations share
 * clickCount. On even counts an interstitial held in a static field of the application class is
 * shown if loaded, and closing it opens the target screen and requests the next ad. Otherwise the
 * screen opens at once. A first-run privacy dialog, a network-gated banner and an exit dialog on
 * Back complete the screen.
 */
package belvolor.mhtmhtmlviewer.mhtmhtmlpdfconverter;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.dialogs.AcceptPrivacyListener;
import app.dialogs.FinishAppListener;
import app.dialogs.OpenBlogListener;

public class HomeActivity extends AppCompatActivity {

    public ImageView viewButton, savedButton, createButton,bookmarksButton;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult. They must stay
     * distinct so a grant opens the screen whose button asked.
     */
    public int viewRequestCode=2,savedRequestCode=3,createRequestCode=1,bookmarksRequestCode=4;
    /**
     * The application object itself, cast in onCreate. It is used to request a fresh interstitial
     * after one closes, while the ad itself is read from its static field.
     */
    public InterstitialAdLoader interstitialAdLoader;
    /**
     * Starts at 1, so the first navigation is odd and never shows an ad. Each completed navigation
     * adds one, so an ad can appear on the second, fourth and so on.
     */
    public int clickCount = 1;
    public AdView adView;
    public FrameLayout adContainer;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The cast needs the manifest's application class to be InterstitialAdLoader; any other
        // class makes onCreate throw ClassCastException.
        interstitialAdLoader = (InterstitialAdLoader) getApplicationContext();

        createButton = findViewById(R.id.create_buttonID);
        viewButton = findViewById(R.id.view_buttonID);
        savedButton = findViewById(R.id.saved_buttonID);
        bookmarksButton = findViewById(R.id.bookmarks_buttonID);

        SharedPreferences sharedPreferences = getSharedPreferences("privacypolicy", MODE_PRIVATE);
        // The flag defaults to true, so the dialog appears on each launch until "isFirstRun" in
        // "privacypolicy" reads false. It is not cancelable, so only its views' listeners can end
        // it.
        if (sharedPreferences.getBoolean("isFirstRun", true)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
            View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.privacy_layout, null);

            final TextView acceptButton = view.findViewById(R.id.accept_buttonID);
            final TextView declineButton = view.findViewById(R.id.decline_buttonID);
            final TextView privacyLink = view.findViewById(R.id.privacytextlink);
            builder.setView(view);
            final AlertDialog dialog = builder.create();
            dialog.setCancelable(false);

            privacyLink.setOnClickListener(new OpenBlogListener(this));
            declineButton.setOnClickListener(new FinishAppListener(this));
            // The accept listener also receives the dialog object, unlike the link and decline
            // listeners.
            acceptButton.setOnClickListener(new AcceptPrivacyListener(this, dialog));
            dialog.show();
        }

        //AdMob ad code
        adContainer = findViewById(R.id.homeadcontainerID);

        //checking network connection
        boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // isConnected starts false and is set only when capabilities exist, so no network
                // and a null result both count as offline.
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (networkCapabilities != null) {
                    isConnected = ((networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) || (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) || (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)));
                }
            } else {
                try {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    isConnected = (activeNetworkInfo != null && activeNetworkInfo.isConnected());

                } catch (Exception e) {
                    // A failure leaves isConnected at its initial false, so the banner container
                    // is hidden.
                    e.printStackTrace();
                }
            }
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
            // Example: 720 px at density 2.0 gives 360 dp, the width passed to the adaptive size
            // lookup.
            int adWidth = (int) (outMetrics.widthPixels / outMetrics.density);
            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
            adView.setAdSize(adSize);
            adView.loadAd(request);
        }else{
            //hiding ads container to remove its space from user screen
            adContainer.setVisibility(View.GONE);
        }

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Both READ and WRITE must already be granted. If either is missing, both are
                // requested and the tap ends without changing clickCount; the grant resumes in
                // onRequestPermissionsResult under createRequestCode.
                if ((ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(HomeActivity.this, (new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}), createRequestCode);
                    return;
                }

                // On even counts the close listener is set before the show decision. It carries
                // the navigation, so the screen opens only after the ad is dismissed, and then the
                // next ad is requested.
                if (clickCount%2==0) {
                    InterstitialAdLoader.interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            //next screen
                            clickCount++;
                            startActivity(new Intent(HomeActivity.this, CreateActivity.class));
                            interstitialAdLoader.loadInterstitialAd();
                        }
                    });
                }

                // Example: on the second navigation clickCount is 2. If an ad is loaded, it is
                // shown and the count becomes 3 when it closes. If not, the else branch opens the
                // screen and also makes it 3.
                if (InterstitialAdLoader.interstitialAd != null && InterstitialAdLoader.interstitialAd.isLoaded() && clickCount%2 == 0) {
                    InterstitialAdLoader.interstitialAd.show();
                } else {
                    // Incrementing on this path too keeps the parity alternating whether or not an
                    // ad appeared.
                    clickCount++;
                    startActivity(new Intent(HomeActivity.this, CreateActivity.class));
                }
            }
        });

        // Same permission gate and ad rhythm as create, but it opens the file list in "view" mode
        // under viewRequestCode.
        viewButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if ((ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(HomeActivity.this, (new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}), viewRequestCode);
                    return;
                }

                if (clickCount%2==0) {
                    InterstitialAdLoader.interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            //next screen
                            clickCount++;
                            startActivity(new Intent(HomeActivity.this, FilesActivity.class).putExtra("status", "view"));
                            interstitialAdLoader.loadInterstitialAd();
                        }
                    });
                }

                if (InterstitialAdLoader.interstitialAd != null && InterstitialAdLoader.interstitialAd.isLoaded() && clickCount%2==0) {
                    InterstitialAdLoader.interstitialAd.show();
                } else {
                    clickCount++;
                    startActivity(new Intent(HomeActivity.this, FilesActivity.class).putExtra("status", "view"));
                }
            }
        });

        // Opens the file list in "saved" mode; a missing permission is requested under
        // savedRequestCode.
        savedButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if ((ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(HomeActivity.this, (new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}), savedRequestCode);
                    return;
                }

                if (clickCount%2==0) {
                    InterstitialAdLoader.interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            //next screen
                            clickCount++;
                            startActivity(new Intent(HomeActivity.this, FilesActivity.class).putExtra("status", "saved"));
                            interstitialAdLoader.loadInterstitialAd();
                        }
                    });
                }

                if (InterstitialAdLoader.interstitialAd != null && InterstitialAdLoader.interstitialAd.isLoaded() && clickCount%2==0) {
                    InterstitialAdLoader.interstitialAd.show();
                } else {
                    clickCount++;
                    startActivity(new Intent(HomeActivity.this, FilesActivity.class).putExtra("status", "saved"));
                }
            }
        });

        // Opens the bookmarks list; a missing permission is requested under bookmarksRequestCode,
        // and the shared clickCount decides the ad.
        bookmarksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(HomeActivity.this, (new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}), bookmarksRequestCode);
                    return;
                }

                if (clickCount%2==0) {
                    InterstitialAdLoader.interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            //next screen
                            clickCount++;
                            startActivity(new Intent(HomeActivity.this, FilesActivity.class).putExtra("status", "bookmarks"));
                            interstitialAdLoader.loadInterstitialAd();
                        }
                    });
                }

                if (InterstitialAdLoader.interstitialAd != null && InterstitialAdLoader.interstitialAd.isLoaded() && clickCount%2==0) {
                    InterstitialAdLoader.interstitialAd.show();
                } else {
                    clickCount++;
                    startActivity(new Intent(HomeActivity.this, FilesActivity.class).putExtra("status", "bookmarks"));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is never called, so Back alone doesn't close the screen, and the dialog can't be
        // cancelled. Each of its three buttons dismisses it first, then acts.
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
        View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.exit_layout, null);

        final TextView feedbackButton = view.findViewById(R.id.feedback_buttonID);
        final TextView exitNo = view.findViewById(R.id.no_buttonID);
        final TextView exitYes = view.findViewById(R.id.yesbuttonID);

        builder.setView(view);

        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();

        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // With no mail app there is nothing to open; say so rather than crash.
                try {
                    // ACTION_VIEW on a mailto URI lets the system choose a mail app to compose the
                    // message.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + "feedback@mail.example")));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(HomeActivity.this, "No mail app found", Toast.LENGTH_SHORT).show();
                }
            }
        });
        exitYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // finishAffinity finishes this activity and those below it in the task that share
                // its affinity, so the app closes rather than just this screen.
                finishAffinity();
            }
        });
        exitNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result, READ_EXTERNAL_STORAGE, is checked; an empty array from a
        // cancelled request just returns. clickCount is unchanged since the denied tap, so the ad
        // parity matches what that tap saw.
        if (requestCode == createRequestCode) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) return;
            if (clickCount%2==0) {
                InterstitialAdLoader.interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        //next screen
                        clickCount++;
                        startActivity(new Intent(HomeActivity.this, CreateActivity.class));
                        interstitialAdLoader.loadInterstitialAd();
                    }
                });
            }

            if (InterstitialAdLoader.interstitialAd != null && InterstitialAdLoader.interstitialAd.isLoaded() && clickCount%2==0) {
                InterstitialAdLoader.interstitialAd.show();
            } else {
                clickCount++;
                startActivity(new Intent(HomeActivity.this, CreateActivity.class));
            }
        }else if(requestCode== viewRequestCode){
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) return;
            if (clickCount%2==0) {
                InterstitialAdLoader.interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        //next screen
                        clickCount++;
                        startActivity(new Intent(HomeActivity.this, FilesActivity.class).putExtra("status", "view"));
                        interstitialAdLoader.loadInterstitialAd();
                    }
                });
            }

            if (InterstitialAdLoader.interstitialAd != null && InterstitialAdLoader.interstitialAd.isLoaded() && clickCount%2==0) {
                InterstitialAdLoader.interstitialAd.show();
            } else {
                clickCount++;
                startActivity(new Intent(HomeActivity.this, FilesActivity.class).putExtra("status", "view"));
            }
        }else if(requestCode== savedRequestCode){
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) return;
            if (clickCount%2==0) {
                InterstitialAdLoader.interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        //next screen
                        clickCount++;
                        startActivity(new Intent(HomeActivity.this, FilesActivity.class).putExtra("status", "saved"));
                        interstitialAdLoader.loadInterstitialAd();
                    }
                });
            }

            if (InterstitialAdLoader.interstitialAd != null && InterstitialAdLoader.interstitialAd.isLoaded() && clickCount%2==0) {
                InterstitialAdLoader.interstitialAd.show();
            } else {
                clickCount++;
                startActivity(new Intent(HomeActivity.this, FilesActivity.class).putExtra("status", "saved"));
            }
        }else if(requestCode==bookmarksRequestCode){
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) return;
            if (clickCount%2==0) {
                InterstitialAdLoader.interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        //next screen
                        clickCount++;
                        startActivity(new Intent(HomeActivity.this, FilesActivity.class).putExtra("status", "bookmarks"));
                        interstitialAdLoader.loadInterstitialAd();
                    }
                });
            }

            if (InterstitialAdLoader.interstitialAd != null && InterstitialAdLoader.interstitialAd.isLoaded() && clickCount%2==0) {
                InterstitialAdLoader.interstitialAd.show();
            } else {
                clickCount++;
                startActivity(new Intent(HomeActivity.this, FilesActivity.class).putExtra("status", "bookmarks"));
            }
        }

    }

}
