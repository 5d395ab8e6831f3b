package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad network's SDK (ad services are not rebuilt): shows no ad, only logs that one
 * was requested and whether it may be personalised ("npa" = "1" asks for a non-personalised ad).
 */
public class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        boolean personalized = !"1".equals(request.extras.getString("npa"));
        Log.i("Ads", "Interstitial ad requested for " + adUnitId + ", personalised: " + personalized);
    }
}
