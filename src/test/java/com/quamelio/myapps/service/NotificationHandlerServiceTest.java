/*
 * Checks NotificationHandlerService, which answers the offer posted when Camera is installed. Yes
 * stores the app as a favourite and clears the offer, No only clears it, and an answer without a
 * package changes nothing. setUp reuses AppsBroadcastReceiverTest's helpers to install Camera and
 * post the offer. tap clicks an offer button and hands the service intent it started to answer.
 */
package com.quamelio.myapps.service;

import static com.quamelio.myapps.TestApps.context;
import static com.quamelio.myapps.brrx.AppsBroadcastReceiverTest.notifications;
import static com.quamelio.myapps.brrx.AppsBroadcastReceiverTest.packageBroadcast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quamelio.myapps.TestApps;
import com.quamelio.myapps.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationHandlerServiceTest {

    @Before
    public void setUp() throws ReflectiveOperationException {
        TestApps.setUpDevice();
        TestApps.install("org.example.camera", "Camera");
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "org.example.camera");
    }

    /** Taps a button of the offer; the service handles the intent it is started with on its worker. */
    private static void tap(int button) throws Exception {
        notifications().get(0).contentView.apply(context(), null).findViewById(button).performClick();
        // The click only records a request to start the service; under Robolectric the service
        // does not run until answer builds it.
        answer(shadowOf(context()).getNextStartedService());
    }

    private static void answer(Intent intent) {
        // onHandleIntent is called directly on the test thread, so favourites and notifications
        // can be checked right after, with no worker to wait for.
        Robolectric.buildService(NotificationHandlerService.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void yesStoresTheAppAndClearsTheOffer() throws Exception {
        tap(R.id.button_notif_ok);

        assertEquals(List.of("Camera"), TestApps.favouriteNames());
        assertEquals(0, notifications().size());
    }

    @Test
    public void noClearsTheOfferOnly() throws Exception {
        tap(R.id.button_notif_cancel);

        assertEquals(List.of(), TestApps.favouriteNames());
        assertEquals(0, notifications().size());
    }

    @Test
    public void anAnswerWithoutThePackageIsIgnored() {
        // An intent with only the action and no package extra must not add anything or clear the
        // offer.
        answer(new Intent(context(), NotificationHandlerService.class).setAction("add_to_fav_list_action_yes"));

        assertEquals(List.of(), TestApps.favouriteNames());
        assertEquals(1, notifications().size());
    }
}
