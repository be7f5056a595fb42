// Stand-in for the ads SDK (not served here): only the members that the app calls.
package com.google.android.gms.ads;

/** Hears an ad's events; the app overrides onAdClosed. */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
