/*
 * Checks the banner fragment on the main screen. With a network, its view holds exactly one
 * AdView; with no active network, it holds no ad view and takes no height. bannerOfMainScreen
 * builds the main screen and returns the view of the fragment declared with the adFragment id.
 */
package com.quamelio.myapps.adsview;

import static com.quamelio.myapps.TestApps.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.quamelio.myapps.TestApps;
import com.quamelio.myapps.activity.MainActivity;
import com.quamelio.myapps.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdFragmentTest {

    @Before
    public void setUp() throws ReflectiveOperationException {
        TestApps.setUpDevice();
    }

    private static View bannerOfMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApps.idle();
        return main.getFragmentManager().findFragmentById(R.id.adFragment).getView();
    }

    @Test
    public void onlineTheMainScreenShowsTheBanner() {
        View banner = bannerOfMainScreen();

        assertEquals(1, ((ViewGroup) banner).getChildCount());
        assertTrue(((ViewGroup) banner).getChildAt(0) instanceof AdView);
    }

    @Test
    public void offlineTheBannerPlaceStaysEmpty() {
        // The network is cleared before bannerOfMainScreen builds the screen, so the fragment sees
        // no network from its creation on.
        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        View banner = bannerOfMainScreen();

        // A plain View, not a ViewGroup, so no AdView can sit inside it.
        assertTrue(!(banner instanceof ViewGroup));
        assertEquals(0, banner.getHeight());
    }
}
