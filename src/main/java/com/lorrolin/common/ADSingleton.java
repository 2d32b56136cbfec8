/*
 * Keeps one process-wide interstitial ad: initInterstitialAd creates it and starts it loading
 * once, and later calls reuse it. Callers reach it through getInstance and record with setIsShown
 * whether it has been displayed.
 */
package com.lorrolin.common;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import com.lorrolin.socialnetwork.R;

/**
 * Holds the one interstitial ad of the process and whether it was shown.
 */
public class ADSingleton {

    private static ADSingleton instance;
    private InterstitialAd mInterstitialAd;
    private boolean isShown = false;

    /**
     * Synchronized so two threads can't each create an instance on first use.
     */
    public static synchronized ADSingleton getInstance() {
        if (instance == null) {
            instance = new ADSingleton();
        }
        return instance;
    }

    public static void initInterstitialAd(Context context) {
        ADSingleton singleton = getInstance();
        if (singleton.mInterstitialAd == null) {
            // The application context keeps the ad from holding on to the calling activity.
            singleton.mInterstitialAd = new InterstitialAd(context.getApplicationContext());
            singleton.mInterstitialAd.setAdUnitId(context.getString(R.string.admobe_interstitial_ad_unit));
            singleton.mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public InterstitialAd getmInterstitialAd() {
        return mInterstitialAd;
    }

    public boolean isShown() {
        return isShown;
    }

    public void setIsShown(boolean isShown) {
        this.isShown = isShown;
    }
}
