// Stand-in for the ad library's ad listener, under the short name the app calls. No ad service
// is reached: every callback does nothing unless the app overrides it.
package com.google.android.gms.ads;

public abstract class a_2 {
    /** The ad has loaded. */
    public void a() {
    }

    /** The ad failed to load. */
    public void a(int errorCode) {
    }

    /** The ad was opened. */
    public void c() {
    }
}
