/*
 * Ties one interstitial ad to this activity's life: its own loader, made with the instance, asks
 * for the ad in onCreate and releases it in onDestroy, before the superclass teardown runs.
 */
package com.quamelio.myapps.adsview;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started by AdUtils to show an interstitial: loads it for itself and releases it when destroyed.
 */
public class InterstitialAdActivity extends Activity {

    private final InterstitialAdLoader adLoader = new InterstitialAdController();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adLoader.loadInterstitial(this);
    }

    @Override
    protected void onDestroy() {
        adLoader.release(this);
        super.onDestroy();
    }
}
