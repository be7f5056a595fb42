// Stand-in for the ads SDK (not served here): only the members that the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A banner: once loaded, a plain grey strip of its ad size; nothing is fetched. */
public class AdView extends View {

    private String adUnitId;
    private AdSize adSize;
    private boolean loaded;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(0xFFE0E0E0);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        // A missing unit id or size just leaves the view unloaded and zero-sized, whereas the SDK
        // throws.
        loaded = adUnitId != null && adSize != null;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(loaded ? (int) (adSize.width * density) : 0, loaded ? (int) (adSize.height * density) : 0);
    }
}
