package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for Google Mobile Ads' AdView: a plain banner view. Its size, unit id and ad request are
 * accepted; it shows nothing of its own, so its visibility is all that can be seen of it.
 */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    /** No ad is held, so there is nothing to release. */
    public void destroy() {
    }
}
