// Stand-in for the ads SDK (not served here): only the members that the app calls.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad: loadAd makes it loaded at once, and show() closes it at once, telling the
 * listener, so that the app's ad branches run. Nothing is fetched or drawn.
 */
public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        // The SDK loads over the network in the background; here isLoaded becomes true before this
        // call returns.
        loaded = adUnitId != null;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
