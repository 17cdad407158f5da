// Stand-in for the ad library's interstitial.InterstitialAd, which play-services-ads-lite 19.0.1
// lacks. An ad service is not rebuilt here: every load reports that no ad is served.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No ad served for " + adUnitId, "com.google.android.gms.ads"));
    }

    public abstract void show(Activity activity);
}
