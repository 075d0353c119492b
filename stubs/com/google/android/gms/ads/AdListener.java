// Stand-in for Google Mobile Ads' AdListener (play-services-ads, not served); no ad events happen here.
package com.google.android.gms.ads;

/**
 * The real AdListener's callbacks, such as onAdLoaded, are absent here.
 */
public abstract class AdListener {
}
