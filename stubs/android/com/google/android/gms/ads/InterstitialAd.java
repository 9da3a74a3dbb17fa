// Stand-in for Google Mobile Ads' InterstitialAd, which the app only declares.
package com.google.android.gms.ads;

/**
 * Empty in this stub, unlike the library's class, which loads and shows full-screen ads.
 */
public class InterstitialAd {
}
