/*
 * Contract for loading an interstitial for an activity and later releasing it.
 */
package com.quamelio.myapps.adsview;

import android.app.Activity;

public interface InterstitialAdLoader {
    void loadInterstitial(final Activity activity);

    void release(Activity activity);
}
