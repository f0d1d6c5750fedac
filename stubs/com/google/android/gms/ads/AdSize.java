package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads SDK's banner size: a fixed banner height, in dp, whatever the width.
 */
public final class AdSize {

    static final int BANNER_HEIGHT_DP = 50;

    private AdSize() {
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        return new AdSize();
    }

}
