// Stand-in for Google Mobile Ads (play-services-ads, not served). There is no ad server here, so no ad
// ever loads; the classes only let the app's ad code run.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    /**
     * The real callback takes an InitializationStatus, but this one takes none.
     */
    public interface OnInitializationCompleteListener {
        void onInitializationComplete();
    }

    private MobileAds() {
    }

    /** Nothing to set up without an ad server: the listener is told at once. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete();
    }
}
