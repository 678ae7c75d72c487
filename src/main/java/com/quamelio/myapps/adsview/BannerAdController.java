/*
 * Places a banner AdView inside AdFragment's view and passes the fragment's lifecycle calls on to
 * it. onCreate hands the activity and the banner unit id to h.a. onActivityCreated finds the
 * fragment by AdFragment.getContainerId(), replaces its children with an AdView inflated from
 * fragment_ad_admob, sets a listener and passes it the built request. The pause, resume and
 * destroy calls check adView for null because it exists only after onActivityCreated.
 */
package com.quamelio.myapps.adsview;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.h;
import com.quamelio.myapps.free.R;

/**
 * Controller for the banner ad; forwards the fragment's lifecycle callbacks
 * onto the banner ad.
 *
 */
public class BannerAdController implements AdLifecycle {

    /**
     * Null until onActivityCreated, hence the null checks in the other callbacks.
     */
    private AdView adView;
    /**
     * Used for resources, the fragment manager and the layout inflater.
     */
    private Activity activity;

    public BannerAdController(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        h.a(activity, activity.getResources()
                .getString(R.string.banner_ad_admob_unit_id));

    }

    @Override
    public void onResume() {
        if(adView != null) {
            adView.a();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Depends on AdFragment.onCreate having stored its id; the existing children are removed
        // so a repeated call leaves a single banner in the container.
        FrameLayout view = (FrameLayout) activity.getFragmentManager()
                .findFragmentById(AdFragment.getContainerId()).getView();
        view.removeAllViews();
        adView = (AdView) activity.getLayoutInflater()
                .inflate(R.layout.fragment_ad_admob, null);
        view.addView(adView);

        // Create an ad request.
        c_2 adRequest = new c_2.a().a();

        // Set the AdListener.
        adView.setAdListener(new a_2() {
            @Override
            public void a() {
                super.a();
            }

            @Override
            public void a(int errorCode) {
                super.a(errorCode);
            }
        });


        adView.a(adRequest);
        

    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.b();
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroyView() {
        if(adView != null) {
            adView.c();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.c();
        }
    }

    @Override
    public void onDetach() {

    }
}
