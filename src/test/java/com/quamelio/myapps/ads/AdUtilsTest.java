/*
 * Checks the counter that puts an interstitial ad in front of some screens. The main screen's
 * Settings button counts as an action, and every seventh action starts InterstitialAdActivity
 * ahead of Settings when a network is up, or shows a toast instead when it is not. tapSettings
 * clicks the button several times, then drains the started intents into a list.
 */
package com.quamelio.myapps.ads;

import static com.quamelio.myapps.TestApps.context;
import static com.quamelio.myapps.TestApps.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.quamelio.myapps.TestApps;
import com.quamelio.myapps.activity.MainActivity;
import com.quamelio.myapps.activity.SettingsActivity;
import com.quamelio.myapps.adsview.InterstitialAdActivity;
import com.quamelio.myapps.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdUtilsTest {

    private MainActivity main;

    @Before
    public void setUp() throws ReflectiveOperationException {
        TestApps.setUpDevice();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps Settings on the main screen so many times and lists the screens that were started, in order. */
    private List<String> tapSettings(int times) {
        List<String> started = new ArrayList<>();
        for (int i = 0; i < times; i++) {
            main.findViewById(R.id.menu_settings).performClick();
        }
        // Each intent goes to the front of the list, so the list ends up in start order only
        // because nextStarted hands back the newest start first.
        for (Intent next; (next = nextStarted()) != null; ) {
            started.add(0, next.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void everySeventhCountedActionStartsTheInterstitial() {
        // Fourteen taps give fourteen Settings starts plus two interstitials, on taps 7 and 14.
        // Each interstitial starts before its Settings, so they land at indexes 6 and 14, and the
        // last Settings lands at 15.
        List<String> started = tapSettings(14);

        assertEquals(16, started.size());
        assertEquals(InterstitialAdActivity.class.getName(), started.get(6));
        assertEquals(InterstitialAdActivity.class.getName(), started.get(14));
        assertEquals(SettingsActivity.class.getName(), started.get(15));
        // Running the interstitial screen through setup and destroy makes the test also fail if
        // that screen throws during its lifecycle.
        Robolectric.buildActivity(InterstitialAdActivity.class).setup().destroy();
    }

    @Test
    public void offlineTheSeventhActionSaysSo() {
        // With no active network, code that asks ConnectivityManager sees the device as offline.
        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        tapSettings(6);
        assertNull(ShadowToast.getLatestToast());
        // The seventh action starts Settings alone, with no interstitial, and the toast appears
        // only at that point.
        assertEquals(List.of(SettingsActivity.class.getName()), tapSettings(1));
        assertEquals("Internet not connected!", ShadowToast.getTextOfLatestToast());
    }
}
