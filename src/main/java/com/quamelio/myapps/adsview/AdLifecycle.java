package com.quamelio.myapps.adsview;

import android.os.Bundle;

/**
 * Lifecycle callbacks that AdFragment forwards onto an ad controller.
 */
public interface AdLifecycle {
    void onStart();

    void onCreate(Bundle savedInstanceState);

    void onResume();

    /**
     * Runs after onCreate; the fragment's view exists by then.
     */
    void onActivityCreated(Bundle savedInstanceState);

    void onPause();

    void onStop();

    void onDestroyView();

    void onDestroy();

    void onDetach();
}
