/*
 * Implements InterstitialAdLoader: each loadInterstitial call builds a new g for the given
 * activity, gives it the interstitial unit id and a listener, then passes it the built request.
 * The listener's no-argument callback calls b() only when a() returns true. release does nothing.
 */
package com.quamelio.myapps.adsview;

import android.app.Activity;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.g;
import com.quamelio.myapps.free.R;

/**
 * Loader for the interstitial ad.
 *
 */
public class InterstitialAdController implements InterstitialAdLoader {
    /**
     * Replaced on every loadInterstitial call; the listener reads this field rather than a local,
     * so it acts on the most recent instance.
     */
    private g interstitialAd;

    @Override
    public void loadInterstitial(final Activity activity) {
        // Create the interstitial.
        interstitialAd = new g(activity);
        interstitialAd.a(activity.getResources()
                .getString(R.string.inter_ad_admob_unit_id));

        // Create ad request.
        c_2 adRequest = new c_2.a().a();

        // Set the AdListener.
        interstitialAd.a(new a_2() {
            @Override
            public void a() {
                if (interstitialAd.a()) {
                    interstitialAd.b();
                }
            }

            @Override
            public void a(int errorCode) {
                super.a(errorCode);
            }

            @Override
            public void c() {
                super.c();
            }
        });


        interstitialAd.a(adRequest);
    }

    @Override
    public void release(Activity activity) {

    }
}
