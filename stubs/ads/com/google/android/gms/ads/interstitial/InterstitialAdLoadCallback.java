// Stand-in for the ad library's interstitial.InterstitialAdLoadCallback, which
// play-services-ads-lite 19.0.1 lacks: how a load ends.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
