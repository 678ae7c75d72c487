// Stand-in for the ad library's ad request, under the short name the app calls. It carries
// nothing: no ad service is reached.
package com.google.android.gms.ads;

public class c_2 {

    /** Builds a request. */
    public static class a {
        public c_2 a() {
            return new c_2();
        }
    }
}
