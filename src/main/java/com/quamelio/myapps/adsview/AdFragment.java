/*
 * Shows a banner only when onCreate finds a network, otherwise it inflates an empty layout. When
 * ads are enabled, it creates a BannerAdController and forwards each lifecycle callback to it
 * before calling super. adsEnabled guards every forward, because adController exists only when
 * that flag is true. The static containerId publishes this fragment's id so that
 * BannerAdController can find the fragment's view.
 */
package com.quamelio.myapps.adsview;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quamelio.myapps.ads.AdUtils;
import com.quamelio.myapps.free.R;

/**
 * Fragment that initializes the Ad. Catches activity lifecycle callbacks and
 * forwards them onto the controller.
 *
 */
public class AdFragment extends Fragment {

    /**
     * Static, so it holds the id of the most recently created ad fragment;
     * BannerAdController.onActivityCreated reads it.
     */
    private static int containerId;

    public static int getContainerId() {
        return containerId;
    }

    private AdLifecycle adController;
    /**
     * Fixed once in onCreate; adController is non-null only when this is true.
     */
    private boolean adsEnabled;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if(adsEnabled) {
            // Forwarded before super, after onCreateView has inflated admain, which the controller
            // fills.
            adController.onActivityCreated(savedInstanceState);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Network availability is checked once per fragment creation; a connection that comes back
        // later does not enable ads for this instance.
        adsEnabled = AdUtils.isNetworkAvailable(getActivity().getApplicationContext());
        if(adsEnabled) {
            adController = new BannerAdController(getActivity());
            // Set before any controller method that reads it; onActivityCreated runs later, after
            // the view exists.
            containerId = this.getId();
            adController.onCreate(savedInstanceState);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // BannerAdController casts this fragment's view to FrameLayout, so the root of admain must
        // be a FrameLayout.
        return (adsEnabled)? inflater.inflate(R.layout.admain, container, false)
                : inflater.inflate(R.layout.admain_empty, container, false);
    }


    @Override
    public void onDestroy() {
        if(adsEnabled) {
            adController.onDestroy();
        }
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        if(adsEnabled) {
            adController.onDestroyView();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        if(adsEnabled) {
            adController.onDetach();
        }
        super.onDetach();
    }

    @Override
    public void onPause() {
        if(adsEnabled) {
            adController.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if(adsEnabled) {
            adController.onResume();
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        if(adsEnabled) {
            adController.onStart();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if(adsEnabled) {
            adController.onStop();
        }
        super.onStop();
    }




}
