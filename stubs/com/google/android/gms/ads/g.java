// Stand-in for the ad library's interstitial ad. No ad service is reached: loading a request
// marks the ad loaded and tells the listener; showing it does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class g {
    private a_2 listener;
    private boolean loaded;

    public g(Context context) {
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Loads the request. */
    public void a(c_2 request) {
        // Reports loaded at once, while the real ad loads over the network later.
        loaded = true;
        if (listener != null) {
            listener.a();
        }
    }

    /** Whether a load happened. */
    public boolean a() {
        return loaded;
    }

    /** Shows the ad. */
    public void b() {
    }
}
