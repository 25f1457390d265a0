// Stand-in for the Google Mobile Ads interstitial, compiled with the app: no ad service is reached,
// so no ad ever loads and isLoaded() stays false.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * The listener is dropped here, so onAdLoaded and onAdClosed never fire, unlike the real ad.
     */
    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    /** With nothing loaded there is nothing to show, as with the real ad. */
    public void show() {
    }
}
