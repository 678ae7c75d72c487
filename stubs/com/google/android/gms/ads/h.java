// Stand-in for the ad library's start-up call, under the short name the app calls. No ad
// service is reached, so there is nothing to start.
package com.google.android.gms.ads;

import android.content.Context;

public class h {
    /**
     * Ignores both arguments, where the real call starts the ad library.
     */
    public static void a(Context context, String appId) {
    }
}
