package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

/**
 * Stand-in for the ads SDK's banner view: a plain grey box of the banner's height that loads
 * nothing.
 */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdUnitId(String adUnitId) {
        // No ad network is reached, so the unit id is not used.
    }

    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (AdSize.BANNER_HEIGHT_DP * density + 0.5f));
    }

    public void loadAd(AdRequest adRequest) {
        // Nothing to load: no ad network is reached from here.
    }

}
