// Stand-in for Google Mobile Ads' banner AdView (play-services-ads, not served). No ad loads here, so
// the banner stays an empty frame, with no height; pause, resume and destroy have nothing to act on.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Unlike the real AdView, this one has no loadAd, setAdSize or setAdUnitId.
 */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
