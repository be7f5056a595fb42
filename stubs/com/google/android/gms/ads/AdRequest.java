// Stand-in for the ads SDK (not served here): only the members that the app calls.
package com.google.android.gms.ads;

/** A request for an ad; it carries nothing, as no network is asked. */
public final class AdRequest {

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
