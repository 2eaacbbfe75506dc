// Stand-in for the ad service's InterstitialAd (play-services-ads is not served here): it loads no
// ad, and show() only logs where an interstitial would show.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void show() {
        Log.i("InterstitialAd", "an interstitial for " + adUnitId + " would show here");
    }
}
