/*
 * Creates the single interstitial ad when the process starts and requests its first ad;
 * loadInterstitialAd asks for another into the same object.
 */
package belvolor.mhtmhtmlviewer.mhtmhtmlpdfconverter;

import android.app.Application;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The Application: holds the one interstitial ad that the screens show, loaded at start and again
 * after each close.
 */
public class InterstitialAdLoader extends Application {

    /**
     * Static so any screen can reach it; it is set here in onCreate, which Android runs before any
     * activity starts.
     */
    public static InterstitialAd interstitialAd;

    @Override
    public void onCreate() {
        super.onCreate();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));
        loadInterstitialAd();
    }

    public void loadInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
