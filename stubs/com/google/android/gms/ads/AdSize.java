// Stand-in for the ads SDK (not served here): only the members that the app calls.
package com.google.android.gms.ads;

import android.content.Context;

/** A banner's size in dp. */
public final class AdSize {

    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The full given width, at the plain banner height of 50 dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The height is always 50 dp here, unlike the SDK, which works out an adaptive height from
        // the width.
        return new AdSize(width, 50);
    }
}
